/*
 * Extracts the other participant's id from a colon-separated conversation id by comparing its
 * first part with the logged-in openid: with openid 5, "5:9" gives "9" and "9:5" also gives "9".
 */
package com.obnolio.im.socket.tools;

import android.text.TextUtils;

import com.obnolio.im.IMEngine;
import com.obnolio.im.ctrl.auth.AuthService;

public class ConversationUtil {

    public static String getOtherUserid(String conversationId) {
        // Stays empty for a null or empty conversation id.
        String otherUserid = "";
        if (!TextUtils.isEmpty(conversationId)) {
            String[] userids = conversationId.split(":");
            if (userids[0].equals(IMEngine.getIMService(AuthService.class).getOpenid() + "")) {
                otherUserid = userids[1];
            } else {
                otherUserid = userids[0];
            }
        }
        return otherUserid;
    }

}
