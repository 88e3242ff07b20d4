/*
 * Receives results that the WeChat SDK delivers to this app and routes them by whether a static
 * WXAuthCallback is set. onCreate and onNewIntent pass the current intent to the SDK's
 * handleIntent, which calls back onReq or onResp. With a callback set, a successful response is
 * treated as a login: its code is exchanged for openid and access_token on a background thread,
 * the callback hears the result, and ThirdAuthorizationAct is reopened. Any other error code
 * reports failure. Without a callback, the response is taken as a share result, logged, and the
 * screen closes.
 */
package com.obnolio.ubaby.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.obnolio.controller.api.ApiClient;
import com.obnolio.dayima.v2.activity.menu.MenuState;
import com.obnolio.libcore.analytics.SensorsTracker;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.Base;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.core.ThirdAuthorizationAct;
import com.obnolio.ubaby.activity.web.PubWebActivity;
import com.obnolio.ubaby.activity.web.WebUrlChecker;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    public interface WXAuthCallback {
        public void onAuthSucceeded(final String openId, final String accessToken);

        public void onAuthFailed();
    }

    /**
     * Shared by every instance and read in onResp. It must be set through setCallback before a
     * login request so that the reply is routed to login handling. This class never clears it.
     */
    private static WXAuthCallback callback;

    public static void setCallback(WXAuthCallback cb) {
        callback = cb;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to run before content is set, so it comes before
        // setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        Base.registerActivity(this);

        setContentView(R.layout.blankactivity);

        IWXAPI api = WXAPIFactory.createWXAPI(this, null);
        api.registerApp("YOUR_WX_APP_ID");
        // Sends the launching intent to onReq or onResp of this activity.
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Base.registerActivity(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the new intent, so handleIntent below sees the fresh
        // result and not the one that created the activity.
        setIntent(intent);

        IWXAPI api = WXAPIFactory.createWXAPI(this, null);
        api.registerApp("YOUR_WX_APP_ID");
        api.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq req) {
        // Incoming requests are not handled; the screen closes at once.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
    	if (callback != null) {
	        if (resp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
	            WXLaunchMiniProgram.Resp launchMiniProgramResp = (WXLaunchMiniProgram.Resp) resp;
	            String extraData = launchMiniProgramResp.extMsg;
	        }
	
	        switch (resp.errCode) {
	            case BaseResp.ErrCode.ERR_OK:
	                //授权成功, 用code换取access_token;
	                try {
                        // If an ERR_OK response is of another type, this cast throws, and the
                        // outer catch reports failure and returns.
                        final SendAuth.Resp auth = (SendAuth.Resp) resp;
	                    // The token request runs on a new thread because Android forbids network
	                    // calls on the main thread. The callback is therefore invoked off the UI
	                    // thread.
	                    Thread httpThread = new Thread(new Runnable() {
	                        public void run() {
	                        	ApiClient client = ApiClient.getInstance();
                                JSONObject json = client.fetchJson("https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WX_APP_ID&secret=YOUR_WX_APP_SECRET&code=" + auth.code + "&grant_type=authorization_code");
                                if (ApiClient.isTestEnv())
                                    Log.e("tag_lv", "onResp json received = " + (json != null));
                                // A reply without openid or access_token reports failure;
                                // the screen still returns.
                                if (json != null && json.has("openid") && json.has("access_token")) {
                                    try {
                                        // Any exception thrown here, including one from the
                                        // callback, is caught and printed, so
                                        // returnToAuthorization below still runs.
                                        callback.onAuthSucceeded(json.getString("openid"), json.getString("access_token"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    callback.onAuthFailed();
                                }
                                // Called from the background thread, after the callback has been
                                // told the result.
                                returnToAuthorization();
	                        }
	                    });
	                    httpThread.start();
	                } catch (Exception e) {
                        returnToAuthorization();
                        callback.onAuthFailed();
	                    e.printStackTrace();
	                }
	                break;
	            case BaseResp.ErrCode.ERR_AUTH_DENIED:
	            // Every non-OK code, denial included, reports failure and returns.
	            default:
	                //授权失败;
	                callback.onAuthFailed();
                    returnToAuthorization();
	                break;
	        }
    	} else {
        // With no callback set, the response is treated as the result of a share.
        extendShare(resp);
	    finish();
    	}
    }
    
    private void returnToAuthorization() {
    	finish();
    	Intent tmp = new Intent(getBaseContext(), ThirdAuthorizationAct.class);
    	launchIntent(tmp);
    }
    
    private void launchIntent(Intent intent) {
        // NEW_TASK is required because the start comes from the base context and not from an
        // Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getBaseContext().startActivity(intent);
    }
    
    private void extendShare(BaseResp resp) {
        /**统计数据**/
    	PubWebActivity.shareLogState = 0;
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
            	/*统计分享来源*/
				HashMap<String,Object> map = new HashMap<String,Object>();
				// Source, id, title and destination of the share are read from static MenuState
				// fields.
				map.put("share_src", MenuState.mode);
				map.put("hid", MenuState.timeMillis);
				map.put("title", MenuState.text);
				map.put("share_dest", MenuState.state);
				SensorsTracker.getInstance().track2(map, "ShareContent");
            	PubWebActivity.shareLogState = 1;
                // Reports the share as succeeded ("1") together with the pending share data from
                // PubWebActivity.
                WebUrlChecker.getInstance().logShareResult("1", PubWebActivity.shareLogData);
                MiscUtils.logResource(R.string.aplacation_alert90);
                break;
            default:
                break;
        }
    }
}
