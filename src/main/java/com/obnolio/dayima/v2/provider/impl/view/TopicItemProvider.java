/*
 * Renders topic rows for a list. getView caches child views in a TopicHolder and picks a binding
 * from the topic's settop value: normal, with-icon or sticky. Normal and with-icon rows go through
 * bindTopicInfo, which sets tag badges, dividers, content as text or HTML, time, reply and view
 * counts and a prefixed title, and through bindPictures, which shows either the text content or a
 * grid of up to four thumbnails via PictureGridAdapter. Sticky rows keep only the title and a
 * notice icon. Grid cells are squares whose side, itemSize, is computed once in the constructor
 * from the screen width.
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

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.controller.utils.AppResources;
import com.obnolio.dayima.v2.R;
import com.obnolio.dayima.v2.activity.Base;
import com.obnolio.dayima.v2.iconeffect.IconEffect;
import com.obnolio.dayima.v2.model.PictureItem;
import com.obnolio.dayima.v2.model.impl.TopicBean;
import com.obnolio.dayima.v2.provider.BaseDataProvider;
import com.obnolio.dayima.v2.view.forum.AddImgGridView;
import com.obnolio.libcore.cache.RecyclingImageView;
import com.obnolio.libcore.cache.image.ImageLoader;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.NetworkUtils;
import com.obnolio.libcore.util.text.LinkBuilder;
import com.obnolio.libcore.util.text.StringUtils;

import java.util.ArrayList;

public class TopicItemProvider implements ItemProvider {
	/**
	 * Side of each thumbnail cell in pixels; it is set once by setItemSize in the constructor, so
	 * a later change in screen width does not resize cells.
	 */
	private int itemSize;
	private ImageLoader imageLoader;

	public TopicItemProvider() {
		setItemSize();
		imageLoader = new ImageLoader(ApplicationManager.getContext());
	}

	/**
	 * View cache stored as the row tag, so lookups happen only when a row is first inflated.
	 */
	private class TopicHolder {
		TextView senderView;
		TextView postTimeView;
		TextView replyCountView; // 回复
		TextView viewCountView; // 访问
		TextView titleView; // 标题
		TextView contentView; // 内容
		AddImgGridView imageGrid; // 图片
		ImageView topIconView; // 置顶
		String unusedText = "";
		RelativeLayout infoRoot; // 信息
		RelativeLayout iconRoot;
		TextView docTagView; // 医生标签
		TextView essenceTagView;// 精华标签
		TextView eventTagView;// 活动标签
		TextView dividerView;
		View lineView;
		View line2View;
		View line3View;
	}

	/**
	 * Clears the top icon before binding, so a reused row that was sticky or with-icon does not
	 * keep its icon.
	 */
	private void bindNormalTopic(TopicHolder tag, TopicBean t) {
		if (tag != null) {
			tag.topIconView.setVisibility(View.GONE);
			tag.topIconView.setBackgroundDrawable(null);
			bindTopicInfo(tag, t);
			bindPictures(tag, t);
		}
	}

	/**
	 * Hides content, pictures, info and badges, leaving only the notice icon and the raw title,
	 * without the type prefix that bindTitle adds.
	 */
	private void bindStickyTopic(TopicHolder tag, TopicBean t, Drawable topIcon) {
		if (tag != null) {
			tag.imageGrid.setVisibility(View.GONE);
			tag.imageGrid.setVisibility(View.GONE);
			tag.contentView.setVisibility(View.GONE);
			tag.infoRoot.setVisibility(View.GONE);
			tag.iconRoot.setVisibility(View.GONE);
			tag.topIconView.setVisibility(View.VISIBLE);
			tag.topIconView.setBackgroundDrawable(topIcon);
			tag.titleView.setText(t.title);
		}
	}

	/**
	 * Used when settop is "1". The tag row is hidden first, but bindTopicInfo shows it again if
	 * any of the medical, essence or event flags is set. A null topIcon hides the top icon, and
	 * getView passes null.
	 */
	private void bindTopicWithIcon(TopicHolder tag, TopicBean t, Drawable topIcon) {
		if (tag != null) {
			tag.iconRoot.setVisibility(View.GONE);

			if (topIcon != null) {
				tag.topIconView.setVisibility(View.VISIBLE);
				tag.topIconView.setBackgroundDrawable(topIcon);
			} else {
				tag.topIconView.setVisibility(View.GONE);
				tag.topIconView.setBackgroundDrawable(null);
			}

			bindTopicInfo(tag, t);
			bindPictures(tag, t);
		}
	}

	private void bindTopicInfo(TopicHolder tag, TopicBean t) {
		if (tag != null) {
			// Shows again the views that bindStickyTopic hides, so a reused sticky row is
			// restored.
			tag.infoRoot.setVisibility(View.VISIBLE);
			tag.contentView.setVisibility(View.VISIBLE);

			// The badge row appears if any flag is set, and each badge is then toggled on its own
			// flag.
			if (t.ismedical || t.isessence || t.isevent) {
				tag.iconRoot.setVisibility(View.VISIBLE);

				if (t.ismedical) {
					tag.docTagView.setVisibility(View.VISIBLE);
				} else {
					tag.docTagView.setVisibility(View.GONE);
				}

				if (t.isessence) {
					tag.essenceTagView.setVisibility(View.VISIBLE);
				} else {
					tag.essenceTagView.setVisibility(View.GONE);
				}

				if (t.isevent) {
					tag.eventTagView.setVisibility(View.VISIBLE);
				} else {
					tag.eventTagView.setVisibility(View.GONE);
				}
			} else {
				tag.iconRoot.setVisibility(View.GONE);
			}

			// Only hides the divider and line; nothing here shows them again on a reused row.
			if (!t.showDivid) {
				tag.dividerView.setVisibility(View.GONE);
				tag.lineView.setVisibility(View.GONE);
			}

			tag.contentView.setText("" + t.content);

			// Replaces the text set just above, and also hides the view when the content is empty.
			setTextMaybeHtml(tag.contentView, t.isOnWhitelist, t.content);
			tag.postTimeView.setText(BaseDataProvider.getDisplayTime(t.dateline, t.timestamp));
			// 回复
			if (StringUtils.isEmpty(t.replynum)) {
				// An empty count hides its view instead of showing a blank.
				tag.replyCountView.setVisibility(View.GONE);
			} else {
				tag.replyCountView.setVisibility(View.VISIBLE);
				tag.replyCountView.setText(t.replynum);

			}
			if (StringUtils.isEmpty(t.viewnum)) {
				tag.viewCountView.setVisibility(View.GONE);
			} else {
				tag.viewCountView.setVisibility(View.VISIBLE);
				tag.viewCountView.setText(t.viewnum);

			}
			bindTitle(tag, t);
		}
	}

	/**
	 * Builds the title from itemType. "1" uses the topic-type label, a space and the title; "2" to
	 * "4" use fixed prefixes. Any other type leaves title empty, so the plain title is shown.
	 */
	private void bindTitle(TopicHolder tag, TopicBean t) {
		String topicTypeId = t.topicTypeId;
		String topicTypeLabel = topicTypeLabel(topicTypeId);
		String itemType = t.itemType;
		String title = "";
		if ("1".equals(itemType)) {
			title = topicTypeLabel + " " + t.title;
		}
		if ("2".equals(itemType)) {
			title = "[知识]" + t.title;
		}

		if ("3".equals(itemType)) {
			title = "[专题]" + t.title;
		}

		if ("4".equals(itemType)) {
			title = "[日记]" + t.title;
		}
		// Grays the first 4 characters, which is the length of each bracketed prefix. For example,
		// itemType "2" with title "Hi" gives "[知识]Hi" with "[知识]" gray. A type "1" topic with an
		// empty label gives " Hi", which does not start with "[", so the unprefixed title is used.
		if (title.startsWith("[")) {
			SpannableString s = new SpannableString(title);
			ForegroundColorSpan style = new ForegroundColorSpan(Color.GRAY);
			s.setSpan(style, 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);// 在字符串给定的区间内应用给定的 CharacterStyle 对象

			tag.titleView.setText(s);
		} else {
			tag.titleView.setText(t.title);
		}
	}

	/**
	 * Only "6", "7" and "11" produce a label; "0", "8" and any other id give an empty string.
	 */
	private String topicTypeLabel(String topicTypeId) {
		String label = "";
		if ("0".equals(topicTypeId)) {
			label = "";
		}
		if ("6".equals(topicTypeId)) {
			label = "[问答]";
		}
		if ("7".equals(topicTypeId)) {
			label = "[经验]";
		}
		if ("8".equals(topicTypeId)) {
			label = "";
		}
		if ("11".equals(topicTypeId)) {
			label = "[投票]";
		}
		return label;
	}

	private void bindPictures(TopicHolder tag, TopicBean t) {
		// Shows text instead of pictures when the no-image browsing preference is on and Wi-Fi is
		// off, or when the topic has no pictures.
		if ((PrefsHelper.getBoolean("key_group_without_map_browse_mode")
				&& !NetworkUtils.isWifiConnected(Base.getTopActivity()))
				|| t.pictures.size() < 1) {
			tag.imageGrid.setVisibility(View.GONE);
			tag.imageGrid.setVisibility(View.GONE);
			tag.contentView.setVisibility(View.VISIBLE);
		} else {
			// Content text and picture grid are mutually exclusive; a new adapter is attached on
			// every bind.
			tag.contentView.setVisibility(View.GONE);
			tag.imageGrid.setVisibility(View.VISIBLE);
			tag.imageGrid.setVisibility(View.VISIBLE);
			tag.imageGrid.setAdapter(new PictureGridAdapter(t.pictures));
		}
	}

	/**
	 * 判断文字还是HTML
	 */
	protected void setTextMaybeHtml(TextView textView, boolean isOnWhitelist, String temp) {

		// An empty or null string hides the view.
		if (!TextUtils.isEmpty(temp)) {
			textView.setVisibility(View.VISIBLE);
		} else {
			textView.setVisibility(View.GONE);
		}

		// Only whitelisted content is parsed as HTML; anything else is shown literally, tags
		// included.
		if (isOnWhitelist && temp != null) {
			textView.setText(Html.fromHtml(temp));
		} else {
			textView.setText(temp);
		}
	}

	@Override
	public int getViewType() {
		return 0;
	}

	@Override
	public View getView(View view, LayoutInflater mInflater, int position, Object item) {
		if (view == null) {
			view = (ViewGroup) mInflater.inflate(R.layout.friends_topic_list_item, null);
			TopicHolder holder = new TopicHolder();
			holder.senderView = (TextView) view.findViewById(R.id.group_topic_sender);
			holder.postTimeView = (TextView) view.findViewById(R.id.group_topic_post_time);
			holder.replyCountView = (TextView) view.findViewById(R.id.group_topic_replies);
			holder.viewCountView = (TextView) view.findViewById(R.id.group_topic_first_browse);
			holder.titleView = (TextView) view.findViewById(R.id.group_topic_topic_title);
			holder.contentView = (TextView) view.findViewById(R.id.topic_content);
			holder.imageGrid = (AddImgGridView) view.findViewById(R.id.topic_list_img_grid);
			holder.infoRoot = (RelativeLayout) view.findViewById(R.id.re_topic_info_list);
			holder.iconRoot = (RelativeLayout) view.findViewById(R.id.topic_icon_root);
			holder.dividerView = (TextView) view.findViewById(R.id.divid_square);
			holder.topIconView = (ImageView) view.findViewById(R.id.iv_top_topic);
			holder.docTagView = (TextView) view.findViewById(R.id.iv_doc_topic);
			holder.essenceTagView = (TextView) view.findViewById(R.id.iv_ess_topic);
			holder.eventTagView = (TextView) view.findViewById(R.id.iv_ac_topic);
			holder.lineView = view.findViewById(R.id.itemline);
			holder.line2View = view.findViewById(R.id.itemline2);
			holder.line3View = view.findViewById(R.id.itemline3);
			view.setTag(holder);
		}
		TopicHolder holder = (TopicHolder) view.getTag();
		if (item != null) {
			TopicBean t = (TopicBean) item;
			// "0".endsWith(settop) is true only for "0" or "", so with this receiver order the
			// checks act like equality. Any other value, such as "3", matches no branch, and the
			// row keeps its previous binding.
			if ("0".endsWith(t.settop) || "".equals(t.settop)) {
				bindNormalTopic(holder, t);
			} else if ("1".endsWith(t.settop)) {
				// The null icon makes bindTopicWithIcon hide the top icon.
				bindTopicWithIcon(holder, t, null);
			} else if ("2".endsWith(t.settop)) {
				bindStickyTopic(holder, t, AppResources.getDrawable(R.drawable.forum_tblock_notice));
			}
		}
		return view;
	}

	/**
	 * Adapts a topic's pictures to the grid and shows at most four cells.
	 */
	class PictureGridAdapter extends BaseAdapter {
		private ArrayList<PictureItem> pictures;

		public PictureGridAdapter(ArrayList<PictureItem> pictures) {
			this.pictures = pictures;
		}

		@Override
		public int getCount() {
			int size = pictures.size();
			// Counts of 0 to 3 stay as they are, and anything larger is capped at 4; 7 pictures
			// give 4 cells.
			if (size > 3) {
				size = 4;
			}
			return size;
		}

		@Override
		public Object getItem(int position) {
			return pictures.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = MiscUtils.inflateView(R.layout.topic_pic_list_item);
				PictureHolder holder = new PictureHolder();
				holder.pictureImage = (RecyclingImageView) convertView.findViewById(R.id.pic_area_img);
				holder.countText = (TextView) convertView.findViewById(R.id.topic_pic_area_txt_click);
				holder.overlayLayout = (RelativeLayout) convertView.findViewById(R.id.relate_root);
				// Both the image and its container are sized to the itemSize square, so every cell
				// matches the width-based grid.
				RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(itemSize, itemSize);
				holder.pictureImage.setLayoutParams(param);
				AbsListView.LayoutParams param_r = new AbsListView.LayoutParams(itemSize, itemSize);
				holder.overlayLayout.setLayoutParams(param_r);
				convertView.setTag(holder);
			}
			PictureHolder holder = (PictureHolder) convertView.getTag();
			// The fourth cell also shows the total count; with 7 pictures it reads "共7张" over the
			// fourth thumbnail.
			if (position == 3) {
				holder.countText.setVisibility(View.VISIBLE);
				holder.countText.setText("共" + pictures.size() + "张  ");
				if (pictures.size() > 3) {
					imageLoader.loadImage(
							LinkBuilder.buildThumbnailUrl(pictures.get(3).thumbnail, itemSize, itemSize, 80, 1, 1),
							holder.pictureImage, IconEffect.TopicPhotoEffect);
				}
			} else {
				holder.countText.setVisibility(View.GONE);
				// Cells 0 to 2 request a thumbnail sized to itemSize for the picture at their own
				// position.
				imageLoader.loadImage(
						LinkBuilder.buildThumbnailUrl(pictures.get(position).thumbnail, itemSize, itemSize, 80, 1, 1),
						holder.pictureImage, IconEffect.TopicPhotoEffect);
			}
			return convertView;
		}
	}

	private class PictureHolder {
		RecyclingImageView pictureImage;
		TextView countText;
		RelativeLayout overlayLayout;
	}

	/**
	 * Takes three fixed dp widths off the screen width and divides the rest by 4 with integer
	 * division. For example, a 1080px screen with 210px of deductions gives 870 / 4 = 217.
	 */
	private void setItemSize() {
		int grids = 4;
		int padding = MiscUtils.dpToPxDouble(21.33333333333334D);
		int between = MiscUtils.dpToPxDouble(25.333333334D);
		int computeSize = (MiscUtils.getScreenWidth() - padding - between - MiscUtils.dpToPx(24.f)) / grids;
		itemSize = computeSize;
	}
}
