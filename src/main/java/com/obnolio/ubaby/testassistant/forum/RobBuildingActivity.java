/*
 * An empty reply is rejected before the topic id is even read, so a topic id on its own starts
 * nothing. The topic id is read only when the thread is first made, and later edits to that field
 * do not reach the running thread. Each later send only adds to the queue.
 */
package com.obnolio.ubaby.testassistant.forum;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;

import java.util.concurrent.locks.Lock;

/**
 * 回复活动: each tap on send queues the entered reply for ReplyThread, which posts it to the topic.
 * The thread is started on the first send, for the topic id entered then.
 */
public class RobBuildingActivity extends Main {
    EditText topicIdView;
    EditText contentView;
    ReplyThread replyThread;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleBar(true, "回复活动");
        topicIdView = (EditText) findViewById(R.id.topic_id);
        contentView = (EditText) findViewById(R.id.content);
        findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = contentView.getText().toString();
                if (TextUtils.isEmpty(content)) {
                    MiscUtils.logMessage("请输入回复内容");
                    return;
                }
                // The thread is made once per activity instance, since the field belongs to the
                // instance; a new instance of this screen starts another thread.
                if (replyThread == null) {
                    String topicId = topicIdView.getText().toString();
                    if (TextUtils.isEmpty(topicId)) {
                        MiscUtils.logMessage("请输入话题id");
                        return;
                    }
                    replyThread = new ReplyThread(topicId);
                    replyThread.start();
                }
                ReplyThread.pendingReplies.add(content);
                // Lock.class serves here only as a shared monitor object. notifyAll must be called
                // while holding that monitor, or Java throws IllegalMonitorStateException.
                synchronized (Lock.class) {
                    Lock.class.notifyAll();
                }
            }
        });
    }
}
