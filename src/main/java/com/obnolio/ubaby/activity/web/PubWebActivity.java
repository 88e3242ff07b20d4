/*
 * Hosts a WebView whose page URL comes from the launching intent or from a QR-code id that the
 * presenter resolves. It exposes a JavaScript bridge only to URLs that WebUrlChecker allows, and
 * routes in-app links to native screens. After a 200 ms debounce, each non-empty title change
 * drives a Jsoup fetch of the page. That page's meta tags set the right-hand link, the share data
 * and the quit/reopen back rules. Instances share a stack and an activityCount in
 * PubWebActivityStack, which decide when the close button shows and how closing unwinds several
 * pages. The presenter supplies the web clients, the request headers and the user-info JSON that
 * is injected after each load.
 */
package com.obnolio.ubaby.activity.web;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jakewharton.rxbinding.widget.RxTextView;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.obnolio.controller.analytics.PageTracker;
import com.obnolio.controller.analytics.PageTracker.TrackEvent;
import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.apinew.ApiConfig;
import com.obnolio.controller.dialog.ConfirmDialog;
import com.obnolio.controller.dialog.HtmlDialog;
import com.obnolio.controller.loading.LoadingDialog;
import com.obnolio.controller.medialib.YMVideoPlayerStandard;
import com.obnolio.controller.photochoser.permission.PermissionUtils;
import com.obnolio.controller.smartmvp.presenters.RequiresPresenter;
import com.obnolio.controller.task.LoadingTask;
import com.obnolio.controller.utils.AppResources;
import com.obnolio.dayima.v2.activity.group.TabFactoryGroupicListActivity;
import com.obnolio.dayima.v2.activity.sina.WBShareActivity;
import com.obnolio.dayima.v2.activity.topic.AddTopicActivity;
import com.obnolio.dayima.v2.activity.topic.CheckTopicLabelAct;
import com.obnolio.dayima.v2.activity.topic.KnowledgeAddTopicAct;
import com.obnolio.dayima.v2.activity.topic.TopicDetailActivity;
import com.obnolio.dayima.v2.activity.topic.util.PostUtil;
import com.obnolio.dayima.v2.activity.video.CircleRecordVideoActivity;
import com.obnolio.dayima.v2.model.PictureItem;
import com.obnolio.dayima.v2.model.impl.TopicBean;
import com.obnolio.dayima.v2.util.net.RetryCounter;
import com.obnolio.libcore.cache.load.BuildUtils;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.net.NetRequest;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.NetworkUtils;
import com.obnolio.libcore.util.text.StringUtils;
import com.obnolio.ubaby.Base;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.HomePageActivity;
import com.obnolio.ubaby.activity.alarm.AlarmActivity;
import com.obnolio.ubaby.activity.alarm.AlarmCareActivity;
import com.obnolio.ubaby.activity.baby.BabyFeedActivity;
import com.obnolio.ubaby.activity.baby.BabyGrowthActivity;
import com.obnolio.ubaby.activity.baby.albums.AlbumGuideActivity;
import com.obnolio.ubaby.activity.baby.albums.BabyAlbumIndexActivity;
import com.obnolio.ubaby.activity.calendar.CalendarCardWeekActivity;
import com.obnolio.ubaby.activity.calendar.CalendarWeekActivity;
import com.obnolio.ubaby.activity.calendar.FetalToolsActivity;
import com.obnolio.ubaby.activity.chat.SelfZoneTabActivity;
import com.obnolio.ubaby.activity.chat.XMPointsRankActivity;
import com.obnolio.ubaby.activity.contraction.ContractionMainActivity;
import com.obnolio.ubaby.activity.course.ButtonHelper;
import com.obnolio.ubaby.activity.diary.DiaryShowList;
import com.obnolio.ubaby.activity.doctor.AskAboutDoctorActivity;
import com.obnolio.ubaby.activity.doctor.ChooseDoctorActivity;
import com.obnolio.ubaby.activity.doctor.DoctorInfoDetailActivity;
import com.obnolio.ubaby.activity.doctor.DoctorTalkDetailActivity;
import com.obnolio.ubaby.activity.knowledge.KnowledgeActivity;
import com.obnolio.ubaby.activity.knowledge.KnowledgeCategoryActivity;
import com.obnolio.ubaby.activity.knowledge.KnowledgeListActivity;
import com.obnolio.ubaby.activity.knowledge.KnowledgePointActivity;
import com.obnolio.ubaby.activity.knowledge.KnowledgeVideoListAct;
import com.obnolio.ubaby.activity.live.DoctorOnlineListAct;
import com.obnolio.ubaby.activity.live.LiveHomeActivity;
import com.obnolio.ubaby.activity.message.MessageCenterActivity;
import com.obnolio.ubaby.activity.newshopmall.ProductSpecialListActivity;
import com.obnolio.ubaby.activity.newshopmall.RelevantProductListAct;
import com.obnolio.ubaby.activity.newshopmall.productdetail.BrandProductDetailActivity;
import com.obnolio.ubaby.activity.newshopmall.productdetail.ProductNewDetailActivity;
import com.obnolio.ubaby.activity.newshopmall.productdetail.ProductReviewActivity;
import com.obnolio.ubaby.activity.newshopmall.producttry.ProductTryListActivity2;
import com.obnolio.ubaby.activity.newshopmall.producttry.ProductTryMyReportActivity;
import com.obnolio.ubaby.activity.newshopmall.producttry.ProductTryMyTryListActivity;
import com.obnolio.ubaby.activity.newshopmall.producttry.ProductTryReportActivity;
import com.obnolio.ubaby.activity.order.OrderPayActivity;
import com.obnolio.ubaby.activity.setting.AfterSetAccountActivity;
import com.obnolio.ubaby.activity.setting.BindPhone;
import com.obnolio.ubaby.activity.setting.PrepareSetAccountActivity;
import com.obnolio.ubaby.activity.setting.SetAccountActivity;
import com.obnolio.ubaby.activity.setting.SetReceiveAddress;
import com.obnolio.ubaby.activity.setting.SetUbaby;
import com.obnolio.ubaby.activity.shopmall.special.ShowSubjectActivity;
import com.obnolio.ubaby.activity.shopmall.special.SpecialSubjectListAct;
import com.obnolio.ubaby.activity.shopmall.special.SubjectCategoryActivity;
import com.obnolio.ubaby.activity.user.LoginAndReg;
import com.obnolio.ubaby.activity.user.LoginIntentFactory;
import com.obnolio.ubaby.activity.userservice.MemberProductDetailActivity;
import com.obnolio.ubaby.activity.userservice.MembersMallActivity;
import com.obnolio.ubaby.activity.userservice.UserMemberCenterActivity;
import com.obnolio.ubaby.activity.userservice.mallorder.MallOrderDetailActivity;
import com.obnolio.ubaby.activity.userservice.mallorder.MallOrderListActivity;
import com.obnolio.ubaby.activity.vaccine.VaccineShowListAct;
import com.obnolio.ubaby.activity.video.ExpertVideoListActivity;
import com.obnolio.ubaby.activity.web.model.JSWebPageEvent;
import com.obnolio.ubaby.activity.web.model.PageData;
import com.obnolio.ubaby.activity.web.model.WebPageBridge;
import com.obnolio.ubaby.activity.web.presenter.PubWebPresenter;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20;
import com.obnolio.ubaby.model.User;
import com.obnolio.ubaby.receiver.NotificationHelper;
import com.obnolio.ubaby.receiver.NotificationHelper.NoticeType;
import com.obnolio.ubaby.views.components.progressbar.NumberProgressBar;
import com.obnolio.ubaby.views.components.progressbar.OnProgressBarListener;
import com.obnolio.ubaby.ximalaya.XiMaLaYaMainActivity;
import com.obnolio.ubaby.ximalaya.XimaLaYaAlbumActivity;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observer;
import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.apache.http.message.BasicNameValuePair;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Binds PubWebPresenter as this screen's presenter through the base Main class. The activity also
 * serves as the LoadingTask handler for picture uploads, as the title provider whose getShareUrl
 * exposes the current share link, and as the listener that hides the number progress bar once it
 * fills.
 */
@RequiresPresenter(PubWebPresenter.class)
public class PubWebActivity extends Main<PubWebPresenter> implements View.OnClickListener, LoadingTask.TaskHandler, TitleProvider, OnProgressBarListener {
    /**
     * Current page address. initWebLoading overwrites it with the tag_url extra, so it can become
     * null when that extra is absent. It is reassigned on reloads, on builder loads and on topic
     * results, and requestLocationPermission reads it to look for the GPS flag.
     */
    private String pageUrl = "http://pregnancy-app.example/";
    /**
     * Static, so one value is shared by every instance. Each onPageStarted raises it and each back
     * step in navigateBack lowers it. closeCurrentPage subtracts it from the shared activityCount
     * when more than one page is stacked.
     */
    private static int pageOpenCount = 0;
    private TextView titleView;
    private TextView rightText;
    private View leftButton;
    private WebView webView;
    private PictureItem shareBanner = new PictureItem();
    private String currentPageTag;
    private String extraUrl = null;
    private ProgressBar loadingProgressBar;
    /**
     * Reference to the shared PubWebActivityStack stack, or a new stack holding only this instance
     * when the shared one is null. finishAllActivities pops from it and removeFromStack removes
     * from it.
     */
    private Stack<PubWebActivity> activityStack;
    private View closeButton;
    /**
     * Set by routeUri before it opens native screens that change account or address data. onResume
     * then reloads whatever URL the WebView currently shows, with headers if allowed, and clears
     * the flag.
     */
    private boolean urlReloadPending = false;
    /**
     * Checked only when urlReloadPending is false. onResume reloads the page, first pushing fresh
     * user info when shouldClearCookies is also set, and then clears the flag.
     */
    private boolean userInfoRefresh = false;
    /**
     * True when the current page supplied share data, either through a share=1 query parameter or
     * through HYMShare meta tags. It decides whether the share button is shown after the meta
     * parse.
     */
    private boolean hasShareInfo = false;
    private TextView shareButton;
    /**
     * Written on the LoadingTask worker by doInBackground and read in onPostExecute. It is reset
     * to null before each upload, so null afterwards means the upload produced no picture URL.
     */
    private String uploadedPicUrl;
    private LoadingDialog loadingDialog;
    /**
     * Category sent as cat_name with an upload. pickImage sets it, and doInBackground falls back
     * to hym_up_pic when it is empty.
     */
    private String uploadCatName;
    /**
     * Set only by the re-login route. It makes onResume push user info to the page before
     * reloading, and makes onDestroy wipe every WebView cookie.
     */
    public boolean shouldClearCookies = false;
    /**
     * Share payload for the current page, built from the URL query or from meta tags. Null means
     * there is nothing to share, and getShareUrl then returns null.
     */
    private TopicBean shareBean = null;
    /**
     * Read once from preferences (0 when unset) and passed with currentPageTag into the
     * presenter's user-info JSON after every page load.
     */
    private long babyBirthday = 0;

    /**
     * Holds the full-screen view a page requests, usually video. customView is non-null only while
     * that view is shown, and isCustomViewShowing, handleBack and showCustomView all rely on that.
     */
    private FrameLayout fullscreenContainer;
    private View customView;
    private WebChromeClient.CustomViewCallback customViewCallback;
    /**
     * Static handoff from the share callback to onResume. shareLogData receives the shared data
     * and shareLogState the share result. When the state is 1 and the data is non-empty, onResume
     * passes the data to the page's shareLog function and resets both fields.
     */
    public static String shareLogData;
    public static int shareLogState = 0;

