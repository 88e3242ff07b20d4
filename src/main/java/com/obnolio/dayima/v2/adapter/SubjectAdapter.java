/*
 * Renders forum topic rows, each with a title, excerpt, group name, post time, reply and view
 * counts, and up to four picture thumbnails. createItemView builds or reuses a row and its
 * TopicHolder, reskins it when the forum style has changed, then picks one of three layouts from
 * topic.settop. The normal and team-pinned layouts share setTopicsAdditionalInfo and
 * setImgsOfTopic; the global-pinned layout hides everything except the title and badge. Pictures
 * go into a nested PicAdapter whose cell size, imgWidth, is computed once in the constructor.
 * Edits to the topic list and reads of the last id all lock on the inherited items list.
 */
package com.obnolio.dayima.v2.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnolio.controller.skin.SkinManager;
import com.obnolio.controller.utils.AppResources;
import com.obnolio.dayima.v2.R;
import com.obnolio.dayima.v2.activity.Base;
import com.obnolio.dayima.v2.adapter.base.BaseListAdapter;
import com.obnolio.dayima.v2.effects.BitmapEffects;
import com.obnolio.dayima.v2.model.PictureItem;
import com.obnolio.dayima.v2.model.forum.Topic;
import com.obnolio.dayima.v2.provider.BaseDataProvider;
import com.obnolio.dayima.v2.view.forum.AddImgGridView;
import com.obnolio.libcore.cache.RecyclingImageView;
import com.obnolio.libcore.cache.load.ImageLoader;
import com.obnolio.libcore.database.child.Settings;
import com.obnolio.libcore.util.Misc;
import com.obnolio.libcore.util.NetStreamUtil;
import com.obnolio.libcore.util.bbcode.BBCodeUtil;
import com.obnolio.libcore.util.strings.PICOSSUtils;

import java.util.ArrayList;
import java.util.List;

public class SubjectAdapter extends BaseListAdapter<Topic> {

	/**
	 * Static, so a single value is shared by every SubjectAdapter instance; volatile makes a write
	 * from one thread visible to readers on other threads.
	 */
	private static volatile String lastupdate;

	/**
	 * Both this flag and isStartDarkStyle must be true for createItemView to apply skins. Only the
	 * constructor that takes isNeedDark can set this one to false.
	 */
	private boolean isDark = true;
	private int imgWidth = 0;
	private boolean isStartDarkStyle = true;
	private ImageLoader imageLoader;

	public void setStartDarkStyle(boolean isStartDarkStyle) {
		this.isStartDarkStyle = isStartDarkStyle;
	}

	/**
	 * Both list-only constructors delegate to the Context constructor, passing the application
	 * context.
	 */
	public SubjectAdapter(List<Topic> list) {
		this(Base.getAppContext(), list);
	}

	public SubjectAdapter(List<Topic> list, boolean isNeedDark) {
		this(Base.getAppContext(), list);
		this.isDark = isNeedDark;
	}

	public SubjectAdapter(Context context, List<Topic> list) {
		super(context, list);
		DisplayMetrics dm = new DisplayMetrics();
		Misc.getDisplay().getMetrics(dm);
		// Splits the screen width, minus three fixed dip margins, into four equal cells; integer
		// division drops any remainder. For example, on a 1080 px screen where the margins total
		// 212 px, each cell is (1080 - 212) / 4 = 217 px.
		imgWidth = (dm.widthPixels - Misc.dip2px(21.33333333333334) - Misc
				.dip2px(25.333333334) - Misc.dip2px(24.0F)) / 4;
		imageLoader = new ImageLoader(context);
	}

