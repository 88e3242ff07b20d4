/*
 * Binds care reminders (AlarmCareModel) to rows of alarm_care_item, and the stored mode string
 * decides how much each row shows. In the "huaiyun" mode a row shows the week, date and time and a
 * working switch. In any other mode the details are hidden, the switch shows off, and a tap only
 * shows a toast. A tap in "huaiyun" mode updates the model, saves it through AlarmLogic by
 * position, then sets the shared "switch_care_warning" preference from the state of the whole
 * list.
 */
package com.obnolio.ubaby.model.alarm;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.libcore.util.Misc;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.logic.alarm.AlarmLogic;

import java.util.ArrayList;

public class CareAdapter extends BaseAdapter{

	private ArrayList<AlarmCareModel> list;
	private Context context;
	/**
	 * Only the exact string "huaiyun" turns on details and toggling; it stays null when the
	 * two-argument constructor is used, which selects the other branch.
	 */
	private String mCurModel;
	
	
	public CareAdapter(ArrayList<AlarmCareModel> list, String curModel,Context context) {
		this(list, context);
		mCurModel = curModel;
	}
	public ArrayList<AlarmCareModel> getList() {
		return list;
	}
	public void setList(ArrayList<AlarmCareModel> list) {
		this.list = list;
	}
	public CareAdapter(ArrayList<AlarmCareModel> list, Context context) {
		super();
		this.list = list;
		this.context = context;
	}
	@Override
	public int getCount() {
		return this.list !=null ? this.list.size():0;
	}

	@Override
	public AlarmCareModel getItem(int position) {
		// Returns null when the list is null or the position is past its end.
		return this.list !=null && this.list.size() > position  ? this.list.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if(convertView == null){
			convertView = View.inflate(context, R.layout.alarm_care_item, null);
			holder = new ViewHolder();
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		holder.title = (TextView) convertView.findViewById(R.id.title);
		holder.week = (TextView) convertView.findViewById(R.id.week);
		holder.time = (TextView) convertView.findViewById(R.id.time);
		holder.switcher = (CheckedTextView) convertView.findViewById(R.id.setting_switch);
		
		// Reads the list directly, relying on getCount having returned its size, so a null list
		// never reaches here.
		final AlarmCareModel model = this.list.get(position);
		if("huaiyun".equals(mCurModel)){
			holder.title.setText(model.getTitle());
			holder.week.setVisibility(View.VISIBLE);
			holder.week.setText("(" + model.getWeek() + ")");
			holder.time.setVisibility(View.VISIBLE);
			holder.time.setText(model.getDateString()+" "+model.getWeekString()+" "+model.getTimeString());
			holder.switcher.setChecked(model.isAble());
		}else{
			holder.title.setText(model.getTitle());
			holder.week.setVisibility(View.GONE);
			holder.week.setText("");
			holder.time.setVisibility(View.GONE);
			holder.time.setText("");
			// Outside "huaiyun" mode the switch always shows off, whatever model.isAble() holds.
			holder.switcher.setChecked(false);
		}
		// The listener is set again on every bind so a recycled row captures its current position
		// and model, not those it was first built for.
		holder.switcher.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if("huaiyun".equals(mCurModel)){
					// CheckedTextView does not flip its own state on click, so the state is
					// toggled here before it is read.
					holder.switcher.toggle();
					model.setAble(holder.switcher.isChecked());
					// Must follow setAble, because the preference check scans the list and needs
					// to see this row's new state.
					checkSwitchCareWaring(holder.switcher.isChecked());
					// Saves by list position, so the adapter's order must match the order
					// AlarmLogic keeps.
					AlarmLogic.getInstance().updateAlarm(position, model);
				}else{
					Misc.showToast((Object) "怀孕了才可以提醒产检哦");
				}
				
			}
		});
		return convertView;
	}
	
	/**
	 * Turning a reminder on always sets the preference true. Turning one off clears it only when
	 * it is currently true and no reminder is enabled. Example: states [off, on, off] count 1,
	 * stop at the enabled row, and 1 != 3 leaves the preference alone.
	 */
	protected void checkSwitchCareWaring(boolean checked) {
		if(checked){
			PrefsHelper.putBoolean("switch_care_warning", true);
		}else{
			if(PrefsHelper.getBoolean("switch_care_warning", true)){
				// turn the global switch off only when every reminder is disabled
				int disCancelCount = 0;
				for(int i=0;i<list.size();i++){
					if(!list.get(i).isAble()){
						disCancelCount++;
					}else{
						// The first enabled reminder ends the scan, so the count reaches
						// list.size() only when every entry is disabled.
						break;
					}
				}
				if(disCancelCount == list.size()){
					PrefsHelper.putBoolean("switch_care_warning", false);
				}
			}
		}
	}
	class ViewHolder{
		TextView title;
		TextView week;
		TextView time;
		CheckedTextView switcher;
	}

}
