/*
 * Shows and edits the ovulation test results recorded for one calendar day and returns them to the
 * caller. Results arrive in the intent as a JSON object keyed by a time value, each with a
 * {"type": result} body, and loadRecords parses them into PeriodBean lists. Adding a result opens
 * EditorTestPaper and tapping a row opens TestPaperPopMenu, both with request code 24. A returned
 * result 24 inserts or replaces a record, and the menu's delete listener removes one. finish
 * rebuilds the JSON, returns it with result code 17 and writes it to the event store on a
 * background thread.
 */
package com.obnolio.ubaby.activity.calendar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obnolio.dayima.v2.adapter.base.BaseListAdapter;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.exview.ScrollListView;
import com.obnolio.ubaby.logic.background.ThreadManager;
import com.obnolio.ubaby.logic.event.EventRecordWriter;
import com.obnolio.ubaby.logic.event.PeriodData;
import com.obnolio.ubaby.menu.TestPaperPopMenu;
import com.obnolio.ubaby.model.period.PeriodBean;
import com.obnolio.ubaby.utils.extend.DateCalendar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class TestPaperActivity extends Main implements View.OnClickListener{

	private ScrollView scrollRoot;
	private LinearLayout addRecordButton;
	private ScrollListView recordsList;
	private TextView titleView;
	private RecordAdapter recordAdapter;
	/**
	 * Records kept in insertion order; replaced records are removed and appended at the end, and
	 * this list is the one serialized to JSON.
	 */
	private List <PeriodBean> records = new ArrayList<PeriodBean>();
	/**
	 * The same beans as records, but in the order the list shows them; refreshList sorts it, and
	 * adapter positions index into it.
	 */
	private List <PeriodBean> displayRecords = new ArrayList<PeriodBean>();
	private DateCalendar calendarDay;
	/**
	 * Set by any add, edit or delete; saveToDb writes the records back only when this is true.
	 */
	private boolean modified = false;
	/**
	 * Time keys currently in use, sent to the child screens as a joined string.
	 */
	private HashMap<String, String> keysMap = new HashMap<String, String>();
	private long latestTime = 0;
	private String latestContent = "";
	/**
	 * Latest record as time||content, for example 3600||4; stays null when no record has a
	 * positive time.
	 */
	private String lastData;
	private String oldData;
	/**
	 * Record count right after loading; lets saveToDb tell whether an empty list must overwrite
	 * stored data.
	 */
	private int recordCount = 0;
	/**
	 * Caches the two row text views so recycled rows skip findViewById.
	 */
	public class ViewHolder{
		TextView dateView;
		TextView contentView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTitleBar(true, MiscUtils.getStringResource(R.string.activity_test_paper_title));
		calendarDay = (DateCalendar) getIntent().getExtras().get("calendar_selected_day");
		oldData = getIntent().getStringExtra("testpaper_old_data");
		if(calendarDay == null) {
			calendarDay = DateCalendar.now();
		}
		setupPage();
	}

	private void setupPage() {
		bindViews();
		loadRecords();
		
		setBackClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(canFinish()) {
					finish();
				}
			}
		});
	}
	
	/**
	 * Always returns true, so the title bar back button always finishes.
	 */
	private boolean canFinish() {
		return true;
	}
	
	@SuppressLint("UseValueOf")
	private void loadRecords() {
		// Example: {"3600":{"type":"4"}} gives brief 3600, dateline 3600 and content 4, so
		// latestTime is 3600 and lastData is 3600||4. Entries with an empty value or without type
		// are skipped.
		if(!TextUtils.isEmpty(oldData)) {
			try{
				JSONObject jData = new JSONObject(oldData);
				Iterator<String> keysIterator = jData.keys();
				while(keysIterator.hasNext()) {
					PeriodBean pb = new PeriodBean();
					String key = keysIterator.next();
					String value = jData.getString(key);
					if(!TextUtils.isEmpty(value)) {
						pb.brief = key;
						// A key that is not a number throws here; the catch ends loading, keeps
						// the beans added so far and leaves recordCount at 0.
						pb.dateline = new Long(key);
						JSONObject obj = new JSONObject(value);
						if(obj != null && obj.has("type")) {
							keysMap.put(key, key);
							pb.content = obj.getString("type");
							if(latestTime < MiscUtils.parseLongOr(key, 0L)) {
								latestTime = MiscUtils.parseLongOr(key, 0L);
								latestContent = pb.content;
							}
							records.add(pb);
							displayRecords.add(pb);
						}
					}
				}
				if(latestTime > 0) {
					lastData = latestTime + "||" + latestContent;
				}
				recordCount = records.size();
			} catch (Exception e) {}
		}
		refreshList();
	}
	
	private void refreshList() {
		// Collections.sort uses PeriodBean's natural ordering; the title and divider show only
		// when there is a row.
		if(displayRecords.size() > 0) {
			titleView.setVisibility(View.VISIBLE);
			findViewById(R.id.line).setVisibility(View.VISIBLE);
			Collections.sort(displayRecords);
		} else {
			titleView.setVisibility(View.GONE);
			findViewById(R.id.line).setVisibility(View.GONE);
		}
		recordAdapter.notifyDataSetChanged();
	}
	
	private void returnResult() {
		Intent intent = new Intent();
		// lastdata may be null, and info is an empty string when no records remain.
		intent.putExtra("lastdata", lastData);
		if(records != null && records.size() > 0) {
			intent.putExtra("info", buildInfoJson());
		} else {
			intent.putExtra("info", "");
		}
		saveToDb();
		setResult(17, intent);
	}
	
	private void saveToDb(){
		ThreadManager.getThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				// An unchanged day is not written; a day whose loaded records were all deleted is
				// written as an empty string.
				if(records != null && records.size() > 0 && modified) {
				    EventRecordWriter.saveEvent(PeriodData.PeriodType.OVULATION_TEST.getId(), TestPaperActivity.this.buildInfoJson(), calendarDay);
				} else if((records == null || records.size() == 0) && recordCount > 0){
				    EventRecordWriter.saveEvent(PeriodData.PeriodType.OVULATION_TEST.getId(), "", calendarDay);
				}
			}
		});
	}
	
	/**
	 * Example: records 3600 with content 4 and 7200 with content 2 give
	 * {"3600":{"type":4},"7200":{"type":2}}; the content is appended unquoted, and an empty
	 * content gives an empty object.
	 */
	private String buildInfoJson() {
		StringBuilder builder = new StringBuilder();
		builder.delete(0, builder.length());
		int c = records.size();
		if(c > 0) {
			builder.append("{");
			for(int i=0; i<c; i++) {
				builder.append("\"");
				builder.append(records.get(i).getBrief());
				builder.append("\":{");
				if(!TextUtils.isEmpty(records.get(i).getContent())) {
					builder.append("\"type\":");
					builder.append(records.get(i).getContent());
				}
				builder.append("}");
				if(i != c -1) {
					builder.append(",");
				}
			}
			builder.append("}");
		}
		return builder.toString();
	}
	
	@Override
	public void finish() {
		// setResult must run before super.finish so the caller receives the result.
		returnResult();
		super.finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	@SuppressLint("UseValueOf")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The editor and the pop menu share request code 24, so one handler covers both additions
		// and edits.
		if(resultCode == 24 && data != null && data.hasExtra("info")) {
			String info = (String) data.getExtras().get("info");
			JSONObject obj;
			try {
				obj = new JSONObject(info);
				PeriodBean pb = new PeriodBean();
				pb.brief = obj.getString("detail_time");
				pb.content = obj.getString("test_result");
				pb.dateline = new Long(pb.brief);
				keysMap.put(pb.brief, pb.brief);
				// A missing or unparsable position becomes 0 and so replaces the first record.
				// records drops that displayed record and appends at the end, while displayRecords
				// replaces in place.
				int position = MiscUtils.parseIntOr(obj.getString("position"), 0);
				if(position > -1) {
					records.remove(displayRecords.get(position));
					records.add(pb);
					displayRecords.remove(position);
					displayRecords.add(position, pb);
				} else {
					records.add(pb);
					displayRecords.add(pb);
				}
				// latestTime only grows here; an edit that moves the latest record earlier does
				// not lower it.
				if(latestTime < MiscUtils.parseLongOr(pb.brief, 0L)) {
					latestTime = MiscUtils.parseLongOr(pb.brief, 0L);
					latestContent = pb.content;
				}
				if(latestTime > 0) {
					lastData = latestTime + "||" + latestContent;
				}
				modified = true;
				refreshList();
			} catch (Exception e) {}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.addNewRecord) {
			Intent intent  = new Intent(TestPaperActivity.this, EditorTestPaper.class);
			intent.putExtra("calendar_selected_day", calendarDay);
			// Passes the times already in use, joined by ||, or null when there are none.
			intent.putExtra("keys", joinKeys(keysMap));
			startActivityForResult(intent, 24);
		}
	}
	
	private void bindViews() {
		scrollRoot = (ScrollView) findViewById(R.id.sv_scroll_root);
		addRecordButton = (LinearLayout) findViewById(R.id.addNewRecord);
		recordsList = (ScrollListView) this.findViewById(R.id.recordsListView);
		titleView = (TextView) this.findViewById(R.id.titleTxt);
		recordAdapter = new RecordAdapter(getActivityContext(), displayRecords);
		recordsList.setAdapter(recordAdapter);
		scrollRoot.smoothScrollTo(0, 0);
		addRecordButton.setOnClickListener(this);
		recordsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(final AdapterView<?> parent, final View view, final int position,
					final long id) {
				final PeriodBean temp = (PeriodBean) recordAdapter.getItem(position);
				Intent intent = new Intent(TestPaperActivity.this, TestPaperPopMenu.class);
				intent.putExtra("title", temp.getBrief());
				intent.putExtra("content", temp.getContent());
				intent.putExtra("position", position);
				// The keys string is built before this row's key leaves keysMap, so the menu still
				// receives it; onActivityResult adds back the key that returns.
				intent.putExtra("keys", joinKeys(keysMap));
				keysMap.remove(temp.brief);
				// The listener is set through a static setter, so each tap replaces the previous
				// one.
				TestPaperPopMenu.setDeleteListener(new TestPaperPopMenu.DeleteListener() {
					@Override
					public void onDelete(int index) {
						// index is a displayRecords position.
						records.remove(displayRecords.get(index));
						keysMap.remove(displayRecords.get(index).brief);
						displayRecords.remove(index);
						modified = true;
						// Recomputes the latest record from the remaining records; with none left,
						// lastData goes back to null.
						latestTime = 0;
						for (PeriodBean item : records) {
							if (latestTime < MiscUtils.parseLongOr(item.brief, 0L)) {
								latestTime = MiscUtils.parseLongOr(item.brief, 0L);
								latestContent = item.content;
							}
						}
						lastData = latestTime > 0 ? latestTime + "||" + latestContent : null;
						refreshList();
					}
				});
				startActivityForResult(intent, 24);
			}
		});
	}
	
	/**
	 * Example: keys 3600 and 7200 join as 3600||7200|| with a trailing separator, in HashMap
	 * order; an empty or null map gives null.
	 */
	private String joinKeys(HashMap<String, String> map) {
		if(map != null && map.size() > 0) {
			StringBuilder  builder = new StringBuilder();
			for(Map.Entry<String, String> entry : map.entrySet()) {
				builder.append(entry.getKey());
				builder.append("||");
			}
			return builder.toString();
		} else {
			return null;
		}
	}
	
	public class RecordAdapter extends BaseListAdapter<PeriodBean> {

		public RecordAdapter(Context context, List<PeriodBean> dataList) {
			super(context, dataList);
		}

		@Override
		public View createItemView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = MiscUtils.inflateView(R.layout.calendar_event_pailuan_item);
				holder = new ViewHolder();
				holder.dateView = (TextView) convertView.findViewById(R.id.title11);
				holder.contentView = (TextView) convertView.findViewById(R.id.title12);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			PeriodBean temp = getItems().get(position);
			if (temp != null && !"".equals(temp)) {
				// brief is added to calendarDay.getDayStartTime() and the sum is multiplied by
				// 1000 before HH:mm formatting, so brief 3600 shows one hour after the day start.
				holder.dateView.setText(MiscUtils.formatDateWith(
						(MiscUtils.parseLongOr(temp.getBrief(), 0L) + calendarDay.getDayStartTime()) * 1000L, "HH:mm"));
				String tmp = temp.getContent();
				// Maps result codes to labels: 2 negative, 3 weak positive, 4 positive, 5 strong
				// positive and 1 invalid; any other value is shown as it is.
				if("2".equals(tmp)) {
					tmp = "阴性";
				} else if("3".equals(tmp)) {
					tmp = "弱阳";
				} else if("4".equals(tmp)) {
					tmp = "阳性";
				} else if("5".equals(tmp)) {
					tmp = "强阳";
				} else if("1".equals(tmp)) {
					tmp = "无效";
				}
				holder.contentView.setText(tmp);
			}
			return convertView;
		}

	}
	

}
