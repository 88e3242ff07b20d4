/*
 * Process-wide singleton that decides how reply content starts. If the user has no nickname, the
 * first loadContent after getInstance opens login, hides the view and refreshes, and later calls
 * only refresh. Otherwise it reports success through onResult at once. State lives in static flags
 * that every getInstance call resets. setCallback must run before loadContent, because loadContent
 * calls the callback without a null check.
 */
package com.obnolio.dayima.v2.activity.topic.base;

import android.content.Context;
import android.view.View;

import com.obnolio.controller.skin.SkinResolver;
import com.obnolio.dayima.v2.R;
import com.obnolio.dayima.v2.activity.Base;
import com.obnolio.dayima.v2.activity.forum.LoginLauncher;
import com.obnolio.dayima.v2.activity.topic.util.PostUtil;

public class TopicReplyController {
    /**
     * A single instance is shared by all topics, so the most recent setCallback wins.
     */
    private static TopicReplyController instance;
    private ReplyCallback callback;
    private static boolean loaded;
    private static boolean dirty;//脏数据
    protected static boolean useDefaultBackground = true;


    private TopicReplyController() {

    }


    /**
     * Each call clears loaded and dirty, so a fresh getInstance lets loadContent open login again.
     */
    public static TopicReplyController getInstance(String topicKey) {
        if (instance == null) {
            instance = new TopicReplyController();
        }
        dirty  = false;
        loaded = false;
        return instance;
    }


    public void setCallback(ReplyCallback callback) {
        this.callback = callback;
    }

    public void loadContent(Context context, String topicTitle){

        if (PostUtil.isNickEmpty()) {
            // loaded makes sure login opens only once between getInstance calls; repeat calls only
            // refresh.
            if (!loaded) {
                LoginLauncher.openLogin();
                callback.onViewVisibilityChanged(View.GONE);
                callback.onRefresh();
                loaded = true;

            } else {
                callback.onRefresh();
            }
            useDefaultBackground = false;
        } else {
            // Reports success as errno 0 with status "0".
            callback.onResult(0, "0", "");
            useDefaultBackground = false;
        }

        if (useDefaultBackground) {
            if (SkinResolver.getForumSkinStyle().equals(SkinResolver.SkinStyle.DARK.getStyleName())) {
                ((Base) context).getWindow().setBackgroundDrawableResource(R.color.dark_forum_reply_bg);
            } else {
                ((Base) context).getWindow().setBackgroundDrawableResource(R.color.forum_reply_bg);
            }
        }


    }


    /**
     * Callback that loadContent uses to report login-driven refreshes, view visibility and
     * results.
     */
    public interface ReplyCallback {
        void onRefresh();

        void onViewVisibilityChanged(int visibility);

        void onResult(int errno, String status, String message);
    }
}
