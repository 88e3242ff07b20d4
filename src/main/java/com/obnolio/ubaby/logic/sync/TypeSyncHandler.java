/*
 * Each call goes to a fresh SyncKnowledgeReceiver; syncByType is the same call as handle.
 */
package com.obnolio.ubaby.logic.sync;

/**
 * 按类型同步知识库 (SyncAlarm.SyncType 对应 SyncUtils.SYNCTYPE 的同一代码); null 同步全部.
 */
public class TypeSyncHandler implements SyncHandler {

	@Override
	public boolean handle(SyncAlarm.SyncType type) {
		// valueOf throws when SYNCTYPE has no constant of that name.
		return new SyncKnowledgeReceiver().doSync(type == null ? null : SyncUtils.SYNCTYPE.valueOf(type.name()));
	}

	public boolean syncByType(SyncAlarm.SyncType type) {
		return handle(type);
	}
}
