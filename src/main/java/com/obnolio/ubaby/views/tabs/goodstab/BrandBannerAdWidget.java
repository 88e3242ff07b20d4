/*
 * Shows a horizontally scrolling banner of adverts parsed from a JSON array and reports
 * impressions and clicks to the ad statistics endpoint. loadAds parses each entry into an Advert,
 * fires its impression trackers, then posts showAds to the UI thread, which fills the
 * ScrollLayout3 and installs a page-change listener that sends an impression each time a page
 * appears while autoPlay is on. A tap on the middle banner opens a topic, a deeplink or a web
 * page, then fires click trackers and statistics. Statistics requests run on short-lived
 * AdStatsThread instances. The widget hides itself on an empty array and tells the ToggleListener
 * whether it is shown.
 */
package com.obnolio.ubaby.views.tabs.goodstab;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.apinew.remote.ForumApi;
import com.obnolio.dayima.v2.ad.AdLauncher;
import com.obnolio.dayima.v2.activity.topic.TopicDetailActivity;
import com.obnolio.dayima.v2.model.forum.Advert;
import com.obnolio.dayima.v2.view.forum.ScrollLayout3;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.text.LinkBuilder;
import com.obnolio.ubaby.Base;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.web.WebIntent;
import com.obnolio.ubaby.views.home.model.ToggleListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BrandBannerAdWidget extends LinearLayout{
    /**
     * Adverts from the latest loadAds call, read by the posted showAds runnable when it runs
     * rather than when it is posted.
     */
    private Advert ads[];

    private ScrollLayout3 scrollLayout;//banner图容器
    private LinearLayout adRoot;
    private ToggleListener modelListener;//视图切换的回调

    /**
     * While false, page changes send no impression statistics or trackers; toggled by
     * pauseAutoPlay and resumeAutoPlay.
     */
    private boolean autoPlay = true;
    private int currentPosition = 0;
    /**
     * Milliseconds between automatic page turns when more than one advert is shown.
     */
    private long cyclePlayTime =6000;

    public BrandBannerAdWidget(Context context) {
        this(context, null);

    }

    public BrandBannerAdWidget(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.index_ad_view, this, true);

        // getScreenWidth casts the context to Activity, so this widget must be created with an
        // Activity context or a ClassCastException is thrown here.
        this.setLayoutParams(new LinearLayout.LayoutParams(getScreenWidth(), LayoutParams.WRAP_CONTENT));

        setPadding(0, 0, 0, 0);
        adRoot = (LinearLayout) findViewById(R.id.adRoot);
        adRoot.setBackgroundColor(Color.TRANSPARENT);
        initBanner();

    }

    public void setModelShowListener(ToggleListener l){
        modelListener = l;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    protected int getScreenWidth() {
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(metrics);

        return metrics.widthPixels;
    }



    /**
     * Creates the banner container hidden at screen width minus 30 dp with a 2:1 height, inserted
     * as the first child of adRoot; it becomes visible only in showAds.
     */
    private void initBanner() {
        //初始化广告条布局和滚动
        int width = getScreenWidth() - MiscUtils.dpToPx(30.0F);
        scrollLayout = new ScrollLayout3(getContext());
        scrollLayout.setViewWidth(width);
        scrollLayout.setViewHeight(width / 2);
        scrollLayout.setTag("0.5");
        scrollLayout.setVisibility(View.GONE);
        adRoot.addView(scrollLayout, 0);

        scrollLayout.setOnSingleTouchListener(new ScrollLayout3.OnSingleTouchListener() {
            @Override
            public void onSingleTouch() {
                //响应点击事件
                //当前广告
                int position = scrollLayout.getMiddleVisibilityPosition();
                // The advert under the middle of the visible area is the one treated as tapped; a
                // null item ends handling with no statistics.
                Advert ad = (Advert) scrollLayout.getAdapter().getItem(position);
                if (ad == null)
                    return;
                // CK marks a click; the stats thread reads this field when it sends.
                ad.stsType = "CK";
                //发送统计信息
                new AdStatsThread(ad);
                String topicID = ad.getTopic_id();
                // A topic id other than empty or "0" takes priority and opens the topic screen, so
                // deeplink and web link are ignored for such adverts.
                if (!TextUtils.isEmpty(topicID) && !"0".equals(topicID)) {
                    Intent intent = new Intent(getContext(), TopicDetailActivity.class);
                    intent.putExtra("is_from_group", true);
                    intent.putExtra("topic_id", topicID);
                    getContext().startActivity(intent);
                } else {
                    boolean isDeeplink = false;
                    //deeplink广告
                    if (!TextUtils.isEmpty(ad.deeplink)) {
                        // The web link is used only when no deeplink exists or the launcher
                        // reports it did not handle the click.
                        isDeeplink = AdLauncher.handleAdClick(ad, scrollLayout.getContext());
                    }
                    //web广告点击
                    if (!isDeeplink && !TextUtils.isEmpty(ad.getLinkurl())) {
                        WebIntent it = new WebIntent(BrandBannerAdWidget.this.getContext());
                        it.setTagUrl(ad.getLinkurl());
                        it.setBannerId(ad.getId());
                        it.setFromType("forum_banner");
                        MiscUtils.startNewTask(it);
                    }
                }

                // A second click record carrying only the id and CK is sent, so one tap produces
                // two statistics requests, the first also carrying saleType and thirdAdId when
                // present.
                Advert advert = new Advert();
                advert.setId(ad.getId());
                advert.stsType = "CK";

                if (ad.click_trackers != null && ad.click_trackers.size() > 0) {
                    for (String tStr : ad.click_trackers) {
                        ForumApi.getInstance().prefetchUrl(tStr);
                    }
                }
                new AdStatsThread(advert);

            }
        });

    }

    /**
     * Fills the banner with the adverts and sets its paging speed; must run on the UI thread since
     * it changes layout and visibility.
     */
    private final void showAds(final Advert imgs[], long playTime) {
        int screenWidth = MiscUtils.getScreenWidth();
        final ScrollLayout3 layout = scrollLayout;
        // A single advert stops auto paging and stretches the interval to 120000 ms; otherwise
        // playTime, 6000 ms by default, is used.
        if (imgs.length == 1) {
            layout.stopAutoPlay();
            //单张时播放间隔为2分钟
            layout.setCyclePlayTime(120000L);
        } else {
            layout.setCyclePlayTime(playTime);
        }
        layout.setVisibility(View.VISIBLE);
        // Unlike initBanner, the shown banner spans the full screen width with height half of it,
        // e.g. 1080 by 540.
        layout.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, screenWidth / 2));
        layout.setBanners(imgs);
        layout.invalidate();
        layout.requestLayout();

        layout.setPageChangeListener(new ScrollLayout3.OnPageChangeListener() {
            @Override
            public void onPageChanged(int pos) {
                // The bounds and type checks skip positions the adapter cannot resolve to an
                // Advert; AE marks an impression.
                if (autoPlay && layout.getAdapter() != null && layout.getAdapter().getCount() > pos
                        && (layout.getAdapter().getItem(pos) instanceof Advert)
                        ) {
                    currentPosition = pos;
                    Advert ad = (Advert) layout.getAdapter().getItem(pos);
                    ad.stsType = "AE";
                    if (!TextUtils.isEmpty(ad.monitorLink)) {
                        ForumApi.getInstance().prefetchUrl(ad.monitorLink);
                    }
                    if (ad.imp_trackers != null && ad.imp_trackers.size() > 0) {
                        for (String tStr : ad.imp_trackers) {
                            ForumApi.getInstance().prefetchUrl(tStr);
                        }
                    }
                    new AdStatsThread(ad);
                }
            }
        });
    }

    /**
     * Auto paging is only stopped or started when the banner is visible, but the flag is updated
     * either way and governs impression reporting.
     */
    public void pauseAutoPlay(){
        autoPlay = false;
        if(scrollLayout!=null && scrollLayout.getVisibility() == View.VISIBLE){
            scrollLayout.stopAutoPlay();
        }
    }

    public void resumeAutoPlay(){
        autoPlay = true;
        if(scrollLayout!=null && scrollLayout.getVisibility() == View.VISIBLE){
            scrollLayout.startAutoPlay();
        }
    }

    /**
     * 加载图片广告
     *
     * @param adsArray
     * @throws JSONException
     */
    public void loadAds(JSONArray adsArray) throws JSONException {
        // An empty or null array hides the whole widget and notifies the listener with false.
        if (adsArray == null || adsArray.length() <= 0) {
            hideContainer();
            return;
        }

        int screenWidth=MiscUtils.getScreenWidth();
        int imgWidth = screenWidth - MiscUtils.dpToPx(30.0F);

        if (adsArray != null && adsArray.length() > 0) {
            showContainer();

            //总共有多少页
            int pageCount = adsArray.length();
            //页 数组
            ads = new Advert[pageCount];



            for (int i=0; i< ads.length; i++) {

                JSONObject json = adsArray.getJSONObject(i);

                // Image URLs are built for the banner size, screen width minus 30 dp by half of
                // that.
                Advert ad = Advert.obtain(LinkBuilder.buildPageLink(json.getString("picPath"), imgWidth, imgWidth / 2));
                // id, linkUrl and adSort are read with getString, so a missing key throws
                // JSONException out of loadAds after the widget has already been shown and before
                // showAds is posted.
                ad.setId(json.getString("id"));
                ad.setLinkurl(json.getString("linkUrl"));
                ad.setPosition(json.getString("adSort"));

                if (json.has("topic_id")) {
                    ad.setTopic_id(json.getString("topic_id"));
                }

                if (json.has("monitorLink")) {
                    ad.monitorLink = json.getString("monitorLink");
                }
                if (json.has("click_trackers")) {
                    JSONArray array = json.getJSONArray("click_trackers");
                    int count = array.length();
                    ad.click_trackers = new ArrayList<String>();
                    for (int j = 0; j < count; j++) {
                        ad.click_trackers.add(String.valueOf(array.get(j)));
                    }
                }
                if (json.has("imp_trackers")) {
                    JSONArray array = json.getJSONArray("imp_trackers");
                    int count = array.length();
                    ad.imp_trackers = new ArrayList<String>();
                    for (int j = 0; j < count; j++) {
                        ad.imp_trackers.add(String.valueOf(array.get(j)));
                    }
                }

                // An explicit sourceType wins; otherwise saleType "self" maps to 0 and any other
                // value, including absent, maps to 2.
                if(json.has("sourceType")){
                    ad.sourceType = json.optInt("sourceType",0);
                }else{
                    if(TextUtils.equals(json.optString("saleType"), "self")){
                        ad.sourceType=0;
                    }else{
                        ad.sourceType=2;
                    }
                }
                ad.thirdAdId = json.optString("thirdAdId");
                ad.saleType = json.optString("saleType");
                ads[i] = ad;
                // Impression trackers fire once for every advert at load time, in addition to the
                // page-change firing in showAds.
                if (!TextUtils.isEmpty(ad.monitorLink)) {
                    ForumApi.getInstance().prefetchUrl(ad.monitorLink);
                }
                if (ad.imp_trackers != null && ad.imp_trackers.size() > 0) {
                    for (String tStr : ad.imp_trackers) {
                        ForumApi.getInstance().prefetchUrl(tStr);
                    }
                }

                // Deeplink data applies only when deeplinkurl is present; a non-empty clkurl then
                // replaces the link parsed above.
                JSONObject dp = json.optJSONObject("deeplinkObj");
                if (dp != null && dp.has("deeplinkurl")) {
                    ad.deeplink = dp.optString("deeplinkurl");
                    ad.dpAdType = dp.optInt("adtype");
                    ad.packageName = dp.optString("packagename");
                    if(dp.has("dptrackers")){
                        JSONArray array = dp.optJSONArray("dptrackers");
                        int count = array.length();
                        ad.dp_trackers = new ArrayList<String>();
                        for (int j = 0; j < count; j++) {
                            ad.dp_trackers.add(String.valueOf(array.opt(j)));
                        }
                    }
                    if(!TextUtils.isEmpty(dp.optString("clkurl"))){
                        ad.setLinkurl(dp.optString("clkurl"));
                    }
                }
            }

            // When attached, the handler runs showAds ahead of other queued messages; when
            // detached, View.post holds the runnable until attachment.
            Handler handler = getHandler();
            if (handler != null) {
                handler.postAtFrontOfQueue(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            showAds(ads, cyclePlayTime);
                        } catch (Exception e) {
                            if (Base.debugEnabled) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            } else {
                post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            showAds(ads, cyclePlayTime);
                        } catch (Exception e) {
                            if (Base.debugEnabled) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }

        }
    }

    /**
     * 线程发送统计信息
     */
    private final class AdStatsThread extends Thread {
        /**
         * The advert whose id, stsType, saleType and thirdAdId are sent.
         */
        private Advert advert;

        /**
         * Starts itself on construction, so each new instance sends one request with no further
         * call needed.
         */
        private AdStatsThread(Advert ad) {
            advert = ad;
            start();
        }

        @Override
        public void run() {
            try {
                List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
                params.add(new BasicNameValuePair("adId", advert.getId()));
                params.add(new BasicNameValuePair("stsType", advert.stsType));
                if(!TextUtils.isEmpty(advert.saleType)){
                    params.add(new BasicNameValuePair("saleType", advert.saleType));
                }
                if(!TextUtils.isEmpty(advert.thirdAdId)){
                    params.add(new BasicNameValuePair("thirdAdId", advert.thirdAdId));
                }
                // Sends the parameters synchronously on this background thread; failures are
                // swallowed and printed only in debug builds.
                if (ApiClient.getInstance().requestSync("ad@ubabyAD", "statistc", params) != null) {
                    this.interrupt();
                }
            } catch (Exception e) {
                if (Base.debugEnabled) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Makes the widget visible if needed and tells the listener it is shown; loadAds calls it
     * before parsing.
     */
    private void showContainer(){
        if (this.getVisibility() != View.VISIBLE) {
            this.setVisibility(View.VISIBLE);
        }
        if(modelListener!=null){
            modelListener.onToggle(true);
        }
    }

    private void hideContainer(){
        if (this.getVisibility() != View.GONE) {
            this.setVisibility(View.GONE);
        }
        if(null != modelListener){
            modelListener.onToggle(false);
        }
    }
}
