/*
 * Builds a vertical list of topic entries from a PictureModel's topics. Each bind removes the
 * container's children, inflates one fresh child per TopicBean, and fills it with the title, the
 * subtitle and an optional icon. Tapping an entry opens the subject detail page for that topic's
 * id through PageUrlLogic. Children are recreated on every bind rather than reused.
 */
package com.obnolio.ubaby.activity.shopmall.providers;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnolio.controller.utils.glide.GlideLoadConfig;
import com.obnolio.controller.utils.glide.GlideUtils;
import com.obnolio.controller.viewprovider.IViewProvider;
import com.obnolio.dayima.v2.model.PictureModel;
import com.obnolio.dayima.v2.model.impl.TopicBean;
import com.obnolio.libcore.cache.RecyclingImageView;
import com.obnolio.libcore.util.Misc;
import com.obnolio.libcore.util.strings.PICOSSUtils;
import com.obnolio.ubaby.Base;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.web.PageUrlLogic;

import java.util.ArrayList;

public class SpecialExInterestViewProvider implements IViewProvider {

	public SpecialExInterestViewProvider() {
	}

	public int getStateType() {
		return 0;
	}

	public View getItemView(View convertView, LayoutInflater inflater,
			final int position, Object data) {
		TopicHolder holder = null;
		if (convertView == null) {
			ViewGroup item = (ViewGroup) inflater.inflate(
					R.layout.shop_mall_special_interest_item, null);
			holder = new TopicHolder();

			holder.widgetRoot = (LinearLayout) item.findViewById(R.id.ll_index_reading_widget);
			item.setTag(holder);
			convertView = item;
		} else {
			holder = (TopicHolder) convertView.getTag();
		}

		final PictureModel adBean = (PictureModel) data;

		if(adBean != null){
			ArrayList<TopicBean> topics = adBean.topics;
			// A null or empty list skips the rebuild, so a recycled row keeps its previous
			// entries.
			if(topics != null && topics.size() > 0){
				// Clearing first stops a rebound recycled row from piling up duplicate entries.
				holder.widgetRoot.removeAllViews();
				int i = 0,size = topics.size();
				for(final TopicBean item : topics){
					// Each entry is inflated fresh from its own layout rather than taken from the
					// holder.
					View textview = Misc.inflate(R.layout.shop_mall_special_interest_child_item);

					ViewGroup textTopicRoot1 = (ViewGroup) textview.findViewById(R.id.topic_text_root);
					TextView titleView1 = (TextView) textTopicRoot1.findViewById(R.id.txtTitle);
					TextView txtSubTitle = (TextView) textTopicRoot1.findViewById(R.id.txtSubTitle);
					RecyclingImageView imageView = (RecyclingImageView) textTopicRoot1.findViewById(R.id.readingindexHead);
					View itemLine = textview.findViewById(R.id.itemLine);
										
					// Writes the entry's index, from 0 to size - 1, into the shared bean on every
					// bind.
					item.pictrues = i;
					if (TextUtils.isEmpty(item.icon)) {
						imageView.setVisibility(View.GONE);
					} else {
						if (imageView.getVisibility() == View.GONE) {
							imageView.setVisibility(View.VISIBLE);
						}
						GlideLoadConfig config = GlideLoadConfig.parseBuilder(GlideUtils.defConfig)
								.setErrorResId(R.drawable.home_default_image)
								.build();
						// Requests a 72dp-square zoomed and clipped thumbnail of the icon.
						GlideUtils.loadStringRes(imageView,PICOSSUtils.getZoomClipThumbUrl(item.icon, Misc.dip2px(72),Misc.dip2px(72), false),config,null);
					}
					// Only the last entry hides its divider; with 3 topics, lines show under
					// entries 0 and 1.
					if (i == size -1) {
						itemLine.setVisibility(View.GONE);
					} else {
						itemLine.setVisibility(View.VISIBLE);
					}
					
					titleView1.setText(item.title);
					txtSubTitle.setText(item.groupTitle2);
					textTopicRoot1.setTag(item);
					textTopicRoot1.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// Builds the subject URL from the captured item's id.
							PageUrlLogic.getInstance().turnToPubWebActivity(Base.getInstance(), "ubaby://subjectDetails/new?subjectId="+item.id);
						}
					});
					holder.widgetRoot.addView(textview);
					i++;
				}
			}
		}

		return convertView;
	}

	private class TopicHolder {
		LinearLayout widgetRoot;		
	}
}
