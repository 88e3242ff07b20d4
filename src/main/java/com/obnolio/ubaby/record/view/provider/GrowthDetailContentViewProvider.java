/*
 * Shows one growth measurement row with weight, height and head circumference, each with its unit,
 * or "- -" when empty. Long-pressing any of the three areas launches BabyGrowthPopMenu for a
 * result, passing the baby, the record and the measurement type. The launch uses one Intent built
 * in the constructor and reused for every press. The list position travels to the menu through
 * each area's view tag.
 */
package com.obnolio.ubaby.record.view.provider;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.obnolio.controller.viewprovider.IViewProvider;
import com.obnolio.dayima.v2.activity.Base;
import com.obnolio.libcore.util.Misc;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.menu.BabyGrowthPopMenu;
import com.obnolio.ubaby.model.records.GrowthEventModel;

/**
 * 宝宝生长发育的详细记录
 */
public class GrowthDetailContentViewProvider implements IViewProvider{
	
	/**
	 * One Intent is shared by every row of this provider. Each long press overwrites the same five
	 * extra keys before launch, so values from one press do not carry into the next.
	 */
	private final Intent intent;
	
	public GrowthDetailContentViewProvider(){
		// Base.getAppContext() must be ready when the provider is built, because it is the Intent's
		// context.
		intent = new Intent(Base.getAppContext(), BabyGrowthPopMenu.class);
	}
	
	@Override
	public int getStateType() {
		return 2;
	}

	@Override
	public View getItemView(View convertView, LayoutInflater inflater,int position, Object data) {
		Holder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.growth_detail_content_item, null);
			holder = new Holder();
			holder.heightResultTxt = (TextView) convertView.findViewById(R.id.heightResultTxt);
			holder.weightResultTxt = (TextView) convertView.findViewById(R.id.weightResultTxt);
			holder.headResultTxt = (TextView) convertView.findViewById(R.id.headResultTxt);
			holder.heightRoot = convertView.findViewById(R.id.height_rl);
			holder.weightRoot = convertView.findViewById(R.id.weight_rl);
			holder.headRoot = convertView.findViewById(R.id.head_rl);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		if (data != null) {
			
			//记录列表位置，长按时传给菜单
			holder.heightRoot.setTag(Integer.valueOf(position));
			holder.weightRoot.setTag(Integer.valueOf(position));
			holder.headRoot.setTag(Integer.valueOf(position));
			
			GrowthEventModel item = (GrowthEventModel) data;

			//体重
			if(!TextUtils.isEmpty(item.weightValue)){
				// A weightValue of "5.2" shows "5.2kg", and a null or empty value shows "- -".
				// Height and head circumference follow the same rule in cm.
				holder.weightResultTxt.setText(item.weightValue + "kg");
			}else{
				holder.weightResultTxt.setText("- -");
			}
			//身高
			if(!TextUtils.isEmpty(item.heightValue)){
				holder.heightResultTxt.setText(item.heightValue + "cm");
			}else{
				holder.heightResultTxt.setText("- -");
			}
			//头围
			if(!TextUtils.isEmpty(item.headCircumValue)){
				holder.headResultTxt.setText(item.headCircumValue + "cm");
			}else{
				holder.headResultTxt.setText("- -");
			} 
			//为每一个布局添加长按事件
			setItemLongClick(holder.heightRoot, item, "100");
			// The type codes are "100" for height, "101" for weight and "102" for head. Each
			// listener is replaced on every bind, so it always holds this row's model.
			setItemLongClick(holder.weightRoot, item, "101");
			setItemLongClick(holder.headRoot, item, "102");
		}

		return convertView;
	}
			
	/**为布局添加长按事件*/
	private void setItemLongClick(final View view, final GrowthEventModel model, final String type) {
		view.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				intent.putExtra("growth_nick", model.babyName);
				intent.putExtra("growth_bid", String.valueOf(model.bid));
				intent.putExtra("growth_type", type);
				intent.putExtra("growth_date", model.dateValue);
				
				// The position tag set during binding is turned into a string, so position 3 is
				// sent as "3". Request code 80 lets the caller match the menu's result.
				intent.putExtra("record_list_position", view.getTag()+"");
				Misc.startActivityForResult(intent, 80);
				return true;
			}
		});
	}


	class Holder {
		TextView heightResultTxt;
		TextView weightResultTxt;
		TextView headResultTxt;
		View heightRoot;
		View weightRoot;
		View headRoot;
	}

}
