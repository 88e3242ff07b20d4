/*
 * Renders a single ranking row under view type 9 and reuses rows through a view holder kept in the
 * view's tag. The item's titleColor drives both the medal icon and the subtitle colour, and
 * isShowArrow switches between two divider styles.
 */
package com.obnolio.ubaby.activity.providers;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.model.chat.UserCenterItem;

public class MineRankItemProvider implements ItemProvider {

	/**
	 * Caches the row's child views, so findViewById runs only when a row is first inflated.
	 */
	class RankItemViewHolder{
		TextView title;
		TextView subtitle;
		ImageView icon;
		View topShadow;
		View bottomLine;
		View bottomLongLine;
	}
	@Override
	public int getViewType() {
		return 9;
	}

	@Override
	public View getView(View convertView, LayoutInflater inflater,
			int position, Object data) {
		if(null == convertView){
			convertView = inflater.inflate(R.layout.mine_self_rank_item, null);
			RankItemViewHolder itemViewHolder = new RankItemViewHolder();
			itemViewHolder.title = (TextView)convertView.findViewById(R.id.recordRankTitle);
			itemViewHolder.subtitle = (TextView)convertView.findViewById(R.id.recordRankSubtitle);
			itemViewHolder.icon = (ImageView)convertView.findViewById(R.id.recordRankIcon);
			itemViewHolder.topShadow = convertView.findViewById(R.id.topShadow);
			itemViewHolder.bottomLine = convertView.findViewById(R.id.bottomline);
			itemViewHolder.bottomLongLine = convertView.findViewById(R.id.bottomLongline);
			convertView.setTag(itemViewHolder);
		}
		RankItemViewHolder itemViewHolder = (RankItemViewHolder)convertView.getTag();
		// With null data the row is returned unchanged, so a recycled row keeps what it showed
		// before.
		if(null != data){
			UserCenterItem center = (UserCenterItem)data;
			itemViewHolder.subtitle.setText(center.getSubTitle());
			int titleColor = center.getTitleColor();
			// Values 1, 2 and 3 pick the gold, silver and bronze drawables; any other value,
			// including a negative one, hides the icon.
			if(titleColor>0 && titleColor<4){
				itemViewHolder.icon.setVisibility(View.VISIBLE);
				if(1 == titleColor){
					itemViewHolder.icon.setBackgroundResource(R.drawable.ranking_gold);
				}else if (2 == titleColor) {
					itemViewHolder.icon.setBackgroundResource(R.drawable.ranking_silver);
				}else if (3 == titleColor) {
					itemViewHolder.icon.setBackgroundResource(R.drawable.ranking_bronze);
				}
			}else {
				itemViewHolder.icon.setVisibility(View.GONE);
			}
			// Only 0 gets the grey subtitle. Every non-zero value gets the accent colour, even one
			// with no icon, such as 5.
			if(titleColor == 0){
				itemViewHolder.subtitle.setTextColor(0xff999999);
			}else {
				itemViewHolder.subtitle.setTextColor(0xff3cd3db);
			}
			if(TextUtils.isEmpty(center.getTitle())){
				itemViewHolder.title.setText("健康生活养成榜");
			}else {
				itemViewHolder.title.setText(center.getTitle());
			}
			// Arrow rows show the top shadow and the short bottom line; other rows show only the
			// long bottom line.
			if(center.isShowArrow()){
				itemViewHolder.topShadow.setVisibility(View.VISIBLE);
				itemViewHolder.bottomLine.setVisibility(View.VISIBLE);
				itemViewHolder.bottomLongLine.setVisibility(View.GONE);
			}else {
				itemViewHolder.topShadow.setVisibility(View.GONE);
				itemViewHolder.bottomLine.setVisibility(View.GONE);
				itemViewHolder.bottomLongLine.setVisibility(View.VISIBLE);
			}
		}
		return convertView;
	}

}
