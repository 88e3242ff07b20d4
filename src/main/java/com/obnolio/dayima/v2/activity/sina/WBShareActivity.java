/*
 * Sends one share request to the Weibo client and closes once the client replies. onCreate
 * registers the app key, reads the four share extras and decodes a bitmap, taken from the given
 * file or from a bundled drawable. shareContent then builds a multi-message or a single webpage
 * message, depending on the API level the installed client reports. The reply arrives through
 * onNewIntent, or through the launch intent when the screen is recreated, and goes to onResponse.
 * onResponse reports to the static ShareCallback, records analytics on success and closes the
 * screen. The state field lets onRestart close the screen when the user returns without a reply.
 */
package com.obnolio.dayima.v2.activity.sina;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.utils.Utility;
import com.obnolio.controller.analytics.PageTracker;
import com.obnolio.controller.analytics.TokenUploader;
import com.obnolio.controller.utils.bitmap.BitmapUtils;
import com.obnolio.dayima.v2.R;
import com.obnolio.dayima.v2.activity.Base;
import com.obnolio.dayima.v2.activity.menu.MenuState;
import com.obnolio.libcore.analytics.SensorsTracker;
import com.obnolio.libcore.util.MiscUtils;

import java.util.HashMap;

/**
 * 新浪微博分享
 */
public class WBShareActivity extends Base implements IWeiboHandler.Response {

    /**
     * Filled from the same extra keys that WBAuthActivity forwards.
     */
    private String title, actionUrl, imagePath, httpImagePath;

    /** IWeiboAPI 的实例 */
    private IWeiboShareAPI shareApi = null;
    /**
     * 1:启动分享
     * 2:已发送分享请求
     * 3:收到微博回传
     */
    private int state = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleBarVisible(false);
        state = 1;
        shareApi = WeiboShareSDK.createWeiboAPI(WBShareActivity.this, "YOUR_WEIBO_APP_KEY");
        // 注册到新浪
        shareApi.registerApp();
        // Only a screen recreated from saved state passes its launch intent to
        // handleWeiboResponse; a fresh start's intent holds just the share extras.
        if (savedInstanceState != null) {
            shareApi.handleWeiboResponse(getIntent(), this);
        }

        title = getIntent().getStringExtra("wb_title");
        actionUrl = getIntent().getStringExtra("wb_url");
        imagePath = getIntent().getStringExtra("wb_imgpath");
        httpImagePath = getIntent().getStringExtra("wb_http_imgpath");

