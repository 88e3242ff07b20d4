/*
 * Screen for editing the event records of one calendar day. onCreate reads the day, a state type
 * and the day's existing records from the Intent extras. It keeps one copy in originalRecords and
 * a working copy in editedRecords, then builds the page sections through CalendarEventViews. Edits
 * come back through recordChangeListener and onActivityResult, and both write into editedRecords.
 * finish, which the back button, the Back key and result code 32 all reach, runs saveRecords. On a
 * pool thread that drops unchanged entries, saves the rest and, if anything changed, uploads,
 * syncs and refreshes the period data.
 */
package com.obnolio.ubaby.activity.calendar;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnolio.controller.analytics.TokenUploader;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.logic.PeriodInfo;
import com.obnolio.ubaby.logic.background.ThreadManager;
import com.obnolio.ubaby.logic.event.EventRecordWriter;
import com.obnolio.ubaby.logic.event.PeriodData;
import com.obnolio.ubaby.logic.period.EventManager;
import com.obnolio.ubaby.logic.sync.SyncManager;
import com.obnolio.ubaby.model.event.SymEvent;
import com.obnolio.ubaby.utils.album.CalendarEventViews;
import com.obnolio.ubaby.utils.extend.DateCalendar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 记录事件添加页
 */
public class AddeventActivity extends Main {
    //原始事件
    private Map<Long, String> originalRecords = Collections.synchronizedMap(new HashMap<Long, String>());
    //编辑后事件
    private Map<Long, String> editedRecords = Collections.synchronizedMap(new HashMap<Long, String>());

    /**
     * This is the day being edited. It falls back to today when the Intent has no day.
     */
    private DateCalendar selectedDay;

    private CalendarEventViews recordViewManager;

    /**
     * A value of 1 selects the pregnancy layout in populateRecords. Any other value selects the
     * non-pregnancy layout.
     */
    private int stateType = -1;
    //父类容器
    private LinearLayout pregnantEntrance;
    private LinearLayout periodListContainer;
    private LinearLayout noPregnancyContainer;
    private LinearLayout normalListContainer;
    private LinearLayout otherListContainer;

    private TextView titleView;
    private TextView subtitleView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // getExtras is used directly, so the Intent must carry extras. The records extra must also
        // be present, since putAll with a null map throws.
        selectedDay = (DateCalendar) intent.getExtras().get("calendar_selected_day");
        stateType = intent.getExtras().getInt("calendar_state_type");
        editedRecords.clear();
        @SuppressWarnings("unchecked")
        HashMap<Long, String> records = (HashMap<Long, String>) intent.getSerializableExtra("calendar_already_records");
        editedRecords.putAll(records);
        
        originalRecords.clear();
        // This snapshot is taken before any edit. saveRecords compares against it to find which
        // entries changed.
        originalRecords.putAll(editedRecords);

        if (null == selectedDay) {
            selectedDay = DateCalendar.now();
        }
        // getDayStartTime is multiplied by 1000, which reads it as seconds and gives milliseconds
        // for formatting.
        long dstart = selectedDay.getDayStartTime() * 1000L;
        String title;
        // The fixed title string is used if formatting throws or gives an empty result.
        try {
            title = MiscUtils.formatDateWith(dstart, "yyyy-MM-dd");
            if (TextUtils.isEmpty(title)) {
                title = MiscUtils.getStringResource(R.string.activity_addevent_title);
            }
        } catch (Exception e) {
            title = MiscUtils.getStringResource(R.string.activity_addevent_title);
        }

