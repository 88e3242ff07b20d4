/*
 * Binds a HealthRankItem to a row from R.layout.health_rank_item_self, reusing views cached in a
 * Holder tag after the first inflate. It fills in the nickname, step info, days, the rank as
 * either an icon or text, and the avatar. Unlike the other rank providers, it passes avatar_path
 * to the image loader unchanged instead of building a thumbnail URL.
 */
package com.obnolio.ubaby.chat.provider;

import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.obnolio.controller.utils.glide.GlideLoadConfig;
import com.obnolio.controller.utils.glide.GlideUtils;
import com.obnolio.controller.viewprovider.IViewProvider;
import com.obnolio.dayima.v2.effects.BitmapEffects;
import com.obnolio.libcore.cache.RecyclingImageView;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.model.chat.HealthRankItem;

public class HealthRankItem2ViewProvider implements IViewProvider {

	@Override
	public int getStateType() {
		// Returns type code 4, the same code as AnswerRankItemViewProvider.
		return 4;
	}

	@Override
	public View getItemView(View rootView, LayoutInflater mInflater,
			int position, Object data) {

		if (rootView == null) {
			rootView = mInflater.inflate(R.layout.health_rank_item_self, null);
			Holder mViewHohder = new Holder();
			mViewHohder.head_iv = (RecyclingImageView) rootView.findViewById(R.id.head_icon);
			mViewHohder.rankIcon = (TextView) rootView.findViewById(R.id.left_text);
			mViewHohder.itemTitle = (TextView) rootView.findViewById(R.id.group_titile);
			mViewHohder.msg = (TextView) rootView.findViewById(R.id.count_person);
			mViewHohder.itemSubTitle = (TextView) rootView.findViewById(R.id.right_text);
			mViewHohder.left_icon= (TextView) rootView.findViewById(R.id.left_icon);
			rootView.setTag(mViewHohder);

		}

		Holder holdView = (Holder) rootView.getTag();

		// Null data leaves the row as it was, including the previous item's texts and avatar.
		if (data != null) {
			HealthRankItem rankItem = (HealthRankItem) data;
			holdView.itemTitle.setText(""+rankItem.nick);
			holdView.msg.setText(""+rankItem.step_info);

			// A null or empty days value shows as "0"; any other value is shown unchanged.
			if (!TextUtils.isEmpty(rankItem.days)) {
				holdView.itemSubTitle.setText(rankItem.days);
			} else {
				holdView.itemSubTitle.setText(0+"");
			}
			
			// Exactly one of the two rank views is visible after this block. A non-zero icon
			// resource is used instead of the text.
			if(rankItem.rankIconResId != 0){
				holdView.left_icon.setBackgroundResource(rankItem.rankIconResId);
				holdView.left_icon.setVisibility(View.VISIBLE);
				holdView.rankIcon.setVisibility(View.GONE);
			}else {
				holdView.rankIcon.setVisibility(View.VISIBLE);
				holdView.left_icon.setVisibility(View.GONE);
				holdView.rankIcon.setText(rankItem.rank);
			}


			// Only a non-empty path is loaded. Otherwise the default bitmap is set as the
			// background and the image drawable is cleared.
			if(!TextUtils.isEmpty(rankItem.avatar_path)){
				//加载头像
				GlideLoadConfig	config= GlideLoadConfig.parseBuilder(GlideUtils.defConfig).setCropCircle(true).setErrorResId(R.drawable.im_user_avatar_icon).build();
				// Loaded circle-cropped with the default avatar as the error image; no placeholder
				// is configured.
				GlideUtils.loadStringRes(ApplicationManager.getContext(), holdView.head_iv, rankItem.avatar_path, config,null);
			}else{
				// The image is cleared first so the default bitmap set as the background is what
				// shows.
				holdView.head_iv.setImageDrawable(null);
				holdView.head_iv.setBackgroundDrawable(new BitmapDrawable(BitmapEffects.EMMessageIconEffect.getDefault()));
		    }
		}

		return rootView;
	}

	/**
	 * Child views of one row, cached as its tag.
	 */
	class Holder {
		RecyclingImageView head_iv;
		TextView rankIcon;
		TextView itemTitle;
		TextView msg;
		TextView itemSubTitle;
		TextView left_icon;
	}

}
