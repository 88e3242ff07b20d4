/*
 * Listener that is called when a progress operation is cancelled.
 */
package com.obnolio.controller.apinew.callback;

public interface ProgressCancelListener {
    void onCancelProgress();
}
