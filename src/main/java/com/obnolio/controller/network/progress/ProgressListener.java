/*
 * Single-method callback that ProgressRequestBody calls after each write with the running byte
 * count, the total length, and whether the two are equal.
 */
package com.obnolio.controller.network.progress;

public interface ProgressListener {
    void onProgress(long currentBytes, long contentLength, boolean done);
}
