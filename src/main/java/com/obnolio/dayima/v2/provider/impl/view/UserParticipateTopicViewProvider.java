/*
 * Builds the rows of a list of forum topics, reusing each inflated row through a holder kept in
 * the view's tag. getItemView picks one of three layouts from the topic's settop value. It
 * re-applies forum skin colors only when the skin style string differs from the one last applied
 * to that row, then fills the title, badges, author, time and counters. When a topic has pictures
 * and the text-only setting does not apply, the text is hidden and a nested adapter shows up to
 * four square thumbnails. Their size is computed once per provider instance.
 */
package com.obnolio.dayima.v2.provider.impl.view;

import android.graphics.Color;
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

import com.obnolio.controller.skin.SkinManager;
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

public class UserParticipateTopicViewProvider implements IViewProvider {
	/**
	 * Screen width minus three dip margins, divided by four so four thumbnails fit side by side.
	 * For example, if the margins convert to 64, 76 and 72 px on a 1080 px screen, each cell is
	 * (1080 - 212) / 4 = 217 px, with integer division dropping any remainder. It is computed when
	 * the provider is created, so a later change in screen width is not picked up.
	 */
	private int imgWidth = (Misc.getScreenWidth()
			- Misc.dip2px(Double.valueOf(21.33333333333334))
			- Misc.dip2px(Double.valueOf(25.333333334))
			- Misc.dip2px(24.0F)) / 4;
	/**
	 * One loader shared by every PicAdapter this provider creates.
	 */
	private ImageLoader imageLoader = new ImageLoader(
			ApplicationManager.getContext());

	@Override
	public int getStateType() {
		return 0;
	}

	/**
	 * Caches the row's child views so a recycled row skips findViewById. currendtStyle holds the
	 * skin style last applied to this row, so skinning runs again only when SkinManager reports a
	 * different style.
	 */
	private class TopicHolder {
		TextView posttime;

		TextView replies;

		TextView sender;

		TextView group_title;

		TextView firstbrowse;

		TextView title;

		View bottomRoot;

		TextView content;

		TextView subTitle;

		AddImgGridView imgGrid;

		RelativeLayout re_topic_info_list;

		RelativeLayout topic_icon_root;

		TextView iv_doc_topic;

		TextView iv_ac_topic;

		TextView iv_ess_topic;

		TextView iv_promote_topic;

		TextView divid_square;

		View line;

		View line2;
		View line3;
		View line4;
		String currendtStyle = "";
	}

	@Override
	public View getItemView(View convertView, LayoutInflater inflater,
			int position, Object object) {
		TopicHolder holder = null;

		if (convertView == null) {
			// Inflated with no parent, so the row's root layout params are not resolved against
			// the list at this point.
			convertView = inflater.inflate(
					R.layout.group_user_part_topic_item, null);
			holder = new TopicHolder();
			holder.group_title = (TextView) convertView
					.findViewById(R.id.group_title);
			holder.sender = (TextView) convertView
					.findViewById(R.id.group_topic_sender);
			holder.posttime = (TextView) convertView
					.findViewById(R.id.group_topic_post_time);
			holder.replies = (TextView) convertView
					.findViewById(R.id.group_topic_replies);
			holder.firstbrowse = (TextView) convertView
					.findViewById(R.id.group_topic_first_browse);
			holder.title = (TextView) convertView
					.findViewById(R.id.group_topic_topic_title);
			holder.content = (TextView) convertView
					.findViewById(R.id.topic_content);
			holder.imgGrid = (AddImgGridView) convertView
					.findViewById(R.id.topic_list_img_grid);
			holder.re_topic_info_list = (RelativeLayout) convertView
					.findViewById(R.id.re_topic_info_list);
			holder.topic_icon_root = (RelativeLayout) convertView
					.findViewById(R.id.topic_icon_root);
			holder.divid_square = (TextView) convertView
					.findViewById(R.id.divid_square);
			holder.iv_promote_topic = (TextView) convertView
					.findViewById(R.id.iv_promote_topic);
			holder.subTitle = (TextView) convertView
					.findViewById(R.id.iv_top_topic);
			holder.iv_doc_topic = (TextView) convertView
					.findViewById(R.id.iv_doc_topic);
			holder.iv_ess_topic = (TextView) convertView
					.findViewById(R.id.iv_ess_topic);
			holder.iv_ac_topic = (TextView) convertView
					.findViewById(R.id.iv_ac_topic);
			holder.line = convertView.findViewById(R.id.itemline);
			holder.line2 = convertView.findViewById(R.id.itemline2);
			holder.line3 = convertView.findViewById(R.id.itemline3);
			holder.line4 = convertView.findViewById(R.id.itemline4);
			holder.bottomRoot = convertView.findViewById(R.id.bottomRoot);
			convertView.setTag(holder);
		}

		// Read back for both fresh and recycled rows, so the code below always fills the same
		// holder type.
		holder = (TopicHolder) convertView.getTag();

		if (!SkinManager.getForumStyle().equals(holder.currendtStyle)) {
			setSkin(convertView, holder);
			holder.currendtStyle = SkinManager.getForumStyle();
		}
		// 置顶状态
		if (object != null) {
			TopicBean topic = (TopicBean) object;

			// "0".endsWith(settop) is true only for "0" or an empty string, and "1"/"2" likewise
			// match their own digit or empty, so the empty case lands in the first branch. settop
			// must not be null, because endsWith(null) throws. Any other value binds nothing, and
			// a recycled row keeps its previous content.
			if (("0".endsWith(topic.settop) || "".equals(topic.settop))) {
				setNormalTopicLayout(holder, topic);
			} else if ("1".endsWith(topic.settop)) {
				setTeamsTopicLayout(holder, topic, null);
			} else if ("2".endsWith(topic.settop)) {
				setGloableTopicLayout(holder, topic,
						AppResources.getDrawable(R.drawable.forum_tblock_notice));
			}
		}
		return convertView;
	}

