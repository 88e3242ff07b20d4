/*
 * Binds a FeedDishModel to a row from R.layout.item_feed_food_content. The layout is inflated once
 * per row, and its views are kept in a Holder tag for reuse. Each bind sets the food name and
 * shows the top shadow only for the item whose own position field is 0.
 */
package com.obnolio.ubaby.chat.provider;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnolio.controller.viewprovider.IViewProvider;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.model.baby.FeedDishModel;

public class FoodDishItemViewProvider implements IViewProvider {

	@Override
	public int getStateType() {
		// Returns the fixed type code 4, the same code the rank providers
		// AnswerRankItemViewProvider and HealthRankItem2ViewProvider return.
		return 4;
	}

	@Override
	public View getItemView(View rootView, LayoutInflater mInflater,
			int position, Object data) {

		if(rootView == null){
			rootView = mInflater.inflate(R.layout.item_feed_food_content, null);
			Holder mViewHohder = new Holder();
			mViewHohder.itemTitle = (TextView) rootView.findViewById(R.id.item_h_title);
			mViewHohder.itemSubTitle = (TextView) rootView.findViewById(R.id.item_h_subtitle);
			mViewHohder.bottomLine = (LinearLayout) rootView.findViewById(R.id.bottomline);
			mViewHohder.topShadow= rootView.findViewById(R.id.topShadow);
            
			rootView.setTag(mViewHohder);
			
		}
		
		Holder holdView = (Holder) rootView.getTag();
		
		if(data!=null){
			FeedDishModel rankItem = (FeedDishModel) data;
			holdView.itemTitle.setText(rankItem.foodName);
			
			// Uses the model's position field, not the position argument, so the shadow follows
			// the data. Both branches set visibility because a reused row may have had the shadow
			// shown.
			if(rankItem.position==0){
				holdView.topShadow.setVisibility(View.VISIBLE);
			}else{
				holdView.topShadow.setVisibility(View.GONE);
			}
		}
		return rootView;
	}
	
	
	class Holder{
		TextView itemTitle;
		TextView itemSubTitle;
		LinearLayout bottomLine;
		View topShadow;
	}
	
	
	

}
