/*
 * Turns alarm broadcasts into status-bar reminders and re-arms the matching alarm. onReceive reads
 * the broadcast action and, when the "system_msg" preference is on, picks one branch per reminder
 * kind. In local mode most branches only call the matching AlarmWarningLogic schedule method.
 * Otherwise each branch checks the stored "ubaby_info_mode" where it needs to, chooses the message
 * text, wraps a launch intent in a PendingIntent, and builds the notification through
 * buildNotification. It then posts the notification under a fixed id for that kind and, in most
 * branches, schedules the next alarm. buildNotification reads the sound and vibration preferences
 * each time it runs.
 */
package com.obnolio.ubaby.receiver;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obnolio.controller.utils.bitmap.BitmapUtils;
import com.obnolio.libcore.cache.load.BuildUtils;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.config.AppConfig;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.Base;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.baby.babyrecipe.FeedBabyRecipe;
import com.obnolio.ubaby.activity.message.TurnToMessageActivity;
import com.obnolio.ubaby.activity.message.TurnToOtherActivity;
import com.obnolio.ubaby.activity.vaccine.VaccineShowListAct;
import com.obnolio.ubaby.logic.alarm.AlarmWarningLogic;
import com.obnolio.ubaby.model.alarm.AlarmCareModel;

/**
 * @desc:闹钟提醒广播接收器
 *
 */
public class AlarmReceiver extends BroadcastReceiver{