	@Override
	public View createItemView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			ViewGroup item = (ViewGroup) inflater.inflate(
					R.layout.interestgroup_item, null);
			TopicHolder holder = new TopicHolder();
			holder.sender = (TextView) item.findViewById(R.id.group_topic_sender);
			holder.posttime = (TextView) item.findViewById(R.id.group_topic_post_time);
			holder.replies = (TextView) item.findViewById(R.id.group_topic_replies);
			holder.line = item.findViewById(R.id.itemline);
			holder.firstbrowse = (TextView) item.findViewById(R.id.group_topic_first_browse);
			holder.title = (TextView) item.findViewById(R.id.group_topic_topic_title);
			holder.content = (TextView) item.findViewById(R.id.topic_content);
			holder.imgGrid = (AddImgGridView) item.findViewById(R.id.topic_list_img_grid);
			holder.re_show = (RelativeLayout) item.findViewById(R.id.topic_list_img_show);
			holder.re_topic_info_list = (RelativeLayout) item.findViewById(R.id.re_topic_info_list);
			holder.imgNum = (TextView) item.findViewById(R.id.topic_list_show_img_num);
			holder.topImg = (ImageView) item.findViewById(R.id.iv_top_topic);
			item.setTag(holder);
			convertView = item;
		}
		TopicHolder holder = (TopicHolder) convertView.getTag();
		Topic topic = (Topic) getItem(position);
		// The holder records the style it was last skinned with, so a recycled row is reskinned
		// only when the forum style has changed since then. No skinning happens at all when either
		// dark flag is false.
		if (!SkinManager.getForumStyle().equals(holder.currendtStyle)
				&& isStartDarkStyle && isDark) {
			setSkin(convertView, holder);
			holder.currendtStyle = SkinManager.getForumStyle();
		}
		// "0".endsWith(settop) is true for "0" and for an empty settop, so both select the normal
		// layout. "1" selects the team-pinned layout with the stick badge, and "2" the global
		// layout with the notice badge. settop must not be null, because endsWith throws on a null
		// argument.
		if ("0".endsWith(topic.settop) || "".equals(topic.settop)) {
			setNormalTopicLayout(holder, topic);
		} else {
			if ("1".endsWith(topic.settop)) {
				setTeamsTopicLayout(holder, topic,AppResources.getDrawable(R.drawable.forum_tblock_stick));
			} else if ("2".endsWith(topic.settop)) {
				setGloableTopicLayout(holder, topic,AppResources.getDrawable(R.drawable.forum_tblock_notice));
			}
		}
		return convertView;
	}
	/**
	 * The base observable throws when given a null observer, so a null is silently ignored here
	 * instead.
	 */
	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		if(observer!=null){
			super.unregisterDataSetObserver(observer);
		}
	}
	/**
	 * setNormalTopicLayout(设置普通帖子的布局)
	 */
	private void setNormalTopicLayout(TopicHolder topicHolder, Topic mtopic) {
		if (topicHolder != null) {
			// The badge is hidden and its background cleared because a recycled row may still show
			// a pinned topic's badge.
			topicHolder.topImg.setVisibility(View.GONE);
			topicHolder.topImg
					.setBackgroundDrawable(null);
			setTopicsAdditionalInfo(topicHolder, mtopic);
			setImgsOfTopic(topicHolder, mtopic);
		}
	}

	/**
	 * setGloableTopicLayout(设置全局置顶帖子的布局情况)
	 */
	private void setGloableTopicLayout(TopicHolder topicHolder, Topic mtopic,
			Drawable drawable) {
		if (topicHolder != null) {
			// Global pins hide the picture area, excerpt and info bar. Because rows are recycled,
			// the other two layouts must make these views visible again, which
			// setTopicsAdditionalInfo and setImgsOfTopic do.
			topicHolder.re_show.setVisibility(View.GONE);
			topicHolder.imgNum.setVisibility(View.GONE);
			topicHolder.imgGrid.setVisibility(View.GONE);
			topicHolder.content.setVisibility(View.GONE);
			topicHolder.re_topic_info_list.setVisibility(View.GONE);
			topicHolder.topImg.setVisibility(View.VISIBLE);
			topicHolder.topImg.setBackgroundDrawable(drawable);
			topicHolder.title.setText(mtopic.title);
		}
	}

	/**
	 * setTeamsTopicLayout(设置团队置顶帖子的布局)
	 */
	private void setTeamsTopicLayout(TopicHolder topicHolder, Topic mtopic,
			Drawable drawable) {
		if (topicHolder != null) {
			// Team pins keep the full row and only add the badge.
			topicHolder.topImg.setVisibility(View.VISIBLE);
			topicHolder.topImg.setBackgroundDrawable(drawable);
			setTopicsAdditionalInfo(topicHolder, mtopic);
			setImgsOfTopic(topicHolder, mtopic);
		}
	}

	/**
	 * setTopicsAdditionalInfo(描述帖子的各种信息)
	 */
	private void setTopicsAdditionalInfo(TopicHolder topicHolder, Topic mtopic) {
		if (null != topicHolder) {
			// Shown again here because setGloableTopicLayout may have hidden them on this recycled
			// row.
			topicHolder.re_topic_info_list.setVisibility(View.VISIBLE);
			topicHolder.content.setVisibility(View.VISIBLE);

			TextView sender = topicHolder.sender;
			String groupTitle = mtopic.groupTitle;

			// A null or empty group title becomes an empty label next to the person icon.
			if (TextUtils.isEmpty(mtopic.groupTitle)) {
				groupTitle = "";
			}
			Drawable persondrawable = AppResources.getDrawable(R.drawable.community_user);
			// 这一步必须要做,否则不会显示.
            persondrawable.setBounds(0, 0, persondrawable.getMinimumWidth(), persondrawable.getMinimumHeight());
            sender.setCompoundDrawables(persondrawable,
                                            null, null, null);
			sender.setText(groupTitle);

			TextView content = topicHolder.content;
			// For whitelisted topics the BBCode is converted to HTML and rendered as styled text;
			// other topics show desc as-is, markup included.
			if (mtopic.isOnWhitelist) {
				content.setText(Html.fromHtml(BBCodeUtil.bbcode(mtopic.desc)));
			} else {
				content.setText(mtopic.desc);
			}
			TextView posttime = topicHolder.posttime;
			posttime.setText(BaseDataProvider.getDisplayTime(mtopic.dateline, mtopic.timestamp));

			TextView replies = topicHolder.replies;
			// Counts arrive as strings. A null or empty count hides its label rather than showing
			// the suffix alone; for example, replynum "5" shows "5" followed by the message_menu_0
			// string.
			if (!TextUtils.isEmpty(mtopic.replynum)) {
				replies.setVisibility(View.VISIBLE);
				replies.setText(mtopic.replynum + Misc.getStrValue(R.string.message_menu_0));
			} else {
				replies.setVisibility(View.GONE);
			}

			if (TextUtils.isEmpty(mtopic.viewnum)) {
				topicHolder.firstbrowse.setVisibility(View.GONE);
			} else {
				topicHolder.firstbrowse.setVisibility(View.VISIBLE);
				topicHolder.firstbrowse.setText(mtopic.viewnum + Misc.getStrValue(R.string.forum_browse));
			}
			topicHolder.title.setText(mtopic.title);
		}
	}

	/**
	 * 设置每个帖子的图片
	 */
	private void setImgsOfTopic(TopicHolder topicHolder, Topic mtopic) {
		Log.d("TAG 图片帖2：", "mtopic: " + mtopic.toString());
		// Pictures are skipped, and the excerpt shown in their place, when the no-image browsing
		// setting is on and Wi-Fi is off, or when the topic has no pictures. Otherwise the excerpt
		// is hidden and the grid shows the pictures. pictures must be non-null.
		if (((Settings.getBoolean("key_group_without_map_browse_mode") && !NetStreamUtil
				.isWifiConnected(Base.getAppContext())))
				|| mtopic.pictures.size() < 1) {
			topicHolder.imgNum.setVisibility(View.GONE);
			topicHolder.imgGrid.setVisibility(View.GONE);
			topicHolder.re_show.setVisibility(View.GONE);
			topicHolder.content.setVisibility(View.VISIBLE);
		} else {
			topicHolder.content.setVisibility(View.GONE);
			topicHolder.re_show.setVisibility(View.VISIBLE);
			topicHolder.imgGrid.setVisibility(View.VISIBLE);
			// A new PicAdapter is set on each bind, so the grid always shows this topic's pictures
			// rather than those of the row's previous topic.
			topicHolder.imgGrid.setAdapter(new PicAdapter(mtopic.pictures));
			// 不显示图片数
			topicHolder.imgNum.setVisibility(View.GONE);

		}
	}

    /**
     * description:皮肤设置
     */

	private void setSkin(View convertView, TopicHolder holder) {
		// The background, text colors, divider and the row selector drawable on ll_root all come
		// from the forum skin. The caller records the applied style in the holder afterwards.
		SkinManager.setSkinColor(convertView, SkinManager.SKIN_TYPE.FORUM_SKIN, "forum_contents_txt");
		SkinManager.setSkinTextColor(holder.title, SkinManager.SKIN_TYPE.FORUM_SKIN, "forum_group_topic_title");
		SkinManager.setSkinTextColor(holder.content, SkinManager.SKIN_TYPE.FORUM_SKIN,"forum_group_topic_content");
		SkinManager.setSkinTextColor(holder.posttime, SkinManager.SKIN_TYPE.FORUM_SKIN, "forum_group_topic_bottom");
		SkinManager.setSkinTextColor(holder.replies, SkinManager.SKIN_TYPE.FORUM_SKIN, "forum_group_topic_bottom");
		SkinManager.setSkinTextColor(holder.sender, SkinManager.SKIN_TYPE.FORUM_SKIN, "forum_group_topic_bottom");
		SkinManager.setSkinColor(holder.line, SkinManager.SKIN_TYPE.FORUM_SKIN, "forum_divider_gray");
		SkinManager.setSkinDrawable(convertView.findViewById(R.id.ll_root), SkinManager.SKIN_TYPE.FORUM_SKIN, "forum_item_selector");

	}

	/**
	 * Inside SubjectAdapter this nested class shadows the package-level TopicHolder of the same
	 * name, so every TopicHolder reference in this file means this one.
	 */
	private class TopicHolder {
		// 帖子标题
		TextView title;

		// 帖子正文
		TextView content;

		// sender
		TextView sender;

		View line;

		// 回复数
		TextView replies;

		// 点击数
		TextView firstbrowse;

		// post时间
		TextView posttime;

		TextView imgNum;

		// 图片
		AddImgGridView imgGrid;
		RelativeLayout re_show;
		ImageView topImg;

		RelativeLayout re_topic_info_list;

		/**
		 * Starts empty, so the first bind skins the row whenever the current forum style is
		 * non-empty.
		 */
		String currendtStyle = "";
	}

	/**
	 * Holds the views of one picture cell in PicAdapter.
	 */
	private class TopicPicHolder {
		RecyclingImageView pic;
		RelativeLayout relate_root;
		TextView picNum;
	}

	/**
	 * Shows at most four cells; the fourth shows the total picture count instead of a thumbnail.
	 */
	class PicAdapter extends BaseAdapter {
		private ArrayList<PictureItem> pics;

		public PicAdapter(ArrayList<PictureItem> pics) {
			this.pics = pics;
		}

		@Override
		public int getCount() {
			// Caps the cell count: 2 pictures give 2 cells, 7 give 4.
			int count = pics.size();
			if (count > 3) {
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
			if (convertView == null) {
				convertView = Misc.inflate(R.layout.topic_pic_list_item);
				TopicPicHolder holder = new TopicPicHolder();
				holder.pic = (RecyclingImageView) convertView.findViewById(R.id.pic_area_img);
				holder.picNum = (TextView) convertView.findViewById(R.id.topic_pic_area_txt_click);
				holder.relate_root = (RelativeLayout) convertView.findViewById(R.id.relate_root);
				// Both the image and the cell root are sized as imgWidth squares, and only when
				// the cell is first inflated.
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(imgWidth, imgWidth);
				holder.pic.setLayoutParams(lp);

				AbsListView.LayoutParams rlp = new AbsListView.LayoutParams(imgWidth, imgWidth);
				holder.relate_root.setLayoutParams(rlp);
				convertView.setTag(holder);
			}

			TopicPicHolder holder = (TopicPicHolder) convertView.getTag();
			// Index 3 exists only when there are four or more pictures. It sets the count label,
			// e.g. "共7张  " for 7 pictures, and loads no image. Every other cell loads a square
			// thumbnail URL built from that picture's thumbnail at imgWidth.
			if (position == 3) {
				holder.picNum.setText("共" + pics.size() + "张" + "  ");
			} else {

				imageLoader.loadImage(PICOSSUtils.getThumbUrl(pics.get(position).thumbnail , imgWidth,imgWidth,80,1,1), holder.pic,  BitmapEffects.GroupPhotoEffect);
			}

			return convertView;
		}

	}

	/**
	 * Writes the static field, so the new value is seen through every instance.
	 */
	public void setLastUpdate(String update) {
		lastupdate = update;
	}

	public String getLastUpdate() {
		return lastupdate;
	}

	/**
	 * Returns the id of the last topic held, or "0" when there are none.
	 */
	public String getLastId() {
		// Locks the same list object as addTopic and clearTopics, so this read cannot interleave
		// with their edits.
		synchronized (items) {
			if (!items.isEmpty()) {
				return items.get(items.size() - 1).id;
			} else {
				return "0";
			}
		}
	}

	public void addTopic(Topic topic) {
		synchronized (items) {
			items.add(topic);
		}
	}

	public void clearTopics() {
		synchronized (items) {
			items.clear();
		}
	}
}
