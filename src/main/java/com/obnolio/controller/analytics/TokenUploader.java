/*
 * Reports a user action to the server's token/add endpoint as a ruleKey and uid pair. The request
 * is sent asynchronously with no response handler.
 */
package com.obnolio.controller.analytics;

import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.user.UserSession;
import com.obnolio.libcore.net.NetConfig;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class TokenUploader {

    @SuppressWarnings("unused")
    public static enum EventType {
        /**
         * Each constant pairs a number with the label that uploadToken sends as ruleKey.
         */
        E_Register(1, "Register"),
        E_AVATAR(2, "Avatar"),
        E_BindPhone(3, "BindPhone"),
        E_ChangePwd(4, "ChangePwd"),
        E_SwitchMode(5, "SwitchMode"),
        E_Upgrade(6, "Upgrade"),
        E_SyncData(7, "SyncData"),
        E_Login(8, "Login"),
        E_Online(9, "Online"),
        E_Record(10, "Record"),
        E_Favorite(11, "Favorite"),
        E_Share(12, "Share"),
        E_Reply(13, "Reply"),
        E_Post(14, "Post"),
        E_PraisedPost(15, "PraisedPost"),
        E_DeletePost(16, "DeletePost"),
        E_DeletedPost(17, "DeletedPost"),
        E_Ban(18, "");

        int code;
        String label;

        EventType(int code, String label) {
            this.code = code;
            this.label = label;
        }
    }

    public static void uploadToken(EventType type) {
        List<BasicNameValuePair> data = new ArrayList<>();
        // ruleKey carries the constant's label, so E_Login sends Login; uid comes from the current
        // session.
        data.add(new BasicNameValuePair("ruleKey", type.label));
        data.add(new BasicNameValuePair("uid", UserSession.getUserId()));

        // No callback is passed, so nothing here sees whether the upload succeeded or failed.
        ApiClient.getInstance().requestAsync("", "token/add", data, (NetConfig.JsonCallback) null);
    }
}