	/**
	 * Runs on each delivered alarm broadcast. A branch posts at most one notification, and only
	 * the vaccine and live branches skip re-arming in non-local mode.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
	    String action = intent.getAction();
	    // Called before the first preference read here. Every later read, including those inside
	    // buildNotification, comes after it.
	    PrefsHelper.init();
	    // Master switch, on by default. When it is off no branch runs, so nothing is shown and
	    // nothing is re-armed by this receiver.
	    if(PrefsHelper.getBoolean("system_msg", true)){
    		// The first six actions are matched with equals; the later ones are matched
    		// differently.
    		if ("period_warning_action".equals(action)) {
    		    // In local mode the receiver shows nothing and only asks AlarmWarningLogic to
    		    // register the next period alarm.
    		    if (AppConfig.isLocalMode()) {
    		        AlarmWarningLogic.getInstance().schedulePeriodWarning();
    		    } else {
    		        // The test passes when the stored mode is a suffix of "beiyun", which includes
    		        // an exact match. Other modes get neither a notification nor a re-arm.
    		        if ("beiyun".endsWith(PrefsHelper.getString("ubaby_info_mode"))) {
    		            // The sender supplies daySpace. -1 marks a missing extra.
    		            int daySpace = intent.getIntExtra("daySpace", -1);
    		            String waringText = "";
                        // There is no default case: any daySpace other than 0, 1 or 2 leaves the
                        // text "", so the notification posts with an empty title line.
                        switch (daySpace) {
                        case 0:
                            waringText = MiscUtils.getStringResource(R.string.other_271);
                            break;
                        case 1:
                            waringText = MiscUtils.getStringResource(R.string.other_272);
                            break;
                        case 2:
                            waringText = MiscUtils.getStringResource(R.string.other_273);
                            break;
                        }
                        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        String title = MiscUtils.getStringResource(R.string.other_265);
                        Intent intentRemind = new Intent(context, TurnToOtherActivity.class);
                        // Marks the launch as coming from a reminder, for TurnToOtherActivity to
                        // read.
                        intentRemind.putExtra("remind_pendingintent", "1");
                        // CLEAR_TOP finishes activities above an existing instance of the target
                        // and reuses it. NEW_TASK lets the activity start from outside an activity
                        // context.
                        intentRemind.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
                        // Every branch uses R.string.app_name as the request code with
                        // FLAG_CANCEL_CURRENT. A new PendingIntent therefore cancels an earlier
                        // one whose intent compares equal (extras are ignored), and the fresh
                        // extras take effect.
                        PendingIntent pendingIntent = PendingIntent.getActivity(context, R.string.app_name, intentRemind, PendingIntent.FLAG_CANCEL_CURRENT);
                        Notification notification = buildNotification(context, waringText, title, pendingIntent);
                        // Each kind posts under its own fixed id. A second period reminder
                        // replaces the first instead of stacking, while reminders of other kinds
                        // stay visible beside it.
                        notificationManager.notify(135168, notification);
                        // 再次注册闹钟
                        AlarmWarningLogic.getInstance().schedulePeriodWarning();
    		        }
    		    }
    		} else if ("egg_warning_action".equals(action)) {
    		    if (AppConfig.isLocalMode()) {
    		        AlarmWarningLogic.getInstance().scheduleEggWarning();
    		    } else {
    		        if ("beiyun".endsWith(PrefsHelper.getString("ubaby_info_mode"))) {
    		            // Same day-offset scheme as the period branch: 0, 1 and 2 select the three
    		            // egg strings, and anything else gives an empty text.
    		            int daySpace = intent.getIntExtra("daySpace", -1);
    		            String warnText = "";
                        switch (daySpace) {
                        case 0:
                            warnText = MiscUtils.getStringResource(R.string.egg_warning1);
                            break;
                        case 1:
                            warnText = MiscUtils.getStringResource(R.string.egg_warning2);
                            break;
                        case 2:
                            warnText = MiscUtils.getStringResource(R.string.egg_warning3);
                            break;
                        }
                        
                        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        String title = MiscUtils.getStringResource(R.string.other_265);
                        Intent contentIntent = new Intent(context, TurnToOtherActivity.class);
                        contentIntent.putExtra("remind_pendingintent", "1");
                        contentIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
                        PendingIntent pendingIntent = PendingIntent.getActivity(context, R.string.app_name, contentIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                        Notification notification = buildNotification(context, warnText, title, pendingIntent);
                        // This id differs from the period id, so period and egg reminders can be
                        // on screen together.
                        notificationManager.notify(139264, notification);
                        
                        // 再次注册闹钟
                        AlarmWarningLogic.getInstance().scheduleEggWarning();
    		        }
    		    }
    		} else if ("self_warning_action".equals(action)) {
    		    if (AppConfig.isLocalMode()) {
    		        AlarmWarningLogic.getInstance().scheduleSelfWarning();
    		    } else {
    		        // The reminder text comes from the sender's "title" extra. A missing extra
    		        // becomes "", so buildNotification never receives null here.
    		        String word = intent.getStringExtra("title");
    		        if(word==null){
                        word="";
                    }
                    // Unlike the period and egg branches, this one shows its reminder whatever the
                    // stored mode is.
                    NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
                    String messageTitle = MiscUtils.getStringResource(R.string.warning);

                    // This intent carries only flags, with no component or action.
                    Intent contentIntent = new Intent();
                    contentIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
                    PendingIntent pi = PendingIntent.getActivity(context, R.string.app_name, contentIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                    
                    Notification notification = buildNotification(context, word, messageTitle, pi);
                    nm.notify(151552, notification);
                    
                    // 再次注册闹钟
                    AlarmWarningLogic.getInstance().scheduleSelfWarning();
    		    }
    		} else if ("temperature_warning_action".equals(action)) {
    		    if (AppConfig.isLocalMode()) {
    		        AlarmWarningLogic.getInstance().scheduleTemperatureWarning();
    		    } else {
    		        if ("beiyun".endsWith(PrefsHelper.getString("ubaby_info_mode"))) {
    		            // The text is a fixed string resource, so nothing from the broadcast
    		            // extras reaches this notification.
    		            String warTemp = MiscUtils.getStringResource(R.string.temperature_warning);
                        // 启动通知
                        NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
                        String messageTitle = MiscUtils.getStringResource(R.string.warning);
                        Intent contentIntent = new Intent();
                        contentIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
                        PendingIntent pi = PendingIntent.getActivity(context, R.string.app_name, contentIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                        Notification notification = buildNotification(context, warTemp, messageTitle, pi);
                        // Temperature, yesuan, water, weight, nutrition, sport and the other kinds
                        // each use a different id, so they never overwrite one another.
                        nm.notify(147456, notification);
                        
                        // 再次注册闹钟
                        AlarmWarningLogic.getInstance().scheduleTemperatureWarning();
    		        }
    		    }
    		} else if ("yesuan_warning_action".equals(action)) {
    		    if (AppConfig.isLocalMode()) {
    		        AlarmWarningLogic.getInstance().scheduleYesuanWarning();
    		    } else {
    		        if ("beiyun".endsWith(PrefsHelper.getString("ubaby_info_mode"))) {
    		            // Same shape as the temperature branch, with its own string and
    		            // notification id.
    		            String yesuan = MiscUtils.getStringResource(R.string.yesuan_warning);
                        NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
                        String messageTitle = MiscUtils.getStringResource(R.string.warning);
                        // 生成通知的内容
                        Intent contentIntent = new Intent();
                        contentIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
                        PendingIntent pi = PendingIntent.getActivity(context, R.string.app_name, contentIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                        Notification notification = buildNotification(context, yesuan, messageTitle, pi);
                        nm.notify(143360, notification);
                        
                        // 再次注册闹钟
                        AlarmWarningLogic.getInstance().scheduleYesuanWarning();
    		        }
    		    }
    		} else if ("water_warning_action".endsWith(action)) {
                // From this branch on, actions are tested with the literal's endsWith(action). The
                // branch is taken when the action equals the literal or is a suffix of it.
                if (AppConfig.isLocalMode()) {
                    AlarmWarningLogic.getInstance().scheduleWaterWarning();
                } else {
                    // The mode is read once and used twice: to let only "huaiyun" and "chanhou"
                    // through, and to choose between the two texts.
                    String mode = PrefsHelper.getString("ubaby_info_mode");
                    if ("huaiyun".endsWith(mode) || "chanhou".endsWith(mode)) {
                            // A suffix of "huaiyun" selects the pregnancy text. A mode that passed
                            // only the "chanhou" test selects the postpartum text.
                            String messageString = "huaiyun".endsWith(mode) ? MiscUtils.getStringResource(R.string.water_warning) : MiscUtils.getStringResource(R.string.chanhou_water_warning);
                            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                            String title = MiscUtils.getStringResource(R.string.warning);
                            Intent contentIntent = new Intent();
                            contentIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
                            PendingIntent pi = PendingIntent.getActivity(context, R.string.app_name, contentIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                            Notification notify = buildNotification(context, messageString, title, pi);
                            // 弹出通知
                            nm.notify(155648, notify);
                            // Re-arming runs on a new thread after a 2000 ms pause, so onReceive
                            // returns before the next water alarm is registered.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // If the sleep is interrupted, the stack trace is printed
                                        // and scheduling still goes ahead at once.
                                        Thread.sleep(2000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    // 再次注册闹钟
                                    AlarmWarningLogic.getInstance().scheduleWaterWarning();
                                }
                            }).start();
                    }
                }
            } else if ("weight_warning_action".endsWith(action)) {
                if (AppConfig.isLocalMode()) {
                    AlarmWarningLogic.getInstance().scheduleWeightWarning();
                } else {
                    String mode = PrefsHelper.getString("ubaby_info_mode");
                    // Same two-mode filter as the water branch. Here re-arming happens right away
                    // on the receiving thread.
                    if ("huaiyun".endsWith(mode) || "chanhou".endsWith(mode)) {
                            String messageString = "huaiyun".endsWith(mode) ? MiscUtils.getStringResource(R.string.weight_warning) : MiscUtils.getStringResource(R.string.chanhou_weight_warning);
                            NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
                            String messageTitle = MiscUtils.getStringResource(R.string.warning);
                            Intent contentIntent = new Intent();
                            contentIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
                            PendingIntent pi = PendingIntent.getActivity(context, R.string.app_name, contentIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                            Notification notification = buildNotification(context, messageString, messageTitle, pi);
                            // 弹出通知
                            nm.notify(159744, notification);
                            // 再次注册闹钟
                            AlarmWarningLogic.getInstance().scheduleWeightWarning();
                    }
                }
            } else if ("nutrition_warning_action".endsWith(action)) {
                if (AppConfig.isLocalMode()) {
                    AlarmWarningLogic.getInstance().scheduleNutritionWarning();
                } else {
                    // Only the "huaiyun" mode gets this reminder, with no postpartum variant.
                    if ("huaiyun".endsWith(PrefsHelper.getString("ubaby_info_mode"))) {
                            String messageString = MiscUtils.getStringResource(R.string.nutrition_warning);
                            NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
                            String messageTitle = MiscUtils.getStringResource(R.string.warning);
                            Intent contentIntent = new Intent();
                            contentIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
                            PendingIntent pi = PendingIntent.getActivity(context, R.string.app_name, contentIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                            Notification notification = buildNotification(context, messageString, messageTitle, pi);
                            nm.notify(167936, notification);
                            // 再次注册闹钟
                            AlarmWarningLogic.getInstance().scheduleNutritionWarning();
                    }
                }
            } else if ("sport_warning_action".endsWith(action)) {
                if (AppConfig.isLocalMode()) {
                    AlarmWarningLogic.getInstance().scheduleSportWarning();
                } else {
                    String mode = PrefsHelper.getString("ubaby_info_mode");
                    // Same pattern as the weight branch, choosing between the sport and postpartum
                    // sport strings.
                    if ("huaiyun".endsWith(mode) || "chanhou".endsWith(mode)) {
                            String messageString = "huaiyun".endsWith(mode) ? MiscUtils.getStringResource(R.string.sport_warning) : MiscUtils.getStringResource(R.string.chanhou_sport_warning);
                            NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
                            String messageTitle = MiscUtils.getStringResource(R.string.warning);
                            Intent contentIntent = new Intent();
                            contentIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
                            PendingIntent pi = PendingIntent.getActivity(context, R.string.app_name, contentIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                            Notification notification = buildNotification(context, messageString, messageTitle, pi);
                            nm.notify(163840, notification);
                            // 再次注册闹钟
                            AlarmWarningLogic.getInstance().scheduleSportWarning();
                    }
                }
            } else if ("care_warning_action".endsWith(action)) {
                if (AppConfig.isLocalMode()) {
                    // In local mode all pregnancy check-up alarms are rescheduled together through
                    // one call.
                    AlarmWarningLogic.getInstance().scheduleCareWarningsPregnant();
                } else {
                    if ("huaiyun".endsWith(PrefsHelper.getString("ubaby_info_mode"))) {
                            // position is zero-based and defaults to 0. The text adds one, so
                            // position 0 reads as the first check-up and position 4 as the fifth.
                            int position = intent.getIntExtra("position", 0);
                            String char1 = new String("该做第" + (position + 1) + "次产检了，点此查看相应的注意事项。");
                            NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
                            String char2 = MiscUtils.getStringResource(R.string.warning);
                            // The model from the alarm is forwarded unchanged to the detail screen
                            // along with position.
                            AlarmCareModel model = (AlarmCareModel) intent.getSerializableExtra("model");
                            Intent contentIntent = new Intent();
                            // The target is resolved by action, limited to this package, instead
                            // of by an explicit class.
                            contentIntent.setPackage("com.obnolio.ubaby");
                            contentIntent.setAction("CareDetail_WARNING_ACTION");
                            contentIntent.putExtra("position", position);
                            contentIntent.putExtra("model", model);
                            contentIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
                            PendingIntent pi = PendingIntent.getActivity(context, R.string.app_name, contentIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                            Notification notify = buildNotification(context, char1, char2, pi);
                            // Each check-up gets its own id: position 0 posts as 196608 and
                            // position 2 as 196610. Reminders for different check-ups therefore
                            // coexist, and a repeat for the same one replaces it.
                            nm.notify(196608 + position, notify);
                            // Re-arming is deferred 2000 ms on a new thread, as in the water
                            // branch.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Thread.sleep(2000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    // 再次注册闹钟
                                    AlarmWarningLogic.getInstance().scheduleCareWarningsPregnant();
                                }
                            }).start();
                    }
                }
            } else if ("vaccine_warning_action".endsWith(action)) {
                if (AppConfig.isLocalMode()) {
                    AlarmWarningLogic.getInstance().scheduleWeightWarning();
                } else {
                    // Both values come from the alarm: the model carries the age label and its own
                    // advance-day setting, and ADVANCE_DAY defaults to 0.
                    AlarmCareModel vaccinModel = (AlarmCareModel) intent.getSerializableExtra("model");
                    int advanceday=intent.getIntExtra("ADVANCE_DAY", 0);
                    String vaccinWarContent = "";
                    // A model advance day of 0 always gives the on-time wording, whatever
                    // ADVANCE_DAY holds.
                    if (vaccinModel.getAdvanceday()==0) {

                        vaccinWarContent = "宝宝" + "满" + vaccinModel.getContent() + "了，快来了解下这一时期都有哪些要接种的疫苗吧~";
                    } else {
                        // With a nonzero model setting, the extra picks the wording. For example,
                        // ADVANCE_DAY 3 produces "宝宝3天后就要满…", while 0 gives the same on-time text
                        // as above.
                        if(advanceday!=0){//提前提醒
                            vaccinWarContent = "宝宝"+advanceday+"天后就要满" + vaccinModel.getContent() + "了，快来了解下这一时期都有哪些要接种的疫苗吧~";
                        }else{//准时提醒
                            vaccinWarContent = "宝宝"+"满" + vaccinModel.getContent() + "了，快来了解下这一时期都有哪些要接种的疫苗吧~";
                        }
                        
                    }
                    NotificationManager nm = (NotificationManager)   context.getSystemService(Context.NOTIFICATION_SERVICE);
                    String messageTitle = MiscUtils.getStringResource(R.string.warning);
                    // The component is built from ApplicationManager's context rather than the
                    // receiver's.
                    Intent contentIntent = new Intent(ApplicationManager.getContext(), VaccineShowListAct.class);
                    contentIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
                    PendingIntent pi = PendingIntent.getActivity(context, R.string.app_name, contentIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                    Notification n = buildNotification(context, vaccinWarContent, messageTitle, pi);
                    // This branch does not call any AlarmWarningLogic schedule method after
                    // posting.
                    nm.notify(200704, n);
                }
            } else if ("live_warning_action".endsWith(action)) {
                // In local mode nothing at all happens for this action. It is the only branch
                // without a scheduling call on either path.
                if (!AppConfig.isLocalMode()) {
                    String liveWarningString = MiscUtils.getStringResource(R.string.live_warning);
                    int notificationId = 204800;
                    // The "broadId" extra is passed through to TurnToMessageActivity. A missing
                    // extra is forwarded as null.
                    String _broadId = intent.getStringExtra("broadId");
                    NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    String title = MiscUtils.getStringResource(R.string.warning);
                    Intent i = new Intent(Base.getAppContext(), TurnToMessageActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.putExtra("broadId", _broadId);
                    PendingIntent pi = PendingIntent.getActivity(context, R.string.app_name, i, PendingIntent.FLAG_CANCEL_CURRENT);
                    Notification n = buildNotification(context, liveWarningString, title, pi);
                    nm.notify(notificationId, n);
                }
            } else if ("babyrecipe_warning_action".endsWith(action)) {
                if (AppConfig.isLocalMode()) {
                    AlarmWarningLogic.getInstance().scheduleBabyRecipeWarning();
                } else {
                    // Only the "chanhou" mode gets the baby recipe reminder, which opens
                    // FeedBabyRecipe directly.
                    if ("chanhou".endsWith(PrefsHelper.getString("ubaby_info_mode"))) {
                        String babyRecipe = MiscUtils.getStringResource(R.string.baby_recipe_warning);
                        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        String messageTitle = MiscUtils.getStringResource(R.string.warning);
                        Intent contentIntent = new Intent(context, FeedBabyRecipe.class);
                        contentIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        PendingIntent pendingIntent = PendingIntent.getActivity(context, R.string.app_name, contentIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                        Notification notification = buildNotification(context, babyRecipe, messageTitle, pendingIntent);
                        nm.notify(208896, notification);

                        // 再次注册闹钟
                        AlarmWarningLogic.getInstance().scheduleBabyRecipeWarning();
                    }
                }
            }
    	}
	}
	
    /**
     * Builds the reminder from Notification.Builder. The sound and vibration preferences, both on
     * by default, are read fresh on each call, so changes apply to the next reminder without
     * re-registering alarms.
     */
    @TargetApi(14)
    private Notification buildNotification(Context mContext, String word ,String messageTitle,PendingIntent pendingIntent){
        Notification.Builder builder = new Notification.Builder(mContext);
        builder.setSmallIcon(R.drawable.logo_notify);// 设置顶部状态栏的图标
        builder.setLargeIcon(BitmapUtils.decodeResource(mContext, R.drawable.logo));
        builder.setWhen(System.currentTimeMillis());// 设置时间发生时间
        builder.setAutoCancel(true);// 点击后自动清除通知
        // setDefaults replaces the earlier flags instead of adding to them. With the voice
        // preference on, only DEFAULT_SOUND remains; with it off, DEFAULT_LIGHTS stays.
        builder.setDefaults(Notification.DEFAULT_LIGHTS);// 默认系统灯光提醒
        if (PrefsHelper.getBoolean("system_msg_voice", true))
            builder.setDefaults(Notification.DEFAULT_SOUND);// 默认系统声音提醒
        if (PrefsHelper.getBoolean("system_msg_shake", true))
            builder.setVibrate(new long[] { 0, 100, 200, 300});
        // The parameters are crossed over: messageTitle becomes the smaller text line, and word,
        // the reminder message, becomes the bold title line.
        builder.setContentText(messageTitle);// 设置上下文内容
        builder.setContentTitle(word);// 设置上下文标题
        builder.setContentIntent(pendingIntent);
        Notification n = null;
        // build() is used on Jelly Bean and later. Older releases fall back to getNotification(),
        // which yields the same notification from the builder.
        if (BuildUtils.hasJellyBean()) {
            n = builder.build();
        } else {
            n = builder.getNotification();
        }
        return n;
        
    }

}
