/*
 * Binds week rows to a calendar list, where each row shows a date range, a week label and seven
 * day cells. The constructor finds the first postpartum week and whether the first cell is the
 * pregnancy start. getView then picks the row background, and initItem fills labels, styles and
 * click handlers from those two values. Tapping a clickable day returns its time as the "dateline"
 * extra with result code 41 and closes the host, so the Context passed in must be an Activity.
 */
package com.obnolio.ubaby.model.calendar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obnolio.libcore.libui.layout.ActivityLayoutHelper;
import com.obnolio.libcore.libui.layout.LayoutConfig;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.R;

import java.util.List;

public class CalendarWeekAdapter extends BaseAdapter {
	List<CalendarWeekBean> list;
	Context mContext;
	/**
	 * Index of the first postpartum week. It stays 0 when none is found and also when row 0 itself
	 * is postpartum, and getView's dividerPosition > 0 test colors both cases as pregnancy rows.
	 */
	int dividerPosition = 0;
	/**
	 * Caches the seven cell containers and two labels per inflated row, so recycled rows skip
	 * those lookups.
	 */
	class Holder{
		View[] mDayViews = new View[7];
		TextView mTvDate;
		TextView mTvPregWeek;
	}
	
	public CalendarWeekAdapter(List<CalendarWeekBean> list,Context mContext) {
		this.list = list;
		this.mContext = mContext;
		// The list must be non-null and non-empty, because size() and get(0) are read before any
		// check.
		int size = this.list.size();
		// When the very first cell is the pregnancy start, row 0 is pregnancy week 1; otherwise
		// row 0 is a partial week with no label.
		if (list.get(0).getmDayBeans()[0].isPregnantStart()) {
			isMondayStart = true;
		}
		// Stops at the first postpartum week, so later weeks never move the divider.
		for (int i = 0;i < size;i++) {
			if (list.get(i).isAfterPregnant()) {
				dividerPosition = i;
				break;
			}
		}
	}
	
	@Override
	public int getCount() {
		return list!=null?list.size():0;
	}

	@Override
	public Object getItem(int position) {
		return (list!=null&&list.size()>position)?list.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflation and view lookup happen only when there is no recycled view; otherwise the
		// stored Holder is reused.
		if (convertView == null) {
			convertView = MiscUtils.inflateView(R.layout.calendar_week_item);
			Holder holder = new Holder();
			holder.mDayViews[0] = convertView.findViewById(R.id.day_1);
			holder.mDayViews[1] = convertView.findViewById(R.id.day_2);
			holder.mDayViews[2] = convertView.findViewById(R.id.day_3);
			holder.mDayViews[3] = convertView.findViewById(R.id.day_4);
			holder.mDayViews[4] = convertView.findViewById(R.id.day_5);
			holder.mDayViews[5] = convertView.findViewById(R.id.day_6);
			holder.mDayViews[6] = convertView.findViewById(R.id.day_7);
			holder.mTvDate = (TextView) convertView.findViewById(R.id.tv_date);
			holder.mTvPregWeek = (TextView) convertView.findViewById(R.id.tv_preg_week);
			convertView.setTag(holder);
		}
		
		Holder holder = (Holder) convertView.getTag();
		initItem(holder,this.list.get(position), position);
		// Backgrounds are set on every call because a recycled row keeps its old color. Even
		// positions take the first color of each pair: with dividerPosition 40, row 40 is white,
		// row 41 gray2 and row 39 the darker teal.
		if (dividerPosition > 0 && position >= dividerPosition) {
			if (position%2==0) {
				convertView.setBackgroundColor(MiscUtils.getResources2().getColor(R.color.white));
			} else {
				convertView.setBackgroundColor(MiscUtils.getResources2().getColor(R.color.gray2));
			}
		} else {
			if (position%2==0) {
				convertView.setBackgroundColor(MiscUtils.getResources2().getColor(R.color.ubaby_54cdd3));
			} else {
				convertView.setBackgroundColor(MiscUtils.getResources2().getColor(R.color.ubaby_43c6cd));
			}
		}
		return convertView;
	}

