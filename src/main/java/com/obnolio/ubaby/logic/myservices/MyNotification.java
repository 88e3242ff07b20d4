/*
 * Posts, replaces and cancels Android status-bar notifications, using each TYPE constant as the
 * notification id, so a type has at most one visible notification at a time. pushNormalNotify puts
 * a NotifyItem into notifyQueue keyed by type and then drains the queue through popNotifyQueue.
 * popNotifyQueue first cancels the SECRET notification and then posts each queued item. To post an
 * item, doNotify wraps its intent in a PendingIntent and passes it to buildNotification. mute
 * cancels one type, clearAll cancels everything, and all posts and cancels share one lazily
 * fetched NotificationManager.
 */
package com.obnolio.ubaby.logic.myservices;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.obnolio.controller.utils.ExceptionUtil;
import com.obnolio.libcore.cache.load.BuildUtils;
import com.obnolio.libcore.config.SettingsConfig;
import com.obnolio.libcore.database.child.Settings;
import com.obnolio.libcore.util.Misc;
import com.obnolio.ubaby.Base;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.HomePageActivity;
import com.obnolio.ubaby.model.SystemMsg;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class MyNotification{
    NotificationManager notificationManager = null;
    Context getContext(){
        return Base.getInstance();
    }
    /**
     * These values are passed to notify and cancel as ids, so two posts with the same constant
     * replace each other rather than stacking.
     */
    public static class TYPE{
        public static  final int TOPIC= 2;
        public static  final int DAREN= 3;
        public static  final int SYSTEM_MSG=4;
        public static  final int VOTE_REPLY= 5;
        public static  final int DATA_SYNC= 6;
        public static  final int SECRET= 8;
        public static final int CHAT=193;
        public static final int PERIOD_START=194; //经期开始
        public static final int SYMPTOM=195; //征兆来临
    }
    static int DataSyncInstanceId = 0;
    public static  final  String TAG_NOTIFY_IDS = "TAG_FORUM_NOTIFY_IDS";
    public static final  String TAG_FROM_NOTIFY = "FROM_NOTIFY";
    //temp list for notify
    class NotifyItem{
        int type;
        CharSequence ticker;
        String title;
        CharSequence content;
        int icon;
        Intent intent;
        long when;
        /**
         * Marks the intent with TAG_FROM_NOTIFY=true, then builds the notification and posts it
         * under id type. Any failure in building or posting is logged and swallowed, so the caller
         * gets no signal that nothing was shown.
         */
        public void doNotify(){
            intent.putExtra(MyNotification.TAG_FROM_NOTIFY, true);
            // Every item uses request code 0, so intents that differ only in their extras resolve
            // to one PendingIntent, and FLAG_UPDATE_CURRENT overwrites its extras with the newest
            // ones.
            PendingIntent pendingIntent = PendingIntent.getActivity(getContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            try{
                // content must be non-null here: toString would throw, the catch below would
                // swallow the exception, and the notification would be skipped.
                Notification notification = buildNotification(Base.getInstance(),ticker,title,content.toString(),pendingIntent);
                getNotificationManager().notify(type, notification);
            } catch (Exception e){
                e.printStackTrace();
                ExceptionUtil.warning("NOTIFY", e);
            }
        }
    }
    /**
     * 加入通知队列的要发的消息
     */
    @SuppressLint("UseSparseArrays")
    Map<Integer, NotifyItem> notifyQueue = Collections.synchronizedMap(new HashMap<Integer, NotifyItem>());
    void setContent(Notification notification,CharSequence title,CharSequence content,Intent intent){
        PendingIntent newIntent = PendingIntent.getActivity(getContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        notification.defaults = Notification.DEFAULT_LIGHTS;
    }
    public NotificationManager getNotificationManager(){
        if(notificationManager==null){
            notificationManager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }
    //===========个性定制=============//
    /**
     * 1个小时循环1次系统消息
     */
    void sheduleSysteMsgNotify() {
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                doSystemMsgNotify();
            };
        };
        // Each call creates a new Timer with its own thread, and earlier timers are not cancelled
        // here. A delay of 0 fires at once, then it repeats every 1000*60*60 = 3,600,000 ms.
        Timer timer = new Timer();
        //每1小时执行一次
        timer.schedule(task, 0, 1000 * 60 * 60);
    }
    public void refreshSysmsg(){
        // Clears any shown system-message notification before starting another hourly schedule.
        mute(TYPE.SYSTEM_MSG);
        sheduleSysteMsgNotify();
    }

    /**
     * 单纯的知道有通知  通知构造方法
     */
    void secrectNotifyShow() {
        // Posted directly rather than through notifyQueue, so the next popNotifyQueue cancels it
        // again through secrectNotifyHide.
        NotifyItem item = new NotifyItem();
        item.type = TYPE.SECRET;
        item.ticker = Misc.getStrValue(R.string.other_343);
        item.title =  Misc.getStrValue(R.string.other_343);
        item.content = Misc.getStrValue(R.string.other_345);
        Intent intent = new Intent();
        // Tapping the notification opens HomePageActivity.
        intent.setClass(getContext(), HomePageActivity.class);
        item.intent = intent;
        item.doNotify();
    }

    void secrectNotifyHide() {
        MyNotification.this.mute(TYPE.SECRET);
    }

    /** 模块通知 */
    void pushNormalNotify(int type,CharSequence tickerText,String title,CharSequence content,Intent intent){
        NotifyItem item = new NotifyItem();
        item.type = type;
        item.ticker = tickerText;
        item.title = title;
        item.content =content;

        item.intent = intent;
        // The queue is keyed by type, so a second push of the same type before the queue drains
        // replaces the first item.
        notifyQueue.put(type, item);
        popNotifyQueue();
    }
    /**发出队列中的通知，然后清空队列*/
    public void popNotifyQueue(){
        // Iterating a synchronizedMap needs a manual lock on the map itself. Holding the lock also
        // keeps pushes from other threads out until the queue is cleared.
        synchronized (notifyQueue) {
            secrectNotifyHide();
            for(NotifyItem it:notifyQueue.values()){
                it.doNotify();
            }
            notifyQueue.clear();
        }
    }
    /**
     * 忽略某一类的通知
     * @param type
     */
    public void mute(int type){
        try{
            // Cancelling an id that has nothing shown does nothing; exceptions are logged and
            // swallowed.
            getNotificationManager().cancel(type);
        } catch (Exception e){
            e.printStackTrace();
            ExceptionUtil.warning("NORMAL", e);
        }
    }
    public void del(ArrayList<Integer> notifyIds){
    }
    /**
     * 清除数据（包括缓存，通知）
     */
    public void clearAll(){
        //缓存
        try {
            // Each step has its own try, so a failure deleting the cached setting still lets the
            // notification cancel run.
            Settings.del("notify_period");
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        //通知
        try{
            getNotificationManager().cancelAll();
        }catch (Exception e){
            e.printStackTrace();
            ExceptionUtil.warning("NORMAL", e);
        }
    }
    /**
     * 向守护线程加入一个等待一分钟的任务
     */
    public void doSystemMsgNotify(){
		MyServices.getMyTodoDaemon().add(new MyTodoDaemon.TodoItem() {

			@Override
			public boolean runCondition(List<MyTodoDaemon.TodoItem> todoItems) {
				return true;
			}
			@Override
			public void run(List<MyTodoDaemon.TodoItem> todoItems) {
				try {
					Thread.sleep(1000*60);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
			}
			@Override
			public boolean removeCondition() {
				return false;
			}
		});
    }
    private void doSystemMsgNotify(ArrayList<SystemMsg> sysmsgs){
    }
    
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	@SuppressWarnings("deprecation")
	private Notification buildNotification(Context context, CharSequence ticker, String title, String contentTxt, PendingIntent contentIntent){
    	 Notification notification;
	     // Sound and vibration settings below are applied only when SettingsConfig.isInSleepTime()
	     // is false.
	     Notification.Builder builder  = new Notification.Builder(context);
	     builder.setSmallIcon(R.drawable.logo); //icon
	     builder.setTicker(ticker);//tip
	     builder.setWhen(System.currentTimeMillis());
	     // Auto-cancel removes the notification once the user taps it.
	     builder.setAutoCancel(true);
	     builder.setDefaults(Notification.DEFAULT_LIGHTS);//使用默认灯光设置
	     if(!SettingsConfig.isInSleepTime()){
		     //不是夜间免打扰时间
	    	 if(!Settings.getBoolean(SettingsConfig.KEY_BACKGROUND_SOUND)){
	    		// The custom sound and the vibration pattern are set only when
	    		// KEY_BACKGROUND_SOUND reads false. The sound path comes from the 'defineselfring'
	    		// setting.
	    		String notificationPath = Settings.get("defineselfring");
    			builder.setSound(Uri.parse(notificationPath));
    			// The pattern alternates off and on times in ms: wait 0, vibrate 100, pause 200,
    			// vibrate 300.
    			builder.setVibrate(new long[]{0, 100, 200, 300});
	        }
	    	if(!Settings.getBoolean(SettingsConfig.KEY_BACKGROUND_VIBRATE)){
	            builder.setDefaults(Notification.DEFAULT_VIBRATE);
	        }
	     }
	     builder.setContentText(contentTxt);
	     builder.setContentTitle(title);
	     builder.setContentIntent(contentIntent);
	    // build() is used when BuildUtils.hasJellyBeanMR1() is true; otherwise the deprecated
	    // getNotification() is used, which the suppression above covers.
	    if(BuildUtils.hasJellyBeanMR1()){
	    	notification = builder.build();
		}else{
			notification = builder.getNotification();
		}
	     return notification;
    }
}
