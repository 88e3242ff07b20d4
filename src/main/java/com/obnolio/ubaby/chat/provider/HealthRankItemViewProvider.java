/*
 * Binds a HealthRankItem to a row from R.layout.health_rank_item, with views cached in a Holder
 * tag after the first inflate. It sets the nickname, step info, days, the rank as an icon or text,
 * and a circular avatar loaded from a thumbnail URL. Unlike the other rank providers, it inflates
 * with View.inflate on the application context, so the LayoutInflater argument is not used. It
 * also places the default avatar as the image rather than the background.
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
import com.obnolio.libcore.util.Misc;
import com.obnolio.libcore.util.strings.PICOSSUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.model.chat.HealthRankItem;

public class HealthRankItemViewProvider implements IViewProvider {

	@Override
	public int getStateType() {
		// Returns type code 2, which differs from the 4 returned by the other rank providers.
		return 2;
	}

	@Override
	public View getItemView(View rootView, LayoutInflater mInflater, int position, Object data) {

		if (rootView == null) {
			// Inflated with the application context and no parent.
			rootView = View.inflate(ApplicationManager.getContext(), R.layout.health_rank_item, null);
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

		if(data!=null){
			HealthRankItem rankItem = (HealthRankItem) data;
			holdView.itemTitle.setText(""+rankItem.nick);
			holdView.msg.setText(""+rankItem.step_info);

			// A null or empty days value shows as "0".
			if (TextUtils.isEmpty(rankItem.days)) {
				holdView.itemSubTitle.setText("0");
			} else {
				holdView.itemSubTitle.setText(rankItem.days);
			}
			 
			// A non-zero icon resource becomes left_icon's background and the text view is hidden.
			// Otherwise the rank text shows and the icon is hidden.
			if(rankItem.rankIconResId != 0){
				 holdView.left_icon.setBackgroundResource(rankItem.rankIconResId);
				 holdView.left_icon.setVisibility(View.VISIBLE);
				 holdView.rankIcon.setVisibility(View.GONE);
			 }else {
				 holdView.rankIcon.setVisibility(View.VISIBLE);
				 holdView.left_icon.setVisibility(View.GONE);
				 holdView.rankIcon.setText(rankItem.rank);
			}
			 

			 if(!TextUtils.isEmpty(rankItem.avatar_path)){
				 //加载头像
				 String avatarUrl = PICOSSUtils.getThumbUrl(rankItem.avatar_path, Misc.dip2px(50),Misc.dip2px(50),100,1,1);
				 // The thumbnail is requested at Misc.dip2px(50) in each dimension. If getThumbUrl
				 // returns empty, no load starts and the image view keeps what it had.
				 if(!TextUtils.isEmpty(avatarUrl)) {
					 GlideLoadConfig config = GlideLoadConfig.parseBuilder(GlideUtils.defConfig).setCropCircle(true).setErrorResId(R.drawable.im_user_avatar_icon).build();
					 GlideUtils.loadStringRes(ApplicationManager.getContext(), holdView.head_iv, avatarUrl, config, null);
				 }
			 }else{
				 // Background and image are cleared, then the default bitmap is set as the image,
				 // so a reused row shows neither an old background nor an old avatar.
				 holdView.head_iv.setBackgroundDrawable(null);
			     holdView.head_iv.setImageDrawable(null);
				 holdView.head_iv.setImageDrawable(new BitmapDrawable(BitmapEffects.EMMessageIconEffect.getDefault()));
		     }
		}
		return rootView;
	}

	/**
	 * Cached child views of one row. This Holder is public, while the other providers declare
	 * theirs with package access.
	 */
	public class Holder {
		RecyclingImageView head_iv;
		TextView rankIcon;
		TextView itemTitle;
		TextView msg;
		TextView itemSubTitle;
		TextView left_icon;
	}
}
