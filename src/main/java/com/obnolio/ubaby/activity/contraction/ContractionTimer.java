/*
 * Counts elapsed contraction seconds with a Handler bound to the creating thread's Looper and
 * reports them through ContractionTimerListener. start() posts message 101, which resets the count
 * to baseOffset, stamps the start time, reports onStart and a first onTick, and schedules message
 * 102 every 200 ms. Each 102 recomputes the count from the wall clock while running. Once pause()
 * has set the flag, the next 102 ends the loop, stamps the pause time and reports onStop. Set the
 * listener and offset before start(), since message 101 reads both.
 */
package com.obnolio.ubaby.activity.contraction;

import android.os.Handler;
import android.os.Message;

import com.obnolio.ubaby.utils.TimeUtils;

/**
 * 宫缩计时器的辅助类,提供开始停止计时功能
 */
public class ContractionTimer {

    /**
     * Written only by the handler: the two stamps are wall-clock milliseconds, and elapsedSeconds
     * already includes baseOffset.
     */
    private long elapsedSeconds, startMillis, pauseMillis;
    private int refreshInterval = 200;
    private long baseOffset = 0;
    private boolean paused;
    private ContractionTimerListener listener;

    public long getElapsedSeconds() {
        return elapsedSeconds;
    }

    public long getStartTime() {
        return startMillis / 1000;
    }

    public long getPauseTime() {
        return pauseMillis / 1000;
    }

    public String getStartDate() {
        return TimeUtils.formatSecondsWithPattern(startMillis / 1000, "yyyyMMdd");
    }

    public void start() {
        paused = false;
        handler.sendEmptyMessage(101);
    }

    public void setBaseOffset(long baseOffset) {
        this.baseOffset = baseOffset;
    }

    /**
     * Only sets the flag; onStop arrives with the next 102 message, up to refreshInterval ms
     * later.
     */
    public void pause() {
        paused = true;
    }

    public boolean isRunning() {
        return !paused;
    }

    public void setListener(ContractionTimerListener listener) {
        this.listener = listener;
    }

    /**
     * E.g. 3725 s gives 1 h 2 min 5 s, "01:02:05"; below an hour only minutes and seconds show, so
     * 125 s gives "02:05".
     */
    public String formatDuration(long elapsed) {
        int seconds = (int) (elapsed % 60);
        elapsed /= 60; // 转换为分钟
        int minutes = (int) (elapsed % 60);

        elapsed /= 60; // 转换为小时
        int hours = (int) (elapsed % 60);
        return hours > 0 ? String.format("%02d:%02d:%02d", hours, minutes, seconds)
                : String.format("%02d:%02d", minutes, seconds);
    }

    public interface ContractionTimerListener {
        void onStart(String duration, long seconds);

        void onTick(String duration, long seconds);

        void onStop(String duration, long seconds);
    }

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 101:// 开始计时
                    elapsedSeconds = 0 + baseOffset;
                    startMillis = System.currentTimeMillis();
                    if (listener != null)
                        listener.onStart(formatDuration(elapsedSeconds), startMillis / 1000);
                    handler.sendEmptyMessageDelayed(102, refreshInterval);
                    // Drops any other queued 101, so two quick start() calls reset the count only
                    // once.
                    handler.removeMessages(101);
                    if (listener != null) {
                        listener.onTick(formatDuration(elapsedSeconds), elapsedSeconds);
                    }
                    break;
                case 102:// 刷新时间
                    // 暂停了则不在刷新
                    if (!paused) {
                        // Taken from the clock rather than by counting ticks, so late messages add
                        // no drift; e.g. 7,450 ms after start with offset 30 gives 37.
                        elapsedSeconds = (System.currentTimeMillis() - startMillis) / 1000 + baseOffset;
                        if (listener != null) {
                            listener.onTick(formatDuration(elapsedSeconds), elapsedSeconds);
                        }
                        handler.sendEmptyMessageDelayed(102, refreshInterval);
                    } else {//暂停
                        handler.removeMessages(102);
                        // Both stamps are cut to whole seconds before subtracting, so the stopped
                        // value can be one more than the last onTick value.
                        pauseMillis = System.currentTimeMillis();
                        //计算实际时长
                        elapsedSeconds = getPauseTime() - getStartTime() + baseOffset;
                        if(listener!=null){
                            // 计算暂停后实际的耗时
                            listener.onStop(formatDuration(elapsedSeconds), elapsedSeconds);
                        }
                    }
                    break;
            }
            return true;
        }
    });
}
