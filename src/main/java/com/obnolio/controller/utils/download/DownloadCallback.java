package com.obnolio.controller.utils.download;

import java.util.Map;

/**
 * Downloader sends onStatus(4, fileName) when the target file already exists.
 */
public interface DownloadCallback {
    void onSuccess(Object obj, Map<String, String> map);

    void onError(Exception exc, String str);

    void onStatus(int i, Object obj);
}
