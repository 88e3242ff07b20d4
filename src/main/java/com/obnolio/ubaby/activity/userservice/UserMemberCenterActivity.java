/*
 * Shows a member-center screen: a user header filled from stored preferences, then VIP plans, gift
 * products, up to six hot products and member benefits, all taken from one asynchronous
 * "business@vip"/"index" request made by loadVipInfo. onCreate wires the views and adapters before
 * that first request. loadVipInfo writes into the giftProducts and hotProducts lists the adapters
 * were built on, then notifies those adapters. A string event "updateMessage" shows a loading
 * dialog, waits 3.5 seconds on a worker thread, then asks the main-thread handler to reload with
 * refresh set, which skips rebuilding the benefits widget. The same event sets needRefresh, so
 * finish posts a HomeTabThridBean("vip") event.
 */
package com.obnolio.ubaby.activity.userservice;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.controller.dialog.LoadingDialog;
import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.controller.pulltorecycer.ItemClickListener;
import com.obnolio.controller.pulltorecycer.decoration.ListDividerDecoration;
import com.obnolio.controller.utils.glide.GlideImageLoader;
import com.obnolio.controller.utils.glide.ImageRequestOptions;
import com.obnolio.dayima.v2.model.ProductModel;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.text.LinkBuilder;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.newshopmall.productdetail.ProductNewDetailActivity;
import com.obnolio.ubaby.activity.shoppingguide.categroy.StatusView;
import com.obnolio.ubaby.activity.userservice.model.DefaultModel;
import com.obnolio.ubaby.activity.userservice.model.MemberBenefit;
import com.obnolio.ubaby.activity.userservice.models.ProductViewProvider;
import com.obnolio.ubaby.activity.userservice.models.widgets.RightDescriptionWidget;
import com.obnolio.ubaby.activity.userservice.models.widgets.VipMemberWidget;
import com.obnolio.ubaby.activity.userservice.views.MemberAdvertWidget;
import com.obnolio.ubaby.activity.web.WebIntent;
import com.obnolio.ubaby.model.HomeTabThridBean;
import com.obnolio.ubaby.model.ToolBean;
import com.obnolio.ubaby.utils.BabyDateUtils;
import com.obnolio.ubaby.views.userself.MRecycleView.MultiTypeAdapter;
import com.obnolio.ubaby.views.userself.TopicClickListener;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the pick-up and more-products buttons; every view field is
 * looked up in onCreate and stays null until onCreate has run.
 */
public class UserMemberCenterActivity extends Main implements View.OnClickListener {

