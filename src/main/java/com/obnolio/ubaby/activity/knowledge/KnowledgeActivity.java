/*
 * Shows one knowledge article in a WebView, lets the user favourite or share it, and routes
 * in-page "ubaby" links to native screens. onCreate gets the page address, share address, title
 * and favourite flag in one of two ways: from a server request when the caller does not set
 * FROM_LIST_EXTRA, or straight from intent extras when it does. It then loads the page with the
 * user's token appended. A Timer animates a progress bar until a page-finished or error callback
 * completes it. isFav and originalIsFav are shared between toggleFav, which changes isFav only
 * when the server confirms, and finish, which compares them to pick the result code.
 * KnowledgeWebClient intercepts links and passes "ubaby" URLs through handleUbabyUrl, handleUri
 * and openAction, and child screens started with request code 53 can push a new topic back into
 * the page through onActivityResult.
 */
package com.obnolio.ubaby.activity.knowledge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.DownloadListener;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnolio.controller.analytics.PageTracker;
import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.weibo.WeiboSsoHelper;
import com.obnolio.dayima.v2.activity.menu.MenuState;
import com.obnolio.dayima.v2.activity.menu.ShareIntent;
import com.obnolio.dayima.v2.activity.topic.KnowledgeAddTopicAct;
import com.obnolio.dayima.v2.activity.topic.TopicDetailActivity;
import com.obnolio.dayima.v2.activity.topic.util.PostUtil;
import com.obnolio.dayima.v2.util.RepeatClickGuard;
import com.obnolio.libcore.cache.load.BuildUtils;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.text.StringUtils;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.chat.SelfZoneTabActivity;
import com.obnolio.ubaby.activity.user.LoginIntentFactory;
import com.obnolio.ubaby.activity.web.PubWebActivity;
import com.obnolio.ubaby.logic.sync.AlarmScheduler;
import com.obnolio.ubaby.logic.sync.SyncManager2;
import com.obnolio.ubaby.logic.tip.TipRepository;
import com.obnolio.ubaby.views.components.progressbar.NumberProgressBar;
import com.obnolio.ubaby.views.components.progressbar.OnProgressBarListener;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 知识列表详细信息activity
 */
@SuppressLint("SetJavaScriptEnabled")
public class KnowledgeActivity extends Main implements View.OnClickListener,OnProgressBarListener {
    /**
     * Only whether this extra is present is checked. Any non-null value, even an empty string,
     * makes onCreate read linkUrl, shareUrl, isfav, title and knowledgeId from the intent instead
     * of asking the server.
     */
    public static String FROM_LIST_EXTRA = "from_knowledge_list";
    
    WebView webView;
    RelativeLayout containerLayout;

    LinearLayout menuLayout;

    TextView turnBackView;// 返回
    TextView collectView;

    TextView shareView;

    TextView collectTextView, shareTextView;
    
    /**
     * Starts as the "knowledge_id" extra and is then replaced by the server's "id" or the
     * "knowledgeId" extra. toggleFav sends it to the server, and share parses it into
     * MenuState.timeMillis.
     */
    String knowledgeId;// 知识的id

    /**
     * When this is null or empty, share falls back to a fixed address.
     */
    String shareUrl;// 分享的地址

    /**
     * The token is appended with "&", so this address is expected to already carry a query string.
     */
    String linkUrl;// webview显示页
    private NumberProgressBar progressBar;// 添加进度条   
    private Context activityContext;
    /**
     * Drives the progress bar on a background thread. It keeps ticking after the page finishes and
     * is cancelled only in onDestroy.
     */
    private Timer timer;

    /**
     * After the initial load, this changes only inside toggleFav's success callbacks. A failed
     * request leaves it and the icon as they were.
     */
    int isFav = 1;// 是否收藏 0：否 1：是

    /**
     * Set once, right after isFav is first loaded. If the user toggles twice and ends on the
     * starting value, finish reports no change.
     */
    int originalIsFav = 1;// 原始值，用于判断是否收藏与取消收藏后数据的同步

