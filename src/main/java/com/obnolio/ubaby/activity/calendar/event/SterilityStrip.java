/*
 * Lets the user view and edit one day's test-strip records. The JSON passed in under
 * "testpaper_old_data" is parsed into the static records map, which is keyed by timestamp string
 * and holds PeriodSlot entries. It is also parsed into periodList, which RecordAdapter draws.
 * Adding goes through AddTestPaper and deleting through TestPaperPopMenu's delete listener. Both
 * paths update records, savedKeys, periodList and the latest-record summary in lastData. On back,
 * saveAndFinish turns records into JSON and returns it with lastData under result code 17. It
 * writes the data asynchronously only when dataChanged is set.
 */
package com.obnolio.ubaby.activity.calendar.event;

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

import com.obnolio.async.TaskExecutor;
import com.obnolio.dayima.v2.adapter.base.BaseListAdapter;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.exview.ScrollListView;
import com.obnolio.ubaby.logic.event.EventRecordWriter;
import com.obnolio.ubaby.logic.event.EventStripHelper;
import com.obnolio.ubaby.logic.event.PeriodData;
import com.obnolio.ubaby.menu.TestPaperPopMenu;
import com.obnolio.ubaby.model.period.PeriodBean;
import com.obnolio.ubaby.utils.extend.DateCalendar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 试纸记录页面
 */
public class SterilityStrip extends Main implements View.OnClickListener{
    
    private ScrollView scrollRoot;
    private LinearLayout addRecordLayout;				//添加记录区域layout
    private ScrollListView recordsList;					//记录列表控件
    private RecordAdapter adapter;						//列表适配器
    private TextView titleText;							//辅助标题
    
    private DateCalendar selectedDay;
    /**
     * JSON object whose keys are second offsets as strings and whose values are JSON strings
     * carrying a "type" field; it may be null, in which case nothing is loaded.
     */
    private String oldData;
    
    // 保存过的记录 Key，直接采用保存时的时间戳来命名
    private static HashMap<String, String> savedKeys = new HashMap<String, String>();
    
    /**
     * Static so the static removeRecord can reach it; the LinkedHashMap keeps insertion order, and
     * slot positions follow that order.
     */
    public static LinkedHashMap<String, PeriodSlot> records = new LinkedHashMap<String, PeriodSlot>();
    /**
     * Reads go through the adapter, while the loops in loadRecordsFromJson and onDelete lock this
     * list explicitly because iterating a synchronized list needs the caller to hold its lock.
     */
    private List<PeriodBean> periodList = Collections.synchronizedList(new ArrayList<PeriodBean>());
    /**
     * 传出的修改过的数据，用于本页面写入记录，可为 null
     */
    private String lastData;
    /**
     * Largest key parsed as a long among current records; 0 means there is no record, so lastData
     * is not built from it.
     */
    private long latestDateline = 0;
    private String latestContent = "";
    /**
     * Set by add and delete, and read only by saveAndFinish to decide whether to write.
     */
    private boolean dataChanged =false;
    
    public class RowHolder {
        TextView titleTime;
        TextView titleResult;
    }
    
    /**
     * Deleting a record does not remove its slot from records; removeRecord only sets active to
     * false, so the slot stays in the map.
     */
    public class PeriodSlot {
        // 在列表中的位置，序号
        public int position;
        // 记录实体
        public PeriodBean bean;
        // 是否需要显示&保存
        public boolean active = true;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.initTitleBar(true, MiscUtils.getStringResource(R.string.activity_test_paper_title));	
        selectedDay = (DateCalendar) getIntent().getExtras().get("calendar_selected_day");
        oldData = getIntent().getStringExtra("testpaper_old_data");
		// A missing day falls back to today so the adapter's time formatting and the save call
		// always have a day.
		if(selectedDay == null){
			selectedDay = DateCalendar.now();
		}
        setupViews();
    }
    
    
    @Override
    protected View inflateLayout(View container) {
        container = MiscUtils.inflateView(R.layout.testpaperactivity);
    	return super.inflateLayout(container);
    }
    
