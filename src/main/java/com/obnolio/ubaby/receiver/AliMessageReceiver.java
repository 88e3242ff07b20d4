/*
 * Turns data messages from the Alibaba push SDK into local notifications while the app is running.
 * onMessage parses the JSON content, maps the numeric type "t" to a PushType and alert text,
 * applies the foreground and preference gates, and reports arrival. It then calls
 * sendNotification, which wraps the tap target in a PendingIntent. addPendingNotice stores the
 * notice by type, and flushNotices posts and clears the map in one pass. Each PendingNotice is
 * posted with its type code as the notification id, so each type keeps one slot in the tray. Any
 * JSON or runtime error is caught and the message is dropped silently.
 */
package com.obnolio.ubaby.receiver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.alibaba.sdk.android.push.notification.CPushMessage;
import com.obnolio.controller.analytics.PageTracker;
import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.utils.bitmap.BitmapUtils;
import com.obnolio.dayima.v2.model.notify.NoticeItem;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.context.AppStateHelper;
import com.obnolio.libcore.config.AppConfig;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.ubaby.Base;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.message.MessageCenterActivity;
import com.obnolio.ubaby.activity.message.TurnToMessageActivity;
import com.obnolio.ubaby.activity.web.PubWebActivity;
import com.obnolio.ubaby.logic.chat.ChatSender;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class AliMessageReceiver extends MessageReceiver {
    private final String model = Build.MODEL;
    /**
     * Keyed by type, so at most one notice per PushType waits here; a newer notice of the same
     * type replaces an older one that has not been flushed.
     */
    private Map<PushType, PendingNotice> pendingNotices = Collections.synchronizedMap(new HashMap<PushType, PendingNotice>());
    /**
     * Looked up lazily by getNotificationManager and then reused.
     */
    private NotificationManager notificationManager = null;


    /**
     * 推送通知的回调方法
     */
    @Override
    protected void onNotification(Context context, String title, String summary, Map<String, String> extraMap) {
        // Notifications the SDK shows by itself are only logged here; nothing is posted from this
        // path.
        Log.e("MyMessageReceiver", "Receive notification, " + "title: " + title + ", summary: " + summary + ", extraMap: " + extraMap.toString());
    }

    /**
     * 应用启动成功后收到推送消息的回调，用于处理消息
     */
    @Override
    protected void onMessage(Context context, CPushMessage cPushMessage) {
        // Checked first, so nothing is parsed, tracked or reported while the user has this app's
        // notifications turned off.
        boolean isOpen = NotifyPermissionHelper.isNotificationEnabled(context);
        Log.e("tag_push", "MessageReceiverMessageReceiver isOpen = " + isOpen);
        if (cPushMessage == null || !isOpen) return;
        String contentJson = cPushMessage.getContent();

        if (TextUtils.isEmpty(contentJson)) {
            return;
        }

        try {
            JSONObject cjson = new JSONObject(contentJson);
            if (cjson == null) {
                return;
            }

            NoticeItem noticeItem = new NoticeItem();
            noticeItem.setId(-1);
            // getString throws JSONException when linkUrl or alertContent is missing, and the
            // catch at the end then drops the whole message.
            noticeItem.setLinkURL(cjson.getString("linkUrl"));

            String alertContent = cjson.getString("alertContent");

            // Kept for messages with no positive "t"; the branches below replace it for IM and
            // system types.
            PushType code = PushType.SYS_MSG_PUSH;
            if (cjson.has("msgid")) {
                noticeItem.setMessageId(cjson.getInt("msgid"));

                if (cjson.has("t")) {
                    int t = cjson.getInt("t");
                    // The item id picks the route in sendNotification: ids above zero take the
                    // message-center branch, and zero or less opens linkUrl directly.
                    noticeItem.setId(t);

                    if (t > 0) {

                        noticeItem.setTitle("好孕妈");

                        // Only types 1 to 6 go on; any other positive type returns before tracking
                        // or the arrival report.
                        if (1 != t && 2 != t && 3 != t && 4 != t && 5 != t && 6 != t) {
                            return;
                        }
                        // The unread marker is stored before the foreground check, so it is saved
                        // even when the app is in the background and the method returns just
                        // below.
                        if (!MessageCenterActivity.isActive) {// 未主动打开页面
                            PrefsHelper.put("cache_notify_count", 1);
                        }
                        boolean isRunning = AppStateHelper.forContext(Base.getAppContext()).isInForeground();
                        if (null == Base.getAppContext() || !isRunning) {// 未在前台显示
                            return;
                        }

                        // Types 1, 5 and 6 are IM-style and gated by im_notice_msg, which defaults
                        // to on. For t=6, messageId is forced to 6, so sendNotification opens
                        // linkUrl instead of the message-center list.
                        if (1 == t || 5 == t || 6 == t) {
                            if (!PrefsHelper.getBoolean("im_notice_msg", true)) {
                                return;
                            }
                            if (6 == t) {
                                noticeItem.setMessageId(6);
                                alertContent = "你有新的医生回复";
                            } else {
                                alertContent = "你有新的私信";
                            }
                            code = PushType.IM_MESSAGE;
                        } else if (PrefsHelper.getBoolean(AppConfig.SYS_NOTIFY_KEY, true)) {
                            if (2 == t) {
                                alertContent = "你有新的系统通知";
                                code = PushType.MSG_NOTICE;
                            } else if (3 == t) {
                                alertContent = "你有新的回帖";
                                code = PushType.TOPIC;
                            } else if (4 == t) {
                                alertContent = "你有新的赞";
                                code = PushType.VOTE_REPLY;
                            } else {
                                return;
                            }
                        } else {
                            return;
                        }
                        // For positive t this IM-notice event is tracked, and then the general
                        // notice event after the branch is tracked as well.
                        PageTracker.getInstance().trackEvent(cjson.getLong("msgid"), new String[]{"com.obnolio.ubaby.EMMessagePush", PageTracker.TrackEvent.Mainpage_Push_IMNotice.toKey()});

                    } else {
                        // When t is zero or negative, the push's own title is used, with the app
                        // name as fallback when it is empty.
                        String ctitle = cPushMessage.getTitle();
                        if (!TextUtils.isEmpty(ctitle)) {
                            noticeItem.setTitle(ctitle);
                        } else {
                            noticeItem.setTitle("好孕妈");
                        }
                    }
                } else {
                    String ctitle = cPushMessage.getTitle();
                    if (!TextUtils.isEmpty(ctitle)) {
                        noticeItem.setTitle(ctitle);
                    } else {
                        noticeItem.setTitle("好孕妈");
                    }
                }
                PageTracker.getInstance().trackEvent(cjson.getLong("msgid"), new String[]{"com.obnolio.ubaby.EMMessagePush", PageTracker.TrackEvent.Mainpage_Push_Notice.toKey()});

                List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
                // getString also accepts a numeric msgid and returns its text, e.g. 42 becomes
                // "42".
                params.add(new BasicNameValuePair("recordId", cjson.getString("msgid")));
                ApiClient.getInstance().requestAsync("user@pushStatistics", "pushArriveStatistics", params, null);

            } else {
                // Messages without msgid get messageId 0, skip the arrival report, and keep code
                // SYS_MSG_PUSH and id -1.
                noticeItem.setMessageId(0);
                PageTracker.getInstance().trackEvent(new String[]{"com.obnolio.ubaby.EMMessagePush", PageTracker.TrackEvent.Mainpage_Push_Notice.toKey()});
            }

            // Starts the IM login when the chat session is not logged in, before the notice is
            // posted.
            if (!ChatSender.getInstance().getAuthService().isLogin()) {
                ChatSender.getInstance().loginIm();
            }
            sendNotification(code, alertContent, noticeItem);
        } catch (Exception e) {
        }
    }

    private void sendNotification(PushType code, String alertContent, NoticeItem noticeItem) {
        // A global push switch also blocks posting here, after onMessage has already done its
        // tracking and reporting.
        if (AppConfig.isPushDisabled()) {
            return;
        }
        Intent intent = new Intent();
        if (noticeItem == null) {
            intent.putExtra("notifycation", "notifycation");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setClass(Base.getAppContext(), TurnToMessageActivity.class);
            intent.putExtra("from", 8);
        } else if (noticeItem.getId() > 0) {
            int messageId = noticeItem.getMessageId();
            intent.setClass(Base.getAppContext(), PubWebActivity.class);
            intent.putExtra("from", "8");
            if (messageId == 6) {
                intent.putExtra("tag_url", noticeItem.getLinkURL());
            } else {
                intent.putExtra("tag_url", "ubaby://messageCenterList/new?msgid=" + messageId);
            }
            intent.putExtra("pushId", "" + messageId);
        } else {
            intent.setClass(Base.getAppContext(), PubWebActivity.class);
            intent.putExtra("from", "8");
            intent.putExtra("tag_url", noticeItem.getLinkURL());
            intent.putExtra("pushId", "" + noticeItem.getMessageId());
        }
        // The request code is the type code, so FLAG_UPDATE_CURRENT only rewrites the extras of
        // the PendingIntent for the same notification slot. Notices of other types keep their
        // own targets.
        PendingIntent i = PendingIntent.getActivity(Base.getAppContext(), code.getCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // The item's title becomes the content title and alertContent becomes the text.
        addPendingNotice(code, "好孕妈", noticeItem.getTitle(), alertContent, i);
    }

    private void addPendingNotice(PushType type, CharSequence title, String subtitle, CharSequence content, PendingIntent intent) {
        PendingNotice pn = new PendingNotice();
        pn.type = type;
        pn.title = title;
        pn.subtitle = subtitle;
        pn.content = content;
        pn.intent = intent;
        // The notice is flushed right away, so the map only holds entries between this put and the
        // clear in flushNotices.
        pendingNotices.put(type, pn);
        flushNotices();
    }

    private void flushNotices() {
        // A synchronizedMap must be locked by hand while its values are iterated; without the
        // lock, a concurrent put could break the loop.
        synchronized (pendingNotices) {
            Collection<PendingNotice> NoticesCol = pendingNotices.values();

            for (PendingNotice notice : NoticesCol) {
                notice.show();
            }
            // Cleared after posting so the next flush shows only notices added since.
            pendingNotices.clear();
        }
    }

    private class PendingNotice {
        PushType type;
        CharSequence title;
        String subtitle;
        CharSequence content;
        PendingIntent intent;

        public void show() {

            Notification notify = buildNotification(Base.getAppContext(), title, subtitle, content.toString(), intent);
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // On Android O and later a notice needs a channel; creating a channel that
                    // already exists does not reset settings the user changed.
                    NotificationChannel notificationChannel = new NotificationChannel("com.obnolio.ubaby", "推送通知(好孕妈)", NotificationManager.IMPORTANCE_DEFAULT);
                    getNotificationManager().createNotificationChannel(notificationChannel);
                }
                // Posting under the type code replaces any notice of the same type already in the
                // tray, and NotificationHelper.cancel with that code removes it.
                getNotificationManager().notify(type.getCode(), notify);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private NotificationManager getNotificationManager() {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) ApplicationManager.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

    private Notification buildNotification(Context context, CharSequence title, String subtitle, String content, PendingIntent intent) {
        Notification notification;
        Notification.Builder builder = new Notification.Builder(context);
        builder.setSmallIcon(R.drawable.logo_notify);
        builder.setLargeIcon(BitmapUtils.decodeResource(context, R.drawable.logo));
        builder.setWhen(System.currentTimeMillis());
        builder.setAutoCancel(true);
        // setDefaults replaces the whole defaults value, so the DEFAULT_VIBRATE call below
        // overrides this one when it runs.
        builder.setDefaults(Notification.FLAG_INSISTENT);
        if (!AppConfig.isPushDisabled()) {
            // A custom ring from defineselfring and a vibrate pattern are applied only while no
            // KEY_SOUND entry is stored.
            if (!PrefsHelper.hasKey(AppConfig.KEY_SOUND)) {
                builder.setSound(Uri.parse(PrefsHelper.getString("defineselfring")));
                builder.setVibrate(new long[]{0, 100, 200, 300});
            }
            if (!PrefsHelper.hasKey(AppConfig.KEY_VIBRATE)) {
                builder.setDefaults(Notification.DEFAULT_VIBRATE);
            }
        }
        builder.setContentText(content);
        builder.setContentTitle(subtitle);
        builder.setContentIntent(intent);
        // Priority matters before Android O; from O on, the channel's importance decides instead.
        builder.setPriority(Notification.PRIORITY_HIGH);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Must match the channel id created in PendingNotice.show, or the notice has no
            // channel to post to.
            builder.setChannelId("com.obnolio.ubaby");
        }
        notification = builder.build();

        return notification;
    }

    /**
     * Codes are notification ids and match NotificationHelper.NoticeType, so cancel(getCode())
     * removes the matching notice.
     */
    public enum PushType {
        TOPIC(2), VOTE_REPLY(5), SECRET(8), SYS_MSG_PUSH(9), IM_MESSAGE(10), MSG_NOTICE(11);

        /**
         * The -1 default is always overwritten by the constructor.
         */
        int code = -1;

        PushType(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }
}
