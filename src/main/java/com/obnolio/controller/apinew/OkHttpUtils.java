/*
 * Holds one lazily created OkHttpClient for the whole app: 15 s to connect and 30 s each to read
 * and write.
 */
package com.obnolio.controller.apinew;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * 全局共用的 OkHttpClient
 */
public class OkHttpUtils {
    /**
     * volatile so that a thread passing the unlocked check never sees a partly built instance.
     */
    private static volatile OkHttpUtils instance;

    private final OkHttpClient okHttpClient;

    private OkHttpUtils() {
        okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();
    }

    public static OkHttpUtils getInstance() {
        // The first check skips locking once the instance exists.
        if (instance == null) {
            synchronized (OkHttpUtils.class) {
                // The second check, inside the lock, stops two racing threads from each creating a
                // client.
                if (instance == null) {
                    instance = new OkHttpUtils();
                }
            }
        }
        return instance;
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }
}
