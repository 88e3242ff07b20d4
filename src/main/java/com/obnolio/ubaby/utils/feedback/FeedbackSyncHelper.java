package com.obnolio.ubaby.utils.feedback;

import com.obnolio.ubaby.utils.database.SyncKnowledge;

/**
 * Fetching the user's record feedback from the server.
 */
public class FeedbackSyncHelper {

	/** Fetches the feedback; with true it also marks it fetched ("sync_feedback"). */
	public static void setSyncRequired(boolean markSynced) {
		SyncKnowledge.requestSyncFeedbackTips(markSynced);
	}
}
