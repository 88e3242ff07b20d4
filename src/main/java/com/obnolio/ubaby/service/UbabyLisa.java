/*
 * Runs as a bound service that receives integer commands through a Messenger and turns each into
 * an action: stopping itself, pausing or resuming the worker thread, broadcasting a clear request,
 * scheduling syncs, or opening an activity. Two helper threads are started when the service is
 * created, and every start command makes sure the worker thread is running again if it has died or
 * been interrupted.
 */
package com.obnolio.ubaby.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;

import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.ubaby.Base;
import com.obnolio.ubaby.logic.sync.SyncManager2;
import com.obnolio.ubaby.service.lisa.ThreadCache;
import com.obnolio.ubaby.service.lisa.ThreadNotice;
import com.obnolio.ubaby.service.lisa.ServiceLogicReceiver;

public class UbabyLisa extends Service {
    /**
     * Its Handler is created while the service is constructed, so messages are handled on that
     * thread's looper, one at a time.
     */
    Messenger messenger = new Messenger(new MessageHandler());
    ThreadNotice worker = new ThreadNotice();
    ThreadCache monitor = new ThreadCache();

    @Override
    public IBinder onBind(Intent intent) {
        // Clients talk to the service only by sending Messages through this binder.
        return this.messenger.getBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.monitor.start();
        this.worker.start();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        //初始化业务线程
        if (worker == null) {
            worker = new ThreadNotice();
            worker.start();
        } else {
            // A worker that has finished or carries the interrupt flag is replaced by a fresh
            // thread; the monitor thread is not checked.
            if (!worker.isAlive() || worker.isInterrupted()) {
                worker = new ThreadNotice();
                worker.start();
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        //初始化业务线程
        if (worker == null) {
            worker = new ThreadNotice();
            worker.start();
        } else {
            if (!worker.isAlive() || worker.isInterrupted()) {
                worker = new ThreadNotice();
                worker.start();
            }
        }

        // START_NOT_STICKY means the system does not recreate the service on its own after killing
        // it.
        return START_NOT_STICKY;
    }


    private void openLauncher() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        // Targets the launcher activity by explicit package and class name; NEW_TASK is needed
        // when starting from a service.
        intent.setClassName("com.obnolio.ubaby", "com.obnolio.ubaby.activity.core.Launcher");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void startBlankActivity() {
        Intent intent = new Intent();
        intent.setAction("com.obnolio.ubaby.activity.other.blankActivity");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Starts whichever activity declares this action with the default category, passing the
        // "resetModel" extra.
        intent.putExtra("resetModel", "resetModel");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 消息处理类
     *
     */
    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 17:
                    stopSelf();
                    break;

                // Commands 8 and 9 pause and resume the worker thread's processing.
                case 8:
                    worker.pauseWork();
                    break;
                case 9:
                    worker.resumeWork();
                    break;
                case 3:
                    //发送广播，通知各个逻辑去执行清空
                    Intent intent = new Intent(Base.getAppContext(), ServiceLogicReceiver.class);
                    intent.setAction("com.obnolio.ubaby.logic.clear");
                    Base.getAppContext().sendBroadcast(intent);
                    break;
                case 32:
                    SyncManager2.getInstance().scheduleSync(true);
                    break;
                case 33:
                    SyncManager2.getInstance().scheduleKnowledgeSync(true);
                    break;

                case 6:
                    // The four-second sleep runs on the handler thread, so later messages wait
                    // until it ends before the launcher is opened.
                    try {
                        Thread.sleep(4000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    openLauncher();
                    break;

                case 19:
                    // The blank activity is started only when the restart preference holds a
                    // non-empty value.
                    String data = PrefsHelper.getString("app_need_restart_value");
                    if (!TextUtils.isEmpty(data)) {
                        startBlankActivity();
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
