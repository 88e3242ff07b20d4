/*
 * Counts elapsed seconds on top of an optional starting offset and reports them through
 * TimeListener. start() posts a START message that records the wall-clock start, fires onStart and
 * a first onTime, then begins a chain of TIME messages every 200 ms. Each tick recomputes seconds
 * from the clock instead of incrementing, so late ticks add no drift. cancel() only sets a flag;
 * the next tick sees it, stops the chain and fires onEnd. Callbacks run on the looper of the
 * thread that created the timer.
 */
package com.obnolio.ubaby.activity.contraction;

import android.os.Handler;
import android.os.Message;

import com.obnolio.ubaby.utils.DateUtils;

/**
 * 类功能描述:控制CountTimer
 */
public class MyCountTimer {
    /**
     * Wall-clock instants in milliseconds; the getters convert them to whole seconds.
     */
    private long startTime , endTime ;//毫秒
    /**
     * Seconds added to every reading, letting a count resume from an earlier value.
     */
    private long beginTime = 0 ;//初始时间 秒
    private long time ;//时间（已计时 + beginTime ） 秒

    /**
     * Starts false, so isCounting() reports true even before start() is called.
     */
    private boolean isEnd;

    private int delay =200;
    private TimeListener timeListener;

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                case MessageType.START:
                    startTime = System.currentTimeMillis();
                    time = beginTime +0;
                    if (timeListener!= null){
                        timeListener.onStart(format(time),getStartTime());
                    }
                	// Dropping any pending tick keeps a single TIME chain when start() is called
                	// again while counting.
                	handler.removeMessages(MessageType.TIME);
                	handler.sendEmptyMessageDelayed(MessageType.TIME,delay);
                	handler.removeMessages(MessageType.START);
                	
                	//立即处理一次
                	if (timeListener!= null){
                        timeListener.onTime(format(time),time);
                    }
                    break;
                case MessageType.TIME:
                    if (isEnd){
                        handler.removeMessages(MessageType.TIME);
                        endTime = System.currentTimeMillis();
                        // Both instants are truncated to whole seconds before subtracting, so a
                        // start at 10.9 s and an end at 12.1 s give 2 seconds, not 1.
                        time = getEndTime() - getStartTime() +beginTime;
                        if (timeListener!= null){
                            timeListener.onEnd(format(time),time);
                        }
                    }else {
                        // Example: 2500 ms elapsed with beginTime 10 gives 2 + 10 = 12 seconds.
                        time = (System.currentTimeMillis() - startTime)/1000+beginTime;//转换成秒
                        if (timeListener!= null){
                            timeListener.onTime(format(time),time);
                        }
                        handler.sendEmptyMessageDelayed(MessageType.TIME,delay);
                    }
                    break;
             default:
                    break;
            }
            return true;
        }
    });

    public MyCountTimer() {
    }

    public MyCountTimer(long beginTime) {
        this.beginTime = beginTime;
    }

    /**
     * 秒数
     * @return
     */
    public long getTime() {
        return time ;
    }

    /**
     * 开始时间 秒
     * @return
     */
    public long getStartTime(){
        return startTime /1000;
    }

    /**
     * 结束时间 秒
     * @return
     */
    public long getEndTime(){
        return endTime /1000;
    }

    /**
     * 开始当天日期 yyyyMMdd
     * @return
     */
    public String getToday(){
       return DateUtils.getFriendlyDate(startTime /1000,"yyyyMMdd");
    }

    public void start(){
        // If a cancel is still waiting for its tick, that tick runs now so the previous count
        // fires onEnd before the new START.
        if (isEnd && handler.hasMessages(MessageType.TIME)){
            handler.removeMessages(MessageType.TIME);
            handler.dispatchMessage(handler.obtainMessage(MessageType.TIME));
        }
        isEnd = false;
        handler.sendEmptyMessage(MessageType.START);
    }

    /**
     * 设置初始时间 秒
     * @param time
     */
    public void setBeginTime(long time){
        this.beginTime = time;
    }


    public void cancel(){
        isEnd = true;
    }


    public boolean isCounting(){
        return !isEnd;
    }

    public void setTimeListener(TimeListener timeListener) {
        this.timeListener = timeListener;
    }
    
    public String format(long time){
        int s = (int)(time % 60);
        time = time / 60;
        int m = (int)(time % 60);
        // Example: 3725 s gives s=5, then 62 minutes, so m=2, h=1 and "01:02:05"; 125 s has no
        // hours and gives "02:05".
        int h= (int)(time /60 % 60);
        if (h > 0) {
            return String.format("%02d:%02d:%02d",h,m,s);
        } else {
            return String.format("%02d:%02d",m, s);
        }
    }
    /**
     * 类功能:消息类型
     *
     */
    private static class MessageType {
        public static final int START = 101;
        public static final int TIME = 102;
    }

    public interface TimeListener {
        void onStart(String text,long time);
        void onEnd(String text,long time);
        void onTime(String text,long time);
    }
}
