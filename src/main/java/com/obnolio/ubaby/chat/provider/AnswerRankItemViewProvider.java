/*
 * Binds one HealthRankItem to a row built from R.layout.answerrankself. The first call for a row
 * inflates the layout and caches its child views in a Holder kept as the view's tag, and later
 * calls with that row reuse them. Each bind writes the nickname, step info, days, the rank as
 * either an icon or text, and a circular avatar, so values from the row's previous item are
 * overwritten.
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

public class AnswerRankItemViewProvider implements IViewProvider {
	
	@Override
	public int getStateType() {
		// Returns the fixed type code 4, the same code that FoodDishItemViewProvider and
		// HealthRankItem2ViewProvider return.
		return 4;
	}

	@Override
	public View getItemView(View rootView, LayoutInflater mInflater,
			int position, Object data) {

		if(rootView == null){
			// Inflated with no parent, so the view is not attached here; the caller receives it as
			// the return value.
			rootView = mInflater.inflate(R.layout.answerrankself, null);
			Holder mViewHohder = new Holder();
			mViewHohder.head_iv = (RecyclingImageView) rootView.findViewById(R.id.head_icon);
			mViewHohder.rankIcon = (TextView) rootView.findViewById(R.id.left_text);
			mViewHohder.itemTitle = (TextView) rootView.findViewById(R.id.group_titile);
			mViewHohder.msg = (TextView) rootView.findViewById(R.id.count_person);
			mViewHohder.itemSubTitle = (TextView) rootView.findViewById(R.id.right_text);
			mViewHohder.left_icon= (TextView) rootView.findViewById(R.id.left_icon);
               
			rootView.setTag(mViewHohder);
			
		}
		
		// This works for both fresh and reused rows because each inflated row gets its Holder tag
		// before this line.
		Holder holdView = (Holder) rootView.getTag();
		
		// With null data the row is returned as it is and keeps whatever it showed before.
		if(data!=null){
			HealthRankItem rankItem = (HealthRankItem) data;
			// If nick is a null reference, concatenating with an empty string shows the text
			// "null" instead of throwing.
			holdView.itemTitle.setText(""+rankItem.nick);
			holdView.msg.setText(""+rankItem.step_info);
			
			// Null or empty days shows as "0".
			if (TextUtils.isEmpty(rankItem.days)) {
				holdView.itemSubTitle.setText("0");
			} else {
				holdView.itemSubTitle.setText(rankItem.days);
			}
			
			// A non-zero resource id shows the rank as a background image and hides the text view,
			// while zero falls back to the rank text. Both views' visibility is set every time
			// because a reused row may have shown the other one.
			if(rankItem.rankIconResId != 0){
				holdView.left_icon.setBackgroundResource(rankItem.rankIconResId);
				holdView.left_icon.setVisibility(View.VISIBLE);
				holdView.rankIcon.setVisibility(View.GONE);
			}else {
				holdView.rankIcon.setVisibility(View.VISIBLE);
				holdView.left_icon.setVisibility(View.GONE);
				holdView.rankIcon.setText(rankItem.rank);
			}

			// Circle crop on top of the default config, with the default avatar as the error
			// image.
			GlideLoadConfig config= GlideLoadConfig.parseBuilder(GlideUtils.defConfig).setCropCircle(true).setErrorResId(R.drawable.im_user_avatar_icon).build();
			// An empty avatar path sets the default bitmap as the background and clears the
			// image left from a recycled row.
			if(TextUtils.isEmpty(rankItem.avatar_path)){
				holdView.head_iv.setBackgroundDrawable(new BitmapDrawable(BitmapEffects.EMMessageIconEffect.getDefault()));
				holdView.head_iv.setImageDrawable(null);
			}else {
				// Requests a thumbnail of the path from PICOSSUtils at Misc.dip2px(50) in each
				// dimension and loads it into the same image view.
				GlideUtils.loadStringRes(ApplicationManager.getContext(), holdView.head_iv, PICOSSUtils.getThumbUrl(rankItem.avatar_path, Misc.dip2px(50),Misc.dip2px(50),100,1,1), config,null);
			}
		}
		return rootView;
	}
	
	
	/**
	 * Caches one row's child views so binding skips repeated findViewById lookups.
	 */
	class Holder{
		RecyclingImageView head_iv;
		TextView rankIcon;
		TextView itemTitle;
		TextView msg;
		TextView itemSubTitle;
		TextView left_icon;
	}
	
	

}
