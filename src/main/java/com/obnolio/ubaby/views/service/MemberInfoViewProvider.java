/*
 * Builds one member row from an IdenInfoBean, showing the nickname, the level, the status text and
 * a round avatar. A row is inflated and given a MemberInfoHolder tag only when no view is passed
 * in for reuse. The avatar is loaded through Glide when the bean has a picture address, and
 * otherwise a default bitmap is shown that the provider creates once and then shares.
 */
package com.obnolio.ubaby.views.service;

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
import com.obnolio.ubaby.activity.self.IdenInfoBean;

/**
 * @description 成员信息
 */
public class MemberInfoViewProvider implements IViewProvider{
	/**
	 * Caches the member row's views so a reused row is bound without further lookups.
	 */
	class MemberInfoHolder {
		RecyclingImageView headIcon;
		TextView nick, levelTxt, userStatusTxt;
	}

	@Override
	public int getStateType() {
		return 0;
	}

	/**
	 * Built lazily on the first row without a picture and then reused for every later such row
	 * bound by this provider instance.
	 */
	private BitmapDrawable defaultIcon;

	@Override
	public View getItemView(View convertview, LayoutInflater inflater, int position, Object data) {
		MemberInfoHolder holder;
		if (convertview == null) {
			convertview = inflater.inflate(R.layout.self_identityinfo_member_item, null);
			holder = new MemberInfoHolder();
			holder.headIcon = (RecyclingImageView) convertview.findViewById(R.id.head_icon);
			holder.nick = (TextView) convertview.findViewById(R.id.nick);
			holder.levelTxt = (TextView) convertview.findViewById(R.id.levelTxt);
			holder.userStatusTxt = (TextView) convertview.findViewById(R.id.userStatusTxt);
			convertview.setTag(holder);
		}
		holder = (MemberInfoHolder) convertview.getTag();
		IdenInfoBean iden = (IdenInfoBean) data;
		holder.nick.setText(iden.nick);
		// The level is shown with a "Lv" prefix, so a levelTxt of 3 is displayed as "Lv3".
		holder.levelTxt.setText("Lv" + iden.levelTxt);
		holder.userStatusTxt.setText(iden.userStatusTxt);
		if (!TextUtils.isEmpty(iden.pic)) {
            // Copies the default Glide config and changes it to show the default head drawable
            // while loading and on failure, and to crop the image to a circle.
            GlideLoadConfig config = GlideLoadConfig.parseBuilder(GlideUtils.defConfig)
                    .setErrorResId(R.drawable.forum_acquiesce_head)
                    .setPlaceHolderResId(R.drawable.forum_acquiesce_head)
                    .setCropCircle(true).build();
            GlideUtils.loadStringRes(ApplicationManager.getContext(), holder.headIcon, iden.pic,config,null);
		} else {
			if (defaultIcon == null) {
				defaultIcon = new BitmapDrawable(BitmapEffects.GroupIconSquareEffect.getDefault());
			}
			holder.headIcon.setImageDrawable(defaultIcon);
		}
		
		return convertview;
	}

}
