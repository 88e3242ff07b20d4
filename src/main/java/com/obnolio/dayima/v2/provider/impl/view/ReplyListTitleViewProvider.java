/*
 * Renders a forum list title row from an AdBean. The row shows the bean's content as its title and
 * picks one of two colour schemes from isShowMore. A view holder is created once per inflated row
 * and kept in the row's tag, so recycled rows skip the child lookups. Skin colours for the divider
 * lines and square are applied again on every bind.
 */
package com.obnolio.dayima.v2.provider.impl.view;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obnolio.controller.skin.SkinManager;
import com.obnolio.controller.viewprovider.IViewProvider;
import com.obnolio.dayima.v2.R;
import com.obnolio.dayima.v2.model.impl.AdBean;

public class ReplyListTitleViewProvider  implements IViewProvider{

	/**
	 * Child views looked up once at inflation. The holder lives in the root view's tag, so any
	 * convertView passed back in must be a row this method inflated.
	 */
	private class TopicHolder{

		TextView group_title;
		View topItemLine;
		View bottomItemLine;
		View divid_square;
		View iconIV;
	}
	@Override
	public View getItemView(View convertView,LayoutInflater inflater, int position, Object data) {
		TopicHolder topicHolder = null;
		// With no recycled row, the layout is inflated with a null parent, so its root
		// LayoutParams are not applied here.
		if (convertView == null ) {
			ViewGroup vg = (ViewGroup)inflater.inflate(R.layout.topic_reply_list_title_item, null);
			topicHolder = new TopicHolder();
			topicHolder.group_title = (TextView)vg.findViewById(R.id.group_topic_reply_title);
			topicHolder.topItemLine = vg.findViewById(R.id.topItemLine);
			topicHolder.bottomItemLine = vg.findViewById(R.id.bottomItemLine);
			topicHolder.divid_square = vg.findViewById(R.id.divid_square);
			topicHolder.iconIV = vg.findViewById(R.id.title_icon_iv);
			vg.setTag(topicHolder);
			convertView = vg;
		} else {
			topicHolder = (TopicHolder)convertView.getTag();
		}
		AdBean adBean = (AdBean)data;
		// If data is null or content is empty, nothing is reset, and a recycled row keeps the
		// text, colours and icon state from its previous use.
		if(adBean != null && !TextUtils.isEmpty(adBean.content)){

			topicHolder.group_title.setText(adBean.content);
			// With isShowMore, skin-driven background and text colour are used and the icon is
			// hidden. Otherwise the icon is shown, the text gets a fixed opaque ARGB colour, and
			// the root gets a skin colour.
			if(adBean.isShowMore){
				SkinManager.setSkinDrawable(convertView.findViewById(R.id.ll_root), SkinManager.SKIN_TYPE.FORUM_SKIN, "forum_item_selector");
				SkinManager.setSkinTextColor(topicHolder.group_title, SkinManager.SKIN_TYPE.FORUM_SKIN,"forum_group_topic_title");
				topicHolder.iconIV.setVisibility(View.GONE);
			} else {
				topicHolder.iconIV.setVisibility(View.VISIBLE);
				topicHolder.group_title.setTextColor(0xff3cd3db);
				SkinManager.setSkinColor(convertView.findViewById(R.id.ll_root), SkinManager.SKIN_TYPE.FORUM_SKIN,"topic_table_title_f5ffff");
			}
		}
		// Runs whether or not data was usable. The tag lookup returns the same holder as
		// topicHolder in both branches above.
		setSkin((TopicHolder)convertView.getTag(),convertView);
		return convertView;
	}
	
	@Override
	public int getStateType() {
		return 0;
	}
    
	private void setSkin(TopicHolder topicHolder, View convertView) {
		SkinManager.setSkinColor(topicHolder.divid_square, SkinManager.SKIN_TYPE.FORUM_SKIN,
				"forum_group_topic_divid_square");
		SkinManager.setSkinColor(topicHolder.topItemLine, SkinManager.SKIN_TYPE.FORUM_SKIN,
				"forum_divider_gray");
		SkinManager.setSkinColor(topicHolder.bottomItemLine, SkinManager.SKIN_TYPE.FORUM_SKIN,
				"forum_divider_gray");
	}
}
