/*
 * Supplies view type 0 rows for forum topics from a TopicBean. A row shows a title, the text
 * content, badge icons for the medical, essence, event and top flags, divider views and a picture
 * grid. getView inflates and caches a TopicHolder once per row. bindItem then runs bindMeta before
 * bindPictures, so the picture step decides last whether the content text is visible. Content is
 * rendered as HTML only for whitelisted topics.
 */
package com.obnolio.ubaby.group.adapter;

import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.dayima.v2.adapter.GlidePictureGridAdapter;
import com.obnolio.dayima.v2.model.impl.TopicBean;
import com.obnolio.dayima.v2.view.forum.AddImgGridView;
import com.obnolio.ubaby.R;

public class TopicItemAdapter implements ItemProvider {

	@Override
	public int getViewType() {
		return 0;
	}

	@Override
	public View getView(View convertView, LayoutInflater inflater, int position, Object item) {
		if (convertView == null) {
			ViewGroup root = (ViewGroup) inflater.inflate(R.layout.group_answer_topic_list_item, null);
			TopicHolder holder = new TopicHolder();
			holder.title = (TextView) root.findViewById(R.id.group_topic_topic_title);
			holder.content = (TextView) root.findViewById(R.id.topic_content);
			holder.picGrid = (AddImgGridView) root.findViewById(R.id.topic_list_img_grid);
			
			holder.iconRoot = (RelativeLayout) root.findViewById(R.id.topic_icon_root);
			holder.dividSquare = (TextView) root.findViewById(R.id.divid_square);
			holder.topTopicIcon = (TextView) root.findViewById(R.id.iv_top_topic);
			holder.docIcon = (TextView) root.findViewById(R.id.iv_doc_topic);
			holder.essenceIcon = (TextView) root.findViewById(R.id.iv_ess_topic);
			holder.eventIcon = (TextView) root.findViewById(R.id.iv_ac_topic);
			holder.topIcon = (TextView) root.findViewById(R.id.iv_promote_topic);
			holder.itemLine = root.findViewById(R.id.itemline);
			root.setTag(holder);
			convertView = root;
		}
		TopicHolder holder = (TopicHolder) convertView.getTag();
		if(item != null){
			bindItem(holder, (TopicBean) item);
		}
		
		return convertView;
	}
	
	private void bindItem(TopicHolder holder, TopicBean topic) {
		if(holder != null){
			bindMeta(holder, topic);
			bindPictures(holder, topic);
		}
	}
	
	private void bindMeta(TopicHolder holder, TopicBean topic){

		if (holder != null){
			holder.content.setVisibility(View.VISIBLE);
			
			// The badge container shows only when at least one flag is set. Inside it each badge
			// is toggled both ways, so reused rows drop stale badges.
			if(topic.ismedical || topic.isessence || topic.isevent || topic.isTop){
				holder.iconRoot.setVisibility(View.VISIBLE);
				// 是否显示医生标识
				if(topic.ismedical){
					holder.docIcon.setVisibility(View.VISIBLE);
				}else{
					holder.docIcon.setVisibility(View.GONE);
				}
				
				if(topic.isessence){
					holder.essenceIcon.setVisibility(View.VISIBLE);
				}else{
					holder.essenceIcon.setVisibility(View.GONE);
				}
				
				//是否显示活动标识
				if(topic.isevent ){
					holder.eventIcon.setVisibility(View.VISIBLE);
				}else{
					holder.eventIcon.setVisibility(View.GONE);
				}
				
				// 是否显示推荐标识
				if(topic.isTop ){
					holder.topIcon.setVisibility(View.VISIBLE);
				}else{
					holder.topIcon.setVisibility(View.GONE);
				}
			}else{
				holder.iconRoot.setVisibility(View.GONE);
			}
			
			// With showDivid false, both divider views are hidden. With it true they are not made
			// visible again here, and a positive bgColor only paints the square white.
			if(!topic.showDivid){
				//隐藏分割控件
				holder.dividSquare.setVisibility(View.GONE);
				holder.itemLine.setVisibility(View.GONE);
			}else if (topic.bgColor > 0) {
				holder.dividSquare.setBackgroundColor(Color.WHITE);
			}
			// setTextMaybeHtml sets the text again right away, replacing this plain assignment,
			// and hides the view when the content is empty.
			holder.content.setText(topic.content);
			setTextMaybeHtml(holder.content, topic.isOnWhitelist, topic.content);
			holder.title.setText(topic.title);
			
		}
	}
	
	/**
	 * 绑定图片数据
	 */
	private void bindPictures(TopicHolder holder, TopicBean topic){
		// topic.pictures must be non-null, because its size is read directly. With no pictures the
		// content text is made visible. With any pictures the content is hidden and the grid gets
		// a new GlidePictureGridAdapter over the topic's list, so the content and the grid are
		// never both shown.
		if (topic.pictures.size()<1) {
			holder.picGrid.setVisibility(View.GONE);
			holder.picGrid.setVisibility(View.GONE);
			holder.content.setVisibility(View.VISIBLE);
		}else { 
			holder.content.setVisibility(View.GONE);
			holder.picGrid.setVisibility(View.VISIBLE);
			holder.picGrid.setVisibility(View.VISIBLE);
			
			GlidePictureGridAdapter picAdapter = new GlidePictureGridAdapter(topic.pictures);
			holder.picGrid.setAdapter(picAdapter);
		}
	}

	/**
	 * 白名单内的内容按 HTML 显示
	 */
	protected void setTextMaybeHtml(TextView view, boolean isOnWhitelist, String val) {
		// The view is visible only for non-empty text. HTML parsing applies only when the topic is
		// whitelisted and the value is non-null. Otherwise the raw string, which may be null, is
		// set.
		if (!TextUtils.isEmpty(val)) {
			view.setVisibility(View.VISIBLE);
		} else {
			view.setVisibility(View.GONE);
		}
		if (isOnWhitelist && val != null) {
			view.setText(Html.fromHtml(val));
		} else {
			view.setText(val);
		}
	}
	
	
	private class TopicHolder {
		
		RelativeLayout iconRoot;
		TextView content;//文字描述
		TextView title;//帖子标题
		View itemLine;//分割线
		TextView dividSquare;
		AddImgGridView picGrid;//图片列表
		
		TextView topTopicIcon;//标志-置顶
		TextView docIcon;//标志-医生
		TextView essenceIcon;//标志-精华
		TextView eventIcon;//标志-活动
		TextView topIcon;//标志-推荐
	}

}
