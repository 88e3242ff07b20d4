/*
 * Shows a banner carousel of ads read from JSON cached under "index_ad_data". refreshAds parses
 * that JSON into Advert objects and shows or hides the widget. It then posts showAds to the UI
 * queue, which fills the ScrollLayout2 and sets its cycle time. Page selection, taps and
 * reportImpression fire impression or click trackers and send statistics, each AdStatsThread being
 * a one-off thread. currentPosition, updated on page selection, decides which ad reportImpression
 * reports. Visibility changes are passed to an optional ToggleListener.
 */
package com.obnolio.ubaby.views.index2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.obnolio.controller.analytics.PageTracker;
import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.apinew.remote.ForumApi;
import com.obnolio.dayima.v2.ad.AdLauncher;
import com.obnolio.dayima.v2.activity.topic.TopicDetailActivity;
import com.obnolio.dayima.v2.model.forum.Advert;
import com.obnolio.dayima.v2.view.forum.ScrollLayout2;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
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

public class IndexAdWidget extends LinearLayout {
    /**
     * 广告布局
     */
    private ScrollLayout2 adLayout;
    /**
     * 广告
     */
    private Advert[] adverts;
    /**
     * 是否自动播放
     */
    private boolean autoPlay = true;
    /**
     * 当前Banner位置
     */
    private int currentPosition = 0;
    /**
     * 轮播时间
     */
    private long cyclePlayTime = 6000;
    /**
     * 可操作background view
     */
    private LinearLayout adRoot;

    /**
     * Shown and hidden together with the widget and the banner.
     */
    private View topDivider;

    public IndexAdWidget(Context context) {
        this(context, null);
    }

