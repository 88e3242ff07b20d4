/*
 * Runs a TaskHandler's work on a shared pool thread and delivers its progress reports and final
 * result on the main thread through one shared Handler. Tasks are set up with chained setters and
 * then started by execute. The pool thread optionally sleeps, calls doInBackground, stores the
 * return value on the task, and posts the task itself as the message payload. The handler then
 * dismisses any dialog, calls onPostExecute and drops the task's references. Construction must
 * happen on the main thread.
 */
package com.obnolio.controller.task;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LoadingTask {
    /** 线程池 **/
    static private ExecutorService sExecutor;
    /** 主线程handler **/
    static private Handler sHandler;
    /**
     * Context the shared handler was last built for; passing a different one causes the handler to
     * be rebuilt.
     */
    static private Context sContext;
    /**
     * Handed to doInBackground. Each onProgress call is posted to the main thread and reaches
     * onPostExecute with progressChange set to true.
     */
    static public interface ProgressCallback {
        public void onProgress(Object obj);
    }
    /**
     * doInBackground runs on a pool thread. onPostExecute runs on the main thread through the
     * shared handler, once per progress report and once for the final result.
     */
    static public interface TaskHandler {
        /**
         * 
         * @param pc
         *            用于发送进度信息
         */
        public Object doInBackground(String tag, Object param, ProgressCallback pc);

        /**
         * 
         * @param obj
         *            doInBackground的返回值
         * @param progress
         *            进度
         */
        public void onPostExecute(String tag, Object obj, boolean progressChange,
                float progress);
    }

    private Context context;
    private String tag = "";
    private Dialog dialog;
    private TaskHandler callback;
    private Object param;
    /** 模拟耗时操作 sleep的时间 **/
    private long sleepMillis;
    /** 结果返回是否需要延时，单位毫秒 **/
    private long postDelayMillis;
    private ProgressPublisher listener;
    /** execute方法执行的结果 **/
    private Object result;

    public LoadingTask(Activity context) {
        this.context = context;
        // The static handler is rebuilt only on first use or when a different context is passed;
        // otherwise later tasks reuse it.
        if (sHandler == null || sContext != this.context) {
            sContext = this.context;

            // new Handler() binds to the calling thread's looper, so construction off the main
            // thread is rejected before that happens.
            if (Looper.myLooper() != Looper.getMainLooper())
                throw new InternalError("uiThread cannot init from thread!");
            sHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (msg == null)
                        return;
                    Object obj = msg.obj;
                    if (obj instanceof LoadingTask) {
                        LoadingTask response = (LoadingTask) obj;
                        if (context instanceof Activity) {
                            // A finishing activity drops the result: onPostExecute is not called
                            // and the dialog is left as it is.
                            if (((Activity) response.context).isFinishing()) {
                                return;
                            }
                        }
                        if (response.dialog != null) {
                            response.dialog.dismiss();
                        }
                        // Final delivery uses progressChange false and progress -1. The references
                        // are cleared afterwards so the finished task no longer holds the
                        // callback.
                        response.callback.onPostExecute(response.tag, response.result,
                                false, -1);
                        response.dialog = null;
                        response.callback = null;
                        response.listener = null;
                    } else if (obj instanceof ProgressMessage) {
                        ProgressMessage message = (ProgressMessage) obj;

                        if (message.task.dialog instanceof ProgressDialog
                                && message.task.dialog.isShowing()) {
                            // The dialog text changes only for a progress strictly between 0 and
                            // 100.
                            if (message.progress > 0 && message.progress < 100) {
                                ((ProgressDialog) message.task.dialog).setMessage(message.progress
                                        + "%");
                            }
                        }

                        message.task.callback.onPostExecute(message.task.tag,
                                message.value, true, message.progress);
                        message.task = null;
                        message.value = null;
                    }
                    // Drops the payload reference from the message once it has been handled.
                    msg.obj = null;
                }
            };
        }

        // A single pool of five threads is created once and shared by every task. At most five
        // tasks run at a time, and further ones queue.
        if (sExecutor == null) {
            sExecutor = Executors.newFixedThreadPool(5);
        }
    }

    /**
     * The context must be an Activity; any other Context fails the cast here.
     */
    static public LoadingTask create(Context context) {
        return new LoadingTask((Activity) context);
    }

    public LoadingTask setTag(String tag) {
        this.tag = tag;
        return this;
    }

    public LoadingTask setParam(Object param) {
        this.param = param;
        return this;
    }

    public LoadingTask setSleepMillis(long millis) {
        this.sleepMillis = millis;
        return this;
    }

    public void execute(TaskHandler handler) {
        // The callback and the progress publisher are set before submitting because the pool
        // thread reads both.
        callback = handler;
        listener = new ProgressPublisher(this);
        if (dialog != null) {
            dialog.show();
        }
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Applies the delay from setSleepMillis on the pool thread before the work
                    // starts. It is 0 unless set.
                    Thread.sleep(sleepMillis);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The return value is kept on the task, which is the message payload the handler
                // reads it from.
                result = callback.doInBackground(tag, param, listener);
                Message msg = Message.obtain();
                msg.obj = LoadingTask.this;

                // Delivery is delayed by postDelayMillis, which starts at 0.
                sHandler.sendMessageDelayed(msg, postDelayMillis);
            }
        });

    }

    /**
     * 进度值反馈回调，可在线程中调用反馈进度
     * 
     */
    public class ProgressPublisher implements ProgressCallback {
        public LoadingTask task;
        public ProgressPublisher(LoadingTask task) {
            this.task = task;
        }

        @Override
        public void onProgress(Object value) {
            ProgressMessage msg = new ProgressMessage();
            msg.task = task;
            // Progress reports always carry -1 as progress, with the value passed through
            // unchanged.
            msg.progress = -1;
            msg.value = value;
            Message message = Message.obtain();
            message.obj = msg;
            sHandler.sendMessage(message);
        }
    }

    public class ProgressMessage {
        LoadingTask task;
        float progress;
        Object value;
    }
}