	// 普通帖子样式设置
	private void setNormalTopicLayout(TopicHolder topicHolder,
			TopicBean mtopic) {
		if (topicHolder != null) {
			setTopicsAdditionalInfo(topicHolder, mtopic);
			setImgsOfTopic(topicHolder, mtopic);
		}
	}

	// 全局帖子样式设置
	private void setGloableTopicLayout(TopicHolder topicHolder, TopicBean mtopic,
			Drawable drawable) {
		// Global topics show only the title: the grid, content, info bar and badge bar are all
		// hidden.
		if (topicHolder != null) {
			topicHolder.imgGrid.setVisibility(View.GONE);

			topicHolder.imgGrid.setVisibility(View.GONE);

			topicHolder.content.setVisibility(View.GONE);

			topicHolder.re_topic_info_list.setVisibility(View.GONE);

			topicHolder.topic_icon_root.setVisibility(View.GONE);
			topicHolder.title.setText(mtopic.title);
		}
	}

	// 团队帖子样式设置
	private void setTeamsTopicLayout(TopicHolder topicHolder,
			TopicBean mtopic, Drawable drawable) {
		// setTopicsAdditionalInfo then sets topic_icon_root's visibility itself from the badge
		// flags.
		if (topicHolder != null) {
			topicHolder.topic_icon_root.setVisibility(View.GONE);
			setTopicsAdditionalInfo(topicHolder, mtopic);
			setImgsOfTopic(topicHolder, mtopic);
		}
	}

