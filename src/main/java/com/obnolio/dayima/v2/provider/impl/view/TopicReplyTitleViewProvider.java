/*
 * Shows a section title from AdBean.content in the topic reply list. isShowMore chooses between
 * two styles. With it set, the row gets the skinned selector and title color and the icon is
 * hidden. Otherwise the icon is shown, the text is 0xff3cd3db and the row gets a skinned
 * background. Divider colors are reapplied from the skin on every bind.
 */
package com.obnolio.dayima.v2.provider.impl.view;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.controller.skin.SkinResolver;
import com.obnolio.dayima.v2.R;
import com.obnolio.dayima.v2.model.impl.AdBean;

public class TopicReplyTitleViewProvider implements ItemProvider {
	@Override
	public int getViewType() {
		return 0;
	}

	@Override
	public View getView(View view, LayoutInflater inflater, int groupIndex, Object data) {
		// A new row gets a new holder; a recycled row reads its holder back from the tag.
		TitleHolder holder = null;
		if (view == null) {
			ViewGroup vg = (ViewGroup) inflater.inflate(R.layout.topic_reply_list_title_item, null);
			holder = new TitleHolder();
			holder.titleText = (TextView) vg.findViewById(R.id.group_topic_reply_title);
			holder.topLine = vg.findViewById(R.id.topItemLine);
			holder.bottomLine = vg.findViewById(R.id.bottomItemLine);
			holder.dividerSquare = vg.findViewById(R.id.divid_square);
			holder.titleIcon = vg.findViewById(R.id.title_icon_iv);
			vg.setTag(holder);
			view = vg;
		} else {
			holder = (TitleHolder) view.getTag();
		}

		AdBean bean = (AdBean) data;
		// Null data or empty content skips the title and its styling, leaving whatever the
		// recycled row showed. The dividers are still skinned below.
		if (bean != null && !TextUtils.isEmpty(bean.content)) {
			holder.titleText.setText(bean.content);
			if (bean.isShowMore) {
				SkinResolver.applyBackgroundDrawable(view.findViewById(R.id.ll_root), SkinResolver.SkinTarget.FORUM_SKIN, "forum_item_selector");
				SkinResolver.applyTextColor(holder.titleText, SkinResolver.SkinTarget.FORUM_SKIN, "forum_group_topic_title");
				holder.titleIcon.setVisibility(View.GONE);
			} else {
				holder.titleIcon.setVisibility(View.VISIBLE);
				holder.titleText.setTextColor(0xff3cd3db);
				SkinResolver.applyBackgroundColor(view.findViewById(R.id.ll_root), SkinResolver.SkinTarget.FORUM_SKIN, "topic_table_title_f5ffff");
			}
		}
		// The tag holds the same holder object as the local variable. The skin is applied on every
		// bind, with no check for an unchanged style.
		applySkin((TitleHolder) view.getTag(), view);
		return view;
	}

	private void applySkin(TitleHolder holder, View view) {
		SkinResolver.applyBackgroundColor(holder.dividerSquare, SkinResolver.SkinTarget.FORUM_SKIN, "forum_group_topic_divid_square");
		SkinResolver.applyBackgroundColor(holder.topLine, SkinResolver.SkinTarget.FORUM_SKIN, "forum_divider_gray");
		SkinResolver.applyBackgroundColor(holder.bottomLine, SkinResolver.SkinTarget.FORUM_SKIN, "forum_divider_gray");
	}

	/**
	 * View references for one title row, stored as the row's tag.
	 */
	private class TitleHolder {
		TextView titleText;
		View dividerSquare, topLine, bottomLine, titleIcon;
	}
}
