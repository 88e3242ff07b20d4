/*
 * Builds and posts the app's status-bar notifications, and creates the foreground-service
 * notification along with its channel. Callers use the one shared instance. pushNormalNotify wraps
 * its arguments in a NotifyItem, stores it in a synchronized map keyed by type, and then drains
 * the map at once. Draining builds each item and posts it under its type's numeric id, so a newer
 * notification of the same type replaces the one already shown. The NotificationManager is fetched
 * on first use and then reused.
 */
package com.obnolio.ubaby.receiver;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;

import com.obnolio.controller.utils.bitmap.BitmapUtils;
import com.obnolio.libcore.cache.load.BuildUtils;
import com.obnolio.libcore.config.SettingsConfig;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.database.child.Settings;
import com.obnolio.ubaby.Base;
import com.obnolio.ubaby.R;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class NotificationBarManager {

    /**
     * Each id is used as the notification id when posting, so mute(type.getId()) cancels the
     * notification currently shown for that type.
     */
    public enum TYPE{
        //微吧消息
        TOPIC(2),
        VOTE_REPLY(5),
        SECRET(8),
        // 微博PUSH消息，非微吧微博消息
        SYS_MSG_PUSH(9),
        // IM消息主键由用户ID生成
        IM_MESSAGE(10),
        MSG_NOTICE(11);

        int id;

        TYPE(int id){
            this.id = id;
        }

        public int getId(){
            return this.id;
        }
    }

    /**
     * Keyed by type, so at most one item per type waits here between put and drain.
     */
    private Map<TYPE , NotifyItem> notifyQueue = Collections.synchronizedMap(new HashMap<TYPE, NotifyItem>()) ;

    private NotificationManager notificationManager = null;

    /**
     * The instance is created when getInstance first touches this holder class, and JVM class
     * initialisation runs that only once.
     */
    private static class SingletonHolder{
        private static final NotificationBarManager INSTANCE = new NotificationBarManager();
    }

    private NotificationBarManager(){

    }

    public final static NotificationBarManager getInstance(){
        return SingletonHolder.INSTANCE;
    }

    public void pushNormalNotify(
            TYPE type,
            CharSequence tickerText,
            String title,
            CharSequence content,
            PendingIntent intent){

        NotifyItem notifyItem = new NotifyItem();
        notifyItem.type = type;
        notifyItem.ticker = tickerText;
        notifyItem.title = title;
        notifyItem.content = content;
        notifyItem.intent = intent;

        // A pending item of the same type is overwritten rather than queued.
        notifyQueue.put(type , notifyItem);
        popNotifyQueue();
    }

    /**
     * 出核心弹出通知的方法
     */
    private void popNotifyQueue(){
        // Iterating the values view of a synchronized map requires holding the map's own lock.
        // Holding it through the clear also makes a concurrent put wait, so its item is not wiped
        // before it is posted.
        synchronized (notifyQueue){
            Collection<NotifyItem> notifys = notifyQueue.values();
            for(NotifyItem item : notifys){
                item.doNotify();
            }

            notifyQueue.clear();
        }
    }

    private void setContent(Notification n , CharSequence title , CharSequence content , PendingIntent pendingIntent) {

	}

	private NotificationManager getNotificationManager() {
        // Cached after the first lookup through the application context.
        if (notificationManager == null) {
            String ns = Context.NOTIFICATION_SERVICE;
            notificationManager = (NotificationManager) ApplicationManager.getContext().getSystemService(ns);
        }
        return notificationManager;
    }
    
    public void mute(int id){
    	try{
    		// Any exception from cancel is printed and swallowed, so callers never see a failure.
    		getNotificationManager().cancel(id);
    	}catch(Exception e ){
    		e.printStackTrace();
    	}
    }
    

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private Notification buildNotification(
            Context context,
            CharSequence ticker,
            String title,
            String contentTxt,
            PendingIntent contentIntent){

        Notification.Builder builder = new Notification.Builder(context);

        builder.setSmallIcon(R.drawable.logo_notify);
        builder.setLargeIcon(BitmapUtils.decodeResource(context , R.drawable.logo));
        // 必须 、 用于显示消息的UTC书价
        builder.setWhen(System.currentTimeMillis());
        //必须
        builder.setAutoCancel(true);

        // setDefaults replaces the whole defaults mask, so if the vibrate branch below runs, the
        // mask becomes DEFAULT_VIBRATE alone.
        builder.setDefaults(Notification.DEFAULT_LIGHTS);
        // 提示音
        if (!SettingsConfig.isInSleepTime()) {
			if (false == Settings.getBoolean(SettingsConfig.KEY_BACKGROUND_SOUND)) {
				String settingRingPath = Settings.get("defineselfring");
				builder.setSound(Uri.parse(settingRingPath));
				// The pattern means wait 0 ms, vibrate 100 ms, pause 200 ms, then vibrate 300 ms.
				builder.setVibrate(new long[]{0, 100, 200, 300});
			}
			
            // 震动频率
            if(!Settings.getBoolean(SettingsConfig.KEY_BACKGROUND_VIBRATE)){
                builder.setDefaults(Notification.DEFAULT_VIBRATE);
            }
        }

        builder.setContentText(contentTxt);
        builder.setContentTitle(title);

        builder.setContentIntent(contentIntent);

        Notification notification = null;
        // build() is used from API 17 on, and the older getNotification() below that.
        if(BuildUtils.hasJellyBeanMR1()){
            notification = builder.build();
        }else{
            notification = builder.getNotification();
        }

        return notification;
    }

	/**
	 * Returns null below API 26, so callers must handle null. On 26+ it registers a
	 * high-importance channel with lights, vibration and sound turned off, then builds an
	 * auto-cancel notification on that channel.
	 */
	public Notification startForegroundNotification(String CHANNEL_ID, String title) {
		Notification notification = null;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager notificationManager = (NotificationManager) ApplicationManager.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
			NotificationChannel channel = new NotificationChannel(CHANNEL_ID, title, /* 名称 */
					NotificationManager.IMPORTANCE_HIGH);// 通知优先级
			channel.enableLights(false);// 闪光开关
			channel.enableVibration(false);// 震动开关
			long[] vibrationPattern = { 0 };
			channel.setVibrationPattern(vibrationPattern);
			channel.setSound(null, null);
			channel.setLightColor(Color.RED);// 闪光颜色
			channel.setShowBadge(true);
			channel.setDescription("好孕妈服务");
			channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
			notificationManager.createNotificationChannel(channel);

			Notification.Builder builder = new Notification.Builder(ApplicationManager.getContext(), CHANNEL_ID);
			// Shows the given title with a fixed content text and the current time.
			notification = builder.setChannelId(CHANNEL_ID).setContentTitle(title).setContentText("运行中...").setWhen(System.currentTimeMillis()).setSmallIcon(R.drawable.logo_notify).setLargeIcon(BitmapUtils.decodeResource(ApplicationManager.getContext(), R.drawable.logo)).setAutoCancel(true).build();
		}
		return notification;
	}
    /**
     * A non-static inner class, so doNotify can call the enclosing instance's buildNotification
     * and getNotificationManager.
     */
    private class NotifyItem{

        TYPE type;
        /**
         * 在状态栏出现的摘要
         */
        CharSequence ticker;

        CharSequence content;

        String title;

        PendingIntent intent;

        //内部使用的弹出详情方法
        public void doNotify(){

            // Uses Base.getInstance() as the context. A null content throws at toString() here,
            // before the try below.
            Notification nf = buildNotification(
                    Base.getInstance(),
                    ticker,
                    title,
                    content.toString(),
                    intent);

            try{
                // Posting under the type id replaces any earlier notification of the same type.
                getNotificationManager().notify(type.getId() , nf);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

}
