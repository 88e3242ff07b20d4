/*
 * Keeps one login session for the app. Each login entry point validates its input, marks the
 * status LOGINING and sends a request through OAuthIService. AuthCallback then stores the returned
 * token and subscribes it over LWP. The subscribe reply decides the outcome: online success,
 * offline success, a token refresh, or logout. mStatus, mRefreshRunning, authInfo and mToken are
 * shared by the callbacks and public calls. PrefsTools persists them so autoLogin and
 * getLatestAuthInfo can restore a session later.
 */
package com.alibaba.wukong.auth.impl;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.wukong.Callback;
import com.alibaba.wukong.CallbackUtils;
import com.alibaba.wukong.auth.ALoginParam;
import com.alibaba.wukong.auth.AuthInfo;
import com.alibaba.wukong.auth.AuthParam;
import com.alibaba.wukong.auth.LoginParam;
import com.alibaba.wukong.auth.SmsParam;
import com.alibaba.wukong.auth.TokenParam;
import com.alibaba.wukong.auth.DeviceUtil;
import com.alibaba.wukong.idl.auth.client.OAuthIService;
import com.alibaba.wukong.idl.auth.models.OAuthModel;
import com.alibaba.wukong.idl.setting.models.CloudSettingModel;
import com.alibaba.wukong.idl.setting.models.CloudSettingPushModel;
import com.alibaba.wukong.idl.setting.models.RegisterModel;
import com.alibaba.wukong.rpc.RequestCallback;
import com.alibaba.wukong.settings.CloudSetting;
import com.alibaba.wukong.settings.CloudSettingImpl;
import com.alibaba.wukong.settings.CloudSettingPref;
import com.laiwang.idl.client.ServiceFactory;
import com.laiwang.pack.common.CastFactory;
import com.laiwang.protocol.android.LWP;
import com.laiwang.protocol.android.Reply;
import com.laiwang.protocol.core.Constants;
import com.laiwang.protocol.core.Response;

import java.util.ArrayList;

public class DefaultAuthProvider {
    private static final String TAG = "DefaultAuthProvider";

    /**
     * Login lifecycle kept in mStatus. The int values are only read by logout's log line.
     */
    enum LoginStatus {
        UNKNOWN(0),
        SUCCESS(1),
        FAILED(-1),
        LOGINING(2),
        ;

        LoginStatus(int status) {
            this.status = status;
        }

        private int status;

        public int getStatus() {
            return status;
        }
    }

    ;

    /**
     * Shared completion for every server login path. On success it records the open id and access
     * token, persists both, then subscribes with needRefresh true, so the caller's callback fires
     * only after the subscription replies. On failure it marks FAILED, clears authInfo and passes
     * the server code and reason through.
     */
    class AuthCallback implements Callback<OAuthModel> {
        private Callback<AuthInfo> mCallback;

        public AuthCallback(Callback<AuthInfo> callback) {
            this.mCallback = callback;
        }

        @Override
        public void onSuccess(OAuthModel oAuthModel) {
            Log.v(TAG, "login success.");

            authInfo.mOpenId = oAuthModel.openId;
            mToken = oAuthModel.accessToken;
            PrefsTools.getInstance().storeToken(oAuthModel);
            PrefsTools.getInstance().storeAuthInfo(authInfo);

            subscribe(oAuthModel.accessToken, false, true, mCallback);
        }

        @Override
        public void onProgress(OAuthModel oAuthModel, int i) {

        }

        @Override
        public void onException(String errCode, String reason) {
            Log.v(TAG, "login failed, " + errCode + " " + reason);
            mStatus = LoginStatus.FAILED;
            authInfo.clear();
            CallbackUtils.onException(mCallback, errCode, reason);
        }
    }

    ;

    private Context mContext;

    /**
     * These flags are read outside the synchronized blocks as quick guards and written from
     * callbacks, hence volatile.
     */
    private volatile LoginStatus mStatus = LoginStatus.UNKNOWN;
    private volatile boolean mRefreshRunning = false;

