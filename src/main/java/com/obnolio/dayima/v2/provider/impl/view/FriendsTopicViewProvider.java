/*
 * Renders one row of a topic list, turning a TopicBean into a recycled row view. getItemView
 * inflates the row once, caches its children in a TopicHolder kept as the view tag, and then picks
 * a layout from settop. The normal and team layouts fill the badges, counts, time and prefixed
 * title, and then the picture grid. The global layout hides everything except a notice image and
 * the plain title. Thumbnails go through PicAdapter, which shows at most four square cells of
 * imgWidth, all loaded by this provider's single ImageLoader.
 */
package com.obnolio.dayima.v2.provider.impl.view;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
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

public class FriendsTopicViewProvider implements IViewProvider {
	/**
	 * Cell size in pixels is the screen width minus three horizontal margin groups given in dp,
	 * split four ways to match the grid's maximum of four cells; for example, a 1080 px screen
	 * with 180 px of margins gives 225 px cells. It is computed once per provider, so cells keep
	 * this size even if the screen width later changes.
	 */
	private int imgWidth = (int) ((Misc.getScreenWidth() - Misc.dip2px(8 + 8.0 + 5.33333333333334)-Misc.dip2px(8+10+7.333333334) - Misc.dip2px(24)) / 4); // 支持的图片最大宽度
	/**
	 * One loader serves every PicAdapter this provider creates.
	 */
	private ImageLoader imageLoader = new ImageLoader(ApplicationManager.getContext());

	/**
	 * setImgsOfTopic runs after setTopicsAdditionalInfo, so its choice of content visibility is
	 * the one that sticks.
	 */
	private void setNormalTopicLayout(TopicHolder topicHolder, TopicBean mtopic) {
		if (topicHolder != null) {
			topicHolder.topImg.setVisibility(View.GONE);
			topicHolder.topImg.setBackgroundDrawable(null);
			setTopicsAdditionalInfo(topicHolder, mtopic);
			setImgsOfTopic(topicHolder, mtopic);
		}
	}

	/**
	 * Hides the picture grid, content, info row and badges, so the row shows only the notice image
	 * and the title.
	 */
	private void setGloableTopicLayout(TopicHolder topicHolder, TopicBean mtopic, Drawable d) {
		if (topicHolder != null) {
			topicHolder.imgGrid.setVisibility(View.GONE);
			topicHolder.imgGrid.setVisibility(View.GONE);
			topicHolder.content.setVisibility(View.GONE);
			topicHolder.re_topic_info_list.setVisibility(View.GONE);
			topicHolder.topic_icon_root.setVisibility(View.GONE);
			topicHolder.topImg.setVisibility(View.VISIBLE);
			topicHolder.topImg.setBackgroundDrawable(d);
			// The title is set plainly, without the gray type prefix that setTopicTitle adds in
			// the other layouts.
			topicHolder.title.setText(mtopic.title);
		}

	}

	/**
	 * The only caller passes a null drawable, so in practice this hides the top image and then
	 * fills the row like the normal layout, but with the badge root hidden first.
	 */
	private void setTeamsTopicLayout(TopicHolder topicHolder, TopicBean mtopic, Drawable d) {
		if (topicHolder != null) {
			topicHolder.topic_icon_root.setVisibility(View.GONE);
			if (d != null) {
				topicHolder.topImg.setVisibility(View.VISIBLE);
				topicHolder.topImg.setBackgroundDrawable(d);
			} else {
				topicHolder.topImg.setVisibility(View.GONE);
				topicHolder.topImg.setBackgroundDrawable(null);
			}
			setTopicsAdditionalInfo(topicHolder, mtopic);
			setImgsOfTopic(topicHolder, mtopic);
		}
	}

	/**
	 * Shows the info row and content, sets the badges, the divider, content text, post time, reply
	 * and view counts, and finally the prefixed title.
	 */
	private void setTopicsAdditionalInfo(final TopicHolder topicHolder, TopicBean mtopic) {
		if (topicHolder != null) {
			topicHolder.re_topic_info_list.setVisibility(View.VISIBLE);
			topicHolder.content.setVisibility(View.VISIBLE);// 内容
			// The badge container appears only if at least one flag is set, and each badge inside
			// it is toggled on its own flag.
			if (mtopic.ismedical || mtopic.isessence || mtopic.isevent) {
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

			} else {
				topicHolder.topic_icon_root.setVisibility(View.GONE);
			}
			if(!mtopic.showDivid){
				topicHolder.divid_square.setVisibility(View.GONE);
				topicHolder.line.setVisibility(View.GONE);
			} else {
				topicHolder.divid_square.setVisibility(View.VISIBLE);
				topicHolder.line.setVisibility(View.VISIBLE);
			}
			// changeTextViewStyle then replaces this text with the raw or HTML-rendered content
			// and hides the view when the content is empty.
			topicHolder.content.setText(mtopic.content + "");
			changeTextViewStyle(topicHolder.content, mtopic.isOnWhitelist, mtopic.content);
			TextView tV = topicHolder.posttime;
			tV.setText(BaseDataProvider.getDisplayTime(mtopic.dateline, mtopic.timestamp));
			// An empty count hides its view instead of showing a blank label; a recycled row shows
			// it again when the next topic has a value.
			if (StringsUtils.isEmpty(mtopic.replynum)) {// 回复数
				topicHolder.replies.setVisibility(View.GONE);
			} else {
				topicHolder.replies.setVisibility(View.VISIBLE);
				topicHolder.replies.setText(mtopic.replynum);
			}

			if (StringsUtils.isEmpty(mtopic.viewnum)) {// 点击数
				topicHolder.firstbrowse.setVisibility(View.GONE);
			} else {
				topicHolder.firstbrowse.setVisibility(View.VISIBLE);
				topicHolder.firstbrowse.setText(mtopic.viewnum);
			}
			setTopicTitle(topicHolder, mtopic);
		}
	}

