/*
 * Draws a topic list row and, inside it, a grid of up to four square picture thumbnails. As an
 * IViewProvider, getItemView inflates or reuses a topic row and picks one of three layouts from
 * the topic's settop value. Normal and team rows fill author, badges, counts and body text through
 * setTopicsAdditionalInfo, then setImgsOfTopic chooses between the body text and a picture grid.
 * The grid is fed a fresh PicAdapter over the topic's pictures, and its getView loads thumbnails
 * sized to imgWidth. Notice rows keep only the title. Both adapter roles share one ImageLoader and
 * the computed cell width.
 */
package com.obnolio.dayima.v2.adapter;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnolio.controller.utils.AppResources;
import com.obnolio.controller.viewprovider.IViewProvider;
import com.obnolio.dayima.v2.R;
import com.obnolio.dayima.v2.activity.Base;
import com.obnolio.dayima.v2.effects.BitmapEffects;
import com.obnolio.dayima.v2.model.PictureItem;
import com.obnolio.dayima.v2.model.impl.TopicBean;
import com.obnolio.dayima.v2.provider.BaseDataProvider;
import com.obnolio.dayima.v2.view.forum.AddImgGridView;
import com.obnolio.libcore.cache.RecyclingImageView;
import com.obnolio.libcore.cache.load.ImageLoader;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.database.child.Settings;
import com.obnolio.libcore.util.Misc;
import com.obnolio.libcore.util.NetStreamUtil;
import com.obnolio.libcore.util.strings.PICOSSUtils;
import com.obnolio.libcore.util.strings.StringsUtils;

import java.util.ArrayList;

public class PicAdapter  extends BaseAdapter implements IViewProvider{
	private ArrayList<PictureItem> pics;
	/**
	 * Screen width minus three fixed dp margins, split into four equal square cells so four
	 * thumbnails fit one row. If dip2px scales by a density of 3, the margins come to about 64 +
	 * 76 + 72 = 212 px, and a 1080 px screen gives (1080 - 212) / 4 = 217 px.
	 */
	private int imgWidth = (Misc.getScreenWidth() -Misc.dip2px(21.33333333333334) - Misc.dip2px(25.333333334)-  Misc.dip2px(24f))/4;
	private ImageLoader imageLoader = new ImageLoader(ApplicationManager.getContext());

	public PicAdapter(ArrayList<PictureItem> pics) {
		this.pics = pics;
	}