    /**
     * In-memory view of the signed-in user. getLatestAuthInfo may replace this instance with the
     * one loaded from PrefsTools, so don't keep references across calls.
     */
    private AuthInfoImpl authInfo = new AuthInfoImpl();
    private String mToken;

    public DefaultAuthProvider(Context context) {
        mContext = context;
        // PrefsTools is a shared singleton that must be initialised with a context before any
        // store or get call below.
        PrefsTools.getInstance().init(mContext);
    }

    public void login(LoginParam param, Callback<AuthInfo> callback) {
        Log.v(TAG, "login start ...");
        // This check happens before the lock, so it is only a fast rejection with code "100". The
        // status itself is set inside the synchronized block.
        if (mStatus == LoginStatus.LOGINING) {
            Log.v(TAG, "login is running");
            CallbackUtils.onException(callback, "100",
                    "TRYING_ERR, login is running");
            return;
        }

        String error = checkParam(param);
        if (error != null) {
            CallbackUtils.onException(callback, "101002",
                    "PARAMETER_ERR: " + error);
            return;
        }

        synchronized (DefaultAuthProvider.this) {
            mStatus = LoginStatus.LOGINING;
            authInfo.mDomain = param.domain;
            authInfo.mNickname = param.nickname;

            RequestCallback<OAuthModel> loginCallback = new RequestCallback<OAuthModel>(
                    new AuthCallback(callback)) {
            };

            ServiceFactory.get(OAuthIService.class).loginWithToken(
                    AuthUtil.buildTokenLoginModel(param, mContext), loginCallback);
        }
    }

    /**
     * Same flow as login, but validates org, domain and appSecret plus openId and openSecret, and
     * sends the full login model.
     */
    public void loginWithRegister(AuthParam param, boolean needRegister, Callback<AuthInfo> callback) {
        Log.v(TAG, "login start ...");
        if (mStatus == LoginStatus.LOGINING) {
            Log.v(TAG, "login is running");
            CallbackUtils.onException(callback, "100",
                    "TRYING_ERR, login is running");
            return;
        }

        String error = checkAuthParam(param);
        if (error != null) {
            CallbackUtils.onException(callback, "101002",
                    "PARAMETER_ERR: " + error);
            return;
        }

        synchronized (DefaultAuthProvider.this) {
            mStatus = LoginStatus.LOGINING;
            authInfo.mDomain = param.domain;
            authInfo.mNickname = param.nickname;

            RequestCallback<OAuthModel> loginCallback = new RequestCallback<OAuthModel>(
                    new AuthCallback(callback)) {
            };

            ServiceFactory.get(OAuthIService.class).login(
                    AuthUtil.buildLoginModel(param, mContext, needRegister), loginCallback);
        }
    }

    /**
     * Signature-based variant. Only the domain is recorded in authInfo before the request.
     */
    public void advancedLogin(ALoginParam param, Callback<AuthInfo> callback) {
        Log.v(TAG, "login start ...");
        if (mStatus == LoginStatus.LOGINING) {
            Log.v(TAG, "login is running");
            CallbackUtils.onException(callback, "100",
                    "TRYING_ERR, login is running");
            return;
        }

        String error = checkALoginParam(param);
        if (error != null) {
            CallbackUtils.onException(callback, "101002",
                    "PARAMETER_ERR: " + error);
            return;
        }

        synchronized (DefaultAuthProvider.this) {
            mStatus = LoginStatus.LOGINING;
            authInfo.mDomain = param.domain;

            RequestCallback<OAuthModel> loginCallback = new RequestCallback<OAuthModel>(
                    new AuthCallback(callback)) {
            };

            ServiceFactory.get(OAuthIService.class).alogin(
                    AuthUtil.buildALoginModel(param, mContext), loginCallback);
        }
    }

