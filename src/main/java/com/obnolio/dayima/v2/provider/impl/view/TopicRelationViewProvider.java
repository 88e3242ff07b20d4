/*
 * Renders a recommended-content row shown under a topic. The row is inflated once, and its views
 * are kept in a ViewHolder tag. Forum skin colors are applied on every bind, the title gets a
 * bracketed type label from switchText, and the content text is set. A tap logs an analytics event
 * and opens the item's linkUrl in a web activity.
 */
package com.obnolio.dayima.v2.provider.impl.view;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnolio.controller.analystics.UbabyAnalystics;
import com.obnolio.controller.skin.SkinManager;
import com.obnolio.controller.viewprovider.IViewProvider;
import com.obnolio.dayima.v2.R;
import com.obnolio.dayima.v2.model.impl.ReplyBean;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.util.Misc;

/**
 * 帖子内容底部显示样式
 */
public class TopicRelationViewProvider implements IViewProvider{

	@Override
	public int getStateType() {
		return 0;
	}

	@Override
	public View getItemView(View convertView, LayoutInflater inflater,final int position, Object data) {
		final ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// This inflates through the application context rather than through the inflater
			// passed in.
			convertView = LayoutInflater.from(
					ApplicationManager.getContext()).inflate(
					R.layout.topicrelationprovider, null);

			viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			viewHolder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			viewHolder.long_line = (LinearLayout) convertView.findViewById(R.id.long_line);
			viewHolder.relativeLayout = (RelativeLayout)convertView.findViewById(R.id.relative);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// The skin colors are applied on every bind, not just at inflation, so a recycled row also
		// picks up the current skin.
		SkinManager.setSkinColor(viewHolder.relativeLayout, SkinManager.SKIN_TYPE.FORUM_SKIN,
                "forum_reply_btn_rl_bg");
		
		SkinManager.setSkinColor(viewHolder.long_line, SkinManager.SKIN_TYPE.FORUM_SKIN,
				"forum_divider_gray");
		
		SkinManager.setSkinTextColor(viewHolder.tv_content, SkinManager.SKIN_TYPE.FORUM_SKIN, "forum_topic_header_content");

		if(data!=null){
			
			final ReplyBean replyBean = (ReplyBean) data;
			
			viewHolder.tv_title.setText(switchText(replyBean.objType,replyBean.groupType));
			// Concatenating with "" turns a null content into the text "null".
			viewHolder.tv_content.setText(""+replyBean.content);
            viewHolder.relativeLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// Inside the listener, getClass() is the anonymous listener's class, not the
					// provider's.
					UbabyAnalystics.getInstance().sendEvent(new String[]{getClass().getSimpleName(), UbabyAnalystics.KEY_EVENT.Topic_Topic_RecommendContent.getTotalEvent()});
                    Intent intent = new Intent();
                    intent.setAction("com.obnolio.ubaby.activity.web.PubWebActivity");
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.putExtra("banner_id", "-1");
                    intent.putExtra("tag_url", replyBean.linkUrl);
                    intent.putExtra("com.obnolio.dayima.action.from_type", "");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Misc.startActivity(intent);
				}
			});
		}
		
		return convertView;
	}
	
	/**
	 * Maps objType "1" to "8" to fixed labels, so "3" gives "[经验]". Any other value returns name,
	 * the groupType, unchanged, and a null index throws.
	 */
	public String switchText(String index,String name){
		if(index.equals("1")){
			name = "[知识]";
		}else if(index.equals("2")){
			name = "[问答]";
		}else if(index.equals("3")){
			name = "[经验]";
		}else if(index.equals("4")){
			name = "[话题]";
		}else if(index.equals("5")){
			name = "[投票]";
		}else if(index.equals("6")){
			name = "[工具]";
		}else if(index.equals("7")){
			name = "[专题]";
		}else if(index.equals("8")){
			name = "[商品]";
		}
		
		return name;
	}

	
	class ViewHolder {
		TextView tv_title;
		TextView tv_content;
		LinearLayout long_line;
		RelativeLayout relativeLayout;
	}
}
