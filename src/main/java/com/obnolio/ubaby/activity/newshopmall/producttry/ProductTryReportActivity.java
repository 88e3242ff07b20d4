/*
 * Shows a paged list of product trial reports that can be filtered either by brand or by product
 * category. Reports come from the reportList request, which sends the current brandIds and
 * prodTypes and, on load-more, the lastid cursor from the previous response; pull-to-refresh
 * clears the adapter first, while load-more appends. Tapping a tab opens a condition panel whose
 * options are fetched by reportCondition and cached in two lists. Taps only toggle flags on the
 * shared option items; the confirm button turns the marked ones into a comma-joined id string and
 * reloads from the first page. After a confirm, at most one filter type is applied.
 */
package com.obnolio.ubaby.activity.newshopmall.producttry;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.sensorsdata.analytics.android.sdk.ScreenAutoTracker;
import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.controller.pulltorecycer.ItemClickListener;
import com.obnolio.controller.pulltorecycer.PullToRefreshRecycleView;
import com.obnolio.controller.utils.glide.GlideImageLoader;
import com.obnolio.controller.utils.glide.ImageRequestOptions;
import com.obnolio.dayima.v2.model.PictureItem;
import com.obnolio.libcore.analytics.SensorsTracker;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.model.newshopmall.ProductTryReportBean;
import com.obnolio.ubaby.model.shoppingguide.ShopCatagoryBean;
import com.obnolio.ubaby.views.tabs.shopping.ConsumptionTouchView;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 体验报告
 */

public class ProductTryReportActivity extends Main implements View.OnClickListener, ScreenAutoTracker {
    /**
     * Returns null, so no page properties are supplied to the tracker.
     */
    @Override
    public JSONObject getTrackProperties() throws JSONException {
        return null;
    }

    private LinearLayout brandTabLayout, typeTabLayout;
    private ImageView brandTabIcon, typeTabIcon;
    private TryListAdapter reportAdapter;
    private ConsumptionTouchView conditionPanel;
    private RecyclerView conditionRecyclerView;
    private ConditionAdapter conditionAdapter;
    private TextView clearButton, confirmButton;
    private TextView brandTitleText, typeTitleText;
    //当前筛选类型：0 品牌，1 品类，-1 无
    private String filterMode = "-1";
    private PullToRefreshRecycleView reportRefreshView;
    /**
     * Holds only the page parsed by the latest successful response; it is cleared at the start of
     * every success callback, while the adapter keeps the accumulated list.
     */
    private ArrayList<ViewStateProvider> reportItems;
    /**
     * True for pull-to-refresh and after confirming a filter, false for load-more and the first
     * load; loadReports reads it both to decide whether to send lastid and, in the callback,
     * whether to clear the adapter.
     */
    private boolean isRefresh = false;
    /**
     * Items currently shown in the condition panel; ConditionAdapter uses this activity field as
     * its data, so the clear and confirm buttons edit the same objects the panel draws, which are
     * also the entries of brandConditions or typeConditions.
     */
    ArrayList<ShopCatagoryBean> conditionItems;
    /**
     * Cached options from reportCondition; brand items are stamped status 0 and category items
     * status 1, matching the "0" and "1" values of filterMode and selectedMode.
     */
    private ArrayList<ShopCatagoryBean> brandConditions;
    private ArrayList<ShopCatagoryBean> typeConditions;
    /**
     * Request parameters, each a comma-separated id list; a confirm always empties at least one of
     * the two.
     */
    private String brandIds = "";
    private String prodTypes = "";
    /**
     * Paging cursor taken from the last successful response and sent as lastid only on load-more.
     */
    private String lastId = "";
    /**
     * Taken from the latest response and copied into every report bean parsed from it.
     */
    private String timestamp = "";

