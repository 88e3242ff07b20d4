/*
 * Static helpers that copy fields from the public auth parameter objects into the request models
 * sent to the OAuth service. Each builder adds the app key read from WKManager and a device id
 * from DeviceUtil. A lenient string-to-int parser turns server error codes into numbers.
 */
package com.alibaba.wukong.auth.impl;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.wukong.WKManager;
import com.alibaba.wukong.auth.ALoginParam;
import com.alibaba.wukong.auth.AuthParam;
import com.alibaba.wukong.auth.LoginParam;
import com.alibaba.wukong.auth.SmsParam;
import com.alibaba.wukong.auth.DeviceUtil;
import com.alibaba.wukong.idl.auth.models.AdvancedLoginModel;
import com.alibaba.wukong.idl.auth.models.LoginModel;
import com.alibaba.wukong.idl.auth.models.RefreshTokenModel;
import com.alibaba.wukong.idl.auth.models.SmsRequestModel;
import com.alibaba.wukong.idl.auth.models.TokenLoginModel;

public class AuthUtil {
    public static TokenLoginModel buildTokenLoginModel(LoginParam param, Context context) {
        TokenLoginModel model = new TokenLoginModel();
        model.domain = param.domain;
        model.appKey = WKManager.getAppKey(context);
        model.secretToken = param.secretToken;
        model.deviceId = DeviceUtil.getDeviceId(context, true);
        return model;
    }

    /**
     * needRegister is passed through unchanged as withRegister. The app secret comes from the
     * param, while the app key always comes from the context.
     */
    public static LoginModel buildLoginModel(AuthParam param, Context context,
                                             boolean needRegister) {
        LoginModel model = new LoginModel();
        model.org = param.org;
        model.domain = param.domain;
        model.openId = param.openId;
        model.openSecret = param.openSecret;
        model.appKey = WKManager.getAppKey(context);
        model.appSecret = param.appSecret;
        model.deviceId = DeviceUtil.getDeviceId(context, true);
        model.withRegister = needRegister;
        return model;
    }

    /**
     * Unlike the other builders, this takes a bare refresh token and calls the one-argument
     * DeviceUtil.getDeviceId instead of passing true.
     */
    public static RefreshTokenModel buildRefreshTokenModel(String refreshToken, Context context) {
        RefreshTokenModel model = new RefreshTokenModel();
        model.refreshToken = refreshToken;
        model.appKey = WKManager.getAppKey(context);
        model.deviceId = DeviceUtil.getDeviceId(context);
        return model;
    }

    /**
     * One model serves both sendLoginSms and loginBySms in DefaultAuthProvider, so the mobile and
     * code fields travel together in both requests.
     */
    public static SmsRequestModel buildSmsRequestModel(SmsParam param, Context context) {
        SmsRequestModel model = new SmsRequestModel();
        model.org = param.org;
        model.domain = param.domain;
        model.appKey = WKManager.getAppKey(context);
        model.appSecret = param.appSecret;
        model.code = param.code;
        model.mobile = param.mobile;
        model.deviceId = DeviceUtil.getDeviceId(context, true);
        return model;
    }

    public static AdvancedLoginModel buildALoginModel(ALoginParam param, Context context) {
        AdvancedLoginModel model = new AdvancedLoginModel();
        model.domain = param.domain;
        model.openId = param.openId;
        model.nonce = param.nonce;
        model.timestamp = param.timestamp;
        model.appKey = WKManager.getAppKey(context);
        model.signature = param.signature;
        model.deviceId = DeviceUtil.getDeviceId(context, true);
        return model;
    }

    /**
     * Returns 0 when code is null, empty or not a valid int, so a missing code looks the same as a
     * literal "0". For example, "101004" gives 101004, "abc" gives 0, and "9999999999" overflows
     * int and also gives 0.
     */
    public static int toInt(String code) {
        int status = 0;
        if (!TextUtils.isEmpty(code)) {
            try {
                status = Integer.parseInt(code);
            } catch (NumberFormatException e) {
            }
        }

        return status;
    }

}
