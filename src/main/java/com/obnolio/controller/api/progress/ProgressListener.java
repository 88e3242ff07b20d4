/*
 * Callback for upload progress, given the total size, the size sent so far and whether sending is
 * done.
 */
package com.obnolio.controller.api.progress;

/**
 * 上传进度监听
 */
public interface ProgressListener {

    void onProgress(long totalSize, long currentSize, boolean done);
}