	@Override
	public int getCount() {
		// Shows at most four cells: 2 pictures give 2 cells, while 9 pictures still give 4.
		int count = pics.size();
		if(count>3){
			count = 4;
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		return pics.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new cell gets square layout params for both the image and its root, so recycled cells
		// already carry the imgWidth size.
		if(convertView == null){
			convertView = Misc.inflate(R.layout.topic_pic_list_item);
			TopicPicHolder holder = new TopicPicHolder();
			holder.pic = (RecyclingImageView) convertView.findViewById(R.id.pic_area_img);
			holder.picNum = (TextView) convertView.findViewById(R.id.topic_pic_area_txt_click);
			holder.relate_root =(RelativeLayout) convertView.findViewById(R.id.relate_root);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(imgWidth,imgWidth);
			holder.pic.setLayoutParams(lp);
			AbsListView.LayoutParams rlp = new AbsListView.LayoutParams(imgWidth,imgWidth);
			holder.relate_root.setLayoutParams(rlp);
			convertView.setTag(holder);
		}
		TopicPicHolder holder = (TopicPicHolder) convertView.getTag();
		// The fourth cell doubles as a total counter: with 9 pictures it shows the fourth
		// thumbnail labelled with the full count of 9.
		if(position==3){
			holder.picNum.setVisibility(View.VISIBLE);
			holder.picNum.setText("共"+pics.size()+"张  ");
			if(pics.size()>3){
				// Thumbnail URL asks for an imgWidth square at quality 80; the same request is
				// used for every cell.
				imageLoader.loadImage(PICOSSUtils.getThumbUrl(pics.get(3).thumbnail, imgWidth,imgWidth,80,1,1) , holder.pic,BitmapEffects.TopicPhotoEffect);
			}
		}else{
			holder.picNum.setVisibility(View.GONE);
			imageLoader.loadImage(PICOSSUtils.getThumbUrl(pics.get(position).thumbnail, imgWidth,imgWidth,80,1,1) , holder.pic,BitmapEffects.TopicPhotoEffect);

		}
		return convertView;
	}

	@Override
	public int getStateType() {
		// Always reports state type 0.
		return 0;
	}
	
	@Override
	public View getItemView(View convertView, LayoutInflater inflater, int position, Object data) {
		// Holder lookups run only when a row is first inflated; reused rows take their holder back
		// from the tag.
		if(convertView==null){
			ViewGroup item = (ViewGroup) inflater.inflate(R.layout.group_topic_list_item2, null);
			TopicHolder holder = new TopicHolder();
			holder.group_title = (TextView) item.findViewById(R.id.group_title);
			holder.head_icon = (RecyclingImageView) item.findViewById(R.id.head_icon);
			holder.auth_info = (TextView) item.findViewById(R.id.auth_desc);
			holder.sender =(TextView) item.findViewById(R.id.group_topic_sender);
			holder.posttime =(TextView) item.findViewById(R.id.group_topic_post_time);
			holder.replies =(TextView) item.findViewById(R.id.group_topic_replies);
			holder.firstbrowse =(TextView) item.findViewById(R.id.group_topic_first_browse);
			holder.title =(TextView) item.findViewById(R.id.group_topic_topic_title);
			holder.content =(TextView) item.findViewById(R.id.topic_content);
			holder.imgGrid =(AddImgGridView) item.findViewById(R.id.topic_list_img_grid);
			holder.re_topic_info_list =(RelativeLayout) item.findViewById(R.id.re_topic_info_list);
			holder.topic_icon_root =(RelativeLayout) item.findViewById(R.id.topic_icon_root);
			holder.divid_square=(TextView)item.findViewById(R.id.divid_square);
			holder.iv_promote_topic=(TextView)item.findViewById(R.id.iv_promote_topic);
			holder.subTitle=(TextView) item.findViewById(R.id.iv_top_topic);
			holder.iv_doc_topic=(TextView)item.findViewById(R.id.iv_doc_topic);
			holder.iv_ess_topic=(TextView)item.findViewById(R.id.iv_ess_topic);
			holder.iv_ac_topic=(TextView)item.findViewById(R.id.iv_ac_topic);	
			holder.line = item.findViewById(R.id.itemline);
			holder.line2 = item.findViewById(R.id.itemline2);
			holder.line3 = item.findViewById(R.id.itemline3);
			holder.bottomRoot = item.findViewById(R.id.bottomRoot);
			item.setTag(holder);
			convertView = item;
		}
		TopicHolder holder = (TopicHolder) convertView.getTag();
		if(data!=null){
			TopicBean topic = (TopicBean) data;
			// "0".endsWith(x) is true for x equal to "0" or "", so both pick the normal layout;
			// "1" picks the team layout and "2" the notice layout. Any other value leaves the
			// reused row as it was drawn last.
			if("0".endsWith(topic.settop)|| "".equals(topic.settop)){
				setNormalTopicLayout(holder,topic);

			}else if("1".endsWith(topic.settop)){
				setTeamsTopicLayout(holder,topic,null);

			}else if ("2".endsWith(topic.settop)){
				setGloableTopicLayout(holder,topic,AppResources.getDrawable(R.drawable.forum_tblock_notice));
			}
		}
		return convertView;
	}
	private void setNormalTopicLayout(TopicHolder topicHolder, TopicBean mtopic) {
		if (topicHolder != null) {
			setTopicsAdditionalInfo(topicHolder, mtopic);
			setImgsOfTopic(topicHolder, mtopic);
		} 
	}
	private void setGloableTopicLayout(TopicHolder topicHolder,TopicBean mTopic,Drawable drawable){
		if(topicHolder!=null){
			// Notice rows hide the picture grid, body text, info row and badge row, so only the
			// title stays visible.
			topicHolder.imgGrid.setVisibility(View.GONE);
			topicHolder.imgGrid.setVisibility(View.GONE);
			topicHolder.content.setVisibility(View.GONE);
			topicHolder.re_topic_info_list.setVisibility(View.GONE);
			topicHolder.topic_icon_root.setVisibility(View.GONE);
			topicHolder.title.setText(mTopic.title);
		}
	}
	private void setTeamsTopicLayout(TopicHolder topicHolder,TopicBean mtopic,Drawable drawable){
		if(topicHolder!=null){
			// setTopicsAdditionalInfo below shows the badge row again when any badge flag is set,
			// so this hide only holds for topics without badges.
			topicHolder.topic_icon_root.setVisibility(View.GONE);
			setTopicsAdditionalInfo(topicHolder,mtopic);
			setImgsOfTopic(topicHolder,mtopic);
		}
	}
	private void setImgsOfTopic(TopicHolder topicHolder,TopicBean mtopic) {
		// Parsed as (no-image browse setting on AND not on Wi-Fi) OR no pictures; either case
		// shows text in place of the grid. This runs after setTopicsAdditionalInfo, so its content
		// visibility wins over the empty-content check made there.
		if (Settings.getBoolean("key_group_without_map_browse_mode")&&!NetStreamUtil.isWifiConnected(Base.getAppContext())||mtopic.pictures.size()<1) {
			topicHolder.imgGrid.setVisibility(View.GONE);
			topicHolder.content.setVisibility(View.VISIBLE);
		} else {
			topicHolder.content.setVisibility(View.GONE);
			topicHolder.imgGrid.setVisibility(View.VISIBLE);
			// A new PicAdapter is built per bind, so the grid always reflects this topic's picture
			// list.
			topicHolder.imgGrid.setAdapter(new PicAdapter(mtopic.pictures));
		}
	}
	private void setTopicsAdditionalInfo(TopicHolder topicHolder, TopicBean mtopic) {
		if(topicHolder != null){
			if(!TextUtils.isEmpty(mtopic.user_icon)){
				// The avatar is requested as a 50 dp square at quality 90; without an icon the
				// effect's default bitmap is shown, so a reused row never keeps an earlier
				// author's face.
				imageLoader.loadImage(PICOSSUtils.getThumbUrl(mtopic.user_icon,Misc.dip2px(50f), Misc.dip2px(50f), 90), topicHolder.head_icon, BitmapEffects.EMMessageIconEffect);
			}else{
				topicHolder.head_icon.setImageDrawable(new BitmapDrawable( BitmapEffects.EMMessageIconEffect.getDefault()));
			}
			setAuthInfo(topicHolder, mtopic);			//设置认证信息
			
			topicHolder.re_topic_info_list.setVisibility(View.VISIBLE);
			topicHolder.content.setVisibility(View.VISIBLE);
			
			// The badge row is shown if any of the four flags is set. Inside it, each badge is set
			// visible or gone on its own, so a reused row drops badges from an earlier topic.
			if(mtopic.ismedical||mtopic.isessence||mtopic.isevent||mtopic.isTop){
				topicHolder.topic_icon_root.setVisibility(View.VISIBLE);
				if(mtopic.ismedical){
					topicHolder.iv_doc_topic.setVisibility(View.VISIBLE);
				}else{
					topicHolder.iv_doc_topic.setVisibility(View.GONE);
				}
				if(mtopic.isessence){
					topicHolder.iv_ess_topic.setVisibility(View.VISIBLE);
				}else{
					topicHolder.iv_ess_topic.setVisibility(View.GONE);
				}
				if(mtopic.isevent){
					topicHolder.iv_ac_topic.setVisibility(View.VISIBLE);
				}else{
					topicHolder.iv_ac_topic.setVisibility(View.GONE);
				}
				if(mtopic.isTop){
					topicHolder.iv_promote_topic.setVisibility(View.VISIBLE);
				}else{
					topicHolder.iv_promote_topic.setVisibility(View.GONE);
				}
			}else{
					topicHolder.topic_icon_root.setVisibility(View.GONE);
			}
			
			TextView sender =(TextView) topicHolder.sender;
			if (!TextUtils.isEmpty(mtopic.groupTitle)) {
				topicHolder.group_title.setVisibility(View.VISIBLE);
				Drawable persondrawable = AppResources.getDrawable(R.drawable.community_group);
				// Compound drawables need bounds set before use; the drawable's minimum size is
				// used here.
				persondrawable.setBounds(0, 0, persondrawable.getMinimumWidth(),persondrawable.getMinimumHeight());
				topicHolder.group_title.setCompoundDrawables(persondrawable, null, null, null);
				topicHolder.group_title.setText(mtopic.groupTitle);
			} else {
				topicHolder.group_title.setVisibility(View.GONE);
			}
			// An empty nick clears the sender text.
			if(!TextUtils.isEmpty(mtopic.nick)){
				sender.setText(mtopic.nick);
				sender.setMaxWidth(Misc.dip2px(150f));
			}else{
				sender.setText("");
			}
			// When the divider is shown, a positive bgColor only turns its background white;
			// otherwise the background is left unchanged.
			if(mtopic.showDivid == false){
				topicHolder.divid_square.setVisibility(View.GONE);
				topicHolder.line.setVisibility(View.GONE);
			}else{
				topicHolder.divid_square.setVisibility(View.VISIBLE);
				topicHolder.line.setVisibility(View.VISIBLE);
				if(mtopic.bgColor>0){
					topicHolder.divid_square.setBackgroundColor(Color.WHITE);
				}
			}

			// The plain text set here is replaced by changeTextViewStyle, which also sets the
			// content visibility.
			topicHolder.content.setText(mtopic.content);
			changeTextViewStyle(topicHolder.content, mtopic.isOnWhitelist, mtopic.content);//关注外链
			TextView posttime =topicHolder.posttime ;
			if (TextUtils.isEmpty(mtopic.dateline)) {
				posttime.setVisibility(View.GONE);
			} else {
				posttime.setVisibility(View.VISIBLE);
				// Shown time comes from dateline and timestamp; an empty dateline hides the time
				// field.
				posttime.setText(BaseDataProvider.getDisplayTime(mtopic.dateline, mtopic.timestamp));
			}
			
			// Reply and view counts hide when empty and are otherwise shown as the raw strings.
			if (StringsUtils.isEmpty(mtopic.replynum)) {
				topicHolder.replies.setVisibility(View.GONE);
			} else {
				topicHolder.replies.setVisibility(View.VISIBLE);
				topicHolder.replies.setText(mtopic.replynum);
			}
			
			if(StringsUtils.isEmpty(mtopic.viewnum)){
				topicHolder.firstbrowse.setVisibility(View.GONE);
			}else{
				topicHolder.firstbrowse.setVisibility(View.VISIBLE);
				topicHolder.firstbrowse.setText(mtopic.viewnum);
			}
			
			// Non-numeric ids parse to 0. Ids 6, 7 and 11 pick a label; any other id clears it.
			int topicCategoryId = Misc.parseInt( mtopic.topicCategoryId, 0);
			if (topicCategoryId == 0 || 8 == topicCategoryId) {
			    topicHolder.subTitle.setText("");
			} else {
				if(topicCategoryId==6){
				    topicHolder.subTitle.setText(R.string.topic_label_type_ask);		    
				}else if(topicCategoryId==7){
				    topicHolder.subTitle.setText(R.string.topic_label_type_experience);
				}else if(topicCategoryId==11){
				    //投票
				   topicHolder.subTitle.setText(R.string.topic_vote_type);
				}else{
				    topicHolder.subTitle.setText("");
				}
			}
			
			topicHolder.title.setText(mtopic.title);
			
			
			
		}
	}
    /**
     * 外链处理
     * 
     * @param tv_content
     * @param flag
     * @param content
     */
    protected void changeTextViewStyle(TextView tv_content, boolean flag, String content) {
	// Visibility depends only on whether content is empty; a flagged topic's HTML still counts as
	// text here.
	if (!TextUtils.isEmpty(content)) {
	    tv_content.setVisibility(View.VISIBLE);
	} else {
	    tv_content.setVisibility(View.GONE);
	}
	if (flag && content != null) {
	    // 符合白名单的网址可以点击
	    CharSequence cSequence = Html.fromHtml(content);
	    tv_content.setText(cSequence);
	} else {
	    // 不是白名单，按纯文本显示
	    tv_content.setText(content);
	}
    }
    /**
     * 设置认证信息
     * 
     * @param topicHolder
     * @param mtopic
     */
    private void setAuthInfo(TopicHolder topicHolder, TopicBean mtopic) {
	String is_show_auth = mtopic.is_show_auth;
	// Shows auth_info only when is_show_auth is exactly "1"; any other value, null included, shows
	// step_info.
	if ("1".equals(is_show_auth)) {
	    String auth_info = mtopic.auth_info;
	    topicHolder.auth_info.setText(auth_info);
	} else {
	    String stepInfo = mtopic.step_info;
	    topicHolder.auth_info.setText(stepInfo);
	}
    }
}