    /**
     * Leaves mStatus and authInfo untouched, so a code can be requested while a login is running.
     * The second RequestCallback argument is true here and in kick, unlike the login paths.
     */
    public void sendLoginSms(SmsParam param, Callback<Void> callback) {
        Log.v(TAG, "send sms ...");
        String error = checkSmsParam(param);
        if (error != null) {
            CallbackUtils.onException(callback, "101002",
                    "PARAMETER_ERR: " + error);
            return;
        }

        // send sms
        RequestCallback<Void> requestCallback = new RequestCallback<Void>(callback, true) {
        };
        ServiceFactory.get(OAuthIService.class).sendLoginSms(AuthUtil.buildSmsRequestModel(param, mContext), requestCallback);
    }

    /**
     * Validated like sendLoginSms. The mobile number is copied into authInfo before the request
     * goes out.
     */
    public void loginBySms(SmsParam param, Callback<AuthInfo> callback) {
        Log.v(TAG, "login start ...");
        if (mStatus == LoginStatus.LOGINING) {
            Log.v(TAG, "login is running");
            CallbackUtils.onException(callback, "100", "TRYING_ERR, login is running");
            return;
        }

        String error = checkSmsParam(param);
        if (error != null) {
            CallbackUtils.onException(callback, "101002", "PARAMETER_ERR: " + error);
            return;
        }

        synchronized (DefaultAuthProvider.this) {
            mStatus = LoginStatus.LOGINING;
            authInfo.mDomain = param.domain;
            authInfo.mMobile = param.mobile;

            RequestCallback<OAuthModel> loginCallback = new RequestCallback<OAuthModel>(
                    new AuthCallback(callback)) {
            };

            ServiceFactory.get(OAuthIService.class).loginBySms(
                    AuthUtil.buildSmsRequestModel(param, mContext), loginCallback);
        }
    }

    /**
     * Skips the server login because the caller already holds both tokens. They are stored as if a
     * login had succeeded, and only the LWP subscription decides the outcome. No synchronized
     * block is taken here.
     */
    public void directLogin(TokenParam param, Callback<AuthInfo> callback) {
        Log.v(TAG, "login start ...");
        if (mStatus == LoginStatus.LOGINING) {
            Log.v(TAG, "login is running");
            CallbackUtils.onException(callback, "100", "TRYING_ERR, login is running");
            return;
        }

        if (param == null || TextUtils.isEmpty(param.domain) || param.openId == 0
                || TextUtils.isEmpty(param.accessToken) || TextUtils.isEmpty(param.refreshToken)) {
            CallbackUtils.onException(callback, "101002", "PARAMETER_ERR: " );
            return;
        }

        mStatus = LoginStatus.LOGINING;

        OAuthModel oAuthModel = new OAuthModel();

        authInfo.mOpenId = param.openId;
        authInfo.mDomain = param.domain;

        mToken = param.accessToken;
        oAuthModel.refreshToken = param.refreshToken;
        oAuthModel.accessToken = param.accessToken;
        PrefsTools.getInstance().storeToken(oAuthModel);
        PrefsTools.getInstance().storeAuthInfo(authInfo);

        subscribe(param.accessToken, false, true, callback);
    }
    /**
     * Each check helper returns the first failing rule as a message with a leading space, appended
     * after "PARAMETER_ERR:", or null when all pass. The order of the checks decides which single
     * message is reported.
     */
    private String checkParam(LoginParam param) {
        String error = null;

        if (param == null) {
            error = " login param is null";
        } else if (TextUtils.isEmpty(param.domain)) {
            error = " domain is empty";
        } else if (param.openId == 0) {
            error = " openId can not be zero";
        } else if (TextUtils.isEmpty(param.secretToken)) {
            error = " secretToken is empty";
        }

        return error;
    }

    private String checkAuthParam(AuthParam param) {
        String error = null;

        if (param == null) {
            error = " register param is null";
        } else if ((error = checkLoginParam(param.org, param.domain, param.appSecret)) != null) {
            ;
        } else if (param.openId == 0) {
            error = " openId can not be zero";
        } else if (TextUtils.isEmpty(param.openSecret)) {
            error = " openSecret is empty";
        }

        return error;
    }

