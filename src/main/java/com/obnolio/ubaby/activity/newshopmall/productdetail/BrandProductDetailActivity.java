/*
 * Shows one shop's page: a header image, a rotating banner of head products, and a list of
 * sections for video, topics and recommended products. onCreate reads the shopName and shopId
 * extras, sets the title, builds the views and requests the shop from the "topic@mall" / "shop"
 * API; a missing shopId closes the screen before any view setup or request. On success,
 * bindShopData fills the header, the banner and the section list, whose order comes from the
 * response's modelList. The status view shows state 1 while loading, 2 when the response has no
 * data object, and 4 on error; its error-click listener reloads. Videos are released whenever the
 * screen pauses.
 */
package com.obnolio.ubaby.activity.newshopmall.productdetail;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.medialib.YMVideoPlayerStandard;
import com.obnolio.controller.pulltorecycer.lokubuka.ModelList;
import com.obnolio.controller.utils.glide.GlideImageLoader;
import com.obnolio.controller.utils.glide.ImageRequestOptions;
import com.obnolio.dayima.v2.model.forum.Advert;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.text.StringUtils;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.newshopmall.productdetail.viewmodel.GrassProductBinder;
import com.obnolio.ubaby.activity.newshopmall.productdetail.viewmodel.ShopRecommendBinder;
import com.obnolio.ubaby.activity.newshopmall.productdetail.viewmodel.ShopVideoBinder;
import com.obnolio.ubaby.activity.shoppingguide.categroy.StatusView;
import com.obnolio.ubaby.activity.userservice.views.AdvertBannerView;
import com.obnolio.ubaby.activity.web.WebIntent;
import com.obnolio.ubaby.testassistant.advert.AdvertAdapter;
import com.obnolio.ubaby.views.banner.ScrollBannerView;
import com.obnolio.ubaby.views.banner.holder.BannerViewHolder;
import com.obnolio.ubaby.views.banner.holder.ViewHolderCreator;
import com.obnolio.ubaby.views.home.bean.ArticleBean;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BrandProductDetailActivity extends Main {
    RelativeLayout headerLayout;
    LinearLayout listRootView;
    ImageView headerImage;
    ScrollBannerView bannerView;
    StatusView statusView;
    private String shopId;
    /**
     * Collects section binders while the response is parsed; they reach contentAdapter in one
     * addItems call at the end of bindShopData.
     */
    private ModelList itemAdapter;
    private AdvertAdapter contentAdapter;

    /**
     * Banner entries in headProdList order; a click's position indexes this list to find the link.
     */
    final List<Advert> bannerAdverts = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String shopName = this.getIntent().getStringExtra("shopName");

        // Falls back to a generic title when no name was passed; a given name goes through
        // StringUtils.truncate with a limit of 15.
        if (TextUtils.isEmpty(shopName)) {
            initTitleBar(true, "商家");
        } else {
            initTitleBar(true, StringUtils.truncate(shopName, 15));
        }

        final String shopId = this.getIntent().getStringExtra("shopId");

        // Without a shop id there is nothing to load, so the screen logs and closes, and initViews
        // never runs.
        if (TextUtils.isEmpty(shopId)) {
            MiscUtils.logObjectDetail((Object) "没有找到......");
            finish();
        } else {
            // The field is set before initViews because the retry listener created there reloads
            // with this shopId.
            this.shopId = shopId;
            initViews();
            // statusView exists only after initViews, so the loading state must come after it.
            statusView.showState(1);
            loadShopDetail(shopId);
        }
    }

    private RecyclerView contentList;

    private void initViews() {
        statusView = (StatusView) this.findViewById(R.id.pageStatusView);
        int headermImageWidth = MiscUtils.getScreenWidth();
        // The header keeps a 750:976 width-to-height ratio. A 1080px-wide screen gives 1080 * 976
        // / 750 = 1405px after integer division.
        int headermImageHeight = headermImageWidth * 976 / 750;
        headerImage = (ImageView) this.findViewById(R.id.headerImgIv);
        headerImage.getLayoutParams().height = headermImageHeight;
        // The list's top margin set next is the header height minus 44dp, so the list overlaps the
        // bottom 44dp of the header image.
        listRootView = (LinearLayout) this.findViewById(R.id.listRootView);
        ((RelativeLayout.LayoutParams) listRootView.getLayoutParams()).setMargins(0, headermImageHeight - MiscUtils.dpToPx(44.0F), 0, 0);

        bannerView = (ScrollBannerView) this.findViewById(R.id.my_banner);
        headerLayout = (RelativeLayout) this.findViewById(R.id.headerRootView);
        headerLayout.getLayoutParams().height = headermImageHeight;
        // The banner is fixed at 273 by 270 dp with a 250dp pager inside, and turns pages with a
        // delay of 6000 once started in bindShopData.
        RelativeLayout.LayoutParams bannerLayout = (RelativeLayout.LayoutParams) bannerView.getLayoutParams();
        bannerLayout.width = MiscUtils.dpToPx(273.0F);
        bannerLayout.height = MiscUtils.dpToPx(270.0F);
        bannerView.setLayoutParams(bannerLayout);
        bannerView.setIndicatorVisible(true);
        bannerView.setDelayedTime(6000);
        bannerView.getViewPager().getLayoutParams().height = MiscUtils.dpToPx(250.0F);

        statusView.setOnErrorClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadShopDetail(shopId);
            }
        });

        // Rows on screen come from contentAdapter; itemAdapter only gathers binders and is never
        // set on the RecyclerView itself.
        contentList = (RecyclerView) this.findViewById(R.id.contentListView);
        contentList.setLayoutManager(new LinearLayoutManager(this.getContext()));
        contentList.setHasFixedSize(false);

        contentAdapter = new AdvertAdapter();

        itemAdapter = new ModelList();
        contentList.setAdapter(contentAdapter);
    }

    private void loadShopDetail(String shopId) {
        final HashMap<String, String> params = new HashMap<>();
        params.put("shopId", shopId);

        // A response with a "data" object is bound and the status view hidden. A response without
        // "data" gives state 2. An error logs its message when non-empty and gives state 4.
        ApiClient.getInstance().requestAsync("topic@mall", "shop", params, new NetConfig.JsonCallback() {
            @Override
            public void onSuccess(final JSONObject json) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
                final JSONObject dataJson = json.optJSONObject("data");

                if (dataJson != null) {
                    bindShopData(dataJson);
                    statusView.hide();
                } else {
                    statusView.showState(2);
                }
            }


            @Override
            public void onError(final JSONObject jsonObject, final ErrorInfo error) {
                if (error != null && !TextUtils.isEmpty(error.message)) {
                    MiscUtils.logMessage(error.message);
                }
                statusView.showState(4);
            }
        });
    }

    private void bindShopData(final JSONObject json) {
        final String title = json.optString("nameCn");

        // A non-empty nameCn from the server replaces the title taken from the intent, with the
        // same limit of 15.
        if (!TextUtils.isEmpty(title)) {
            setTitleBarText(StringUtils.truncate(title, 15));
        }


        final String headImageUrl = json.optString("headImage");

        // The header image is center-cropped and shows the party drawable on error; optString
        // yields "" when headImage is absent.
        ImageRequestOptions opt = ImageRequestOptions.toBuilder(GlideImageLoader.defaultOptions).centerCrop(true).error(R.drawable.comm_icon_pic_party).build();
        GlideImageLoader.load(headerImage, headImageUrl, opt, null);

        final JSONArray headBannerArray = json.optJSONArray("headProdList");

        // A missing or empty headProdList hides the banner entirely. Otherwise each entry adds one
        // Advert with its prodImage picture and prodLinkUrl link.
        if (headBannerArray != null && headBannerArray.length() != 0) {
            final int count = headBannerArray.length();

            for (int i = 0; i < count; i++) {
                final JSONObject bannerJson = headBannerArray.optJSONObject(i);
                final Advert advert = Advert.obtain(bannerJson.optString("prodImage"));
                advert.setLinkurl(bannerJson.optString("prodLinkUrl"));
                this.bannerAdverts.add(advert);
            }

            bannerView.setBannerPageClickListener(new ScrollBannerView.BannerClickListener() {
                @Override
                public void onBannerClick(View view, int position) {
                    // Opens the clicked banner's link in the in-app web screen; the position lines
                    // up with bannerAdverts because both follow headProdList order.
                    final WebIntent intent = new WebIntent(BrandProductDetailActivity.this);
                    intent.setTagUrl(bannerAdverts.get(position).getLinkurl());
                    startActivity(intent);
                }
            });

            bannerView.setPages(this.bannerAdverts,
                    new ViewHolderCreator() {
                        @Override
                        public BannerViewHolder createHolder() {
                            return createBannerView();
                        }

                        public AdvertBannerView createBannerView() {
                            return new AdvertBannerView();
                        }
                    });

            bannerView.startTurning();
        } else {
            bannerView.setVisibility(View.GONE);
        }

        JSONArray modelList = json.optJSONArray("modelList");
        // Each code in modelList appends its section in list order; for example, ["SPTJ","SJSP"]
        // gives recommendations, then video, and no topics. Unknown codes add nothing, and a
        // repeated code adds its section again. Without modelList, all three are added in the
        // order video, topics, recommendations.
        if(modelList != null && modelList.length() >0){
            final int count = modelList.length();

            for (int i = 0; i < count; i++) {
                String model = modelList.optString(i);
                //视频
                if(TextUtils.equals("SJSP", model)){
                    addVideoItem(json);
                }else if(TextUtils.equals("HWZC", model)){
                    //话题
                    addTopicItems(json);
                }else if(TextUtils.equals("SPTJ", model)){
                    //商品推荐
                    addRecommendItems(json);
                }
            }

        }else {
            addVideoItem(json);
            addTopicItems(json);
            addRecommendItems(json);
        }

        // Sections whose data is missing add no binder, so when none was built the adapter is left
        // untouched.
        if(itemAdapter.size() > 0){
            contentAdapter.addItems(itemAdapter);
        }
    }

    //商品推荐
    private void addRecommendItems(final JSONObject json) {
        // The whole recommendProdList array is passed on as JSON text in the bean's title field,
        // so ShopRecommendBinder must read it from there.
        JSONArray headBannerArray = json.optJSONArray("recommendProdList");
        if(headBannerArray != null && headBannerArray.length() > 0){
            final ArticleBean topicB = new ArticleBean();
            topicB.title = headBannerArray.toString();
            ShopRecommendBinder recommendBinder = new ShopRecommendBinder(topicB);
            itemAdapter.add(recommendBinder);
        }
    }

    //话题
    private void addTopicItems(final JSONObject json) {
        // middleProdList goes in as JSON text in subtitle and topicList in title; one
        // GrassProductBinder is added if either is non-empty.
        final ArticleBean topicB = new ArticleBean();
        JSONArray topicArray = json.optJSONArray("middleProdList");
        if(topicArray != null && topicArray.length() > 0){
            topicB.subtitle = topicArray.toString();
        }

        JSONArray headBannerArray = json.optJSONArray("topicList");
        if(headBannerArray != null && headBannerArray.length() > 0){
            topicB.title = headBannerArray.toString();
        }

        if(!TextUtils.isEmpty(topicB.subtitle) || !TextUtils.isEmpty(topicB.title)){
            GrassProductBinder productBinder = new GrassProductBinder(topicB);
            itemAdapter.add(productBinder);
        }
    }

    //视频
    private void addVideoItem(final JSONObject json) {
        // Values are copied into ArticleBean fields whose names differ from their content:
        // videoName to moreText, videodes to subtitle, videoPath to targetUrl, videoImage to
        // adDeeplink and videoHeadImage to extraTrackUrl. ShopVideoBinder must read them back from
        // the same fields, and optString turns any missing key into "".
        final JSONObject videoObject = json.optJSONObject("shopVideo");

        if(videoObject != null){
            ArticleBean articleBean = new ArticleBean();
            articleBean.moreText = videoObject.optString("videoName");
            articleBean.subtitle = videoObject.optString("videodes");
            articleBean.targetUrl = videoObject.optString("videoPath");
            //预览图
            articleBean.adDeeplink = videoObject.optString("videoImage");
            articleBean.extraTrackUrl = videoObject.optString("videoHeadImage");

            ShopVideoBinder mBinder = new ShopVideoBinder(articleBean);
            itemAdapter.add(mBinder);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops any playing shop video when the screen leaves the foreground.
        YMVideoPlayerStandard.releaseAllVideos();
    }
}
