/*
 * Supplies view type 0 rows with three text fields for a TopicExtendBean. For groupType 1 they
 * show the reply count with a reply icon, the date line with a clock icon, and a memo in the
 * bean's own color. The row is inflated once into a ViewGroup whose ExtendHolder tag caches the
 * fields, and later calls only rebind.
 */
package com.obnolio.ubaby.group.adapter;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.controller.utils.AppResources;
import com.obnolio.dayima.v2.model.impl.TopicExtendBean;
import com.obnolio.ubaby.R;

public class TopicExtendAdapter implements ItemProvider {

	@Override
	public int getViewType() {
		return 0;
	}

	@Override
	public View getView(View convertView, LayoutInflater inflater, int position, Object item) {
		if (convertView == null) {
			ViewGroup root = (ViewGroup) inflater.inflate(R.layout.group_answer_topic_list_extend_item, null);
			ExtendHolder holder = new ExtendHolder();
			holder.firstBrowse = (TextView) root.findViewById(R.id.group_topic_first_browse);
			holder.replies = (TextView) root.findViewById(R.id.group_topic_replies);
			holder.postTime = (TextView) root.findViewById(R.id.group_topic_post_time);
			root.setTag(holder);
			convertView = root;
		}
		ExtendHolder holder = (ExtendHolder) convertView.getTag();
		if(item != null){
			TopicExtendBean topicExtend = (TopicExtendBean) item;
			// Only groupType 1 is bound. Other types clear what a recycled row held before.
			if(topicExtend.groupType == 1){
				//设置回复数
				Drawable repliesDraw = AppResources.getDrawable(R.drawable.community_reply);
				// setCompoundDrawables draws nothing for a drawable without bounds, so each
				// drawable gets bounds of its minimum size before it is attached.
				repliesDraw.setBounds(0, 0, repliesDraw.getMinimumWidth(), repliesDraw.getMinimumHeight());
				holder.firstBrowse.setCompoundDrawables(repliesDraw, null, null, null);
				// The holder field names do not match what they show: firstBrowse holds the reply
				// count and replies holds the date line.
				holder.firstBrowse.setText(topicExtend.replyNum);
				//设置时间
				Drawable timeDraw = AppResources.getDrawable(R.drawable.community_time);
				timeDraw.setBounds(0, 0, timeDraw.getMinimumWidth(), timeDraw.getMinimumHeight());
				holder.replies.setCompoundDrawables(timeDraw, null, null, null);
				holder.replies.setText(topicExtend.dateline);
				holder.postTime.setText(topicExtend.memo);
				// memoColor is passed as a color value, not a resource id.
				holder.postTime.setTextColor(topicExtend.memoColor);
			} else {
				holder.firstBrowse.setCompoundDrawables(null, null, null, null);
				holder.firstBrowse.setText(null);
				holder.replies.setCompoundDrawables(null, null, null, null);
				holder.replies.setText(null);
				holder.postTime.setText(null);
			}
		}
		return convertView;
	}
	
	private class ExtendHolder {
		TextView firstBrowse;
		TextView replies;
		TextView postTime;
	}

}
