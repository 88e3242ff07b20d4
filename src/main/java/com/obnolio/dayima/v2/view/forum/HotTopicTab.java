/*
 * Shows a forum tab with a pull-to-refresh list of hot topics, under two list headers: a swipeable
 * banner strip and a single text ad view. onFinishInflate does all setup in a fixed order:
 * providers and result callback, list view, banner header, first page load, ad header, and a
 * background banner request. Banner data is fetched on a worker thread, parsed into an Advert
 * array and handed to the UI thread for display, while page changes and taps send tracking
 * requests. List pages come from HotTopicProvider through ListResultCallback, which replaces or
 * extends the shared items list depending on isRefreshing. The static adLoaded flag, the adverts
 * array, pageNum and the last banner touch coordinates are shared by the threads and listeners.
 */
package com.obnolio.dayima.v2.view.forum;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.controller.analytics.PageTracker;
import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.controller.apinew.remote.ForumApi;
import com.obnolio.controller.dialog.LoadingDialog;
import com.obnolio.controller.pulltorefresh.PullToRefreshBase;
import com.obnolio.controller.pulltorefresh.PullToRefreshListView;
import com.obnolio.dayima.v2.R;
import com.obnolio.dayima.v2.ad.AdInfo;
import com.obnolio.dayima.v2.ad.AdLauncher;
import com.obnolio.dayima.v2.ad.AdManager;
import com.obnolio.dayima.v2.activity.Base;
import com.obnolio.dayima.v2.activity.group.TabFactoryGroupicListActivity;
import com.obnolio.dayima.v2.activity.topic.TopicDetailActivity;
import com.obnolio.dayima.v2.defaulticon.DefaultIcon;
import com.obnolio.dayima.v2.model.PageModel;
import com.obnolio.dayima.v2.model.forum.Advert;
import com.obnolio.dayima.v2.model.impl.GroupBean;
import com.obnolio.dayima.v2.model.impl.TopicBean;
import com.obnolio.dayima.v2.provider.ResultCallback;
import com.obnolio.dayima.v2.provider.TopicListAdapter;
import com.obnolio.dayima.v2.provider.impl.topic.HotTopicProvider;
import com.obnolio.dayima.v2.provider.impl.view.DividerViewProvider;
import com.obnolio.dayima.v2.provider.impl.view.FriendTextAdView;
import com.obnolio.dayima.v2.provider.impl.view.GroupHotTopicItemProvider;
import com.obnolio.dayima.v2.provider.impl.view.HotTopicUserViewProvider;
import com.obnolio.dayima.v2.util.BaseBabyUtil;
import com.obnolio.libcore.cache.image.ImageLoader;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.NetworkUtils;
import com.obnolio.libcore.util.text.LinkBuilder;

import java.lang.reflect.InvocationTargetException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All runtime setup happens in onFinishInflate, so listView, dataManager, adapter and adView stay
 * null until the tab has been inflated from a layout. getScreenWidth casts the context to
 * Activity, so the tab must be created with an Activity context.
 */
public class HotTopicTab extends RelativeLayout {

    private PullToRefreshListView listView;
    private ScrollLayout scrollLayout;
    /**
     * Last parsed banner list. Null or empty counts as no banner, and refreshData and
     * ListResultCallback use that to decide whether to report a network error or to call
     * notifyAllOk themselves.
     */
    private Advert[] adverts;
    private LoadingDialog loadingDialog;
    private PageModel pageModel;
    /**
     * Read once at construction. onShown compares it with the stored nick to detect an account
     * change and reload the list.
     */
    private String userNick = PrefsHelper.getString("user_nick");
    protected boolean hasUserNick = !TextUtils.isEmpty(userNick);
    /**
     * Set when each banner request starts. onShown reloads banners once it is older than
     * getBannerUpdateInterval.
     */
    private long lastLoadTime = 0;
    private List<Class<? extends ItemProvider>> providerClasses = null;
    private ListResultCallback resultCallback = null;
    private HotTopicProvider dataManager = null;
    private TopicListAdapter adapter = null;
    /**
     * Backing list handed to TopicListAdapter. Only ListResultCallback changes it, and each change
     * is followed by notifyDataSetChanged.
     */
    private List<ViewStateProvider> items = new ArrayList<ViewStateProvider>();
    private Context context;
    private ImageLoader imageCache;
    /**
     * Tracks whether the dialog is meant to be up, so the two-minute timeout message only hides a
     * dialog that no result has hidden yet.
     */
    private boolean loadingShown = false;
    private LayoutInflater inflater;
    /**
     * True makes the next list result replace items and false makes it append. It starts true so
     * the first load replaces the list.
     */
    private boolean isRefreshing = true;
    /**
     * Number of pages loaded since the last refresh, copied into the provider's PageModel after
     * each result.
     */
    private int pageNum = 0;
    private FriendTextAdView adView;
    private AdInfo adDataHolder;
    /**
     * True while the ad header is collapsed with negative padding, so the next loaded ad knows to
     * undo that padding.
     */
    private boolean adHidden = false;
    /**
     * Stays true until the first list result arrives. Until then a loaded ad is set on adView but
     * not made visible.
     */
    private boolean firstLoad = true;
    /**
     * Static, so it is shared by every instance. It is cleared when a banner request starts or
     * fails and set on the UI thread just before banners are shown. refreshData starts a new
     * banner load only while it is false.
     */
    public static volatile boolean adLoaded = false;//是否已经加载了焦点图广告

