/*
 * Reuses the row view through a ViewHolder kept in its tag and loads the banner with one Glide
 * config created on the first bind. On every bind with data it sends one self statistic plus one
 * third-party hit for the monitor link and one for each impression tracker, so a row that scrolls
 * back into view is reported again.
 */
package com.obnolio.ubaby.activity.newshopmall;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnolio.controller.apinew.manager.UserAPIManager;
import com.obnolio.controller.utils.glide.GlideLoadConfig;
import com.obnolio.controller.utils.glide.GlideUtils;
import com.obnolio.controller.viewprovider.IViewProvider;
import com.obnolio.libcore.util.Misc;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.model.shoppingguide.HomeGuideListBean;

/**
 * Binds one advert row (prod_type "3"): banner and title, and reports the exposure each time the
 * row is bound.
 */
public class NSpecialAdvertViewProvider implements IViewProvider {

	/**
	 * Fixed when the provider is created: the screen width less 15dp.
	 */
	int imgWidth = Misc.getScreenWidth() - Misc.dip2px(15);
	GlideLoadConfig config;

	/**
	 * Type key 3, after NSpecialTabViewProvider (1) and NSpecialTryViewProvider (2).
	 */
	@Override
	public int getStateType() {
		return 3;
	}

	@Override
	public View getItemView(View convertView, LayoutInflater inflater, int position, Object data) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.nspecial_advert_viewprovider, null);
			viewHolder.rootImage = (ImageView) convertView.findViewById(R.id.rootImage);
			viewHolder.titleTxt = (TextView) convertView.findViewById(R.id.titleTxt);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// With null data the recycled view comes back unchanged, still showing its previous row.
		if (data != null) {
			HomeGuideListBean listBean = (HomeGuideListBean) data;
			if (config == null) {
				// Height keeps a 16:58 ratio to the width; a width of 1080px gives (int)(1080 * 16
				// / 58f) = 297px.
				GlideLoadConfig.OverrideSize overrideSize = new GlideLoadConfig.OverrideSize(imgWidth, (int) (imgWidth * 16 / 58f));
				config = GlideLoadConfig.parseBuilder(GlideUtils.defConfig).setSize(overrideSize).setPlaceHolderResId(R.drawable.comm_icon_pic_groupbanner).setErrorResId(R.drawable.comm_icon_pic_groupbanner).build();
			}
			GlideUtils.loadStringRes(viewHolder.rootImage, listBean.pic, config, null);
			viewHolder.titleTxt.setText(listBean.title);

			//广告曝光监测第三方Tracker上报
			UserAPIManager.getInstance().addSelfNormalStatistics(listBean.id, "AE", listBean.thirdAdId, listBean.saleType);
			// A null or empty monitorLink is skipped; tracker entries are sent as they are.
			if (!TextUtils.isEmpty(listBean.monitorLink)) {
				UserAPIManager.getInstance().addThirdPartStatistics(listBean.monitorLink);
			}
			if (listBean.imp_trackers != null) {
				for (String str : listBean.imp_trackers) {
					UserAPIManager.getInstance().addThirdPartStatistics(str);
				}
			}
		}
		return convertView;
	}

	class ViewHolder {
		ImageView rootImage;
		TextView titleTxt;
	}
}
