/*
 * Sends queued reply texts for one topic from a background loop: run() takes each string from the
 * shared static messages queue, pairs it with topic_id and content parameters and posts it through
 * PeriodAPI's topic@topic reply call. When the queue is empty the thread waits on the Lock.class
 * monitor, so adding to messages does not by itself wake it; a notify on Lock.class is needed. The
 * loop never exits.
 */
package com.obnolio.ubaby.testassistant.forum;

import android.annotation.TargetApi;
import android.os.Build;
import android.util.Log;

import com.obnolio.controller.api.PeriodAPI;
import com.obnolio.libcore.cache.exception.CacheException;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.LinkedTransferQueue;
import java.util.concurrent.locks.Lock;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 新建Thread，while(true)轮询
 * 进程开始挂起，有消息就进行消息发送
 */

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class PollingThread extends Thread implements Runnable {
    //消息队列
    public static Queue<String> messages = new LinkedTransferQueue<>();
    /**
     * Replaced on construction, since the only constructor assigns it.
     */
    String topicId="22746221";

    public PollingThread(String topicId) {
        this.topicId = topicId;
    }

    @Override
    public void run() {
        while (true) {
            //队列不为空
            if (!messages.isEmpty()) {
                //进行发送消息
                List<BasicNameValuePair> commpas = new ArrayList<>();
                BasicNameValuePair nameValuePair = new BasicNameValuePair("topic_id", topicId);
                commpas.add(nameValuePair);
                // poll() removes the message before the request is made, so a CacheException
                // does not put it back in the queue.
                BasicNameValuePair nameValuePair1 = new BasicNameValuePair("content", messages.poll().toString());
                commpas.add(nameValuePair1);
                try {
                    JSONObject json = PeriodAPI.getInstance().api("topic@topic", "reply", commpas, null, null);
                    Log.e("tag_rrr","json = "+json);
                } catch (CacheException e) {
                    e.printStackTrace();
                }
            } else {
                //队列为空，挂起等待唤醒
                synchronized (Lock.class) {
                    try {
                        // Checking again while holding the monitor skips the wait when a message
                        // arrived after the outer check; an exception such as an interrupt just
                        // ends the wait and the loop re-reads the queue.
                        if (messages.isEmpty()) {
                            Lock.class.wait();
                        }
                    } catch (Exception e) {

                    }
                }
            }


        }
    }
}