    public HotTopicTab(Context context) {
        this(context, null);
        if (isInEditMode()) {
            return;
        }
    }

    /**
     * In the layout editor none of the runtime setup runs.
     */
    public HotTopicTab(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (isInEditMode()) {
            return;
        }
        // Today's dateline as a string, sent with the self click statistics in ClickTrackerThread.
        dateline = String.valueOf(BaseBabyUtil.getTodayDateline());
        this.context = context;
        imageCache = new ImageLoader(context);
        imageCache.setBitmap(DefaultIcon.GroupIconDefault.getBitmap());
        inflater = LayoutInflater.from(context);
        // Inflated with a null root, so layout params are set by hand to make the content fill
        // this tab before it is added.
        View view = inflater.inflate(R.layout.forum_hot_topic_tab, null);
        view.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        addView(view);

    }

    /**
     * Starts itself from its constructor, so writing new LoadBannerThread() is enough, and each
     * call runs a separate request. run builds request parameters from stored profile values and
     * parses the response into adverts.
     */
    private final class LoadBannerThread extends Thread {

        private LoadBannerThread() {
            start();
        }

        @Override
        public void run() {
            // Cleared before the request, so a pull-down refresh made while this load is pending
            // or after it failed can start another banner load.
            adLoaded = false;
            // Stamped when the request starts rather than when it succeeds, so a failed load also
            // holds off the onShown reload for three hours.
            lastLoadTime = System.currentTimeMillis();
            // Read once and reused for every banner image URL, as width by width/2.
            final int screenWidth = getScreenWidth();

            ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
            params.add(new BasicNameValuePair("position", "hottopic"));

            String infoMode = PrefsHelper.getString("ubaby_info_mode");

            // A branch on the stored info mode picks the module code sent with the request. Where
            // a usable profile date is stored, it also adds a modelDate computed from that date.
            if ("".equals(infoMode)) {
                // modelDate：默认为0
                params.add(new BasicNameValuePair("module", "1"));
                params.add(new BasicNameValuePair("modelDate", "0"));
            } else if ("".equals(infoMode)) {
                params.add(new BasicNameValuePair("module", "2"));
                String yuchan = PrefsHelper.getString("info_yuchan");

                // A value that is empty or does not parse to a positive long adds no modelDate at
                // all.
                if (MiscUtils.parseLongOr(yuchan, 0) < 1 || "".equals(yuchan)) {
                    //预产期无效时不传modelDate
                } else {
                    SimpleDateFormat format = new SimpleDateFormat("");
                    Date prodDate = null;
                    try {
                        prodDate = format.parse(yuchan);
                    } catch (ParseException e1) {
                        prodDate = null;
                    }

                    if (prodDate != null) {
                        Calendar c = Calendar.getInstance();
                        c.setTime(prodDate);
                        // Start date is the stored date minus 280 days (40 weeks). The week count
                        // below is measured from that start to today.
                        c.add(Calendar.DATE, -40 * 7);
                        Date beginDate = c.getTime();
                        //这边计算孕周
                        Calendar start = Calendar.getInstance();
                        Calendar finish = Calendar.getInstance();

                        try {
                            String now = BaseBabyUtil.dateFormat(BaseBabyUtil.getTodayDateline(), "") + "";
                            finish.setTime(BaseBabyUtil.stringToDate(now, ""));
                            start.setTime(beginDate);
                            long diff = finish.getTimeInMillis() - start.getTimeInMillis();
                            // Milliseconds divided by 3,600,000 and then by 24 give whole days,
                            // and dividing by 7 gives whole weeks, both truncated. Example: a
                            // stored date 100 days ahead puts the start 180 days ago, so days is
                            // 180 and modelDate is 25.
                            int days = (int) (diff / (60 * 60 * 1000) / 24);
                            int weeks = days / 7;
                            params.add(new BasicNameValuePair("modelDate", weeks + ""));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                    }
                }
            } else {
                // Otherwise the module code is 3, and modelDate is a month count measured from the
                // stored birthday.
                params.add(new BasicNameValuePair("module", "3"));
                String date = PrefsHelper.getString("user_baby_birthday");
                if(!TextUtils.isEmpty(date) && !"0".equals(date) && !"".equals(date)){
                    SimpleDateFormat format = new SimpleDateFormat("");
                    Date beginDate = null;
                    try {
                        beginDate = format.parse(date);
                    } catch (ParseException e) {
                        beginDate = null;
                    }
                    if(beginDate != null){
                        Calendar start = Calendar.getInstance();
                        int month = 0;
                        start.setTime(beginDate);
                        Calendar finish = Calendar.getInstance();
                        // Both dates are packed as yyyyMMdd numbers, for example 2011-08-03
                        // becomes 20110803, which is the form calculateAgeMonths documents.
                        // Today's value is passed first and the birthday second.
                        long finishValue = finish.get(Calendar.YEAR) * 10000L + (finish.get(Calendar.MONTH) + 1) * 100L + finish.get(Calendar.DATE);
                        long startValue = start.get(Calendar.YEAR) * 10000 + (start.get(Calendar.MONTH) + 1) * 100 + start.get(Calendar.DATE);

                        // ignoreDay is true, so any leftover part of a month counts as a full
                        // month.
                        month = calculateAgeMonths(finishValue, startValue, true);

                        params.add(new BasicNameValuePair("modelDate", month + ""));
                    }
                }
            }
            // Asynchronous request. The callbacks run later and reach the UI either through
            // listView directly or by posting work to the view.
            ApiClient.getInstance().requestAsync("", "getEffectBannerAndAd", params,
                    new NetConfig.JsonCallback() {
                        @Override
                        public void onSuccess(JSONObject object) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
                            listView.notifyAllOk();
                            // An empty data array leaves the previous adverts in place and posts
                            // nothing. A missing data key throws JSONException out of onSuccess.
                            JSONArray dataArray = object.getJSONArray("data");
                            if (dataArray != null && dataArray.length() > 0) {
                                int length = dataArray.length();
                                // The field is replaced before its elements are filled. Keys read
                                // with getString throw if absent and stop the parse, while the
                                // keys guarded by has() or read with opt are optional.
                                adverts = new Advert[length];
                                JSONObject json = null;
                                Advert ad = null;
                                for (int i = 0; i < length; i++) {
                                    json = dataArray.getJSONObject(i);
                                    String img = json.getString("ad_picture_url");
                                    // Image URL is rebuilt at screen width by half screen width,
                                    // which matches the 2:1 strip height set in showBanners.
                                    img = LinkBuilder.buildImageUrl(img, screenWidth, screenWidth / 2, true);
                                    ad = Advert.obtain(img);
                                    ad.setId(json.getString(""));
                                    ad.setLinkurl(json.getString("linkurl"));
                                    if (json.has("")) {
                                        ad.setCat_id(json.getString(""));
                                    }
                                    ad.setPosition(json.getString("position"));
                                    if (json.has("linktype")) {
                                        ad.setLinktype(json.getString("linktype"));
                                    }
                                    ad.setTitle(json.getString("title"));
                                    if (json.has("topic_id")) {
                                        ad.setTopic_id(json.getString("topic_id"));
                                    }
                                    if (json.has("monitorLink")) {
                                        ad.monitorLink = json.getString("monitorLink");
                                    }
                                    if (json.has("sourceType")) {
                                        ad.sourceType = json.optInt("sourceType", 0);
                                    }
                                    if (json.has("click_trackers")) {
                                        JSONArray trackers = json.getJSONArray("click_trackers");
                                        int tlen = trackers.length();
                                        ad.click_trackers = new ArrayList<String>();
                                        for (int j = 0; j < tlen; j++) {
                                            ad.click_trackers.add(trackers.getString(j));
                                        }
                                    }
                                    if (json.has("imp_trackers")) {
                                        JSONArray main_imp_trackers = json.getJSONArray("imp_trackers");
                                        int impTlen = main_imp_trackers.length();
                                        ad.imp_trackers = new ArrayList<String>();
                                        for (int j = 0; j < impTlen; j++) {
                                            ad.imp_trackers.add(main_imp_trackers.getString(j));
                                        }
                                    }
                                    // A deeplink is recorded only when deeplinkurl is present. A
                                    // non-empty clkurl then overrides the link URL set above, so
                                    // the web fallback in onSingleTouch opens clkurl.
                                    JSONObject deeplinkObj = json.optJSONObject("deeplinkObj");
                                    if(deeplinkObj != null){
                                        if(deeplinkObj.has("deeplinkurl")){
                                            ad.deeplink = deeplinkObj.optString("deeplinkurl");
                                            ad.dpAdType = deeplinkObj.optInt("adtype");
                                            ad.packageName = deeplinkObj.optString("packagename");
                                            
                                            if(deeplinkObj.has("dptrackers")){
                                                JSONArray main_dp_trackers = deeplinkObj.optJSONArray("dptrackers");
                                                int impDpLen = main_dp_trackers.length();
                                                ad.dp_trackers = new ArrayList<String>();
                                                for(int j = 0; j < impDpLen; j ++){
                                                    ad.dp_trackers.add(String.valueOf(main_dp_trackers.opt(j)));
                                                }
                                            }
                                            if(!TextUtils.isEmpty(deeplinkObj.optString("clkurl"))){
                                                ad.setLinkurl(deeplinkObj.optString("clkurl"));
                                            }
                                        }
                                    }
                                    
                                    // macroMap holds placeholder strings. onSingleTouch replaces
                                    // them in the click tracker URLs with touch coordinates and a
                                    // timestamp.
                                    JSONObject macroMap = json.optJSONObject("macroMap");
                                    if(macroMap != null){
                                        ad.ts = macroMap.optString("");
                                        ad.downX = macroMap.optString("downx");
                                        ad.downY = macroMap.optString("downy");
                                        ad.upX = macroMap.optString("");
                                        ad.upY = macroMap.optString("");
                                    }
                                    
                                    ad.saleType = json.optString("saleType");
                                    ad.thirdAdId = json.optString("");
                                    
                                    adverts[i] = ad;
                                }
                                // View.getHandler is null while the view is not attached to a
                                // window, in which case the code falls back to View.post.
                                // postAtFrontOfQueue runs the display ahead of other pending
                                // messages.
                                Handler handler= getHandler();
                                if(handler!= null){
                                    handler.postAtFrontOfQueue(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                // Set before showBanners and reset if showBanners
                                                // throws, so the next pull-down refresh retries the
                                                // banner load.
                                                adLoaded = true;
                                                showBanners(adverts);
                                            } catch (Exception e) {
                                                adLoaded = false;
                                                if (Base.isDebug) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                        
                                    });
                                }else{
                                    post(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                adLoaded = true;
                                                showBanners(adverts);
                                            } catch (Exception e) {
                                                adLoaded = false;
                                                if (Base.isDebug) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }

                                    });
                                }

                            }
                        }

