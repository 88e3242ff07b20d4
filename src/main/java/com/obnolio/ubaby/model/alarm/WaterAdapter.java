/*
 * Lists water reminders (AlarmModel). Each row shows a title, a time and a switch, except position
 * 8, which is a restore row with its own layout. Tapping the restore row deletes the
 * "water_warning_json" preference, reloads alarms from AlarmLogic, appends a blank model and
 * refreshes the rows and alarms. Toggling a row saves it by position and may turn on the global
 * "switch_water_warning" preference.
 */
package com.obnolio.ubaby.model.alarm;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.logic.alarm.AlarmLogic;

import java.util.ArrayList;

public class WaterAdapter extends BaseAdapter{
	
	private ArrayList<AlarmModel> list;
	private Context context;
	public WaterAdapter(ArrayList<AlarmModel> list, Context context) {
		super();
		this.list = list;
		this.context = context;
	}
	@Override
	public int getCount() {
		return this.list != null ? this.list.size():0;
	}

	@Override
	public AlarmModel getItem(int position) {
		return this.list != null && this.list.size() > position ? this.list.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Must match the values returned by getItemViewType (0 and 1), so the list hands back only
		// convertViews of the matching layout.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// the restore row and the alarm rows are recycled apart
		return position == 8 ? 1 : 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// the item at position 8 is the "restore defaults" row
		if(position ==8){
			if(convertView == null){
				convertView = View.inflate(context, R.layout.alarm_water_recover, null);
			}
			convertView.findViewById(R.id.title11).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					PrefsHelper.remove("water_warning_json");
					// Replaces the adapter's list with a fresh one from AlarmLogic; the previous
					// list object no longer backs the rows.
					list = AlarmLogic.getInstance().getWaterAlarms();
					// The blank AlarmModel holds the list slot that the restore row occupies.
					list.add(new AlarmModel());
					notifyDataSetChanged();
					AlarmLogic.getInstance().refreshAlarms();
				}
			});
		}else{
			if(convertView == null){
				convertView = View.inflate(context, R.layout.alarm_water_item, null);
			}
			final TextView titleView = (TextView)convertView.findViewById(R.id.title11);
			TextView timeView = (TextView)convertView.findViewById(R.id.title12);
			final CheckedTextView switcher = (CheckedTextView)convertView.findViewById(R.id.setting_switch);
			
			// Rows other than 8 are read as real alarms, so their fields are shown and saved.
			final AlarmModel model = this.list.get(position);
			titleView.setText(model.getTitle());
			timeView.setText(model.getTimeString());
			switcher.setChecked(model.isAble());
			switcher.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					switcher.toggle();
					model.setAble(switcher.isChecked());
					// Enabling any row also enables the global water preference if it is off;
					// disabling a row never changes it.
					if(!PrefsHelper.getBoolean("switch_water_warning") && switcher.isChecked()){
						PrefsHelper.put("switch_water_warning", Boolean.valueOf(true));
					}
					AlarmLogic.getInstance().updateAlarm(position, model);
					// Saves first, then refreshes, so the refresh sees the updated alarm.
					AlarmLogic.getInstance().refreshAlarms();
				}
			});
		
		}
		return convertView;
	}

}
