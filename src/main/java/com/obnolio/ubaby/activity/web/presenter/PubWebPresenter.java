/*
 * Presenter behind the in-app web page activity. It supplies the WebViewClient and WebChromeClient
 * that the activity installs, and decides for each navigation whether to dial it, hand it to
 * another app, route it to a native screen, or load it with user parameters added. It also builds
 * the headers and JSON profile that pages receive. File uploads run through shared state: the
 * chrome client stores the page's ValueCallback in fileCallback or filesCallback and opens the
 * FileChooser, and the activity-result delegate registered in onCreate later delivers the chosen
 * files' URIs and clears both fields. Other calls, such as resolving a page code to a URL or
 * starting a share, go through the server or the view.
 */
package com.obnolio.ubaby.activity.web.presenter;

import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.HttpAuthHandler;
import android.webkit.JsPromptResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.dialog.ConfirmDialog;
import com.obnolio.controller.photochoser.takephoto.MContextWrap;
import com.obnolio.controller.smartmvp.presenters.SmartPresenter;
import com.obnolio.controller.smartmvp.view.ActivityLifeCycleDelegate;
import com.obnolio.controller.smartmvp.view.SmartActivity;
import com.obnolio.controller.smartmvp.view.ActivityLifeCycleDelegateProvider;
import com.obnolio.controller.user.UserSession;
import com.obnolio.controller.utils.glide.FileUriUtils;
import com.obnolio.dayima.v2.activity.menu.ShareIntent;
import com.obnolio.dayima.v2.activity.menu.SharePopMenu;
import com.obnolio.dayima.v2.activity.forum.DisplayImageActivity;
import com.obnolio.dayima.v2.activity.sina.WBShareActivity;
import com.obnolio.dayima.v2.model.PictureItem;
import com.obnolio.dayima.v2.model.impl.TopicBean;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.NetworkUtils;
import com.obnolio.libcore.util.text.StringUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.course.ButtonHelper;
import com.obnolio.ubaby.activity.duiba.CreditActivity;
import com.obnolio.ubaby.activity.web.FileChooser;
import com.obnolio.ubaby.activity.web.PubWebActivity;
import com.obnolio.ubaby.activity.web.WebIntent;
import com.obnolio.ubaby.activity.web.WebUrlChecker;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20;
import com.obnolio.ubaby.logic.background.ThreadManager;
import com.obnolio.ubaby.receiver.NotificationHelper;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The view type is PubWebActivity. getView() can be null by the time asynchronous callbacks run,
 * which is why the network and client callbacks check it before use.
 */
