/*
 * Shows the list of prenatal check reminders and lets the user open one for editing. In "huaiyun"
 * mode the list comes from the stored care warnings in AlarmWarningLogic; otherwise buildCareList
 * creates disabled placeholder entries from the care_array titles. Tapping a row saves its index
 * in selectedPosition and starts CareDetailActivity with the row's index and model. When a result
 * with code 100 comes back, the returned model replaces that row in the same list the adapter
 * shows, and the adapter redraws.
 */
package com.obnolio.ubaby.activity.alarm;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obnolio.controller.analytics.PageTracker;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.libcore.util.Misc;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.logic.alarm.AlarmWarningLogic;
import com.obnolio.ubaby.model.alarm.AlarmCareModel;
import com.obnolio.ubaby.model.alarm.CareAdapter;

import java.util.ArrayList;

public class AlarmCareActivity extends Main {
	private CareAdapter adapter;
	private ArrayList<AlarmCareModel> careList;
	private ListView listView;
	private String mode;
	/**
	 * -1 means no row has been tapped yet, so onActivityResult ignores any result until a click
	 * sets it.
	 */
	private int selectedPosition = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTitle(true, Misc.getString(R.string.activity_alarm_care_title));
		setupList();
	}

	private void setupList() {
		// Only the exact value "huaiyun" selects the stored warnings; any other value, including a
		// missing one, falls back to the generated list.
		mode = PrefsHelper.getString("ubaby_info_mode");
		if ("huaiyun".equals(mode)) {
			careList = AlarmWarningLogic.getInstance().getCareWarnings();
		} else {
			careList = buildCareList();
		}
		listView = (ListView) findViewById(R.id.listView);

		// The adapter gets the same list object, so the careList.set in onActivityResult followed
		// by notifyDataSetChanged is enough to update the row.
		adapter = new CareAdapter(careList, mode, this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				PageTracker.getInstance().trackEvent(new String[] { getActivity().getClass().getSimpleName(), PageTracker.TrackEvent.ProductionInspection_List_Detail.toKey() });

				selectedPosition = position;
				Intent intent = new Intent(AlarmCareActivity.this, CareDetailActivity.class);
				intent.putExtra("position", position);
				// The model goes into the intent as a Serializable extra; changes made on the
				// detail screen reach this list only through the returned result.
				intent.putExtra("model", careList.get(position));
				Misc.startActivityForResult(intent, 153);
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// resultCode 100 is what CareDetailActivity sets when something was edited, and only then
		// does it attach the "model" extra that is read here; the request code is not checked.
		if (selectedPosition > -1 && 100 == resultCode) {
			AlarmCareModel model = (AlarmCareModel) data.getSerializableExtra("model");
			careList.set(selectedPosition, model);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 围绕产检生成数据
	 */
	public ArrayList<AlarmCareModel> buildCareList() {
		ArrayList<AlarmCareModel> careList = new ArrayList<AlarmCareModel>();
		String[] titles = Misc.getResources().getStringArray(R.array.care_array);
		for (int i = 0; i < titles.length; i++) {
			AlarmCareModel careModel = new AlarmCareModel();
			careModel.setAble(false);
			careModel.setTitle(titles[i]);
			// Time is stored as minutes since midnight, the same unit the other screens split with
			// /60 and %60, so 480 is 08:00.
			careModel.setTime(480);
			careModel.setAdvanceday(1);
			careModel.setId(i);

			switch (i) {
			case 0:
				careModel.setKeyword("12w0d");
				careModel.setWeek("孕12周");
				break;
			case 1:
				careModel.setKeyword("16w0d");
				careModel.setWeek("孕16周");
				break;
			case 2:
				careModel.setKeyword("20w0d");
				careModel.setWeek("孕20周");
				break;
			case 3:
				careModel.setKeyword("24w0d");
				careModel.setWeek("孕24周");
				break;
			case 4:
				careModel.setKeyword("28w0d");
				careModel.setWeek("孕28周");
				break;
			case 5:
				careModel.setKeyword("30w0d");
				careModel.setWeek("孕30周");
				break;
			case 6:
				careModel.setKeyword("32w0d");
				careModel.setWeek("孕32周");
				break;
			case 7:
				careModel.setKeyword("34w0d");
				careModel.setWeek("孕34周");
				break;
			case 8:
				careModel.setKeyword("36w0d");
				careModel.setWeek("孕36周");
				break;
			case 9:
				careModel.setKeyword("37w0d");
				careModel.setWeek("孕37周");
				break;
			case 10:
				careModel.setKeyword("38w0d");
				careModel.setWeek("孕38周");
				break;
			case 11:
				careModel.setKeyword("39w0d");
				careModel.setWeek("孕39周");
				break;
			case 12:
				careModel.setKeyword("40w0d");
				careModel.setWeek("孕40周");
				break;
			// Indexes 12 and 13 share the week-40 label and differ only in their keyword, "40w0d"
			// versus "40w3d".
			case 13:
				careModel.setKeyword("40w3d");
				careModel.setWeek("孕40周");
				break;
			case 14:
				careModel.setKeyword("41w0d");
				careModel.setWeek("孕41周");
				break;

			// Any titles past index 14 are left without a keyword or week label.
			default:
				break;
			}

			careList.add(careModel);
		}

		return careList;
	}
}
