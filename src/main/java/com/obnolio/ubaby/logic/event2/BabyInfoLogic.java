package com.obnolio.ubaby.logic.event2;

/**
 * com.obnolio.ubaby.logic.BabyInfoLogic, with the baby record models as BabyInfoLogic.Models.
 */
public class BabyInfoLogic extends com.obnolio.ubaby.logic.BabyInfoLogic {

	/** The models of BabyRecordCache.BabyRecords. */
	public static class Models extends BabyRecordCache.BabyRecords {
	}
}
