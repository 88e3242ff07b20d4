/*
 * Shows and edits the fetal movement records of one day. onCreate picks the day from the
 * "dateline" extra, or today when it is absent, and sets up the title bar buttons. initRecordList
 * then loads a grouped list of title rows and record rows on a background task and hands off to
 * the handler, which refreshes the adapter. New entries go from a lazily built wheel dialog into
 * saveFetalRecord; long-press deletes go through showDeleteDialog and deleteRecord, and both paths
 * set dataChanged. Leaving through setupViews syncs and returns the latest frequency as a result
 * only when dataChanged is set.
 */
package com.obnolio.ubaby.activity.calendar;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.obnolio.async.TaskExecutor;
import com.obnolio.controller.analytics.PageTracker;
import com.obnolio.controller.analytics.PageTracker.TrackEvent;
import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.controller.dialog.ConfirmDialog;
import com.obnolio.controller.dialog.CustomViewDialog;
import com.obnolio.controller.dialog.HtmlDialog;
import com.obnolio.controller.rollingwheel.RollingWheelView;
import com.obnolio.dayima.v2.provider.TopicListAdapter;
import com.obnolio.libcore.libui.rollingwheel.adapter.NumericWheelAdapter;
import com.obnolio.libcore.libui.layout.ActivityLayoutHelper;
import com.obnolio.libcore.libui.layout.LayoutConfig;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.text.StringUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.SampleBase;
import com.obnolio.ubaby.activity.course.ButtonHelper;
import com.obnolio.ubaby.activity.course.ButtonInfo;
import com.obnolio.ubaby.activity.course.FetalStatAct;
import com.obnolio.ubaby.activity.web.WebUrlChecker;
import com.obnolio.ubaby.detail.adapter.FetalAdapter;
import com.obnolio.ubaby.detail.adapter.TitleItemRenderer;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20;
import com.obnolio.ubaby.logic.event.EventRecordWriter;
import com.obnolio.ubaby.logic.event.PeriodData;
import com.obnolio.ubaby.logic.fetal.FetalMovementRecords;
import com.obnolio.ubaby.logic.sync.SyncManager;
import com.obnolio.ubaby.model.chat.UserCenterItem;
import com.obnolio.ubaby.model.records.FetalModel;
import com.obnolio.ubaby.utils.extend.DateCalendar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements OnClickListener so the title bar's detail button, registered in initTitleBar, is
 * handled by onClick.
 */
public class FetalDetailActivity extends SampleBase implements OnClickListener {
    private ListView recordListView;
    private TopicListAdapter adapter;
    /**
     * Row renderer types handed to TopicListAdapter, filled in initRecordList with the title
     * renderer first and the fetal record renderer second.
     */
    private List<Class<? extends ItemProvider>> itemClasses = null;
    /**
     * Backing list of the adapter: UserCenterItem title rows, each followed by the FetalModel rows
     * of its group; deleteRecord relies on this order to fix the lines of neighbouring rows.
     */
    private List<ViewStateProvider> records = new ArrayList<ViewStateProvider>();
    private TextView emptyTextView;
    private View headerView;
    /**
     * Set after a save or a confirmed delete; setupViews reads it to decide whether to sync and
     * return a result.
     */
    private boolean dataChanged = false;
    /**
     * isToday is true only when no dateline extra was given, while isNotToday comes from the
     * "isNotToday" extra only when a dateline was given, so both can be false together.
     */
    private boolean isNotToday = false;
    private boolean isToday = true;//当天数据
    /**
     * Day key as a numeric string in year, month, day digit form; set to today's value when the
     * extra is missing, and used by every load, save and result.
     */
    private String dateline;
    private CustomViewDialog inputDialog;
    private RollingWheelView hourWheel;
    private RollingWheelView minuteWheel;
    private RollingWheelView countWheel;
    private View inputPopupView;
    /**
     * Two items are one title row plus at least one record row; fewer means there is no record to
     * show or delete.
     */
    private final int minRecords = 2;
    private TextView packupButton;
    private TextView detailButton;
    private TextView completeButton;
    private DateCalendar calendarInfo;
    
    public FetalDetailActivity() {
    }
    