                        @Override
                        public void onError(JSONObject object, ErrorInfo error) {
                            // Cleared so the next pull-down refresh starts another banner load.
                            // The error state is shown only when there is no response object and
                            // no earlier banners.
                            adLoaded = false;
                            if (object == null && (adverts == null || adverts.length < 1)) {
                                // 如果焦点图还没有加载出来，网络不可用，则将其下拉到隐藏状态
                                listView.notifyNetError();
                            }
                        }
                    });
        }
    }

    /**
     * @param startY    日期，格式如 2011-08-03 即 20110803
     * @param endY      日期，格式同上
     * @param ignoreDay 为true时剩余天数为0也多计一个月
     * @return int  宝宝月龄
     */
    protected int calculateAgeMonths(long startY, long endY, boolean ignoreDay) {
        // Adds years times 12 and months as returned by BaseBabyUtil.calBabyAge, skipping
        // non-positive parts, then adds one for the current month. With ignoreDay true, a day
        // count of 0 also adds one. Example: 1 year, 2 months, 0 days gives 15 with ignoreDay and
        // 14 without. A null map gives 0.
        int m = 0;
        Map<String, Integer> ageData = BaseBabyUtil.calBabyAge(startY, endY);
        if (ageData != null) {
            int y = ageData.get("yearOfAge").intValue();
            if (y > 0) {
                m += 12 * y;
            }
            int monthOfAge = ageData.get("monthOfAge").intValue();
            if (monthOfAge > 0) {
                m += monthOfAge;
            }
            int dayOfAge = ageData.get("dayOfAge").intValue();
            if (ignoreDay) {
                if (dayOfAge >= 0) {
                    m++;
                }
            } else {
                if (dayOfAge > 0) {
                    m++;
                }
            }
        }
        return m;
    }

    /**
     * Must run after initListView because it adds a header to listView. It runs before addAdView,
     * so the banner container is the first header and sits above the ad view.
     */
    private void initScrollBanner() {
        scrollLayout = new ScrollLayout(getContext());
        scrollLayout.setTag("");

        // Wrapper header whose visibility showBanners turns on together with the strip.
        headerContainer = new LinearLayout(getContext());
        headerContainer.addView(scrollLayout);
        listView.getRefreshableView().addHeaderView(headerContainer);

        scrollLayout.setOnSingleTouchListener(new ScrollLayout.OnSingleTouchListener() {

            @Override
            public void onSingleTouch() {

                // Index of the banner currently centred in the strip. It is used to fetch the
                // tapped Advert from the strip's adapter.
                int cur = scrollLayout.getMiddleVisibilityPosition();
                int totalPage = scrollLayout.getAdapter() == null ? 0 : scrollLayout.getAdapter().getCount();
                if (cur > totalPage) {
                    return;
                }

                Advert item = (Advert) scrollLayout.getAdapter().getItem(cur);
                // The click count report runs on its own thread, so the navigation below does not
                // wait for it.
                new ClickTrackerThread(item);
                Log.e("tag_ad", " sourceType ="+item.sourceType);
                // sourceType selects the report: AD_ofNative calls submitAction and AD_ofCqZh
                // calls reportAdDetail. Any other value sends neither.
                if(AD_ofNative == item.sourceType){
                    ForumApi.getInstance().submitAction(item.getId(), "", "forumBanner");
                }else if(AD_ofCqZh == item.sourceType) {
                	ForumApi.getInstance().reportAdDetail(item.getId(), "", item.thirdAdId, item.saleType);
                }
                // An id that is not numeric is recorded as -1.
                PageTracker.getInstance().recordEvent(
                        MiscUtils.parseLongOr(item.getId(), -1),
                        new String[]{Base.getTopActivity().getClass().getSimpleName(),
                        PageTracker.TrackEvent.FORUM_BANNER.toKey()});
                String topic_id = item.getTopic_id();
                // A topic id other than empty or "0" opens the topic in-app. In that case click
                // trackers, deeplink and link URL are not used.
                if (!TextUtils.isEmpty(topic_id) && !"0".equals(topic_id)) {
                    Intent intent = new Intent(getContext(), TopicDetailActivity.class);
                    intent.putExtra("is_from_group", true);
                    intent.putExtra("topic_id", topic_id);
                    getContext().startActivity(intent);
                } else {
                    if(item.click_trackers != null && item.click_trackers.size() > 0){
                        String macroX = item.downX;
                        String macroY = item.downY;
                        String macroX1 = item.upX;
                        String macroY1 = item.upY;
                        Random rand = new Random();
                        // Uses the last touch position recorded by the touch listener, or random
                        // values when none was recorded (0). The ranges are x in [120, width-61]
                        // and y in [40, 40+(width-20)/2-1], for example 120..1019 and 40..569 on a
                        // 1080-pixel screen. Up coordinates default to the down ones, and none of
                        // these values are reset after a click.
                        double x = downX > 0 ? downX : rand.nextInt(getScreenWidth() - 180) + 120;
                        double y = downY > 0 ? downY : rand.nextInt((getScreenWidth()- 20) / 2) + 40;
                        double x1 = upX > 0 ? upX : x;
                        double y1 = upY > 0 ? upY : y;
                        
                        // Each tracker URL gets every non-empty placeholder replaced, in the order
                        // x, y, x1, y1, timestamp, and is then requested through prefetchUrl.
                        for (String tracker : item.click_trackers) {
                            if(!TextUtils.isEmpty(macroX)){
                                tracker = tracker.replace(macroX, String.valueOf(x));
                            }
                            if(!TextUtils.isEmpty(macroY)){
                                tracker = tracker.replace(macroY, String.valueOf(y));
                            }
                            if(!TextUtils.isEmpty(macroX1)){
                                tracker = tracker.replace(macroX1, String.valueOf(x1));
                            }
                            if(!TextUtils.isEmpty(macroY1)){
                                tracker = tracker.replace(macroY1, String.valueOf(y1));
                            }
                            if(!TextUtils.isEmpty(item.ts)){
                                tracker = tracker.replace(item.ts, String.valueOf(System.currentTimeMillis()));
                            }
                            ForumApi.getInstance().prefetchUrl(tracker);
                        }
                    }
                    /*deeplink没有打开时才打开跳转地址
                     * */
                    boolean deeplinkopened = false;
                    // The deeplink is tried first. The web link opens only when there is no
                    // deeplink or AdLauncher.handleAdClick returned false.
                    if(!TextUtils.isEmpty(item.deeplink)){
                        deeplinkopened = AdLauncher.handleAdClick(item, scrollLayout.getContext());
                    }
                    if(!deeplinkopened){
                        String link = item.getLinkurl();
                        if (!TextUtils.isEmpty(link)) {
                            // Opens the web page through an implicit intent on the action string.
                            // FLAG_ACTIVITY_NEW_TASK is set before MiscUtils.startNewTask is
                            // called.
                            Intent intent = new Intent();
                            intent.setAction("com.obnolio.ubaby.activity.web.PubWebActivity");
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            intent.putExtra("banner_id", item.getId());
                            intent.putExtra("tag_url", link);
                            intent.putExtra("com.obnolio.dayima.action.from_type", "");
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            MiscUtils.startNewTask(intent);
                        }
                    }
                }

            }
        });
        // Returns false so ScrollLayout still gets every event for swiping and single-tap
        // detection. The listener only records the down and up coordinates read by onSingleTouch.
        scrollLayout.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getX();
                        downY = event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        upX = event.getX();
                        upY = event.getY();
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Runs on the UI thread from the banner callback. The strip is sized to screen width by
     * width*16/32, which is half the width, for example 1080 by 540.
     */
    private final void showBanners(final Advert[] adverts) {
        final ScrollLayout scrollLayout = this.scrollLayout;
        scrollLayout.setVisibility(VISIBLE);
        headerContainer.setVisibility(VISIBLE);
        scrollLayout.setLayoutParams(new LinearLayout.LayoutParams(getScreenWidth(), (getScreenWidth() * 16) / 32));
        scrollLayout.invalidate();
        scrollLayout.setBanners(adverts);
        scrollLayout.requestLayout();
        // Reports each page as it becomes current. Page 0 is reported directly at the end of this
        // method and does not touch adClickCounts.
        scrollLayout.setPageChangeListener(new ScrollLayout.OnPageChangeListener() {

            @Override
            public void onPageChanged(int page) {
                if (scrollLayout.getAdapter() == null || scrollLayout.getAdapter().getCount() <= page) {
                    return;
                }

                if (!(scrollLayout.getAdapter().getItem(page) instanceof Advert)) {
                    return;
                }
                Advert curPage = (Advert) scrollLayout.getAdapter().getItem(page);
                PageTracker.getInstance().recordEvent(
                        MiscUtils.parseLongOr(curPage.getId(), -1),
                        new String[]{Base.getTopActivity().getClass().getSimpleName(),
                        PageTracker.TrackEvent.APP_FORUM_SHOWBANNER.toKey()});
                if(AD_ofNative == curPage.sourceType){
                    ForumApi.getInstance().submitAction(curPage.getId(), "", "shoppingBanner");
                }else if(AD_ofCqZh == curPage.sourceType) {
                	ForumApi.getInstance().reportAdDetail(curPage.getId(), "", curPage.thirdAdId, curPage.saleType);
                }
                
                if(!TextUtils.isEmpty(curPage.monitorLink)){
                    ForumApi.getInstance().prefetchUrl(curPage.monitorLink);
                }
                Integer clkCount  = adClickCounts.get(page);
                // Impression trackers fire when the stored count for this page index is missing,
                // below 1 or above 60, and the count then increases by one. Traced: the first show
                // fires and stores 1, shows that read 1 through 60 do not fire, and the show that
                // reads 61 and every later one fire.
                if((clkCount == null || clkCount < 1 || clkCount > 60) && curPage.imp_trackers != null && curPage.imp_trackers.size() > 0){
                    for (String tracker : curPage.imp_trackers) {
                        ForumApi.getInstance().prefetchUrl(tracker);
                    }
                }
                if(clkCount != null && clkCount >= 1){
                    // Counts are kept by page index, not by advert id, and are kept when new
                    // banners are loaded.
                    adClickCounts.put(page, ++ clkCount);
                }else{
                    adClickCounts.put(page, 1);
                }
            }

        });

        // Reports the first page right away with the same calls the page listener makes, firing
        // its impression trackers without any count check.
        if(adverts != null && adverts.length > 0){
            if((scrollLayout.getAdapter() != null && scrollLayout.getAdapter().getCount() > 0)){
                if(!(scrollLayout.getAdapter().getItem(0) instanceof Advert)){
                    return;
                }
                Advert curPage = (Advert) scrollLayout.getAdapter().getItem(0);
                PageTracker.getInstance().recordEvent(
                        MiscUtils.parseLongOr(curPage.getId(), -1),
                        new String[]{Base.getTopActivity().getClass().getSimpleName(),
                        PageTracker.TrackEvent.APP_FORUM_SHOWBANNER.toKey()});
                if(AD_ofNative == curPage.sourceType){
                    ForumApi.getInstance().submitAction(curPage.getId(), "", "shoppingBanner");
                }else if(AD_ofCqZh == curPage.sourceType) {
                	ForumApi.getInstance().reportAdDetail(curPage.getId(), "", curPage.thirdAdId, curPage.saleType);
                }

                if(!TextUtils.isEmpty(curPage.monitorLink)){
                    ForumApi.getInstance().prefetchUrl(curPage.monitorLink);
                }
                if(curPage.imp_trackers != null && curPage.imp_trackers.size() > 0){
                    for (String tracker : curPage.imp_trackers) {
                        ForumApi.getInstance().prefetchUrl(tracker);
                    }
                }
            }
        }
    }

    /**
     * sourceType codes compared in the tap and page-show handlers. AD_ofNative selects
     * submitAction and AD_ofCqZh selects reportAdDetail.
     */
    private final int AD_ofNative = 1;
    private final int AD_ofCqZh = 2;

    /**
     * Set once in the constructor.
     */
    private String dateline;

    /**
     * Wrapper around the banner strip, kept so showBanners can make the whole header visible.
     */
    LinearLayout headerContainer;
    /**
     * Last ACTION_DOWN and ACTION_UP positions in the strip's coordinates, written by the touch
     * listener. A value of 0 means no touch was recorded, and onSingleTouch then uses random
     * coordinates.
     */
    float downX;
    float downY;
    float upX;
    float upY;
    /**
     * Show counter per banner page index, used by the page-change listener to decide when
     * impression trackers fire.
     */
    SparseArray<Integer> adClickCounts = new SparseArray<Integer>();

    protected int getScreenWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) (getContext())).getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Reads the width from the Activity's default display, so a context that is not an
        // Activity throws ClassCastException.
        return dm.widthPixels;
    }

    /**
     * 点焦点广告，上报点击
     */
    private final class ClickTrackerThread extends Thread {

        private Advert ad;

        /**
         * Starts itself on construction. run makes a synchronous request on this background thread
         * and catches every exception, so a failed report has no effect on the UI.
         */
        private ClickTrackerThread(Advert advert) {
            ad = advert;
            start();
        }

        @Override
        public void run() {
            try {
                ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
                String url = "";
                String action = "modifyBannerClickCount";
                // A topic id of "self" marks list-ad clicks built by itemClickListener. Those are
                // sent as a statistic with a business code, the opt type and today's dateline. Any
                // other advert sends its banner id to the click count action.
                if("self".equals(ad.getTopic_id())){
                    url = "";
                    action = "statistc";
                    params.add(new BasicNameValuePair("", ad.getId()));
                    params.add(new BasicNameValuePair("busi_code","hotTopicListAD"));
                    params.add(new BasicNameValuePair("opt",ad.stsType));
                    params.add(new BasicNameValuePair("dateline",dateline));
                }else{
                    params.add(new BasicNameValuePair("bannerId", ad.getId()));
                }
                Object object = ApiClient.getInstance().requestSync(url, action, params);
                if (object != null) {
                    // 读取返回值,此处不需要处理
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * position counts the list headers, so the header count is subtracted to index items. For
     * example, position 3 with 2 headers gives items[1]. A tap on a header gives a negative index,
     * and the exception it throws is caught, so header taps do nothing here.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                int headerCount = listView.getRefreshableView().getHeaderViewsCount();
                ViewStateProvider itemData = items.get(position - headerCount);
                if (itemData == null) {
                    return;
                }

                // State type 0 with a TopicBean opens either its external link or the topic
                // detail. State type 1 with a GroupBean opens the group list. Any other item is
                // ignored.
                if (itemData.getStateType() == 0 && itemData instanceof TopicBean) {

                    TopicBean topicBean = (TopicBean) itemData;
                    if (topicBean != null) {
                        if (!TextUtils.isEmpty(topicBean.linkurl)) {//外部广告跳转
                            Intent intent = new Intent();
                            intent.setAction("com.obnolio.ubaby.activity.web.PubWebActivity");
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            intent.putExtra("banner_id", "-1");
                            intent.putExtra("tag_url", topicBean.linkurl);
                            intent.putExtra("com.obnolio.dayima.action.from_type", "");
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getContext().startActivity(intent);
                            // groupTitle2 serves as the id of a self click report, which is sent
                            // only when it is non-empty.
                            if (!TextUtils.isEmpty(topicBean.groupTitle2)) {
                                Advert advert = new Advert();
                                advert.setTopic_id("self");
                                advert.setId(topicBean.groupTitle2);
                                advert.stsType = "";
                                new ClickTrackerThread(advert);
                            }
                        } else {
                            Intent intent = new Intent(getContext(), TopicDetailActivity.class);
                            intent.putExtra("is_from_group", false);
                            intent.putExtra("forum_group_category", "hot");
                            intent.putExtra("topic_id", topicBean.id);
                            getContext().startActivity(intent);
                        }
                    }
                } else if (itemData.getStateType() == 1 && itemData instanceof GroupBean) {
                    //跳转圈子
                    GroupBean gb = (GroupBean) itemData;
                    if (gb != null) {
                        Intent intent = new Intent();
                        intent.putExtra("interest_group_identity", "0");
                        intent.putExtra("interest_group_groupid", gb.id);
                        intent.putExtra("interest_group_type", gb.type);
                        intent.setClass(getContext(), TabFactoryGroupicListActivity.class);
                        ((Activity) getContext()).startActivity(intent);
                    }
                }


            } catch (Exception e) {

            }


        }
    };

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        // Banner auto-play runs only while the window is visible and stops when it is hidden or
        // gone.
        if (visibility == View.VISIBLE) {
            if (scrollLayout != null) {
                scrollLayout.startAutoPlay();
            }
        } else {
            if (scrollLayout != null) {
                scrollLayout.stopAutoPlay();
            }
        }
        super.onWindowVisibilityChanged(visibility);
    }

    /**
     * Order matters: the provider needs the callback, loadData needs providerClasses, dataManager
     * and listView, and loadData creates the adapter before addAdView starts an ad fetch whose
     * callback calls adapter.notifyDataSetChanged.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initProviders();
        initListView();
        initScrollBanner();
        loadData();
        addAdView();
        new LoadBannerThread();
    }

    private void initProviders() {
        initResultCallback();
        // The callback is created first because HotTopicProvider takes it in its constructor, and
        // every list result is delivered through it.
        dataManager = new HotTopicProvider(HotTopicProvider.buildHotParams("0", null, null), resultCallback);
        // Item view providers passed to TopicListAdapter to render the rows.
        providerClasses = new ArrayList<Class<? extends ItemProvider>>();
        providerClasses.add(GroupHotTopicItemProvider.class);
        providerClasses.add(HotTopicUserViewProvider.class);
        providerClasses.add(DividerViewProvider.class);
    }

    private void initListView() {
        listView = (PullToRefreshListView) this.findViewById(R.id.mygrouptablist);
        listView.setIsDark(false);//init style
        listView.getRefreshableView().setSelector(android.R.color.transparent);
        listView.getRefreshableView().setDivider(getResources().getDrawable(android.R.color.transparent));
        // BOTH enables pull-down to reload from the first page and pull-up to load more.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            // 下拉刷新
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageNum = 0;
                // Both directions hand back the PageModel last read from the provider in
                // ListResultCallback before asking for data.
                dataManager.setPageModel(pageModel);
                isRefreshing = true;
                refreshData();
            }

            //如果到底的话就刷新
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // With isRefreshing false, the result of this refresh() call is appended to items
                // and pageNum increases.
                isRefreshing = false;
                dataManager.setPageModel(pageModel);
                dataManager.refresh();
            }
        });

        listView.setOnItemClickListener(itemClickListener);
    }

    private void refreshData() {
        // When offline and banners are already shown, the refresh stops with a message. With no
        // banners it continues, so a failing banner load can show the error state.
        boolean needLoadBanner = adverts == null || adverts.length < 1;
        if (!NetworkUtils.isActiveNetworkAvailable() && !needLoadBanner) {
            MiscUtils.logMessage(MiscUtils.getStringResource(R.string.public_refresh_net_err));
            listView.onRefreshComplete();
            return;
        }

        // The pull header is closed right away. ListResultCallback closes it again when the data
        // arrives.
        listView.onRefreshComplete();
        
        AdManager.getInstance().fetchAd("hot_ad", new AdLoadListener());
        dataManager.reset();
        // Starts a banner load only when no banners are marked as loaded.
        if(!adLoaded){
            new LoadBannerThread();
        }

    }

    /**
     * 回到列表顶部并下拉刷新
     */
    public void refresh() {
        if (listView != null) {
            listView.getRefreshableView().setSelection(0);
            listView.setRefreshing(true);
        }
    }

    private long getBannerUpdateInterval() {
        // 3*60*60*1000 = 10,800,000 ms, which is three hours.
        return 3 * 60 * 60 * 1000;
    }

    public void loadData() {
        showLoading();
        if (adapter == null) {
            // The adapter is created once and bound to the items list, so later calls reuse it.
            adapter = new TopicListAdapter(context, items, providerClasses);//ListAdapter
            listView.setAdapter(adapter);
        }
        dataManager.reset();
        // 显示加载对话框加载超时2分钟
        handler.sendEmptyMessageDelayed(10086, 1000 * 120);
    }

    /**
     * A field distinct from View.getHandler. It is bound to the looper of the thread constructing
     * the view and consumes every message. Message 10086 is the loading-timeout signal that
     * loadData schedules 120,000 ms ahead.
     */
    Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if (msg != null && msg.what == 10086) {
                if (loadingShown) {
                    hideLoading();
                }
            }
            return true;
        }
    });

    private void initResultCallback() {
        if (resultCallback == null) {
            resultCallback = new ListResultCallback();
        }
    }

    public void showLoading() {
        loadingShown = true;
        if (!getLoadingDialog().isShowing()) {
            getLoadingDialog().show();
        }
    }

    public void hideLoading() {
        loadingShown = false;
        if (getLoadingDialog().isShowing()) {
            getLoadingDialog().cancel();
        }
    }

    /**
     * Created lazily on first use with the loading text, then reused.
     */
    public LoadingDialog getLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getContext());
            loadingDialog.setMessage(MiscUtils.getStringResource(R.string.settext_3));
        }
        return loadingDialog;
    }

    /**
     * A non-null ad restores any collapsed padding, sets the ad and refreshes the adapter. The
     * view becomes visible here only after the first list result. A null ad hides the view with
     * GONE and a negative top padding equal to its height, and marks it hidden.
     */
    public class AdLoadListener implements AdManager.AdCallback {
        @Override
        public void onAdLoaded(AdInfo ad) {
            if(ad != null){
                if(adHidden){
                    adView.setPadding(0, 0, 0, 0);
                    adHidden = false;
                }
                if(!firstLoad){
                    adView.setVisibility(VISIBLE);
                }
                adView.setAd(ad);
                adapter.notifyDataSetChanged();
            }else {
                adView.setVisibility(GONE);
                if (adView.getHeight() != 0) {
                    adView.setPadding(0, -adView.getHeight(), 0, 0);
                }
                adHidden = true;
            }
        }

    }
    
    public class ListResultCallback implements ResultCallback<List<ViewStateProvider>> {
        @Override
        public void onResult(List<ViewStateProvider> result, Object data, int status) {
            // Every result hides the loading dialog, reveals the ad view unless it was collapsed,
            // ends firstLoad and finally closes the pull header, whatever the status.
            hideLoading();
            if (!adHidden) {
                adView.setVisibility(VISIBLE);
            }
            firstLoad = false;
            // Status 1001 with a result either replaces items (pageNum becomes 1) or appends them
            // (pageNum increases). For example, a refresh followed by two pull-ups gives 3, which
            // is written into the provider's PageModel.
            if (status == 1001) {
                int curSize = items.size();
                if (result != null) {
                    if (isRefreshing) {
                        pageNum = 1;
                        items.clear();
                    } else {
                        pageNum++;
                    }
                    boolean noBanner = adverts == null || adverts.length < 1;
                    // When there are no banners, the banner success handler never calls
                    // notifyAllOk, so it is called here.
                    if (noBanner) {
                        listView.notifyAllOk();
                    }
                    items.addAll(result);
                    adapter.notifyDataSetChanged();
                    pageModel = dataManager.getPageModel();
                    if (pageModel != null) {
                        pageModel.setCurrent_page_num(pageNum);
                    }
                } else if (curSize > 0) {
                    //数据没有加载到
                    if (isRefreshing && result == null) {
                        items.clear();
                        adapter.notifyDataSetChanged();
                        pageNum = 0;
                    } else {
                        MiscUtils.logMessage(MiscUtils.getStringResource(R.string.public_load_finish));
                    }
                } else {
                    // A null result with an empty list shows a message only when there are no
                    // banners either.
                    boolean noBanner = adverts == null || adverts.length < 1;
                    if (noBanner && curSize < 1) {//没有帖子也没有广告
                        MiscUtils.logMessage(MiscUtils.getStringResource(R.string.no_result_txt_1));
                        listView.notifyAllOk();
                    } else if (noBanner) {
                        MiscUtils.logMessage(MiscUtils.getStringResource(R.string.public_refresh_net_err));
                    }
                }
            } else if (status == 1004) {
                if (isRefreshing) {//刷新显示为空
                    items.clear();
                    adapter.notifyDataSetChanged();
                    pageNum = 0;
                }
            }
            listView.onRefreshComplete();
        }
    }

    /**
     * The posted check runs later on the UI thread, after the work already queued. A changed
     * stored nick triggers a pull-down refresh for the new account. Banners reload when
     * lastLoadTime is more than three hours old, for example when loaded at t and shown at t plus
     * 3 hours plus 1 ms.
     */
    public void onShown() {
        post(new Runnable() {

            @Override
            public void run() {
                //检测帐户是否发生变化
                String curNick = PrefsHelper.getString("user_nick");
                boolean needRefresh = !userNick.equals(curNick);
                if (needRefresh) {//内存中的数据为老用户数据。所以需要刷新
                    userNick = curNick;
                    hasUserNick = !TextUtils.isEmpty(userNick);
                    listView.setRefreshing(true);
                } else {
                    hasUserNick = !TextUtils.isEmpty(userNick);
                }

                if ((System.currentTimeMillis() - getBannerUpdateInterval()) > lastLoadTime) {
                    //超过更新间隔则重新加载焦点图
                    new LoadBannerThread();
                }

            }
        });

        // Auto-play restarts immediately, outside the posted check.
        if (scrollLayout != null) {
            scrollLayout.startAutoPlay();
        }
    }

    public void addAdView() {
        // Created INVISIBLE, so it keeps its header space until the first list result or a loaded
        // ad reveals it. It is added as the second header, after the banner container, and fetches
        // the same ad slot that refreshData reloads.
        adView = new FriendTextAdView(getContext(), adDataHolder);
        adView.setVisibility(View.INVISIBLE);
        AdManager.getInstance().fetchAd("hot_ad", new AdLoadListener());
        listView.getRefreshableView().addHeaderView(adView);
    }
    
}