    /**
     * Comma-joined ids of the last confirmed choice, e.g. "3,7"; together with selectedMode it
     * lets addConditions re-mark those items each time the panel is rebuilt.
     */
    private String selectedIds = "";
    //已选条件所属的筛选类型
    private String selectedMode = "-1";
    /**
     * Side of the square requested for category icons: a quarter of the screen width, e.g. 1080 px
     * gives 270.
     */
    int itemWidth = MiscUtils.getScreenWidth() / 4;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitleBar(true, "体验报告");
        // Must run before the intent branch below, which recolors the title views found here.
        bindViews();
        //品牌ID传过来
        Intent intent = getIntent();
        if (intent != null) {
            String productBrandIds = intent.getStringExtra("productBrandIds");
            if (!TextUtils.isEmpty(productBrandIds)) {
                // Brand ids arrive dash-separated and are converted to the comma form the request
                // and addConditions use, e.g. "12-34" becomes "12,34".
                brandIds = productBrandIds.replace("-", ",");
                // No panel opens, but selectedMode "0" and selectedIds mark the brand filter as
                // applied, so the brand title is highlighted and those brands appear pre-selected
                // when the brand panel first opens.
                filterMode = "-1";
                brandTitleText.setTextColor(MiscUtils.getResources2().getColorStateList(R.color.ubaby_3cd3db));
                typeTitleText.setTextColor(MiscUtils.getResources2().getColorStateList(R.color.black));
                selectedMode = "0";
                selectedIds = brandIds;
            }
        }

