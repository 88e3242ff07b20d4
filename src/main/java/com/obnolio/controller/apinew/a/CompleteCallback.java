/*
 * Callback that signals an operation has finished, carrying no data.
 */
package com.obnolio.controller.apinew.a;

public interface CompleteCallback {
    public void onComplete();
}