    private String checkSmsParam(SmsParam param) {
        String error = null;

        if (param == null) {
            error = " sms param is null";
        } else if ((error = checkLoginParam(param.org, param.domain, param.appSecret)) != null) {
            ;
        } else if (TextUtils.isEmpty(param.mobile)) {
            error = " mobile is empty";
        }

        return error;
    }

    private String checkLoginParam(String org, String domain, String appSecret) {
        String error = null;

        if (TextUtils.isEmpty(org)) {
            error = " org is empty";
        } else if (TextUtils.isEmpty(domain)) {
            error = " domain is empty";
        } else if (TextUtils.isEmpty(appSecret)) {
            error = " appSecret is empty";
        }

        return error;
    }

    private String checkALoginParam(ALoginParam param) {
        String error = null;

        if (param == null) {
            error = " login param is null";
        } else if (TextUtils.isEmpty(param.domain)) {
            error = " domain is empty";
        } else if (param.openId == 0) {
            error = " openId can not be zero";
        } else if (TextUtils.isEmpty(param.signature)) {
            error = " signature is empty";
        }

        return error;
    }

    // clears stored auth data and broadcasts logout if logged in
    public synchronized void logout() {
        Log.v(TAG, "logout success, status: " + mStatus.getStatus());

        // Stored data is cleared before isLogin is read, and FAILED is set only afterwards. As a
        // result, the LOGOUT broadcast is sent only when the status was SUCCESS.
        PrefsTools.getInstance().clearAuthData();
        authInfo.clear();

        if (isLogin()) {
            sendBroadcast("com.alibaba.wukong.auth.LOGOUT");
        }
        mStatus = LoginStatus.FAILED;
    }

    /**
     * Clears the same state as logout but never broadcasts.
     */
    void kickOut() {
        Log.v(TAG, "kickOut success.");

        PrefsTools.getInstance().clearAuthData();
        authInfo.clear();
        mStatus = LoginStatus.FAILED;
    }

    public boolean isLogin() {
        return mStatus == LoginStatus.SUCCESS;
    }

    /**
     * mRefreshRunning blocks overlapping refreshes. It is cleared in the refresh failure callback
     * or at the end of the subscribe reply that follows a successful refresh.
     */
    public void refreshToken() {
        if (mRefreshRunning) {
            Log.v(TAG, "refresh is running");
            return ;
        }

        synchronized (DefaultAuthProvider.this) {
            mRefreshRunning = true;
            OAuthModel oAuthModel = PrefsTools.getInstance().getToken();
            String refreshToken = (oAuthModel == null) ? null : oAuthModel.refreshToken;

            // Without a stored refresh token nothing can be renewed, so the session is dropped.
            if (TextUtils.isEmpty(refreshToken)) {
                logout();
                Log.w(TAG, "refresh failed, token is empty");
            } else {
                Callback<OAuthModel> refreshCallback = new Callback<OAuthModel>() {
                    @Override
                    public void onSuccess(OAuthModel oAuthModel) {
                        Log.v(TAG, "refresh success.");
                        mToken = oAuthModel.accessToken;
                        PrefsTools.getInstance().storeToken(oAuthModel);

                        // needRefresh is false here, so a failed subscription logs out instead of
                        // calling refreshToken again.
                        subscribe(oAuthModel.accessToken, false, false, null);
                    }

                    @Override
                    public void onProgress(OAuthModel oAuthModel, int i) {

                    }

                    @Override
                    public void onException(String errCode, String reason) {
                        Log.v(TAG, "refresh failed, " + errCode + " " + reason);
                        mRefreshRunning = false;
                        // toInt turns non-numeric codes into 0. An UNAUTHORIZED code, any code of
                        // 110000 or more (e.g. "110003"), 101002 or 101004 ends the session. Any
                        // other code keeps the session and marks the user OFFLINE.
                        int err = AuthUtil.toInt(errCode);
                        if (Constants.Status.UNAUTHORIZED.code == err
                                || err >= 110000
                                || err == 101002
                                || err == 101004) {
                            logout();
                        } else {
                            authInfo.mStatus = AuthInfo.AuthStatus.OFFLINE;
                        }
                    }
                };

                RequestCallback<OAuthModel> refreshmCallback = new RequestCallback<OAuthModel>(
                        refreshCallback) {
                };

                ServiceFactory.get(OAuthIService.class).refreshToken(
                        AuthUtil.buildRefreshTokenModel(refreshToken, mContext), refreshmCallback);
            }
        }
    }

