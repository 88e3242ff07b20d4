/*
 * Collects settings for an APK download through a fluent builder, then starts DownLoadApkActivity
 * with them packed as intent extras. Callers chain the setters on DownloadApkBuilder, call build()
 * to get a launcher that keeps a reference to the builder, and then call startDownload(). The
 * launcher reads the builder's fields only when startDownload() runs, so setter calls made after
 * build() still take effect.
 */
package com.obnolio.ubaby.activity.updateapk;

import android.content.Context;
import android.content.Intent;

public class ApkDownloadLauncher {

    private DownloadApkBuilder builder;

    /**
     * Private, so instances come only from DownloadApkBuilder.build().
     */
    private ApkDownloadLauncher(DownloadApkBuilder builder) {
        this.builder = builder;
    }

    public void startDownload() {
        // The builder's context is used both to target the activity and to start it. Unset string
        // fields go through as null extras, and force stays false unless setForce(true) was
        // called.
        Intent intent = new Intent(builder.context, DownLoadApkActivity.class);
        intent.putExtra("extra_download_app_name", builder.appName);
        intent.putExtra("extra_url", builder.url);
        intent.putExtra("extra_title", builder.title);
        intent.putExtra("extra_message", builder.message);
        intent.putExtra("extra_download_description", builder.description);
        intent.putExtra("extra_force", builder.force);
        builder.context.startActivity(intent);
    }

    public static class DownloadApkBuilder {

        private String url;
        private String appName;
        private String description;
        private String title;
        private String message;
        private boolean force;
        private Context context;

        public DownloadApkBuilder(Context context) {
            this.context = context;
        }

        public DownloadApkBuilder setUrl(String url) {
            this.url = url;
            return this;
        }

        public DownloadApkBuilder setAppName(String appName) {
            this.appName = appName;
            return this;
        }

        public DownloadApkBuilder setDescription(String description) {
            this.description = description;
            return this;
        }

        public DownloadApkBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public DownloadApkBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        public DownloadApkBuilder setForce(boolean force) {
            this.force = force;
            return this;
        }

        /**
         * Each call returns a new launcher that shares this same builder.
         */
        public ApkDownloadLauncher build() {
            return new ApkDownloadLauncher(this);
        }
    }
}