        Bitmap bmp = null;
        // An empty path, or a file that fails to decode, falls back to the bundled share_weibo
        // drawable, so bmp normally reaches shareContent non-null.
        if (TextUtils.isEmpty(imagePath)) {
            bmp = BitmapUtils.decodeResource(this, R.drawable.share_weibo);
        } else {
            bmp = BitmapUtils.decodeSampledFile(imagePath, new int[] { 200, 200 }, 400);
            if (bmp == null) {
                bmp = BitmapUtils.decodeResource(this, R.drawable.share_weibo);
            }
        }
        // The share type is always empty here, so in the single-message path the webpage
        // description is empty.
        shareContent(title, "", actionUrl, httpImagePath, bmp);
    }


    private void shareContent(String shareContent, String shareType, String actionUrl, String shareImageURL,
            Bitmap bitmap) {

        TextObject textObj = null;
        ImageObject imageObj = null;

        if (shareApi != null) {
            // Image rules: with no image URL, the bitmap is attached as-is; with a URL, an
            // ImageObject is still created, empty if bitmap is null; with neither a bitmap nor a
            // URL, no image is sent.
            if (bitmap != null && TextUtils.isEmpty(shareImageURL)) {
                // 用户分享的配图
                imageObj = new ImageObject();
                imageObj.setImageObject(bitmap);
            } else if (!TextUtils.isEmpty(shareImageURL)) {
                imageObj = new ImageObject();
                if (bitmap != null) {
                    imageObj.setImageObject(bitmap);
                }
            }

            if (!TextUtils.isEmpty(shareContent)) {
                // 用户分享的文本描述
                textObj = new TextObject();
                textObj.text = shareContent;
            }

            if (shareApi.isWeiboAppSupportAPI()) {
                // Clients that report an API level of at least 10351 get a multi-message with
                // separate webpage, image and text parts; older clients take the single-message
                // path below.
                if (shareApi.getWeiboAppSupportAPI() >= 10351) {
                    // 用户分享的消息
                    WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
                    WebpageObject webpageObj = new WebpageObject();

                    // In the multi-message path the webpage card has an empty title and
                    // description, uses the share_logo thumbnail and carries only the link; the
                    // text goes in textObject instead.
                    webpageObj.title = "";
                    webpageObj.identify = Utility.generateGUID();
                    webpageObj.description = "";
                    webpageObj.actionUrl = actionUrl;

                    webpageObj.setThumbImage(BitmapUtils.decodeResource(Base.getAppContext(), R.drawable.share_logo));


                    weiboMessage.mediaObject = webpageObj;

                    if (imageObj != null) {
                        weiboMessage.imageObject = imageObj;
                    }
                    if (textObj != null) {
                        // 设置TextObject
                        weiboMessage.textObject = textObj;
                    }

                    SendMultiMessageToWeiboRequest sendMultiMessasge = new SendMultiMessageToWeiboRequest();
                    // 用transaction唯一标识一个请求
                    sendMultiMessasge.transaction = String.valueOf(System.currentTimeMillis());
                    sendMultiMessasge.multiMessage = weiboMessage;
                    shareApi.sendRequest(WBShareActivity.this, sendMultiMessasge);
                    state = 2;
                } else {
                    // 初始化微博的分享消息
                    WeiboMessage weiboMessage = new WeiboMessage();

                    // Only the webpage object is sent in this path: shareContent becomes its title
                    // and the bitmap its thumbnail, while the text and image objects built above
                    // are not attached.
                    weiboMessage.mediaObject = buildWebpageObject(shareContent, shareType, actionUrl, bitmap);

                    // 用transaction唯一标识一个请求
                    SendMessageToWeiboRequest sendMessgae = new SendMessageToWeiboRequest();
                    sendMessgae.transaction = String.valueOf(System.currentTimeMillis());
                    sendMessgae.message = weiboMessage;
                    shareApi.sendRequest(WBShareActivity.this, sendMessgae);
                    state = 2;
                }
            } else {
                MiscUtils.logMessage("请检查是否正确安装或者升级微博?");
                finishShare();
            }
            // The bitmap is recycled after sendRequest returns, in every branch where shareApi
            // exists, so nothing may use it after this point.
            if (bitmap != null) {
                bitmap.recycle();
            }
        } else {
            MiscUtils.logMessage("请检查是否安装了微博?");
            finishShare();
        }
    }

    /**
     * 构建网页分享消息对象。
     */
    private WebpageObject buildWebpageObject(String shareContent, String shareType, String actionUrl, Bitmap bitmap) {

        WebpageObject webpageObj = new WebpageObject();
        webpageObj.identify = Utility.generateGUID();
        webpageObj.title = shareContent;
        webpageObj.description = shareType;
        if (bitmap != null) {
            webpageObj.setThumbImage(bitmap);// 略缩图
        }
        webpageObj.actionUrl = actionUrl;

        // Fixed fallback text set on every single-message webpage object.
        webpageObj.defaultText = "好孕妈";

        return webpageObj;
    }



    /**
     * 接收微博客户端回传的 Intent，交给 IWeiboHandler.Response 处理
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Set before the response is handled, so a later onRestart does not treat the screen as
        // still waiting.
        state = 3;
        shareApi.handleWeiboResponse(intent, this);
    }

    /**
     * 处理微博客户端返回的分享结果。
     */
    @Override
    public void onResponse(BaseResponse baseResp) {

        // Codes 0, 1 and 2 are treated as success, cancel and failure. The callback gets result 1
        // only on success and 0 on cancel or failure, with onShareFinished("1") in all three. Any
        // other code skips the callback, but the screen still closes.
        switch (baseResp.errCode) {
            case 0:
                MiscUtils.logObjectDetail("分享成功");

                PageTracker.getInstance().trackEvent(
                        new String[] { this.getClass().getSimpleName(),
                                PageTracker.TrackEvent.APP_SHARE_SINAWEIBO_SUCCESS.toKey() });


                TokenUploader.uploadToken(TokenUploader.EventType.E_Share);
                if (shareCallback != null) {
                    shareCallback.onShareResult(1, actionUrl);
                    shareCallback.onShareFinished("1");
                }

                // Success analytics read the shared static fields of MenuState, which must have
                // been set by whichever screen started the share.
                HashMap<String, Object> data = new HashMap<String, Object>();
                data.put("share_src", MenuState.mode);
                data.put("hid", MenuState.timeMillis);
                data.put("title", MenuState.text);
                data.put("share_dest", MenuState.state);
                SensorsTracker.getInstance().track2(data, "ShareContent");
                break;
            case 1:
                if (shareCallback != null) {
                    shareCallback.onShareResult(0, actionUrl);
                    shareCallback.onShareFinished("1");
                }
                MiscUtils.logObjectDetail("取消分享");
                break;
            case 2:
                MiscUtils.logObjectDetail("分享失败");
                if (shareCallback != null) {
                    shareCallback.onShareResult(0, actionUrl);
                    shareCallback.onShareFinished("1");
                }

                break;
        }
        // Runs for every response, including codes not handled above.
        finishShare();
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onRestart() {
        // 未收到微博回传时直接关闭
        super.onRestart();
        // A state of 1 or 2 means no reply has come back from Weibo, for example when the user
        // returned without finishing, so the screen closes instead of staying blank.
        if (state < 3) {
            finish();
        }
    }

    @Override
    protected void refreshSkin() {

    }

    private void finishShare() {
        closeActivity();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch on this screen closes it, even while a request is pending.
        finishShare();
        return super.onTouchEvent(event);
    }

    /**
     * Static, so one callback serves every instance until it is replaced; when it is null, results
     * are only logged.
     */
    private static ShareCallback shareCallback;

    public interface ShareCallback {
        void onShareResult(int state, String actionUrl);

        void onShareFinished(String isFinished);
    }

    public static void setShareCallback(ShareCallback callback) {
        shareCallback = callback;
    }
}