    /**
     * Lazy restore: when the in-memory open id is 0, the stored AuthInfoImpl replaces authInfo.
     * Returns null if nothing with a non-zero open id is stored, otherwise the live instance.
     */
    public AuthInfoImpl getLatestAuthInfo() {
        if (authInfo.getOpenId() == 0) {
            synchronized (DefaultAuthProvider.this) {
                AuthInfoImpl ai = PrefsTools.getInstance().getAuthInfo();
                if (ai == null || ai.mOpenId == 0) {
                    return null;
                } else {
                    authInfo = ai;
                }
            }
        }

        return authInfo;
    }

    /**
     * LocalBroadcastManager delivers LOGIN and LOGOUT only to receivers registered in this app
     * process.
     */
    void sendBroadcast(String action) {
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent(action));
    }

    /**
     * Restores a session without calling the OAuth service. The open id must match the stored auth
     * info and an access token must exist, otherwise it logs out. Status is set to SUCCESS before
     * subscribing, so a successful reply sends no LOGIN broadcast. isAutoLogin true keeps the user
     * signed in but OFFLINE on any non-UNAUTHORIZED failure.
     */
    public void autoLogin(long openId) {
        Log.v(TAG, "auth login start ...");
        if (mStatus == LoginStatus.LOGINING) {
            Log.v(TAG, "auth login running");
            return;
        }

        synchronized (DefaultAuthProvider.this) {
            if (openId == 0) {
                logout();
                return;
            }

            AuthInfoImpl ai = getLatestAuthInfo();
            if (ai == null || ai.mOpenId != openId) {
                logout();
                return;
            }

            String access = getAccessToken();
            if (TextUtils.isEmpty(access)) {
                Log.v(TAG, "auto login failed, token is empty");
                logout();
                return;
            }

            mStatus = LoginStatus.SUCCESS;
            subscribe(access, true, true, null);
        }
    }

    /**
     * Re-subscribes a token with refresh on failure and no caller callback. Empty tokens are
     * ignored.
     */
    public void subscribe(String token) {
        if (!TextUtils.isEmpty(token)) {
            subscribe(token, false, true, null);
        }
    }

    /**
     * Hands the token to LWP and handles its reply, caching any cloud settings in the payload
     * first, whatever the status. OK marks the user ONLINE, and if the status was not SUCCESS it
     * sets SUCCESS and broadcasts LOGIN. The refresh flag is cleared after every branch.
     */
    private void subscribe(String token, final boolean isAutoLogin,
            final boolean needRefresh,
            final Callback<AuthInfo> callback) {
        LWP.tokenChanged(token, new Reply<Response>() {
            @Override
            public void on(Response response) {
                Constants.Status status = response.status();

                preloadCloudSetting(response);

                if (status == Constants.Status.OK) {
                    Log.v(TAG, "subscribe success.");

                    authInfo.mStatus = AuthInfo.AuthStatus.ONLINE;
                    if (!isLogin()) {
                        mStatus = LoginStatus.SUCCESS;
                        sendBroadcast("com.alibaba.wukong.auth.LOGIN");
                    }

                    CallbackUtils.onSuccess(callback, authInfo);
                } else {
                    byte[] payload = response.payload();

                    // For example, an autoLogin reply of UNAUTHORIZED skips this branch. Since
                    // autoLogin passes needRefresh true, it then starts a refresh.
                    if (isAutoLogin && Constants.Status.UNAUTHORIZED != status) {
                        Log.d(TAG, "subscribe failed offline, " + status.code);

                        mStatus = LoginStatus.SUCCESS;
                        authInfo.mStatus = AuthInfo.AuthStatus.OFFLINE;
                    } else {
                        Log.v(TAG, "subscribe failed.");
                        if (needRefresh) {
                            refreshToken();
                        } else {
                            // The status code becomes the error code, and the payload text, if
                            // any, replaces the UNKNOWN_ERR reason.
                            String code = String.valueOf(status.code);
                            String reason = "UNKNOWN_ERR";
                            if (payload != null) {
                                // new String(byte[]) decodes with the platform default charset.
                                reason = new String(payload);
                            }

                            Log.v(TAG, "subscribe failed, " + code + " " + reason);
                            logout();
                            CallbackUtils.onException(callback, code, reason);
                        }
                    }
                }

                mRefreshRunning = false;
            }
        });
    }

    /**
     * The payload is decoded with the "p" cast as a RegisterModel, and its cloudSettingBytes are
     * decoded again as a CloudSettingPushModel. Each setting is converted and merged into
     * CloudSettingPref in one bulk call. Any exception is only printed, so a bad payload does not
     * stop the subscribe reply handling.
     */
    private void preloadCloudSetting(Response response) {
        try {
            // preload cloud settings
            byte[] payload = response.payload();
            if (payload == null) {
                return;
            }

            Object o = CastFactory.getCast("p").cast(payload, RegisterModel.class);

            if (o == null) {
                return;
            }

            RegisterModel registerModel = (RegisterModel) o;
            if (registerModel.cloudSettingBytes != null) {
                o = CastFactory.getCast("p").cast(registerModel.cloudSettingBytes, CloudSettingPushModel.class);

                if (o == null) {
                    return;
                }

                CloudSettingPushModel pushModel = (CloudSettingPushModel) o;
                ArrayList<CloudSetting> settingList = new ArrayList<CloudSetting>();
                if (pushModel.cloudSettings != null) {
                    for (CloudSettingModel cloudSettingModel : pushModel.cloudSettings) {
                        settingList.add(CloudSettingImpl.fromModel(cloudSettingModel));
                    }

                    // precache cloud setting
                    CloudSettingPref.getInstance().bulkMerge(settingList);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getDeviceId() {
        return DeviceUtil.getDeviceId(mContext);
    }

    /**
     * Returns null unless the status is SUCCESS, even when a token is stored.
     */
    public String checkAndGetToken() {
        return isLogin() ? getAccessToken() : null;
    }

    /**
     * Loads the stored token into mToken when the cache is empty. Returns null when neither the
     * cache nor storage has one.
     */
    private String getAccessToken() {
        if (TextUtils.isEmpty(mToken)) {
            OAuthModel oAuthModel = PrefsTools.getInstance().getToken();
            if (oAuthModel == null) {
                return null;
            }
            mToken = oAuthModel.accessToken;
        }

        return mToken;
    }

    /**
     * Empty nicknames are ignored. Otherwise memory and storage are updated together.
     */
    public void setNickname(String nickname) {
        if (!TextUtils.isEmpty(nickname)) {
            authInfo.mNickname = nickname;
            PrefsTools.getInstance().updateNick(nickname);
        }
    }


    /**
     * No status or parameter checks are made; type and mobile go straight to the service.
     */
    public void kick(int type, String mobile, Callback<Void> callback) {
        Log.v(TAG, "send kick ...");

        RequestCallback<Void> requestCallback = new RequestCallback<Void>(callback, true) {
        };
        ServiceFactory.get(OAuthIService.class).kick(type, mobile, requestCallback);
    }
}
