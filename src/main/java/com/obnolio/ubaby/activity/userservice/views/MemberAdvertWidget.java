/*
 * Loads adverts for the VIP home ad space, shows them in a self-scrolling banner and reports
 * impressions and clicks. refresh starts an async request; parseAds turns the JSON list into the
 * adverts array, fires impression trackers, shows the widget and posts showAdverts to the view's
 * queue, while an error or missing list hides it. showAdverts hands the array to the ScrollLayout2
 * built in setupScrollLayout and reports each page shown. A tap opens the advert's topic, deep
 * link or web page. Stats go out on short-lived background threads, and an optional listener
 * learns whether the block is visible.
 */
package com.obnolio.ubaby.activity.userservice.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.obnolio.controller.analytics.PageTracker;
import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.apinew.remote.ForumApi;
import com.obnolio.dayima.v2.ad.AdLauncher;
import com.obnolio.dayima.v2.activity.topic.TopicDetailActivity;
import com.obnolio.dayima.v2.activity.topic.util.PostUtil;
import com.obnolio.dayima.v2.model.forum.Advert;
import com.obnolio.dayima.v2.view.forum.ScrollLayout2;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.text.LinkBuilder;
import com.obnolio.ubaby.Base;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.web.WebIntent;
import com.obnolio.ubaby.views.home.model.ToggleListener;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemberAdvertWidget extends LinearLayout {

    /**
     * Parent taken from the inflated layout; the scroll layout is inserted at its index 0.
     */
    private LinearLayout adContainer;
    private ScrollLayout2 scrollLayout;
    //页面数据
    private Advert[] adverts;
    /**
     * Read only by the page listener; while false, page changes report nothing.
     */
    private boolean autoPlay = true;
    private int currentPosition = 0;
    /**
     * Default cycle time; parseAds replaces it with a server interval above 1000.
     */
    private long cyclePlayTime = 6000;
    /**
     * Optional; receives true from showView and false from hideView.
     */
    private ToggleListener modelShowListener;

    public MemberAdvertWidget(Context context) {
        this(context, null);
    }

    /**
     * Inflates member_ad_view into this layout, sizes the widget to the full screen width and
     * builds the hidden scroll layout; nothing is loaded until refresh is called.
     */
    public MemberAdvertWidget(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.member_ad_view, this, true);
        setLayoutParams(new LinearLayout.LayoutParams(getScreenWidth(), LinearLayout.LayoutParams.WRAP_CONTENT));
        this.setPadding(0, 0, 0, 0);
        adContainer = (LinearLayout) this.findViewById(R.id.adRoot);
        setupScrollLayout();

    }

    public void setModelShowListener(ToggleListener modelShowListener) {
        this.modelShowListener = modelShowListener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

    }

    /**
     * Measures the default display of the hosting Activity; a context that is not an Activity
     * throws ClassCastException, which also breaks the constructor.
     */
    protected int getScreenWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) this.getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    private void setupScrollLayout() {
        final int screenWidth = getScreenWidth();
        scrollLayout = new ScrollLayout2(this.getContext());
        scrollLayout.setViewWidth(screenWidth);
        // Height keeps an 88:592 ratio to the screen width with integer division; a 1080-pixel
        // screen gives 1080 * 88 / 592 = 160 pixels.
        scrollLayout.setViewHeight(screenWidth * 88 / 592);
        scrollLayout.setTag("0.143333333");
        scrollLayout.setVisibility(View.GONE);
        adContainer.addView(scrollLayout, 0);

        scrollLayout.setOnSingleTouchListener(new ScrollLayout2.SingleTouchListener() {
            @Override
            public void onSingleTouch() {
                // The tapped advert is whichever page sits mostly in view; a null item ends the
                // handler with nothing reported.
                int pos = scrollLayout.getMiddleVisibilityPosition();

                Advert item = (Advert) scrollLayout.getAdapter().getItem(pos);
                if (item == null) {
                    return;
                }
                // Marks the shared adapter item for a click report; the page listener later
                // relabels the same object "AE" when its page is selected again.
                item.stsType = "CK";

                // Constructing the thread starts it, so this line alone sends a click report
                // carrying the advert's saleType and thirdAdId.
                new AdvertStatsThread(item);
                String topicId = item.getTopic_id();
                // Routing order: a topic id other than empty or "0" opens the topic screen;
                // otherwise a non-empty deep link goes to AdLauncher, and only when there is none
                // or AdLauncher returns false does a non-empty link URL open in the web screen.
                if (!TextUtils.isEmpty(topicId) && !"0".equals(topicId)) {
                    Intent it = new Intent(getContext(), TopicDetailActivity.class);
                    it.putExtra("is_from_group", true);
                    it.putExtra("topic_id", topicId);
                    getContext().startActivity(it);
                } else if (!(TextUtils.isEmpty(item.deeplink) ? false : AdLauncher.handleAdClick(item, scrollLayout.getContext()))) {
                    // deeplink 未打开时再打开网页
                    if (!TextUtils.isEmpty(item.getLinkurl())) {
                        WebIntent it = new WebIntent(getContext());
                        it.setTagUrl(item.getLinkurl());
                        it.setBannerId(item.getId());
                        it.setFromType("forum_banner");
                        MiscUtils.startNewTask(it);
                    }
                }

                // A second click report carries only the id and "CK", without saleType or
                // thirdAdId, so each tap sends two report requests.
                Advert m = new Advert();
                m.setId(item.getId());
                m.stsType = "CK";

                // Each click tracker URL is requested through prefetchUrl; a null or empty list
                // sends none.
                if (item.click_trackers != null && item.click_trackers.size() > 0) {
                    for (String linktracker : item.click_trackers) {
                        ForumApi.getInstance().prefetchUrl(linktracker);
                    }
                }

                new AdvertStatsThread(m);

                // Logs the click with the advert id parsed as a long, -1 when it is not numeric,
                // plus the current activity's simple class name.
                PageTracker.getInstance().logEvent(MiscUtils.parseLongOr(item.getId(), -1),
                        new String[]{Base.getCurrentActivity().getClass().getSimpleName(), PageTracker.TrackEvent.FORUM_BANNER.toKey()});
            }
        });
    }

    /**
     * ScrollLayout轮播控制
     */
    private final void showAdverts(Advert[] ads, long cyclePlayTime) {
        final int w = MiscUtils.getScreenWidth();
        final ScrollLayout2 layout = scrollLayout;

        // With a single advert auto-play is stopped and the cycle time set to 2 * 60 * 1000, that
        // is 120000; with more adverts the passed cycle time is used.
        if (ads.length == 1) {
            layout.stopAutoPlay();
            layout.setCyclePlayTime(2 * 60 * 1000);
        } else {
            layout.setCyclePlayTime(cyclePlayTime);
        }

        layout.setVisibility(View.VISIBLE);
        LinearLayout.LayoutParams ps = new LinearLayout.LayoutParams(w, LinearLayout.LayoutParams.WRAP_CONTENT);
        layout.setLayoutParams(ps);
        layout.setBanners(ads);
        layout.invalidate();
        layout.requestLayout();
        layout.setPageListener(new ScrollLayout2.PageListener() {
            @Override
            public void onPageSelected(int position) {
                // Pages are ignored while autoPlay is false or before an adapter exists, and
                // positions at or beyond the adapter count are skipped.
                if (!autoPlay || layout.getAdapter() == null) {
                    return;
                }
                if (layout.getAdapter().getCount() > position) {
                    Object objAd = layout.getAdapter().getItem(position);
                    if (objAd instanceof Advert) {
                        currentPosition = position;
                        Advert advert = (Advert) layout.getAdapter().getItem(position);
                        // Labels the advert as an impression report, fires its monitor link and
                        // impression trackers, then starts the report thread; this repeats every
                        // time the page is selected.
                        advert.stsType = "AE";
                        if (!TextUtils.isEmpty(advert.monitorLink)) {
                            ForumApi.getInstance().prefetchUrl(advert.monitorLink);
                        }
                        if (advert.imp_trackers != null && advert.imp_trackers.size() > 0) {
                            for (String imptracker : advert.imp_trackers) {
                                ForumApi.getInstance().prefetchUrl(imptracker);
                            }
                        }
                        new AdvertStatsThread(advert);
                    }
                }
            }
        });
    }


    /**
     * 获取广告
     */
    private void loadAds(int pid) {
        // Request parameters are the module from PostUtil and the fixed ad space "vip_home".
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("module", PostUtil.getUbabyMode()));
        params.add(new BasicNameValuePair("adspace", "vip_home"));
        ApiClient.getInstance().requestAsync("ad@ubabyAD", "getAD", params, new NetConfig.JsonCallback() {
            @Override
            public void onSuccess(JSONObject json) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
                parseAds(json);
            }

            @Override
            public void onError(JSONObject json, ErrorInfo err) {
                // A failed request hides the whole widget and notifies the listener.
                hideView();
            }
        });


    }

    /**
     * A null response hides the widget; a JSON error anywhere, such as a missing "list" or a
     * missing required key in one element, also hides it, even after showView has run.
     */
    private void parseAds(JSONObject json) {
        final int screenWidth = MiscUtils.getScreenWidth();

        if (null != json) {
            try {
                JSONArray recArr = json.getJSONArray("list");
                if (json.has("interval")) {
                    // interval is read as an int and kept only when above 1000; for example 500 is
                    // ignored and the previous cycle time, initially 6000, stays.
                    long interval = json.getInt("interval");
                    if (interval > 1000) {
                        cyclePlayTime = interval;
                    }
                }

                // An empty list returns without showing or hiding anything, leaving the widget as
                // it was.
                if (null != recArr && recArr.length() > 0) {
                    showView();
                    final int len = recArr.length();
                    adverts = new Advert[len];
                    for (int i = 0; i < len; i++) {
                        JSONObject object = recArr.getJSONObject(i);

                        // The image link is built from picPath with the screen width and 44 dp as
                        // arguments.
                        Advert advert = Advert.obtain(LinkBuilder.buildPageLink(object.getString("picPath"), screenWidth, MiscUtils.dpToPx(44)));
                        // id, linkUrl and adSort are required; getString throws JSONException when
                        // any of them is missing.
                        advert.setId(object.getString("id"));
                        advert.setLinkurl(object.getString("linkUrl"));
                        advert.setPosition(object.getString("adSort"));
                        if (object.has("topic_id")) {
                            advert.setTopic_id(object.getString("topic_id"));
                        }
                        if (object.has("monitorLink")) {
                            advert.monitorLink = object.getString("monitorLink");
                        }

                        if (object.has("click_trackers")) {
                            JSONArray clktrackers = object.getJSONArray("click_trackers");
                            int size = clktrackers.length();
                            advert.click_trackers = new ArrayList<String>();
                            for (int k = 0; k < size; k++) {
                                // String.valueOf turns non-string entries, such as numbers, into
                                // their text form.
                                String clktracker = String.valueOf(clktrackers.get(k));
                                advert.click_trackers.add(clktracker);
                            }
                        }
                        if (object.has("imp_trackers")) {
                            JSONArray imptrackers = object.getJSONArray("imp_trackers");
                            int size = imptrackers.length();
                            advert.imp_trackers = new ArrayList<String>();
                            for (int k = 0; k < size; k++) {
                                String imptracker = String.valueOf(imptrackers.get(k));
                                advert.imp_trackers.add(imptracker);
                            }
                        }

                        // sourceType comes from the JSON when present, falling back to 0 if it is
                        // not an int; otherwise saleType "self" gives 0 and anything else,
                        // including an absent saleType, gives 2.
                        if (object.has("sourceType")) {
                            advert.sourceType = object.optInt("sourceType", 0);
                        } else {
                            if (TextUtils.equals(object.optString("saleType"), "self")) {
                                advert.sourceType = 0;
                            } else {
                                advert.sourceType = 2;
                            }
                        }
                        advert.thirdAdId = object.optString("thirdAdId");
                        advert.saleType = object.optString("saleType");

                        adverts[i] = advert;

                        // Impression trackers fire here once for every parsed advert before
                        // display, in addition to the reports sent when pages are selected.
                        if (!TextUtils.isEmpty(advert.monitorLink)) {
                            ForumApi.getInstance().prefetchUrl(advert.monitorLink);
                        }
                        if (advert.imp_trackers != null && advert.imp_trackers.size() > 0) {
                            for (String imptracker : advert.imp_trackers) {
                                ForumApi.getInstance().prefetchUrl(imptracker);
                            }
                        }

                        // Deep-link fields are read only when deeplinkObj has deeplinkurl; a
                        // non-empty clkurl then replaces linkUrl, so the web fallback on tap opens
                        // clkurl.
                        JSONObject obj = object.optJSONObject("deeplinkObj");
                        if (null != obj && obj.has("deeplinkurl")) {
                            advert.deeplink = obj.optString("deeplinkurl");
                            advert.dpAdType = obj.optInt("adtype");
                            advert.packageName = obj.optString("packagename");
                            if (obj.has("dptrackers")) {
                                JSONArray array = obj.optJSONArray("dptrackers");
                                int size = array.length();
                                advert.dp_trackers = new ArrayList<String>();
                                for (int k = 0; k < size; k++) {
                                    String temp = String.valueOf(array.opt(k));
                                    advert.dp_trackers.add(temp);
                                }
                            }
                            if (!TextUtils.isEmpty(obj.optString("clkurl"))) {
                                advert.setLinkurl(obj.optString("clkurl"));
                            }
                        }
                    }

                    // getHandler is null while the view is detached, and View.post then holds the
                    // runnable until attachment; an attached view gets it at the front of its
                    // queue. Both paths show the same array and print exceptions only in debug
                    // builds.
                    Handler handler = MemberAdvertWidget.this.getHandler();
                    if (handler != null) {
                        handler.postAtFrontOfQueue(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    showAdverts(adverts, cyclePlayTime);
                                } catch (Exception e) {
                                    if (Base.debugEnabled) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
                    } else {
                        MemberAdvertWidget.this.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    showAdverts(adverts, cyclePlayTime);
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
                hideView();
            }
        } else {
            hideView();
        }
    }


    /**
     * 广告统计
     */
    private final class AdvertStatsThread extends Thread {
        /**
         * The advert whose id, stsType, saleType and thirdAdId are sent.
         */
        private Advert advert;

        /**
         * The constructor calls start, so each new instance sends its report at once on its own
         * thread and callers keep no reference.
         */
        private AdvertStatsThread(Advert advert) {
            this.advert = advert;
            start();
        }

        @Override
        public void run() {
            try {
                List<BasicNameValuePair> formparams = new ArrayList<BasicNameValuePair>();
                formparams.add(new BasicNameValuePair("adId", advert.getId()));
                formparams.add(new BasicNameValuePair("stsType", advert.stsType));
                if (!TextUtils.isEmpty(advert.saleType)) {
                    formparams.add(new BasicNameValuePair("saleType", advert.saleType));
                }
                if (!TextUtils.isEmpty(advert.thirdAdId)) {
                    formparams.add(new BasicNameValuePair("thirdAdId", advert.thirdAdId));
                }

                // Blocking request, which runs on this background thread rather than on the UI
                // thread.
                JSONObject json = ApiClient.getInstance().requestSync("ad@ubabyAD", "statistc", formparams);

                if (null != json) {
                    // A missing errno or errdesc throws JSONException, which is caught below like
                    // any other failure.
                    json.getInt("errno");
                    json.getString("errdesc");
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
     * 显示banner
     */
    private void showView() {
        // Visibility changes only when needed, but the listener is told on every call.
        if (MemberAdvertWidget.this.getVisibility() != View.VISIBLE) {
            MemberAdvertWidget.this.setVisibility(View.VISIBLE);

        }
        if (modelShowListener != null) {
            modelShowListener.onToggle(true);
        }
    }

    /**
     * 隐藏banner
     */
    private void hideView() {
        // GONE also removes the widget from layout; the listener receives false on every call.
        if (MemberAdvertWidget.this.getVisibility() != View.GONE) {
            MemberAdvertWidget.this.setVisibility(View.GONE);
        }
        if (modelShowListener != null) {
            modelShowListener.onToggle(false);
        }
    }

    /**
     * Each call starts a new request, and whichever response is parsed last sets the adverts array
     * and the banner.
     */
    public void refresh(int pid) {
        loadAds(pid);
    }
}
