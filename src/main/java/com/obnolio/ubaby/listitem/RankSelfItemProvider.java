/*
 * Renders the user's own row in a health ranking list. The row shows a nickname, step info, a day
 * count, a rank drawn either as an icon or as text, and a rounded avatar. Like the other
 * providers, it inflates once, caches views in a tag holder and reuses them. For a null item it
 * returns the view untouched.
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

public class RankSelfItemProvider implements ItemProvider {
	
	@Override
	public View getView(View convertView, LayoutInflater infater,
			int position, Object object) {
		if (convertView == null) {
			convertView = infater.inflate(R.layout.xmpointrankself, null);
			RankSelfViewHolder view_Holder = new RankSelfViewHolder();
			view_Holder.headIcon = ((RecyclingImageView) convertView
					.findViewById(R.id.head_icon));
			view_Holder.leftText = ((TextView) convertView
					.findViewById(R.id.left_text));
			view_Holder.groupTitle = ((TextView) convertView
					.findViewById(R.id.group_titile));
			view_Holder.countPerson = ((TextView) convertView
					.findViewById(R.id.count_person));
			view_Holder.rightText = ((TextView) convertView
					.findViewById(R.id.right_text));
			view_Holder.rankIcon = ((TextView) convertView
					.findViewById(R.id.left_icon));
			convertView.setTag(view_Holder);
		}
		RankSelfViewHolder viewHolder = (RankSelfViewHolder) convertView.getTag();
		if (object != null) {
			HealthRankItem ci = (HealthRankItem) object;
			// Concatenating with an empty string turns a null nick or step value into the text
			// "null" rather than throwing.
			viewHolder.groupTitle.setText("" + ci.nick);
			viewHolder.countPerson.setText(""+ci.step_info);
			// A null or empty day count shows as "0".
			if(TextUtils.isEmpty(ci.days)){
				viewHolder.rightText.setText("0");
			}else{
				viewHolder.rightText.setText(ci.days);
			}
			// A nonzero drawable id means an icon rank, and zero falls back to the rank text. Each
			// branch sets both views' visibility so a recycled row does not keep the other mode.
			if(ci.rankIconResId!=0){
				viewHolder.rankIcon.setBackgroundResource(ci.rankIconResId);
				viewHolder.rankIcon.setVisibility(View.VISIBLE);
				viewHolder.leftText.setVisibility(View.GONE);
			}else{
				viewHolder.leftText.setVisibility(View.VISIBLE);
				viewHolder.rankIcon.setVisibility(View.GONE);
				viewHolder.leftText.setText(ci.rank);
			}
			// Copies the default loader options and adds rounded corners plus the avatar
			// placeholder, rebuilt on every bind.
			ImageRequestOptions mOption=ImageRequestOptions.toBuilder(GlideImageLoader.defaultOptions).setRoundedCorners(true).placeholder(R.drawable.im_user_avatar_icon).build();
			if(!TextUtils.isEmpty(ci.avatar_path)){
				// Requests a URL sized to 50dp square converted to pixels, and the remaining
				// numeric arguments go to the link builder as they stand.
				GlideImageLoader.load(ApplicationManager.getContext(),viewHolder.headIcon,LinkBuilder.buildSizedUrl(ci.avatar_path, MiscUtils.dpToPx(50.0f), MiscUtils.dpToPx(50.0f),100,1,1), mOption,null);
			}else{
				// With no avatar path, the image is cleared so a recycled avatar does not linger,
				// and a bitmap from the message icon effect becomes the background instead.
				viewHolder.headIcon.setImageDrawable(null);
				viewHolder.headIcon.setBackgroundDrawable(new BitmapDrawable(IconEffect.EMMessageIconEffect.getBitmap()));
			}
		}
		return convertView;
	}

	@Override
	public int getViewType() {
		return 4;
	}

	class RankSelfViewHolder {
		RecyclingImageView headIcon;
		TextView leftText;
		TextView groupTitle;
		TextView countPerson;
		/**
		 * A TextView whose background, not its text, carries the rank drawable.
		 */
		TextView rankIcon;
		TextView rightText;
	}

}
