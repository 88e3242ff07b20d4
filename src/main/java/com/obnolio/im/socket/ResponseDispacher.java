/*
 * Keeps one process-wide map from an rpc key to the listener waiting on it, plus a "notify" entry
 * for pushed messages; writers register before sending and readers look listeners up on arrival.
 */
package com.obnolio.im.socket;

import com.obnolio.im.socket.interfaces.OnResponseListener;

import java.util.HashMap;

public class ResponseDispacher {
    private static HashMap<String, OnResponseListener> mResponseDispacher = new HashMap<String, OnResponseListener>();

    public static OnResponseListener getResponseListener(String rpc) {
        return mResponseDispacher.get(rpc);
    }

    public static void registResponseListener(String rpc, OnResponseListener onResponseListener) {
        // First registration wins: a later listener for the same rpc is ignored until
        // removeResponseListener clears the key.
        if (!mResponseDispacher.containsKey(rpc)) {
            mResponseDispacher.put(rpc, onResponseListener);
        }
    }

    public static void removeResponseListener(String rpc) {
        mResponseDispacher.remove(rpc);
    }


    public static OnResponseListener getNotifyListener() {
        return mResponseDispacher.get("notify");
    }

    public static void registNotifyLitener(OnResponseListener onResponseListener) {
        // Unlike registResponseListener, this replaces any earlier notify listener.
        mResponseDispacher.put("notify", onResponseListener);
    }

}
