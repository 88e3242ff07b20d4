/*
 * Shows the featured-subject categories as titled groups of three-column icon grids and opens a
 * category's subject list on tap. onCreate sets up a disabled SwipeRefreshLayout and calls
 * loadCategories. That call sends the last saved visit time and turns the "typeList" response into
 * one ToolBean list per group. On success, renderCategories draws each group into rootLayout with
 * its own CategoryAdapter and CategoryViewHolder rows. On failure an error state is shown and
 * swipe-to-refresh becomes the retry. Opening any category sets needRecordTime, and finish then
 * saves the current time for the next request's "lastdate".
 */
package com.obnolio.ubaby.activity.shopmall.special;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.utils.glide.GlideImageLoader;
import com.obnolio.controller.utils.glide.ImageRequestOptions;
import com.obnolio.dayima.v2.activity.topic.util.PostUtil;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.text.StringUtils;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.shoppingguide.categroy.StatusView;
import com.obnolio.ubaby.model.ToolBean;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述
 * 精选专题tab及子页也页面
 */

public class SubjectCategoryActivity extends Main {

    /**
     * Stays disabled except after a failed load, when a swipe calls loadCategories again.
     */
    SwipeRefreshLayout refreshLayout;
    /**
     * One inner list per server group. Every ToolBean in a group carries that group's title as its
     * tname.
     */
    private List<List<ToolBean>> categoryGroups = new ArrayList<>();
    private LinearLayout rootLayout;
    private StatusView statusView;
    /**
     * Set once the user opens a category; finish stores a new visit time only when this is true.
     */
    private boolean needRecordTime = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleBar(true, "精选专题");
        rootLayout = (LinearLayout) findViewById(R.id.ll_root);
        statusView = (StatusView) findViewById(R.id.status_view);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        refreshLayout.setColorSchemeColors(0xff3cd3db);
        // The spinner travels from 35dp to 60dp below the top when shown.
        refreshLayout.setProgressViewOffset(false, MiscUtils.dpToPx(35.0f), MiscUtils.dpToPx(60.0f));
        // Off until a load fails, so pulling does nothing on a normal first load.
        refreshLayout.setEnabled(false);
        loadCategories();
    }

    private void loadCategories() {
        List<BasicNameValuePair> params = new ArrayList<>();
        // Falls back to "0" when nothing was saved, so a first visit sends lastdate=0.
        String lastTime = PrefsHelper.getString("subject_last_time");
        if (TextUtils.isEmpty(lastTime)) {
            lastTime = "0";
        }
        params.add(new BasicNameValuePair("lastdate", lastTime));
        params.add(new BasicNameValuePair("module", PostUtil.getUbabyMode()));

        ApiClient.getInstance().requestAsync("topic@subject", "subjectChoiceType", params, new NetConfig.JsonCallback() {
            @Override
            public void onSuccess(JSONObject result) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
                JSONArray array = result.getJSONArray("typeList");
                List<List<ToolBean>> dateList = new ArrayList<>();
                // An empty typeList shows state 2 and leaves categoryGroups and the drawn views
                // untouched.
                if (array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        // get returns an Object that is cast to String, so a non-string title
                        // throws ClassCastException.
                        String title = (String) array.getJSONObject(i).get("title");
                        JSONArray jsonArray = array.getJSONObject(i).getJSONArray("list");
                        List<ToolBean> tolList = new ArrayList<>();
                        for (int j = 0; j < jsonArray.length(); j++) {
                            ToolBean toolBean = new ToolBean();
                            JSONObject obj = jsonArray.getJSONObject(j);
                            toolBean.setTname(title);
                            toolBean.setTitle(obj.getString("typeName"));
                            toolBean.setIcon(obj.getString("icon"));
                            // The category id is kept in the url field. onToolClick reads it back
                            // with getUrl as the "subjectTypeId" extra.
                            toolBean.setUrl(obj.getString("id"));
                            // optString yields "" when newCounts is absent, which bindTool treats
                            // as "no count".
                            toolBean.setHcode(obj.optString("newCounts"));
                            // The mere presence of the newFlage key marks the item as new; its
                            // value is not read.
                            toolBean.setIsNew(obj.has("newFlage") ? 1 : 0);
                            tolList.add(toolBean);
                        }
                        dateList.add(tolList);
                    }
                    //更新数据
                    statusView.hide();
                    // addAll appends to the groups; renderCategories clears rootLayout before
                    // drawing them all.
                    categoryGroups.addAll(dateList);
                    renderCategories();
                    // After a successful load the swipe is disabled and its listener dropped, so
                    // no further reloads happen from this screen.
                    refreshLayout.setEnabled(false);
                    refreshLayout.setOnRefreshListener(null);
                } else {
                    statusView.showState(2);
                }
            }

            @Override
            public void onError(JSONObject errorResult, ErrorInfo e) {
                // Only a non-empty error message is shown; the error state below appears either
                // way.
                if (e != null && StringUtils.isNotEmpty((CharSequence) e.message)) {
                    MiscUtils.logMessage(e.message);
                }
                statusView.showState(4);
                // Stops the spinner left running by a swipe retry before re-arming the retry
                // listener.
                refreshLayout.setRefreshing(false);
                refreshLayout.setEnabled(true);
                refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        loadCategories();
                    }
                });
            }
        });
    }

    private void renderCategories() {
        // With no groups, nothing is redrawn and any existing views stay.
        if (categoryGroups.size() > 0) {
            rootLayout.removeAllViews();
            int[] colors = {0xFFFF8B8A, 0xFF3CD3DB, 0xFFB8E986};
            for (int k = 0; k < categoryGroups.size(); k++) {
                List<ToolBean> items = categoryGroups.get(k);
                // Empty groups are skipped, but they still advance k, so colour and divider choice
                // follow the server position. For example, if group 0 is empty, group 1 keeps its
                // top divider and takes the second colour.
                if (items.size() > 0) {
                    View v = View.inflate(getContext(), R.layout.shopping_topicsubject_gridview, null);
                    // Only the first group hides its top divider.
                    if (k == 0) {
                        v.findViewById(R.id.top_divid_ll).setVisibility(View.GONE);
                    }
                    TextView title = (TextView) v.findViewById(R.id.gv_title);
                    View line = v.findViewById(R.id.titleLineView);
                    // k = 0, 1, 2 give pink, cyan and green, and k = 3 starts again with pink.
                    line.setBackgroundColor(colors[k % 3]);// 3种颜色循环使用
                    // The group title comes from the first item, since all items in a group share
                    // the same tname.
                    title.setText(items.get(0).getTname());
                    RecyclerView mRecyclerView = (RecyclerView) v.findViewById(R.id.mRecyclerView);
                    // Three columns, with vertical scrolling switched off so the grid never
                    // scrolls itself.
                    GridLayoutManager layoutManager = new GridLayoutManager(this, 3) {
                        @Override
                        public boolean canScrollVertically() {
                            return false;
                        }
                    };
                    mRecyclerView.setLayoutManager(layoutManager);
                    mRecyclerView.setNestedScrollingEnabled(false);
                    mRecyclerView.setHasFixedSize(true);
                    mRecyclerView.setFocusable(false);
                    CategoryAdapter adapter = new CategoryAdapter(getContext(), items);
                    mRecyclerView.setAdapter(adapter);
                    adapter.setListener(new OnToolClickListener() {
                        @Override
                        public void onToolClick(ToolBean toolBean) {
                            Intent intent = new Intent(SubjectCategoryActivity.this, SubjectDataListActivity.class);
                            intent.putExtra("subjectTypeId", toolBean.getUrl());
                            intent.putExtra("subjectTypeTitle", toolBean.getTitle());
                            startActivity(intent);
                            // The flag is set here, but the time is saved only when this screen
                            // finishes.
                            needRecordTime = true;
                        }
                    });
                    rootLayout.addView(v);
                }
            }
        }
    }


    @Override
    public void finish() {
        super.finish();
        if (needRecordTime) {
            // Saved after super.finish(); the next loadCategories sends this value as lastdate.
            PrefsHelper.put("subject_last_time", String.valueOf(System.currentTimeMillis()));
        }
    }

    /**
     * Adapter for one group's grid. items is the group list held in categoryGroups.
     */
    public class CategoryAdapter extends RecyclerView.Adapter {
        OnToolClickListener listener;
        private List<ToolBean> items;
        private Context context;

        public void setListener(OnToolClickListener listener) {
            this.listener = listener;
        }

        public CategoryAdapter(Context context, List<ToolBean> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        public CategoryViewHolder createHolder(ViewGroup parent, int viewType) {
            // Each new holder gets its own options, using the same image as placeholder and error
            // image and rounded corners of radius 8.
            ImageRequestOptions options = ImageRequestOptions.toBuilder(GlideImageLoader.defaultOptions).placeholder(R.drawable.comm_icon_pic_groupbanner).error(R.drawable.comm_icon_pic_groupbanner).setRoundedCorners(true).setCornerRadius(8).build();
            View view = View.inflate(context, R.layout.shopping_subject_category_item, null);
            return new CategoryViewHolder(view, options);
        }

        @Override
        public int getItemCount() {
            // A null or empty list yields 0 rows.
            return items != null && items.size() > 0 ? items.size() : 0;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            bindHolder((CategoryViewHolder) holder, position);
        }

        public void bindHolder(CategoryViewHolder holder, final int position) {
            final ToolBean tool = items.get(position);
            holder.bindTool(tool);
            // Rows bound while no listener is set get no click handler.
            if (listener != null) {
                holder.toolLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onToolClick(tool);
                    }
                });
            }
        }
    }

    public class CategoryViewHolder extends RecyclerView.ViewHolder {
        public View toolLayout;
        ImageView iconView;
        TextView titleView, newCountView;
        ImageView newBadge;
        /**
         * Grid width is the screen width minus 40dp, and height keeps a 315:70 ratio. For example,
         * on a 1080px screen at density 3, itemWidth = 1080 − 120 = 960, itemHeight = 960·70/315 =
         * 213 after integer division, and each cell is 320×213.
         */
        final int itemWidth = MiscUtils.getScreenWidth() - MiscUtils.dpToPx(40.0f);
        final int itemHeight = (itemWidth * 70) / 315;
        ImageRequestOptions glideOptions;

        public CategoryViewHolder(View itemView, ImageRequestOptions options) {
            super(itemView);
            toolLayout = itemView.findViewById(R.id.ll_tool);
            iconView = (ImageView) itemView.findViewById(R.id.iv_img);
            // Each cell and its icon take a third of itemWidth, matching the three-column grid.
            toolLayout.getLayoutParams().width = itemWidth / 3;
            toolLayout.getLayoutParams().height = itemHeight;
            iconView.getLayoutParams().width = itemWidth / 3;
            iconView.getLayoutParams().height = itemHeight;

            titleView = (TextView) itemView.findViewById(R.id.tv_text);
            newCountView = (TextView) itemView.findViewById(R.id.tv_news_text);
            newBadge = (ImageView) itemView.findViewById(R.id.iv_toolnew);
            glideOptions = options;
        }

        public void bindTool(ToolBean tool) {
            titleView.setText(tool.getTitle());
            // Only the value 1 shows the badge.
            if (tool.getIsNew() == 1) {
                newBadge.setVisibility(View.VISIBLE);
            } else {
                newBadge.setVisibility(View.GONE);
            }
            String newCount = tool.getHcode();
            // An empty or null count hides the label; otherwise "3", for example, shows "3个更新".
            if (TextUtils.isEmpty(newCount)) {
                newCountView.setVisibility(View.GONE);
            } else {
                newCountView.setVisibility(View.VISIBLE);
                newCountView.setText("" + String.format("%s个更新", newCount));
            }
            String url = tool.getIcon();
            GlideImageLoader.load(iconView, url, glideOptions, null);
        }
    }

    public interface OnToolClickListener {
        void onToolClick(ToolBean toolBean);
    }
}
