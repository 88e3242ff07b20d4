/*
 * Immutable snapshot of one progress report, carried in Message.obj from the writing thread to the
 * main-thread handler.
 */
package com.obnolio.controller.network.progress;

import java.io.Serializable;

public class ProgressModel implements Serializable {

    private long currentBytes; //当前字节数
    private long contentLength; //总字节数
    private boolean done; //是否完成

    /**
     * Values are stored as given; nothing checks that currentBytes stays within contentLength.
     */
    public ProgressModel(long currentBytes, long contentLength, boolean done) {
        this.currentBytes = currentBytes;
        this.contentLength = contentLength;
        this.done = done;
    }

    public long getCurrentBytes() {
        return currentBytes;
    }

    public long getContentLength() {
        return contentLength;
    }

    public boolean isDone() {
        return done;
    }

    @Override
    public String toString() {
        return "ProgressModel{" +
                "currentBytes=" + currentBytes +
                ", contentLength=" + contentLength +
                ", done=" + done +
                '}';
    }
}
