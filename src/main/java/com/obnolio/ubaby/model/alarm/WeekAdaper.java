/*
 * Shows one checkable row for each entry of a boolean array, labelling index 0 as Sunday through
 * index 6 as Saturday. The array passed in is kept by reference and getWeek returns the same
 * object. A null array becomes seven true entries. The separator line is hidden only on the
 * Saturday row.
 */
package com.obnolio.ubaby.model.alarm;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.obnolio.libcore.util.Misc;
import com.obnolio.ubaby.R;

public class WeekAdaper extends BaseAdapter{

	public boolean[] getWeek() {
		return week;
	}
	public void setWeek(boolean[] week) {
		this.week = week;
	}
	boolean [] week;
	
	public WeekAdaper(boolean [] week) {
		super();
		if(week != null){
			
			this.week = week;
		}else{
			// A null input means every day is selected: seven entries, each true.
			this.week = new boolean[7];
			for(int i=0; i<7;i++){
				this.week[i] = true;
			}
		}
	}

	@Override
	public int getCount() {
		// The row count follows the array length; labels exist only for indexes 0 to 6.
		return this.week.length;
	}

	@Override
	public Object getItem(int position) {
		return this.week[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = Misc.inflate(R.layout.dialog_week_item);
		}
		CheckedTextView content = (CheckedTextView) convertView.findViewById(R.id.content);
		TextView line = (TextView) convertView.findViewById(R.id.line);
		// Reset on every bind, because a recycled Saturday row comes back with its line hidden.
		line.setVisibility(View.VISIBLE);
		content.setChecked(this.week[position]);
		switch (position) {
		case 0:
			content.setText("星期日");
			break;
		case 1:
			content.setText("星期一");
			break;
		case 2:
			content.setText("星期二");
			break;
		case 3:
			content.setText("星期三");
			break;
		case 4:
			content.setText("星期四");
			break;
		case 5:
			content.setText("星期五");
			break;
		case 6:
			content.setText("星期六");
			line.setVisibility(View.INVISIBLE);
			break;

		default:
			break;
		}
		
		return convertView;
	}

}
