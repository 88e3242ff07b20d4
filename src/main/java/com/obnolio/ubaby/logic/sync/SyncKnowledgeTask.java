/*
 * Runs the knowledge sync with the same scheduling scheme as the calendar task, but with 24-hour
 * spacing and the "sync_tips_run_time" setting. doInBackground runs the receiver's sync and
 * returns an absolute millisecond time for the next run. startSync passes that time to
 * SyncUtils.invokeTimerKnowledgeService. The setting is reset to 0 on success before scheduling,
 * so the scheduler's gate always opens after a good sync.
 */
package com.obnolio.ubaby.logic.sync;

import android.util.Log;

import com.obnolio.controller.utils.ExceptionUtil;
import com.obnolio.libcore.database.child.Settings;
import com.obnolio.ubaby.utils.extend.ExCalendar;

public class SyncKnowledgeTask extends SyncTask<Long> implements ISyncCommand {

    /**
     * 同步请求失败后,重试的间隔时间
     */
    private static final int INTERVAL_RETRY_NORMAL = 3600;// 60分钟

    //默认24小时同步一次
    private static final int INTERVAL_TIPS = 60*60*24;

    private ISyncReceiver mSyncReceiver;

    public SyncKnowledgeTask(ISyncReceiver mSyncReceiver) {
    	this.mSyncReceiver = mSyncReceiver;
    }

    @Override
    public void startSync(boolean isRightNow) {
    	long nextRuntime = 0;
        try {
        	nextRuntime = doInBackgroundSafely();
        	SyncUtils.invokeTimerKnowledgeService(nextRuntime, isRightNow);
        } catch (Exception e) {
            ExceptionUtil.warning("NORMAL", e);
            //失败后1个小时才重试
            nextRuntime = System.currentTimeMillis() + INTERVAL_RETRY_NORMAL * 1000;
            // The retry alarm is forced with true, which bypasses the stored-time check.
            SyncUtils.invokeTimerKnowledgeService(nextRuntime, true);
        }
	} 
    
    @Override
    public void syncData() {
    	try {    
        	doInBackgroundSafely();
        } catch (Exception e) {
            ExceptionUtil.warning("NORMAL", e);
        }
    }

	@Override
	protected Long doInBackground() {
		long nextRuntime;
		//方便测试
		long tipRunTime = Settings.getLong("sync_tips_run_time") * 1000;
		
		if (mSyncReceiver != null) {
			if (!mSyncReceiver.doSync(null)) {
				// 如果请求失败，则重新设定一个小时的时间
				nextRuntime = System.currentTimeMillis() + INTERVAL_RETRY_NORMAL * 1000;
				Log.e("sync_tag","");
			} else {
				// 如果请求成功，则设置下一次同步的时间
				nextRuntime = getRunTime() 
						+ ExCalendar.getTodayDateline() + INTERVAL_TIPS;
				
				long nowTime = System.currentTimeMillis() / 1000 + INTERVAL_TIPS;
				Log.e("sync_tag"," nextRuntime = " + nextRuntime);
				// Example: with an offset of 20000 s the target is dateline + 20000 + 86400; if
				// now + 86400 is at or past it, one more day is added.
				if(nextRuntime <= nowTime){
					nextRuntime += 86400;
				}
				
				// Milliseconds, as AlarmManager takes them.
				nextRuntime = nextRuntime * 1000;
				//重置为0
				Settings.set("sync_tips_run_time", 0);
				Log.e("sync_tag"," nextRuntime =  nextRunPeriod = " + nowTime);
			}
		} else {
			// 如果失败则重新设定一个订阅定时器
			nextRuntime = System.currentTimeMillis() + INTERVAL_RETRY_NORMAL * 1000;
		}
		
		Log.e("sync_tag"," targetTime = " + nextRuntime);

		return nextRuntime;
	}

}