	/**
	 * Weekday labels for the seven cells in order, Monday first.
	 */
	String[] mStrDay = new String[]{"一","二","三","四","五","六","日"};
	private boolean isMondayStart = false;
	private void initItem(Holder holder, final CalendarWeekBean bean, final int position) {
		holder.mTvDate.setText(bean.getmDate());
		if (bean.isAfterPregnant()) {
			// Postpartum weeks count from 1 at the divider: with dividerPosition 40, row 42 shows
			// week 3.
			holder.mTvPregWeek.setText("产后"+(position-dividerPosition+1)+"周");
			holder.mTvPregWeek.setTextColor(MiscUtils.getResources2().getColor(R.color.gray_1));
			holder.mTvDate.setTextColor(MiscUtils.getResources2().getColor(R.color.gray_1));
			for (int i = 0; i < 7; i++) {
				TextView day = (TextView) holder.mDayViews[i].findViewById(R.id.day);
				View checkView =  holder.mDayViews[i].findViewById(R.id.iv_check);
				TextView today = (TextView) holder.mDayViews[i].findViewById(R.id.today);
				today.setTextColor(MiscUtils.getResources2().getColor(R.color.ubaby_color_11));
				day.setText(mStrDay[i]);
				final CalendarDayBean tmpDayBean = bean.getmDayBeans()[i];
				// Every cell gets a listener, a no-op when not clickable, so a recycled cell
				// cannot keep the previous row's handler.
				if (bean.getmDayBeans()[i].isClicked()) {
					holder.mDayViews[i].setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							// The day's time is sent as a string under "dateline".
							intent.putExtra("dateline", "" + tmpDayBean.getmTime());
							((Activity)mContext).setResult(41, intent);
							ActivityLayoutHelper.finishActivity((Activity)mContext, true, LayoutConfig.defaultConfig());
						}
					});
				} else {
					holder.mDayViews[i].setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
						}
					});
				}
				// Both branches set background and text color, so a recycled cell never shows a
				// stale chosen state.
				if (tmpDayBean.isChecked()) {
					day.setBackgroundResource(R.drawable.calendar_prepare_chosed);
					day.setTextColor(MiscUtils.getResources2().getColor(R.color.white));
				}else {
					day.setBackgroundResource(R.drawable.calendar_null);
					day.setTextColor(MiscUtils.getResources2().getColor(R.color.gray_1));
				}
				if(tmpDayBean.isRecorded()){// 是否打卡
					checkView.setVisibility(View.VISIBLE);
				}else{
					checkView.setVisibility(View.INVISIBLE);
				}
				if(tmpDayBean.isToday()){
					today.setVisibility(View.VISIBLE);
				}else{
					today.setVisibility(View.INVISIBLE);
				}
			}
		} else {
			holder.mTvDate.setTextColor(MiscUtils.getResources2().getColor(R.color.white));
			// With isMondayStart, row 5 shows pregnancy week 6. Without it, row 0 is blank and row
			// 5 shows week 5.
			if (isMondayStart) {
				holder.mTvPregWeek.setText("孕"+(position+1)+"周");
			} else {
				if (position == 0) {
					holder.mTvPregWeek.setText("");
				} else {
					holder.mTvPregWeek.setText("孕"+(position)+"周");
				}
			}
			holder.mTvPregWeek.setTextColor(MiscUtils.getResources2().getColor(R.color.ubaby_color_5));
			for (int i = 0; i < 7; i++) {
				TextView day = (TextView) holder.mDayViews[i].findViewById(R.id.day);
				View checkView =  holder.mDayViews[i].findViewById(R.id.iv_check);
				TextView today = (TextView) holder.mDayViews[i].findViewById(R.id.today);
				today.setTextColor(MiscUtils.getResources2().getColor(R.color.white));
				day.setText(mStrDay[i]);
				final CalendarDayBean tmpDayBean = bean.getmDayBeans()[i];
				if (bean.getmDayBeans()[i].isClicked()) {
					holder.mDayViews[i].setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.putExtra("dateline", "" + tmpDayBean.getmTime());
							((Activity)mContext).setResult(41, intent);
							ActivityLayoutHelper.finishActivity((Activity)mContext, true, LayoutConfig.defaultConfig());
						}
					});
				} else {
					holder.mDayViews[i].setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
						}
					});
				}
				// Chosen pregnancy days use their own drawable and teal text, unlike the
				// postpartum style above.
				if (tmpDayBean.isChecked()) {
					day.setBackgroundResource(R.drawable.calendar_pregnent_chosed);
					day.setTextColor(MiscUtils.getResources2().getColor(R.color.ubaby_54cdd3));
				}else {
					day.setBackgroundResource(R.drawable.calendar_null);
					day.setTextColor(MiscUtils.getResources2().getColor(R.color.white));
				}
				if(tmpDayBean.isRecorded()){// 是否打卡
					checkView.setVisibility(View.VISIBLE);
				}else{
					checkView.setVisibility(View.INVISIBLE);
				}
				if(tmpDayBean.isToday()){
					today.setVisibility(View.VISIBLE);
				}else{
					today.setVisibility(View.INVISIBLE);
				}
			}
		}
	}
}
