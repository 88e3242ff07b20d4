/*
 * Runs a background consumer that sends queued reply texts to one topic through the API client,
 * one blocking request per reply, and logs each response. The queue is static, so every
 * ReplyThread instance drains the same queue. Producers add a string and then notify on Lock.class
 * to wake a waiting thread.
 */
package com.obnolio.ubaby.testassistant.forum;

import android.annotation.TargetApi;
import android.util.Log;

import com.obnolio.controller.api.ApiClient;
import com.obnolio.libcore.cache.exception.CacheException;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.LinkedTransferQueue;
import java.util.concurrent.locks.Lock;

import org.apache.http.message.BasicNameValuePair;

@TargetApi(21)
public class ReplyThread extends Thread implements Runnable {
    public static Queue<String> pendingReplies = new LinkedTransferQueue<>();
    String topicId = "22746221";

    public ReplyThread(String topicId) {
        this.topicId = topicId;
    }

    @Override
    public void run() {
        while (true) {
            if (!pendingReplies.isEmpty()) {
                List params = new ArrayList<>();
                params.add(new BasicNameValuePair("topic_id", this.topicId));
                // Each pass removes one queued text and sends it with the topic id this thread was
                // built with.
                params.add(new BasicNameValuePair("content", pendingReplies.poll().toString()));
                try {
                    Log.e("tag_rrr", "json = " + ApiClient.getInstance().requestSync("topic@topic", "reply", params, null, null));
                } catch (CacheException e) {
                    e.printStackTrace();
                }
            } else {
                // Sleep until another thread notifies on Lock.class
                synchronized (Lock.class) {
                    try {
                        // Emptiness is checked again while holding the monitor, so a reply added
                        // before this point is picked up on the next pass instead of waiting for
                        // another notify. Any exception, including interruption, is dropped and
                        // the loop goes on.
                        if (pendingReplies.isEmpty()) Lock.class.wait();
                    } catch (Exception ignored) {
                    }

                }
            }
        }
    }
}
