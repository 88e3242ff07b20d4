/*
 * Receives a download's outcome: success with a result and map, an error, or a status.
 */
package com.obnolio.controller.utils.download;

import java.util.Map;

public interface DownloadCallback {
    void onSuccess(Object result, Map<String, String> map);

    void onError(Exception exc, String message);

    void onStatus(int status, Object data);
}
