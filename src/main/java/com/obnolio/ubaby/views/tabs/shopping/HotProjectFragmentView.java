/*
 * Builds the shopping tab's feed: a pull-to-refresh list whose first row may be a subject header
 * and whose other rows are guide, trial, ad and video-ad items parsed from two asynchronous
 * requests. reload() fetches the subject list and the first product page; refresh() fetches both
 * without resetting the paging mode. loadMore(), fired by the list's load-more listener, fetches
 * the next product page using the nextPage and refreshTime saved from the previous response.
 * isFirstPage decides whether parsed products replace the adapter contents or are appended, and
 * updateSubjectTitle keeps the header at index 0 across both requests. Item clicks try an app
 * deeplink first and fall back to a web page, and exposure tracking is attached once the list
 * first holds items.
 */
package com.obnolio.ubaby.views.tabs.shopping;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnolio.controller.analytics.PageTracker;
import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.apinew.remote.ForumApi;
import com.obnolio.controller.medialib.bean.MetaData;
import com.obnolio.controller.medialib.manager.MediaController;
import com.obnolio.controller.medialib.playermanager.VideoPlayerManager;
import com.obnolio.controller.medialib.playermanager.PlayerItemChangeListener;
import com.obnolio.controller.pulltorecycer.EmptyViewCallback;
import com.obnolio.controller.pulltorecycer.ItemClickListener;
import com.obnolio.controller.pulltorecycer.PullToRefreshRecycleView;
import com.obnolio.controller.pulltorecycer.decoration.ListDividerDecoration;
import com.obnolio.controller.pulltorecycer.listeners.ExOnScrollListener;
import com.obnolio.controller.scroll.ActiveItemScrollListener;
import com.obnolio.controller.scroll.ActiveItemUpdater;
import com.obnolio.controller.scroll.position.RecyclerViewPositionGetter;
import com.obnolio.controller.visibility.util.ItemPositionProvider;
import com.obnolio.dayima.v2.ad.AdLauncher;
import com.obnolio.dayima.v2.activity.topic.util.PostUtil;
import com.obnolio.dayima.v2.model.forum.Advert;
import com.obnolio.dayima.v2.provider.ResultCallback;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.text.LinkBuilder;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.web.AdvertWebViewActivity;
import com.obnolio.ubaby.activity.web.WebIntent;
import com.obnolio.ubaby.model.newshopmall.ProductTryBean;
import com.obnolio.ubaby.model.shoppingguide.HomeGuideListBean;
import com.obnolio.ubaby.model.shoppingguide.HomeGuideSubjectTitleBean;
import com.obnolio.ubaby.model.shoppingguide.ShopSubjectBean;
import com.obnolio.ubaby.model.shoppingguide.ShopVideoAdvertBean;
import com.obnolio.ubaby.views.tabs.shopping.adapter.ProductListAdapter;
import com.obnolio.ubaby.views.tabs.shopping.adapter.VideoPlaybackItem;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商城tab-视图
 */
public class HotProjectFragmentView extends LinearLayout implements ScrollableHelper.ScrollableContainer {

    protected PullToRefreshRecycleView refreshView;
    protected RecyclerView recyclerView;
    protected ProductListAdapter productAdapter;
    private ResultCallback pageCallBack;
    /**
     * True at start and again after reload(), false after loadMore(); while true, the product
     * request carries no paging parameters and the next product response clears the adapter before
     * adding rows.
     */
    private boolean isFirstPage = true;

    /**
     * Paging cursors sent back on non-first-page requests; both start empty, are overwritten from
     * each product response by saveRefreshState, and become empty strings when the response lacks
     * them.
     */
    private String nextPage = "";
    private String refreshTime = "";
    /**
     * Header row holding the subject titles; null when the last subject response had no entries,
     * in which case updateSubjectTitle removes any header already shown.
     */
    private ShopSubjectBean subjectBean;
    /**
     * Target banner width: screen width minus 20dp, fixed when the view is built. Images are
     * requested at this width and half of it as height; if dip2px(20) gives 60 px on a 1080 px
     * screen, that is 1020 x 510.
     */
    int imageWidth = MiscUtils.getScreenWidth() - MiscUtils.dip2px(20.0f);

