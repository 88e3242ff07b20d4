/*
 * Builds one list row showing a ranking title, a subtitle and an optional medal icon, and reuses
 * the inflated row through a Holder stored as the view tag. getStateType reports the row type this
 * provider answers for, and getItemView fills the cached views from a UserCenterItem.
 */
package com.obnolio.ubaby.activity.providers;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnolio.controller.viewprovider.IViewProvider;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.model.chat.UserCenterItem;

public class SelfRankTitleViewProvider implements IViewProvider {

	@Override
	public int getStateType() {
		// Row type id this provider reports to the list that picks providers.
		return 9;
	}

	/**
	 * Keeps the child views found once at inflation, so recycled rows skip the findViewById
	 * lookups.
	 */
	class Holder{
		TextView recordRankTitle;
		TextView itemSubTitle;
		ImageView recordRankIcon;
		View   topline;
		View   bottomline;
		View   bottomlongline;
	}
	
	
	@Override
	public View getItemView(View convertView, LayoutInflater inflater,
			int position, Object data) {
		Holder holder=null;
		if(convertView==null){
			convertView=inflater.inflate(R.layout.mine_self_rank_item, null);
			holder=new Holder();
			holder.recordRankTitle=(TextView)convertView.findViewById(R.id.recordRankTitle);
			holder.itemSubTitle=(TextView)convertView.findViewById(R.id.recordRankSubtitle);
			holder.recordRankIcon=(ImageView)convertView.findViewById(R.id.recordRankIcon);
			holder.topline=convertView.findViewById(R.id.topShadow);
			holder.bottomline=convertView.findViewById(R.id.bottomline);
			holder.bottomlongline=convertView.findViewById(R.id.bottomLongline);
			convertView.setTag(holder);
		}
		// Read back after the inflate branch so new rows and recycled rows follow the same path.
		holder=(Holder) convertView.getTag();
		// A null data leaves a recycled row showing the content it had before.
		if(data!=null){
			UserCenterItem item=(UserCenterItem)data;
			holder.itemSubTitle.setText(item.getSubTitle());
			// The item's title colour value is used as a rank: 1, 2 and 3 pick the gold, silver
			// and bronze icons, and any other value hides the icon.
			int rank=item.getTitleColor();
			if(rank>0&&rank<4){
				holder.recordRankIcon.setVisibility(View.VISIBLE);
			    if(1==rank){
			    	holder.recordRankIcon.setBackgroundResource(R.drawable.ranking_gold);
			    }else if(2==rank){
			    	holder.recordRankIcon.setBackgroundResource(R.drawable.ranking_silver);
			    }else if(3==rank){
			    	holder.recordRankIcon.setBackgroundResource(R.drawable.ranking_bronze);
			    }
			}else{
				holder.recordRankIcon.setVisibility(View.GONE);
			}
			// Only rank 0 gets grey subtitle text; every other value, including ranks above 3,
			// gets the accent colour, so rank 5 shows no icon but accent-coloured text.
			if(rank==0){
				holder.itemSubTitle.setTextColor(0xff999999);
			}else{
				holder.itemSubTitle.setTextColor(0xff3cd3db);
			}
			// A null or empty title falls back to a fixed default title string.
			if(TextUtils.isEmpty(item.getTitle())){
			   holder.recordRankTitle.setText("健康生活养成榜");
			}else{
			   holder.recordRankTitle.setText(item.getTitle());
			}
			// Both branches set all three lines, so a recycled row never keeps the previous item's
			// separators.
			if(item.isShowArrow()){
				holder.topline.setVisibility(View.VISIBLE);
				holder.bottomline.setVisibility(View.VISIBLE);
				holder.bottomlongline.setVisibility(View.GONE);
			}else{
				holder.topline.setVisibility(View.GONE);
				holder.bottomline.setVisibility(View.GONE);
				holder.bottomlongline.setVisibility(View.VISIBLE);
			}
		}
		return convertView;
	}

}
