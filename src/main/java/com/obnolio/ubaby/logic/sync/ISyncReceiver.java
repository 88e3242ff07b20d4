/*
 * Receiver contract: doSync fetches data for one SYNCTYPE and returns true on success.
 */
package com.obnolio.ubaby.logic.sync;

/**
 * 同步获取数据
 */
public interface ISyncReceiver {
    public abstract boolean doSync(SyncUtils.SYNCTYPE syncType);
}
