/*
 * Shows, read-only, the remark text passed in the launching Intent under "remarkValue".
 * selectedDay falls back to today's dateline as a string when the extra is missing or empty.
 */
package com.obnolio.ubaby.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20;

/**  
 * @Description: 备注查看
 *
 */
public class RemarkDetailActivity extends Main {
	private String selectedDay = ""; 
	private String remarkValue;
	private TextView remarkView;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTitleBar(true, MiscUtils.getStringResource(R.string.activity_remark_title));
		selectedDay = getIntent().getStringExtra("selectedDay");
		if(TextUtils.isEmpty(selectedDay)){
			selectedDay = CalendarLogic20.getTodayDateline()+"";
		}
		remarkValue = getIntent().getStringExtra("remarkValue");
		remarkView = (TextView) this.findViewById(R.id.remarkContent);
		showRemark();
	}
	
	private void showRemark(){
		// A null or empty remark leaves the TextView with its layout text.
		if(!TextUtils.isEmpty(remarkValue)){
			remarkView.setText(remarkValue);
		}
	}
}
