/*
 * Shows a shopping filter picker over the current screen. It reads the tab to open, a first-stage
 * type id and any earlier selection from the launching intent, then requests the condition groups
 * from the API. It shows the chosen group as a grid of items that can be toggled on and off. The
 * adapter flattens the current group's tree into the shared displayItems list, and both reset and
 * confirm work from that list. Confirm, tapping outside and tapping the open tab again all return
 * the tab index, the ids and the type through finishWithResult. Tabs can show content only after
 * onSuccess has filled categories.
 */
package com.obnolio.ubaby.views.tabs.shopping;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnolio.controller.analytics.PageTracker;
import com.obnolio.controller.analytics.PageTracker.TrackEvent;
import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.utils.glide.GlideImageLoader;
import com.obnolio.controller.utils.glide.ImageRequestOptions;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.text.LinkBuilder;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.model.shoppingguide.ShopCatagoryBean;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShoppingConditionActivity extends Main implements View.OnClickListener{
    private RecyclerView recyclerView;
    private ConsumptionTouchView touchView;
    private MallGoodsConditionView goodsConditionView;
    private LinearLayout goodsConditionPanel;
    private RecyclerView goodsRecyclerView;
    private ConditionAdapter adapter;
    /**
     * Holds -1 when no tab is open. Values 0 to 3 index categories in response order. Holds -2
     * after a confirm in which nothing was selected.
     */
    private int selectedTab = -1;// 默认没有选中的标签
    
    /**
     * Holds a comma-separated id list such as "3,7". Together with the type, it pre-marks items in
     * flattenCategories and is returned to the caller.
     */
    private String selectedConditionIds;
    private String selectedConditionType;
    
    private int topBarHeight;
    
    private LinearLayout brandTab;
    private LinearLayout typeTab;
    private LinearLayout channelTab;
    private LinearLayout categoryTab;
    private ImageView brandArrow;
    private ImageView typeArrow;
    private ImageView channelArrow;
    private ImageView categoryArrow;
    private TextView brandTitle;
    private TextView typeTitle;
    private TextView channelTitle;
    private TextView categoryTitle;
    private TextView resetButton;
    private TextView confirmButton;
    private TextView resetButtonAlt;
    private TextView confirmButtonAlt;
    private String firstTypeId;
    /**
     * Stays null until the first successful response, and showSelectedTab returns early while it
     * is null. It holds at most four groups, because a group that fails to parse is dropped.
     */
    private ArrayList<ShopCatagoryBean> categories;
    /**
     * Rebuilt by every new ConditionAdapter as the flattened current group. The adapter,
     * clearSelection and confirmSelection all read this same list.
     */
    private ArrayList<ShopCatagoryBean> displayItems;
    /**
     * Sets both the requested image URL size and the image loader size; for example, a 1080px-wide
     * screen gives 270px squares.
     */
    int imageSize =  MiscUtils.getScreenWidth()/4;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // readIntentExtras looks up view_top, so the layout must already be set by this point.
        readIntentExtras();

        bindViews();

        setupViews();
    }

    private void readIntentExtras() {
        setStatusBarVisible(false);
        Intent intent = this.getIntent();
        topBarHeight = intent.getIntExtra("ystringkey", 0);
        View topSpaceView = this.findViewById(R.id.view_top);
        // A negative extra leaves the layout's own height in place, while the default of 0
        // collapses the blank area.
        if(topBarHeight >= 0){
            // 顶部空白区域的高度
            ViewGroup.LayoutParams params = topSpaceView.getLayoutParams();
            params.height = topBarHeight;
            topSpaceView.setLayoutParams(params);
        }
        // A tap on the blank top area reaches onClick's view_top branch, which closes the page
        // with no tab selected.
        topSpaceView.setOnClickListener(this);
        // 从意图获取点击标签中的哪一个
        selectedTab = intent.getIntExtra("positionstrkey", 0);
        
        // Sent unchanged as the firstTypeId request parameter in requestConditions.
        firstTypeId = intent.getStringExtra("first_type_id_key");
        
        selectedConditionIds = intent.getStringExtra("conditonid_selected");
        selectedConditionType = intent.getStringExtra("conditontype_selected");
    }

    private void bindViews(){
        recyclerView = (RecyclerView) findViewById(R.id.rv_condition);
        touchView = (ConsumptionTouchView) findViewById(R.id.ctv_condition);
        
        brandTab = (LinearLayout) findViewById(R.id.ll_condition11);
        typeTab = (LinearLayout) findViewById(R.id.ll_condition22);
        channelTab = (LinearLayout) findViewById(R.id.ll_condition33);
        categoryTab = (LinearLayout) findViewById(R.id.ll_condition44);
        brandArrow = (ImageView) findViewById(R.id.iv_condition11);
        typeArrow = (ImageView) findViewById(R.id.iv_condition22);
        channelArrow = (ImageView) findViewById(R.id.iv_condition33);
        categoryArrow = (ImageView) findViewById(R.id.iv_condition44);
        
        resetButton = (TextView) findViewById(R.id.tv_condition5);
        confirmButton = (TextView) findViewById(R.id.tv_condition6);
        brandTitle = (TextView) findViewById(R.id.tv_conditon_title1);
        typeTitle = (TextView) findViewById(R.id.tv_conditon_title2);
        channelTitle = (TextView) findViewById(R.id.tv_conditon_title3);
        categoryTitle = (TextView) findViewById(R.id.tv_conditon_title4);
        
        brandTab.setOnClickListener(this);
        typeTab.setOnClickListener(this);
        channelTab.setOnClickListener(this);
        categoryTab.setOnClickListener(this);
        resetButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        touchView.setOnClickListener(this);
        
        goodsConditionView = (MallGoodsConditionView) findViewById(R.id.ll_1);
        goodsConditionPanel = (LinearLayout) findViewById(R.id.ll_2);
        goodsRecyclerView = (RecyclerView) findViewById(R.id.rv_condition_2);
        resetButtonAlt = (TextView) findViewById(R.id.tv_condition5_2);
        confirmButtonAlt = (TextView) findViewById(R.id.tv_condition6_2);
        resetButtonAlt.setOnClickListener(this);
        confirmButtonAlt.setOnClickListener(this);
    }

    /**
     * Marks the tab before any data has arrived. The grid itself is filled later, once onSuccess
     * calls showSelectedTab.
     */
    private void setupViews() {
        setTabSelected(selectedTab, false);
        showLoading();
        requestConditions();
    }

    /**
     * Reads selectedTab instead of the argument. It builds a new adapter over the children of
     * categories.get(selectedTab), which also rebuilds displayItems. Tabs 0 to 2 use a two-column
     * grid in goodsConditionView, and tab 3 uses a four-column grid in the ll_2 panel. If the
     * flattened list is empty, it clears the tab and closes the page.
     */
    private void showSelectedTab(int position) {
        if(categories == null){
            return ;
        }
        // 按当前选中的标签显示，参数未使用
        switch (selectedTab) {
        case 0:
            recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
            adapter = new ConditionAdapter(categories.get(0).getList());
            recyclerView.setAdapter(adapter);
            recyclerView.setItemAnimator(null);
            if(displayItems.size() > 0) {
                switchContentPanel(false);
            }
            break;
        case 1:
            recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
            adapter = new ConditionAdapter(categories.get(1).getList());
            recyclerView.setAdapter(adapter);
            recyclerView.setItemAnimator(null);
            if(displayItems.size() > 0) {
                switchContentPanel(false);
            }
            break;
        case 2:
            recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
            adapter = new ConditionAdapter(categories.get(2).getList());
            recyclerView.setAdapter(adapter);
            recyclerView.setItemAnimator(null);
            if(displayItems.size() > 0) {
                switchContentPanel(false);
            }
            break;
        case 3:
            goodsRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL));
            adapter = new ConditionAdapter(categories.get(3).getList());
            
            // 重设显示样式
            ViewGroup.LayoutParams topParams = goodsRecyclerView.getLayoutParams();
            topParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            // Sets the panel height by item count: a group flattening to 3 items gets 155dp, and
            // one with 6 or more gets 220dp.
            if(displayItems.size() > 5) {
                topParams.height = MiscUtils.dpToPx(220.0F);
            } else {
                topParams.height = MiscUtils.dpToPx(155.0F);
            }
            
            goodsRecyclerView.setAdapter(adapter);
            goodsRecyclerView.setItemAnimator(null);
            if(displayItems.size() > 0) {
                switchContentPanel(true);
            } 
            break;
        default:
            break;
        }
        // Checks displayItems built by the adapter just created. An empty group returns -1 to the
        // caller instead of leaving an empty panel open.
        if(displayItems.size() <= 0) {
            MiscUtils.logMessage("无可选条件～");
            selectedTab = -1;
            setTabSelected(selectedTab, false);
            finishWithResult();
        }
    }
    
    /**
     * 切换条件面板的显示样式
     * 
     * @param goods 为true时显示ll_2面板, 为false时显示MallGoodsConditionView
     */
    private void switchContentPanel(boolean goods) {
        if(goods) {
            goodsConditionView.setVisibility(View.GONE);
            goodsConditionPanel.setVisibility(View.VISIBLE);
        } else {
            goodsConditionView.setVisibility(View.VISIBLE);
            goodsConditionPanel.setVisibility(View.GONE);
        }
    }
    
    /**
     * Catches RuntimeException, so when fewer than four groups were parsed, titles up to the last
     * existing group are set and the remaining tabs keep their layout text.
     */
    private void setTabTitles(){
        try{
            brandTitle.setText(categories.get(0).getName());
            typeTitle.setText(categories.get(1).getName());
            channelTitle.setText(categories.get(2).getName());
            categoryTitle.setText(categories.get(3).getName());
        }catch(RuntimeException e){
        }
    }

    private void requestConditions() {
        // 请求条件
        ArrayList<BasicNameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("firstTypeId", firstTypeId));
        ApiClient.getInstance().requestAsync("topic@indexSubjectNew", "getConditionsByFirstStage", params, new NetConfig.JsonCallback() {

            @Override
            public void onSuccess(JSONObject json) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
                clearCategories();
                categories = new ArrayList<>();
                // Fetches all four objects before parsing any of them. If one key is missing,
                // getJSONObject throws out of onSuccess, leaving categories empty and no tab
                // shown.
                JSONObject brandJson = json.getJSONObject("brand");// 品牌
                JSONObject typeJson = json.getJSONObject("type");// 分类
                JSONObject channelJson = json.getJSONObject("channel");// 渠道
                JSONObject productTypeJson = json.getJSONObject("productType");// 适用产品
                // The order of these calls fixes the tab indexes: 0 brand, 1 type, 2 channel, 3
                // productType. If one group is dropped in addCategory, the later groups shift down
                // one index.
                addCategory(brandJson);
                addCategory(typeJson);
                addCategory(channelJson);
                addCategory(productTypeJson);
                // 设置条件分类的标题
                setTabTitles();
                // 选中的标签显示分类内容
                showSelectedTab(selectedTab);
            }

            @Override
            public void onError(JSONObject json, ErrorInfo e) {
                // Only logs the message when there is one; categories and the views keep their
                // previous state.
                if (e != null && !TextUtils.isEmpty(e.message)) {
                    MiscUtils.logMessage(e.message);
                }
            }
        });
    }
    
    private void clearCategories() {
        if (categories != null) {
            categories.clear();
        }
    }

    /**
     * A JSONException from anywhere in the group's tree is printed, and the whole group is left
     * out of categories.
     */
    private void addCategory(JSONObject json){
        try {
            ShopCatagoryBean bean = parseCategory(json);
            categories.add(bean);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Parses recursively. A missing id, conditionType, image_path or name reads as an empty string,
     * and a missing list as an empty list.
     */
    private ShopCatagoryBean parseCategory(JSONObject json) throws JSONException{
        ShopCatagoryBean bean_one = new ShopCatagoryBean();
        bean_one.setId(json.optString("id"));
        bean_one.setConditionType(json.optString("conditionType"));
        String imagePath = json.optString("image_path");
        // Asks for an image URL sized as an imageSize square, the same size the adapter's image
        // options request.
        imagePath = LinkBuilder.buildImageUrl(imagePath, imageSize, imageSize, true);
        bean_one.setImage_path(imagePath);
        bean_one.setName(json.optString("name"));
        ArrayList<ShopCatagoryBean> list = new ArrayList<>();
        JSONArray listArray = json.optJSONArray("list");
        // Parses children recursively through the null check in the loop condition. An element
        // that is not an object throws JSONException up to addCategory.
        for(int i = 0; listArray != null && i < listArray.length(); i++){
            ShopCatagoryBean bean = parseCategory(listArray.getJSONObject(i));
            list.add(bean);
        }
        bean_one.setList(list);
        return bean_one;
    }
    
    @Override
    public void onClick(View v) {
        // Clears the highlight of the tab that is currently open before any branch changes
        // selectedTab. Branches that keep the page open mark the tab again afterward.
        setTabSelected(selectedTab, true);// 先取消已经选中的标签状态
        int viewId = v.getId();
        switch (viewId) {
        case R.id.view_top:
        case R.id.ctv_condition: {
            selectedTab = -1;
            finishWithResult();
            break;
        }
        case R.id.ll_condition11: {
            // 品牌
            if(selectedTab == 0) {
                selectedTab = -1;
                finishWithResult();
            }
            selectedTab = 0;
            setTabSelected(selectedTab, false);
            showSelectedTab(selectedTab);
            PageTracker
            .getInstance()
            .track(new String[]{this.getClass().getSimpleName(), TrackEvent.ShoppingGuide_Navigation_Brand.toKey()});
        }
            break;
        case R.id.ll_condition22: {
            // 分类
            if(selectedTab == 1) {
                selectedTab = -1;
                finishWithResult();
            }
            selectedTab = 1;
            setTabSelected(selectedTab, false);
            showSelectedTab(selectedTab);
            PageTracker
            .getInstance()
            .track(new String[]{this.getClass().getSimpleName(), TrackEvent.ShoppingGuide_Navigation_type.toKey()});
        }
            break;
        case R.id.ll_condition33: {
            // 渠道
            if(selectedTab == 2) {
                selectedTab = -1;
                finishWithResult();
            }
            selectedTab = 2;
            setTabSelected(selectedTab, false);
            showSelectedTab(selectedTab);
            PageTracker
            .getInstance()
            .track(new String[]{this.getClass().getSimpleName(), TrackEvent.ShoppingGuide_Navigation_Channel.toKey()});
        }
            break;
        case R.id.ll_condition44: {
            // 适用商品
            if(selectedTab == 3) {
                selectedTab = -1;
                finishWithResult();
            }
            selectedTab = 3;
            setTabSelected(selectedTab, false);
            showSelectedTab(selectedTab);
            PageTracker
            .getInstance()
            .track(new String[]{this.getClass().getSimpleName(), TrackEvent.ShoppingGuide_Navigation_Channel.toKey()});
        }
            break;

        // Covers the reset buttons in both panels, so either layout clears through the same path.
        case R.id.tv_condition5:
        case R.id.tv_condition5_2: {
            // 重置
            clearSelection();
        }
            break;
        // Covers the confirm buttons in both panels.
        case R.id.tv_condition6:
        case R.id.tv_condition6_2: {
            // 确定
            confirmSelection();
        }
            break;
        }
    }
    
    /**
     * Clears only the items of the current tab's displayItems. Flags on beans of other groups stay
     * set in categories. The type and ids are emptied so that a new adapter pre-marks nothing.
     */
    private void clearSelection() {
        if(displayItems == null) {
            return;
        }
        selectedConditionType = "";
        selectedConditionIds = "";
        for(ShopCatagoryBean bean: displayItems) {
            if(bean.isSelected) {
                bean.isSelected = false;
            }
        }
        PageTracker
        .getInstance()
        .track(new String[]{this.getClass().getSimpleName(), TrackEvent.ShoppingGuide_Category_No.toKey()});
        if(adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // Marks the tab again, because onClick cleared its highlight first and reset keeps the
        // page open.
        setTabSelected(selectedTab, false);
    }
    
    /**
     * Rebuilds the type and ids from the current tab's displayItems only. If items "3" and "7" are
     * selected, the ids become "3,7". The type is taken from the last selected item in list order.
     */
    private void confirmSelection() {
        if(displayItems != null) {
            selectedConditionType = "";
            selectedConditionIds = "";
            for(ShopCatagoryBean bean: displayItems) {
                if(bean.isSelected) {
                    selectedConditionType = bean.getConditionType();
                    if(TextUtils.isEmpty(selectedConditionIds)) {
                        selectedConditionIds = bean.getId();
                    } else {
                        selectedConditionIds = selectedConditionIds + "," + bean.getId();
                    }
                }
            }
        }
        setTabSelected(selectedTab, false);
        // Sends -2 when nothing was selected, which the caller can tell apart from the -1 of the
        // dismiss paths.
        if(TextUtils.isEmpty(selectedConditionIds)) { // 此处把当前条目标记不选中
            selectedTab = -2;
        }
        PageTracker
        .getInstance()
        .track(new String[]{this.getClass().getSimpleName(), TrackEvent.ShoppingGuide_Category_Yes.toKey()});
        finishWithResult();
    }

    /**
     * 返回筛选结果并结束当前页面
     */
    private void finishWithResult() {
        // Uses the same extra keys that readIntentExtras reads, so the caller can pass this result
        // straight into the next launch. The result code is 100.
        Intent i = new Intent();
        i.putExtra("positionstrkey", selectedTab);
        i.putExtra("conditonid_selected", selectedConditionIds);
        i.putExtra("conditontype_selected", selectedConditionType);
        setResult(100, i);
        finish();
        overridePendingTransition(R.anim.enter_alpha_null, R.anim.exit_alpha);
    }

    /**
     * 设置选中的titleTab
     * 
     * @param position 标签位置
     * @param isSelectedTab 为true时取消该标签的选中状态，为false时设为选中
     */
    private void setTabSelected(int position, boolean isSelectedTab) {
        switch (position) {
            case 0: {
                brandTab.setSelected(!isSelectedTab);
                brandArrow.setSelected(isSelectedTab ? false : true);
            }
            break;
            case 1: {
                typeTab.setSelected(!isSelectedTab);
                typeArrow.setSelected(isSelectedTab ? false : true);
            }
            break;
            case 2: {
                channelTab.setSelected(!isSelectedTab);
                channelArrow.setSelected(isSelectedTab ? false : true);
            }
            break;
            case 3: {
                categoryTab.setSelected(!isSelectedTab);
                categoryArrow.setSelected(isSelectedTab ? false : true);
            }
            break;
        }
    }
    
    /**
     * Each instance replaces the activity's displayItems with a new flattened list. Selection
     * flags live on the beans in categories, so toggles made on one tab are still there when the
     * user opens it again.
     */
    private class ConditionAdapter extends RecyclerView.Adapter{
        ImageRequestOptions options;
        
        ConditionAdapter(ArrayList<ShopCatagoryBean> list) {
            // Uses the same drawable as the placeholder and the error image, loaded at the
            // imageSize square.
            options = ImageRequestOptions.toBuilder(GlideImageLoader.defaultOptions)
                    .setSize(new ImageRequestOptions.ImageSize(imageSize, imageSize)).placeholder(Integer.valueOf(R.drawable.comm_icon_pic_party))
                    .error(Integer.valueOf(R.drawable.comm_icon_pic_party)).build();
            displayItems = new ArrayList<>();
            flattenCategories(list);
        }
        
        /**
         * 压平分类项
         * 
         * @param list
         */
        private void flattenCategories(ArrayList<ShopCatagoryBean> list) {
            // Flattens depth-first with each parent before its children. For example, A with
            // children a1 and a2, followed by B, gives [A, a1, a2, B]. A bean with children
            // becomes a title row.
            for (ShopCatagoryBean bean: list) {
                ArrayList<ShopCatagoryBean> children = bean.getList();
                // 设置已经选中的
                if(!TextUtils.isEmpty(selectedConditionType) && !TextUtils.isEmpty(selectedConditionIds)) {
                    String id = bean.getId();
                    String type = bean.getConditionType();
                    if(!selectedConditionType.equals(type)) {
                    // 上次选中的不是同一个类型
                    } else {
                        String[] conditionArray = selectedConditionIds.split(",");
                        for(String idString: conditionArray) {
                            if(id.equals(idString)) {
                                bean.isSelected = true;
                                break;
                            }
                        }
                    }
                }
                displayItems.add(bean);
                // getList() is set on every parsed bean, possibly empty, so it is never null for
                // beans produced by parseCategory.
                if(children.size() > 0) {
                    bean.isTitle = true;
                    flattenCategories(bean.getList());
                } else {
                    bean.isTitle = false;
                }
                if(displayItems.size() <= 0) {
                    MiscUtils.logMessage("无可选条件");
                }
            }
        }
        
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
            return new ConditionViewHolder(LayoutInflater.from(getActivityContext()).inflate(R.layout.shopping_condition_item, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            final ConditionViewHolder holder = (ConditionViewHolder)viewHolder;
            final ShopCatagoryBean item = displayItems.get(position);
            // Chooses the row style from selectedTab at bind time. Tabs 0 to 2 show a plain text
            // row that toggles its flag and color in place, without notifying the adapter.
            if(selectedTab != 3) {
                holder.descriptionText.setVisibility(View.VISIBLE);
                holder.titleLayout.setVisibility(View.GONE);
                holder.bigTitleLayout.setVisibility(View.GONE);
                if(item.isSelected) {
                    holder.descriptionText.setTextColor(getResources().getColorStateList(R.color.ubaby_3cd3db));
                } else {
                    holder.descriptionText.setTextColor(getResources().getColorStateList(R.color.black));
                }
                holder.descriptionText.setText(item.getName());
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        item.isSelected = !item.isSelected;
                        if(item.isSelected) {
                            holder.descriptionText.setTextColor(getResources().getColorStateList(R.color.ubaby_3cd3db));
                        } else {
                            holder.descriptionText.setTextColor(getResources().getColorStateList(R.color.black));
                        }
                    }
                });
            }
            else{
                holder.descriptionText.setVisibility(View.GONE);
                StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
                
                // On tab 3, a title row spans all four columns and shows the big title, and taps
                // on it are ignored. A leaf row takes one column, and its text color shows its
                // selection state.
                if(item.isTitle) {
                    layoutParams.setFullSpan(true);
                    holder.titleLayout.setVisibility(View.GONE);
                    holder.bigTitleLayout.setVisibility(View.VISIBLE);
                    holder.titleText.setTextColor(getResources().getColorStateList(R.color.black));
                    holder.bigTitleText.setText(item.getName());
                    holder.titleText.setText(item.getName());
                    GlideImageLoader.load(ApplicationManager.getContext(), holder.iconImage, item.getImage_path(), options, null);
                } else {
                    layoutParams.setFullSpan(false);
                    holder.titleLayout.setVisibility(View.VISIBLE);
                    holder.bigTitleLayout.setVisibility(View.GONE);
                    if(item.isSelected) {
                        holder.titleText.setTextColor(getResources().getColorStateList(R.color.ubaby_3cd3db));
                    } else {
                        holder.titleText.setTextColor(getResources().getColorStateList(R.color.black));
                    }
                    holder.bigTitleText.setText(item.getName());
                    holder.titleText.setText(item.getName());
                    GlideImageLoader.load(ApplicationManager.getContext(), holder.iconImage, item.getImage_path(), options, null);
                }
                holder.itemView.setLayoutParams(layoutParams);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(!item.isTitle) {
                            item.isSelected = !item.isSelected;
                            if(item.isSelected) {
                                holder.titleText.setTextColor(getResources().getColorStateList(R.color.ubaby_3cd3db));
                            } else {
                                holder.titleText.setTextColor(getResources().getColorStateList(R.color.black));
                            }
                        }
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return displayItems.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Gives every position its own view type (position 3 gives 30), so RecyclerView reuses
            // a holder only at the same position, along with the span setting applied to it.
            return Math.round(position * 10);
        }
        
        /**
         * Serves all three row styles from one layout, shopping_condition_item, by switching which
         * parts are visible.
         */
        class ConditionViewHolder extends RecyclerView.ViewHolder{
            TextView titleText;
            ImageView iconImage;
            LinearLayout titleLayout;
            TextView bigTitleText;
            LinearLayout bigTitleLayout;
            TextView descriptionText;
            
            public ConditionViewHolder(View itemView) {
                super(itemView);
                titleText = (TextView) itemView.findViewById(R.id.tv_condition_title);
                iconImage = (ImageView) itemView.findViewById(R.id.iv_condition_icon);
                titleLayout = (LinearLayout) itemView.findViewById(R.id.ll_condition_title);
                bigTitleText = (TextView) itemView.findViewById(R.id.tv_condition_big_title);
                bigTitleLayout = (LinearLayout) itemView.findViewById(R.id.ll_condition_big_title);
                descriptionText = (TextView) itemView.findViewById(R.id.tv_condition_des_title);
            }
        }
    }
}
