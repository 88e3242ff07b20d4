/*
 * Sync command contract: start a sync given the login state, or sync local data.
 */
package com.obnolio.ubaby.logic.sync;

/**
 *同步命令类，所有具备同步标识的请求
 */
public interface ISyncCommand {
    public void startSync(boolean isLogin);
    /**
     * 本地同步
     */
    public void syncData();
}