    // 收到新的 Intent 时结束当前页面并重新启动
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // dateline and the mode flags are read only in onCreate, so a fresh instance is needed for
        // the new extras to take effect.
        finish();
        startActivity(intent);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated before the title bar is set, because setTitleBarWithCustomView receives it as
        // the custom view.
        headerView = MiscUtils.inflateView(R.layout.fetaltools_act_titlebar_item);
        dateline = getIntent().getStringExtra("dateline");
        if (StringUtils.isEmpty(dateline)) {
            setTitleBarWithCustomView(true, "胎动明细", headerView);
            hideRightButton();
            // initTitleBar must run after the title bar is set so findViewById finds the header
            // buttons, since packupButton is used right below.
            initTitleBar();
            // When the extra says the page was opened from the chart, packup stays hidden as
            // initTitleBar left it.
            if (!getIntent().getBooleanExtra("page_from_fetalchart", false)) {
                packupButton.setVisibility(View.VISIBLE);
                packupButton.setText("图表");
                packupButton.setTextColor(0xFF3CD3DB);
                packupButton.setOnClickListener(new OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        hideRightButton();
                        // 埋点
                        PageTracker.getInstance().track(
                                new String[] { getContext().getClass().getSimpleName(),
                                        TrackEvent.FetalMovement_Detail_FetalMovementChart.toKey() });
                        Intent intent = new Intent(getContext(), FetalStatAct.class);
                        intent.putExtra("page_from_fetaldetail", true);
                        startActivity(intent);
                    }
                });
                
            }
            // Filled only after the title branch, so the isEmpty check above saw the original
            // extra.
            dateline = CalendarLogic20.getTodayDateline() + "";
        } else {
            isToday = false;
            isNotToday = getIntent().getBooleanExtra("isNotToday", false);
            if (isNotToday) {
                setTitleBarWithCustomView(true, "今日胎动", headerView);
                hideRightButton();
            } else {
                // Parsed as an int in yyyyMMdd digit form: dividing by 10000 gives the year, by
                // 100 then modulo 100 the month, and modulo 100 the day. A non-numeric value
                // throws NumberFormatException here.
                int anotherday = Integer.parseInt(dateline);
                setTitleBarWithCustomView(true, (anotherday / 10000) + "年"
                        + ((anotherday / 100) % 100) + "月" + (anotherday % 100) + "日", headerView);
                hideRightButton();
            }
            initTitleBar();
            packupButton.setVisibility(View.VISIBLE);
            packupButton.setText("录入");
            packupButton.setTextColor(0xFF3CD3DB);
            packupButton.setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    // 埋点
                    PageTracker.getInstance().track(
                            new String[] { getContext().getClass().getSimpleName(),
                                    TrackEvent.FetalMovement_Detail_Enter.toKey() });
                    // The size counts title rows too, so entry is refused once the list holds 14
                    // or more items.
                    if (records.size() > 13) {
                        showLimitWarning();
                    } else {
                        // showInputPopup only builds the dialog on first use and never shows it,
                        // hence the separate show call.
                        showInputPopup();
                        inputDialog.show();
                    }
                }
            });
            // The count button to FetalToolsActivity is offered only on the isNotToday page.
            if (isNotToday) {
                detailButton.setVisibility(View.VISIBLE);
                detailButton.setText("数胎动");
            } else {
                detailButton.setVisibility(View.GONE);
                detailButton.setText("");
            }
        }
        // Runs in both branches, after dateline has its final value, because the loader reads it.
        initRecordList();
    }
    
    private void initTitleBar() {
        if (headerView != null) {
            packupButton = (TextView) findViewById(R.id.packup);
            detailButton = (TextView) findViewById(R.id.detail);
            completeButton = (TextView) findViewById(R.id.complete);
            // Only the detail button uses this activity as listener; packup gets its own listener
            // in onCreate.
            detailButton.setOnClickListener(this);
            // All three buttons start hidden; onCreate reveals packup and detail by mode, and the
            // remote button config below may reveal completeButton.
            completeButton.setVisibility(View.GONE);
            detailButton.setVisibility(View.GONE);
            packupButton.setVisibility(View.GONE);
            View closeView = findViewById(R.id.close_btn);
            closeView.setVisibility(View.VISIBLE);
            closeView.setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    // Closing goes through setupViews so any pending change is synced and returned
                    // to the caller.
                    setupViews();
                }
            });
            ButtonHelper.getInstance().queryButton("babyMoveDetail", new ButtonHelper.ButtonCallback() {
                @Override
                public void onButtonLoaded(ButtonInfo button) {
                    // The button appears only with a non-empty url and showFlag "1"; otherwise
                    // completeButton stays hidden.
                    if (button != null && !TextUtils.isEmpty(button.url) && "1".equals(button.showFlag)) {
                        completeButton.setVisibility(View.VISIBLE);
                        completeButton.setText(button.title);
                        // Copied into a final local so the click listener keeps this config's url.
                        final String url = button.url;
                        completeButton.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                WebUrlChecker.getInstance().openPubWeb(FetalDetailActivity.this, url);
                            }
                        });
                    }
                }
            });
        }
    }
    
    private void initRecordList() {
        emptyTextView = (TextView) findViewById(R.id.emptyTxt);
        // On the isNotToday page the empty text keeps the value from its layout.
        if (!isNotToday) {
            emptyTextView.setText("暂无当日胎动数据，可以补录哦~");
        }
        recordListView = (ListView) findViewById(R.id.recordList2);
        itemClasses = new ArrayList<Class<? extends ItemProvider>>();
        itemClasses.add(TitleItemRenderer.class);
        itemClasses.add(FetalAdapter.class);
        // The adapter reads the records list itself, so later changes to records show after
        // notifyDataSetChanged.
        adapter = new TopicListAdapter(getContext(), records, itemClasses);
        recordListView.setAdapter(adapter);
        
        TaskExecutor.executeAsync(new Runnable() {
            
            @Override
            public void run() {
                // The load runs off the UI thread and adds its results straight into records.
                List<ViewStateProvider> results = FetalMovementRecords.loadMovementList(dateline, isToday);
                if (null != results) {
                    records.addAll(results);
                }
                // Message 1 carries no object here, so the handler keeps the list as filled above
                // and only updates the empty view and the adapter.
                handler.sendEmptyMessageDelayed(1, 10);
            }
        });
        recordListView.setOnItemLongClickListener(itemLongClickListener);
    }
    
    private final OnItemLongClickListener itemLongClickListener = new OnItemLongClickListener() {
        
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // Returning true consumes the long press.
            showDeleteDialog(position);
            return true;
        }
    };
    private ConfirmDialog deleteDialog = null;
    
    private void showDeleteDialog(final int position) {
        // Deletion is offered only when a title and at least one record are present; with fewer
        // items the long press does nothing.
        if (records.size() >= minRecords) {
            // The dialog is built once and reused; its listener is replaced on each long press so
            // it captures the current position.
            if (deleteDialog == null) {
                deleteDialog = new ConfirmDialog(getContext(), "确定删除此条记录吗?", MiscUtils.getStringResource(R.string.btn_ok),
                        MiscUtils.getStringResource(R.string.btn_cancle), "删除记录", true);
            }
            if (position > -1) {
                // The header view count is subtracted so the list position becomes an index into
                // records.
                final int temp2 = recordListView.getHeaderViewsCount();
                deleteDialog.setNegativeListener(new DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteRecord(position - temp2);
                        dataChanged = true;
                    }
                });
                
                deleteDialog.show();
            }
        }
        
    }
    
    private void deleteRecord(int index) {
        // Index 0 and title rows are ignored; adapter.getItem reads the same records list, so
        // index addresses records directly.
        if (index < 1 || !(adapter.getItem(index) instanceof FetalModel)) {
            return;
        }
        ViewStateProvider temp = (ViewStateProvider) adapter.getItem(index);
        ViewStateProvider temp2;
        
        // When the last item is deleted, the row above decides the cleanup: a title means the
        // group is now empty and both go, while a record becomes the group's last row, with a
        // bottom line and no divider.
        if (index == records.size() - 1) {// 最后一条
            temp2 = records.get(index - 1);
            
            if (temp2 instanceof UserCenterItem) {// 标题
                records.remove(temp);
                records.remove(temp2);
            } else if (temp2 instanceof FetalModel) {// 数据
                ((FetalModel) temp2).showBottomLine = true;
                ((FetalModel) temp2).showDivider = false;
                records.remove(temp);
            }
            // The deleted record's key and dateline go to saveMovementData after the list is
            // changed.
            FetalMovementRecords.saveMovementData(((FetalModel) temp).key, ((FetalModel) temp).dateline);
        } else {
            // Both neighbours exist here. A title on both sides means an only row, removed with
            // its title. A title above makes the next row the group's first, with a top line. A
            // title below makes the previous row the last.
            temp2 = records.get(index - 1);
            ViewStateProvider temp3 = records.get(index + 1);
            
            if (temp2 instanceof UserCenterItem && temp3 instanceof UserCenterItem) {
                records.remove(temp);
                records.remove(temp2);
            } else if (temp2 instanceof UserCenterItem && temp3 instanceof FetalModel) {
                records.remove(temp);
                ((FetalModel) temp3).showTopLine = true;
            } else if (temp3 instanceof UserCenterItem && temp2 instanceof FetalModel) {
                records.remove(temp);
                ((FetalModel) temp2).showBottomLine = true;
                ((FetalModel) temp2).showDivider = false;
            } else {
                records.remove(temp);
            }
            FetalMovementRecords.saveMovementData(((FetalModel) temp).key, ((FetalModel) temp).dateline);
        }
        
        // Example: deleting the only row of [title, row] removes both, leaving size 0; a lone
        // leftover title, size 1, is cleared as well so the empty view shows.
        if (records.size() < minRecords) {
            records.clear();
            recordListView.setEmptyView(emptyTextView);
            emptyTextView.setVisibility(View.VISIBLE);
        } else {
            if (emptyTextView.getVisibility() == View.VISIBLE) {
                emptyTextView.setVisibility(View.GONE);
            }
        }
        adapter.notifyDataSetChanged();
    }
    
    /**
     * Reused for every save; it is cleared first so only the fetal movement entry is written.
     */
    private Map<Long, String> fetalDataMap = Collections.synchronizedMap(new HashMap<Long, String>());
    
    private void showInputPopup() {
        // Built only once, so later opens keep the wheels where the user left them.
        if (inputDialog == null) {
            inputPopupView = MiscUtils.inflateView(R.layout.ex_fetal_pop_menu_info);
            countWheel = (RollingWheelView) inputPopupView.findViewById(R.id.number_st);
            hourWheel = (RollingWheelView) inputPopupView.findViewById(R.id.hour);
            minuteWheel = (RollingWheelView) inputPopupView.findViewById(R.id.minute);
            inputDialog = new CustomViewDialog(getContext(), inputPopupView,
                    MiscUtils.getStringResource(R.string.setubaby_1),
                    MiscUtils.getStringResource(R.string.other_button_cancle), "胎动记录开始时间和次数", false);
            countWheel.setCyclic(true);
            // The range starts at 0, so the item index equals the shown count; item 3 is
            // preselected.
            countWheel.setViewAdapter(new NumericWheelAdapter(getContext(), 0, 12, "%d"));
            countWheel.setCurrentItem(3);
            inputDialog.setPositiveListener(new android.content.DialogInterface.OnClickListener() {
                
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Start time as seconds since midnight: hour 15 and minute 30 give 15*3600 +
                    // 30*60 = 55800.
                    int startedTime = hourWheel.getCurrentItem() * 60 * 60 + minuteWheel.getCurrentItem() * 60;
                    int count = countWheel.getCurrentItem();
                    saveFetalRecord(startedTime, count);
                }
            });
            inputDialog.setNegativeListener(new android.content.DialogInterface.OnClickListener() {
                
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    
                }
            });
            // setupWheels reads 900 as minutes of the day, so the wheels start at 15:00.
            setupWheels(hourWheel, minuteWheel, 3 * 300);
        }// end if
    }
    
    private void saveFetalRecord(long started, long count) {
        // The start seconds and the count are passed both as strings and as numbers, with 3600 as
        // a further argument. A null result skips saving and leaves dataChanged unchanged.
        String resultdata = FetalMovementRecords.mergeMovementJson(started + "", count + "", count + "", started, 60 * 60,
                dateline);
        // A dateline that does not parse falls back to 0 before it is converted to a calendar
        // date.
        calendarInfo = new DateCalendar(CalendarLogic20.fromDateline(MiscUtils.parseLongOr(dateline, 0L)));
        if (null != resultdata) {
            fetalDataMap.clear();
            long fetalMovement = PeriodData.PeriodType.FETAL_MOVEMENT.getId();
            fetalDataMap.put(fetalMovement, resultdata);
            EventRecordWriter.saveEvents(fetalDataMap, calendarInfo);
            dataChanged = true;
            
            // The list is loaded off the UI thread; the handler, created with the activity on
            // the UI thread, swaps it in and refreshes the views there.
            TaskExecutor.executeAsync(new Runnable() {
                
                @Override
                public void run() {
                    List<ViewStateProvider> result = FetalMovementRecords.loadMovementList(dateline, isToday);
                    if (null != result) {
                        // The list is sent as the message object, so the handler replaces records
                        // with it.
                        handler.sendMessageDelayed(handler.obtainMessage(1, result), 50);
                    }
                }
            });
        }
    }
    
    /**
     * initValue is minutes of the day: initValue / 60 selects the hour item and initValue % 60 the
     * minute item.
     */
    private void setupWheels(RollingWheelView rv1, RollingWheelView rv2, int initValue) {
        rv1.setCyclic(true);
        rv1.setViewAdapter(new NumericWheelAdapter(getContext(), 0, 23, "%02d"));
        rv2.setCyclic(true);
        rv2.setViewAdapter(new NumericWheelAdapter(getContext(), 0, 59, "%02d"));
        rv1.setCurrentItem(initValue / 60);
        rv2.setCurrentItem(initValue % 60);
    }
    
    Handler handler = new Handler(new Handler.Callback() {
        
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1) {
                // A message object replaces the whole list; without one, the records already
                // filled by initRecordList are kept.
                if (msg.obj != null) {
                    records.clear();
                    records.addAll((List<ViewStateProvider>) msg.obj);
                }
                // Below two items only the empty view is set; the adapter is notified only in the
                // other branch.
                if (records.size() < minRecords) {
                    emptyTextView.setVisibility(View.VISIBLE);
                    recordListView.setEmptyView(emptyTextView);
                } else {
                    if (emptyTextView.getVisibility() == View.VISIBLE) {
                        emptyTextView.setVisibility(View.GONE);
                    }
                    adapter.notifyDataSetChanged();
                }
            }
            
            return true;
        }
    });
    
    @Override
    public void finish() {
        super.finish();
    }
    
    public void setupViews() {
        // Sync runs on a background task and is not awaited before the page closes.
        if (dataChanged) {
            // 同步
            TaskExecutor.executeAsync(new Runnable() {
                
                @Override
                public void run() {
                    SyncManager.getInstance().sync(false, false);
                }
            });
        }
        ActivityLayoutHelper.close(this, true, LayoutConfig.getDefault());
        // Result code 69 carries the dateline and the latest frequency for that day.
        if (dataChanged) {
            // 数据变化后回传图表数据
            String avgFrequency = FetalMovementRecords.getLatestFrequency(dateline);
            Intent intent = new Intent();
            intent.putExtra("dateline", dateline);
            intent.putExtra("resultdata", avgFrequency);
            setResult(69, intent);
        }
    }
    
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Same limit and dialog flow as the packup listener set in onCreate.
            case R.id.packup:// 记录
                // 埋点
                PageTracker.getInstance().track(
                        new String[] { getContext().getClass().getSimpleName(),
                                TrackEvent.FetalMovement_Detail_Enter.toKey() });
                if (records.size() > 13) {
                    showLimitWarning();
                } else {
                    showInputPopup();
                    inputDialog.show();
                }
                break;
            case R.id.detail:
                // The limit of 13 items counts title rows as well, as on the entry button.
                if (records == null || records.size() <= 13) {// 超过13条数据时不跳转
                    Intent intent = new Intent(getContext(), FetalToolsActivity.class);
                    intent.putExtra("source_from", false);
                    startActivity(intent);
                } else {
                    showLimitWarning();
                }
                
                break;
        }
    }
    
    private void showLimitWarning() {
        // Shown whenever the item limit blocks an entry or the count page.
        new HtmlDialog(getContext(), "温馨提示", "每一天不可以录入过多的数据哦~~", true).show();
    }
}
