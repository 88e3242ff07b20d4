package com.obnolio.ubaby.logic.sync;

import com.obnolio.ubaby.logic.period.EventManager;
import com.obnolio.ubaby.logic.user.UserInfoLogic;

/**
 * Syncing the user's data after a login or a change: the calendar records, the baby list and
 * the knowledge, counted as they finish so the login screens can show (done/3).
 */
public class Sync2 {
	private static final Sync2 instance = new Sync2();

	private volatile int completed;
	private volatile int errors;

	public static Sync2 getInstance() {
		return instance;
	}

	/** Starts a new round: nothing done, no errors. */
	public synchronized void start() {
		completed = 0;
		errors = 0;
	}

	public int getCompletedRequest() {
		return completed;
	}

	public int getErrorNum() {
		return errors;
	}

	private synchronized void done(boolean ok) {
		completed++;
		if (!ok) {
			errors++;
		}
	}

	/**
	 * Fetches the calendar records, the baby list and the knowledge in the background, one
	 * request after the other; with upload, the local user info is sent first.
	 */
	public void requestSyncUserData(final boolean upload) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (upload) {
					UserInfoLogic.uploadAnsy();
				}
				boolean ok;
				try {
					ok = new SyncCalendarEventReceiver().doSync(SyncUtils.SYNCTYPE.SYNC_BABY_EVENT);
				} catch (Exception e) {
					ok = false;
				}
				done(ok);
				try {
					ok = new SyncCalendarEventReceiver().doSync(SyncUtils.SYNCTYPE.SYNC_BABY_LIST);
				} catch (Exception e) {
					ok = false;
				}
				done(ok);
				EventManager.clearCache();
				try {
					ok = new SyncKnowledgeReceiver().doSync(null);
				} catch (Exception e) {
					ok = false;
				}
				done(ok);
			}
		}).start();
	}

	/** Syncs the calendar records now or at the next scheduled time. */
	public void doSyncCalendar(boolean isRightNow, boolean withBabyInfo) {
		if (withBabyInfo) {
			SyncManager.getInstance().updateBabyInfoData(true);
		} else {
			SyncManager.getInstance().syncCalendarData(isRightNow);
		}
	}

	/** Sends the newest changed user info. */
	public void requestUploadUserInfo() {
		UserInfoLogic.uploadInfo();
	}

	/** Syncs the favourite and feedback tips. */
	public void uploadFavoriteTips() {
		SyncManager.getInstance().syncKnowledgeData(SyncUtils.SYNCTYPE.SYNC_TIP_FAVORITE_TYPE);
	}
}