	/**
	 * 帖子主题识别 (灰色类型前缀)
	 * 
	 * @param topicHolder
	 * @param mtopic
	 */

	private void setTopicTitle(final TopicHolder topicHolder, TopicBean mtopic) {
		// Builds the display title from itemType. Types 2 to 4 always get a fixed tag. Type 1 gets
		// the tag from chooseTopicType plus a space, and any other type gets no tag.
		String topicTypeId = mtopic.topicTypeId;
		String itemType = mtopic.itemType;
		String topicType = "";
		if ("1".equals(itemType)) {// 普通话题
			topicType = chooseTopicType(topicTypeId) + " " + mtopic.title;
		}
		if ("2".equals(itemType)) {// 知识
			topicType = "[知识]" + mtopic.title;
		}
		if ("3".equals(itemType)) {// 专题
			topicType = "[专题]" + mtopic.title;
		}
		if ("4".equals(itemType)) {// 日记
			topicType = "[日记]" + mtopic.title;
		}
		// The gray span covers characters 0 to 4, which is exactly one four-character bracketed
		// tag. For itemType "1" with topicTypeId "0", the text is " " plus the title; it does not
		// start with "[", so the plain title is shown.
		if (topicType.startsWith("[")) {
			SpannableString spannableStr = new SpannableString(topicType);
			spannableStr.setSpan(new ForegroundColorSpan(Color.GRAY), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			topicHolder.title.setText(spannableStr);
		} else {
			topicHolder.title.setText(mtopic.title);
		}
	}

	/**
	 * 判断帖子类型
	 * 
	 * @param topicTypeId
	 * @return
	 */

	private String chooseTopicType(String topicTypeId) {
		// Maps "6", "7" and "11" to four-character bracketed tags. "0", "8" and any other id give
		// an empty string, which leads setTopicTitle to show the title with no tag.
		String topicType = "";
		if ("0".equals(topicTypeId)) {// 普通话题
			topicType = "";
		} else {
			if ("6".equals(topicTypeId)) {// 问答

				topicType = "[问答]";
			}

			if ("7".equals(topicTypeId)) {// 经验

				topicType = "[经验]";
			}
			if ("8".equals(topicTypeId)) {// 日记

				topicType = "";
			}
			if ("11".equals(topicTypeId)) {

				topicType = "[投票]";
			}
		}
		return topicType;
	}

	/**
	 * 话题中设置图片列表
	 * 
	 * @param topicHolder
	 * @param mtopic
	 */

	private void setImgsOfTopic(TopicHolder topicHolder, TopicBean mtopic) {
		// The && binds tighter than ||, so the grid is hidden when no-picture browsing is on and
		// there is no Wi-Fi, or when there are no pictures at all. With the setting on but Wi-Fi
		// connected, pictures still show.
		if (Settings.getBoolean("key_group_without_map_browse_mode") && !NetStreamUtil.isWifiConnected(Base.getAppContext()) || mtopic.pictures.size() < 1) {
			// 无图浏览或没有图片
			topicHolder.imgGrid.setVisibility(View.GONE);
			topicHolder.imgGrid.setVisibility(View.GONE);
			// Content is made visible even when it is empty, because this runs after
			// changeTextViewStyle may have hidden it.
			topicHolder.content.setVisibility(View.VISIBLE);
		} else {
			topicHolder.content.setVisibility(View.GONE);
			topicHolder.imgGrid.setVisibility(View.VISIBLE);
			topicHolder.imgGrid.setVisibility(View.VISIBLE);
			// A new adapter is built on each bind, so a recycled row never keeps the previous
			// topic's pictures.
			topicHolder.imgGrid.setAdapter(new PicAdapter(mtopic.pictures));
		}

	}

	/**
	 * Shows the text view only for non-empty content. When flag is true, the content is parsed as
	 * HTML markup; otherwise it is set as plain text.
	 */
	protected void changeTextViewStyle(TextView tv_content, boolean flag, String content) {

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
	@Override
	public View getItemView(View convertView, LayoutInflater inflater, int position, Object data) {
		// Inflates and looks up the child views only for a fresh row; recycled rows reuse the
		// holder from the tag.
		if (convertView == null) {
			convertView = (ViewGroup) inflater.inflate(R.layout.friends_topic_list_item, null);
			TopicHolder holder = new TopicHolder();
			holder.sender = (TextView) convertView.findViewById(R.id.group_topic_sender);
			holder.posttime = (TextView) convertView.findViewById(R.id.group_topic_post_time);
			holder.replies = (TextView) convertView.findViewById(R.id.group_topic_replies);
			holder.firstbrowse = (TextView) convertView.findViewById(R.id.group_topic_first_browse);
			holder.title = (TextView) convertView.findViewById(R.id.group_topic_topic_title);
			holder.content = (TextView) convertView.findViewById(R.id.topic_content);
			holder.imgGrid = (AddImgGridView) convertView.findViewById(R.id.topic_list_img_grid);
			holder.re_topic_info_list = (RelativeLayout) convertView.findViewById(R.id.re_topic_info_list);
			holder.topic_icon_root = (RelativeLayout) convertView.findViewById(R.id.topic_icon_root);
			holder.divid_square = (TextView) convertView.findViewById(R.id.divid_square);
			holder.topImg = (ImageView) convertView.findViewById(R.id.iv_top_topic);
			holder.iv_doc_topic = (TextView) convertView.findViewById(R.id.iv_doc_topic);
			holder.iv_ess_topic = (TextView) convertView.findViewById(R.id.iv_ess_topic);
			holder.iv_ac_topic = (TextView) convertView.findViewById(R.id.iv_ac_topic);
			holder.line = convertView.findViewById(R.id.itemline);
			holder.line2 = convertView.findViewById(R.id.itemline2);
			holder.line3 = convertView.findViewById(R.id.itemline3);
			convertView.setTag(holder);
		}
		TopicHolder holder = (TopicHolder) convertView.getTag();
		if (data != null) {
			TopicBean mtopic = (TopicBean) data;
			// "0".endsWith(x) is true only for "0" or "", so both mean a normal topic. "1" means
			// the team layout and "2" the global layout; any other value leaves the row's views as
			// they were.
			if ("0".endsWith(mtopic.settop) || "".equals(mtopic.settop)) {
				setNormalTopicLayout(holder, mtopic);

			} else if ("1".endsWith(mtopic.settop)) {
				setTeamsTopicLayout(holder, mtopic, null);

			} else if ("2".endsWith(mtopic.settop)) {
				setGloableTopicLayout(holder, mtopic, AppResources.getDrawable(R.drawable.forum_tblock_notice));
			}
		}
		return convertView;
	}

	@Override
	public int getStateType() {
		// Every row from this provider reports state type 0.
		return 0;
	}

	private class TopicPicHolder {
		TextView picNum;// 个数
		RecyclingImageView pic;// 图片
		RelativeLayout relate_root;
	}

	/**
	 * Feeds the thumbnail grid. At most four cells are shown, and the fourth also shows the total
	 * picture count.
	 */
	class PicAdapter extends BaseAdapter {
		private ArrayList<PictureItem> pics;

		public PicAdapter(ArrayList<PictureItem> pics) {
			this.pics = pics;
		}

		@Override
		public int getCount() {
			// Caps the cell count: 0 to 3 pictures give that many cells, and 4 or more give
			// exactly 4.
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
				// Sizes are applied only when a cell is inflated; this is enough because imgWidth
				// is fixed for the provider.
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(imgWidth, imgWidth);
				holder.pic.setLayoutParams(lp);
				AbsListView.LayoutParams rlp = new AbsListView.LayoutParams(imgWidth, imgWidth);
				holder.relate_root.setLayoutParams(rlp);
				convertView.setTag(holder);
			}
			TopicPicHolder holder = (TopicPicHolder) convertView.getTag();
			// Position 3 exists only when there are at least four pictures. For 7 pictures, the
			// fourth cell shows the fourth thumbnail with "共7张" over it.
			if (position == 3) {
				holder.picNum.setVisibility(View.VISIBLE);
				holder.picNum.setText("共" + pics.size() + "张  ");
				if (pics.size() > 3) {
					imageLoader.loadImage(PICOSSUtils.getThumbUrl(pics.get(3).thumbnail, imgWidth, imgWidth, 80, 1, 1), holder.pic, BitmapEffects.TopicPhotoEffect);
				}
			} else {
				holder.picNum.setVisibility(View.GONE);
				imageLoader.loadImage(PICOSSUtils.getThumbUrl(pics.get(position).thumbnail, imgWidth, imgWidth, 80, 1, 1), holder.pic, BitmapEffects.TopicPhotoEffect);
			}
			return convertView;
		}
	}

	private class TopicHolder {
		TextView sender;
		TextView posttime;
		TextView replies;
		TextView firstbrowse;
		TextView title;
		TextView content;
		AddImgGridView imgGrid;
		ImageView topImg;
		RelativeLayout re_topic_info_list;
		RelativeLayout topic_icon_root;
		TextView iv_doc_topic;
		TextView iv_ess_topic;
		TextView iv_ac_topic;
		View line;
		View line2;
		View line3;
		TextView divid_square;
		String currendtStyle = "";
	}
}