    /**
     * One player manager is shared by every video advert item (each ShopVideoAdvertBean gets this
     * instance), so stopAnyPlayback() here stops whichever item is playing.
     */
    private final VideoPlayerManager<MetaData> videoManager = new MediaController(new PlayerItemChangeListener() {
        @Override
        public void onPlayerItemChanged(MetaData mMediaItem) {
        }
    }, "HotProjectFragmentView");
    /**
     * Created once by initExposureListener after the first non-empty product load; a non-null
     * value means exposure tracking is already wired.
     */
    private ActiveItemScrollListener exposureHelper;
    /**
     * Maps list positions to views for the exposure helper; assigned at the end of
     * initExposureListener.
     */
    private ItemPositionProvider exposureTracker;
    /**
     * Latest state seen by the exposure scroll listener, passed along with every onScrolled
     * callback.
     */
    private int scrollState = RecyclerView.SCROLL_STATE_IDLE;

    public HotProjectFragmentView(Context context) {
        this(context, null);
    }

    public HotProjectFragmentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attachToRoot is true, so the layout's children become children of this LinearLayout and
        // the findViewById call below can reach the pull-to-refresh list.
        LayoutInflater.from(context).inflate(R.layout.shopping_tab_fragment_layout, this, true);
        this.refreshView = (PullToRefreshRecycleView) this.findViewById(R.id.pullToRefreshRecycleView);
        this.recyclerView = this.refreshView.get();
        initList();
    }

    /**
     * Optional receiver, called with (null, null, 0) after every product response, success or
     * error.
     */
    public void setCallBack(ResultCallback pageCallBack) {
        this.pageCallBack = pageCallBack;
    }

    /**
     * Unlike reload(), isFirstPage is left as the last call set it, so after a loadMore() the
     * product request still carries the paging pair and its rows are appended.
     */
    public void refresh() {
        loadSubjects();
        loadSelectedProducts();
    }

    public void reload() {
        isFirstPage = true;
        loadSubjects();
        loadSelectedProducts();
    }

    /**
     * Only products are requested, so the subject header is left as it is, and the response is
     * appended because isFirstPage is false.
     */
    public void loadMore() {
        isFirstPage = false;
        loadSelectedProducts();
    }

    private void loadSubjects() {
        // A successful response rebuilds the header through parseSubjects; the error path only
        // shows a toast, so any header already in the list stays.
        ApiClient.getInstance().requestAsync("topic@indexSubject", "getSubjectCollective", new NetConfig.JsonCallback() {
            @Override
            public void onSuccess(final JSONObject data) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException,
                    IllegalAccessException, InvocationTargetException {
                JSONArray array = data.getJSONArray("data");
                if (array == null || array.length() < 0) {
                    updateSubjectTitle(true);
                } else {
                    parseSubjects(array);
                }
            }

            @Override
            public void onError(JSONObject resultData, ErrorInfo errorInfo) {
                if (errorInfo != null && !TextUtils.isEmpty(errorInfo.message)) {
                    MiscUtils.showToast(errorInfo.message);
                }
            }
        });
    }

    private void loadSelectedProducts() {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        // The module id is sent on every page; the paging pair is added only after the first page.
        String moduleId = PostUtil.getUbabyMode();
        if (!isFirstPage) {
            params.add(new BasicNameValuePair("refreshTime", refreshTime));
            params.add(new BasicNameValuePair("nextPage", nextPage));
        }
        params.add(new BasicNameValuePair("module", moduleId));
        ApiClient.getInstance().requestAsync("topic@indexSubject", "selected", params, new NetConfig.JsonCallback() {
            @Override
            public void onSuccess(JSONObject data) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException,
                    IllegalAccessException, InvocationTargetException {
                // The cursors are stored before parsing, so the next loadMore uses this response's
                // nextPage and refreshTime even if parsing throws afterwards.
                saveRefreshState(data);// 保存然后刷新有关的字段
                JSONArray array = data.getJSONArray("data");
                if (array == null || array.length() < 0) {
                    productAdapter.addItems(null);
                } else {
                    parseProducts(array);
                }
                // Completion is signalled only after the adapter has been updated.
                if (pageCallBack != null) {
                    pageCallBack.onResult(null, null, 0);
                }
            }

            @Override
            public void onError(JSONObject resultData, ErrorInfo errorInfo) {
                // The error path signals completion first, then passes null to addItems, as the
                // success path does for a missing array.
                if (pageCallBack != null) {
                    pageCallBack.onResult(null, null, 0);
                }
                productAdapter.addItems(null);
                if (errorInfo != null && !TextUtils.isEmpty(errorInfo.message)) {
                    MiscUtils.showToast(errorInfo.message);
                }
            }
        });
    }

    /**
     * Keeps the ShopSubjectBean header at index 0. With a header available it inserts it into an
     * empty list or replaces a header already at index 0; if index 0 holds a product, nothing is
     * added, which is why parseProducts calls this right after clearing the adapter. With
     * forceRemove or no header, a header at index 0 is removed. Example: subjectBean set and items
     * [product A] leaves the list unchanged, while items [] becomes [subject].
     */
    private void updateSubjectTitle(boolean forceRemove) {
        List<VideoPlaybackItem> items = productAdapter.getItems();
        if (!forceRemove && subjectBean != null) {
            if (items == null || items.size() == 0) {
                productAdapter.insertItem(0, subjectBean);
            } else if (items.get(0) instanceof ShopSubjectBean) {
                productAdapter.replaceItem(0, subjectBean);
            }
        } else {
            if (items != null && items.size() != 0 && (items.get(0) instanceof ShopSubjectBean)) {
                productAdapter.removeItem(0);
            }
        }
    }

    /**
     * Each entry becomes a title bean; a missing name or pic_path throws JSONException, while a
     * missing id becomes 0. An empty array sets subjectBean to null, so the call at the end
     * removes the header.
     */
    private void parseSubjects(JSONArray array) throws JSONException {
        ArrayList<HomeGuideSubjectTitleBean> titleList;
        int size = array.length();
        if (size > 0) {
            HomeGuideSubjectTitleBean bean;
            titleList = new ArrayList<HomeGuideSubjectTitleBean>();
            for (int i = 0; i < size; i++) {
                JSONObject topicJson = array.getJSONObject(i);
                bean = new HomeGuideSubjectTitleBean();
                bean.id = topicJson.optInt("id");
                bean.title = topicJson.getString("name");
                bean.pic = topicJson.getString("pic_path");
                titleList.add(bean);
            }
        } else {
            titleList = null;
        }

        if (titleList == null) {
            subjectBean = null;
        } else {
            subjectBean = null;
            subjectBean = new ShopSubjectBean();
            subjectBean.subjectTitleList = titleList;
        }
        updateSubjectTitle(false);
    }

    /**
     * 请求精选商品的返回结果 -> 1首次请求全部清空 2第一页显示title
     */
    private void parseProducts(JSONArray array) throws JSONException {
        // Each entry maps to one row type, with category_id checked before prod_type: category 5
        // or 6 become trial rows, prod_type 3 becomes a video advert when videoUrl is set and a
        // type 3 ad bean otherwise, prod_type 1 with category 2 gives type 2, prod_type 1 or 4
        // gives type 1, and any other entry is dropped. Example: prod_type 1 with category_id 5
        // yields a trial row, not a type 1 bean.
        List<VideoPlaybackItem> products = new ArrayList<VideoPlaybackItem>();
        int size = array.length();
        if (size > 0) {// 解析精选商品
            HomeGuideListBean bean;
            for (int i = 0; i < size; i++) {
                JSONObject productObject = array.getJSONObject(i);
                String type = productObject.optString("prod_type");
                String flag = productObject.optString("category_id");
                // Trial rows are added here and skip the shared HomeGuideListBean setup below
                // through continue.
                if ("5".equals(flag)) {
                    ProductTryBean tryBean = new ProductTryBean();
                    tryBean.setDetailUrl(productObject.optString("link_url"));
                    tryBean.setSubTitle(productObject.optString("subtitle"));
                    tryBean.setExpNum(productObject.optString("exp_num"));
                    tryBean.setTitle(productObject.optString("title"));
                    tryBean.setStateType(2);
                    tryBean.position = 1;
                    // This trial kind shows the price behind a fixed label; the category 6 kind
                    // below shows it unlabelled and adds begin and end dates formatted as MM.dd,
                    // an applicant count and the condition text.
                    tryBean.setPrice("参考价" + productObject.optString("price"));
                    tryBean.setImagePath(LinkBuilder.buildImageUrl(productObject.optString("pic_path"), imageWidth, imageWidth / 2, true));
                    products.add(tryBean);
                    continue;
                } else if ("6".equals(flag)) {
                    ProductTryBean tryBean = new ProductTryBean();
                    tryBean.setDetailUrl(productObject.optString("link_url"));
                    tryBean.setSubTitle(productObject.optString("subtitle"));
                    tryBean.setExpNum(productObject.optString("exp_num"));
                    tryBean.setTitle(productObject.optString("title"));
                    tryBean.setStateType(5);
                    tryBean.position = 1;
                    tryBean.setPrice(productObject.optString("price"));
                    tryBean.setBeginDate(MiscUtils.formatDate(productObject.optLong("begin_date"), "MM.dd"));
                    tryBean.setEndDate(MiscUtils.formatDate(productObject.optLong("end_date"), "MM.dd"));
                    tryBean.setApplyNum(productObject.optString("exp_persion_num"));
                    tryBean.setConditionStr(productObject.optString("exp_rule"));
                    tryBean.setImagePath(LinkBuilder.buildImageUrl(productObject.optString("pic_path"), imageWidth, imageWidth / 2, true));
                    products.add(tryBean);
                    continue;
                }
                bean = new HomeGuideListBean();
                bean.link_url = productObject.optString("link_url");
                if ("3".equals(type)) {
                    // A non-empty videoUrl turns the entry into a playable video advert; bean is
                    // nulled so the shared fields at the end are neither filled nor added.
                    String directUrl = productObject.optString("videoUrl");
                    if (!TextUtils.isEmpty(directUrl)) {
                        bean = null;
                        ShopVideoAdvertBean advertBean = new ShopVideoAdvertBean();
                        advertBean.videoLinkUrl = productObject.optString("link_url");
                        // Tracker lists stay null when the key is absent; getJSONArray throws if
                        // the key holds something other than an array.
                        if (productObject.has("click_trackers")) {
                            JSONArray clickArr = productObject.getJSONArray("click_trackers");
                            int clickArrLen = clickArr.length();
                            advertBean.click_trackers = new ArrayList<String>();
                            for (int k = 0; k < clickArrLen; k++) {
                                advertBean.click_trackers.add(clickArr.getString(k));
                            }
                        }
                        if (productObject.has("imp_trackers")) {
                            JSONArray impArr = productObject.getJSONArray("imp_trackers");
                            int impArrLen = impArr.length();
                            advertBean.imp_trackers = new ArrayList<String>();
                            for (int k = 0; k < impArrLen; k++) {
                                advertBean.imp_trackers.add(impArr.getString(k));
                            }
                        }
                        // Deeplink fields are read only when deeplinkObj carries deeplinkurl; a
                        // non-empty clkurl then replaces videoLinkUrl as the fallback target.
                        JSONObject deeplinkObj = productObject.optJSONObject("deeplinkObj");
                        if (deeplinkObj != null && deeplinkObj.has("deeplinkurl")) {
                            advertBean.deeplink = deeplinkObj.optString("deeplinkurl");
                            advertBean.dpAdType = deeplinkObj.optInt("adtype");
                            advertBean.packageName = deeplinkObj.optString("packagename");
                            if (deeplinkObj.has("dptrackers")) {
                                JSONArray dpArr = deeplinkObj.optJSONArray("dptrackers");
                                int dpArrLen = dpArr.length();
                                advertBean.dp_trackers = new ArrayList<String>();
                                for (int k = 0; k < dpArrLen; k++) {
                                    // Entries are converted with String.valueOf, so non-string
                                    // values are stored as their text and a JSON null entry
                                    // becomes the text null.
                                    advertBean.dp_trackers.add(String.valueOf(dpArr.opt(k)));
                                }
                            }
                            if (!TextUtils.isEmpty(deeplinkObj.optString("clkurl"))) {
                                advertBean.videoLinkUrl = deeplinkObj.optString("clkurl");
                            }
                        }
                        advertBean.id = productObject.optString("id");
                        advertBean.thirdAdId = productObject.optString("thirdAdId");
                        advertBean.saleType = productObject.optString("saleType");
                        advertBean.mDirectUrl = directUrl;
                        advertBean.mTitle = productObject.optString("title");
                        advertBean.picPath = productObject.optString("pic_path");
                        advertBean.videoAutoPlay = productObject.optInt("videoAutoPlay");
                        advertBean.mVideoPlayerManager = videoManager;
                        products.add(advertBean);
                    } else {
                        // Without a video URL the entry stays a HomeGuideListBean ad with the same
                        // tracker and deeplink fields, plus an optional monitorLink; a non-empty
                        // clkurl replaces link_url, and pic_path is kept as given instead of being
                        // resized.
                        bean.type_id = 3;
                        if (productObject.has("monitorLink")) {
                            bean.monitorLink = productObject.getString("monitorLink");
                        }
                        if (productObject.has("click_trackers")) {
                            JSONArray clickArr = productObject.getJSONArray("click_trackers");
                            int clickArrLen = clickArr.length();
                            bean.click_trackers = new ArrayList<String>();
                            for (int k = 0; k < clickArrLen; k++) {
                                bean.click_trackers.add(clickArr.getString(k));
                            }
                        }
                        if (productObject.has("imp_trackers")) {
                            JSONArray impArr = productObject.getJSONArray("imp_trackers");
                            int impArrLen = impArr.length();
                            bean.imp_trackers = new ArrayList<String>();
                            for (int k = 0; k < impArrLen; k++) {
                                bean.imp_trackers.add(impArr.getString(k));
                            }
                        }
                        JSONObject deeplinkObj = productObject.optJSONObject("deeplinkObj");
                        if (deeplinkObj != null && deeplinkObj.has("deeplinkurl")) {
                            bean.deeplink = deeplinkObj.optString("deeplinkurl");
                            bean.dpAdType = deeplinkObj.optInt("adtype");
                            bean.packageName = deeplinkObj.optString("packagename");
                            if (deeplinkObj.has("dptrackers")) {
                                JSONArray dpArr = deeplinkObj.optJSONArray("dptrackers");
                                int dpArrLen = dpArr.length();
                                bean.dp_trackers = new ArrayList<String>();
                                for (int k = 0; k < dpArrLen; k++) {
                                    bean.dp_trackers.add(String.valueOf(dpArr.opt(k)));
                                }
                            }
                            if (!TextUtils.isEmpty(deeplinkObj.optString("clkurl"))) {
                                bean.link_url = deeplinkObj.optString("clkurl");
                            }
                        }

                        bean.thirdAdId = productObject.optString("thirdAdId");
                        bean.saleType = productObject.optString("saleType");
                        bean.pic = productObject.optString("pic_path");
                    }
                } else if ("1".equals(type) && "2".equals(flag)) {
                    bean.type_id = 2;
                    String origin = productObject.optString("pic_path");
                    bean.pic = LinkBuilder.buildImageUrl(origin, imageWidth, imageWidth / 2, true);
                } else if ("1".equals(type) || "4".equals(type)) {
                    bean.type_id = 1;
                    String origin = productObject.optString("pic_path");
                    bean.pic = LinkBuilder.buildImageUrl(origin, imageWidth, imageWidth / 2, true);
                } else {
                    bean = null;
                }
                if (bean != null) {
                    // Fields shared by every HomeGuideListBean row; optString turns missing values
                    // into empty strings and optInt turns a missing isFreeShipping into 0.
                    bean.isHomePage = true;
                    bean.prod_type = type;
                    bean.category_id = flag;
                    bean.sawNum = productObject.optString("view_count");
                    bean.title = productObject.optString("title");
                    bean.subTitle = productObject.optString("subtitle");
                    bean.author = productObject.optString("nick");
                    bean.favourCount = productObject.optString("fav_count");
                    bean.stage = productObject.optString("stage");
                    bean.id = productObject.optString("id");

                    bean.user_img = productObject.optString("user_img");
                    bean.channelName = productObject.optString("channelName");
                    // 包邮标识
                    bean.freeFlag = productObject.optInt("isFreeShipping");
                    products.add(bean);
                }
            }
        } else {
            // An empty array hands null, not an empty list, to addItems.
            products = null;
        }
        // The adapter is emptied before the header is restored, so updateSubjectTitle sees an
        // empty list and inserts the header at index 0 ahead of the new products.
        if (isFirstPage) {
            productAdapter.clearItems(); // 首次请求要移除数据
            updateSubjectTitle(false);
        }
        productAdapter.addItems(products);
        // Returns at once unless the adapter is non-empty and no exposure helper exists yet.
        initExposureListener();
    }

    private void saveRefreshState(JSONObject data) {
        if (data != null) {
            nextPage = data.optString("nextPage");
            refreshTime = data.optString("refreshTime");
        }
    }

    @Override
    public View getScrollableView() {
        // The inner RecyclerView, not this layout, is the view reported as scrollable.
        return this.recyclerView;
    }

    /**
     * 初始化list
     */
    protected void initList() {
        // Runs only while no adapter exists, so the listeners, divider and click handler are
        // attached once.
        if (this.productAdapter == null) {
            this.productAdapter = new ProductListAdapter(getContext());
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            this.refreshView.setLayoutManager(layoutManager);
            this.refreshView.setLoadMoreListener(new PullToRefreshRecycleView.OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    HotProjectFragmentView.this.loadMore();
                }
            });
            // Draws a 3dp divider between rows.
            RecyclerView.ItemDecoration decoration = new ListDividerDecoration.Builder(getContext()).setDrawable(R.drawable.recycler_divider_background).setHeight(MiscUtils.dip2px(3.0f)).build();
            this.recyclerView.addItemDecoration(decoration);

            this.refreshView.setAdapterWithLoading(this.productAdapter);
            this.refreshView.setEmptyViewCallback(new EmptyViewCallback() {
                @Override
                public void onEmptyView(View emptyView) {
                    super.onEmptyView(emptyView);
                    TextView tipText = (TextView) emptyView.findViewById(R.id.list_empty_text);
                    tipText.setText(MiscUtils.getString(R.string.shopping_tab_empty));
                    emptyView.findViewById(R.id.empty_supplement_view).setVisibility(View.VISIBLE);
                    // Tapping the empty view retries through reload(), which also resets paging to
                    // the first page.
                    emptyView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            HotProjectFragmentView.this.reload();
                        }
                    });
                }

                @Override
                public void onLoadingView(View loadingView) {
                    super.onLoadingView(loadingView);
                    TextView tipText = (TextView) loadingView.findViewById(R.id.list_empty_text);
                    // The loading view shows the same shopping_tab_empty text as the empty view.
                    tipText.setText(MiscUtils.getString(R.string.shopping_tab_empty));
                }
            });

            productAdapter.setOnItemClickListener(new ItemClickListener() {
                @Override
                public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, Object data, int position) {
                    return false;
                }

                @Override
                public void onItemClick(View view, RecyclerView.ViewHolder holder, Object data, int position) {
                    if (data != null) {
                        final Context context = view.getContext();
                        if (data instanceof HomeGuideListBean) {
                            HomeGuideListBean bean = (HomeGuideListBean) data;
                            // Every guide-list click is tracked with the item id parsed as a long,
                            // 0 when the id is not a number, together with the simple class name
                            // of the hosting context.
                            PageTracker.getInstance().trackClick(MiscUtils.parseLong(((HomeGuideListBean) data).id, 0L), new String[]{HotProjectFragmentView.this.getContext().getClass().getSimpleName(), PageTracker.TrackEvent.ShoppingGuide_PickList_ID.toKey()});

                            // For ad rows (type_id 3), click trackers are fetched and a CK report
                            // is sent before any deeplink attempt, so they fire whether the
                            // deeplink or the web page ends up opening.
                            if (bean.type_id == 3) {
                                if (bean.click_trackers != null && bean.click_trackers.size() > 0) {
                                    for (String url : bean.click_trackers) {
                                        ForumApi.getInstance().prefetchUrl(url);
                                    }
                                }
                                ForumApi.getInstance().reportAdDetail(bean.id, "CK", bean.thirdAdId, bean.saleType);
                            }

                            // deeplink优先, 失败会回退
                            boolean deeplinkResult = false;
                            // Advert.obtain builds the carrier passed to AdLauncher; when there is
                            // no deeplink or handleAdClick returns false, link_url opens in a web
                            // page instead.
                            if (!TextUtils.isEmpty(bean.deeplink)) {
                                Advert advert = Advert.obtain("");
                                advert.dpAdType = bean.dpAdType;
                                advert.deeplink = bean.deeplink;
                                advert.packageName = bean.packageName;
                                advert.dp_trackers = bean.dp_trackers;
                                deeplinkResult = AdLauncher.handleAdClick(advert, HotProjectFragmentView.this.getContext());
                            }
                            if (!deeplinkResult) {
                                WebIntent intent = new WebIntent(view.getContext());
                                intent.setTagUrl(((HomeGuideListBean) data).link_url);
                                MiscUtils.startActivity(intent);
                            }
                        } else if (data instanceof ProductTryBean) {
                            ProductTryBean tryBean = (ProductTryBean) data;
                            // Trial rows open their detail URL in a web page, built from the
                            // application context.
                            WebIntent intent = new WebIntent(ApplicationManager.getContext());
                            intent.setTagUrl(tryBean.getDetailUrl());
                            MiscUtils.startActivity(intent);
                        } else if (data instanceof ShopVideoAdvertBean) {
                            ShopVideoAdvertBean advertBean = (ShopVideoAdvertBean) data;
                            // Playback is stopped and a CK action is submitted on every
                            // video-advert click, before the deeplink attempt.
                            videoManager.stopAnyPlayback();
                            ForumApi.getInstance().submitAction(advertBean.id, "CK", "mallVideoAdvert");
                            // deeplink优先, 失败会回退
                            boolean deeplinkResult = false;
                            if (!TextUtils.isEmpty(advertBean.deeplink)) {
                                Advert advert = Advert.obtain("");
                                advert.dpAdType = advertBean.dpAdType;
                                advert.deeplink = advertBean.deeplink;
                                advert.packageName = advertBean.packageName;
                                advert.dp_trackers = advertBean.dp_trackers;
                                deeplinkResult = AdLauncher.handleAdClick(advert, HotProjectFragmentView.this.getContext());
                            }
                            if (!deeplinkResult) {
                                // Unlike the ad rows above, click trackers here fire only when the
                                // deeplink did not open.
                                if (advertBean.click_trackers != null && advertBean.click_trackers.size() > 0) {
                                    for (String url : advertBean.click_trackers) {
                                        ForumApi.getInstance().prefetchUrl(url);
                                    }
                                }
                                String url = advertBean.videoLinkUrl;
                                if (!TextUtils.isEmpty(url)) {
                                    // URLs starting with ubaby go through WebIntent; others open
                                    // AdvertWebViewActivity with the video URL and picture, and
                                    // hasVideoPlayer is true only when videoAutoPlay is 1. An
                                    // empty URL opens nothing.
                                    if (url.startsWith("ubaby")) {
                                        WebIntent intent = new WebIntent(context);
                                        intent.setTagUrl(url);
                                        MiscUtils.startActivity(intent);
                                    } else {
                                        Intent intent = new Intent(context, AdvertWebViewActivity.class);
                                        intent.putExtra("hasVideoPlayer", advertBean.videoAutoPlay == 1);
                                        intent.putExtra("tagUrl", url);
                                        intent.putExtra("videoUrl", advertBean.mDirectUrl);
                                        intent.putExtra("picPath", advertBean.picPath);
                                        MiscUtils.startActivity(intent);
                                    }
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * 滚动到顶部
     */
    public void scrollToTop() {
        // Jumps straight to the first row, without animation.
        this.recyclerView.scrollToPosition(0);
    }

    /**
     * Stops any video advert that is playing, through the manager shared by all of them.
     */
    public void stopVideo() {
        if (this.videoManager != null) {
            this.videoManager.stopAnyPlayback();
        }
    }

    /**
     * Builds the exposure helper over the adapter's current item list, reports the range visible
     * after layout, and forwards later scroll events to it.
     */
    private void initExposureListener() {
        final List<VideoPlaybackItem> data = productAdapter.getItems();
        if (data == null || data.isEmpty() || exposureHelper != null) {
            return;
        }
        final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        exposureHelper = new ActiveItemScrollListener(new ActiveItemUpdater(), data);
        // The posted task runs after this method returns, so it reads exposureTracker after the
        // assignment at the end of this method.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                exposureHelper.onScrolled(exposureTracker, layoutManager.findFirstVisibleItemPosition(), layoutManager.findLastVisibleItemPosition());
            }
        });
        refreshView.setmExOnScrollListener(new ExOnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                scrollState = newState;
                // Once scrolling stops, the visible range is reported; the layout manager returns
                // -1 for either position when no row is visible, and that case is skipped.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !data.isEmpty()) {
                    int firstShowCount = layoutManager.findFirstVisibleItemPosition();
                    int lastShowCount = layoutManager.findLastVisibleItemPosition();
                    if (firstShowCount < 0 || lastShowCount < 0) {
                        return;
                    }
                    exposureHelper.onScrolled(exposureTracker, firstShowCount, lastShowCount);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (!data.isEmpty()) {
                    int firstShowCount = layoutManager.findFirstVisibleItemPosition();
                    int lastShowCount = layoutManager.findLastVisibleItemPosition();
                    // Passes the first position and a count instead of the last position, along
                    // with the latest scroll state: first 2 and last 5 give a count of 4.
                    int showCount = lastShowCount - firstShowCount + 1;
                    if (firstShowCount < 0 || showCount < 0) {
                        return;
                    }
                    exposureHelper.onStateChanged(exposureTracker, firstShowCount, showCount, scrollState);
                }
            }
        });
        // Created last; both the posted task and the scroll listener read this field when they
        // run, not when they are created.
        exposureTracker = new RecyclerViewPositionGetter(layoutManager, recyclerView);
    }
}
