/*
 * Runs the knowledge sync steps for a type: null or the all-tips type runs every step in turn,
 * each other known type runs one group, and unknown types return false.
 */
package com.obnolio.ubaby.logic.sync;

import com.obnolio.ubaby.utils.database.SyncKnowledge;

/**
 * 同步知识库: 成长知识, 每日一读, 知识分类和用户的反馈.
 */
public class SyncKnowledgeReceiver implements ISyncReceiver {

	@Override
	public boolean doSync(SyncUtils.SYNCTYPE syncType) {
		if (syncType == null || syncType == SyncUtils.SYNCTYPE.SYNC_TIP_ALL_TYPE) {
			// The && skips the daily knowledge sync when the tips sync fails; only these two calls
			// decide the returned result.
			boolean result = SyncKnowledge.doSyncPeriodTips() && SyncKnowledge.doSyncDailyKnowledge();
			new SyncKnowledge().loadData();
			SyncKnowledge.requestSyncFeedbackTips();
			SyncKnowledge.requestSyncFoodFeedbackTips();
			return result;
		}
		switch (syncType) {
		case SYNC_TIP_TYPE:
			return SyncKnowledge.doSyncPeriodTips() && SyncKnowledge.doSyncDailyKnowledge();
		case SYNC_TIP_CATEGORY_TYPE:
		case SYNC_KNOWLEDGE_CATEGORY:
			new SyncKnowledge().loadData();
			return true;
		case SYNC_TIP_FAVORITE_TYPE:
			SyncKnowledge.requestSyncFeedbackTips();
			SyncKnowledge.requestSyncFoodFeedbackTips();
			return true;
		default:
			return false;
		}
	}
}
