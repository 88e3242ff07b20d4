/*
 * Binds one ranking row and reports view type 4 to the adapter. getView inflates the
 * answerrankself layout once and keeps its child views in a holder stored as the view's tag. On
 * every call it rebinds that holder from a HealthRankItem: name, step info, day count, a rank
 * badge or rank number, and an avatar. A null data object leaves a recycled row showing whatever
 * it last held.
 */
package com.obnolio.ubaby.listitem;

import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.controller.utils.glide.GlideImageLoader;
import com.obnolio.controller.utils.glide.ImageRequestOptions;
import com.obnolio.dayima.v2.iconeffect.IconEffect;
import com.obnolio.libcore.cache.RecyclingImageView;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.text.LinkBuilder;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.model.chat.HealthRankItem;

public class AnswerRankSelfItem implements ItemProvider {

	@Override
	public int getViewType() {
		return 4;
	}

	/**
	 * Built once per inflated row so rebinding skips findViewById; each field maps to an id in the
	 * layout, including group_titile as spelled there.
	 */
	class AnswerRankSelfHolder {
		RecyclingImageView headIcon; // 头像
		TextView leftText; // 左边次序数字
		TextView groupTitle;
		TextView countPerson;
		TextView rightText;
		TextView leftIcon;
	}

	@Override
	public View getView(View convertView, LayoutInflater inflater, int position, Object data) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.answerrankself, null);

			AnswerRankSelfHolder vh = new AnswerRankSelfHolder();
			vh.headIcon = (RecyclingImageView) convertView.findViewById(R.id.head_icon);
			vh.leftText = (TextView) convertView.findViewById(R.id.left_text);
			vh.groupTitle = (TextView) convertView.findViewById(R.id.group_titile);
			vh.countPerson = (TextView) convertView.findViewById(R.id.count_person);
			vh.rightText = (TextView) convertView.findViewById(R.id.right_text);
			vh.leftIcon = (TextView) convertView.findViewById(R.id.left_icon);
			convertView.setTag(vh);
		}
		// Every row that reaches here carries a holder, either set just above or left on the tag
		// by an earlier inflate.
		AnswerRankSelfHolder vh = (AnswerRankSelfHolder) convertView.getTag();
		if (null != data) {
			HealthRankItem item = (HealthRankItem) data;
			// Appending "" turns a null nick or step_info into the text "null" instead of
			// throwing.
			vh.groupTitle.setText(item.nick + "");
			vh.countPerson.setText(item.step_info + "");
			// A null or empty days string is shown as "0".
			if (TextUtils.isEmpty(item.days)) {
				vh.rightText.setText("0");
			} else {
				vh.rightText.setText(item.days);
			}
			// A nonzero resource id means a badge image replaces the number. Both visibilities are
			// set in each branch because a recycled row keeps the previous one.
			if (0 != item.rankIconResId) {
				vh.leftIcon.setBackgroundResource(item.rankIconResId);
				vh.leftIcon.setVisibility(View.VISIBLE);
				vh.leftText.setVisibility(View.GONE);
			} else {
				vh.leftText.setVisibility(View.VISIBLE);
				vh.leftIcon.setVisibility(View.GONE);
				vh.leftText.setText(item.rank);
			}

			// Copies the shared default options, turns off the load animation and falls back to
			// the default avatar drawable when loading fails.
			ImageRequestOptions options = ImageRequestOptions.toBuilder(GlideImageLoader.defaultOptions)
					.setDontAnimate(true)
					.error(R.drawable.im_user_avatar_icon)
					.build();
			// With no avatar path, the image is cleared and the effect bitmap is set as the
			// background instead.
			if (TextUtils.isEmpty(item.avatar_path)) {
				vh.headIcon.setImageDrawable(null);
				vh.headIcon.setBackgroundDrawable(new BitmapDrawable(IconEffect.EMMessageIconEffect.getBitmap()));
			} else {
				 // Asks LinkBuilder for a version of the avatar sized 50 dp square, converted to
				 // pixels by dpToPx; the other arguments are passed through unchanged.
				 String imgurl = LinkBuilder.buildSizedUrl(item.avatar_path, MiscUtils.dpToPx(50), MiscUtils.dpToPx(50), 100, 1, 1);
				 GlideImageLoader.load(ApplicationManager.getContext(), vh.headIcon, imgurl, options, null);
			}
		}

		return convertView;
	}
}