    /**
     * Fake load progress. progressTimer adds 2 every 100 ms, onPageFinished jumps it to 100, and
     * reaching its max hides it through onProgressChange. onDestroy cancels the timer.
     */
    private NumberProgressBar progressBar;
    private Timer progressTimer;
    /**
     * Origin and callback of a page's geolocation request. onRequestPermissionsResult answers the
     * callback with the permission outcome, and the rationale dialog shows the origin.
     */
    private String geoOrigin;
    private GeolocationPermissions.Callback geoCallback;
    /**
     * Object added to the page as JSAndroidBridge for allowed URLs. onCreate registers
     * jsEventObserver on it, so bridge messages arrive in WebEventObserver.update.
     */
    protected JSWebPageEvent jsBridgeEvent;
    /**
     * Search source taken from the launch intent and forwarded with every QR-code lookup.
     */
    private String searchHotSource;
    /**
     * Push id parsed from the pushId extra, with 0 as the fallback. A positive value marks the
     * screen as opened from a push when it resumes.
     */
    private long pushId = 0;

    /**
     * Setup runs in a fixed order. The presenter must hold this view before push tracking runs.
     * initViews must come before initWebLoading, because the timer and configureWebView use the
     * progressBar and webView found there.
     */
    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        setTitleBarVisible(false);

        // A missing or non-numeric extra falls back to 0, which onResume treats as not opened from
        // a push.
        pushId = MiscUtils.parseLongOr(getIntent().getStringExtra("pushId"), 0);
        int from = MiscUtils.parseIntOr(getIntent().getStringExtra("from"), 0);
        getPresenter().takeView(this);
        getPresenter().handlePushRecord(from, pushId);

        // Reuses the shared stack when one exists, so pages opened from one another can later be
        // unwound together by finishAllActivities.
        activityStack = PubWebActivityStack.activityStack;
        if (activityStack == null) {
            activityStack = new Stack<>();
        }
        activityStack.push(this);
        babyBirthday = PrefsHelper.getLong("user_baby_birthday", 0);
        jsBridgeEvent = new JSWebPageEvent();
        // Registering before initViews and initWebLoading means bridge events from the first page
        // already reach the observer.
        jsBridgeEvent.registerObserver(jsEventObserver);