	// 设置帖子相关附加信息
	private void setTopicsAdditionalInfo(TopicHolder topicHolder,
			TopicBean mtopic) {
		if (topicHolder != null) {
			// Shown again explicitly, because a recycled row may come from a global layout that
			// hid these views.
			topicHolder.re_topic_info_list.setVisibility(View.VISIBLE);
			topicHolder.content.setVisibility(View.VISIBLE);

			// The badge bar appears if at least one flag is set. Each badge is then toggled on its
			// own, because recycled rows keep earlier visibility.
			if (mtopic.ismedical || mtopic.isessence || mtopic.isevent || mtopic.isTop) {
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

			TextView sender = topicHolder.sender;
			if (!TextUtils.isEmpty(mtopic.groupTitle)) {
				topicHolder.group_title.setVisibility(View.VISIBLE);
				Drawable persondrawable = AppResources
						.getDrawable(R.drawable.community_group);
				// setCompoundDrawables draws using the drawable's own bounds, so bounds are set to
				// its minimum size first; otherwise the icon would not show.
				persondrawable.setBounds(0, 0, persondrawable
						.getMinimumWidth(), persondrawable
						.getMinimumHeight());
				topicHolder.group_title
						.setCompoundDrawables(persondrawable, null, null, null);
				topicHolder.group_title.setText(mtopic.groupTitle);
			} else {
				topicHolder.group_title.setVisibility(View.GONE);
			}

			if (!TextUtils.isEmpty(mtopic.nick)) {
				Drawable persondrawable = AppResources
						.getDrawable(R.drawable.community_user);
				persondrawable.setBounds(0, 0, persondrawable
						.getMinimumWidth(), persondrawable
						.getMinimumHeight());
				sender.setCompoundDrawables(persondrawable, null, null, null);
				sender.setText(mtopic.nick);
				// Caps the nickname at 150 dip, measured in pixels for this screen.
				sender.setMaxWidth(Misc.dip2px(150.0F));
			} else {
				// Clears the icon and text so a recycled row does not keep the previous sender.
				sender.setCompoundDrawables(null, null, null, null);
				sender.setText("");
			}

			// 默认是要显示正方形的背景的，带附加信息的时候要隐藏
			if (!mtopic.showDivid) {
				topicHolder.divid_square.setVisibility(View.GONE);
				topicHolder.line.setVisibility(View.GONE);
			} else {
				topicHolder.divid_square.setVisibility(View.VISIBLE);
				topicHolder.line.setVisibility(View.VISIBLE);
				// Only a positive bgColor forces a white background; otherwise the divider keeps
				// the color set by the skin.
				if (mtopic.bgColor > 0) {
					topicHolder.divid_square
							.setBackgroundColor(Color.WHITE);
				}
			}
			topicHolder.content.setText(mtopic.content);
			// Sets the text again, as parsed HTML when isOnWhitelist is true, and hides the view
			// when the content is empty.
			changeTextViewStyle(topicHolder.content, mtopic.isOnWhitelist,
					mtopic.content);

			TextView posttime = topicHolder.posttime;
			if (TextUtils.isEmpty(mtopic.dateline)) {
				posttime.setVisibility(View.GONE);
			} else {
				posttime.setVisibility(View.VISIBLE);
				// The shown time is derived from both dateline and timestamp.
				posttime.setText(BaseDataProvider.getDisplayTime(
						mtopic.dateline, mtopic.timestamp));
			}
			if (StringsUtils.isEmpty(mtopic.replynum)) {
				topicHolder.replies.setVisibility(View.GONE);
			} else {
				topicHolder.replies.setVisibility(View.VISIBLE);
				topicHolder.replies.setText(mtopic.replynum);
			}
			if (StringsUtils.isEmpty(mtopic.viewnum)) {
				topicHolder.firstbrowse.setVisibility(View.GONE);
			} else {
				topicHolder.firstbrowse.setVisibility(View.VISIBLE);
				topicHolder.firstbrowse.setText(mtopic.viewnum);
			}
			// 问答、经验、投票
			int topicCategoryId = Misc.parseInt(mtopic.topicCategoryId, 0);
			if (0 != topicCategoryId && 8 != topicCategoryId) {
				if (topicCategoryId == 6) {
					topicHolder.subTitle.setText(R.string.topic_label_type_ask);
				} else if (topicCategoryId == 7) {
					topicHolder.subTitle.setText(R.string.topic_label_type_experience);
				} else if (topicCategoryId == 11) {
					topicHolder.subTitle.setText(R.string.topic_vote_type);
				} else {
					topicHolder.subTitle.setText("");
				}
			} else {
				topicHolder.subTitle.setText("");
			}
			topicHolder.title.setText(mtopic.title);
		}
	}

	private void setImgsOfTopic(TopicHolder topicHolder, TopicBean mtopic) {
		// && binds tighter than ||, so this reads (text-only setting on AND not on Wi-Fi) OR no
		// pictures. For example, with the setting on, mobile data, and 5 pictures, only text
		// shows; with the setting off, the grid shows. pictures must not be null.
		if (Settings.getBoolean("key_group_without_map_browse_mode")
				&& !NetStreamUtil.isWifiConnected(Base.getAppContext())
				|| mtopic.pictures.size() < 1) {
			// 在非wifi下只显示字，或者没有图片时，仅仅显示字
			topicHolder.imgGrid.setVisibility(View.GONE);
			topicHolder.imgGrid.setVisibility(View.GONE);
			topicHolder.content.setVisibility(View.VISIBLE);
		} else {
			// Text and images never show together. A new adapter is built on every bind, so the
			// grid always reflects this topic's pictures.
			topicHolder.content.setVisibility(View.GONE);
			topicHolder.imgGrid.setVisibility(View.VISIBLE);
			topicHolder.imgGrid.setVisibility(View.VISIBLE);
			topicHolder.imgGrid.setAdapter(new PicAdapter(mtopic.pictures));
		}
	}

	// 根据标记决定是否按html显示
	protected void changeTextViewStyle(TextView tv_content, boolean flag,
			String content) {
		// Visibility follows emptiness. HTML parsing happens only when the flag is set and content
		// is non-null.
		if (!TextUtils.isEmpty(content)) {
			tv_content.setVisibility(View.VISIBLE);
		} else {
			tv_content.setVisibility(View.GONE);
		}
		// 支持html
		if (flag && content != null) {
			CharSequence cSequence = Html.fromHtml(content);
			tv_content.setText(cSequence);
		} else {
			tv_content.setText(content);
		}
	}

	private void setSkin(View convertView, TopicHolder holder) {
		// Applies forum-skin colors by key to the row background, divider square, text views and
		// four divider lines, plus the selector drawable on ll_root.
		SkinManager.setSkinColor(convertView,
				SkinManager.SKIN_TYPE.FORUM_SKIN, "forum_contents_txt");
		SkinManager.setSkinColor(holder.divid_square,
				SkinManager.SKIN_TYPE.FORUM_SKIN,
				"forum_group_topic_divid_square");
		SkinManager.setSkinTextColor(holder.title,
				SkinManager.SKIN_TYPE.FORUM_SKIN, "forum_group_topic_title");
		SkinManager.setSkinTextColor(holder.content,
				SkinManager.SKIN_TYPE.FORUM_SKIN, "forum_group_topic_content");
		SkinManager.setSkinTextColor(holder.posttime,
				SkinManager.SKIN_TYPE.FORUM_SKIN, "forum_group_topic_bottom");
		SkinManager.setSkinTextColor(holder.replies,
				SkinManager.SKIN_TYPE.FORUM_SKIN, "forum_group_topic_bottom");
		SkinManager.setSkinTextColor(holder.sender,
				SkinManager.SKIN_TYPE.FORUM_SKIN, "forum_group_topic_bottom");
		SkinManager.setSkinTextColor(holder.group_title,
				SkinManager.SKIN_TYPE.FORUM_SKIN, "forum_group_topic_bottom");
		SkinManager.setSkinColor(holder.line, SkinManager.SKIN_TYPE.FORUM_SKIN,
				"forum_divider_gray");
		SkinManager.setSkinColor(holder.line2, SkinManager.SKIN_TYPE.FORUM_SKIN,
				"forum_divider_gray");
		SkinManager.setSkinColor(holder.line3, SkinManager.SKIN_TYPE.FORUM_SKIN,
				"forum_divider_gray");
		SkinManager.setSkinColor(holder.line4, SkinManager.SKIN_TYPE.FORUM_SKIN,
				"forum_divider_gray");
		SkinManager.setSkinDrawable(convertView.findViewById(R.id.ll_root),
				SkinManager.SKIN_TYPE.FORUM_SKIN, "forum_item_selector");
	}

	/**
	 * Feeds the thumbnail grid from the topic's picture list, showing at most four cells. The list
	 * must not be null.
	 */
	class PicAdapter extends BaseAdapter {
		private ArrayList<PictureItem> pics;

		public PicAdapter(ArrayList<PictureItem> pics) {
			this.pics = pics;
		}

		@Override
		public int getCount() {
			int count = pics.size();
			// Capped so the grid shows at most four cells: 2 pictures give 2, 4 give 4, and 9 give
			// 4.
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
				holder.pic = (RecyclingImageView) convertView
						.findViewById(R.id.pic_area_img);
				holder.picNum = (TextView) convertView
						.findViewById(R.id.topic_pic_area_txt_click);
				holder.relate_root = (RelativeLayout) convertView
						.findViewById(R.id.relate_root);
				// Both the image and the cell root are forced to the same imgWidth square. The
				// root uses AbsListView params because it is the grid's direct child.
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
						imgWidth, imgWidth);
				holder.pic.setLayoutParams(lp);
				AbsListView.LayoutParams rlp = new AbsListView.LayoutParams (
						imgWidth, imgWidth);
				holder.relate_root.setLayoutParams(rlp);

				convertView.setTag(holder);
			}

			TopicPicHolder holder = (TopicPicHolder) convertView.getTag();

			// The fourth cell also overlays the total count, for example "共9张" for nine pictures.
			// It appears even with exactly four pictures.
			if (position == 3) {
				holder.picNum.setVisibility(View.VISIBLE);
				holder.picNum.setText("共" + pics.size() + "张  ");
				// Always true here, since getCount only reaches position 3 when there are at least
				// four pictures. The fourth picture's thumbnail loads under the overlay.
				if (pics.size() > 3) {
					imageLoader.loadImage(
							PICOSSUtils.getThumbUrl(pics.get(3).thumbnail,
									imgWidth, imgWidth, 80, 1, 1), holder.pic,
							BitmapEffects.TopicPhotoEffect);
				}
			} else {
				// Hidden because a recycled cell may have been the fourth one with the overlay
				// showing.
				holder.picNum.setVisibility(View.GONE);
				imageLoader.loadImage(
						PICOSSUtils.getThumbUrl(pics.get(position).thumbnail,
								imgWidth, imgWidth, 80, 1, 1), holder.pic,
						BitmapEffects.TopicPhotoEffect);
			}
			return convertView;
		}
	}

	/**
	 * Cached views of one thumbnail cell, stored in the cell's tag.
	 */
	private class TopicPicHolder {
		RecyclingImageView pic;

		TextView picNum;

		RelativeLayout relate_root;
	}
}