        // Must be found before setListener, which attaches the layout manager, listeners and
        // adapter to it.
        reportRefreshView = findViewById(R.id.prrv_view);
        setListener();
        // The first load runs with isRefresh false, so lastid is sent with its initial empty
        // value.
        loadReports();
    }

    /**
     * Looks up the filter bar and panel views; the clear and confirm buttons are wired here, while
     * the tabs and the panel background are wired in setListener.
     */
    private void bindViews() {
        brandTabLayout = findViewById(R.id.ll_condition11);
        typeTabLayout = findViewById(R.id.ll_condition22);

        brandTabIcon = findViewById(R.id.iv_condition11);
        typeTabIcon = findViewById(R.id.iv_condition22);
        conditionPanel = findViewById(R.id.ctv_condition);

        conditionRecyclerView = findViewById(R.id.rv_condition);
        clearButton = findViewById(R.id.tv_condition5);
        confirmButton = findViewById(R.id.tv_condition6);
        brandTitleText = findViewById(R.id.tv_conditon_title1);
        typeTitleText = findViewById(R.id.tv_conditon_title2);
        clearButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    private void setListener() {
        brandTabLayout.setOnClickListener(this);
        typeTabLayout.setOnClickListener(this);
        conditionPanel.setOnClickListener(this);

        reportRefreshView.setLayoutManager(new LinearLayoutManager(getActivityContext(), LinearLayoutManager.VERTICAL, false));
        reportRefreshView.setRefreshListener(new PullToRefreshRecycleView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isRefresh = true;
                loadReports();
            }
        });

        reportRefreshView.setLoadMoreListener(new PullToRefreshRecycleView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                isRefresh = false;
                loadReports();
            }
        });

        reportAdapter = new TryListAdapter(getActivityContext());
        reportRefreshView.setAdapterWithLoading(reportAdapter);
        reportAdapter.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder viewHolder, Object item, int position) {
                if (item != null && item instanceof ProductTryReportBean) {
                    ProductTryReportBean productTryReportBean = (ProductTryReportBean) item;
                    // Only report beans open a detail page, identified by the bean's id.
                    ProductTryReportViewDelegate.openReprot(productTryReportBean.getId());
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder viewHolder, Object item, int position) {
                return false;
            }
        });
    }

    /**
     * Requests one page of reports for the current filters; on refresh no lastid is sent and the
     * callback clears the adapter before adding the page, otherwise the page is appended.
     */
    private void loadReports() {
        final ArrayList<BasicNameValuePair> data = new ArrayList<>();
        data.add(new BasicNameValuePair("brandIds", brandIds));
        data.add(new BasicNameValuePair("prodTypes", prodTypes));
        if (!isRefresh) {
            data.add(new BasicNameValuePair("lastid", lastId));
        }
        ApiClient.getInstance().requestAsync("topic@experience", "reportList", data, new NetConfig.JsonCallback() {
            @Override
            public void onSuccess(JSONObject json) throws JSONException, SecurityException, IllegalArgumentException,
                    NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
                if (null != json) {
                    if (reportItems == null) {
                        reportItems = new ArrayList<>();
                    } else {
                        reportItems.clear();
                    }
                    // Cursor and timestamp are replaced on every success, so the next load-more
                    // continues after this page.
                    lastId = json.optString("lastid");
                    timestamp = json.optString("timestamp");
                    JSONArray reportArray = json.optJSONArray("dataList");
                    // On refresh the adapter's earlier pages are dropped before this page is
                    // added.
                    if (isRefresh) {
                        reportItems.clear();
                        reportAdapter.clearItems();
                    }
                    for (int i = 0; i < reportArray.length(); i++) {
                        JSONObject reportObject = reportArray.getJSONObject(i);
                        ProductTryReportBean productTryReportBean = new ProductTryReportBean();
                        productTryReportBean.timestamp = timestamp;
                        productTryReportBean.setTitle(reportObject.optString("title"));
                        productTryReportBean.setContent(reportObject.optString("content"));
                        productTryReportBean.setNickName(reportObject.optString("nickName"));
                        productTryReportBean.setCreateDate(reportObject.optString("createDate"));
                        productTryReportBean.setId(reportObject.optString("id"));
                        // getJSONArray and getString throw JSONException when piclist or path is
                        // missing, unlike the opt calls above, which fall back to defaults.
                        JSONArray picArray = reportObject.getJSONArray("piclist");
                        ArrayList<PictureItem> picGroup = new ArrayList<>();
                        for (int j = 0; j < picArray.length(); j++) {
                            PictureItem bean = new PictureItem();
                            JSONObject object = picArray.getJSONObject(j);
                            // Each picture's path serves as both the full image and the thumbnail.
                            bean.originalPic = object.getString("path");
                            bean.thumbnail = object.getString("path");
                            picGroup.add(bean);
                        }
                        productTryReportBean.setPiclist(picGroup);
                        reportItems.add(productTryReportBean);
                    }
                    // An empty page passes null to addItems instead of the empty list; the error
                    // callback does the same.
                    if (reportArray.length() == 0) {
                        reportAdapter.addItems((List) null);
                    } else {
                        reportAdapter.addItems(reportItems);
                    }
                }
            }

            @Override
            public void onError(JSONObject content, ErrorInfo errorInfo) {
                reportAdapter.addItems((List) null);
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Handles the two filter tabs, the panel background, and the clear and confirm buttons.
        switch (view.getId()) {
            case R.id.ll_condition11:
                // A second tap on the open tab closes the panel and resets the mode without
                // changing the applied filter.
                if (filterMode.equals("0")) {
                    setTabSelected(false);
                    filterMode = "-1";
                    hideConditionPanel();
                } else {
                    HashMap<String, Object> trackInfo_1 = new HashMap<>();
                    trackInfo_1.put("element_name", "体验报告-按品牌的点击");
                    SensorsTracker.getInstance().track2(trackInfo_1,
                            "ClickButton");

                    // setTabSelected acts on whatever filterMode holds, so the old tab is unmarked
                    // before the mode changes and the new one marked after, e.g. going from "1" to
                    // "0" unmarks the category tab and then marks the brand tab.
                    setTabSelected(false);
                    filterMode = "0";
                    setTabSelected(true);
                    showConditions();
                }
                break;
            case R.id.ll_condition22:
                if (filterMode.equals("1")) {
                    setTabSelected(false);
                    filterMode = "-1";
                    hideConditionPanel();
                } else {
                    HashMap<String, Object> tiratckInfo_2 = new HashMap<>();
                    tiratckInfo_2.put("element_name", "体验报告-按品类的点击");
                    SensorsTracker.getInstance().track2(tiratckInfo_2,
                            "ClickButton");

                    setTabSelected(false);
                    filterMode = "1";
                    setTabSelected(true);
                    showConditions();
                }

                break;
            // Tapping the panel background closes it like a second tab tap.
            case R.id.ctv_condition:
                setTabSelected(false);
                filterMode = "-1";
                hideConditionPanel();
                break;
            case R.id.tv_condition5:
                // Clear only unmarks the items on screen; the applied filter and selectedIds stay
                // as they were until confirm.
                if (conditionItems != null) {
                    for (ShopCatagoryBean item : conditionItems) {
                        if (item.isSelected) {
                            item.isSelected = false;
                        }
                    }
                    if (conditionAdapter != null) {
                        conditionAdapter.notifyDataSetChanged();
                    }
                }
                break;
            case R.id.tv_condition6:
                if (conditionItems != null) {
                    // Ids of marked items are joined in list order, e.g. marked ids "3" and "7"
                    // give "3,7"; the marks are then cleared, and addConditions restores them from
                    // selectedIds when the panel is rebuilt.
                    brandIds = "";
                    prodTypes = "";
                    selectedIds = "";
                    for (ShopCatagoryBean item : conditionItems) {
                        if (item.isSelected) {
                            if (TextUtils.isEmpty(selectedIds)) {
                                selectedIds = item.getId();
                            } else {
                                selectedIds += "," + item.getId();
                            }
                            item.isSelected = false;
                        }
                    }
                }
                // Runs before filterMode may be reset below, so the tab that was open is the one
                // unmarked.
                setTabSelected(false);
                // Confirming with nothing marked drops the filter entirely; otherwise selectedMode
                // records which type the ids belong to.
                if (TextUtils.isEmpty(selectedIds)) {
                    filterMode = "-1";
                    selectedMode = "-1";
                } else {
                    selectedMode = filterMode;
                }

                hideConditionPanel();
                // The confirmed ids go to the parameter of the open type and the other parameter
                // is emptied; marks in the other type's list are cleared so reopening it shows
                // nothing chosen.
                switch (filterMode) {
                    case "0":
                        brandIds = selectedIds;
                        prodTypes = "";
                        brandTitleText.setTextColor(MiscUtils.getResources2(). getColorStateList(R.color.ubaby_3cd3db));
                        typeTitleText.setTextColor(MiscUtils.getResources2(). getColorStateList(R.color.black));
                        if (typeConditions != null) {
                            for (ShopCatagoryBean p : typeConditions) {
                                p.isSelected = false;
                            }
                        }
                        break;
                    case "1":
                        brandIds = "";
                        prodTypes = selectedIds;
                        brandTitleText.setTextColor(MiscUtils.getResources2(). getColorStateList(R.color.black));
                        typeTitleText.setTextColor(MiscUtils.getResources2(). getColorStateList(R.color.ubaby_3cd3db));
                        if (brandConditions != null) {
                            for (ShopCatagoryBean p : brandConditions) {
                                p.isSelected = false;
                            }
                        }
                        break;
                    default:
                        brandIds = "";
                        prodTypes = "";
                        brandTitleText.setTextColor(MiscUtils.getResources2(). getColorStateList(R.color.black));
                        typeTitleText.setTextColor(MiscUtils.getResources2(). getColorStateList(R.color.black));
                        if (brandConditions != null) {
                            for (ShopCatagoryBean p : brandConditions) {
                                p.isSelected = false;
                            }
                        }
                        if (typeConditions != null) {
                            for (ShopCatagoryBean p : typeConditions) {
                                p.isSelected = false;
                            }
                        }
                        break;
                }
                // Reloads from the first page with the new filter.
                isRefresh = true;
                loadReports();
                break;
            default:
                break;
        }
    }

    /**
     * Sets the selected state of the tab and arrow icon matching filterMode; with "-1" it does
     * nothing.
     */
    private void setTabSelected(boolean b) {
        switch (filterMode) {
            case "0":
                brandTabLayout.setSelected(b);
                brandTabIcon.setSelected(b);
                break;
            case "1":
                typeTabLayout.setSelected(b);
                typeTabIcon.setSelected(b);
                break;
            default:
                break;
        }
    }

    /**
     * Options are requested while the panel has none, so a failed or empty earlier result is
     * retried on the next tap.
     */
    private void showConditions() {
        if (conditionItems == null || conditionItems.size() == 0) {
            loadConditions();
        } else {
            showConditionPanel();
        }
    }

    /**
     * Builds a fresh adapter on every open, which rebuilds conditionItems from the cached list of
     * the open type and re-applies confirmed selections; brands use two columns, categories four.
     */
    private void showConditionPanel() {
        conditionPanel.setVisibility(View.VISIBLE);
        switch (filterMode) {
            case "0":
                conditionRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
                conditionAdapter = new ConditionAdapter(brandConditions);
                conditionRecyclerView.setAdapter(conditionAdapter);
                conditionRecyclerView.setItemAnimator(null);
                break;
            case "1":
                conditionRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL));
                conditionAdapter = new ConditionAdapter(typeConditions);
                conditionRecyclerView.setAdapter(conditionAdapter);
                conditionRecyclerView.setItemAnimator(null);
                break;
            default:
                break;
        }

        // With no options for this type the panel is closed again and the tab reset.
        if (conditionItems.size() <= 0) {
            MiscUtils.logMessage("无可选条件～");
            setTabSelected(false);
            filterMode = "-1";
            hideConditionPanel();
        }
    }

    private void hideConditionPanel() {
        conditionPanel.setVisibility(View.GONE);
    }

    /**
     * Fetches both option lists in one request and, on success, opens the panel for the mode set
     * when the tab was tapped.
     */
    private void loadConditions() {
        showLoading();
        ApiClient.getInstance().requestAsync("topic@experience", "reportCondition", new NetConfig.JsonCallback() {
            @Override
            public void onSuccess(JSONObject json) throws JSONException, SecurityException, IllegalArgumentException,
                    NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
                hideLoading();
                brandConditions = new ArrayList<>();
                typeConditions = new ArrayList<>();
                // The org.json response is re-parsed with fastjson so each entry can be mapped to
                // ShopCatagoryBean.
                com.alibaba.fastjson.JSONObject object = JSON.parseObject(json.toString());
                com.alibaba.fastjson.JSONArray brandArray = object.getJSONArray("brandList");
                com.alibaba.fastjson.JSONArray typeArray = object.getJSONArray("prodTypeList");

                for (int i = 0; i < brandArray.size(); i++) {
                    ShopCatagoryBean model = brandArray.getObject(i, ShopCatagoryBean.class);
                    // status records which list an item came from; addConditions compares it with
                    // selectedMode.
                    model.status = 0;
                    brandConditions.add(model);
                }

                for (int i = 0; i < typeArray.size(); i++) {
                    ShopCatagoryBean model = typeArray.getObject(i, ShopCatagoryBean.class);
                    model.status = 1;
                    typeConditions.add(model);
                }

                showConditionPanel();
            }

            @Override
            public void onError(JSONObject content, ErrorInfo errorInfo) {
                // On failure the tab is reset and the panel stays closed; the server message, if
                // any, is logged.
                hideLoading();
                setTabSelected(false);
                filterMode = "-1";
                if (errorInfo != null && !TextUtils.isEmpty(errorInfo.message)) {
                    MiscUtils.logMessage(errorInfo.message);
                }
            }
        });
    }

    /**
     * Grid adapter for the condition panel; it renders brands as plain text and categories as an
     * icon with a title, and records taps only in the items' isSelected flags.
     */
    private class ConditionAdapter extends RecyclerView.Adapter {
        /**
         * Icons are requested as itemWidth squares, with the same placeholder while loading and on
         * failure.
         */
        ImageRequestOptions glideOptions = ImageRequestOptions.toBuilder(GlideImageLoader.defaultOptions).
                setSize(new ImageRequestOptions.ImageSize(itemWidth, itemWidth)).
                placeholder(R.drawable.comm_icon_pic_party).
                error(R.drawable.comm_icon_pic_party).build();

        /**
         * Uses the activity's conditionItems list as its own data, emptying it first, so only one
         * type's options are held at a time.
         */
        ConditionAdapter(ArrayList<ShopCatagoryBean> items) {
            if (conditionItems == null) {
                conditionItems = new ArrayList<>();
            } else {
                conditionItems.clear();
            }
            addConditions(items);
        }

        public void addConditions(ArrayList<ShopCatagoryBean> items) {
            for (final ShopCatagoryBean item : items) {
                // Re-marks items chosen by the last confirm, but only from the same list: e.g.
                // selectedIds "3,7" with selectedMode "0" marks brand "7", while a category with
                // id "7" has status 1 and stays unmarked.
                if (!TextUtils.isEmpty(selectedIds)) {
                    if (item.status == Integer.valueOf(selectedMode)) {
                        String id = item.getId();
                        String[] sids = selectedIds.split(",");
                        for (String sid : sids) {
                            if (id.equals(sid)) {
                                item.isSelected = true;
                                break;
                            }
                        }
                    }
                }
                conditionItems.add(item);

                if (conditionItems.size() <= 0) {
                    MiscUtils.logMessage("无可选条件");
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ConditionViewHolder(LayoutInflater.from(getActivityContext()).
                    inflate(R.layout.shopping_condition_item, parent, false));
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            final ConditionViewHolder viewHolder = (ConditionViewHolder) holder;
            final ShopCatagoryBean item = conditionItems.get(position);

            // Any mode but "1" uses the text-only layout, which is how brand items render.
            if (!filterMode.equals("1")) {
                viewHolder.desText.setVisibility(View.VISIBLE);
                viewHolder.titleLayout.setVisibility(View.GONE);
                viewHolder.bigTitleLayout.setVisibility(View.GONE);
                if (item.isSelected) {
                    viewHolder.desText.setTextColor(getResources().getColorStateList(R.color.ubaby_3cd3db));
                } else {
                    viewHolder.desText.setTextColor(getResources().getColorStateList(R.color.black));
                }
                viewHolder.desText.setText(item.getName());
                // A tap toggles the mark and recolors the text directly instead of notifying the
                // adapter; nothing is applied until confirm.
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        item.isSelected = !item.isSelected;
                        if (item.isSelected) {
                            viewHolder.desText.setTextColor(getResources().getColorStateList(R.color.ubaby_3cd3db));
                        } else {
                            viewHolder.desText.setTextColor(getResources().getColorStateList(R.color.black));
                        }
                    }
                });
            } else {
                viewHolder.desText.setVisibility(View.GONE);
                viewHolder.titleLayout.setVisibility(View.VISIBLE);
                viewHolder.bigTitleLayout.setVisibility(View.GONE);
                if (item.isSelected) {
                    viewHolder.titleText.setTextColor(getResources().getColorStateList(R.color.ubaby_3cd3db));
                } else {
                    viewHolder.titleText.setTextColor(getResources().getColorStateList(R.color.black));
                }
                viewHolder.titleText.setText(item.getName());
                // Category rows load their icon into the square image view with the sized options
                // above.
                GlideImageLoader.load(ApplicationManager.getContext(), viewHolder.iconImage,
                        item.getImagePath(), glideOptions, null);
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        item.isSelected = !item.isSelected;
                        if (item.isSelected) {
                            viewHolder.titleText.setTextColor(getResources().getColorStateList(R.color.ubaby_3cd3db));
                        } else {
                            viewHolder.titleText.setTextColor(getResources().getColorStateList(R.color.black));
                        }
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return conditionItems.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Every position gets its own view type, e.g. position 3 gives 30, so a recycled
            // holder is only reused at the position it was created for.
            return Math.round(position*10);
        }

        /**
         * The big-title views are looked up but always hidden by onBindViewHolder.
         */
        class ConditionViewHolder extends RecyclerView.ViewHolder {
            TextView titleText;
            TextView desText;
            TextView bigTitleText;
            LinearLayout titleLayout;
            LinearLayout bigTitleLayout;
            ImageView iconImage;

            public ConditionViewHolder(View itemView) {
                super(itemView);
                titleText = itemView.findViewById(R.id.tv_condition_title);
                iconImage = itemView.findViewById(R.id.iv_condition_icon);
                titleLayout = itemView.findViewById(R.id.ll_condition_title);
                bigTitleText = itemView.findViewById(R.id.tv_condition_big_title);
                bigTitleLayout = itemView.findViewById(R.id.ll_condition_big_title);
                desText = itemView.findViewById(R.id.tv_condition_des_title);
            }
        }
    }

    @Override
    public String getScreenUrl() {
        // Page identifier reported to the analytics tracker for this screen.
        return "hym://page/trialProducts/experienceReport";
    }
}
