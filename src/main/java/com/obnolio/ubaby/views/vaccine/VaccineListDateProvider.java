/*
 * Binds the date header row that comes before each vaccine stage's rows, using the same
 * inflate-once, holder-as-tag recycling as VaccineListContentProvider.
 */
package com.obnolio.ubaby.views.vaccine;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obnolio.controller.viewprovider.IViewProvider;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.model.vaccine.VaccineListBean;

/**
 * 疫苗列表数据头部的provider
 *
 */
public class VaccineListDateProvider implements IViewProvider{

	/**
	 * 缓存对象
	 * 
	 */
	private class DateHeadHolder {
		
		public TextView useage;
		
		public TextView date;
		
		public TextView week;
		
	}
	
	/**
	 * 返回此provider的类型
	 */
	@Override
	public int getStateType() {
		// Type code 2 matches the dataType that VaccineListViewDataProvider sets on the stage
		// header beans it pairs with this class.
		return 2;
	}
	@Override
	public View getItemView(View convertView,LayoutInflater inflater, int position, Object data) {
		if (convertView == null) {

			ViewGroup item = (ViewGroup) inflater.inflate(R.layout.vaccine_item_date, null);
			DateHeadHolder holder = new DateHeadHolder();
			holder.useage = (TextView)item.findViewById(R.id.tv_age);
			holder.date = (TextView)item.findViewById(R.id.tv_cur_date);
			holder.week = (TextView)item.findViewById(R.id.tv_born_week);
			item.setTag(holder);
			convertView = item;

		} 
		
		final DateHeadHolder holder = (DateHeadHolder) convertView.getTag();
		
		if(null != data){
			VaccineListBean topic = (VaccineListBean) data;
			setViewValue(holder,topic);
		}
		
		return convertView;
	}
	/**
	 * 设置控件值
	 * @param holder
	 * @param topic
	 */
	private void setViewValue(DateHeadHolder holder,VaccineListBean topic){
		// The date and weekday fields are set only for stages whose vaccineDateFormat was
		// non-empty, and are otherwise left as the bean holds them.
		holder.useage.setText(topic.vaccineUseDate);
		holder.date.setText(topic.vaccineTime);
		holder.week.setText(topic.vaccineWeek);
	}
	

}