    VipMemberWidget vipMemberWidget;
    RightDescriptionWidget rightDescriptionWidget;
    protected RecyclerView contentListView;
    /**
     * loadVipInfo clears and refills this same instance, then calls notifyDataSetChanged on
     * giftAdapter, which was constructed with it.
     */
    List<ProductModel> giftProducts = new ArrayList<>();
    com.obnolio.ubaby.activity.userservice.models.ProductAdapter giftAdapter;
    LoadingDialog loadingDialog;
    private View pickUpButton, giftRootView, hotProductsView;
    private StatusView statusView;
    private TextView levelText, pointText, nickText, vipEndDateText;
    private ImageView iconView;
    private MemberAdvertWidget advertWidget;
    private RecyclerView hotProductRecyclerView;
    /**
     * Holds at most six hot products; it is passed to hotProductAdapter at construction and is
     * also read directly by that adapter's click listener, which casts each entry back to
     * ProductModel.
     */
    private ArrayList<ViewStateProvider> hotProducts = new ArrayList<>();
    /**
     * Provider classes passed to MultiTypeAdapter; each hot product sets its viewProvider to
     * ProductViewProvider, the only class added here.
     */
    private ArrayList<Class<? extends ItemProvider>> viewProviderClasses;
    private MultiTypeAdapter hotProductAdapter;
    // 收到更新消息后为1，关闭时通知首页刷新
    private int needRefresh = 0;
    private StaggeredGridLayoutManager staggeredLayoutManager;
    /**
     * Created without a Looper argument, so it is bound to the looper of the thread that builds
     * the activity, the main thread; this carries the delayed reload from the worker thread back
     * to the UI thread.
     */
    Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // Only what 10086 is acted on: it reloads with refresh true, so plans, gifts and hot
            // products are rebuilt but the benefits widget is left alone. Returning true marks
            // every message as handled.
            if (msg.what == 10086) {

                loadVipInfo(true);
            }
            return true;
        }
    });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showTitleBar(true, "会员服务");
        pickUpButton = findViewById(R.id.pickUpBtn);
        pickUpButton.setOnClickListener(this);
        findViewById(R.id.moreProductBtn).setOnClickListener(this);
        giftRootView = findViewById(R.id.memberGiftRootView);
        hotProductsView = findViewById(R.id.hotProductsView);
        statusView = (StatusView) findViewById(R.id.statusView);
        levelText = (TextView) findViewById(R.id.level);
        pointText = (TextView) findViewById(R.id.point);
        nickText = (TextView) findViewById(R.id.nick);
        vipEndDateText = (TextView) findViewById(R.id.vipEndDateTxt);
        iconView = (ImageView) findViewById(R.id.icon);
        advertWidget = (MemberAdvertWidget) findViewById(R.id.advertWidgetView);
        // A missing or empty stored nickname falls back to a fixed display name.
        String nike = PrefsHelper.getString("user_nick");
        if (TextUtils.isEmpty(nike)) {
            nickText.setText("好孕妈-生的漂亮");
        } else {
            nickText.setText(nike);
        }

        String icon = PrefsHelper.getString("other_account_head_icon");
        // Without a stored avatar URL the default drawable is set directly; otherwise Glide loads
        // a rounded image, with the same drawable as placeholder, from a URL that LinkBuilder
        // sizes to 80dp square converted to pixels.
        if (TextUtils.isEmpty(icon)) {
            iconView.setImageResource(R.drawable.group_default_avatar);

        } else {
            ImageRequestOptions options = ImageRequestOptions.toBuilder(GlideImageLoader.defaultOptions).setRoundedCorners(true)
                    .placeholder(R.drawable.group_default_avatar).build();
            GlideImageLoader.load(ApplicationManager.getContext(), iconView,
                    LinkBuilder.buildUrl(icon, MiscUtils.dip2px(80.0f), MiscUtils.dip2px(80.0f),
                            100, 1, 1),
                    options, null);
        }

        contentListView = (RecyclerView) findViewById(R.id.contentListView);
        // Auto-measure together with disabled nested scrolling lets this vertical list size itself
        // to its items rather than scroll on its own.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setSmoothScrollbarEnabled(true);
        layoutManager.setAutoMeasureEnabled(true);
        contentListView.setLayoutManager(layoutManager);
        contentListView.setHasFixedSize(false);
        contentListView.setNestedScrollingEnabled(false);
        giftAdapter = new com.obnolio.ubaby.activity.userservice.models.ProductAdapter(giftProducts);
        contentListView.setAdapter(giftAdapter);
        contentListView.addItemDecoration(new ListDividerDecoration.Builder(getContext()).setColor(0xffeaeaea)
                .setHeight(MiscUtils.dip2px(1.0f)).build());
        giftAdapter.setItemListener(new ItemClickListener() {

            @Override
            public boolean onItemLongClick(View v, RecyclerView.ViewHolder vh, Object item, int position) {
                return false;
            }

            @Override
            public void onItemClick(View v, RecyclerView.ViewHolder vh, Object item, int position) {
                // A gift row opens its linkUrl in a WebIntent; a null item is ignored, and the URL
                // is not checked for emptiness here.
                if (item != null) {
                    ProductModel product = (ProductModel) item;
                    WebIntent webIntent = new WebIntent(UserMemberCenterActivity.this);
                    webIntent.setTagUrl(product.linkUrl);
                    startActivity(webIntent);
                }
            }
        });

        rightDescriptionWidget = (RightDescriptionWidget) findViewById(R.id.cardContentWidget);
        vipMemberWidget = (VipMemberWidget) findViewById(R.id.vipMemberWidget);
        // Filled before MultiTypeAdapter is constructed below, because the adapter receives this
        // list.
        viewProviderClasses = new ArrayList<>();
        viewProviderClasses.add(ProductViewProvider.class);
        hotProductRecyclerView = (RecyclerView) findViewById(R.id.hotProductRecyclerView);
        hotProductRecyclerView.setHasFixedSize(false);
        hotProductRecyclerView.setNestedScrollingEnabled(false);

        // Two-column vertical staggered grid; auto-measure lets it wrap its content.
        staggeredLayoutManager = new StaggeredGridLayoutManager(2, OrientationHelper.VERTICAL);
        staggeredLayoutManager.setAutoMeasureEnabled(true);
        hotProductAdapter = new MultiTypeAdapter(viewProviderClasses, getContext(), hotProducts, false);
        hotProductAdapter.setHasMore(false);
        hotProductAdapter.setLayoutManager(layoutManager);
        hotProductRecyclerView.setLayoutManager(staggeredLayoutManager);
        hotProductRecyclerView.setAdapter(hotProductAdapter);
        // With no item animator, the full notifyDataSetChanged after each load redraws without
        // change animations.
        hotProductRecyclerView.setItemAnimator(null);
        hotProductAdapter.setOnItemClickListener(new TopicClickListener() {
            @Override
            public void onItemClick(int position) {
                // The position indexes hotProducts directly, so every entry must be a
                // ProductModel. A product with a linkUrl opens as a web page; otherwise the
                // product detail screen opens with its id under "productId".
                ProductModel model = (ProductModel) hotProducts.get(position);
                if (!TextUtils.isEmpty(model.linkUrl)) {
                    WebIntent webIntent = new WebIntent(getContext());
                    webIntent.setTagUrl(model.linkUrl);
                    MiscUtils.startActivity(webIntent);
                } else {
                    Intent intent = new Intent(ApplicationManager.getContext(), ProductNewDetailActivity.class);
                    intent.putExtra("productId", model.id);
                    MiscUtils.startActivity(intent);
                }
            }
        });
        hotProductAdapter.setEmpty(false);

        // The first load passes refresh false so the member benefits widget is built; later
        // reloads from the handler skip it.
        loadVipInfo(false);
        showAdvert();
    }

    /**
     * 获取会员信息
     *
     * @param refresh false 需要加载会员卡权益内容 true 刷新时不加载会员卡权益
     */
    private void loadVipInfo(final boolean refresh) {
        // Both callbacks update the views and dismiss the loading dialog if it is showing, so the
        // dialog opened by showLoadingDialog closes once the response has been handled.
        ApiClient.getInstance().requestAsync("business@vip", "index", new NetConfig.JsonCallback() {

            @Override
            public void onSuccess(JSONObject obj) throws JSONException, SecurityException,
                    IllegalArgumentException, NoSuchMethodException, InstantiationException,
                    IllegalAccessException, InvocationTargetException {
                // A successful response hides the error state that onError may have shown on an
                // earlier attempt.
                statusView.setVisibility(View.GONE);
                int gift_flag = obj.optInt("gift_flag");
                //是否可以领取精选好礼
                pickUpButton.setVisibility((gift_flag == 0) ? View.GONE : View.VISIBLE);
                JSONObject userinfo = obj.optJSONObject("userinfo");
                // optInt gives 0 when isVip is absent, and 0 is treated as non-VIP everywhere in
                // this method.
                int isVip = userinfo.optInt("isVip");
                String level = userinfo.optString("level");
                String coins = userinfo.optString("coins");
                levelText.setText("Lv" + level);
                pointText.setText("好孕币:" + coins);
                if (isVip == 0) {
                    vipEndDateText.setVisibility(View.GONE);
                } else {
                    vipEndDateText.setVisibility(View.VISIBLE);
                    // For VIP users the formatted end date is shown and also stored under
                    // "vip_date" with a prefix; for non-VIP users the stored value is not touched.
                    String vipEndDate = BabyDateUtils.formatDate(userinfo.optLong("vipEndDate"), "-");
                    vipEndDateText.setText("VIP会员到期时间:" + vipEndDate);
                    PrefsHelper.set("vip_date", (Object) ("到期:" + vipEndDate));
                }

                JSONArray arry = obj.optJSONArray("vipService");
                int size = arry.length();
                List<MemberBenefit> plans = new ArrayList<>();
                JSONObject item;
                MemberBenefit plan;
                for (int i = 0; i < size; i++) {
                    item = arry.optJSONObject(i);
                    plan = new MemberBenefit();
                    plan.productId = item.optInt("id");
                    plan.price = item.optString("price");
                    plan.name = item.optString("title");
                    // The plan title is split on single spaces; the first part becomes
                    // displayPrice and the second priceUnit, so a title of "12 months" gives
                    // displayPrice "12" and priceUnit "months".
                    String[] spans = plan.name.split(" ");
                    plan.priceUnit = spans[1];
                    plan.displayPrice = spans[0];
                    plan.payFlag = item.optInt("payType");
                    String memo = item.optString("memo");
                    // Non-VIP users see the discount remark appended to memo after two spaces,
                    // with remark as extra info; VIP users see memo alone, with the discount
                    // remark as extra info.
                    if (isVip == 0) {
                        plan.treatment = memo + "  " + item.optString("discountRemark");
                        plan.extendInfo = item.optString("remark");
                    } else {
                        plan.treatment = memo;
                        plan.extendInfo = item.optString("discountRemark");
                    }
                    plans.add(plan);
                }
                vipMemberWidget.bindPlans(isVip, plans);

                JSONArray gifts = obj.optJSONArray("vipGifts");
                // A null or empty vipGifts array hides the whole gift section and leaves the
                // earlier list contents in place.
                if (gifts != null && gifts.length() > 0) {
                    giftRootView.setVisibility(View.VISIBLE);
                    int len = gifts.length();
                    // Cleared only once the array is known to be non-empty, then rebuilt from
                    // scratch, so repeated loads do not pile up duplicate gifts.
                    giftProducts.clear();
                    for (int i = 0; i < len; i++) {
                        JSONObject giftItem = gifts.optJSONObject(i);
                        ProductModel productModel = new ProductModel();
                        productModel.title = giftItem.optString("title");
                        productModel.productImg = giftItem.optString("pic");
                        productModel.linkUrl = giftItem.optString("linkUrl");
                        productModel.id = giftItem.optString("id");
                        productModel.stateType = 80;
                        productModel.content = giftItem.optString("giftCount");
                        giftProducts.add(productModel);
                    }
                    giftAdapter.notifyDataSetChanged();
                } else {
                    giftRootView.setVisibility(View.GONE);
                }
                JSONArray hotProdArry = obj.optJSONArray("vipHotProdList");
                if (hotProdArry != null && hotProdArry.length() > 0) {
                    hotProductsView.setVisibility(View.VISIBLE);
                    // Caps the section at six items: an array of 9 shows the first 6, and one of 4
                    // shows all 4.
                    int len = hotProdArry.length()>6?6:hotProdArry.length();
                    hotProducts.clear();
                    for (int i = 0; i < len; i++) {
                        JSONObject giftItem = hotProdArry.optJSONObject(i);
                        ProductModel productModel = new ProductModel();
                        productModel.title = giftItem.optString("title");
                        productModel.productImg = giftItem.optString("pic");
                        productModel.linkUrl = giftItem.optString("linkUrl");
                        productModel.id = giftItem.optString("id");
                        // The des text is stored in saveNum and the needIcons value in
                        // productPrice, reusing existing ProductModel fields.
                        productModel.saveNum = giftItem.optString("des");
                        productModel.stateType = 80;
                        productModel.productPrice = giftItem.optString("needIcons");
                        // Matches the single class registered in viewProviderClasses in onCreate.
                        productModel.viewProvider = ProductViewProvider.class;
                        hotProducts.add(productModel);
                    }
                    hotProductAdapter.notifyDataSetChanged();
                } else {
                    hotProductsView.setVisibility(View.GONE);
                }
                //刷新时不需要刷新下方会员权益
                if (!refresh) {
                    List<ToolBean> dataTemp = new ArrayList<>();
                    JSONArray modelArry = obj.optJSONArray("memberEquity");
                    int modelSize = modelArry.length();
                    for (int i = 0; i < modelSize; i++) {
                        item = modelArry.optJSONObject(i);
                        DefaultModel pModel = new DefaultModel();
                        pModel.title = item.optString("title");
                        pModel.subtitle = item.optString("serviceGroups");
                        pModel.url = item.optString("describe");
                        if (pModel.title.contains("服务") || pModel.title.contains("权益")) {
                            pModel.count = 2;
                        } else if (pModel.title.contains("社区") || pModel.title.contains("装扮")) {
                            pModel.count = 1;
                        } else if (pModel.title.contains("会员") || pModel.title.contains("精选")) {
                            pModel.count = 0;
                        }

                        //组装新模型
                        ToolBean temTool = new ToolBean();
                        temTool.setTitle(item.optString("title"));
                        temTool.setIcon(item.optString("detail_icon"));
                        temTool.setHcode(item.optString("detail_selected_icon"));
                        temTool.setTname(item.optString("vip_page_icon"));
                        temTool.setUrl(item.optString("detail_info"));
                        // A benefit without detail_info gets tag 100; otherwise the tag is its
                        // index, so a fourth entry that has a URL gets 3.
                        if (TextUtils.isEmpty(temTool.getUrl())) {
                            temTool.setTag(100);
                        } else {
                            temTool.setTag(i);
                        }
                        dataTemp.add(temTool);
                    }
                    // Receives the fragment manager together with the rebuilt tool list; this runs
                    // only when refresh is false.
                    rightDescriptionWidget.updateTools(getSupportFragmentManager(), dataTemp);
                }
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onError(JSONObject result, ErrorInfo e) {
                // The status view is shown in state 2 whether the failure happened on the first
                // load or on a refresh.
                statusView.setVisibility(View.VISIBLE);
                statusView.showState(2);
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    private void showAdvert() {
        advertWidget.refresh(0);
    }

    @Override
    public void onClick(View v) {
        // Only the two buttons registered in onCreate are routed; any other view id is ignored.
        int id = v.getId();
        if (id == R.id.pickUpBtn) {
            startActivity(new Intent(this, GetFineGiftListActivity.class));
        } else if (id == R.id.moreProductBtn) {
            startActivity(new Intent(this, MembersMallActivity.class));
        }
    }

    @Override
    public void finish() {
        // Posted before super.finish, and only when an update event arrived while this screen was
        // open.
        if (needRefresh > 0) {
            EventBus.getDefault().post(new HomeTabThridBean("vip"));
        }
        super.finish();
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return true;
    }

    /**
     * Despite its name, the annotation delivers this on the main thread, so views and the dialog
     * can be touched here; any string other than "updateMessage" is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBackgroundThread(
            String message) {
        if (TextUtils.equals(message, "updateMessage")) {
            // 3.5秒后刷新界面
            needRefresh = 1;
            showLoadingDialog();
            // The wait runs on a new thread so the main thread is not blocked; each matching event
            // starts its own thread and therefore its own reload.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        Thread.sleep(3500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // The handler carries this back to the main thread, where loadVipInfo(true)
                    // runs.
                    handler.sendEmptyMessage(10086);
                }
            }).start();
        }
    }

    public void showLoadingDialog() {
        // The dialog is created once and reused; later calls only show it again, and the callbacks
        // in loadVipInfo dismiss it.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
            loadingDialog.setMessage("正在刷新，请稍等...");
        }
        loadingDialog.show();
    }
}