    private String title = "";// 分享内容的标题
    
    /**
     * Chooses between the server lookup branch and the intent-extras branch in onCreate.
     */
    boolean fromKnowledgeList = false;
    
    /**
     * Sent to the server as "type" only when it is non-empty. The list branch does not use it.
     */
    private String knowledgeType = null;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        Intent intent = getIntent();
        if(intent.getStringExtra(FROM_LIST_EXTRA) != null){
            this.fromKnowledgeList = true;
        }
        
        activityContext = this;
        knowledgeId = intent.getStringExtra("knowledge_id");        
        
        webView = (WebView) findViewById(R.id.content);
        knowledgeType = intent.getStringExtra("knowledgeType");

        menuLayout = (LinearLayout) findViewById(R.id.menu);
        containerLayout = (RelativeLayout) findViewById(R.id.rl_container);
        collectView = (TextView) menuLayout.findViewById(R.id.collect);
        collectView.setOnClickListener(this);
        turnBackView = (TextView) menuLayout.findViewById(R.id.turnBack);
        turnBackView.setOnClickListener(this);
        shareView = (TextView) menuLayout.findViewById(R.id.shareBtn);
        shareView.setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        collectTextView = (TextView) findViewById(R.id.tv_collect);
        collectTextView.setOnClickListener(this);
        shareTextView = (TextView) findViewById(R.id.tv_share);
        shareTextView.setOnClickListener(this);
        
        progressBar = (NumberProgressBar) findViewById(R.id.numberbar1);
        progressBar.setOnProgressBarListener(this);
        
