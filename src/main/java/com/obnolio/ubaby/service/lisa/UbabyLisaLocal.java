/*
 * Turns small integer request codes into Messenger messages for the bound UbabyLisa service. The
 * static helpers start this IntentService with an "msg" extra. onStart binds the remote service,
 * and onHandleIntent maps the local code to the remote message number on the worker thread.
 * sendMessage then waits until serviceConnection has stored a Messenger before sending. The class
 * also offers process checks built on ActivityManager, and alias methods for other screens.
 */
package com.obnolio.ubaby.service.lisa;

import android.app.ActivityManager;
import android.app.IntentService;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.obnolio.ubaby.Base;
import com.obnolio.ubaby.logic.myservices.MyServices;
import com.obnolio.ubaby.service.UbabyLisa;

import java.util.List;

public class UbabyLisaLocal extends IntentService{
	/**
	 * Local request codes carried in the "msg" extra; onHandleIntent maps each to a different
	 * remote message number.
	 */
	private final static int MSG_CLEAR_SESSION = 1;
	private final static int MSG_MEDICINE_RESTART = 6;
	private final static int MSG_STOP_UBABY_SERVICE = 7;
	private final static int MSG_RESET_MODULE_APP = 9;
	private Messenger messenger = null;
	public UbabyLisaLocal() { 
		super("UbabyLisaLocal");
	}

	@Override
	public void onStart(Intent intent, int startId) {
		// A bind is requested for every start, so the Messenger is usually being set up while the
		// intent waits in the queue.
		super.onStart(intent, startId);
		Intent remoteService = new Intent(this, UbabyLisa.class);
		bindService(remoteService, serviceConnection, BIND_AUTO_CREATE); 
	}
	@Override
	public void onDestroy() {
		// IntentService reaches onDestroy after its queued intents are handled, so the binding
		// made in onStart is released here.
		this.unbindService(serviceConnection);
		super.onDestroy();
	}
	@Override
	protected void onHandleIntent(Intent intent) {
		int msg = intent.getIntExtra("msg",0);
		Message message = new Message();
		// Zero marks "nothing to send"; only codes matched below get a positive value and pass the
		// check before sendMessage.
		message.what = 0;
		switch (msg) {
			case MSG_CLEAR_SESSION:
				message.what = 3;
				break;
			case MSG_MEDICINE_RESTART:
				message.what = 6;
				break;
			// For example, stopUbabyService puts 7 in the extra, and it leaves here as message 17.
			case MSG_STOP_UBABY_SERVICE:
				message.what = 17;
				break;
			case MSG_RESET_MODULE_APP:
				message.what = 19;
				break;
			// Code 32 has no constant and is passed through with the same number.
			case 32:
				message.what = 32;
				break;
			default:
				break;
		}
		if(message.what > 0){
			sendMessage(message);
		}
	}
	private void sendMessage(Message message) {
		try {
			// wait until the remote service is bound
			while(messenger == null){
				try {
					Thread.sleep((long) (1000 + Math.random() * 100));
				} catch (InterruptedException e) { }
			}
			messenger.send(message);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			// With the Messenger cleared, the next sendMessage call waits again until
			// onServiceConnected runs.
			messenger = null;
		}
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			messenger = new Messenger(service);
		}
	};
	//清除聊天数据
	public static void notifyClearSession(Context context){
		Intent intent = new Intent(context, UbabyLisaLocal.class);
		intent.putExtra("msg",MSG_CLEAR_SESSION);
		intent.setAction("UBABYLISA_SERVICE");
		context.startService(intent);
	}
	//App重启
	public static void restartApp(Context context){
		Intent intent = new Intent(context, UbabyLisaLocal.class);
		intent.putExtra("msg",MSG_MEDICINE_RESTART);
		intent.setAction("UBABYLISA_SERVICE");
		context.startService(intent);
		//强制杀进程重启
		MyServices.getThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				try { Thread.sleep(3000); } catch (InterruptedException e) { e.printStackTrace(); }
				//重启App
				if(Base.getCurrentActivity() instanceof Base){
					((Base)Base.getCurrentActivity()).exitApp();
				}
			}
		});

	}
	public static void lowerNoticeLevel(Context context){
		Intent intent = new Intent(context, UbabyLisaLocal.class);
		intent.putExtra("msg",10);
		intent.setAction("UBABYLISA_SERVICE");
		context.startService(intent);
	}
	public static void upperNoticeLevel(Context context){
		Intent intent = new Intent(context, UbabyLisaLocal.class);
		intent.putExtra("msg",8);
		intent.setAction("UBABYLISA_SERVICE");
		context.startService(intent);
	}
	public static void stopUbabyService(Context context){
		Intent intent = new Intent(context, UbabyLisaLocal.class);
		intent.putExtra("msg",MSG_STOP_UBABY_SERVICE);
		intent.setAction("UBABYLISA_SERVICE");
		context.startService(intent);
	}
	public static void resetModelByApp(Context context){
		// The reset is queued only when the most recent task's top activity belongs to the app
		// package; otherwise the call does nothing.
		if(isTopActivy("com.obnolio.ubaby", context)){
			Intent intent = new Intent(context, UbabyLisaLocal.class);
			intent.putExtra("msg",MSG_RESET_MODULE_APP);
			intent.setAction("UBABYLISA_SERVICE");
			context.startService(intent);
		}
	}
	/**
	 * 判断程序是否运行在后台
	 */
	public static boolean isBackgroundRunning(Context context){
		String processName = "com.obnolio.ubaby";
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		if (activityManager == null){
			return false;
		}
		List<ActivityManager.RunningAppProcessInfo> processList = activityManager.getRunningAppProcesses();
		// The first process whose name starts with the package name decides the result: true if
		// its importance is neither foreground nor visible, or if the keyguard restricts input. A
		// visible process with the screen unlocked gives false, and no matching process also gives
		// false.
		for (ActivityManager.RunningAppProcessInfo process : processList){
			if (process.processName.equals("system")){
				continue;
			}

			if (process.processName.equals("com.Android.phone")){
				continue;
			}

			if (process.processName.startsWith(processName)){
				boolean isBackground = process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND 
					&& process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE;
				boolean isLockedState = keyguardManager.inKeyguardRestrictedInputMode();
				if(isBackground || isLockedState){
					return true;
				}else{
					return false;
				}
			}
		}
		return false;
	}
	/**
	 * 判断程序是否运行在前台
	 */
	public static boolean isTopActivy(String packageName, Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the single most recent task is inspected.
		ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
		String currentPackageName = cn.getPackageName();
		if(currentPackageName !=null && currentPackageName.equals(packageName)){
			return true;
		}
		return false;
	}

	// The same operations under the names some screens use.

	public static void clearLocalData(Context context) {
		// Alias kept so callers using these names reach the same start-service path.
		notifyClearSession(context);
	}

	public static void resetMode(Context context) {
		resetModelByApp(context);
	}

	public static boolean isLisaRunning(Context context) {
		return isBackgroundRunning(context);
	}

	/**
	 * Same check as isLisaRunning; both return the background-or-locked result.
	 */
	public static boolean isLisaProcess(Context context) {
		return isBackgroundRunning(context);
	}
}
