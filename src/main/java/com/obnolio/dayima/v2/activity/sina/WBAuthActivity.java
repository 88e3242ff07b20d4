/*
 * Runs Weibo SSO sign-in as soon as the screen is created and, on a valid token, passes the share
 * request on to WBShareActivity. The four share extras read in onCreate are held in fields and
 * forwarded unchanged under the same keys. The token is saved through WeiboTokenStore before the
 * share screen starts. Success, an invalid session, a cancel and an SDK error all end with
 * finish(). The SDK reports the sign-in result through onActivityResult, which hands it to the
 * same SsoHandler so that AuthCallback runs.
 */
package com.obnolio.dayima.v2.activity.sina;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.obnolio.controller.weibo.WeiboTokenStore;
import com.obnolio.dayima.v2.activity.Base;

/**
 * 新浪微博授权认证界面
 */
public class WBAuthActivity extends Base {

    /** 新浪微博认证信息 */
    private AuthInfo authInfo;
    /** 授权认证 接收用户Token 信息 */
    private Oauth2AccessToken accessToken;

    /** SSO 授权处理类 */
    private SsoHandler ssoHandler;

    /**
     * Share data only passes through here: copied from the launch intent and copied into the
     * intent for WBShareActivity.
     */
    private String title, url, imagePath, httpImagePath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title = getIntent().getStringExtra("wb_title");
        url = getIntent().getStringExtra("wb_url");
        imagePath = getIntent().getStringExtra("wb_imgpath");
        httpImagePath = getIntent().getStringExtra("wb_http_imgpath");

        setTitleBarVisible(false);
        authInfo =
                new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
                        "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");

        // Kept in a field because onActivityResult must hand the SSO result to this same handler
        // instance.
        ssoHandler = new SsoHandler(this, authInfo);

        // Authorization starts straight from onCreate, so the screen has no UI of its own beyond
        // this flow.
        ssoHandler.authorize(new AuthCallback());

    }


    /**
     * 微博认证授权回调类。授权成功后保存 Token 并跳转到分享界面。
     */
    class AuthCallback implements WeiboAuthListener {

        @Override
        public void onComplete(Bundle values) {
            // 从 Bundle 中解析 Token
            accessToken = Oauth2AccessToken.parseAccessToken(values);
            // An invalid or empty token skips both saving and sharing, and the screen just closes
            // below.
            if (accessToken.isSessionValid()) {
                // 保存 Token
                WeiboTokenStore.saveToken(WBAuthActivity.this, accessToken);

                Intent shareWeiboIntent = new Intent(WBAuthActivity.this, WBShareActivity.class);
                shareWeiboIntent.putExtra("wb_title", title);
                shareWeiboIntent.putExtra("wb_url", url);
                shareWeiboIntent.putExtra("wb_imgpath", imagePath);
                shareWeiboIntent.putExtra("wb_http_imgpath", httpImagePath);
                startActivity(shareWeiboIntent);
            }
            // Reached in both branches, so this screen never stays behind the share screen.
            finish();
        }

        @Override
        public void onCancel() {
            finish();
        }

        @Override
        public void onWeiboException(WeiboException e) {
            Log.e("tag_lv", "WeiboException = " + e);
            finish();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // SSO 授权回调
        if (ssoHandler != null) {
            // Without this call the SDK never receives the result from the Weibo client, and no
            // AuthCallback method would run.
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }


    @Override
    protected void refreshSkin() {

    }



}
