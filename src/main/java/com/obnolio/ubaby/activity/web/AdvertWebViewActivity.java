/*
 * Shows a web page whose URL comes from the "tagUrl" extra, with either a title bar or, when
 * "hasVideoPlayer" is true, a video player above the page. onCreate binds the views, chooses which
 * header to show, starts the video if one is wanted, and only then sets up and loads the WebView.
 * The two inner clients write back into the activity's shared view fields: the WebViewClient
 * updates the title and image loading when a page finishes, and the WebChromeClient swaps the
 * WebView for a full-screen custom view and keeps the pending file-chooser callback. Lifecycle
 * methods pause and resume the WebView and its timers, while finish and onDestroy blank, detach
 * and destroy it.
 */
package com.obnolio.ubaby.activity.web;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.HttpAuthHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obnolio.controller.apinew.ApiConfig;
import com.obnolio.controller.medialib.YMVideoPlayerStandard;
import com.obnolio.libcore.cache.load.BuildUtils;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.views.components.progressbar.NumberProgressBar;
import com.obnolio.ubaby.views.components.progressbar.OnProgressBarListener;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class AdvertWebViewActivity extends Main implements View.OnClickListener, OnProgressBarListener {

    private View topBarView;
    private View videoView;

    private TextView titleView;
    private TextView shareButton;

    private WebView webView;
    private YMVideoPlayerStandard videoPlayer;
    private FrameLayout fullscreenContainer;
    private ProgressBar progressBar;
    private NumberProgressBar numberProgressBar;
    /**
     * The full-screen view now shown by the chrome client; while it is non-null a second show
     * request is refused, and it is cleared again in onHideCustomView.
     */
    private View customView;
    /**
     * Callback that came with customView; it must be called once the custom view is removed so the
     * page knows full screen has ended.
     */
    private WebChromeClient.CustomViewCallback customViewCallback;
    /**
     * Read in onCreate before initWebView loads it, so it is null when the extra is absent.
     */
    private String tagUrl;
    private FileChooser fileChooser;
    /**
     * Pending result callback from the latest onShowFileChooser; a newer request answers the older
     * one with null before replacing it.
     */
    private ValueCallback<Uri[]> filePathCallback;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bindViews();
        tagUrl = getIntent().getStringExtra("tagUrl");
        // The extra defaults to false, so without it the title bar is shown and the video area
        // hidden.
        if(!getIntent().getBooleanExtra("hasVideoPlayer",false)){
            this.topBarView.setVisibility(View.VISIBLE);
            this.videoView.setVisibility(View.GONE);

        }else {
            // The player is only looked up in this branch, so videoPlayer stays null otherwise;
            // onBackPressed, onPause and onClick check for null for that reason.
            this.videoPlayer = (YMVideoPlayerStandard) findViewById(R.id.video_fullscreen_id);
            this.videoView.setVisibility(View.VISIBLE);
            this.topBarView.setVisibility(View.GONE);
            String videoUrl = getIntent().getStringExtra("videoUrl");
            String thumImage=getIntent().getStringExtra("");
            playVideo(videoUrl,thumImage);

        }
        // Runs after either branch and needs webView, which bindViews has already set.
        initWebView();
    }

    private void initWebView() {
        webView.requestFocus();
        WebSettings settings = webView.getSettings();
        if (settings != null) {
            settings.setPluginState(WebSettings.PluginState.ON);
            settings.setJavaScriptEnabled(true);
            settings.setDomStorageEnabled(true);
            settings.setGeolocationEnabled(true);
            settings.setJavaScriptCanOpenWindowsAutomatically(true);
            settings.setAllowFileAccess(true);
            settings.setDatabaseEnabled(true);
            settings.setSaveFormData(false);
            settings.setAppCacheEnabled(true);
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
            settings.setLoadWithOverviewMode(true);// 缩放至屏幕的大小
            settings.setUseWideViewPort(true);// 设置此属性，可任意比例缩放
            settings.setSupportMultipleWindows(true);// 支持多窗口
            // On KitKat and later images load at once; on older versions they start off and
            // onPageFinished turns them on after the first page finishes.
            if (BuildUtils.hasKitKat()) {
                settings.setLoadsImagesAutomatically(true);
            } else {
                settings.setLoadsImagesAutomatically(false);
            }
            settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
            if (Build.VERSION.SDK_INT >= 21) {
                // Mixed content mode exists only from API 21, hence the version check.
                settings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }
            settings.setUserAgentString(ApiConfig.getUserAgent(true));
        }
        // Downloads are not saved by the WebView; the URL is handed to whatever app handles
        // ACTION_VIEW for it.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
        webView.setVisibility(View.VISIBLE);
        webView.setWebChromeClient(new AdvertChromeClient());
        webView.setWebViewClient(new AdvertWebClient());
        // Loading comes last so the settings and both clients are in place before the first
        // request.
        webView.loadUrl(tagUrl);
    }

    private void playVideo(String url, String previewImage) {
        // The player is set up and given its thumbnail before startPlay is called.
        videoPlayer.setUp(url, 0, "");
        videoPlayer.setThumbImage(previewImage);
        videoPlayer.startPlay();
    }

    private void bindViews() {
        topBarView = findViewById(R.id.topBarView);
        videoView = findViewById(R.id.videoView);
        // Both back buttons close the activity; close_video_btn only stops the video and swaps
        // back to the title bar.
        findViewById(R.id.left_btn).setOnClickListener(this);
        findViewById(R.id.video_left_btn).setOnClickListener(this);
        findViewById(R.id.close_video_btn).setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.webTopBarTitle);
        // The title view is made non-interactive so it only displays the page title.
        titleView.setFocusable(false);
        titleView.setEnabled(false);
        titleView.setClickable(false);
        shareButton = (TextView) findViewById(R.id.shareBtn);
        webView = (WebView) findViewById(R.id.webview);
        fullscreenContainer = (FrameLayout) findViewById(R.id.video_fullView);
        progressBar = (ProgressBar) findViewById(R.id.eventIconProgressBar);
        numberProgressBar = (NumberProgressBar) findViewById(R.id.numberbar1);
        // Registered so onProgressChange can hide the number bar once it is full.
        numberProgressBar.setOnProgressBarListener(this);
    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // When the player consumes the back press nothing else happens; otherwise default handling
        // finishes the activity.
        if (videoPlayer != null && YMVideoPlayerStandard.backPress()) {
        } else {
            super.onBackPressed();
        }
    }


    @Override
    protected void onPause() {
        if (videoPlayer != null) {
            // Videos are released whenever the activity leaves the foreground, so playback does
            // not go on in the background.
            YMVideoPlayerStandard.releaseAllVideos();
        }
        super.onPause();
        invokeWebViewMethod(webView,"onPause");
        // pauseTimers acts on every WebView in the process, which is why onResume and finish call
        // resumeTimers.
        webView.pauseTimers();
        try {
            this.webView.getClass().getMethod("onPause").invoke(this.webView, (Object[]) null);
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

    @Override
    public void finish() {
        if (webView != null) {
            // Loading an empty document blanks the page before closing, and resumeTimers undoes
            // any process-wide pause left by onPause.
            webView.loadData("", "text/html", "utf-8");
            webView.resumeTimers();
        }
        super.finish();
    }


    @Override
    protected void onDestroy() {
        if (webView != null) {
            // The container is cleared so a custom view does not outlive the page, and the clients
            // are detached before destroy so no callback reaches this activity afterwards.
            fullscreenContainer.removeAllViews();
            webView.stopLoading();
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            webView.destroy();
            // Clearing the field makes the later null checks in finish and onDestroy skip the
            // torn-down WebView.
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        invokeWebViewMethod(webView,"onResume");
        // Unlike the other lifecycle methods, this line does not check webView for null.
        webView.resumeTimers();

        try {
            this.webView.getClass().getMethod("onResume").invoke(this.webView, (Object[]) null);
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
     * 执行WebView特定方法
     */
    private void invokeWebViewMethod(WebView webView, String methodName) {
        // Looks up the public no-argument WebView method with the given name and invokes it; any
        // exception is swallowed, so a method that is missing or throws makes the call a no-op.
        if (webView != null) {
            Class<WebView> wvClass = WebView.class;
            try {
                Method method = wvClass.getMethod(methodName);
                method.setAccessible(true);
                method.invoke(this.webView);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_btn:
                finish();
                break;
            case R.id.video_left_btn:
                finish();
                break;
            // Closing the video keeps the activity open: playback is released and the title bar
            // takes the video area's place.
            case R.id.close_video_btn:
                if (videoPlayer != null) {
                    YMVideoPlayerStandard.releaseAllVideos();
                }
                topBarView.setVisibility(View.VISIBLE);
                videoView.setVisibility(View.GONE);
                break;
        }
    }


    @Override
    public void onProgressChange(int currentProgress, int totalProgress) {
        // The bar is hidden only once progress equals its total; onReceivedError forces progress
        // to 100 so a failed load can also reach this point.
        if (currentProgress == totalProgress) {
            numberProgressBar.setVisibility(View.GONE);
        }
    }

    public class AdvertWebClient extends WebViewClient {
        /**
         * Counts onPageStarted calls for this client instance; nothing else in the class changes
         * it.
         */
        int pageStartCount = 0;

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // When the prefix check matches, the URL goes to the dialer as a new task and true
            // stops the WebView from loading it; otherwise default handling decides.
            boolean flag = false;
            if (url.startsWith("")) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                MiscUtils.startNewTask(intent);
                flag = true;
            } else {
                flag = super.shouldOverrideUrlLoading(view, url);
            }
            return flag;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // The default implementation passes the request's URL to the string overload above, so
            // both entry points share the dial check.
            return super.shouldOverrideUrlLoading(view, request);
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
            super.onReceivedHttpAuthRequest(view, handler, host, realm);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            pageStartCount++; // 记录开始加载的页面数
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Turns automatic image loading back on after a page finishes, which covers the
            // pre-KitKat setting from initWebView.
            if (!webView.getSettings().getLoadsImagesAutomatically()) {
                webView.getSettings().setLoadsImagesAutomatically(true);
            }
            // An empty title leaves the previous text in place; onReceivedTitle applies the same
            // rule earlier in the load.
            if (!TextUtils.isEmpty(view.getTitle())) {
                titleView.setText(view.getTitle());
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            MiscUtils.logResource(R.string.aplacation_alert22);
            // Forcing progress to 100 lets onProgressChange hide the number bar after an error.
            numberProgressBar.setProgress(100);
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            super.doUpdateVisitedHistory(view, url, isReload);
        }
    }


    public class AdvertChromeClient extends WebChromeClient {

        @Override
        public void onReceivedTitle(WebView view, String title) {
            if (!TextUtils.isEmpty(title)) {
                titleView.setText(title);
            }
            super.onReceivedTitle(view, title);
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // If a custom view is already showing, the new one is dismissed at once through its
            // own callback and the current one stays.
            super.onShowCustomView(view, callback);
            if (customView != null) {
                callback.onCustomViewHidden();
                return;
            }
            // The WebView is made invisible, not gone, while the custom view fills the container
            // in landscape.
            webView.setVisibility(View.INVISIBLE);
            fullscreenContainer.addView(view);
            customView = view;
            customViewCallback = callback;
            fullscreenContainer.setVisibility(View.VISIBLE);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        @Override
        public void onHideCustomView() {
            super.onHideCustomView();
            // A hide without a matching show does nothing, so the orientation and views are left
            // as they are.
            if (customView == null)
                return;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            customView.setVisibility(View.GONE);
            fullscreenContainer.removeView(customView);
            customView = null;
            fullscreenContainer.setVisibility(View.GONE);
            // The callback is told only after the view is removed and the container hidden, and
            // the WebView is then shown again.
            customViewCallback.onCustomViewHidden();
            webView.setVisibility(View.VISIBLE);
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            // Answering the older callback with null ends that earlier request as cancelled before
            // the new one replaces it.
            if (AdvertWebViewActivity.this.filePathCallback != null) {
                AdvertWebViewActivity.this.filePathCallback.onReceiveValue(null);
            }
            AdvertWebViewActivity.this.filePathCallback = filePathCallback;
            openImageChooser();
            // Returning true tells the WebView the app has taken over filePathCallback and will
            // deliver the result itself.
            return true;
        }
    }

    private void openImageChooser() {
        // One FileChooser is created lazily and reused, so its open flag carries over between
        // requests.
        if (fileChooser == null) {
            fileChooser = new FileChooser(this);
        }
        fileChooser.openChooser("image/*");
    }
}