        setPageTitle(true, title);
        setupContent();
    }

    private void setupContent() {
        recordViewManager = new CalendarEventViews(this);
        recordViewManager.setCallback(recordChangeListener);

        findViews();
        populateRecords();

        // The title back button sets result 9, which makes CalendarActivity refresh its calendar.
        // It then resets the view manager and calls finish, which also saves.
        View.OnClickListener backBtnAction = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recordViewManager != null) {
                    recordViewManager.resetState();
                    recordViewManager = null;
                }

                setResult(9);
                finish();
                return;
            }
        };

        setBackListener(backBtnAction);

    }

    private void populateRecords() {

        // The view manager is given originalRecords, so each section opens showing the values
        // passed in.
        recordViewManager.setSelectedDay(selectedDay);
        recordViewManager.setRecords(originalRecords);
        //设置孕期状态
        recordViewManager.setPregnantMode(stateType);

        //非孕期状态
        if (stateType != 1) {
            // For any state other than 1, the page shows the pregnancy entrance, the period view
            // and the ovulation view. The entrance container is hidden when createPregnantEntrance
            // returns null.
            View pregnantView = recordViewManager.createPregnantEntrance();
            if (null != pregnantView) {
                pregnantEntrance.setVisibility(View.VISIBLE);
                pregnantEntrance.addView(pregnantView);
            } else {
                pregnantEntrance.setVisibility(View.GONE);
            }
            //生理状态
            periodListContainer.addView(recordViewManager.createPeriodView(stateType));
            //排卵试纸
            noPregnancyContainer.addView(recordViewManager.createOvulationView());
        } else if (stateType == 1) {
            //生理状态
            View pregnantView = recordViewManager.createEventLayout(originalRecords, (RelativeLayout) findViewById(R.id.mainFrame));
            // In state 1 the period area holds the pregnancy event layout instead, built against
            // mainFrame, and the ovulation container stays empty. The header text is replaced and
            // the subtitle is hidden.
            periodListContainer.addView(pregnantView);

            //设置标题
            titleView.setText("孕期相关");
            subtitleView.setVisibility(View.GONE);
        }

        //睡眠时间
        View sleepView = recordViewManager.createSleepView(originalRecords,stateType);
        normalListContainer.addView(sleepView);
        //人体征象
        View syntomView = recordViewManager.createSymptomView();
        otherListContainer.addView(syntomView);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Code 8 brings a new PERIOD_INFO value in the info extra. The symptom section is then
        // rebuilt from editedRecords so it shows the change.
        if (resultCode == 8) {
            if (null != data && data.hasExtra("info")) {
                String newstring = (String) data.getExtras().get("info");
                editedRecords.put(PeriodData.PeriodType.PERIOD_INFO.getId(), newstring);
                recordViewManager.setRecords(editedRecords);
                otherListContainer.removeAllViews();
                otherListContainer.addView(recordViewManager.createSymptomView()); // 重刷其他区域视图
            }
        } else if (resultCode == 17) {
            // Code 17 brings an ovulation test value. A null or empty value is stored as an empty
            // string, which saveRecords treats the same as a missing entry.
            if (null != data && data.hasExtra("info")) {
                String newstring = (String) data.getExtras().get("info");
                if (TextUtils.isEmpty(newstring)) {
                    editedRecords.put(PeriodData.PeriodType.OVULATION_TEST.getId(), "");
                } else {
                	editedRecords.put(PeriodData.PeriodType.OVULATION_TEST.getId(), newstring);
                }
                
                recordViewManager.setRecords(editedRecords);
                noPregnancyContainer.removeAllViews();
                noPregnancyContainer.addView(recordViewManager.createOvulationView());// 重刷其他区域视图
            }
        } else if (resultCode == 32) {
            // Code 32 closes the page, and finish still saves the edits.
            finish();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Back always counts as handled, while every other key is left to the superclass.
        boolean handledKeyCode = true;

        switch (keyCode) {

            case KeyEvent.KEYCODE_BACK:
                // This is the same teardown as the title back button, but it does not set result
                // 9.
                if (recordViewManager != null) {
                    recordViewManager.resetState();
                    recordViewManager = null;
                }
                finish();
                break;

            default:
                handledKeyCode = super.onKeyDown(keyCode, event);
                break;
        }

        return handledKeyCode;
    }

    public static interface RecordChangeListener {
        /**
         * 事件变化回调接口
         * 
         * @param type
         *            变化的事件类型
         * @param value
         *            变化值
         */
        void onRecordChanged(final long type, final String value);
    }

    /**
     * Folds each change reported by CalendarEventViews into editedRecords. PERIOD_SYM, PERIOD_DYS
     * and PERIOD_LEU changes are all stored under the PERIOD_SYM key. That value is a set of names
     * joined with ||, rebuilt each time from the current stored string through SymEvent. A sleep
     * start time is merged into a JSON object, and any other type stores the value exactly as
     * given.
     */
    public RecordChangeListener recordChangeListener = new RecordChangeListener() {
        @Override
        public void onRecordChanged(final long type, final String value) {
            if (type == PeriodData.PeriodType.PERIOD_SYM.getId()) {
                // 叶酸处理
                SymEvent se = new SymEvent(editedRecords.get(PeriodData.PeriodType.PERIOD_SYM.getId()));
                HashMap<String, String> symRecords = se.getSymRecords();
                // The value 叶酸 is added to the set as it is. Any other value for this type is
                // parsed as JSON holding a sym_data array.
                if ("叶酸".equals(value)) {
                    symRecords.put("叶酸", "1");
                    editedRecords.put(PeriodData.PeriodType.PERIOD_SYM.getId(), MiscUtils.joinWith(symRecords.keySet().toArray(), "||"));
                }else if(type==PeriodData.PeriodType.PERIOD_SYM.getId()){
                	// Malformed JSON or a missing field throws before the final put, so
                	// editedRecords stays unchanged.
                	try{
                		JSONArray syms = new JSONObject(value).getJSONArray("sym_data");
                		// Each element names an entry in value and sets flag to add or remove it.
                		// For example, if the set holds a and b, the elements {value b, flag
                		// false} and {value c, flag true} leave a and c, joined in HashMap order.
                		if(syms.length()>0){
                			HashMap<String, String> sRecord = new SymEvent(editedRecords.get(PeriodData.PeriodType.PERIOD_SYM.getId())).getSymRecords();
                			for (int i = 0; i < syms.length(); i++) {
                				JSONObject o = syms.getJSONObject(i);
                				if(o.getBoolean("flag")){
                					sRecord.put(o.getString("value"), "1");
                				}else{
                					sRecord.remove(o.getString("value"));
                				}
                			}
                			editedRecords.put(PeriodData.PeriodType.PERIOD_SYM.getId(), MiscUtils.joinWith(sRecord.keySet().toArray(), "||"));
                		}
                	}catch(Exception e){}
                }

            } else if (type == PeriodData.PeriodType.PERIOD_DYS.getId()) {
                // 经痛处理
                SymEvent se = new SymEvent(editedRecords.get(PeriodData.PeriodType.PERIOD_SYM.getId()));
                HashMap<String, String> symRecords = se.getSymRecords();
                // The three 痛经 levels exclude one another: choosing one removes the other two. An
                // unrecognised value still rewrites the set unchanged.
                if ("痛经轻度".equals(value)) {
                    symRecords.put("痛经轻度", "1");
                    symRecords.remove("痛经中度");
                    symRecords.remove("痛经重度");
                } else if ("痛经中度".equals(value)) {
                    symRecords.put("痛经中度", "1");
                    symRecords.remove("痛经轻度");
                    symRecords.remove("痛经重度");
                } else if ("痛经重度".equals(value)) {
                    symRecords.put("痛经重度", "1");
                    symRecords.remove("痛经中度");
                    symRecords.remove("痛经轻度");
                }
                editedRecords.put(PeriodData.PeriodType.PERIOD_SYM.getId(), MiscUtils.joinWith(symRecords.keySet().toArray(), "||"));
            }
            else if(type==PeriodData.PeriodType.PERIOD_LEU.getId()){
            	try{
            		// This uses the same add and remove rule with a leu_data array, and the result
            		// is still stored under the PERIOD_SYM key.
            		JSONArray syms = new JSONObject(value).getJSONArray("leu_data");
            		if(syms.length()>0){
            			HashMap<String, String> sRecord = new SymEvent(editedRecords.get(PeriodData.PeriodType.PERIOD_SYM.getId())).getSymRecords();
            			for (int i = 0; i < syms.length(); i++) {
            				JSONObject o = syms.getJSONObject(i);
            				if(o.getBoolean("flag")){
            					sRecord.put(o.getString("value"), "1");
            				}else{
            					sRecord.remove(o.getString("value"));
            				}
            			}
            			editedRecords.put(PeriodData.PeriodType.PERIOD_SYM.getId(), MiscUtils.joinWith(sRecord.keySet().toArray(), "||"));
            		}
            	}catch(Exception e){}
            }
            else if(type==PeriodData.PeriodType.PERIOD_SLEEP_TIME.getId()){
            	// Builds a new object whose start_time is the reported value. duration and
            	// sleep_quality are copied from originalRecords and default to empty strings. For
            	// example, an original with duration D and quality Q plus value T gives {duration
            	// D, start_time T, sleep_quality Q}.
            	try{
            		JSONObject jobj = new JSONObject();
            		String time = "";
            		String quality = "";
            		String j = originalRecords.get(PeriodData.PeriodType.PERIOD_SLEEP_TIME.getId());
            		if(!TextUtils.isEmpty(j)){
            			JSONObject obj = new JSONObject(j);
            			if(obj.has("duration")){
            				time = obj.getString("duration");
            			}
            			if(obj.has("sleep_quality")){
            				quality = obj.getString("sleep_quality");
            			}
            		}
            		jobj.put("duration", time);
            		jobj.put("start_time", value);
            		jobj.put("sleep_quality", quality);
            		editedRecords.put(type, jobj.toString());
            	}catch(Exception e){}
            	
            }
            else {

                // Any other type stores the value directly under its own key.
                editedRecords.put(type, value);
            }
        }
    };

    /**
     * 回调修改的事件值到统一存储中
     */
    private void saveRecords() {

        // 把改变的事件保存到全局保存
        ThreadManager.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                // The keys are copied first so that entries can be removed from editedRecords
                // during the loop.
                ArrayList<Long> keys = new ArrayList<Long>();
                keys.addAll(editedRecords.keySet());
                for (Long key : keys) {
                    String oldValue = originalRecords.get(key);
                    String newValue = editedRecords.get(key);

                    // Null and empty count as equal, so clearing a field that was never set is not
                    // a change.
                    if (null == oldValue) {
                        oldValue = "";
                    }
                    if (null == newValue) {
                        newValue = "";
                    }

                    // Unchanged entries are dropped, except key 14 with value 1, which is kept
                    // even when it matches the original.
                    if (newValue.equals(oldValue)&&!(14L==key.longValue()&&"1".equals(newValue))) {
                        editedRecords.remove(key);
                    }
                }

                // Only the entries left after the filter are passed on for selectedDay.
                EventRecordWriter.saveEvents(editedRecords, selectedDay);
                // Any exception from the upload, sync or refresh is swallowed, so the background
                // task ends quietly.
                try {

                    // When nothing changed, there is no token upload, no sync and no period
                    // refresh.
                    if (editedRecords.size() > 0) {
                        TokenUploader.uploadToken(TokenUploader.EventType.E_Record);
                        SyncManager.getInstance().sync(false, false);

                        if (editedRecords.containsKey(PeriodData.PeriodType.PERIOD_ST.getId())
                                || editedRecords.containsKey(PeriodData.PeriodType.PERIOD_END.getId())
                                || editedRecords.containsKey(PeriodData.PeriodType.PERIOD_SYM.getId())) {
                            if (!editedRecords.containsKey(PeriodData.PeriodType.PERIOD_SYM.getId())) {
                            }
                        }
                        //更新经期数据
                        if (editedRecords.containsKey(PeriodData.PeriodType.PERIOD_ST.getId())
                                || editedRecords.containsKey(PeriodData.PeriodType.PERIOD_END.getId())
                                || editedRecords.containsKey(PeriodData.PeriodType.PERIOD_EGG.getId())) {
                            // The last period is refreshed only when PERIOD_ST changed.
                            if (editedRecords.containsKey(PeriodData.PeriodType.PERIOD_ST.getId())) {
                                //更新本周期
                                PeriodInfo.refreshLastPeriod();
                            }
                            // Runs when PERIOD_ST, PERIOD_END or PERIOD_EGG changed.
                            EventManager.refresh();
                        } 
                    }
                } catch (Exception e) {
                }
            }
        });

    }

    @Override
    public void finish() {
        // Saving starts on the pool thread and finish does not wait for it, so the activity closes
        // while the save may still be running.
        saveRecords();
        super.finish();
    }

    @Override
    protected void onDestroy() {
        recordViewManager = null;
        super.onDestroy();
    }
    
    
    /**
     * Must run before populateRecords, which adds the section views into these containers.
     */
    private void findViews() {
        pregnantEntrance = (LinearLayout) findViewById(R.id.pregnantEntrance);
        periodListContainer = (LinearLayout) findViewById(R.id.ll_periodList);
        noPregnancyContainer = (LinearLayout) findViewById(R.id.ll_nopregnancy);
        normalListContainer = (LinearLayout) findViewById(R.id.ll_normalList);
        otherListContainer = (LinearLayout) findViewById(R.id.ll_otherList);
        titleView = (TextView) findViewById(R.id.titleDesc1);
        subtitleView = (TextView) findViewById(R.id.titleDesc2);

    }
}
