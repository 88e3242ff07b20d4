/*
 * Binds one topic row: title, pinned icon, doctor, essence and event labels, a category label and
 * divider lines. The skin is reapplied only when the current forum skin style differs from the one
 * recorded on the holder. This lets a skin switch restyle each recycled row once instead of on
 * every bind. The title color is still chosen on every bind. The holder also carries ad views, and
 * the imageLoader field is used by TopicAdLoadCallback in the same package.
 */
package com.obnolio.dayima.v2.provider.impl.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.controller.skin.SkinResolver;
import com.obnolio.dayima.v2.R;
import com.obnolio.dayima.v2.model.impl.TopicBean;
import com.obnolio.dayima.v2.view.txtview.MixtureTextView;
import com.obnolio.libcore.cache.RecyclingImageView;
import com.obnolio.libcore.cache.image.ImageLoader;
import com.obnolio.libcore.util.MiscUtils;

public class TopicItemViewProvider implements ItemProvider {
	/**
	 * Package-private so TopicAdLoadCallback can show ad images through it; this class never
	 * assigns it.
	 */
	ImageLoader imageLoader;

	@Override
	public int getViewType() {
		return 0;
	}

	@Override
	public View getView(View view, LayoutInflater inflater, int groupIndex, Object data) {
		if (view == null) {
			ViewGroup vg = (ViewGroup) inflater.inflate(R.layout.group_topic_settop_item, null);
			TopicViewHolder holder = new TopicViewHolder();
			holder.adContainer = (LinearLayout) vg.findViewById(R.id.top_ad);
			holder.adImage = (RecyclingImageView) vg.findViewById(R.id.top_ad_iv);
			holder.topIcon = (ImageView) vg.findViewById(R.id.iv_top_topic);
			holder.docLabel = (TextView) vg.findViewById(R.id.iv_doc_topic);
			holder.essenceLabel = (TextView) vg.findViewById(R.id.iv_ess_topic);
			holder.activityLabel = (TextView) vg.findViewById(R.id.iv_ac_topic);
			holder.typeLabel = (TextView) vg.findViewById(R.id.iv_label_topic);
			holder.topLine = vg.findViewById(R.id.item_line);
			holder.groupLine = vg.findViewById(R.id.item_line2);
			holder.itemLine = vg.findViewById(R.id.itemline);
			holder.titleView = (MixtureTextView) vg.findViewById(R.id.group_topic_topic_title);
			vg.setTag(holder);
			view = vg;
		}

		TopicViewHolder holder = (TopicViewHolder) view.getTag();
		// A new holder's empty skinKey differs from any non-empty style name, so the first bind
		// always applies the skin.
		if (!SkinResolver.getForumSkinStyle().equals(holder.skinKey)) {
			applySkin(view, holder);
			holder.skinKey = SkinResolver.getForumSkinStyle();
		}
		// Dark style gives a near-white title (0xfff5f5f5); every other style gives 0xff333333.
		if (SkinResolver.getForumSkinStyle().equals(SkinResolver.SkinStyle.DARK.getStyleName())) {
			holder.titleView.setTextColor(0xfff5f5f5);
		} else {
			holder.titleView.setTextColor(0xff333333);
		}
		// With null data the row keeps its previous content.
		if (data != null) {
			bindTopic(holder, (TopicBean) data);
		}

		return view;
	}

	private void bindTopic(TopicViewHolder holder, TopicBean bean) {
		if (holder == null) {
			return;
		}
		synchronized (bean) {
			if (bean == null) {
				return;
			}
			// A hidden topIcon stays INVISIBLE so it keeps its space, while itemLine is removed
			// from layout with GONE.
			if (bean.isTop) {
				holder.itemLine.setVisibility(View.VISIBLE);
				holder.topIcon.setVisibility(View.VISIBLE);
			} else {
				holder.topIcon.setVisibility(View.INVISIBLE);
				holder.itemLine.setVisibility(View.GONE);
			}

			int visibility = bean.isGroup ? View.VISIBLE : View.GONE;
			holder.groupLine.setVisibility(visibility);
			if (bean.ismedical) {
				holder.docLabel.setVisibility(View.VISIBLE);
			} else {
				holder.docLabel.setVisibility(View.GONE);
			}
			if (bean.isessence) {
				holder.essenceLabel.setVisibility(View.VISIBLE);
			} else {
				holder.essenceLabel.setVisibility(View.GONE);
			}
			if (bean.isevent) {
				holder.activityLabel.setVisibility(View.VISIBLE);
			} else {
				holder.activityLabel.setVisibility(View.GONE);
			}

			holder.titleView.setTextSize(MiscUtils.dpToPx(17));
			holder.titleView.setText(bean.title);
			// A missing or unparseable id becomes 0. Ids 6, 7 and 11 set a string; every other id
			// clears the label.
			int typeId = MiscUtils.parseIntOr(bean.topicCategoryId, 0);
			if (typeId == 0 || 8 == typeId) {
				holder.typeLabel.setText("");
			} else if (typeId == 6) {
				holder.typeLabel.setText(R.string.topic_label_type_ask);
			} else if (typeId == 7) {
				holder.typeLabel.setText(R.string.topic_label_type_experience);
			} else if (typeId == 11) {
				holder.typeLabel.setText(R.string.topic_vote_type);
			} else {
				holder.typeLabel.setText("");
			}
		}
	}

	/**
	 * Sets the row background, the three divider colors and the root's selector drawable from the
	 * forum skin. It runs only when the style changes.
	 */
	private void applySkin(View view, TopicViewHolder holder) {
		SkinResolver.applyBackgroundColor(view, SkinResolver.SkinTarget.FORUM_SKIN, "forum_contents_txt");
		SkinResolver.applyBackgroundColor(holder.topLine, SkinResolver.SkinTarget.FORUM_SKIN, "forum_divider_gray");
		SkinResolver.applyBackgroundColor(holder.groupLine, SkinResolver.SkinTarget.FORUM_SKIN, "forum_divider_gray");
		SkinResolver.applyBackgroundColor(holder.itemLine, SkinResolver.SkinTarget.FORUM_SKIN, "forum_divider_gray");
		SkinResolver.applyBackgroundDrawable(view.findViewById(R.id.ll_root), SkinResolver.SkinTarget.FORUM_SKIN, "forum_item_selector");
	}

	class TopicViewHolder {
		ImageView topIcon;
		TextView docLabel, essenceLabel, activityLabel, typeLabel;
		View topLine, groupLine, itemLine;
		MixtureTextView titleView;
		LinearLayout adContainer;
		RecyclingImageView adImage;
		String skinKey = "";

		/**
		 * The private constructor lets only the enclosing provider create holders.
		 */
		private TopicViewHolder() {}
	}
}