    /**
     * 初始化页面
     */
    private void setupViews(){
    	// initLayout must come first because refreshRecords uses titleText and the adapter, which
    	// bindViews creates.
    	initLayout();
    	refreshRecords();
		//返回
		this.setBackClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveAndFinish();
			}
		});
    }
    
    private void initLayout(){
    	//绑定控件及初始化
    	bindViews();
    	
    	//初始化数据
    	loadRecordsFromJson();
    }
    
    /**
     * 刷新记录列表
     */
    private void refreshRecords(){
    	updateTitleVisibility();
    	adapter.notifyDataSetChanged();
    }
    
    /**
     * 更新辅助标题显示
     */
	private void updateTitleVisibility() {
		if(periodList.size() > 0){
			titleText.setVisibility(View.VISIBLE);
			findViewById(R.id.line).setVisibility(View.VISIBLE);
			// Sorting uses PeriodBean's natural order, and the adapter shows this sorted order, so
			// click positions index into the sorted list.
			Collections.sort(periodList);
		}else{
			titleText.setVisibility(View.GONE);
			findViewById(R.id.line).setVisibility(View.GONE);
		}
	}
    
    /**
     * 加载元记录列表
     */
	private void loadRecordsFromJson() {
		// 1. 清空之前数据
		clearKeys();
		// Both maps are static, so clearing them discards entries left by an earlier instance of
		// this page.
		clearRecords();

		// 2. 将原始记录数据加入到 全局变量 records 中，用于后续编辑和删除操作
	    // 3. 将每一天的记录内容加入到 periodList 中，用于后续的显示
		if (!TextUtils.isEmpty(oldData)) {
			try {
				JSONObject jsonObj = new JSONObject(oldData);
				synchronized (periodList) {
					Iterator<String> it = jsonObj.keys();
					// The index grows only for entries that are stored, so skipped keys leave no
					// gaps in slot positions.
					int slotIndex = 0; // 记录放置位置
					while (it.hasNext()) {
						PeriodBean p = new PeriodBean();
						String key = it.next();
						
						String jsonVal = jsonObj.getString(key);
						// Empty values are skipped before parsing, so they appear in neither
						// periodList nor records.
						if (TextUtils.isEmpty(jsonVal)) {
							continue;
						}
						p.brief = key;
						// A non-numeric key throws here, and the outer catch ends the loop,
						// keeping whatever was loaded before it.
						p.dateline = new Long(key);

						JSONObject jsonObjSub = new JSONObject(jsonVal);
						if (null != jsonObjSub && jsonObjSub.has("type")) {
							// Key "0" is stored as "00000" in savedKeys and records, while p.brief
							// and p.dateline keep the unpadded value.
							if ("0".equals(key)) {
								key += "0000";
							}
							savedKeys.put(key, key);
							
							p.content = jsonObjSub.getString("type"); // 试纸状态：1.无效，2.阴性，3.弱阳，4.阳性 5.强阳
							// The padded key is compared; "00000" parses to 0 and so can never
							// become the latest record.
							if (latestDateline < MiscUtils.parseLongOr(key, 0)) {
								latestDateline = MiscUtils.parseLongOr(key, 0);
								latestContent = p.content;
							}
							periodList.add(p);
							
							PeriodSlot slot = new PeriodSlot();
							slot.bean = p;
							slot.active = true;
							slot.position = slotIndex;
							records.put(key, slot);
							slotIndex++;
						}
					}

					// 将最新的一次记录作为 lastData
					if (latestDateline > 0) {
						// For example, key "3600" with type "4" gives "3600||4".
						lastData = latestDateline + "||" + latestContent;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

    private void clearKeys() {
	    if (savedKeys != null) {
	        savedKeys.clear();
        } else {
            savedKeys = new HashMap<String, String>();
        }
    }
	
    private void clearRecords() {
	    if (records != null) {
            records.clear();
        } else {
            records = new LinkedHashMap<String, PeriodSlot>();
        }
    }
	
  //保存所有记录并返回, 不论是否修改了记录，统一处理, 空记录返回空串
    private void saveAndFinish() {
        Intent intent = new Intent();
        intent.putExtra("lastdata", lastData);
        // The whole map, including slots marked inactive, goes to EventStripHelper.toJson; an
        // empty result is still sent as "", so the caller always finds the "info" extra.
        String data = EventStripHelper.toJson(records);
		if(!TextUtils.isEmpty(data)){
			intent.putExtra("info",data);
		}else{
			intent.putExtra("info","");
		}    
		//记录变化时保存
		if(dataChanged){
			uploadData(data);
			// Resetting the flag means a second call, from the back key and then the title back
			// button, does not write again.
			dataChanged = false;
		}
        SterilityStrip.this.setResult(17, intent);
        finish();
    }
   
    //异步保存记录
    private void uploadData(final String data){
    	TaskExecutor.executeAsync(new Runnable() {
			@Override
			public void run() {
				// Runs on TaskExecutor's thread with the JSON captured when saveAndFinish ran, so
				// later edits are not included.
				EventRecordWriter.saveEvent(PeriodData.PeriodType.OVULATION_TEST.getId(), data,selectedDay);
			}
		});
    }
    
    /**
     * 视图点击事件分发
     */
	@Override
    public void onClick(View v) {
        switch (v.getId()) { 
            case R.id.addNewRecord:{
                Intent i = new Intent(this, AddTestPaper.class);
                i.putExtra("calendar_selected_day", selectedDay);
                i.putExtra("keys", EventStripHelper.joinKeys(savedKeys));
                // The result is dispatched in onActivityResult by result code, not by this request
                // code.
                startActivityForResult(i, 24);
            }
                break;
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	// Returning true keeps the default back handling from running, so the page closes
        	// once, through saveAndFinish.
        	saveAndFinish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * 新增记录回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// The flag is kept across returning activities. A resultCode 24 with parsable "info" sets
    	// it as well.
        switch (resultCode) {
            // Both AddTestPaper and TestPaperPopMenu are started with request code 24, so either
            // one lands here if it returns result code 24.
            case 24: { // 添加测试记录后返回
                if (null != data && data.hasExtra("info")) {
                	String info = (String) data.getExtras().get("info");
                    try {
                        JSONObject jsonObj = new JSONObject(info);
                        String detail_time = jsonObj.getString("detail_time");
                        String test_result = jsonObj.getString("test_result");
                        
                        PeriodSlot slot = records.get(detail_time);
                        PeriodBean p = new PeriodBean();
                        p.brief = detail_time;
                        p.content = test_result;
                        // A non-numeric detail_time throws here, before either map is touched, and
                        // the empty catch drops the result.
                        p.dateline = new Long(detail_time);
                        if ("0".equals(detail_time)) {
                            detail_time += "0000";
                        }
                        savedKeys.put(detail_time, detail_time);
                        
                        if (null == slot) {
                            slot = new PeriodSlot();
                            slot.bean = p;
                            slot.active = true;
                            // The new slot goes after every existing slot, inactive ones included.
                            slot.position = records.size();
                            records.put(detail_time, slot);
                        } else {
                            // An existing slot, even one deactivated by a delete, is made active
                            // again and gets the new bean.
                            records.get(detail_time).active = true;
                            records.get(detail_time).bean = p;
                        }
                        /**
                         * 获取最新的一条
                         */
    					if (latestDateline < MiscUtils.parseLongOr(detail_time, 0)) {
							// Only a later time replaces the summary; adding an earlier record
							// leaves lastData as it was.
							latestDateline = MiscUtils.parseLongOr(detail_time, 0);
							latestContent  = test_result;
						}
			           if (latestDateline > 0) {
			        	   lastData = latestDateline + "||" + latestContent;
			           }
			           dataChanged = true;
			           // periodList is rebuilt from records through EventStripHelper, then
			           // refreshRecords sorts and redraws it.
			           EventStripHelper.collectSelectedPeriods(records, periodList);
			           refreshRecords();
                    } catch (Exception e) {
                    }
                }
                break;
            }
              default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
 
    @Override
    protected void onResume() {
        super.onResume();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The static maps are dropped with the page; clearKeys and clearRecords recreate them on
        // the next load, and removeRecord checks both for null.
        records = null;
        savedKeys = null;
    }

    /**
     * 绑定视图组件
     */
	private void bindViews() {
		scrollRoot = (ScrollView)findViewById(R.id.sv_scroll_root);
		addRecordLayout = (LinearLayout)findViewById(R.id.addNewRecord);
		recordsList = (ScrollListView)findViewById(R.id.recordsListView);	
		titleText = (TextView)findViewById(R.id.titleTxt);
		adapter = new RecordAdapter(getActivityContext(), periodList);
		recordsList.setAdapter(adapter);
		// Starts the page at the top, since the embedded list can push the scroll position down.
		scrollRoot.smoothScrollTo(0, 0);
		addRecordLayout.setOnClickListener(this);
		recordsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// position indexes the sorted periodList that the adapter wraps.
				PeriodBean p = (PeriodBean) adapter.getItem(position);
				/**
				 * 弹出菜单
				 */
				final Intent intent = new Intent(SterilityStrip.this, TestPaperPopMenu.class);
				intent.putExtra("title", p.getBrief());
				intent.putExtra("content", p.getContent());
				intent.putExtra("position", position);
				intent.putExtra("keys", EventStripHelper.joinKeys((HashMap<String, String>) savedKeys));
				// The listener is set statically on TestPaperPopMenu and is replaced on every item
				// click, so only the newest one is called.
				TestPaperPopMenu.setDeleteListener(new TestPaperPopMenu.DeleteListener() {
					@Override
					public void onDelete(int position) {
						PeriodBean p = periodList.get(position);
						if(p != null ){
							// Deactivates the slot and drops the key from savedKeys by the bean's
							// brief, then removes the bean from the displayed list.
							removeRecord(p.brief);
							periodList.remove(p);
							dataChanged = true;
							// The latest record is recomputed by rescanning what remains, and a
							// brief that does not parse counts as 0 and is never chosen.
							latestDateline = 0;
							latestContent = "";
							synchronized (periodList) {
								for (PeriodBean item : periodList) {
									long t = MiscUtils.parseLongOr(item.brief, 0);
									if (latestDateline < t) {
										latestDateline = t;
										latestContent = item.content;
									}
								}
							}
							// Unlike the add path, this clears lastData to null when no positive
							// time remains.
							lastData = latestDateline > 0 ? latestDateline + "||" + latestContent : null;
						}
						refreshRecords();
					}
				});
				startActivityForResult(intent, 24);
			 }
		});
	}
 
	/**
     * 删除记录
     */
	public static void removeRecord(String key) {
		
        // A missing key or a null map makes this a no-op.
        if (null != records && null != records.get(key)) {
            records.get(key).active = false;
        }

        if (null != savedKeys && null != savedKeys.get(key)) {
            savedKeys.remove(key);
        }
    }
    /**
     * 列表适配器
     */
	public class RecordAdapter extends BaseListAdapter<PeriodBean> {
		public RecordAdapter(Context context, List<PeriodBean> dataList) {
			super(context, dataList);
		}
		@Override
		public View createItemView(int position, View convertView, ViewGroup parent) {
		    RowHolder rowHolder;
		    if (null == convertView) {
		    	convertView = MiscUtils.inflateView(R.layout.calendar_event_pailuan_item);
		    	rowHolder = new RowHolder();
		    	rowHolder.titleTime = (TextView) convertView.findViewById(R.id.title11);
		    	rowHolder.titleResult = (TextView) convertView.findViewById(R.id.title12);
		    	convertView.setTag(rowHolder);
		    } else {
		    	rowHolder = (RowHolder) convertView.getTag();
		    }
		    PeriodBean p = getItems().get(position);
		    if (null == p || "".equals(p)) {
		   	   return convertView;
		    }
		    // brief is seconds after the day's start, so adding getDayStartTime gives epoch
		    // seconds, and multiplying by 1000 gives milliseconds; for example, brief "30600" is
		    // 8.5 hours and shows "08:30".
		    rowHolder.titleTime.setText(MiscUtils.formatDateWith((MiscUtils.parseLongOr(p.getBrief(), 0) + selectedDay.getDayStartTime() ) * 1000,"HH:mm"));
		    String content = p.getContent();
		    // Codes 1 to 5 become labels; any other content is shown unchanged.
		    if ("2".equals(content)) {
		   	   content = "阴性";
		    } else if ("3".equals(content)) {
		   	   content = "弱阳";
		    } else if ( "4".equals(content)) {
		   	   content = "阳性";
		    }else if ( "5".equals(content)) {
			   content = "强阳";
		    } else if("1".equals(content)) {
		    	content = "无效";
		    }
		    rowHolder.titleResult.setText(content);
		    return convertView;
		}
	}
}
