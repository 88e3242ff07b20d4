/*
 * A tab page that lists the top-ranking users on the member screen. The constructor adds an empty
 * placeholder header sized like the activity's header. It then fills rangeList from the "top_10"
 * preference cache or from the server and wraps it in a RangeAdapter. Both paths go through
 * parseRanks and refill the same list object the adapter holds. List scrolling is forwarded to the
 * scroll holder with position 0, and onScrollStateChanged(int) lets the holder reposition the list
 * when this page is selected.
 */
package com.obnolio.ubaby.activity.more.points;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.slidtab.TabParentView;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.model.setting.RangeAdapter;
import com.obnolio.ubaby.model.setting.RangeBean;
import com.obnolio.ubaby.utils.BabyDateUtils;
import com.obnolio.ubaby.utils.screen.ScreenMetrics;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TabPointsRank extends TabParentView implements
        AbsListView.OnScrollListener {
    private ListView listView;
    /**
     * This page's index in the activity's pages list; the activity compares it with the pager's
     * current item.
     */
    private int tabPosition = 0;
    private ArrayList<RangeBean> rangeList;
    private RangeAdapter adapter;
    private long lastFetchTime = 0;

    public TabPointsRank(Context context) {
        this(context, null);
    }

    public TabPointsRank(final Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        View contentView = inflater.inflate(R.layout.points_child_main_view, null);
        contentView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        this.addView(contentView);
        listView = (ListView) contentView.findViewById(R.id.dataListView);
        View placeholder = inflater.inflate(R.layout.view_header_placeholder, listView, false);
        // Padding is the head height (width*226/480) plus 54 dp, so the first real row starts
        // below the activity's header.
        placeholder.setPadding(0, ((ScreenMetrics.widthPixels * 226) / 480) + MiscUtils.dpToPx(54.0F), 0, 0);
        listView.addHeaderView(placeholder);
        // loadTopRanks creates rangeList before setupAdapter wraps it; later loads clear and
        // refill that same object in place.
        loadTopRanks();
        setupAdapter();
        listView.setOnScrollListener(this);
        BabyDateUtils.disableOverScroll(contentView);
    }

    /**
     * 获取积分前10排行榜(一分钟内的不再请求)
     */
    private void loadTopRanks() {
        rangeList = new ArrayList<>();
        // Requests from the server when more than a minute has passed since lastFetchTime or
        // nothing is cached; otherwise it rebuilds from the cached JSON.
        if (System.currentTimeMillis() - lastFetchTime > DateUtils.MINUTE_IN_MILLIS || TextUtils.isEmpty(PrefsHelper.getString("top_10"))) {
            fetchTopRanks();
        } else if(!TextUtils.isEmpty(PrefsHelper.getString("top_10"))){
            JSONObject json;
            try {
                json = new JSONObject(PrefsHelper.getString("top_10"));
                rangeList.clear();
                // The cache holds the "top" object, which has the same shape that fetchTopRanks
                // parses.
                rangeList.addAll(parseRanks(json));
                adapter.notifyDataSetChanged();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    private void fetchTopRanks(){
        ApiClient.getInstance().requestAsync("ubaby_points","points_top",new NetConfig.JsonCallback() {
            @Override
            public void onSuccess(JSONObject json) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
                // Needs both a "top" object and errno 0. Other responses and onError leave the
                // list unchanged.
                if (json.has("top") && json.getInt("errno") == 0) {
                    json = json.getJSONObject("top");
                    rangeList.clear();
                    rangeList.addAll(parseRanks(json));
                    adapter.notifyDataSetChanged();
                    // Caches the string form of the "top" object only after the list has been
                    // refilled.
                    PrefsHelper.put("top_10",json.toString());
                }
            }
            @Override
            public void onError(JSONObject json, ErrorInfo info) {

            }
        });
    }
    private List<RangeBean> parseRanks(JSONObject json) {
        List<RangeBean> list = new ArrayList<>();
        // Row 0 is a fixed label row of column titles, with the same ICON_ITEM type as the data
        // rows.
        RangeBean bean = new RangeBean();
        bean.setRange("排名");
        bean.setIcon("头像");
        bean.setNick("昵称");
        bean.setLevel("等级");
        bean.setType(RangeBean.ICON_ITEM);
        list.add(bean);
        // Without "data", the list holds only the label row.
        if (json.has("data")) {
            try {
                JSONArray array = json.getJSONArray("data");
                int size = array.length();
                // The catch sits outside this loop, so a malformed entry or missing key ends
                // parsing but keeps the rows added before it.
                for (int i = 0; i < size; i++) {
                    JSONObject object = array.getJSONObject(i);
                    RangeBean rangeBean = new RangeBean();
                    rangeBean.setRange(object.getString("rank"));
                    rangeBean.setIcon(object.getString("avatar"));
                    rangeBean.setNick(object.getString("nick"));
                    rangeBean.setLevel(object.getString("level"));
                    rangeBean.setType(RangeBean.ICON_ITEM);
                    list.add(rangeBean);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * 设置适配器
     */
    private void setupAdapter() {
        // RANGE mode. The adapter keeps rangeList, which the loaders refill in place before
        // calling notifyDataSetChanged.
        adapter = new RangeAdapter(rangeList, RangeAdapter.RANGE);
        listView.setAdapter(adapter);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * ListView滑动事件监控，将滑动信息交给父容器处理
     *
     * @param view
     * @param firstVisibleItem
     * @param visibleItemCount
     * @param totalItemCount
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (scrollTabHolder != null) {
            // Passes tabPosition so the activity can ignore scrolling from a page that is not
            // shown.
            scrollTabHolder.onListScroll(view, firstVisibleItem, visibleItemCount, totalItemCount, tabPosition);
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        // state is a pixel offset from the activity. It is applied when nonzero, or while the
        // placeholder is still visible, placing list position 1 (the label row) that many pixels
        // from the top. A zero offset with the list already past the placeholder leaves the list
        // where it is.
        if (state != 0 || listView.getFirstVisiblePosition() < 1) {
            listView.setSelectionFromTop(1, state);
        }
    }
}
