/*
 * Sends usage data to one Google Analytics tracker, which is built lazily and shared statically by
 * all instances. initTracker builds it once under a lock, tags it with the stored user id and
 * sends one custom-dimension event. Page views, parsed events and timing hits then go through that
 * tracker. When the tracker is missing or a send throws, the event methods call initTracker
 * instead of retrying, so that hit is lost.
 */
package com.obnolio.controller.analytics;

import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.obnolio.controller.R;
import com.obnolio.controller.utils.CrashReportUtil;
import com.obnolio.libcore.Analystics.IAnalystic;
import com.obnolio.libcore.analytics.EventSink;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.text.StringUtils;

import java.util.Map;

public class GaAnalytics implements EventSink, IAnalystic {
    private static Tracker tracker = null;
    private static Object lock = new Object();
    private static String userId = "";

    public static void initTracker() {
        try {
            // The null check is inside the lock, so callers that race here still build only one
            // tracker.
            synchronized (lock) {
                if (tracker == null) {
                    tracker = GoogleAnalytics.getInstance(ApplicationManager.getContext()).newTracker(R.xml.lib_core_ui_analytics);
                    String uid = PrefsHelper.getString("user_id");
                    String age = PrefsHelper.getString("info_age");
                    String baby = PrefsHelper.getString("ubaby_info_mode");
                    // ubaby ends up as 1 when the mode preference is empty and 3 otherwise.
                    String ubaby = "1";
                    if ("".equals(baby)) {
                        ubaby = "1";
                    } else if ("".equals(baby)) {
                        ubaby = "2";
                    } else {
                        ubaby = "3";
                    }

                    tracker.set("&uid", uid);

                    String channel = MiscUtils.getMetaDataString(ApplicationManager.getInstance(), "UMENG_CHANNEL");
                    HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
                    // Dimension slots 1 to 5 hold the user id, the channel metadata value, the
                    // age, the ubaby value and a fixed "0".
                    builder.setCategory("CustomDimensions").setAction("allDimensions").setCustomDimension(1, uid).setCustomDimension(2, channel).setCustomDimension(3, age).setCustomDimension(4, ubaby).setCustomDimension(5,"0");
                    Map<String, String> dimensions = builder.build();
                    tracker.send(dimensions);
                    // The user id is cached here for trackCategoryEvent.
                    userId = PrefsHelper.getString("user_id");
                }
            }

        } catch (Exception e) {
            // If the failure comes before the tracker is assigned, tracker stays null and the next
            // event call tries again. If it comes later, the tracker is kept but the dimension hit
            // is skipped.
            e.printStackTrace();
            CrashReportUtil.reportError("LINE2", e, "ga init failed");

        }
    }

    /**
     * 设置用户id
     *
     * @param userId 传入用户id
     */
    public static void setUid(int userId) {
        // Does nothing until initTracker has built the tracker, and it does not update the cached
        // userId field.
        if (tracker != null) {
            tracker.set("&uid", "" + userId);
            tracker.send(new HitBuilders.EventBuilder().setCategory("CustomDimensions").setAction("allDimensions").setCustomDimension(1, "" + userId).build());
        }
    }

    @Override
    public void trackEvent(String label) {
        try {
            if (tracker != null) {
                // For example, if the page name is Page_User_Info, the screen name becomes
                // user/info.
                tracker.setScreenName(PageTracker.getPageName(label).replace("Page_", "").replace("_", "/").toLowerCase());
                tracker.send(new HitBuilders.ScreenViewBuilder().build());
            } else {
                // A page view made before initialization is not sent; it only starts setup.
                initTracker();
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            initTracker();
        }
    }

    @Override
    public void track(long code, String... info) {
        trackAll(new long[]{code}, info);
    }

    @Override
    public void trackAll(long[] codes, String... info) {
        // codes[0] is the value id and the optional codes[1] is the page id; an empty array throws
        // here.
        long valueId = codes[0];

        long pageId = -1;
        if (codes.length > 1) {
            pageId = codes[1];
        }
        switch (info.length) {
            case 1:
                Log.e("warning", "统计传入了一个参数，谷歌处没有处理，请查看代码GAnalysticLogic");
                break;
            case 2:
                // Only info[1] is used. It is split on underscores into category, action and
                // label; parts after the third are ignored, and fewer than three parts drop the
                // event.
                String eventIds[] = info[1].split("_");

                if (eventIds.length < 3) {
                    return;
                }
                try {
                    String cat = eventIds[0];
                    String act = eventIds[1];
                    String lab = eventIds[2];
                    // Example: info[1] home_click_banner with value 5 and page 3 gives the label
                    // banner@3-5, or banner@5 with no page; a value of 0 or below leaves the label
                    // as banner.
                    if (valueId > 0) {
                        if (pageId > -1) {
                            lab = lab + "@" + pageId + "-" + valueId;
                        } else {
                            lab = lab + "@" + valueId;
                        }
                    }
                    // With no tracker this send throws, and the catch only starts initialization.
                    tracker.send(new HitBuilders.EventBuilder().setCategory(cat).setAction(act).setLabel(lab).setValue(valueId).build());
                } catch (Exception e) {
                    initTracker();
                }
                break;
            case 3:
                Log.e("warning", "统计传入了三个参数，谷歌处没有处理，请查看代码GAnalysticLogic");
                break;
            default:
                Log.e("warning", "统计传入了多个参数，谷歌处没有处理，请查看代码GAnalysticLogic");
                break;
        }
    }

    public static void trackCategoryEvent(String category, String action, String label, long pageId) {
        // Unlike trackAll, this tries to build the tracker first, so the hit can still go out in
        // the same call.
        if (tracker == null) {
            initTracker();
        }
        if (TextUtils.isEmpty(userId)) {
            userId = PrefsHelper.getString("user_id");
        }
        if (tracker != null && !TextUtils.isEmpty(userId) && StringUtils.countMatches(userId, "11") > 0) {
            // Maps the category, the page id as the value, the action as the timing variable, and
            // the label.
            tracker.send(new HitBuilders.TimingBuilder().setCategory(category).setValue(pageId).setVariable(action).setLabel(label).build());
        }
    }

    @Override
    public void sendPage(String page) {
        trackEvent(page);
    }

    @Override
    public void sendEvent(long duration, String... event) {
        track(duration, event);
    }

    @Override
    public void sendEvent(long[] datas, String... extras) {
        trackAll(datas, extras);
    }
}