        initViews();
        initWebLoading();
    }

    /**
     * A relaunch carrying a QR-code id loads the new target through the presenter. Push tracking
     * is then repeated with pushId and from parsed again.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String qrcodeId = intent.getStringExtra("com.obnolio.ubaby.action.from_type");
        if (!TextUtils.isEmpty(qrcodeId)) {
            getPresenter().loadQrcodeUrl(qrcodeId, true, searchHotSource);
        }
        pushId = MiscUtils.parseLongOr(getIntent().getStringExtra("pushId"), 0);
        int from = MiscUtils.parseIntOr(getIntent().getStringExtra("from"), 0);
        getPresenter().handlePushRecord(from, pushId);
    }

    /**
     * Registers this page with WebUrlChecker and starts the fake progress timer. It then reads the
     * launch extras and takes one of three paths: no URL, where it does a QR lookup or finishes;
     * an author page opened while anonymous, where it sends the user to log-in and finishes; or a
     * normal load.
     */
    private void initWebLoading() {
        WebUrlChecker.getInstance().setWebPage(this);
        progressTimer = new Timer();
        // The first tick comes after 500 ms and then one every 100 ms, each adding 2, so 50 ticks
        // (about 5 seconds) add 100 unless onPageFinished fills the bar sooner. Timer tasks run
        // off the UI thread, hence the post through runOnUiThread.
        progressTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.incrementProgressBy(2);
                    }
                });
            }
        }, 500, 100);
        String qrcodeId = null;
        Intent startIntent = getIntent();
        if (startIntent != null) {
            // Opened from a system-message notification, so that notification is cleared.
            if (startIntent.hasExtra("message_source_notify")) {
                NotificationHelper.getInstance().cancel(NoticeType.SYS_MSG_PUSH.getCode());
            }
            pageUrl = startIntent.getStringExtra("tag_url");
            qrcodeId = startIntent.getStringExtra("com.obnolio.ubaby.action.from_type");
            searchHotSource = startIntent.getStringExtra("com.obnolio.ubaby.action.from_search_hot");
            extraUrl = startIntent.getStringExtra("extra_url");
        }
        // pageUrl is null or empty when tag_url is missing. A QR-code id is then the only way to
        // obtain a URL, and without one the screen closes at once.
        if (TextUtils.isEmpty(pageUrl)) {
            if (!TextUtils.isEmpty(qrcodeId)) {
                getPresenter().loadQrcodeUrl(qrcodeId, true, searchHotSource);
            } else {
                finish();
            }
        } else if (pageUrl.contains("anonymouse") && pageUrl.contains("author") && User.isAnonymouse()) {
            MiscUtils.logObjectDetail("亲，请先登录！");
            Intent intent = new Intent(ApplicationManager.getContext(), LoginAndReg.class);
            intent.putExtra("tag_pag_url", pageUrl);
            startActivity(intent);
            finish();
        } else {
            // The useGeoLocation test also matches useGeoLocationAndGPS, which
            // requestLocationPermission later checks to ask for location services as well.
            loadPageUrl(pageUrl.contains("useGeoLocation"));
        }
    }

    /**
     * Lets the presenter consume the URL as an app scheme first. Only when handleSchemeUrl returns
     * false is the WebView configured and the page loaded.
     */
    private void loadPageUrl(boolean gpsMode) {
        if (!getPresenter().handleSchemeUrl(pageUrl, false)) {
            configureWebView(gpsMode);
        }
    }
    
    /**
     * Sets up the WebView and loads pageUrl. Mixed content, the custom user agent, the user info
     * appended by ButtonHelper, the presenter headers and the JSAndroidBridge interface apply only
     * when WebUrlChecker allows the final URL. Any other URL loads with a null header map and no
     * bridge.
     */
    private void configureWebView(boolean geoMode) {
        webView.requestFocus();

        WebSettings settings = webView.getSettings();
        if (settings != null) {
            settings.setPluginState(WebSettings.PluginState.ON);
            settings.setJavaScriptEnabled(true);// 能够调用脚本
            settings.setDomStorageEnabled(true);// 开启 DOM storage API 功能
            settings.setGeolocationEnabled(true);// 开启地理定位
            settings.setJavaScriptCanOpenWindowsAutomatically(true);// 能够自动打开窗口
            settings.setAllowFileAccess(false);// WebView中不可使用file域的URL
            settings.setDatabaseEnabled(true);
            settings.setSaveFormData(false);
            settings.setAppCacheEnabled(true);
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
            settings.setLoadWithOverviewMode(true);//缩放至屏幕的大小
            settings.setUseWideViewPort(true);
            // Before KitKat, images are held back while the page loads, and onPageFinished
            // switches them on once it is done. KitKat and later load images straight away.
            if(BuildUtils.hasKitKat()){
                settings.setLoadsImagesAutomatically(true);
            }else{
                settings.setLoadsImagesAutomatically(false);
            }

            settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        }
        // Downloads are not saved by the WebView. The URL goes to whatever app handles ACTION_VIEW
        // for it.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
        webView.setVisibility(View.VISIBLE);
        // Kept in a field so that exitFullscreenVideo can ask the same client to hide a
        // full-screen view.
        this.chromeClient = getPresenter().getBrowserClient(geoMode);
        webView.setWebChromeClient(chromeClient);
        webView.setWebViewClient(getPresenter().getPageClient());
        
        // extraUrl is appended before the allow check, so the check sees the full address. For
        // example, pageUrl ending in ?a=1 plus extraUrl &b=2 is checked and loaded as ?a=1&b=2.
        if (!TextUtils.isEmpty(extraUrl)) {
            pageUrl += extraUrl;
        }
        Map<String, String> headers = null;
        final boolean allow = WebUrlChecker.getInstance().isAllowedUrl(pageUrl);
        if (allow) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && settings != null) {
                settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }
            updateUserAgent();
            // User info is added to the URL only inside the allowed branch, so pages that fail the
            // check never receive it in their address.
            pageUrl = ButtonHelper.getInstance().appendUserInfoWithNick(pageUrl);
            headers = getPresenter().getHeaders();
            webView.addJavascriptInterface(jsBridgeEvent, "JSAndroidBridge");
        }
        // loadUrl with a null header map sends no extra headers. This is the case for every URL
        // that failed the allow check.
        webView.loadUrl(pageUrl, headers);
        //请求地理定位权限
        if(geoMode){
            requestLocationPermission(Manifest.permission.ACCESS_COARSE_LOCATION, 2304);
        }
    }

    /**
     * Blanks the page before finishing and resumes WebView timers. Those timers are shared by
     * every WebView in the process, so a pause left over from onPause would otherwise also freeze
     * other pages.
     */
    @Override
    public void finish() {
        if (webView != null) {
            webView.loadData("", "text/html", "utf-8");
            webView.resumeTimers();
        }
        super.finish();
    }

    /**
     * Tears down in order: cancel the progress timer, clear cookies if a re-login was requested,
     * empty the full-screen container, stop loading, detach both clients and destroy the WebView.
     * webView is set to null, so later callbacks that check it do nothing.
     */
    @Override
    protected void onDestroy() {
        if (progressTimer != null) {
            progressTimer.cancel();
        }
        if (webView != null) {
            if (shouldClearCookies) {
                clearCookies();
            }
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            fullscreenContainer.removeAllViews();
            webView.stopLoading();
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // fromPush is set before super.onResume so the base class sees it during its own resume
        // work.
        if (pushId > 0) {
            fromPush = true;
        }
        super.onResume();
        // Resumes the WebView through the reflective helper, then restarts the process-wide
        // JavaScript timers that onPause paused.
        callWebViewMethod(webView, "onResume");
        webView.resumeTimers();
        
        // Picks up a shared stack created by another instance after this one started.
        if (PubWebActivityStack.activityStack != null) {
            activityStack = PubWebActivityStack.activityStack;
        }
        
        // Forces portrait unless a full-screen video has already switched to landscape, so a
        // resume during video keeps its orientation.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        boolean allow = false;
        Map<String, String> headers = null;
        // Returning from a native screen opened by routeUri reloads the URL the WebView is on now.
        // Headers are sent only if that URL is still allowed.
        if (urlReloadPending) {
            pageUrl = webView.getUrl();
            allow = WebUrlChecker.getInstance().isAllowedUrl(pageUrl);
            if (allow) {
                headers = getPresenter().getHeaders();
            }
            webView.loadUrl(pageUrl, headers);
            urlReloadPending = false;
        } else if (userInfoRefresh) {
            if (shouldClearCookies) {
                String userInfo = getPresenter().buildParamsJson(currentPageTag, babyBirthday).toString();
                // Each double quote becomes backslash plus quote, so the JSON survives being
                // embedded in the script text. For example, {"a":1} is written as {\"a\":1} and
                // reads back as {"a":1} in the page.
                userInfo = userInfo.replace("\"", "\\\"");
                // The typeof test inside try/catch makes the call a no-op on pages that define no
                // set_userinfo function.
                String script = "javascript:var str = '" + userInfo + "'; try{if(typeof(eval(set_userinfo))=='function'){set_userinfo(str);}}catch(e){}";
                // evaluateJavascript is available from KitKat onwards. Older versions run the same
                // script as a javascript: URL.
                if(BuildUtils.hasKitKat()){
                    webView.evaluateJavascript(script, new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                        }
                    });
                }else{
                    webView.loadUrl(script);
                }
            }
            webView.reload();
            userInfoRefresh = false;
        }
        try {
            Method method = webView.getClass().getMethod("onResume");
            method.invoke(webView, (Object[]) null);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        // The close button shows only when the shared count exceeds 2, the current URL did not
        // disable back, and the WebView has history. For example, a count of 0 followed by three
        // page starts gives 3, and the button shows if canGoBack is true.
        if (PubWebActivityStack.activityCount > 2 && backEnabled && webView.canGoBack()) {
            closeButton.setVisibility(View.VISIBLE);
        } else {
            closeButton.setVisibility(View.GONE);
        }
        // Delivers the result of a share made from this page to the page's shareLog function,
        // once, then resets the static handoff.
        if (!TextUtils.isEmpty(shareLogData) && shareLogState == 1) {
            String userInfo = shareLogData;
            String script = "javascript:var str = '" + userInfo + "'; try{if(typeof(eval(shareLog))=='function'){shareLog(str);}}catch(e){}";
            if(BuildUtils.hasKitKat()){
                webView.evaluateJavascript(script, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                    }
                });
            }else{
                webView.loadUrl(script);
            }
            shareLogData = "";
            shareLogState = 0;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops every player before pausing, so no video keeps playing behind another screen.
        YMVideoPlayerStandard.releaseAllVideos();
        callWebViewMethod(webView, "onPause");
        // Pauses JavaScript timers for every WebView in the process. onResume, finish and
        // onPostExecute resume them.
        webView.pauseTimers();
        try {
            Method method = webView.getClass().getMethod("onPause");
            method.invoke(webView, (Object[]) null);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

    }

    /**
     * Calls a public no-argument WebView method by name through reflection. A null WebView is
     * skipped, and any failure, including a missing method, is swallowed.
     */
    private void callWebViewMethod(WebView webView, String methodName) {
        if (webView != null) {
            try {
                Method method = WebView.class.getMethod(methodName);
                method.setAccessible(true);
                method.invoke(webView);
            } catch (Exception e) {
            }
        }

    }

    /**
     * Replaces the user agent with the app's own string from ApiConfig. configureWebView calls it
     * only for allowed URLs, and it is public so that other code can refresh it.
     */
    public void updateUserAgent() {
        if (webView != null) {
            String newUserAgent = ApiConfig.getUserAgent(true);
            webView.getSettings().setUserAgentString(newUserAgent);
        }
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return true;
    }

    /**
     * Share link of the current page, or null while no share data is known.
     */
    @Override
    public String getShareUrl() {
        return shareBean != null ? shareBean.shareUrl : null;
    }

    public boolean isCustomViewShowing() {
        return customView != null;
    }

    /**
     * Relies on chromeClient, which configureWebView sets, to hide the full-screen view.
     */
    public void exitFullscreenVideo() {
        chromeClient.onHideCustomView();
    }

    /**
     * While true, onPageFinished keeps the current title instead of copying the page title.
     * lockTitle sets it, and every back step clears it.
     */
    private boolean titleFixed = false;

    /**
     * Back order: leave full-screen video first; otherwise go back through page history and the
     * quit rules. The title lock is always released.
     */
    private void handleBack() {
        titleFixed = false;
        if (isCustomViewShowing()) {
            exitFullscreenVideo();
        } else if(webView!=null){
        	navigateBack();
        }
    }

    /**
     * Applies the quit and reopenurl rules taken from meta tags or the bridge. quit=yes first
     * opens reopenUrl, when set, in a new PubWebActivity and then finishes every stacked page. Any
     * other non-empty quit value leaves quitPending as it was, and an empty one clears it. Unless
     * quitting, the WebView steps back one history entry, or this page closes when there is no
     * history.
     */
    private void navigateBack() {
        
    	if (!TextUtils.isEmpty(quitFlagValue)) {
            if ("yes".equals(quitFlagValue)) {
                if (!TextUtils.isEmpty(reopenUrl)) {
                    // The replacement page is started before the stack is emptied, so it is not
                    // one of the activities being finished.
                    Intent intent = new Intent(this, PubWebActivity.class);
                    intent.putExtra("tag_url", reopenUrl);
                    startActivity(intent);
                }
                quitPending = true;
                finishAllActivities();
            }
        } else {
            quitPending = false;
        }
        
        if(!quitPending){
        	if (webView != null && webView.canGoBack()) {
                titleFixed = false;
                webView.goBack();
                // Both counters drop by one for each history step, mirroring the increments made
                // in onPageStarted.
                pageOpenCount--;
                PubWebActivityStack.activityCount--;
            }else{
            	closeCurrentPage();
            }
        }
    }

    /**
     * The back key always goes to handleBack and is reported as handled. Other keys fall through
     * to the base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean keyHandled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBack();
            keyHandled = true;
        } else {
            keyHandled = super.onKeyDown(keyCode, event);
        }
        return keyHandled;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result from the relaunched QR-code page carries a tag_url to show here.
        if (requestCode == topicRequestCode) {
            if (data != null) {
                String tempUrl = data.getStringExtra("tag_url");
                if (!TextUtils.isEmpty(tempUrl) && webView != null) {
                    pageUrl = tempUrl;
                    webView.loadUrl(tempUrl);
                    // Url已经加载 取消重置标志位
                    urlReloadPending = false;
                    if (PubWebActivityStack.activityCount > 2 && backEnabled && webView.canGoBack()) {
                        closeButton.setVisibility(View.VISIBLE);
                    } else {
                        closeButton.setVisibility(View.GONE);
                    }
                }
            }
        } else if (requestCode == pictureRequestCode) {
            // An upload starts only when the picker returns result code 1004 with a localPath
            // extra.
            if (resultCode == 1004) {
                if (data != null && data.hasExtra("localPath")) {
                    String path = data.getStringExtra("localPath");
                    uploadPicture(path);
                }
            }
        } else if (53 == requestCode) {
            if (resultCode == 83) {
                finishAllActivities();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shows a progress dialog that a touch outside cannot dismiss, and runs the upload as a
     * LoadingTask tagged uploadPicToNet. doInBackground and onPostExecute here act on that tag.
     */
    private void uploadPicture(final String path) {
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage("图片处理中…");
        loadingDialog.setCanceledOnTouchOutside(false);
        LoadingTask.create(this).setTag("uploadPicToNet").setParam(path).execute(this);
        loadingDialog.show();
    }

    /**
     * Request code used when routeUri relaunches this class for a QR code; onActivityResult loads
     * the returned tag_url.
     */
    private final int topicRequestCode = 0x88;
    /**
     * Request code for SelectedImgPopMenu; its result drives uploadPicture.
     */
    private final int pictureRequestCode = 0x7777;

    /**
     * Finds the views and makes this class their click listener. loadShareMeta subscribes to
     * titleView, so it must run after titleView has been found.
     */
    private void initViews() {
        // The left button sits inside the included top-bar layout, so it is looked up through that
        // container.
        leftButton = findViewById(R.id.pubweb_topbar_left_btn).findViewById(R.id.left_btn);
        rightText = (TextView) findViewById(R.id.rightTxt);
        titleView = (TextView) findViewById(R.id.webTopBarTitle);
        titleView.setFocusable(false);
        titleView.setEnabled(false);
        titleView.setClickable(false);
        shareButton = (TextView) findViewById(R.id.shareBtn);
        webView = (WebView) findViewById(R.id.webview);
        fullscreenContainer = (FrameLayout) findViewById(R.id.video_fullView);
        loadingProgressBar = (ProgressBar) findViewById(R.id.eventIconProgressBar);
        closeButton = findViewById(R.id.left_close_btn);
        leftButton.setOnClickListener(this);
        rightText.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        progressBar=(NumberProgressBar) findViewById(R.id.numberbar1);
        progressBar.setOnProgressBarListener(this);
        loadShareMeta();
    }

    /**
     * Written by the meta-tag parse on an io thread and by the bridge observer, and read on the UI
     * thread in navigateBack.
     */
    private String quitFlagValue;// 是否锁死页面不能返回
    private String reopenUrl;// 关闭自己,重新打开一个进行
    /**
     * Stays true after a quit=yes back press, so later back presses skip history navigation until
     * quitFlagValue is cleared.
     */
    private boolean quitPending = false;
    /**
     * False while the current URL contains notclosed. This keeps the close button hidden.
     */
    private boolean backEnabled = true;

    /**
     * Builds an Rx chain on title changes. Empty titles are dropped after the share state is
     * reset. A share=1 query fills shareBean. Unless the URL contains notparsehtm exactly once,
     * Jsoup fetches the page on an io thread and its meta tags set the link, share and quit
     * fields. The UI thread then shows or hides the share button and link text.
     */
    private void loadShareMeta() {
        RxTextView.textChanges(titleView)   // 监听标题变化
                .subscribeOn(AndroidSchedulers.mainThread())
                .debounce(200, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())    // 设置0.2s的处理延时
                .filter(new Func1<CharSequence, Boolean>() {
                    @Override
                    public Boolean call(CharSequence charSequence) {
                        // The reset runs for every debounced title, including empty ones, so a new
                        // page never inherits the previous page's share state.
                        shareBanner.memo = null;
                        shareBanner.linkUrl = null;
                        shareBean = null;
                        hasShareInfo = false;
                        return charSequence.length() > 0;   // 标题为空则不处理
                    }
                }).flatMap(new Func1<CharSequence, Observable<String>>() { // 返回需要解析的网页地址
                    @Override
                    public Observable<String> call(CharSequence charSequence) {
                        Observable<String> observable;

                        if (webView != null) {
                        	String purl = webView.getUrl();
                        	Uri uri = Uri.parse(purl);
                        	// For example, a URL with share=1&shareImgValue=7 sets hasShareInfo
                        	// and builds a bean using the WebView title as title and content, the
                        	// full URL as link, and 7 as id.
                        	String share = uri.getQueryParameter("share");
                        	if(TextUtils.equals("1", share)){
                        		hasShareInfo = true;
                        		if(shareBean == null){
                        			shareBean = new TopicBean();
                        		}
                        		shareBean.title = webView.getTitle();
                        		shareBean.content = webView.getTitle();
                        		shareBean.shareUrl = purl;
                        		shareBean.id = uri.getQueryParameter("shareImgValue");
                            }else{
                            	hasShareInfo = false;
                            }
                        	// A URL containing notparsehtm exactly once is not fetched; zero
                        	// occurrences, or two or more, are fetched. The empty string tells the
                        	// next stage to skip the fetch.
                        	int count = StringUtils.countOccurrences(purl, "notparsehtm");
                        	observable = count!=1 ? Observable.just(purl) : Observable.just("");
                        } else {
                            observable = Observable.just("");
                        }
                        return observable;
                    }
                }).observeOn(Schedulers.io())
                .flatMap(new Func1<String, Observable<PicturePageInfo>>() {
                    @Override
                    public Observable<PicturePageInfo> call(final String url) {
                        return Observable.create(new Observable.OnSubscribe<PicturePageInfo>() {
                            @Override
                            public void call(Subscriber<? super PicturePageInfo> subscriber) {
                                // An empty URL emits null. onSuccess then applies only the share=1
                                // data gathered from the URL.
                                if (TextUtils.isEmpty(url)) {
                                    if (subscriber!=null && !subscriber.isUnsubscribed()) {
                                        subscriber.onNext(null);
                                    }
                                } else {
                                    quitFlagValue = null;
                                    reopenUrl = null;
                                    Document doc = null;
                                    try {
                                        // A failed request leaves doc null. That is handled as a
                                        // page with no meta tags, which clears the quit and reopen
                                        // rules.
                                        doc = Jsoup.connect(url).get();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }

                                    Elements metas = doc != null ? doc.getElementsByTag("meta") : new Elements();
                                    if (metas.size() > 0) {
                                        shareBanner.memo = null;
                                        shareBanner.linkUrl = null;
                                        quitFlagValue = null;
                                        reopenUrl = null;
                                        // Share data taken from the share=1 query survives here,
                                        // because shareBean is cleared only when hasShareInfo is
                                        // still false.
                                        if(!hasShareInfo){
                                        	shareBean = null;
                                        }
                                        // Each recognised meta name sets one field.
                                        // HaoyunmaBtnName and HaoyunmaBtnLink set the right-hand
                                        // link, HYMShare tags fill the share bean, and quit and
                                        // reopenurl set the back rules. A repeated name keeps the
                                        // last value.
                                        for (Element e : metas) {
                                            if ("HaoyunmaBtnName".equals(e.attr("name"))) {
                                                shareBanner.memo = e.attr("content");
                                            } else if ("HaoyunmaBtnLink".equals(e.attr("name"))) {
                                                shareBanner.linkUrl = e.attr("content");
                                            } else if ("HYMShareTitle".equals(e.attr("name"))) {
                                            	if(shareBean == null){
                                    				shareBean = new TopicBean();
                                    			}
                                            	shareBean.title = e.attr("content");
                                            } else if ("HYMShareContent".equals(e.attr("name"))) {
                                            	if(shareBean == null){
                                    				shareBean = new TopicBean();
                                    			}
                                            	shareBean.content = e.attr("content");
                                            } else if ("HYMShareLink".equals(e.attr("name"))) {
                                            	if(shareBean == null){
                                    				shareBean = new TopicBean();
                                    			}
                                            	shareBean.shareUrl = e.attr("content");
                                            } else if ("HYMShareImg".equals(e.attr("name"))) {
                                            	if(shareBean == null){
                                    				shareBean = new TopicBean();
                                    			}
                                            	shareBean.icon = e.attr("content");
                                            } else if ("HYMShareImgValue".equals(e.attr("name"))) {
                                            	shareBean.id = e.attr("content");
                                            } else if ("quit".equals(e.attr("name"))) {
                                                quitFlagValue = e.attr("content");
                                            } else if ("reopenurl".equals(e.attr("name"))) {
                                                reopenUrl = e.attr("content");
                                            }
                                        }
                                        // Any HYMShare tag, or earlier share=1 data, makes the
                                        // page shareable.
                                        if(shareBean!=null){
                                        	hasShareInfo = true;
                                        }else{
                                        	hasShareInfo = false;
                                        }
                                    } else {
                                        quitFlagValue = null;
                                        reopenUrl = null;
                                    }

                                    if (subscriber!=null && !subscriber.isUnsubscribed()) {
                                        PicturePageInfo taskResult = new PicturePageInfo();
                                        // The result's title and url carry the quit and reopen
                                        // values. onSuccess uses the result only as a non-null
                                        // marker and reads shareBanner and hasShareInfo from the
                                        // fields directly.
                                        taskResult.title = quitFlagValue;
                                        taskResult.url = reopenUrl;
                                        taskResult.picture = shareBanner;
                                        subscriber.onNext(taskResult);
                                    }
                                }
                            }
                        }).onErrorReturn(new Func1<Throwable, PicturePageInfo>() {
                            @Override
                            public PicturePageInfo call(Throwable throwable) {
                                return null;
                            }
                        });
                    }
                }).subscribeOn(Schedulers.io()).onErrorResumeNext(new Func1<Throwable, Observable<? extends PicturePageInfo>>() {
                    @Override
                    public Observable<? extends PicturePageInfo> call(final Throwable throwable) {
                        return Observable.create(new Observable.OnSubscribe<PicturePageInfo>() {
                            @Override
                            public void call(Subscriber<? super PicturePageInfo> subscriber) {
                                if (subscriber!=null && !subscriber.isUnsubscribed()) {
                                	subscriber.onNext(null);
                                    subscriber.onError(new Throwable("parse error"));
                                }
                            }
                        });
                    }
                })
                .observeOn(AndroidSchedulers.mainThread()).compose(this.<PicturePageInfo>bindToLifecycle())
                .subscribe(new Action1<PicturePageInfo>() {
                    @Override
                    public void call(PicturePageInfo picturePageInfo) {
                        onSuccess(picturePageInfo);
                    }

                    public void onSuccess(PicturePageInfo result) {
                        if (loadingProgressBar.isShown()) {
                            loadingProgressBar.setVisibility(View.GONE);
                        }

                        // The right-hand text shows the button name only when both name and link
                        // are set. Tapping it loads the link.
                        if (result != null) {
                            if (TextUtils.isEmpty(shareBanner.memo) || TextUtils.isEmpty(shareBanner.linkUrl)) {
                                rightText.setText("");
                            } else {
                                rightText.setText(shareBanner.memo);
                            }
                            if (hasShareInfo) {//设置分享按钮的显示
                                shareButton.setVisibility(View.VISIBLE);
                            } else {
                                shareButton.setVisibility(View.GONE);
                            }

                        } else {
                            // Without a parse result, the share button reflects only the share=1
                            // data taken from the URL.
                            if (hasShareInfo && shareBean != null) {
                                shareButton.setVisibility(View.VISIBLE);
                            } else {
                                shareButton.setVisibility(View.GONE);
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        onError(throwable);
                    }

                    // Any stream error hides the spinner and the share button.
                    public void onError(Throwable e) {
                        if (loadingProgressBar.isShown()) {
                            loadingProgressBar.setVisibility(View.GONE);
                        }
                        shareButton.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Receives bridge events. A WebOpenURL whose action is video plays openUrl full screen after a
     * network check. Any other WebOpenURL only stores its openUrl and quit values for
     * navigateBack. Other event types are ignored.
     */
    private class WebEventObserver implements Observer {

        @Override
        public void update(java.util.Observable observable, Object data) {
            if (data instanceof WebPageBridge.WebOpenURL) {
                PageData pd = ((WebPageBridge.WebOpenURL) data).getPageData();
                if (TextUtils.equals("video", pd.action)) {
                    final int networkType = NetworkUtils.getNetworkTypeCode();
                    final String loadUrl = pd.openUrl;
                    // The network type and URL are captured first, and playback then moves to the
                    // main thread, because dialogs and the player must be created there.
                    Observable.just("play")
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Action1<String>() {
                                @Override
                                public void call(String action) {
                                    playVideo(action);
                                }

                                public void playVideo(String action) {
                                    // A negative type means no connection and shows only a
                                    // message. Type 0 plays at once. Any other type plays straight
                                    // away when the iswifiusingkey preference is 1; otherwise it
                                    // plays only after the user confirms the data-usage dialog.
                                    // Both paths that play on such a type set allowMobileData
                                    // first.
                                    if (networkType < 0) {
                                        MiscUtils.logObjectDetail("网络联接已断开,请检查网络!");
                                    } else if (networkType == 0) {
                                        YMVideoPlayerStandard.startFullscreen(PubWebActivity.this,
                                                YMVideoPlayerStandard.class
                                                , loadUrl, "",
                                                "nofullscreenButton");
                                    } else {
                                        int i = PrefsHelper.getInt("iswifiusingkey", 0);
                                        if (i == 1) {
                                            MiscUtils.logObjectDetail("正在使用移动流量播放");
                                            YMVideoPlayerStandard.allowMobileData = true;
                                            YMVideoPlayerStandard.startFullscreen(getContext(), YMVideoPlayerStandard.class, loadUrl, "",
                                                    "nofullscreenButton");
                                        } else {
                                            HtmlDialog dialog = new HtmlDialog(getContext(), "温馨提示",
                                                    "您当前正在使用移动网络,继续播放将消耗流量", false, true);
                                            dialog.setPositiveText("播放");
                                            dialog.setNegativeText("关闭");
                                            dialog.setPositiveListener(new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    YMVideoPlayerStandard.allowMobileData = true;
                                                    YMVideoPlayerStandard.startFullscreen(getContext(), YMVideoPlayerStandard.class,
                                                            loadUrl, "", "nofullscreenButton");
                                                }
                                            });
                                            dialog.setNegativeListener(new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {

                                                }
                                            });
                                            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                                @Override
                                                public void onCancel(DialogInterface dialog) {

                                                }
                                            });
                                            dialog.show();
                                        }
                                    }
                                }
                            });
                } else {
                    // These values take effect on the next back press through navigateBack.
                    reopenUrl = pd.openUrl;
                    quitFlagValue = pd.quit;
                    Log.e("tag_web", "reopenurl = " + reopenUrl + " quit = " + quitFlagValue);
                }
            }
        }
    }

    /**
     * Observer registered on jsBridgeEvent in onCreate.
     */
    WebEventObserver jsEventObserver = new WebEventObserver();

    /**
     * Opens a native screen chosen by openWay from comma-separated parameters. topiccategory reads
     * the second parameter and the other ways read the first. For example, topiccategory with a,12
     * opens the group list for 12. An unknown openWay opens nothing, but closeCurrent still closes
     * this page.
     */
    public void openInternalPage(String openWay, String parameters, boolean closeCurrent) {

        String[] params = parameters.split(",");

        if ("topic".equals(openWay)) {
            Intent intent = new Intent(this, TopicDetailActivity.class);
            intent.putExtra("topic_id", params[0]);
            intent.putExtra("topic_ext", getIntent().getStringExtra("topic_ext"));
            startActivity(intent);
        } else if ("topiccategory".equals(openWay)) {
            Intent intent = new Intent(this, TabFactoryGroupicListActivity.class);
            intent.putExtra("interest_group_groupid", params[1]);
            startActivity(intent);
        } else if ("tip_id".equals(openWay)) {
            Intent intent = new Intent(Base.getAppContext(), KnowledgeActivity.class);
            intent.putExtra("knowledge_id", "" + params[0]);
            startActivity(intent);
        } else if ("knowledge_id".equals(openWay)) {
            Intent it = new Intent(Base.getAppContext(), KnowledgeActivity.class);
            it.putExtra("knowledge_id", params[0]);
            startActivity(it);
        }

        if (closeCurrent) {
            closeCurrentPage();
        }
    }

    /**
     * With no shared stack, or only one page in it, clears the shared stack and count and
     * finishes. Otherwise it subtracts this page's pageOpenCount from activityCount and removes
     * and finishes only this instance; for example, a count of 5 with pageOpenCount 2 leaves 3.
     */
    private void closeCurrentPage() {
        if (PubWebActivityStack.activityStack == null || PubWebActivityStack.activityStack.size() == 1) {// 只有当前页面单独存在，关闭就是关闭自己
            PubWebActivityStack.activityStack = null;
            PubWebActivityStack.activityCount = 0;
            finish();
        } else {// 有多个页面
            PubWebActivityStack.activityCount -= pageOpenCount;
            removeFromStack(this);
        }
    }

    /**
     * Same as openInternalPage with closeCurrent set, so this page always closes after the target
     * opens.
     */
    public void openInternalPageAndClose(String openWay, String parameters) {
        openInternalPage(openWay, parameters, true);
    }

    @Override
    public void onClick(View view) {
        int clickId = view.getId();
        if (clickId == R.id.left_btn) {
            handleBack();
        } else if (clickId == R.id.rightTxt) {
            // Loads the link from the HaoyunmaBtnLink meta tag. Nothing happens while that link is
            // empty.
            if (!TextUtils.isEmpty(shareBanner.linkUrl)) {
                webView.loadUrl(shareBanner.linkUrl);
            }
        } else if (clickId == R.id.shareBtn) {
            // The share callback only records the result and data in the static fields. onResume
            // forwards them to the page when the user comes back.
            getPresenter().shareTopic(shareBean, currentPageTag, new WBShareActivity.ShareCallback() {
                @Override
                public void onShareResult(int result, String error) {
                    shareLogState = result;
                    WebUrlChecker.getInstance().logShareResult(String.valueOf(result), shareLogData);
                }

                @Override
                public void onShareFinished(String shareData) {
                    shareLogData = shareData;
                }
            });
        } else if (clickId == R.id.left_close_btn) {
            // The close button finishes this page alone or the whole stack, and then resets the
            // shared state so the next PubWebActivity starts with a fresh stack and count.
            if (activityStack == null || activityStack.size() == 1) {
                finish();
            } else {
                finishAllActivities();
            }
            PubWebActivityStack.activityCount = 0;
            PubWebActivityStack.activityStack = null;
        } else if (clickId == R.id.refreshPageViewBtn) {
            reloadPage();
        } else if (clickId == R.id.copyWebUrlViewBtn) {
            copy();
        } else if (clickId == R.id.openNewPageViewBtn) {
            openInExternalBrowser();
        }
    }

    /**
     * Runs on the LoadingTask worker. It compresses the picked image with arguments 1600 and 80,
     * posts it as pic[] with cat_name to app/update_pic, and on errno 0 keeps the first returned
     * picture URL. It always returns null; the outcome is passed back through uploadedPicUrl.
     */
    @Override
    public Object doInBackground(String tag, Object param, LoadingTask.ProgressCallback callback) {
        try {
            if ("uploadPicToNet".equals(tag)) {
                try {
                    String path = (String) param;
                    uploadedPicUrl = null;
                    List<BasicNameValuePair> pairs = new ArrayList<>();
                    if (TextUtils.isEmpty(uploadCatName)) {
                        uploadCatName = "hym_up_pic";
                    }
                    pairs.add(new BasicNameValuePair("cat_name", uploadCatName));
                    ArrayList<NetRequest> files = new ArrayList<>();
                    NetRequest netRequest = new NetRequest();
                    // When compression returns null, nothing is uploaded and uploadedPicUrl stays
                    // null, so onPostExecute only dismisses the dialog.
                    byte[] data = AppResources.compressImage(path, 1600, 80);
                    if (data != null) {
                        netRequest.setBody(data);
                        netRequest.setName("jpeg");
                        netRequest.setUrl("pic[]");
                        files.add(netRequest);
                        JSONObject json = ApiClient.getInstance().requestSync("app", "update_pic", pairs, files);
                        if (json != null) {
                            if (json.getInt("errno") == 0) {
                                JSONArray array = json.getJSONArray("pic");
                                // Expected response shape: {"errno":0,"pic":[{"pic":"u1"}]} yields
                                // u1. Any other errno leaves the URL null.
                                uploadedPicUrl = array.getJSONObject(0).getString("pic");
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("tag_web", " parseHtml e = " + e);
        }
        return null;
    }

    /**
     * Does nothing once onDestroy has nulled webView. It dismisses the dialog and, when a picture
     * URL exists, passes {"pic": url} as a string to the page's set_pic function after resuming
     * the timers that onPause may have stopped.
     */
    @Override
    public void onPostExecute(String tag, Object result, boolean cancel, float spent) {
        if (webView != null) {
            if ("uploadPicToNet".equals(tag)) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                if (!TextUtils.isEmpty(uploadedPicUrl)) {
                    JSONObject json = new JSONObject();
                    try {
                        webView.resumeTimers();
                        json.put("pic", uploadedPicUrl);
                        webView.loadUrl("javascript:set_pic('" + json.toString() + "')");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Pops and finishes every page on the stack, including this one when it is present. The size
     * is read once, so the loop pops exactly that many entries. Any exception, such as a null
     * stack, ends the work silently.
     */
    public void finishAllActivities() {
        try {
            int length = activityStack.size();
            for (int i = 0; i < length; i++) {
                activityStack.pop().finish();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Removes the given page from the stack and finishes it. Failures are swallowed, and a null
     * activity is ignored.
     */
    public void removeFromStack(Activity activity) {
        if (activity != null) {
            try {
                activityStack.remove(activity);
                activity.finish();
            } catch (Exception e) {

            }
        }
    }

    /**
     * Hides the number bar once it reaches its max, whether the timer got there or onPageFinished
     * set 100.
     */
    @Override
    public void onProgressChange(int current, int max) {
        if (current == max) {
            progressBar.setVisibility(View.GONE);
        }
    }

    public NumberProgressBar getProgressBar(){
        return this.progressBar;
    }
    
    /**
     * A title change here also starts the debounced share-meta parse in loadShareMeta.
     */
    public void setTitleText(String title) {
        titleView.setText(title);
    }

    /**
     * Keeps the current title over page titles until the next back step.
     */
    public void lockTitle() {
        titleFixed = true;
    }

    /**
     * Set in configureWebView and used by exitFullscreenVideo. It is null until a page has been
     * configured.
     */
    private PubWebPresenter.BrowserClient chromeClient;

    /**
     * Called at the start of each page load. It records the URL and decides bridge exposure per
     * URL, so moving to an unlisted page removes JSAndroidBridge. It also raises both page counts,
     * hides the share button until the meta parse shows it again, and disables close when the URL
     * contains notclosed.
     */
    public void onPageStarted(final String url) {
        this.currentPageTag = url;
        if (WebUrlChecker.getInstance().isAllowedUrl(url)) {
            webView.addJavascriptInterface(jsBridgeEvent, "JSAndroidBridge");
        } else {
            webView.removeJavascriptInterface("JSAndroidBridge");
        }
        pageOpenCount++;
        if (shareButton.isShown()) {
            shareButton.setVisibility(View.GONE);
        }
        PubWebActivityStack.activityCount++;
        if (!TextUtils.isEmpty(currentPageTag) && currentPageTag.contains("notclosed")) {
            backEnabled = false;
        } else {
            backEnabled = true;
        }
    }

    /**
     * Switches on images held back before KitKat and copies the page title unless it is locked. It
     * pushes user info to set_userinfo, hides the spinner, updates the close button, and fills the
     * progress bar, which then hides it.
     */
    public void onPageFinished(WebView view, final String loadUrl) {
        if (!webView.getSettings().getLoadsImagesAutomatically()) {
            webView.getSettings().setLoadsImagesAutomatically(true);
        }
        // Copying the title is what triggers loadShareMeta, so a locked or empty title skips the
        // share-meta parse for this page.
        if (!titleFixed && !TextUtils.isEmpty(view.getTitle())) {
            setTitleText(view.getTitle());
        }
        int count = StringUtils.countOccurrences(loadUrl, "notparsehtm");
        if (count == 1) {
        } else if (WebUrlChecker.getInstance().isAllowedUrl(loadUrl)) {
        }
        // currentPageTag was set by onPageStarted, so the JSON describes the page that just
        // finished.
        String userInfo = getPresenter().buildParamsJson(currentPageTag, babyBirthday).toString();
        userInfo = userInfo.replace("\"", "\\\"");
        String script = "javascript:var str = '" + userInfo + "'; try{if(typeof(eval(set_userinfo))=='function'){set_userinfo(str);}}catch(e){}";
        if(BuildUtils.hasKitKat()){
            webView.evaluateJavascript(script, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                }
            });
        }else{
            webView.loadUrl(script);
        }
        loadingProgressBar.setVisibility(View.GONE);
        if (PubWebActivityStack.activityCount > 2 && backEnabled && webView.canGoBack()) {
            closeButton.setVisibility(View.VISIBLE);
        } else {
            closeButton.setVisibility(View.GONE);
        }
        progressBar.setProgress(100);
    }

    /**
     * A second request while a view is already shown is refused at once through its callback.
     * Otherwise the WebView is hidden, the view goes into the full-screen container, and the
     * screen switches to landscape, which onResume preserves.
     */
    public void showCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        if (customView != null) {
            callback.onCustomViewHidden();
            return;
        }
        webView.setVisibility(View.INVISIBLE);
        fullscreenContainer.addView(view);
        customView = view;
        customViewCallback = callback;
        fullscreenContainer.setVisibility(View.VISIBLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    /**
     * Reverses showCustomView: portrait, remove and clear the view, hide the container, notify the
     * callback, and show the WebView again. With nothing shown it does nothing.
     */
    public void hideCustomView() {
        if (customView == null) {
            return;
        }
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        customView.setVisibility(View.GONE);
        fullscreenContainer.removeView(customView);
        customView = null;
        fullscreenContainer.setVisibility(View.GONE);
        customViewCallback.onCustomViewHidden();
        webView.setVisibility(View.VISIBLE);
    }

    /**
     * Without closeCurrent, the URL loads in place with no headers, and onPageStarted then decides
     * bridge exposure. With closeCurrent, the URL replaces pageUrl and goes through loadPageUrl
     * with geolocation on, which reconfigures the WebView. An empty URL finishes the screen.
     */
    public void loadUrlFromBuilder(StringBuilder builder, boolean closeCurrent) {
        if (webView != null) {
            if (!closeCurrent) {
                webView.loadUrl(builder.toString());
            } else {
                pageUrl = builder.toString();
                if (TextUtils.isEmpty(pageUrl)) {
                    finish();
                    return;
                } else {
                    loadPageUrl(true);
                }
            }
        }
    }

    /**
     * Sets both reload flags that onResume acts on. urlReloadPending wins when both are true.
     */
    public void setReloadFlags(boolean urlReloadPending, boolean userInfoRefresh) {
        this.urlReloadPending = urlReloadPending;
        this.userInfoRefresh = userInfoRefresh;
    }

    public void dismissPage() {
        closeCurrentPage();
    }

    /**
     * The category is stored before the picker opens, so the upload started from onActivityResult
     * sends it.
     */
    public void pickImage(String categoryName) {
        uploadCatName = categoryName;
        Intent selectImage = new Intent(getContext(), SelectedImgPopMenu.class);
        startActivityForResult(selectImage, pictureRequestCode);
    }

    /**
     * Routes with stayCurrent false, so every case that consults stayCurrent still closes this
     * page afterwards.
     */
    public void openUri(URI uri, String target) {
        routeUri(uri, target, false);
    }

    /**
     * Maps an in-app URI to a native screen. cleanQuery is target with the URI's query deleted by
     * StringUtils.delete, and only a non-empty remainder is routed. A positive case number
     * launches its screen and then closes this page while finishThis is true. Zero or less shows
     * an upgrade message and closes unless stayCurrent is set. Exceptions are logged and
     * swallowed.
     */
    public void routeUri(URI parmUri, String target, boolean stayCurrent) {
        try {
            String hostName = parmUri.getHost();
            String cleanQuery = StringUtils.delete(target, parmUri.getQuery());
            if (StringUtils.isNotEmpty(cleanQuery)) {

                // A knowledge_id occurring exactly once forces case 2, whatever the host. For
                // example, a query with knowledge_id=9 opens KnowledgeActivity for 9. Otherwise
                // WebUrlChecker maps the host to a case number.
                int matchPathValue = (StringUtils.countOccurrences(cleanQuery, "knowledge_id") == 1) ? 2
                        : (WebUrlChecker.getInstance().getTopicId(hostName));

                HashMap<String, String> params = WebUrlChecker.getInstance().parseQuery(parmUri);
                if (matchPathValue > 0) {
                    // finishThis starts true, so any case that leaves it alone closes this page.
                    // stayCurrent clears it only in the cases that test it.
                    boolean finishThis = true;
                    boolean run = true;
                    // Opens a topic only when id is present, adding topicFrom when given. Without
                    // id nothing opens, yet this page still closes.
                    if (matchPathValue == 1) {
                        // 帖子
                        if (StringUtils.isNotEmpty(params.get("id"))) {

                            if (stayCurrent) {
                                finishThis = false;
                                run = false;
                            }

                            Intent intent = new Intent(this, TopicDetailActivity.class);
                            intent.putExtra("topic_id", params.get("id"));
                            if (StringUtils.isNotEmpty(params.get("topicFrom"))) {
                                intent.putExtra("forum_group_category", params.get("topicFrom"));
                            }
                            intent.putExtra("topic_ext", getIntent().getStringExtra("topic_ext"));
                            startActivity(intent);
                        }
                    } else if (matchPathValue == 2) {// 百科
                        if (StringUtils.isNotEmpty(params.get("knowledge_id"))) {

                            if (stayCurrent) {
                                finishThis = false;
                                run = false;
                            }

                            Intent intent = new Intent(Base.getAppContext(), KnowledgeActivity.class);
                            intent.putExtra("knowledge_id", params.get("knowledge_id"));
                            startActivity(intent);
                        }
                    } else if (matchPathValue == 3) {//个人中心
                        // Cases 3 to 8 set urlReloadPending, so onResume reloads the current page
                        // with fresh headers once the user returns.
                        urlReloadPending = true;
                        finishThis = false;
                        Intent intent = new Intent(Base.getAppContext(), SelfZoneTabActivity.class);
                        intent.putExtra("knowledge_id", "100");
                        startActivity(intent);
                    } else if (matchPathValue == 4) {// 账户设置
                        urlReloadPending = true;
                        // Chooses the account screen by the mode from PostUtil: 1, 2, or any other
                        // value. Without a type parameter nothing opens and this page closes.
                        if (StringUtils.isNotEmpty(params.get("type"))) {
                            finishThis = false;
                            String ubabyMode = PostUtil.getUbabyMode();
                            Intent intent = new Intent();
                            // 1 备孕
                            if ("1".equals(ubabyMode)) {
                                intent.setClass(Base.getAppContext(), PrepareSetAccountActivity.class);
                            } else if ("2".equals(ubabyMode)) {
                                intent.setClass(Base.getAppContext(), SetAccountActivity.class);
                            } else {
                                intent.setClass(Base.getAppContext(), AfterSetAccountActivity.class);
                            }
                            intent.putExtra("knowledge_id", params.get("type"));
                            startActivity(intent);
                        }
                    } else if (matchPathValue == 5) {// 修改收货地址
                        urlReloadPending = true;
                        finishThis = false;
                        Intent intent = new Intent(Base.getAppContext(), SetReceiveAddress.class);
                        startActivity(intent);
                    } else if (matchPathValue == 6) {// 绑定手机
                        urlReloadPending = true;
                        finishThis = false;
                        Intent intent = new Intent(Base.getAppContext(), BindPhone.class);
                        startActivity(intent);
                    } else if (matchPathValue == 7) {//扫一扫
                        // Relaunches this class with the qcode for a result under
                        // topicRequestCode, and then closes this page through closeCurrentPage.
                        urlReloadPending = true;
                        finishThis = true;
                        Intent intent = new Intent();
                        intent.setClass(this, getClass());
                        intent.putExtra("com.obnolio.ubaby.action.from_type", params.get("qcode"));
                        startActivityForResult(intent, topicRequestCode);
                    } else if (matchPathValue == 8) {// 设置
                        urlReloadPending = true;
                        finishThis = false;
                        Intent intent = new Intent(Base.getAppContext(), SetUbaby.class);
                        intent.putExtra("knowledge_id", params.get("type"));
                        startActivity(intent);
                    } else if (matchPathValue == 9) {// Tools工具类型
                        // Tool shortcuts: the type parameter picks the screen. Each screen is
                        // tracked with its own fixed number plus pagesource, which falls back to
                        // 0. An unknown type opens nothing.
                        if (stayCurrent) {
                            finishThis = false;
                            run = false;
                        }
                        String type = params.get("type");
                        long pageSource = MiscUtils.parseLongOr(params.get("pagesource"), 0);
                        if ("knowledge".equals(type)) {// 百科
                            PageTracker.getInstance().track(new long[]{3L, pageSource}, new String[]{getContext().getClass().getSimpleName(), TrackEvent.MainPage_Discovery_Tools.toKey()});
                            Intent intent = new Intent(Base.getAppContext(), KnowledgeCategoryActivity.class);
                            startActivity(intent);
                        } else if ("remind".equals(type)) {// 提醒
                            PageTracker.getInstance().track(new long[]{10L, pageSource}, new String[]{getContext().getClass().getSimpleName(), TrackEvent.MainPage_Discovery_Tools.toKey()});
                            Intent intent = new Intent(getContext(), AlarmActivity.class);
                            MiscUtils.startActivityForResultSafe(intent, 53);
                        } else if ("babyMove".equals(type)) {// 胎动
                            PageTracker.getInstance().track(new long[]{1L, pageSource}, new String[]{getContext().getClass().getSimpleName(), TrackEvent.MainPage_Discovery_Tools.toKey()});
                            Intent intent = new Intent(getContext(), FetalToolsActivity.class);
                            MiscUtils.startActivityForResultSafe(intent, 53);
                        } else if ("messageCenter".equals(type)) {// 消息中心
                            PageTracker.getInstance().track(new long[]{11L, pageSource}, new String[]{getContext().getClass().getSimpleName(), TrackEvent.MainPage_Discovery_Tools.toKey()});
                            Intent intent = new Intent(getContext(), MessageCenterActivity.class);
                            MiscUtils.startActivityForResultSafe(intent, 53);
                        } else if ("babyGrowth".equals(type)) {// 成长
                            PageTracker.getInstance().track(new long[]{5L, pageSource}, new String[]{getContext().getClass().getSimpleName(), TrackEvent.MainPage_Discovery_Tools.toKey()});
                            Intent intent = new Intent(getContext(), BabyGrowthActivity.class);
                            MiscUtils.startActivityForResultSafe(intent, 53);
                        } else if ("babyVaccine".equals(type)) {// 疫苗
                            PageTracker.getInstance().track(new long[]{6L, pageSource}, new String[]{getContext().getClass().getSimpleName(), TrackEvent.MainPage_Discovery_Tools.toKey()});
                            Intent intent = new Intent(getContext(), VaccineShowListAct.class);
                            MiscUtils.startActivityForResultSafe(intent, 53);
                        } else if ("babyFeed".equals(type)) {// 喂养
                            PageTracker.getInstance().track(new long[]{4L, pageSource}, new String[]{getContext().getClass().getSimpleName(), TrackEvent.MainPage_Discovery_Tools.toKey()});
                            Intent intent = new Intent(getContext(), BabyFeedActivity.class);
                            MiscUtils.startActivityForResultSafe(intent, 53);
                        } else if ("userDiary".equals(type)) {// 日记本
                            // The diary needs a nickname. Without one the log-in screen opens in a
                            // new task instead.
                            if (PostUtil.isNickEmpty()) {
                                MiscUtils.startNewTask(new Intent(ApplicationManager.getContext(), LoginAndReg.class));
                            } else {//跳日记本展示
                                PageTracker.getInstance().track(new long[]{7L, pageSource}, new String[]{getContext().getClass().getSimpleName(), TrackEvent.MainPage_Discovery_Tools.toKey()});
                                Intent intent = new Intent(getContext(), DiaryShowList.class);
                                intent.putExtra("diaryShowType", 1);
                                MiscUtils.startActivityForResultSafe(intent, 53);
                            }
                        } else if ("antenatalCare".equals(type)) {// 产检提醒
                            PageTracker.getInstance().track(new long[]{9L, pageSource}, new String[]{getContext().getClass().getSimpleName(), TrackEvent.MainPage_Discovery_Tools.toKey()});
                            Intent intent = new Intent(getContext(), AlarmCareActivity.class);
                            MiscUtils.startActivityForResultSafe(intent, 53);
                        } else if ("hospitalClinic".equals(type)) {// 问医生
                            PageTracker.getInstance().track(new long[]{8L, pageSource}, new String[]{getContext().getClass().getSimpleName(), TrackEvent.MainPage_Discovery_Tools.toKey()});
                            Intent intent = new Intent(getContext(), AskAboutDoctorActivity.class);
                            MiscUtils.startActivityForResultSafe(intent, 53);
                        } else if ("contraction".equals(type)) {// 宫缩记录
                            PageTracker.getInstance().track(new long[]{14L, pageSource}, new String[]{getContext().getClass().getSimpleName(), TrackEvent.MainPage_Discovery_Tools.toKey()});
                            Intent intent = new Intent(getContext(), ContractionMainActivity.class);
                            MiscUtils.startActivityForResultSafe(intent, 53);
                        }
                    } else if (matchPathValue == 10) {// 百科首页无分类
                        // Opens the knowledge point list only when categoryId is present.
                        // tabPosition is added only when given.
                        if (StringUtils.isNotEmpty(params.get("categoryId"))) {
                            Intent intent = new Intent(getContext(), KnowledgePointActivity.class);
                            intent.putExtra("knowledge_tag_id", params.get("categoryId"));
                            intent.putExtra("knowledge_tag_name", params.get("typeName"));
                            if (StringUtils.isNotEmpty(params.get("tabPosition"))) {
                                intent.putExtra("knowledge_tab_position", params.get("tabPosition"));
                            }
                            MiscUtils.startActivityForResultSafe(intent, 53);
                        }
                    } else if (matchPathValue == 11) {// 百科首页子列表页跳转
                        if (StringUtils.isNotEmpty(params.get("upGradeId"))) {
                            Intent intent = new Intent(getContext(), KnowledgeListActivity.class);
                            intent.putExtra(KnowledgeListActivity.typeIdExtra, params.get("upGradeId"));
                            intent.putExtra(KnowledgeListActivity.levelIdExtra, params.get("gradeId"));
                            intent.putExtra(KnowledgeListActivity.titleExtra, params.get("typeName"));
                            MiscUtils.startActivityForResultSafe(intent, 53);
                        }
                    } else if (matchPathValue == 12) {// 相关讨论
                        if (StringUtils.isNotEmpty(params.get("groupId"))) {
                            Intent intent = new Intent(getContext(), KnowledgeAddTopicAct.class);
                            intent.putExtra("k_g_id", params.get("groupId"));
                            intent.putExtra("k_g_type", "7");
                            intent.putExtra("k_k_id", params.get("kid"));
                            intent.putExtra("related_title", params.get("title"));
                            MiscUtils.startActivityForResultSafe(intent, 53);
                        }
                    } else if (matchPathValue == 13) {// 给推荐话题
                        // Opens the related-topic composer with k_g_type 6, and only when
                        // upGradeId is present.
                        if (StringUtils.isNotEmpty(params.get("upGradeId"))) {
                            Intent intent = new Intent(getContext(), KnowledgeAddTopicAct.class);
                            intent.putExtra("k_g_id", params.get("groupId"));
                            intent.putExtra("k_g_type", "6");
                            intent.putExtra("k_k_id", params.get("kid"));
                            intent.putExtra("related_title", params.get("title"));
                            MiscUtils.startActivityForResultSafe(intent, 53);
                        }
                    } else if (matchPathValue == 14) {// 跳转帖子页
                        if (StringUtils.isNotEmpty(params.get("topicId"))) {
                            Intent intent = new Intent(this, TopicDetailActivity.class);
                            intent.putExtra("topic_id", params.get("topicId"));
                            startActivity(intent);
                        }
                    } else if (matchPathValue == 15) {// 跳转私信用户
                        // Private messaging uses an implicit intent by action name and default
                        // category, started as a new task, and requires userOpenId.
                        if (StringUtils.isNotEmpty(params.get("userOpenId"))) {
                            Intent intentSelfZoneTab = new Intent();
                            intentSelfZoneTab.setAction("com.obnolio.ubaby.activity.chat.SelfZoneTabActivity");
                            intentSelfZoneTab.addCategory(Intent.CATEGORY_DEFAULT);
                            intentSelfZoneTab.putExtra("im_receiver_uid", params.get("userOpenId"));
                            intentSelfZoneTab.putExtra("user_nick", params.get("userNick"));
                            MiscUtils.startNewTask(intentSelfZoneTab);
                        }
                    } else if (matchPathValue == 16) {// 跳转到购物导购
                        PageTracker.getInstance().track(new String[]{getContext().getClass().getSimpleName(), TrackEvent.Tools_Tools_ShoppingGuide.toKey()});
                        Intent intent = new Intent(getContext(), HomePageActivity.class);
                        intent.putExtra("fromPubWebActivity", true);
                        MiscUtils.startNewTask(intent);
                    } else if (matchPathValue == 17) {// 专题页
                        // Cases 17, 18 and 20 keep this page open only when stayCurrent is set.
                        if (stayCurrent) {
                            finishThis = false;
                            run = false;
                        }
                        Intent intent = new Intent(getContext(), ShowSubjectActivity.class);
                        intent.putExtra("subjectId", params.get("subjectId"));
                        MiscUtils.startActivityForResultSafe(intent, 53);
                    } else if (matchPathValue == 18) {// 商品详情页
                        if (stayCurrent) {
                            finishThis = false;
                            run = false;
                        }
                        Intent intent = new Intent(getContext(), ProductNewDetailActivity.class);
                        intent.putExtra("productId", params.get("productId"));
                        MiscUtils.startActivityForResultSafe(intent, 53);
                    } else if (matchPathValue == 19) {// 首页特殊入口到二级分类
                        Intent intent = new Intent(getContext(), SpecialSubjectListAct.class);
                        intent.putExtra("special_type", params.get("subjectType"));
                        intent.putExtra("special_type_id", params.get("typeId"));
                        intent.putExtra("special_title", params.get("typeTitle"));
                        MiscUtils.startActivityForResultSafe(intent, 53);
                    } else if (matchPathValue == 20) {// 充值支付显示链接
                        if (stayCurrent) {
                            finishThis = false;
                            run = false;
                        }
                        Intent intent = new Intent(getContext(), OrderPayActivity.class);
                        intent.putExtra("traceid", params.get("traceid"));
                        intent.putExtra("payType", params.get("payType"));
                        intent.putExtra("payPlatform", params.get("payPlatform"));
                        MiscUtils.startActivityForResultSafe(intent, 53);
                    } else if (matchPathValue == 21) {// 首页专家
                        long pageSource = MiscUtils.parseLongOr(params.get("pagesource"), 0);
                        if (pageSource > 0) {
                            PageTracker.getInstance().track(new long[]{12L, pageSource}, new String[]{getContext().getClass().getSimpleName(), TrackEvent.MainPage_Discovery_Tools.toKey()});
                        }
                        Intent intent = new Intent(getContext(), ExpertVideoListActivity.class);
                        MiscUtils.startActivityForResultSafe(intent, 53);
                    } else if (matchPathValue == 22) {// 直播跳转
                        PageTracker.getInstance().track(new String[]{getContext().getClass().getSimpleName(), TrackEvent.Topic_Topic_Live.toKey()});
                        Intent intent = new Intent(getContext(), LiveHomeActivity.class);
                        intent.putExtra("broadId", params.get("broadcastId"));
                        MiscUtils.startActivityForResultSafe(intent, 53);
                    } else if (matchPathValue == 23) {// 在线咨询
                        long pageSource = MiscUtils.parseLongOr(params.get("pagesource"), 0);
                        if (pageSource > 0) {
                            PageTracker.getInstance().track(new long[]{13L, pageSource}, new String[]{getContext().getClass().getSimpleName(), TrackEvent.MainPage_Discovery_Tools.toKey()});
                        }
                        Intent intent = new Intent(getContext(), DoctorOnlineListAct.class);
                        MiscUtils.startActivityForResultSafe(intent, 53);
                    } else if (matchPathValue == 24) {// 进入对话页
                        Intent chatIntent = new Intent(getContext(), DoctorTalkDetailActivity.class);
                        chatIntent.putExtra("questionId", params.get("questionId"));
                        chatIntent.putExtra("matchId", params.get("matchId"));
                        MiscUtils.startNewTask(chatIntent);
                    } else if (matchPathValue == 101) {// 消息中心
                        Intent intent = new Intent(getContext(), MessageCenterActivity.class);
                        intent.putExtra("fromPush", "true");
                        MiscUtils.startActivityForResultSafe(intent, 53);
                    } else if (matchPathValue == 25) {// 选择医生
                        // The doctor chooser opens only when questionId is present. clinicId alone
                        // is not enough.
                        Intent intent = new Intent(getContext(), ChooseDoctorActivity.class);
                        intent.putExtra("clinic_id", params.get("clinicId"));
                        if (!TextUtils.isEmpty(params.get("questionId"))) {
                            intent.putExtra("id", params.get("questionId"));
                            MiscUtils.startActivityForResultSafe(intent, 0);
                        }
                    } else if (matchPathValue == 26 || matchPathValue == 28) {// 关联商品
                        Intent intent = new Intent(getContext(), RelevantProductListAct.class);
                        // Cases 26 and 28 share one screen and differ only in productSource, 0 for
                        // 26 and 1 for 28.
                        intent.putExtra("productSource", matchPathValue == 26 ? 0 : 1);
                        if (!TextUtils.isEmpty(params.get("topicId"))) {
                            intent.putExtra("special_type_id", params.get("topicId"));
                        }
                        MiscUtils.startActivityForResultSafe(intent, 0);
                    } else if (matchPathValue == 27) {// 首页特殊入口跳转到二级分类
                        Intent intent = new Intent(getContext(), ProductSpecialListActivity.class);
                        intent.putExtra("special_title", params.get("specialTitle"));
                        if (!TextUtils.isEmpty(params.get("specialTypeId"))) {
                            intent.putExtra("special_type_id", params.get("specialTypeId"));
                            intent.putExtra("special_type", params.get("specialType"));
                            intent.putExtra("tabPosition", params.get("tabPosition"));
                            MiscUtils.startActivityForResultSafe(intent, 0);
                        }
                    } else if (matchPathValue == 29) {// 免费试用
                        Intent intent = new Intent(getContext(), ProductTryListActivity2.class);
                        MiscUtils.startActivityForResultSafe(intent, 0);
                    } else if (matchPathValue == 30) {// 我的试用
                        Intent intent = new Intent(getContext(), ProductTryMyTryListActivity.class);// 我的试用入口
                        intent.putExtra("qtype", params.get("qtype"));
                        MiscUtils.startActivityForResultSafe(intent, 0);
                    } else if (matchPathValue == 31) {// 专业报告
                        if (stayCurrent) {
                            finishThis = false;
                            run = false;
                        }
                        Intent intent = new Intent();
                        if ("self".equals(params.get("qtype"))) {// 表示我的报告跳转
                            intent.setClass(getContext(), ProductTryMyReportActivity.class);
                        } else {
                            intent.setClass(getContext(), ProductTryReportActivity.class);
                            intent.putExtra("productBrandIds", params.get("productBrandIds"));
                        }
                        MiscUtils.startActivityForResultSafe(intent, 0);
                    } else if (matchPathValue == 32) {// 申请免费试用
                        // Sets userInfoRefresh, so the page reloads when the user comes back from
                        // the trial application.
                        userInfoRefresh = true;
                        if (stayCurrent) {
                            finishThis = false;
                            run = false;
                        }
                        Intent intent = new Intent(getContext(), AddTopicActivity.class);// 申请免费试用
                        intent.putExtra("isEvaluating", "1");
                        intent.putExtra("group_result_category_id", 7);
                        if (!TextUtils.isEmpty(params.get("prodId"))) {
                            intent.putExtra("productId", params.get("prodId"));
                            intent.putExtra("experienceApplyNum", params.get("experienceApplyNum"));
                        }
                        MiscUtils.startActivityForResultSafe(intent, 0);
                    } else if (matchPathValue == 33) {// 重新登录
                        // Re-login sets both flags. onResume pushes fresh user info and reloads,
                        // and onDestroy clears all cookies.
                        userInfoRefresh = true;
                        shouldClearCookies = true;
                        if (stayCurrent) {
                            finishThis = false;
                            run = false;
                        }
                        Intent intent = new Intent(ApplicationManager.getContext(), LoginAndReg.class);
                        startActivity(intent);
                    } else if (matchPathValue == 34) {// 跳转到发帖页
                        // Without a nickname the log-in intent opens. An empty topicType opens the
                        // plain composer; any topicType opens the label picker with circle 7.
                        if (PostUtil.isNickEmpty()) {
                            Intent intent = LoginIntentFactory.createIntent(getContext());
                            startActivity(intent);
                            run = true;
                            finishThis = true;
                        } else {
                            String topicType = params.get("topicType");
                            Intent intent = new Intent();
                            if (TextUtils.isEmpty(topicType)) {// 为空就是正常点击加号一样
                                intent.putExtra("topic_circle", topicType);
                                intent.setClass(getContext(), AddTopicActivity.class);
                            } else {
                                intent.setClass(getContext(), CheckTopicLabelAct.class);
                                intent.putExtra("topic_circle", "7");
                            }
                            startActivity(intent);
                            run = true;
                            finishThis = true;
                        }
                    } else if (matchPathValue == 35) {// 跳转到音频列表
                        startActivity(new Intent(getContext(), XiMaLaYaMainActivity.class));
                        run = true;
                        finishThis = true;
                    } else if (matchPathValue == 36) {// 跳转到音频专辑详情
                        Intent intent = new Intent(getContext(), XimaLaYaAlbumActivity.class);
                        intent.putExtra("contenttypekey", MiscUtils.parseIntOr(params.get("type"), 1));
                        intent.putExtra("idcontenttypekey", MiscUtils.parseLongOr(params.get("id"), 0));
                        startActivity(intent);
                        run = true;
                        finishThis = true;
                    } else if (matchPathValue == 37) {// 跳转到医生主页
                        if (stayCurrent) {
                            finishThis = false;
                            run = false;
                        }
                        Intent intent = new Intent(getContext(), DoctorInfoDetailActivity.class);// 跳转到医生主页
                        intent.putExtra("doctorId", params.get("doctorId"));
                        MiscUtils.startNewTask(intent);
                    } else if (matchPathValue == 38) {// 跳转到积分排行
                        if (stayCurrent) {
                            finishThis = false;
                            run = false;
                        }
                        Intent intent = new Intent(getContext(), XMPointsRankActivity.class);
                        intent.putExtra("openuid", params.get("openuid"));
                        MiscUtils.startNewTask(intent);
                    } else if (matchPathValue == 39) {// 日历一周视图
                        if (stayCurrent) {
                            finishThis = false;
                            run = false;
                        }
                        Intent intentCalendar = new Intent(getContext(), CalendarCardWeekActivity.class);
                        intentCalendar.putExtra(CalendarWeekActivity.extraDateline, CalendarLogic20.getTodayDateline());
                        // The range handed to the week view is today's dateline minus and plus
                        // 10000, in CalendarLogic20's dateline units.
                        long startDateLine = CalendarLogic20.getTodayDateline() - 10000;
                        long endDateLine = CalendarLogic20.getTodayDateline() + 10000;
                        intentCalendar.putExtra(CalendarWeekActivity.extraEndTime, endDateLine);
                        intentCalendar.putExtra(CalendarWeekActivity.extraStartTime, startDateLine);
                        MiscUtils.startActivityForResultSafe(intentCalendar, 20);
                    } else if (matchPathValue == 40) {// 跳转到会员商品详情
                        Intent intent = new Intent(getContext(), MemberProductDetailActivity.class);
                        intent.putExtra("productId", params.get("id"));
                        MiscUtils.startNewTask(intent);
                        run = true;
                        finishThis = true;
                    } else if (matchPathValue == 41) {// 直接进入会员商城列表
                        Intent intent = new Intent(getContext(), MembersMallActivity.class);
                        MiscUtils.startNewTask(intent);
                        run = true;
                        finishThis = true;
                    } else if (matchPathValue == 42) {// 跳转百科视频列表页
                        Intent intent = new Intent(getContext(), KnowledgeVideoListAct.class);
                        MiscUtils.startNewTask(intent);
                        run = true;
                        finishThis = true;
                    } else if (matchPathValue == 43) {// 跳转视频录制页
                        Intent intent = new Intent(getContext(), CircleRecordVideoActivity.class);
                        MiscUtils.startNewTask(intent);
                        run = true;
                        finishThis = true;
                    } else if (matchPathValue == 44) {//会员专享
                        if (User.isAnonymouse()) {
                            Intent loginIntent = new Intent(getContext(), LoginAndReg.class);
                            startActivity(loginIntent);
                            run = true;
                            finishThis = true;
                        } else {
                            Intent memberCenterIntent = new Intent(getContext(), UserMemberCenterActivity.class);
                            startActivity(memberCenterIntent);
                            run = true;
                            finishThis = true;
                        }
                    } else if (matchPathValue == 45) {//主题分类页
                        Intent memberCenterIntent = new Intent(getContext(), SubjectCategoryActivity.class);
                        MiscUtils.startNewTask(memberCenterIntent);
                        run = true;
                        finishThis = true;
                    } else if (matchPathValue == 46) {//相册
                        // The album guide opens while the baby_album_guide preference is empty;
                        // after that, the album index opens.
                        String perfKey = PrefsHelper.getString("baby_album_guide");//相册
                        if (TextUtils.isEmpty(perfKey)) {
                            Intent intent = new Intent(getContext(), AlbumGuideActivity.class);
                            MiscUtils.startNewTask(intent);
                            run = true;
                            finishThis = true;
                        } else {
                            Intent intent = new Intent(getContext(), BabyAlbumIndexActivity.class);
                            MiscUtils.startNewTask(intent);
                            run = true;
                            finishThis = true;
                        }
                    } else if (matchPathValue == 47) {//跳转品牌商品详情
                        Intent intent = new Intent(getContext(), BrandProductDetailActivity.class);
                        intent.putExtra("shopId", params.get("id"));
                        MiscUtils.startNewTask(intent);
                        run = true;
                        finishThis = true;
                    } else if (matchPathValue == 48) {//跳转订单列表
                        if (User.isAnonymouse()) {
                            Intent loginIntent = new Intent(getContext(), LoginAndReg.class);
                            startActivity(loginIntent);
                            run = true;
                            finishThis = true;
                        } else {
                            Intent mallOrderIntent = new Intent(getContext(), MallOrderListActivity.class);
                            startActivity(mallOrderIntent);
                            run = true;
                            finishThis = true;
                        }

                    } else if (matchPathValue == 49) {//跳转到订单详情
                        if (User.isAnonymouse()) {
                            Intent loginIntent = new Intent(getContext(), LoginAndReg.class);
                            startActivity(loginIntent);
                            run = true;
                            finishThis = true;
                        } else {
                            Intent mallOrderDetailIntent = new Intent(getContext(), MallOrderDetailActivity.class);
                            mallOrderDetailIntent.putExtra("productOrderId", params.get("id"));
                            startActivity(mallOrderDetailIntent);
                            run = true;
                            finishThis = true;
                        }
                    }
                    else if(matchPathValue == 50){//进入购物实测分享
                        Intent intent = new Intent(getContext(),ProductReviewActivity.class);
                        intent.putExtra("fromShoppingPage",true);
                        startActivity(intent);
                        finishThis = true;
                        run = true;
                    }
                    else if (matchPathValue == 51) {// 拉起微信小程序
                        // Opens a mini program through the WeChat open SDK. When WeChat is not
                        // installed, a string resource is shown instead. path is optional, the
                        // release build type is requested, and this page closes either way.
                        IWXAPI api = WXAPIFactory
                                .createWXAPI(getContext(), "YOUR_WECHAT_APP_ID");
                        if (!api.isWXAppInstalled()) {
                            MiscUtils.logResource(R.string.aplacation_alert91);
                            run = true;
                            finishThis = true;
                        } else {
                            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                            req.userName = params.get("id"); // 小程序原始id
                            if (!TextUtils.isEmpty(params.get("path"))) {
                                req.path = params.get("path");
                            }
                            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 正式版
                            api.sendReq(req);
                            run = true;
                            finishThis = true;
                        }
                    }
                    // Every case that leaves finishThis true ends here, which closes this page or
                    // removes it from the shared stack.
                    if (finishThis) {
                        closeCurrentPage();
                    }
                } else {
                    // Non-positive case numbers mean the host is not routed here. The message is
                    // shown and this page closes unless stayCurrent is set.
                    MiscUtils.logObjectDetail("此功能需要升级后才能使用！！！");
                    if (!stayCurrent) {
                        closeCurrentPage();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("tag_web", "e = " + e);
        }
    }

    /**
     * Removes every WebView cookie and then persists the change, using flush on Lollipop and later
     * and CookieSyncManager on older versions.
     */
    public void clearCookies() {
        CookieManager manager = CookieManager.getInstance();
        manager.removeAllCookie();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            manager.flush();
        } else {
            CookieSyncManager.createInstance(ApplicationManager.getContext());
            CookieSyncManager.getInstance().sync();
        }
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onEventMenuItemSelected(RetryCounter event) {
    }

    @Override
    public void onBackPressed() {
        // The video player gets the back press first, and the activity closes only if the player
        // did not consume it.
        if (!YMVideoPlayerStandard.backPress()) {
            super.onBackPressed();
        }
    }
    
    public void reloadPage(){
        webView.reload();
    }
    
    /**
     * Copies the current URL, which is null when nothing has loaded, to the clipboard.
     */
    public void copy(){
        String url = webView.getUrl();
        
        ClipboardManager mClipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        mClipboard.setText(url);
    }
    
    /**
     * First checks that some activity handles a browsable VIEW of a bare http URI. If so, the real
     * URL is sent with ACTION_VIEW; if not, the unfind_browser string is shown. An empty URL does
     * nothing.
     */
    public void openInExternalBrowser(){
        String url = webView.getUrl();
        if(!TextUtils.isEmpty(url)){
            List<ResolveInfo> systemApps = new ArrayList<>();
            
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            Uri contentUrl = Uri.parse("http://");
            intent.setDataAndType(contentUrl, null);
            
            final int count = getContext().getPackageManager().queryIntentActivities(intent, PackageManager.GET_RESOLVED_FILTER).size();
            
            if(count>0){
                Intent internetIntent = new Intent();
                internetIntent.setAction(Intent.ACTION_VIEW);    
                Uri content_url = Uri.parse(url);   
                internetIntent.setData(content_url);  
                startActivity(internetIntent);
            }else{
                MiscUtils.logMessage(MiscUtils.getStringResource(R.string.unfind_browser));
            }
        }
    }

    /**
     * Acts only when NetworkUtils.getNetworkState returns 1. A missing permission leads either to
     * a settings dialog, when a rationale is due, or to a request for coarse and fine location.
     * Only an already granted permission goes on to the GPS check, which applies to
     * useGeoLocationAndGPS URLs.
     */
    private void requestLocationPermission(String permissionName, int requestCode) {
        boolean locationPermission = false;
        if(NetworkUtils.getNetworkState(this) == 1) {
            if (ActivityCompat.checkSelfPermission(this, permissionName) !=
                    PackageManager.PERMISSION_GRANTED) {
                // Should we show an explanation?
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissionName)) {
                    // A null or empty origin becomes an empty prefix in the dialog text.
                    String source = TextUtils.isEmpty(geoOrigin) ? "" : geoOrigin;
                    String tips = String.format("%s 需要获取您的位置信息，去设置(设置-应用权限-位置信息-孕期助手)？", source);
                    ConfirmDialog dialog = new ConfirmDialog(getCurrentActivity(), tips, "去设置", "取消", "位置信息", false);
                    dialog.setPositiveListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            PermissionUtils.gotoPermissionSetting();
                        }
                    });
                    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {

                        }
                    });
                    dialog.show();
                } else {
                    // No explanation needed, we can request the permission.
                    ActivityCompat.requestPermissions(this,
                            new String[]{permissionName, Manifest.permission.ACCESS_FINE_LOCATION},
                            requestCode);
                }
            } else {
                locationPermission = true;
            }

            //平台定位 要开启GPS
            if (locationPermission && pageUrl.contains("useGeoLocationAndGPS")) {
                // When both location providers are off, the dialog offers the system location
                // settings under request code 1315.
                if (!isLocationEnabled()) {
                    //要先打开GPS
                    String tips = "当前应用需要打开定位功能。请点击\"设置\"-\"定位服务\"-打开定位功能。";
                    ConfirmDialog dialog = new ConfirmDialog(getCurrentActivity(), tips, "去设置", "取消", "位置信息", false);
                    dialog.setPositiveListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Intent gpsIntent = new Intent();
                            gpsIntent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivityForResult(gpsIntent, 1315);
                        }
                    });
                    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {

                        }
                    });
                    dialog.show();
                }
            }
        }
    }

    /**
     * Network-based location counts as enabled, so the GPS prompt appears only when both the GPS
     * and network providers are off.
     */
    private boolean isLocationEnabled() {
        LocationManager service = (LocationManager) getSystemService(LOCATION_SERVICE);
        //GPS定位服务
        boolean gpsState = service.isProviderEnabled(LocationManager.GPS_PROVIDER);
        //WLAN或移动网络(根据ACCESS_COARSE_LOCATION权限提供即可)来获取WIFI定位信息或移动网络定位信息
        boolean wifiState = service.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        return gpsState || wifiState;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch(requestCode){
            case 2304://请求地理定位权限
                // The first result belongs to the coarse-location permission, which is listed
                // first in the request. It is passed to the page callback with retain set to
                // false, so the decision is not kept for later requests from the same origin.
                boolean isGranted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if(null != geoCallback){
                    geoCallback.invoke(geoOrigin, isGranted, false);
                }
                break;
        }
    }
}
