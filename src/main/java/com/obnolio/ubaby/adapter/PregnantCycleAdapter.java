/*
 * Fills each row of a list of PeriodBean entries with a title, a collapsible memo text and a
 * header whose background and title colors depend on the entry. Row views are inflated once, and
 * their child views are kept in a ViewHolder stored as the view's tag, so recycled rows skip the
 * lookups.
 */
package com.obnolio.ubaby.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnolio.dayima.v2.adapter.base.BaseListAdapter;
import com.obnolio.libcore.util.Misc;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.exview.MemoTextView;
import com.obnolio.ubaby.model.period.PeriodBean;

import java.util.List;

public class PregnantCycleAdapter extends BaseListAdapter<PeriodBean>{
	private Context mContext;
	public PregnantCycleAdapter(Context context, List<PeriodBean> list) {
		super(context,list);
		mContext=context;
	}

	@Override
	public View createItemView(int position, View convertView, ViewGroup parent) {
		// A null convertView means no row can be reused, so the layout is inflated and its child
		// views are looked up once and stored as the tag; later calls only read the tag back.
		if(convertView == null){
			convertView = Misc.inflate(R.layout.pregnant_detail_item);
			ViewHolder holder = new ViewHolder();
			holder.bgLinearLayout = (LinearLayout) convertView.findViewById(R.id.titleBackground);
			holder.cycleTitleDay = (TextView) convertView.findViewById(R.id.cycleTitleDay);
			holder.cycleTitleWeek = (TextView) convertView.findViewById(R.id.cycleTitleWeek);
			holder.contentView = (MemoTextView) convertView.findViewById(R.id.collapsibleTxt);
			convertView.setTag(holder);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		PeriodBean item = getItems().get(position);
		
		if(item != null && !"".equals(item)){
			
			int resId = item.getBgResId();
			// A positive resource id gives the entry its own header background with title color 3;
			// zero or a negative id falls back to the bookmark drawable with color 2. Both
			// branches set the background and both colors, so a recycled row never keeps the
			// previous entry's style.
			if(resId>0){
				holder.bgLinearLayout.setBackgroundResource(resId);
				holder.cycleTitleDay.setTextColor(mContext.getResources().getColor(R.color.ubaby_txt_color_3));
                holder.cycleTitleWeek.setTextColor(mContext.getResources().getColor(R.color.ubaby_txt_color_3));
			}else{
				holder.bgLinearLayout.setBackgroundResource(R.drawable.home_icon_bookmark);
				holder.cycleTitleDay.setTextColor(mContext.getResources().getColor(R.color.ubaby_txt_color_2));
				holder.cycleTitleWeek.setTextColor(mContext.getResources().getColor(R.color.ubaby_txt_color_2));
			}
			holder.cycleTitleDay.setText(item.getTitle());
			holder.contentView.setDesc(item.getContent(), TextView.BufferType.NORMAL);
		}
		return convertView;
	}
	
	public class ViewHolder{
		LinearLayout bgLinearLayout;
		TextView cycleTitleDay;
		TextView cycleTitleWeek;
		MemoTextView contentView;
	}
}