        // Settings and the WebViewClient have to be in place before either branch below calls
        // loadUrl. Otherwise the first page would load without JavaScript and without link
        // interception.
        initWebView();
        timer = new Timer();
        // The first tick comes after 500 ms, then one every 98 ms, each adding 2. If the bar
        // starts at 0 with a maximum of 100, it fills in 50 ticks, about 4.9 s after that delay,
        // unless onPageFinished or an error sets it to 100 sooner.
        timer.schedule(new TimerTask() {
            public void run() {
                // TimerTask runs on the Timer's own thread, and views may only be changed on the
                // UI thread, so each increment is posted there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.incrementProgressBy(2);
                    }
                });
            }
        }, 500, 98);
        // 根据id获取网址
        if(!fromKnowledgeList){
            // The article is fetched by id. The reply supplies the page link, share link, title,
            // favourite flag and canonical id.
            ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
            params.add(new BasicNameValuePair("id", knowledgeId));
            if(!TextUtils.isEmpty(knowledgeType)){
                params.add(new BasicNameValuePair("type", knowledgeType));
            }
            ApiClient.getInstance().requestAsync("wiki@knowledgeNew", "getKnowledgeById", params, new NetConfig.JsonCallback() {
                
                @Override
                public void onSuccess(JSONObject json) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException,
                        InstantiationException, IllegalAccessException, InvocationTargetException {
                    // A reply without "data" returns here without touching the page or the
                    // progress bar. The bar then keeps being driven only by the timer.
                    if (json == null || !json.has("data")){
                        return ;
                    }
                    JSONObject data = json.getJSONObject("data");
                    // Only "linkUrl" is checked for. The other keys read below must also exist, or
                    // getString/getInt throw JSONException, which this callback declares.
                    if (data != null && data.has("linkUrl")) {
                        title = data.getString("title");
                        isFav = data.getInt("isfav");// 0否 1.是
                        knowledgeId = data.getString("id");// 每个知识的独一无二的id
                        // The server's value becomes the baseline that finish compares against.
                        originalIsFav = isFav;
                        if (1 == isFav) {
                            // 设置收藏图标
                            collectTextView.setSelected(true);
                        } else {
                            collectTextView.setSelected(false);
                        }
                        // 页面地址
                        linkUrl = data.getString("linkUrl");
                        // UTF-8 is a charset every Java platform must support, so the empty catch
                        // below is not expected to run.
                        String accessToken = PrefsHelper.getString("user_access_token");
                        try {
                            accessToken = URLEncoder.encode(accessToken, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                        }
                        shareUrl = data.getString("shareUrl");
                        // For example, linkUrl "…/k?id=5" with token "a b" loads
                        // "…/k?id=5&token=a+b".
                        webView.loadUrl(linkUrl + "&token=" + accessToken);

                    } else {
                        // Here the reply has data but no linkUrl, so nothing is loaded and only
                        // the progress indicator is dismissed.
                        hideProgress();
                        MiscUtils.logMessage("你的网络出错了");
                    }
                }
                
                @Override
                public void onError(JSONObject json, ErrorInfo errorInfo) {
                    if (json == null) {
                        MiscUtils.logMessage("没有网络");
                    }
                    // On a failed request, a full-size centred message view is added on top of the
                    // container in place of the page, and the bar is finished.
                    TextView textView = new TextView(KnowledgeActivity.this);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.MATCH_PARENT);
                    textView.setText(R.string.setubaby_70);
                    textView.setLayoutParams(params);
                    textView.setGravity(Gravity.CENTER);
                    containerLayout.addView(textView);
                    hideProgress();
                    progressBar.setProgress(100);                    
                } 
            });
        }else{//知识列表传过来参数
            // Every value comes from the extras of the list screen that started this one. None is
            // checked for null before use.
            linkUrl = intent.getStringExtra("linkUrl");    
            shareUrl =  intent.getStringExtra("shareUrl");
            // "isfav" arrives as a string and is parsed with 0 as the fallback argument. For
            // example, "1" marks the article as favourited, while a missing value marks it as not
            // favourited.
            isFav = MiscUtils.parseIntOr(intent.getStringExtra("isfav"), 0);
            title = intent.getStringExtra("title");
            knowledgeId =intent.getStringExtra("knowledgeId");
            // The token is encoded the same way as in the server branch, so both paths load the
            // same form of address.
            String accessToken = PrefsHelper.getString("user_access_token");
            try {
                accessToken = URLEncoder.encode(accessToken, "UTF-8");
            } catch (UnsupportedEncodingException e) {
            }   
            webView.loadUrl(linkUrl + "&token=" + accessToken);
            // Unlike the server branch, the baseline is set after loadUrl. Both assignments still
            // happen before any click can reach toggleFav.
            originalIsFav = isFav;
            if (1 == isFav) {
                // 设置收藏图标
                collectTextView.setSelected(true);
            } else {
                collectTextView.setSelected(false);
            }
        }
    }  

    /**
     * Sends the opposite of the current isFav for knowledgeId. Local state, the tip store and the
     * icon change only in onSuccess. For example, with isFav 1 the request carries isfav=0, and on
     * success isFav becomes 0 and the icon is deselected.
     */
    private void toggleFav() {
        ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("id", knowledgeId));
        // The branch is chosen from isFav at click time. Two quick clicks before the first reply
        // both send the same value.
        if (1 == isFav) {
            params.add(new BasicNameValuePair("isfav", "0"));

            // 收藏标记
            ApiClient.getInstance().requestAsync("wiki@knowledge", "fav", params, new NetConfig.JsonCallback() {
                @Override
                public void onSuccess(JSONObject json) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException,
                        InstantiationException, IllegalAccessException, InvocationTargetException {
                    PageTracker.getInstance().track(new String[]{KnowledgeActivity.this.getClass().getSimpleName(),PageTracker.TrackEvent.KNOWLEDGE_KNOWLEDGE_CANCEL.toKey()});
                    // Writes the new flag to TipRepository so other screens that read favourites
                    // stay in step without refetching.
                    TipRepository.updateFavorite(knowledgeId, "0");// 收藏的数据可知
                    isFav = 0;
                    MiscUtils.logObjectDetail("取消收藏成功！");
                    // 设置收藏图标
                    collectTextView.setSelected(false);
                }

                @Override
                public void onError(JSONObject json, ErrorInfo errorInfo) {
                    // On failure only a log call is made. The icon still shows the old state,
                    // which matches isFav.
                    if (json == null) {
                        MiscUtils.logObjectDetail("网络出错了，取消收藏失败！");
                    }
                } 
            });
            
        } else {
            params.add(new BasicNameValuePair("isfav", "1"));
            ApiClient.getInstance().requestAsync("wiki@knowledge", "fav", params, new NetConfig.JsonCallback() {
                @Override
                public void onSuccess(JSONObject json) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException,
                        InstantiationException, IllegalAccessException, InvocationTargetException {
                    PageTracker.getInstance().track(new String[]{KnowledgeActivity.this.getClass().getSimpleName(),PageTracker.TrackEvent.KNOWLEDGE_KNOWLEDGE_FAV.toKey()});
                    TipRepository.updateFavorite(knowledgeId, "1");// 收藏的数据可知
                    isFav = 1;
                    MiscUtils.logObjectDetail("收藏成功！");
                    // 设置收藏图标
                    collectTextView.setSelected(true);
                }
                @Override
                public void onError(JSONObject json, ErrorInfo errorInfo) {
                    if (json == null) {
                        MiscUtils.logObjectDetail("网络出错了，收藏失败！");
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // The side menu and the bottom bar each have a share button and a favourite button that
        // share one handler, and both back controls are handled here too.
        switch (v.getId()) {
            case R.id.shareBtn:// 分享
            case R.id.tv_share:
                // RepeatClickGuard suppresses a share click that follows the previous one too
                // closely, so only one share menu opens.
                if (!RepeatClickGuard.isRepeatClick()) {
                    share();
                }
                break;
            case R.id.collect:
                // The side-menu button toggles first and then tracks. The bottom button below does
                // the same two steps in the reverse order and tracks the same event.
                toggleFav(); // 左侧滑出的收藏按钮事件
                //统计点击事件  
                PageTracker.getInstance().track(new String[]{getActivity().getClass().getSimpleName(),PageTracker.TrackEvent.Knowledge_KnowledgeDetail_Fav.toKey()});
            break;
            case R.id.tv_collect:// 底部收藏按钮点击事件
                //统计点击事件  
                PageTracker.getInstance().track(new String[]{getActivity().getClass().getSimpleName(),PageTracker.TrackEvent.Knowledge_KnowledgeDetail_Fav.toKey()});
                toggleFav();
            break;
            case R.id.back:// 返回按钮事件
                // Back first walks the WebView's own history and closes the screen only when no
                // earlier page is left.
                if (webView != null && webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
                break;
            case R.id.turnBack:// 侧面板返回方法
                // The menu is hidden, then slid left by its own width over 200 ms, and the screen
                // closes when that animation ends.
                menuLayout.setVisibility(View.GONE);
                TranslateAnimation ta = new TranslateAnimation(0, -menuLayout.getWidth(), 0, 0);
                ta.setDuration(200);
                // 设置动画效果
                menuLayout.startAnimation(ta);
                ta.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }
                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        finish();
                    }
                });
                break;
        }
    }

    /**
     * Configures the WebView for the article pages: JavaScript, DOM storage, databases and the app
     * cache are enabled, and pages fit a wide viewport. Downloads are handed to other apps and
     * links go to KnowledgeWebClient.
     */
    private void initWebView() {
        webView.requestFocus();
        // 设置Web视图
        WebSettings webSettings = webView.getSettings();
        if (webSettings != null) {
            webSettings.setPluginState(WebSettings.PluginState.ON);
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDomStorageEnabled(true);
            webSettings.setGeolocationEnabled(true);
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            webSettings.setAllowFileAccess(true);
            webSettings.setDatabaseEnabled(true);
            webSettings.setSaveFormData(false);
            webSettings.setAppCacheEnabled(true);
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setUseWideViewPort(true);
            webSettings.setSupportMultipleWindows(true);
            // Before KitKat, image loading starts switched off so the text renders first.
            // onPageFinished turns it back on.
            if (BuildUtils.hasKitKat()) {
                webSettings.setLoadsImagesAutomatically(true);
            } else {
                webSettings.setLoadsImagesAutomatically(false);
            }
            webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
            // On Lollipop and later, mixed content defaults to blocked. Compatibility mode lets
            // secure pages load some insecure resources.
            if (BuildUtils.hasLOLLIPOP()) {
                webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }

        }
        // 设置视图监听器，用来当网页需要下载文件时引用该监听器
        webView.setDownloadListener(new DownloadListener() {
            // Any download the page starts is passed to the system as a VIEW intent for the URL,
            // so another app fetches or opens it.
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

        webView.setVisibility(View.VISIBLE);
        // 设置网页视图客户端，用来处理各种状态请求
        webView.setWebViewClient(new KnowledgeWebClient());
    }

    /**
     * 自定义客户端
     */
    public class KnowledgeWebClient extends WebViewClient {
        int pageStartCount = 0;

        public KnowledgeWebClient() {

        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) { // ubaby
            // "tel:" links open the dialer, and links that handleUbabyUrl accepts are consumed.
            // All other links fall through to the default, which lets the WebView load them
            // itself.
            boolean override = false;
            if (url.startsWith("tel:")) {
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
                override = true;
            } else {
                override = handleUbabyUrl(url);
                if (!override) {
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }
            return override;
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
            super.onReceivedHttpAuthRequest(view, handler, host, realm);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Each new page load hides shareView if it is currently visible.
            pageStartCount++;
            if (shareView.isShown())
                shareView.setVisibility(View.GONE);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Completes the loading UI and re-enables image loading if initWebView left it off on
            // older devices.
            super.onPageFinished(view, url);
            hideProgress();
            // The flag is read from the settings, so this runs only on devices where it was
            // switched off.
            if (!webView.getSettings().getLoadsImagesAutomatically()) {
                webView.getSettings().setLoadsImagesAutomatically(true);
            }
            progressBar.setProgress(100);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // A load error logs a resource message and finishes the progress bar. The WebView
            // shows whatever its own error handling produces.
            MiscUtils.logResource(R.string.aplacation_alert22);
            hideProgress();
            progressBar.setProgress(100);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {  
            // Any certificate error cancels the load, so pages with invalid certificates never
            // display.
            handler.cancel();
       }
    }
    /**
     * Builds a ShareIntent from the article's share link and title and opens the share menu. It
     * then records the share mode and the article id in MenuState for later counting.
     */
    private void share() {
        String shareUrl = this.shareUrl;
        if(TextUtils.isEmpty(shareUrl)) shareUrl = "http://app.example";
        String content=shareUrl;

        ShareIntent intent = new ShareIntent(this);
        String title = this.title;
        intent.setImgPath("");
        // The share text is the title truncated with a limit of 100.
        intent.setContent(StringUtils.truncate(title, 100));
        intent.setAddNumFlag("isAddNum");
        intent.setShareTitle("示例应用");
        intent.setShareUrl(content);

        // 微博分享内容
        intent.setWbTitle(String.format(MiscUtils.getStringResource(R.string.share_content_tip), this.title));
        intent.setWbUrl(shareUrl);
        intent.setWbImgPath("");
        // openShareMenu comes from the Main base class and receives the fully built intent with 0
        // as its second argument.
        openShareMenu(intent, 0);

        // 为统计分享量做准备了！！！
        MenuState.mode = 1;
        // knowledgeId is parsed with 0L as the fallback argument. For example, "12345" gives
        // 12345L, while a non-numeric id falls back to 0L.
        MenuState.timeMillis = MiscUtils.parseLongOr(knowledgeId, 0L);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // 53 is the request code that openAction uses for every startActivityForResult, and 153 is
        // the result code expected when the child screen reports a new topic.
        if (53 == requestCode && resultCode == 153) {
            if (intent != null && webView != null) {
                // 发布成功后，通知页面动态更新
                webView.resumeTimers();
                String topicJSON = intent.getStringExtra("topicInfo");
                // 作为JS字符串字面量安全嵌入
                String url = "javascript:var str = " + JSONObject.quote(topicJSON) + "; try{if(typeof(eval(topicInfo))=='function'){topicInfo(str);}}catch(e){}";
                webView.loadUrl(url);
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
        // Results are also forwarded to the Weibo single-sign-on helper, which needs them after an
        // authorisation started from the share menu.
        WeiboSsoHelper.getInstance(activityContext).onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void finish() {
        // Every exit path calls this override, including the back button, the side panel and an
        // empty "ubaby" URL. So each exit requests a full tip sync and releases the Weibo helper.
        SyncManager2.getInstance().syncByType(AlarmScheduler.SyncType.SYNC_TIP_ALL_TYPE);
        WeiboSsoHelper.release();
        // For example, baseline 1 and final isFav 0 give result 100, baseline 0 and final 1 give
        // 101, and equal values give 102.
        if (originalIsFav != isFav) {
            if (isFav == 1) {
                setResult(101);// 收藏了
            } else {
                setResult(100);// 取消了
            }
        } else {
            setResult(102);// 没有操作
        }
        if (webView != null) {
            // Loading an empty document stops the article's scripts and media before the screen
            // closes.
            webView.loadData("", "text/html", "utf-8");
            // pauseTimers applies to every WebView in the process. It is undone here so other
            // screens' WebViews do not stay paused.
            webView.resumeTimers();
        }
        super.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;
        // The hardware back key gets the same history-first handling as the on-screen back button.
        // Every other key goes to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null) {
            // Resumes the process-wide WebView timers that onPause suspended.
            webView.resumeTimers();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (webView != null) {
            // Pausing the timers stops JavaScript timers and layout work for all WebViews while
            // this screen is not in front.
            webView.pauseTimers();
        }
    }

    @Override
    protected void onDestroy() {
        // Without this cancel, the Timer thread would keep posting progress updates after the
        // activity is destroyed.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    private boolean handleUbabyUrl(String url) {
        // Only URLs that begin with "ubaby" are taken over. If the URL fails to parse or handleUri
        // throws, the stack trace is printed and false is returned, so the WebView handles the
        // link itself.
        if (url.startsWith("ubaby")) {
            try {
                URI uri = new URI(url);
                handleUri(uri, url);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    private void handleUri(URI uri, String url) {
        try {
            // Builds the text that the action markers are counted in from the URL and its query
            // text, using StringUtils.delete. The query parameters are parsed separately below.
            String pureUrl = StringUtils.delete(url, uri.getQuery());
            if (StringUtils.isNotEmpty2(pureUrl)) {
                // Type codes used only inside this method. 0 means no native action was found.
                int type = 0;
                int knowledgeCategory = 10;
                int knowledgeGrade = 11;
                int shareExperrienceTopic = 12;
                int shareAnswerTopic = 13;
                int replyKnowledgeTopic = 14;
                int userSelfZone = 15;
                int topic = 1;

                // Markers are tested in this order, and each must occur exactly once. A URL where
                // a marker appears twice skips that branch.
                if (StringUtils.countOccurrences(pureUrl, "knowledgeCategory") == 1) {
                    type = knowledgeCategory;
                } else if (StringUtils.countOccurrences(pureUrl, "knowledgeGrade") == 1) {
                    type = knowledgeGrade;
                } else if (StringUtils.countOccurrences(pureUrl, "shareExperrienceTopic") == 1) {
                    type = shareExperrienceTopic;
                } else if (StringUtils.countOccurrences(pureUrl, "shareAnswerTopic") == 1) {
                    type = shareAnswerTopic;
                } else if (StringUtils.countOccurrences(pureUrl, "replyKnowledgeTopic") == 1) {
                    type = replyKnowledgeTopic;
                } else if (StringUtils.countOccurrences(pureUrl, "userSelfZone") == 1) {
                    type = userSelfZone;
                } else if (StringUtils.countOccurrences(pureUrl, "topic") == 1) {
                    type = topic;
                }
                // An unrecognised "ubaby" link is opened in PubWebActivity with the full original
                // URL.
                if (type == 0) {
                    Intent intent = new Intent(this, PubWebActivity.class);
                    intent.putExtra("tag_url", url);
                    startActivity(intent);
                } else {
                    Map<String, String> paramsMap = new HashMap<String, String>();
                    // Query pairs are decoded as UTF-8 into a map. A repeated name keeps its last
                    // value.
                    List<NameValuePair> list = URLEncodedUtils.parse(uri, "UTF-8");
                    NameValuePair pair;
                    for (int i = 0; i < list.size(); i++) {
                        pair = list.get(i);
                        if (pair != null) {
                            paramsMap.put(pair.getName(), pair.getValue());
                        }
                    }
                    if (type > 0) {
                        if (type == knowledgeCategory) {
                            // Each action needs its key parameter to be non-empty. Secondary
                            // parameters are concatenated as they are, so a missing one becomes
                            // the text "null", for example "12,null".
                            if (StringUtils.isNotEmpty2(paramsMap.get("categoryId"))) {
                                openAction("knowledgeCategory", paramsMap.get("categoryId") + "," + paramsMap.get("typeName"));
                            }
                        } else if (type == knowledgeGrade) {
                            if (StringUtils.isNotEmpty2(paramsMap.get("upGradeId"))) {
                                openAction("knowledgeGrade", paramsMap.get("upGradeId") + "," + paramsMap.get("gradeId") + "," + paramsMap.get("typeName"));
                            }
                        } else if (type == shareExperrienceTopic) {
                            // Posting and replying need a nickname. If it is empty, the login
                            // screen opens and the requested action is dropped.
                            if (PostUtil.isNickEmpty()) {
                                startActivity(LoginIntentFactory.createIntent(getActivity()));
                            } else {
                                if (StringUtils.isNotEmpty2(paramsMap.get("groupId"))) {
                                    // The fields are packed as group id, a fixed type value,
                                    // article id and title. openAction splits them back by
                                    // position, so each value is expected to contain no comma.
                                    openAction("shareExperrienceTopic", paramsMap.get("groupId") + ",7," + paramsMap.get("kid") + "," + paramsMap.get("title"));
                                }
                            }
                        } else if (type == shareAnswerTopic) {
                            if (PostUtil.isNickEmpty()) {
                                startActivity(LoginIntentFactory.createIntent(getActivity()));
                            } else {
                                if (StringUtils.isNotEmpty2(paramsMap.get("groupId"))) {
                                    openAction("shareAnswerTopic", paramsMap.get("groupId") + ",6," + paramsMap.get("kid") + "," + paramsMap.get("title"));
                                }
                            }
                        } else if (type == replyKnowledgeTopic) {
                            if (PostUtil.isNickEmpty()) {
                                startActivity(LoginIntentFactory.createIntent(getActivity()));
                            } else {
                                if (StringUtils.isNotEmpty2(paramsMap.get("topicId"))) {
                                    openAction("replyKnowledgeTopic", paramsMap.get("topicId"));
                                }
                            }
                        } else if (type == userSelfZone) {
                            // The profile opens with the user id and nickname taken from the link.
                            if (StringUtils.isNotEmpty2(paramsMap.get("userOpenId"))) {
                                openAction("userSelfZone", paramsMap.get("userOpenId") + "," + paramsMap.get("userNick"));
                            }
                        } else if (type == topic) {
                            if (StringUtils.isNotEmpty2(paramsMap.get("id"))) {
                                openAction("topic", paramsMap.get("id"));
                            }
                        }
                    }
                }
            } else {
                // An empty result from StringUtils.delete closes the screen.
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void openAction(String action, String cotent) {
        // The fields are split by position on commas. Each action reads a fixed number of them: 2
        // for a category, 3 for a grade, 4 for posting, 2 for a profile, and 1 for a topic or
        // reply.
        String[] content = cotent.split(",");
        if ("knowledgeCategory".equals(action)) {// 点击知识分类按钮
            //统计点击事件  
            PageTracker.getInstance().track(new String[]{getActivity().getClass().getSimpleName(),PageTracker.TrackEvent.Knowledge_Knowledge_KnowledgeDetail.toKey()});
            Intent intent = new Intent(getActivity(), KnowledgePointActivity.class);
            // 分类id标识
            intent.putExtra("knowledge_tag_id", content[0]);
            // 分类名称
            intent.putExtra("knowledge_tag_name", content[1]);
            // Request code 53 brings this screen's results back through onActivityResult.
            startActivityForResult(intent, 53);

        } else if ("knowledgeGrade".equals(action)) {
            //统计点击事件  

            PageTracker.getInstance().track(new String[]{getActivity().getClass().getSimpleName(),PageTracker.TrackEvent.Knowledge_KnowledgeDetail_ThirdCategory.toKey()});
            // 三级分类名称
            Intent intent = new Intent(getActivity(), KnowledgeListActivity.class);
            intent.putExtra(KnowledgeListActivity.typeIdExtra, content[0]);// 二级分类的id标识
            intent.putExtra(KnowledgeListActivity.levelIdExtra, content[1]);// 三级分类的id标识
            intent.putExtra(KnowledgeListActivity.titleExtra, content[2]);
            // The three fields are the second-level id, the third-level id and the title, in that
            // order.
            startActivityForResult(intent, 53);
        } else if ("shareExperrienceTopic".equals(action)) {// 分享经验
            //统计点击事件  
            PageTracker.getInstance().track(new String[]{getActivity().getClass().getSimpleName(),PageTracker.TrackEvent.Knowledge_KnowledgeDetail_PostTips.toKey()});
            Intent intent = new Intent(getActivity(), KnowledgeAddTopicAct.class);
            intent.putExtra("k_g_id", content[0]);
            intent.putExtra("k_g_type", content[1]);
            intent.putExtra("k_k_id", content[2]);
            intent.putExtra("related_title", content[3]);
            // Posting screens also use request code 53. A result code of 153 with "topicInfo"
            // makes onActivityResult pass the new topic to the page.
            startActivityForResult(intent, 53);
        } else if ("shareAnswerTopic".equals(action)) {// 我来问答
            //统计点击事件  
            PageTracker.getInstance().track(new String[]{getActivity().getClass().getSimpleName(),PageTracker.TrackEvent.Knowledge_KnowledgeDetail_Ask.toKey()});
            Intent intent = new Intent(getActivity(), KnowledgeAddTopicAct.class);
            intent.putExtra("k_g_id", content[0]);
            intent.putExtra("k_g_type", content[1]);
            intent.putExtra("k_k_id", content[2]);
            intent.putExtra("related_title", content[3]);
            startActivityForResult(intent, 53);
        } else if ("replyKnowledgeTopic".equals(action)) {// 进入主题详情
            PageTracker.getInstance().track(new String[]{getActivity().getClass().getSimpleName(),PageTracker.TrackEvent.Knowledge_KnowledgeDetail_Reply.toKey()});
            Intent intent = new Intent(this, TopicDetailActivity.class);
            intent.putExtra("topic_id", content[0]);// 主题id
            intent.putExtra("from_where", "knowledge");
            // Topic detail and profile screens are started without a result, so returning from
            // them does not notify the page.
            startActivity(intent);
        } else if ("userSelfZone".equals(action)) {// 个人中心
            Intent intent = new Intent(this, SelfZoneTabActivity.class);
            intent.putExtra("im_receiver_uid", content[0]);// 用户id
            intent.putExtra("user_nick", content[1]);// 用户昵称
            startActivity(intent);
        } else if ("topic".equals(action)) {// 进入主题
            Intent intent = new Intent(this, TopicDetailActivity.class);
            intent.putExtra("topic_id", content[0]);// 主题id
            startActivity(intent);
        }
    }

    @Override
    public void onProgressChange(int dp, int target) {
        // Hides the bar once its progress reaches the target. The timer still runs until
        // onDestroy.
        if(dp==target){
            progressBar.setVisibility(View.GONE);
        }        
    }
}
