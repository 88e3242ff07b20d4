/*
 * Opens the topic detail screen for a given topic and reply, flagged as coming from a group and
 * the message center.
 */
package com.obnolio.dayima.v2.view.topic;

import android.content.Context;
import android.content.Intent;

import com.obnolio.dayima.v2.activity.topic.TopicDetailActivity;
import com.obnolio.libcore.util.MiscUtils;

/**
 * 进入话题具体内容.
 *
 */
public class TopicOpener {
	/**
	 * args[0] is the topic id and args[1] the reply id; fewer than two arguments throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static void openTopicDetail(Context context,String ...args){	
		Intent intent = new Intent(context, TopicDetailActivity.class);
		intent.putExtra("topic_id", args[0]);
		intent.putExtra("reply_id", args[1]);
		intent.putExtra("is_in_group", true);
		intent.putExtra("message_center_toforum", true);
		MiscUtils.startNewTask(intent);
	}
}