    public IndexAdWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.index_ad_view, this, true);
        // Precondition: the context must be an Activity, because getScreenWidth casts it.
        setLayoutParams(new LayoutParams(getScreenWidth(), LayoutParams.WRAP_CONTENT));
        setPadding(0, 0, 0, 0);
        adRoot = (LinearLayout) findViewById(R.id.adRoot);
        topDivider = findViewById(R.id.topDiv);
        initAdLayout();
    }


    public void setModelShowListener(ToggleListener modelShowListener) {
        this.modelShowListener = modelShowListener;
    }

    private ToggleListener modelShowListener;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * 得到屏幕宽度
     */
    protected int getScreenWidth() {
        DisplayMetrics metrics = new DisplayMetrics();
        // Throws ClassCastException for any context that is not an Activity.
        Activity act = (Activity) getContext();
        act.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }
    /**
     * 初始化广告布局
     */
    private void initAdLayout() {
        int width = getScreenWidth();
        // Height is 180/750 of the width; for example, a width of 1080 gives 194400 / 750 = 259
        // after integer division.
        int heigth = width * 180 / 750;
        adLayout = new ScrollLayout2(getContext());
        adLayout.setViewWidth(width);
        adLayout.setViewHeight(heigth);
        adLayout.setTag("0.24");
        // The banner and the divider stay hidden until showAds runs.
        adLayout.setVisibility(View.GONE);
        topDivider.setVisibility(GONE);
        // Index 0 places the banner before the root's other children.
        adRoot.addView(adLayout, 0);
        adLayout.setOnSingleTouchListener(new ScrollLayout2.SingleTouchListener() {
            @Override
            public void onSingleTouch() {
                // The tap applies to the page in the middle of the visible area.
                int position = adLayout.getMiddleVisibilityPosition();
                Advert advert = (Advert) adLayout.getAdapter().getItem(position);
                if (advert != null) {
                    // Marks the ad as clicked. AdStatsThread starts in its constructor, so the
                    // next line sends the report.
                    advert.stsType = "CK";
                    //点击行为统计
                    new AdStatsThread(advert);
                    //点击跳转到详情页
                    String topicid = advert.getTopic_id();
                    // Navigation order: a topic id that is non-empty and not "0" opens topic
                    // detail. Otherwise a deeplink goes to AdLauncher, and if that does not handle
                    // it, a non-empty link URL opens a web page. If all of these fail, nothing
                    // opens, but the statistics below are still sent.
                    if (!TextUtils.isEmpty(topicid) && !"0".equals(topicid)) {
                        Intent intent = new Intent(getContext(), TopicDetailActivity.class);
                        intent.putExtra("is_from_group", true);
                        intent.putExtra("topic_id", topicid);
                        getContext().startActivity(intent);
                    } else {
                        boolean isDeal = false;
                        if (!TextUtils.isEmpty(advert.deeplink)) {
                            isDeal = AdLauncher.handleAdClick(advert, adLayout.getContext());
                        }
                        if (!isDeal && !TextUtils.isEmpty(advert.getLinkurl())) {
                            WebIntent intent = new WebIntent(getContext());
                            intent.setTagUrl(advert.getLinkurl());
                            intent.setBannerId(advert.getId());
                            intent.setFromType("forum_banner");
                            MiscUtils.startNewTask(intent);
                        }
                    }

                    // A second report carrying only the id and "CK", so saleType and thirdAdId are
                    // left out of it. Each tap therefore sends two statistic requests.
                    final Advert newAdvert = new Advert();
                    newAdvert.setId(advert.getId());
                    newAdvert.stsType = "CK";
                    if (advert.click_trackers != null && advert.click_trackers.size() > 0) {
                        for (String clt : advert.click_trackers) {
                            ForumApi.getInstance().prefetchUrl(clt);
                        }
                    }
                    new AdStatsThread(newAdvert);
                    // The id is parsed to a long, with -1 when it is not numeric, and keyed by the
                    // current activity's class simple name.
                    PageTracker.getInstance().recordPage(MiscUtils.parseLongOr(advert.getId(), -1L),
                            new String[]{Base.getCurrentActivity().getClass().getSimpleName(),
                                    PageTracker.TrackEvent.FORUM_BANNER.toKey()});
                }
            }
        });
    }

    /**
     * 广告请求成功后的显示
     */
    private final void showAds(final Advert[] adverts, long scrollTime) {
        int width = MiscUtils.getScreenWidth();
        final ScrollLayout2 layout = adLayout;
        // With a single ad, auto-play stops and the cycle time is set to 120000.
        if (adverts.length == 1) {
            layout.stopAutoPlay();
            layout.setCyclePlayTime(120000L);
        } else {
            layout.setCyclePlayTime(scrollTime);//设置轮播时间间隔
        }
        layout.setVisibility(View.VISIBLE);
        topDivider.setVisibility(VISIBLE);
        // Uses the screen width from MiscUtils rather than the Activity metrics used at
        // construction.
        layout.setLayoutParams(new LayoutParams(width, LayoutParams.WRAP_CONTENT));
        layout.setBanners(adverts);
        layout.invalidate();
        layout.requestLayout();
        layout.setPageListener(new ScrollLayout2.PageListener() {
            @Override
            public void onPageSelected(int adapterPosition) {
                // The position is checked against the adapter count and the item type before the
                // cast. It updates currentPosition, which reportImpression uses.
                if (autoPlay && layout.getAdapter() != null && layout.getAdapter().getCount() > adapterPosition && layout.getAdapter().getItem(adapterPosition) instanceof Advert) {
                    currentPosition = adapterPosition;
                    Advert advert = (Advert) layout.getAdapter().getItem(adapterPosition);
                    advert.stsType = "AE";
                    //展示统计
                    String monitorUrl = advert.monitorLink;
                    if (!TextUtils.isEmpty(monitorUrl)) {
                        //监控链接
                        ForumApi.getInstance().prefetchUrl(monitorUrl);
                    }
                    if (advert.imp_trackers != null && advert.imp_trackers.size() > 0) {
                        for (String imp : advert.imp_trackers) {
                            ForumApi.getInstance().prefetchUrl(imp);
                        }
                    }
                    //行为统计
                    new AdStatsThread(advert);
                }
            }
        });
    }

    /**
     * 加载广告数据
     */
    private void loadAds(int timeNotReady) {
        // A timeNotReady above 50 fires the monitor and impression trackers for every parsed ad
        // during parsing, before any page is shown.
        int width = MiscUtils.getScreenWidth();
        String jsonString = PrefsHelper.getString("index_ad_data");
        if (!TextUtils.isEmpty(jsonString)) {
            JSONObject json;
            try {
                json = new JSONObject(jsonString);
                JSONArray array = json.getJSONArray("list");
                // The interval is taken only when above 1000; a value of 500 is ignored.
                // cyclePlayTime keeps its earlier value, and that value carries over between
                // loads.
                if (json.has("interval")) {
                    long scrollTime = json.getInt("interval");
                    if (scrollTime > 1000) {
                        cyclePlayTime = scrollTime;
                    }
                }
                // An empty list neither shows nor hides the widget, so it keeps its current state.
                if (array != null && array.length() > 0) {
                    // The widget is shown before parsing, and a JSONException during parsing hides
                    // it again through the catch.
                    showAdView();
                    int len = array.length();
                    adverts = new Advert[len];
                    for (int i = 0; i < len; i++) {
                        JSONObject pattern = array.getJSONObject(i);
                        // picPath, id, linkUrl and adSort are required, since getString throws
                        // when one is missing. The image link is sized to the screen width and
                        // 44dp.
                        Advert bean = Advert.obtain(LinkBuilder.buildPageLink(pattern.getString("picPath"), width, MiscUtils.dpToPx(44f)));
                        bean.setId(pattern.getString("id"));
                        bean.setLinkurl(pattern.getString("linkUrl"));
                        bean.setPosition(pattern.getString("adSort"));
                        if (pattern.has("topic_id")) {
                            bean.setTopic_id(pattern.getString("topic_id"));
                        }
                        if (pattern.has("monitorLink")) {
                            bean.monitorLink = pattern.getString("monitorLink");
                        }
                        if (pattern.has("click_trackers")) {
                            JSONArray jclickArray = pattern.getJSONArray("click_trackers");
                            int jclickLen = jclickArray.length();
                            bean.click_trackers = new ArrayList<String>();
                            for (int j = 0; j < jclickLen; j++) {
                                String tracker = String.valueOf(jclickArray.get(j));
                                bean.click_trackers.add(tracker);
                            }
                        }
                        if (pattern.has("imp_trackers")) {
                            JSONArray jimpArray = pattern.getJSONArray("imp_trackers");
                            int jimpLen = jimpArray.length();
                            bean.imp_trackers = new ArrayList<String>();
                            for (int j = 0; j < jimpLen; j++) {
                                String tracker = String.valueOf(jimpArray.get(j));
                                bean.imp_trackers.add(tracker);
                            }
                        }
                        // sourceType is taken when given; otherwise it is 0 for a saleType of
                        // "self" and 2 for anything else.
                        if (pattern.has("sourceType")) {
                            bean.sourceType = pattern.optInt("sourceType", 0);
                        } else if (TextUtils.equals(pattern.optString("saleType"), "self")) {
                            bean.sourceType = 0;
                        } else {
                            bean.sourceType = 2;
                        }
                        bean.thirdAdId = pattern.optString("thirdAdId");
                        bean.saleType = pattern.optString("saleType");
                        adverts[i] = bean;
                        if (timeNotReady > 50) {
                            String monitorUrl = bean.monitorLink;
                            if (!TextUtils.isEmpty(monitorUrl)) {
                                //监控链接
                                ForumApi.getInstance().prefetchUrl(monitorUrl);
                            }
                            if (bean.imp_trackers != null && bean.imp_trackers.size() > 0) {
                                for (String imp : bean.imp_trackers) {
                                    ForumApi.getInstance().prefetchUrl(imp);
                                }
                            }
                        }

                        //深度链接
                        JSONObject deeplinkObj = pattern.optJSONObject("deeplinkObj");
                        if (deeplinkObj != null && deeplinkObj.has("deeplinkurl")){
                            bean.deeplink = deeplinkObj.optString("deeplinkurl");
                            bean.dpAdType = deeplinkObj.optInt("adtype");
                            bean.packageName = deeplinkObj.optString("packagename");
                            if (deeplinkObj.has("dptrackers")) {
                                JSONArray dpArr = deeplinkObj.optJSONArray("dptrackers");
                                int dpArrLen = dpArr.length();
                                bean.dp_trackers = new ArrayList<String>();
                                for (int j = 0; j < dpArrLen; j++) {
                                    String tracker = String.valueOf(dpArr.opt(j));
                                    bean.dp_trackers.add(tracker);
                                }
                            }
                            // A non-empty clkurl replaces linkUrl, so the web fallback on a tap
                            // opens it.
                            String linkurl = deeplinkObj.optString("clkurl");
                            if (!TextUtils.isEmpty(linkurl)){
                                //覆盖linkurl
                                bean.setLinkurl(linkurl);
                            }
                        }
                    }
                    // While attached, the handler is non-null and postAtFrontOfQueue runs ahead of
                    // pending messages; otherwise View.post holds the task until attachment. The
                    // runnable reads the adverts field only when it runs, so the latest parsed
                    // array is shown. Exceptions are swallowed.
                    Handler handler = getHandler();
                    if (handler != null) {
                        handler.postAtFrontOfQueue(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    showAds(adverts, cyclePlayTime);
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
                                    showAds(adverts, cyclePlayTime);
                                } catch (Exception e) {
                                    if (Base.debugEnabled) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
                    }
                }
            } catch (JSONException e) {
                // Any JSON error, including a missing "list", hides the widget.
                hideAdView();
            }
        } else {
            hideAdView();
        }
    }

    /**
     * The divider is toggled only when the widget's own visibility changes, but the listener is
     * notified on every call.
     */
    private void showAdView() {
        if (getVisibility() != VISIBLE) {
            setVisibility(VISIBLE);
            topDivider.setVisibility(VISIBLE);
        }

        if (modelShowListener != null) {
            modelShowListener.onToggle(true);
        }
    }

    private void hideAdView() {
        if (getVisibility() != GONE) {
            setVisibility(GONE);
            topDivider.setVisibility(GONE);
        }
        if (modelShowListener != null) {
            modelShowListener.onToggle(false);
        }
    }

    /**
     * 更新广告
     */
    public void refreshAds(int useTimeMills) {
        // The argument is passed on as the timeNotReady threshold.
        loadAds(useTimeMills);
    }

    /**
     * 上报当前广告曝光
     */
    public void reportImpression() {
        // Reports the ad at currentPosition: its monitor link, its impression trackers, and an
        // "AE" detail sent directly through ForumApi rather than through AdStatsThread. Nothing
        // happens if the adapter is null or does not hold that position.
        ScrollLayout2 layout = adLayout;
        if (layout.getAdapter() != null && layout.getAdapter().getCount() > currentPosition && layout.getAdapter().getItem(currentPosition) instanceof Advert) {
            Advert advert = (Advert) layout.getAdapter().getItem(currentPosition);//获取对应广告对象item
            Log.e("tag_tm", "advert = " + advert);
            //展示统计
            String monitorUrl = advert.monitorLink;//广告对应监控链接
            if (!TextUtils.isEmpty(monitorUrl)) {
                ForumApi.getInstance().prefetchUrl(monitorUrl);
            }
            if (advert.imp_trackers != null && advert.imp_trackers.size() > 0) {
                for (String imp : advert.imp_trackers) {
                    ForumApi.getInstance().prefetchUrl(imp);
                }
            }
            //行为统计
            ForumApi.getInstance().reportAdDetail(advert.getId(), "AE", advert.thirdAdId, advert.saleType);
        }
    }

    /**
     * 广告曝光或点击行为统计
     */
    private final class AdStatsThread extends Thread {
        private Advert advert;

        /**
         * The thread starts here, so creating an instance is enough to send the report, and
         * callers keep no reference to it.
         */
        private AdStatsThread(Advert advert) {
            this.advert = advert;
            this.start();
        }

        @Override
        public void run() {
            // Sends a synchronous "statistc" request with adId and stsType, plus saleType and
            // thirdAdId when they are non-empty. Any exception is swallowed and printed only in
            // debug builds.
            try {
                List<BasicNameValuePair> valuePairs = new ArrayList<BasicNameValuePair>();
                valuePairs.add(new BasicNameValuePair("adId", advert.getId()));
                valuePairs.add(new BasicNameValuePair("stsType", advert.stsType));
                if (!TextUtils.isEmpty(advert.saleType)) {
                    valuePairs.add(new BasicNameValuePair("saleType", advert.saleType));
                }
                if (!TextUtils.isEmpty(advert.thirdAdId)) {
                    valuePairs.add(new BasicNameValuePair("thirdAdId", advert.thirdAdId));

                }
                JSONObject rjson = ApiClient.getInstance().requestSync("ad@ubabyAD", "statistc", valuePairs);
                if (rjson != null) {
                    // Reading errno and errdesc throws when either is missing, which lands in the
                    // catch.
                    rjson.getInt("errno");
                    rjson.getString("errdesc");
                    this.interrupt();
                }
            } catch (Exception e) {
                if (Base.debugEnabled) {
                    e.printStackTrace();
                }
            }
        }
    }
}
