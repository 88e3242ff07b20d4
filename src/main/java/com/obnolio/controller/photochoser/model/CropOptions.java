/*
 * An options value read through getters and filled only through the nested Builder. Fields left
 * unset stay at 0, or null for targetClass. The Builder fills one instance and create returns it
 * without copying, so later Builder calls still change options already handed out.
 */
package com.obnolio.controller.photochoser.model;

import android.app.Activity;

import java.io.Serializable;

/**
 * How a picked photo is cropped: to an aspect ratio, or to at most outputX by outputY px, in the
 * crop screen targetClass.
 */
public class CropOptions implements Serializable {
    private int aspectX;
    private int aspectY;
    private int outputX;
    private int outputY;
    private Class<? extends Activity> targetClass;

    public int getAspectX() {
        return aspectX;
    }

    public int getAspectY() {
        return aspectY;
    }

    public int getOutputX() {
        return outputX;
    }

    public int getOutputY() {
        return outputY;
    }

    public Class<? extends Activity> getTargetClass() {
        return targetClass;
    }

    public static class Builder {
        /**
         * This single instance is shared by every setter call and by create.
         */
        private final CropOptions options = new CropOptions();

        public Builder setAspectX(int aspectX) {
            options.aspectX = aspectX;
            return this;
        }

        public Builder setAspectY(int aspectY) {
            options.aspectY = aspectY;
            return this;
        }

        public Builder setOutputX(int outputX) {
            options.outputX = outputX;
            return this;
        }

        public Builder setOutputY(int outputY) {
            options.outputY = outputY;
            return this;
        }

        public Builder setTargetClass(Class<? extends Activity> targetClass) {
            options.targetClass = targetClass;
            return this;
        }

        /**
         * Returns the same object on each call, not a snapshot.
         */
        public CropOptions create() {
            return options;
        }
    }
}
