/*
 * Completion callback with no arguments and no result, for a finished step.
 */
package com.obnolio.im.socket.interfaces;

public interface OnSyncData {
    void onComplete();
}
