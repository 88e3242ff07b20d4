/*
 * Builds or reuses a list row for a user question or answer topic, showing title, text or a
 * picture grid, badges and a divider. getItemView inflates the layout once and caches its child
 * views in a TopicHolder stored as the tag. Each bind calls setNormalTopicLayout, which runs
 * setTopicsAdditionalInfo and then setImgsOfTopic. That order matters: setImgsOfTopic runs last
 * and hides the content text whenever the topic has pictures, overriding visibility set earlier.
 */
package com.obnolio.ubaby.providers.viewprovider;

import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnolio.controller.viewprovider.IViewProvider;
import com.obnolio.dayima.v2.adapter.TopicListPicAdapter;
import com.obnolio.dayima.v2.model.impl.TopicBean;
import com.obnolio.dayima.v2.view.forum.AddImgGridView;
import com.obnolio.ubaby.R;

/**
 * 用户提问/回答 列表
 */
public class UserAnswerItemViewProvider implements IViewProvider {
	@Override
	public int getStateType() {
		return 0;
	}
	
	@Override
	public View getItemView(View convertView, LayoutInflater inflater,
			int position, Object data) {
		if (convertView == null) {
			ViewGroup item = (ViewGroup) inflater.inflate(R.layout.group_answer_topic_list_item, null);
			TopicHolder holder = new TopicHolder();
			holder.title = (TextView) item.findViewById(R.id.group_topic_topic_title);
			holder.content = (TextView) item.findViewById(R.id.topic_content);
			// 发言图片
			holder.imgGrid = (AddImgGridView) item.findViewById(R.id.topic_list_img_grid);
			// 标记
			holder.topic_icon_root = (RelativeLayout) item.findViewById(R.id.topic_icon_root);
			holder.divid_square = (TextView) item.findViewById(R.id.divid_square);
			holder.subTitle = (TextView) item.findViewById(R.id.iv_top_topic);
			holder.iv_doc_topic = (TextView) item.findViewById(R.id.iv_doc_topic);
			holder.iv_ess_topic = (TextView) item.findViewById(R.id.iv_ess_topic);
			holder.iv_ac_topic = (TextView) item.findViewById(R.id.iv_ac_topic);
			holder.iv_promote_topic = (TextView) item.findViewById(R.id.iv_promote_topic);
			holder.line = item.findViewById(R.id.itemline);
			item.setTag(holder);
			convertView = item;
		}
		
		TopicHolder holder = (TopicHolder) convertView.getTag();

		// A null data leaves the reused row showing its previous topic.
		if(data!=null){
			TopicBean topic = (TopicBean)data;
			setNormalTopicLayout(holder, topic);
		}
		return convertView;
	}
	
	private void setNormalTopicLayout(TopicHolder topicHolder, TopicBean mtopic) {
		if (topicHolder != null) {
			setTopicsAdditionalInfo(topicHolder, mtopic);
			setImgsOfTopic(topicHolder, mtopic);
		}
	}
	
	private class TopicHolder {
		TextView				title;
		TextView				content;
		AddImgGridView			imgGrid;
		TextView				divid_square;
		TextView				subTitle;
		TextView				iv_doc_topic;
		TextView				iv_ess_topic;
		TextView				iv_ac_topic;
		TextView				iv_promote_topic;
		View					line;
		
		RelativeLayout			topic_icon_root;
	}
	
	
	private void setTopicsAdditionalInfo(TopicHolder topicHolder, TopicBean mtopic) {
		if (topicHolder != null) {
			topicHolder.content.setVisibility(View.VISIBLE);
			
			// The badge container appears only if at least one flag is true. Each badge is then
			// set to VISIBLE or GONE on its own, so a reused row drops badges it no longer needs.
			if (mtopic.ismedical||mtopic.isessence||mtopic.isevent||mtopic.isTop) {
				topicHolder.topic_icon_root.setVisibility(View.VISIBLE);
				
				if (mtopic.ismedical) {
					topicHolder.iv_doc_topic.setVisibility(View.VISIBLE);
				} else {
					topicHolder.iv_doc_topic.setVisibility(View.GONE);
				}
				
				if (mtopic.isessence) {
					topicHolder.iv_ess_topic.setVisibility(View.VISIBLE);
				} else {
					topicHolder.iv_ess_topic.setVisibility(View.GONE);
				}
				
				if (mtopic.isevent) {
					topicHolder.iv_ac_topic.setVisibility(View.VISIBLE);
				} else {
					topicHolder.iv_ac_topic.setVisibility(View.GONE);
				}
				
				if (mtopic.isTop) {
					topicHolder.iv_promote_topic.setVisibility(View.VISIBLE);
				} else {
					topicHolder.iv_promote_topic.setVisibility(View.GONE);
				}
			} else {
				topicHolder.topic_icon_root.setVisibility(View.GONE);
			}
			
			
			// The square and the item line are always shown or hidden together, driven by
			// showDivid.
			if (!mtopic.showDivid) {
				topicHolder.divid_square.setVisibility(View.GONE);
				topicHolder.line.setVisibility(View.GONE);
			} else {
				topicHolder.divid_square.setVisibility(View.VISIBLE);
				topicHolder.line.setVisibility(View.VISIBLE);
				if (mtopic.bgColor>0) {
					topicHolder.divid_square.setBackgroundColor(0xffffffff);
				}
			}
			topicHolder.content.setText(mtopic.content);
			// This call sets the text again after the line above, so its result, HTML or plain, is
			// what the row finally shows.
			changeTextViewStyle(topicHolder.content, mtopic.isOnWhitelist, mtopic.content);//在白名单上时按HTML显示
			topicHolder.title.setText(mtopic.title);
		}
	}
	
	/**
	 * Sets GONE for null or empty content and VISIBLE otherwise. It then shows Html.fromHtml
	 * output when flag is true and content is non-null, else the raw string. For example, flag
	 * true with content "" gives a GONE view holding empty text.
	 */
	protected void changeTextViewStyle(TextView tv_content, boolean flag,
			String content) {
		if (!TextUtils.isEmpty(content)) {
			tv_content.setVisibility(View.VISIBLE);
		} else {
			tv_content.setVisibility(View.GONE);
		}
		if (flag && content != null) {
			CharSequence cSequence = Html.fromHtml(content);
			tv_content.setText(cSequence); 
		} else {
			tv_content.setText(content); 			
		}
	}
	
	private void setImgsOfTopic(TopicHolder topicHolder, TopicBean mtopic) {
		// Zero pictures show the content text and hide the grid. One or more hide the text and
		// show the grid, which overrides changeTextViewStyle's visibility. pictures must be
		// non-null, or size() throws.
		if (mtopic.pictures.size() < 1) {
			topicHolder.imgGrid.setVisibility(View.GONE);
			topicHolder.imgGrid.setVisibility(View.GONE);
			topicHolder.content.setVisibility(View.VISIBLE);
		} else {
			topicHolder.content.setVisibility(View.GONE);
			topicHolder.imgGrid.setVisibility(View.VISIBLE);
			topicHolder.imgGrid.setVisibility(View.VISIBLE);
			// A fresh adapter per bind makes the grid show this topic's pictures rather than those
			// of the row's previous topic.
			topicHolder.imgGrid.setAdapter(new TopicListPicAdapter(mtopic.pictures));
		}
	}
}