public class PubWebPresenter extends SmartPresenter<PubWebActivity> {
    /**
     * Pending single-URI upload callback from the older openFileChooser path. It is set only while
     * no earlier one is pending, and it is cleared after any activity result once photoChooser
     * exists.
     */
    private ValueCallback<Uri> fileCallback;
    /**
     * Pending multi-URI callback from onShowFileChooser. A new request first completes the old one
     * with null before replacing it.
     */
    private ValueCallback<Uri[]> filesCallback;
    /**
     * Inflated on the first request and reused for every later video load.
     */
    private View videoLoadingView;
    /**
     * Built lazily by getHeaders and then kept for the presenter's lifetime, so the map keeps the
     * user values read on that first call.
     */
    private Map<String, String> headers;
    /**
     * Created on the first picker request and kept, so the result delegate can ask it whether a
     * result belongs to it.
     */
    private FileChooser photoChooser;


    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        // The activity asks for its lifecycle delegate right after this, so the file chooser
        // results reach it.
        setupActivityResultHandler();
    }

    /**
     * Registers a lifecycle delegate whose onActivityResult finishes any pending upload. When
     * photoChooser claims the result, each selected file becomes a URI and is passed to whichever
     * callbacks are set. When it does not claim the result, both callbacks get null, which the
     * WebView treats as no file chosen.
     */
    public void setupActivityResultHandler() {
        this.onCreateActivityDelegate(new ActivityLifeCycleDelegateProvider() {
            @Override
            public ActivityLifeCycleDelegate createActivityLifeCycleDelegate(SmartActivity activity) {

                return new ActivityLifeCycleDelegate(MContextWrap.of(activity)) {
                    @Override
                    public void onActivityResult(int requestCode, int resultCode, Intent data) {
                        if (photoChooser != null) {
                            if (photoChooser.handleActivityResult(requestCode, resultCode, data)) {
                                // getSelectedFiles may return null after a handled result. In that
                                // case no callback is invoked here, but both are still cleared
                                // below.
                                File[] selectedlist = photoChooser.getSelectedFiles();
                                if (selectedlist != null) {
                                    int selLen = selectedlist.length;
                                    for (int sel=0;sel<selLen;sel++) {
                                        if (fileCallback != null) {
                                            // Above API 23 a content URI is built through
                                            // FileUriUtils; older versions get a plain file URI.
                                            Uri uri = Build.VERSION.SDK_INT > 23 ? FileUriUtils.getUriForFile(ApplicationManager.getContext(), selectedlist[sel]) : Uri.fromFile(selectedlist[sel]);
                                            fileCallback.onReceiveValue(uri);
                                        }
                                        // filesCallback gets a one-element array per file. With
                                        // two selected files it is called twice, each time with
                                        // one URI.
                                        if (filesCallback != null) {
                                            Uri uri = Build.VERSION.SDK_INT > 23 ? FileUriUtils.getUriForFile(ApplicationManager.getContext(), selectedlist[sel]) : Uri.fromFile(selectedlist[sel]);
                                            filesCallback.onReceiveValue(new Uri[]{uri});
                                        }
                                    }
                                }
                            } else {
                                if (fileCallback != null) {
                                    fileCallback.onReceiveValue(null);
                                }
                                if (filesCallback != null) {
                                    filesCallback.onReceiveValue(null);
                                }
                            }
                            // Clearing both after every result lets the next chooser request
                            // register a fresh callback. openFileChooser ignores new requests
                            // while fileCallback is non-null.
                            fileCallback = null;
                            filesCallback = null;
                        }
                        // Passed on whether or not photoChooser handled it, so the base delegate
                        // still sees every result.
                        super.onActivityResult(requestCode, resultCode, data);
                    }

                };
            }
        });
    }

    /**
     * Only type 8 is acted on. All notifications from the helper are cancelled. For a positive
     * record id, the system-message notification is also cancelled and the record is reported to
     * the push statistics endpoint; the null callback means the result is ignored.
     */
    public void handlePushRecord(int type, long rid) {
        if (type == 8) {
            ThreadManager.getNotificationHelper().cancelAll();
            if (rid > 0) {
                cancelNotification(NotificationHelper.NoticeType.SYS_MSG_PUSH.getCode());
                List<BasicNameValuePair> params = new ArrayList<>();
                params.add(new BasicNameValuePair("recordId", String.valueOf(rid)));
                ApiClient.getInstance().requestAsync("user@pushStatistics", "addPushStatistics", params, (NetConfig.JsonCallback) null);
            }
        }
    }

    /**
     * Cached on first use by getNotificationManager. It is package-private, so other classes in
     * this package can read it too.
     */
    NotificationManager notificationManager = null;

    private NotificationManager getNotificationManager() {
        if (notificationManager == null) {
            // Taken from the view's application context, so getView() must be non-null on the
            // first call.
            notificationManager = (NotificationManager) getView().getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

    /**
     * @param noid notice类型
     */
    private void cancelNotification(int noid) {
        // Any failure, including a null view while fetching the manager, is printed and swallowed.
        // Cancelling is therefore best effort.
        try {
            getNotificationManager().cancel(noid);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Asks the server to resolve a page code to a URL, then appends the user's id, token and app
     * info as query parameters and hands the result to the view. The page is dismissed instead
     * when the response is null, the user id or token is missing, the URL is empty, or the request
     * fails.
     */
    public void loadQrcodeUrl(String qcode, final boolean closeCurrent, final String identity) {
        final ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("qcode", qcode));
        ApiClient.getInstance().requestAsync("user@h5", "getUrl", params, new NetConfig.JsonCallback() {
            @Override
            public void onSuccess(JSONObject data) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
                // The activity may be gone when the response arrives; nothing is done then.
                if (getView() == null) {
                    return;
                }
                if (data != null) {
                    // Only the first entry of list is used. A missing or empty list throws
                    // JSONException out of onSuccess.
                    JSONArray list = data.getJSONArray("list");
                    JSONObject jsonObject = list.getJSONObject(0);

                    String user_id = PrefsHelper.getString("user_id");
                    String token = PrefsHelper.getString("user_access_token");
                    // Without a login the page is closed before any URL is built, so the appended
                    // uid and token are never empty.
                    if (TextUtils.isEmpty(user_id) || TextUtils.isEmpty(token)) {
                        getView().dismissPage();
                        return;
                    }

                    try {
                        // The token is URL-encoded because it becomes a query value. If encoding
                        // throws, the raw token is used.
                        token = URLEncoder.encode(token, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                    }
                    StringBuilder sb = new StringBuilder();
                    String url = jsonObject.getString("url");
                    sb.append(url);
                    if (TextUtils.isEmpty(url)) {
                        getView().dismissPage();
                        return;
                    } else {
                        // Example: a.html gets ?uid=, while a.html?x=1 gets &uid=, so the
                        // parameters join any existing query.
                        if (url.contains("?")) {
                            sb.append("&uid=");
                        } else {
                            sb.append("?uid=");
                        }
                        sb.append(user_id);
                        sb.append("&token=");
                        sb.append(token);
                        sb.append("&platform=");
                        sb.append("android");
                        sb.append("&channel=");
                        sb.append(MiscUtils.getStringResource(R.string.channel));
                        sb.append("&ver=");
                        sb.append(MiscUtils.getStringResource(R.string.appver));
                        // Only the dbmall code adds the user's stored points as coins.
                        if ("dbmall".equals(qcode)) {
                            sb.append("&coins=");
                            sb.append(PrefsHelper.getString("user_point"));
                        }
                        // identity is appended only for three page codes, each under its own
                        // parameter name. recipesDetail and SolidFoodDetail both use recipesId and
                        // differ only in module, 2 versus 3.
                        if (!TextUtils.isEmpty(identity) && "CanEat".equals(qcode)) {
                            sb.append("&searchName=");
                            sb.append(identity);
                        } else if (!TextUtils.isEmpty(identity) && "recipesDetail".equals(qcode)) {
                            sb.append("&recipesId=");
                            sb.append(identity);
                            sb.append("&module=2");
                        } else if (!TextUtils.isEmpty(identity) && "SolidFoodDetail".equals(qcode)) {
                            sb.append("&recipesId=");
                            sb.append(identity);
                            sb.append("&module=3");
                        }
                        // The nickname is appended without encoding. A missing one gives an empty
                        // value, so userNick is always present.
                        String user_nick = PrefsHelper.getString("user_nick");
                        sb.append("&userNick=");
                        sb.append(TextUtils.isEmpty(user_nick) ? "" : user_nick);
                        getView().loadUrlFromBuilder(sb, closeCurrent);
                    }
                } else {
                    getView().dismissPage();
                }
            }

            @Override
            public void onError(JSONObject result, ErrorInfo e) {
                // The error message is only logged when non-empty. In every error case the page is
                // dismissed if the view still exists.
                if (e != null && StringUtils.isNotEmpty2(e.message)) {
                    MiscUtils.logObjectDetail(e.message);
                }
                if (getView() != null) {
                    getView().dismissPage();
                }
            }
        });
    }

    /**
     * 处理自有URL
     */
    public boolean handleSchemeUrl(String url, boolean backFlag) {

        //处理跳转
        if (!TextUtils.isEmpty(url)) {
            // Returns true when the URL was consumed here by opening a native screen, another
            // activity or the picker. False lets the caller keep handling it. Branches are tried
            // by scheme prefix in order, with one branch matching a fixed domain anywhere in the
            // URL.
            String action = url.trim();
            // For this prefix, paths under /new go to openUri. Other URLs are read from their last
            // two slash-separated segments: a URL ending in /topic/42 gives host topic and iden
            // 42, which are passed to openInternalPageAndClose.
            if (action.startsWith("dayima")) {
                try {
                    URI uri = new URI(action);
                    String path = uri.getPath();
                    if (path.startsWith("/new")) {
                        getView().openUri(uri, action);
                        return true;
                    }
                    int index = action.lastIndexOf('/');
                    if (index != -1) {
                        String iden = action.substring(index + 1);
                        // Searching back from just before the last slash finds the previous one.
                        // endIndex equals index, so host is the text between the two slashes.
                        int index2 = action.lastIndexOf('/', index - 1);
                        int endIndex = action.lastIndexOf('/');
                        String host = action.substring(index2 + 1, endIndex);
                        if (!TextUtils.isEmpty(host)) {
                            getView().openInternalPageAndClose(host, iden);
                            return true;
                        }
                    }
                } catch (URISyntaxException e1) {
                    e1.printStackTrace();
                }
            } else if (action.startsWith("ubaby")) {
                try {
                    URI uri = new URI(action);
                    getView().routeUri(uri, action, backFlag);

                    return true;
                } catch (Exception e) {
                }
            } else if (action.contains("duiba.com.cn")) {
                getView().setReloadFlags(false, true);
                Intent intent = new Intent(getView(), CreditActivity.class);
                intent.putExtra("url", action);
                getView().startActivity(intent);
                return true;
            } else if (action.startsWith("haoyunma")) {
                try {
                    URI uri = new URI(action);
                    String host = uri.getHost();
                    String path = uri.getPath();
                    if (path.startsWith("/new")) {
                        if ("uploadphoto".equals(host)) {
                            String cat_name = null;
                            HashMap<String, String> querys = WebUrlChecker.getInstance().parseQuery(uri);
                            if (querys.containsKey("cat_name")) {
                                cat_name = querys.get("cat_name");
                            }
                            getView().pickImage(cat_name);
                            // 上传图片
                            return true;
                        } else if ("showpic".equals(host)) {
                            // 显示图片
                            HashMap<String, String> params = WebUrlChecker.getInstance().parseQuery(uri);
                            String pic = params.get("pic");
                            if (!TextUtils.isEmpty(pic)) {
                                // The same URL serves as both original and thumbnail, since only
                                // one image address is given.
                                ArrayList<PictureItem> pictureItems = new ArrayList<PictureItem>();
                                PictureItem item = new PictureItem();
                                item.originalPic = pic;
                                item.thumbnail = pic;
                                pictureItems.add(item);

                                Intent intent = new Intent();
                                intent.setClass(ApplicationManager.getContext(), DisplayImageActivity.class);
                                intent.putExtra("image_url_array", pictureItems);
                                getView().startActivity(intent);
                                return true;
                            }
                        } else if ("back".equals(host)) {
                            // 关闭当前页面
                            getView().finishAllActivities();
                            return true;
                        }
                    } else {
                        // Outside /new only uploadphoto is handled, with cat_name read from the
                        // path: for .../cat_name/food the text after cat_name/ is food. A URI
                        // without a host throws here, and the exception is caught and printed.
                        if (host.equals("uploadphoto")) {
                            String cat_name = null;
                            if (action.contains("cat_name")) {
                                cat_name = action.substring(action.indexOf("cat_name/") + 9);
                            }
                            //适配webview调用接口uploadphoto
                            getView().pickImage(cat_name);
                            // 上传图片
                            return true;
                        }
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * Returns a new client on each call. Every client reads this presenter's view and fields, so
     * they all share one set of upload callbacks.
     */
    public PageClient getPageClient() {
        return new PageClient();
    }

    /**
     * Parses an intent: URI and starts it as a browsable intent in a new task. Clearing the
     * component and selector leaves the target to what the system resolves from action, data and
     * category. Parse or start failures are ignored.
     */
    protected void openIntentUri(String url) {
        try {
            Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
            MiscUtils.startNewTask(intent);
        } catch (Exception e) {
        }
    }

    /**
     * True when at least one activity matches with MATCH_DEFAULT_ONLY. It is checked before
     * starting, so an unhandled scheme is left to the WebView instead of failing to start.
     */
    private boolean canResolveIntent(Intent intent) {
        PackageManager pm = ApplicationManager.getInstance().getPackageManager();
        List<ResolveInfo> configs = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        int size = configs.size();
        return size > 0;
    }

    /**
     * Hands non-web URLs (anything not http, https or ftp) to another app via ACTION_VIEW when one
     * can handle them. Web URLs, empty input, unresolved schemes and errors all return false,
     * leaving the URL to the WebView.
     */
    private boolean openInExternalApp(String url) {
        try {
            if (!TextUtils.isEmpty(url)) {
                if (!(url.startsWith("http://") || url.startsWith("https://") || url.startsWith("ftp://"))) {
                    Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    if (canResolveIntent(it)) {
                        MiscUtils.startNewTask(it);
                        return true;
                    }

                }
            }
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * Returns a new chrome client on each call, with geoMode passed to its constructor.
     */
    public BrowserClient getBrowserClient(boolean geoMode) {
        return new BrowserClient(geoMode);
    }

    /**
     * Both chooser paths land here. The chooser instance is reused so the activity-result delegate
     * can match its later result.
     */
    private void openImagePicker() {
        if (photoChooser == null) {
            photoChooser = new FileChooser(getView());
        }
        photoChooser.openChooser("image/*");


    }

    /**
     * Decides how each navigation is handled, and forwards page start, finish and error events to
     * the view when it still exists.
     */
    public class PageClient extends WebViewClient {
        /**
         * Counts onPageStarted calls for this client; nothing here resets it.
         */
        int startCount = 0;

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            Log.e("tag_web", "url = " + url);
            // true means the WebView must not load the URL itself. Only the fall-through to the
            // superclass can change it.
            boolean result = true;
            // Checks run in order and the first match wins: dial links, a payment deep link,
            // launcher URLs containing platformapi/startapp, app schemes, other non-web schemes,
            // and finally web URLs.
            if (url.startsWith("tel:")) {
                MiscUtils.startNewTask(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
            } else if (url.startsWith("weixin://wap/pay?")) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                MiscUtils.startNewTask(intent);
            } else if (url.contains("platformapi/startapp")) {
                openIntentUri(url);
            } else if (url.contains("platformapi") && url.contains("startapp") && Build.VERSION.SDK_INT>23) {
                openIntentUri(url);
            } else {
                // A URL containing closeweb passes backFlag false to the scheme router.
                boolean backFlag = !url.contains("closeweb");
                if (handleSchemeUrl(url, backFlag)) {
                    Log.e("tag_web", "parseUrl = " + url);
                } else if (!openInExternalApp(url)) {
                    String tempUrl = url;
                    // Allowed URLs get user info appended. For any other URL, the JSAndroidBridge
                    // interface is removed from this WebView before navigation continues.
                    if (WebUrlChecker.getInstance().isAllowedUrl(tempUrl)) {
                        tempUrl = ButtonHelper.getInstance().appendUserInfoWithNick(url);
                    } else {
                        view.removeJavascriptInterface("JSAndroidBridge");
                    }
                    // Such URLs open in a new instance of the same activity class with request
                    // code 136 and tempUrl as the target, after the view's reload flags are set.
                    // This page stays in place.
                    if (tempUrl.contains("whale") && tempUrl.contains("backrefresh")) {
                        getView().setReloadFlags(false, true);
                        WebIntent intent = new WebIntent(getView());
                        intent.setClass(getView(), getView().getClass());
                        url.replace("backrefresh", "none");
                        intent.setTagUrl(tempUrl);
                        getView().startActivityForResult(intent, 136);
                    } else {

                        Log.e("tag_web", "shouldOverrideUrlLoading = " + url);
                        // When appending user info changed the URL, the new URL is loaded
                        // explicitly and true is returned so the WebView drops the original.
                        // Otherwise the superclass decides.
                        if (!tempUrl.equals(url)) {
                            view.loadUrl(tempUrl);
                        } else {
                            result = super.shouldOverrideUrlLoading(view, tempUrl);
                        }
                    }

                }
            }
            return result;
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
            super.onReceivedHttpAuthRequest(view, handler, host, realm);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            startCount++;
            if (getView() != null) {
                getView().onPageStarted(url);
            }
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // The superclass runs first, then the view is told; it receives the WebView as well as
            // the URL.
            super.onPageFinished(view, url);
            if (getView() != null) {
                getView().onPageFinished(view, url);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Logs a fixed message and sets the progress bar to 100, so it does not stay partway
            // after a failed load.
            MiscUtils.logResource(R.string.aplacation_alert22);
            if (getView() != null) {
                getView().getProgressBar().setProgress(100);
            }
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            super.doUpdateVisitedHistory(view, url, isReload);
        }

    }

    /**
     * Chrome-side callbacks: title, full-screen video, file selection, geolocation and JavaScript
     * prompts.
     */
    public class BrowserClient extends WebChromeClient {
        boolean islocation = false;

        public BrowserClient() {
        }

        public BrowserClient(boolean islocation) {
            this.islocation = islocation;
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {

            if (getView() != null) {
                // lockTitle is called for every received title, even an empty one. Only a
                // non-empty title replaces the text.
                getView().lockTitle();
                if (!TextUtils.isEmpty(title)) {
                    getView().setTitleText(title);
                }
            }
            super.onReceivedTitle(view, title);
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // The full-screen view and its callback go to the activity's showCustomView.
            // onHideCustomView mirrors this with hideCustomView.
            super.onShowCustomView(view, callback);
            if (getView() != null) {
                getView().showCustomView(view, callback);
            }
        }

        @Override
        public void onHideCustomView() {
            super.onHideCustomView();
            if (getView() != null) {
                getView().hideCustomView();
            }
        }

        @Override
        public View getVideoLoadingProgressView() {
            Log.e("tag_web", "getVideoLoadingProgressView");
            if (videoLoadingView == null) {
                videoLoadingView = MiscUtils.inflateView(R.layout.video_loading_progress);
            }
            return videoLoadingView;
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                         WebChromeClient.FileChooserParams fileChooserParams) {
            // An earlier unanswered request is completed with null before being replaced, since
            // only one multi-file callback is held. Returning true tells the WebView the app will
            // answer the callback.
            if (filesCallback != null) {
                filesCallback.onReceiveValue(null);
            }
            filesCallback = filePathCallback;
            openImagePicker();
            return true;
        }

        public void openFileChooser(ValueCallback<Uri> fc, String acceptType) {
            if (fileCallback == null) {
                fileCallback = fc;
                openImagePicker();
            }
        }

        /**
         * The shorter and longer variants both funnel into the two-argument form.
         */
        public void openFileChooser(ValueCallback<Uri> fc) {
            openFileChooser(fc, "");
        }

        public void openFileChooser(ValueCallback<Uri> fc, String acceptType, String capture) {
            openFileChooser(fc, acceptType);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            // Location is granted only to origins whose host passes the allowed-host check; an
            // empty origin or host is denied. The third argument false means the grant is not
            // retained, so each later request is decided again.
            boolean allow = false;
            if (!TextUtils.isEmpty(origin)) {
                String host = Uri.parse(origin).getHost();
                allow = !TextUtils.isEmpty(host) && WebUrlChecker.getInstance().isAllowedHost(host, false);
            }
            callback.invoke(origin, allow, false);
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }


        @Override
        public void onPermissionRequest(PermissionRequest request) {
            super.onPermissionRequest(request);
        }

        @Override
        public boolean onJsPrompt(WebView webView, String url, String message, String defaultValue, final JsPromptResult jsPromptResult) {
            // Prompts from URLs containing selfalert show a confirm dialog with the URL and
            // message, and report confirm or cancel back to the page. All other prompts use the
            // default handling.
            boolean result = false;
            if (!TextUtils.isEmpty(url) && url.contains("selfalert")) {
                // %1s and %2s are string conversions with width 1, so the text is just url, a
                // comma, then message.
                String content = String.format("%1s,%2s", url, message);
                ConfirmDialog confirmDialog = new ConfirmDialog("网页提示：", "确定", "取消", content, true, webView.getContext());
                confirmDialog.setPositiveListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        jsPromptResult.confirm();
                    }
                });

                confirmDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        jsPromptResult.cancel();
                    }
                });
                confirmDialog.show();
                // true tells the WebView the prompt is handled here and that it must wait for
                // confirm or cancel.
                result = true;
            } else {
                result = super.onJsPrompt(webView, url, message, defaultValue, jsPromptResult);
            }
            return result;
        }
    }

    /**
     * Builds the extra request headers once and caches them. Version code and nickname are
     * URL-encoded. If an exception stops the build midway, the partly filled map stays cached and
     * is returned from then on.
     */
    public Map<String, String> getHeaders() {
        if (headers == null) {
            try {
                headers = new HashMap();
                PackageInfo info = getView().getPackageManager().getPackageInfo(getView().getPackageName(), 0);
                if (info != null) {
                    headers.put("D-Ver", URLEncoder.encode(Integer.toString(info.versionCode), "UTF-8") + "");
                }
                headers.put("D-Platform", "android");
                headers.put("D-Uid", PrefsHelper.getString("user_id"));
                headers.put("D-Token", UserSession.getAccessToken());
                headers.put("D-Device", ApiClient.getInstance().getDeviceCode());
                headers.put("D-Channel", MiscUtils.getMetaDataString(getView(), "UMENG_CHANNEL"));
                String user_nick = PrefsHelper.getString("user_nick");

                headers.put("D-UserNick", URLEncoder.encode(TextUtils.isEmpty(user_nick) ? "" : user_nick, "UTF-8") + "");

                // Network type is sent as its numeric code, read once like every other header.
                headers.put("D-Reach", String.valueOf(NetworkUtils.getNetworkTypeCode()));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }


        }

        return headers;
    }

    /**
     * Returns a JSON string of user and app data for pages on allowed hosts. It returns the string
     * 0 for a malformed URL, a host that fails the check, or any caught error while building.
     */
    public String buildParamsJson(String url, long bTime) {
        URL u = null;
        try {
            u = new URL(url);
        } catch (MalformedURLException e) {
        }
        if (null != u) {
            String host = u.getHost();
            if (!TextUtils.isEmpty(host) && WebUrlChecker.getInstance().isAllowedHost(host, false)) {
                JSONObject result = new JSONObject();
                try {
                    PackageInfo packageInfo = getView().getPackageManager().getPackageInfo(getView().getPackageName(), 0);
                    result.put("uid", PrefsHelper.getString("user_id"));
                    result.put("deviceid", ApiClient.getInstance().getDeviceCode());
                    result.put("token", UserSession.getAccessToken());
                    result.put("platform", "android");
                    if (packageInfo != null) {
                        result.put("ver", URLEncoder.encode(Integer.toString(packageInfo.versionCode), "UTF-8") + "");
                    }
                    result.put("channel", MiscUtils.getMetaDataString(getView(), "UMENG_CHANNEL"));
                    String modle = PrefsHelper.getString("ubaby_info_mode");
                    result.put("userStage", modle);
                    // pregnantDays defaults to 1 and stays 1 when there are no pregnancy dates or
                    // the day count is zero. A non-zero count from the pair's first date to today
                    // is used as is.
                    String pregnantDays = "1";
                    Pair pair = CalendarLogic20.getPregnancyDates();
                    if (pair != null) {
                        long dateline = CalendarLogic20.getTodayDateline();
                        long ps = CalendarLogic20.getDaysBetween(((Long) pair.first).longValue(), dateline);
                        if (ps != 0) {
                            pregnantDays = ps + "";
                        } else {
                            pregnantDays = 1 + "";
                        }
                    }
                    result.put("pregnantDays", pregnantDays);
                    result.put("yuchanDate", PrefsHelper.getString("info_yuchan"));
                    String user_nick = PrefsHelper.getString("user_nick");

                    // URL-encoded the same way as the D-UserNick header; a missing nickname gives
                    // an empty string.
                    result.put("userNick", URLEncoder.encode(TextUtils.isEmpty(user_nick) ? "" : user_nick, "UTF-8") + "");

                    // bTime is passed through unchanged, as a string.
                    result.put("babyBirthday", bTime + "");
                    return result.toString();
                } catch (JSONException e1) {
                    e1.printStackTrace();
                } catch (PackageManager.NameNotFoundException e) {
                } catch (UnsupportedEncodingException e) {
                }
            }
        }
        return "0";
    }

    /**
     * Fills a share intent from the topic and starts the share screen; a null topic does nothing.
     * The topic's shareUrl, when set, replaces tag as the link for both setShareUrl and setWbUrl.
     */
    public void shareTopic(TopicBean t, String tag, WBShareActivity.ShareCallback callback) {
        if (t != null) {
            // The callback is handed to SharePopMenu through a static setter before the share
            // screen starts.
            SharePopMenu.setShareCallback(callback);
            ShareIntent intent = new ShareIntent(getView());
            String shareTxt = t.content;
            String shareUrl = t.shareUrl;
            if (!TextUtils.isEmpty(shareUrl)) {
                tag = shareUrl;
            }

            intent.setImgPath("");
            intent.setShareImgValue(t.id);
            // Content is limited to 100 and the title to 15 by StringUtils.truncate. An empty
            // title falls back to a fixed default title.
            intent.setContent(StringUtils.truncate(shareTxt, 100));
            intent.setAddNumFlag("isAddNum");
            if (TextUtils.isEmpty(t.title)) {
                intent.setShareTitle("好孕妈");
            } else {
                intent.setShareTitle(StringUtils.truncate(t.title, 15));
            }
            intent.setSource("pubweb");
            intent.setShareUrl(tag);
            intent.setWbTitle(t.title);
            intent.setWbUrl(tag);
            intent.setWbImgPath(t.icon);//主题缩略图url

            getView().startShareActivity(intent, 0);
        }
    }

}
