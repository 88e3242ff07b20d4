/*
 * Binds the current user's own ranking row and reports view type 4, using the
 * health_rank_item_self layout. It sets the name, step info, day count and either a rank badge or
 * a rank number from a HealthRankItem. It then loads the avatar path with Glide, or shows the
 * effect bitmap as the background when there is no path. Child views are cached in a holder on the
 * tag when the row is first inflated.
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
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.model.chat.HealthRankItem;

public class HealthRankSelfItem implements ItemProvider {

	@Override
	public int getViewType() {
		return 4;
	}

	class HealthRankSelfHolder {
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
			convertView = inflater.inflate(R.layout.health_rank_item_self, null);

			HealthRankSelfHolder vh = new HealthRankSelfHolder();
			vh.headIcon = (RecyclingImageView) convertView.findViewById(R.id.head_icon);
			vh.leftText = (TextView) convertView.findViewById(R.id.left_text);
			vh.groupTitle = (TextView) convertView.findViewById(R.id.group_titile);
			vh.countPerson = (TextView) convertView.findViewById(R.id.count_person);
			vh.rightText = (TextView) convertView.findViewById(R.id.right_text);
			vh.leftIcon = (TextView) convertView.findViewById(R.id.left_icon);
			convertView.setTag(vh);
		}
		// The tag holds the holder, either set just above or left there when this view was first
		// inflated.
		HealthRankSelfHolder vh = (HealthRankSelfHolder) convertView.getTag();
		if (null != data) {
			HealthRankItem item = (HealthRankItem) data;
			// Appending "" shows a null value as "null" rather than throwing.
			vh.groupTitle.setText(item.nick + "");
			vh.countPerson.setText(item.step_info + "");
			// A null or empty days string becomes "0".
			if(TextUtils.isEmpty(item.days)){
				vh.rightText.setText("0");
			}else{
				vh.rightText.setText(item.days);
			}
			// Shows exactly one of badge and number; both are set in each branch so a recycled row
			// does not keep the old state.
			if (0 != item.rankIconResId) {
				vh.leftIcon.setBackgroundResource(item.rankIconResId);
				vh.leftIcon.setVisibility(View.VISIBLE);
				vh.leftText.setVisibility(View.GONE);
			} else {
				vh.leftText.setVisibility(View.VISIBLE);
				vh.leftIcon.setVisibility(View.GONE);
				vh.leftText.setText(item.rank);
			}
			

			// Passes avatar_path to Glide as given, without building a sized URL; animation is off
			// and the default avatar is shown on error.
			if (!TextUtils.isEmpty(item.avatar_path)) {
				ImageRequestOptions options = ImageRequestOptions.toBuilder(GlideImageLoader.defaultOptions)
						.setDontAnimate(true)
						.error(R.drawable.im_user_avatar_icon)
						.build();
			GlideImageLoader.load(ApplicationManager.getContext(), vh.headIcon, item.avatar_path, options, null);
		} else {
			// Clears the image, then sets the effect bitmap as the background so it shows through.
			vh.headIcon.setImageDrawable(null);
			vh.headIcon.setBackgroundDrawable(new BitmapDrawable(IconEffect.EMMessageIconEffect.getBitmap()));
		}		
		}
		return convertView;
	}
}
