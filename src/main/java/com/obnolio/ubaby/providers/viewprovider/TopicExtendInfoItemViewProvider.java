/*
 * Builds or reuses a list row that shows a topic's reply count, time and memo in three text views.
 * getItemView inflates the layout only when no convertView is passed in. It caches the three
 * TextViews in a TopicHolder set as the row's tag. On every call it reads that holder back and
 * fills it from a TopicExtendBean. When data is null, the row keeps whatever a reused view last
 * showed.
 */
package com.obnolio.ubaby.providers.viewprovider;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obnolio.controller.utils.AppResources;
import com.obnolio.controller.viewprovider.IViewProvider;
import com.obnolio.dayima.v2.model.impl.TopicExtendBean;
import com.obnolio.ubaby.R;

/**
 * 话题的动态信息(回复,时间,备注)
 */
public class TopicExtendInfoItemViewProvider implements IViewProvider {
	@Override
	public int getStateType() {
		return 0;
	}
	
	@Override
	public View getItemView(View convertView, LayoutInflater inflater,
			int position, Object data) {
		if (convertView == null) {
			// Passing a null parent means the root's layout_ attributes are not applied against
			// the list.
			ViewGroup item = (ViewGroup) inflater.inflate(R.layout.group_answer_topic_list_extend_item, null);
			TopicHolder holder = new TopicHolder();
			
			holder.leftTxt = (TextView) item.findViewById(R.id.group_topic_first_browse);
			holder.centerTxt = (TextView) item.findViewById(R.id.group_topic_replies);
			holder.rightTxt = (TextView) item.findViewById(R.id.group_topic_post_time);

			item.setTag(holder);
			convertView = item;
		}
		
		TopicHolder holder = (TopicHolder) convertView.getTag();
		if(data!=null){
			// Any data that is not a TopicExtendBean throws ClassCastException here.
			TopicExtendBean topic = (TopicExtendBean)data;
			// Only groupType 1 writes to the row; other types clear what a recycled row showed
			// before.
			if(topic.groupType == 1){
				Drawable leftdrawable = AppResources.getDrawable(R.drawable.community_reply);
				// setCompoundDrawables draws nothing without bounds, so each icon is sized to its
				// minimum width and height first.
				leftdrawable.setBounds(0, 0, leftdrawable.getMinimumWidth(), leftdrawable.getMinimumHeight());
				holder.leftTxt.setCompoundDrawables(leftdrawable, null, null, null);
				// The left view, despite its id, carries the reply number with the reply icon.
				holder.leftTxt.setText(topic.replyNum);
				
				Drawable centerdrawable = AppResources.getDrawable(R.drawable.community_time);
				centerdrawable.setBounds(0, 0, centerdrawable.getMinimumWidth(), centerdrawable.getMinimumHeight());
				holder.centerTxt.setCompoundDrawables(centerdrawable, null, null, null);
				holder.centerTxt.setText(topic.dateline);
				holder.rightTxt.setText(topic.memo);
				// memoColor goes straight to setTextColor, so it must be a full ARGB color int,
				// not a resource id.
				holder.rightTxt.setTextColor(topic.memoColor);
			} else {
				holder.leftTxt.setCompoundDrawables(null, null, null, null);
				holder.leftTxt.setText(null);
				holder.centerTxt.setCompoundDrawables(null, null, null, null);
				holder.centerTxt.setText(null);
				holder.rightTxt.setText(null);
			}
			
		}
		return convertView;
	}

	private class TopicHolder {
		TextView leftTxt;
		TextView centerTxt;
		TextView rightTxt;
		View bottomRoot;
	}
}
