/*
 * Adds or edits one feeding record for a baby, with three tabs: breast feeding, bottled breast
 * milk and formula. onCreate reads intent extras to choose add or edit mode and to seed the day,
 * the time key, the duration or volume and the tab. setupFeedView loads that day's stored records
 * and installs a FeedRecordListener, which the tab views call to overwrite the shared `record`. On
 * save, the record is merged into a map keyed by its time key, serialized as one JSON object and
 * written as a suckle event for the current baby id. The result code tells the caller which path
 * ran. With more than one baby, tapping the title opens a popup that switches the baby id.
 */
package com.obnolio.ubaby.activity.baby;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewStub;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.obnolio.controller.analytics.PageTracker;
import com.obnolio.libcore.libui.layout.ActivityLayoutHelper;
import com.obnolio.libcore.libui.layout.LayoutConfig;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.SampleBase;
import com.obnolio.ubaby.activity.baby.info.BabyInfoAdapter;
import com.obnolio.ubaby.activity.doctor.AnimationFactory;
import com.obnolio.ubaby.extend.SafeViewFlipper;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20;
import com.obnolio.ubaby.logic.event2.BabyEventDb.EventType;
import com.obnolio.ubaby.logic.event2.BabyStandards;
import com.obnolio.ubaby.logic.event2.FeedRecordLogic;
import com.obnolio.ubaby.model.baby.FeedNurseModel;
import com.obnolio.ubaby.model.event.BabyBirthdayComparator;
import com.obnolio.ubaby.model.event.BabyInfoModel;
import com.obnolio.ubaby.utils.BabyDateUtils;
import com.obnolio.ubaby.views.tabs.feed.BreastBottleFeedView;
import com.obnolio.ubaby.views.tabs.feed.BreastFeedView;
import com.obnolio.ubaby.views.tabs.feed.FormulaFeedView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map.Entry;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener because bindTabs registers this activity as the handler for the three
 * tab views and the save button.
 */
public class FeedNurseActivity extends SampleBase implements OnClickListener {
    private BreastFeedView breastView;
    private ViewStub breastBottleStub = null;
    private ViewStub formulaStub = null;
    /**
     * Both stay null until getBreastBottleView or getFormulaView inflates the matching stub.
     */
    private BreastBottleFeedView breastBottleView = null;
    private FormulaFeedView formulaView = null;
    /**
     * 0 is breast, 1 is bottled breast milk and 2 is formula. The stored nurseType is tabIndex +
     * 1, so breast records have nurseType 1.
     */
    private int tabIndex = 0;

    private TextView breastTab;
    private TextView breastBottleTab;
    private TextView formulaTab;

    /**
     * Maps each of the day's records by its time key as a decimal string. The LinkedHashMap
     * instance keeps insertion order, so the JSON is written in load order, with re-put keys at
     * the end.
     */
    private HashMap<String, FeedNurseModel> breastRecords = new LinkedHashMap<String, FeedNurseModel>();
    /**
     * Holds the records of the original day in edit mode, so the old entry can be rewritten or
     * retired there.
     */
    private HashMap<String, FeedNurseModel> editRecords = new LinkedHashMap<String, FeedNurseModel>();
    /**
     * The single record being composed. The listener overwrites it as the user changes a tab view,
     * and save reads it.
     */
    private FeedNurseModel record = new FeedNurseModel();

    /**
     * True only when the intent carries record_nurse_date. dateline is the starting day, and
     * timeKey is the record's offset in seconds from the start of that day.
     */
    private boolean isEditMode = false;
    private long dateline = 0;
    private long timeKey = 0;

    /**
     * Minutes of breast feeding, or -1 when the record is a volume-based one.
     */
    private int feedDuration = -1;
    private int milkVolume = 0;
    private int breastFeedType = 0;

    private SafeViewFlipper feedFlipper = null;
    
    //baby switch
    private ImageView arrowView;
    private TextView titleView;
    private PopupWindow babyPopup;
    private BabyInfoAdapter babyAdapter;
    private View popupContainer;
    private RecyclerView babyList;
    private View popupContent;
    ArrayList<BabyInfoModel> babies;
    private int babyId;
    private String babyNick;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        babies = BabyStandards.getInstance().queryBabyInfos(null);
        int babyCount =babyCount();
        // The presence of this extra selects edit mode; its absence selects add mode.
        String recordDate =  getIntent().getStringExtra("record_nurse_date");
        if(TextUtils.isEmpty(recordDate)) {
            setTitleBar(true, "喂奶");
            String daily = getIntent().getStringExtra("record_dateline");
            if (TextUtils.isEmpty(daily)) {
                dateline = CalendarLogic20.getTodayDateline();
                // Seconds since the start of today, rounded to the minute. For example, 8 h 30 min
                // 40 s after midnight gives 30640 before rounding.
                timeKey = BabyDateUtils.roundToMinute(System.currentTimeMillis() / 1000 - CalendarLogic20.datelineToSeconds(dateline));
            } else {
                dateline = MiscUtils.parseLongOr(daily, 0L);
                // A supplied day only changes the dateline. The time of day is still measured from
                // the start of today, so the current clock time is placed onto the requested day.
                timeKey = BabyDateUtils.roundToMinute(System.currentTimeMillis() / 1000 - CalendarLogic20.datelineToSeconds(CalendarLogic20.getTodayDateline()));
            }
            // Yields 0 when the extra is missing or cannot be parsed.
            babyId = MiscUtils.parseIntOr(getIntent().getStringExtra("baby_id"), 0);
            babyNick = getIntent().getStringExtra("baby_nick");
            // The arrow, the popup and the title click handler are only set up here, in add mode
            // with two or more babies.
            if(babyCount > 1) {
                Collections.sort(babies, new BabyBirthdayComparator());
                arrowView = getTopBarIcon();
                titleView = getTitleTextView();
                arrowView.setImageResource(R.drawable.buy_popup_arrow);
                initBabyPopup();
                titleView.setOnClickListener(new OnClickListener() {
                    
                    @Override
                    public void onClick(View view) {
                        if (babyPopup.isShowing()) {
                            babyPopup.dismiss();
                        }
                        else {
                            showBabyPopup();
                        }
                    }
                });
                if (!TextUtils.isEmpty(babyNick)) {
                    setTitle(babyNick);
                }
            }
        } else {
            babyId = MiscUtils.parseIntOr(getIntent().getStringExtra("baby_id"), 0);
            babyNick = getIntent().getStringExtra("baby_nick");
            // The nickname becomes the title unless there is exactly one baby.
            if (!TextUtils.isEmpty(babyNick) && babyCount != 1) {
                setTitleBar(true, babyNick);
            } else {
                setTitleBar(true, "编辑喂奶");
            }
            dateline = MiscUtils.parseLongOr(recordDate, 0);
            // feed_type is 1-based, so subtracting 1 gives the tab index. A missing value gives
            // -1, which then takes the breast branch below.
            tabIndex = MiscUtils.parseIntOr(getIntent().getStringExtra("feed_type"), 0) - 1;
            timeKey = MiscUtils.parseLongOr(getIntent().getStringExtra("nurse_time"), 0);
            // feed_result holds seconds for breast feeding and a volume for the other types. "120"
            // on tab 1 gives milkVolume 120 and feedDuration -1. "959" on tab 0 gives 15 minutes,
            // because integer division truncates.
            feedDuration = MiscUtils.parseIntOr(getIntent().getStringExtra("feed_result"), 0);
            if (tabIndex > 0) {
                milkVolume = feedDuration;
                feedDuration = -1;
            } else {
                feedDuration = feedDuration/60;
            }
            isEditMode = true;
        }
        
        feedFlipper = (SafeViewFlipper) findViewById(R.id.feedViewFliper);
        breastView = (BreastFeedView) findViewById(R.id.tab_breast);
        breastBottleStub = (ViewStub) findViewById(R.id.tab_breast_bottle);
        formulaStub = (ViewStub) findViewById(R.id.tab_formula);
        // 绑定TAB
        bindTabs();

        // The right title-bar button leaves the screen the same way as the back key, without
        // saving.
        setRightButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                unlockActivity();
            };
        });

        setupViews();
        setupFeedView();
    }
    
    /**
     * Returns 0 for a null or empty list.
     */
    private int babyCount() {
        int count = 0;
        if (babies == null || babies.size() == 0) return count;
        return babies.size();
    }
    
    private void setupFeedView() {
        // Runs first, so that breastFeedType is already derived when it is passed to breastView
        // below.
        loadRecords();
        recordListener = new FeedRecordListener() {

            @Override
            public void onNurseRecorded(long _dateline, int _timeDuration, long _timeKey, int _breastFeedType, int _nurseType) {
                record.dateline = _dateline;
                record.timeKey = _timeKey;
                record.nurseType = _nurseType;
                if (_nurseType == 1) {
                    record.timeDuration = 60 * _timeDuration;
                    record.milkVolume = 0;
                    record.breastFeedType = _breastFeedType;
                } else {
                    record.timeDuration = -1;
                    record.milkVolume = _breastFeedType;
                    record.breastFeedType = 0;
                }
            }
        };

        // Seeds the record from the intent values, in case the user saves without touching a tab
        // view. In add mode tabIndex is 0, so nurseType starts as 1.
        record.dateline = dateline;
        record.timeKey = timeKey;
        record.timeDuration = feedDuration;
        record.milkVolume = milkVolume;
        record.nurseType = tabIndex + 1;
        // The breast view always gets the listener here. The other two views get it lazily in
        // their getters, which is why recordListener must be assigned before showTab can run.
        breastView.setmListener(recordListener, dateline, timeKey, feedDuration, breastFeedType);
        // Only edit mode can reach this. A bottle or formula record opens its own tab, while tab 0
        // is already selected by bindTabs.
        if (tabIndex > 0) {
            if (tabIndex == 1) {
                formulaTab.setSelected(false);
                breastTab.setSelected(false);
                breastBottleTab.setSelected(true);
            } else {
                breastBottleTab.setSelected(false);
                breastTab.setSelected(false);
                formulaTab.setSelected(true);
            }
            showTab(tabIndex);
        }

    }

    // 填充哺乳数据
    private void loadRecords() {
        // Edit mode loads the original day into editRecords. Add mode loads it into breastRecords
        // and also derives the last breast side type for the new record.
        if (isEditMode) {
            FeedRecordLogic.defaultBabyFilter().loadNurseFeeds(editRecords, dateline,String.valueOf(babyId));
        } else {
            FeedRecordLogic.defaultBabyFilter().loadNurseFeeds(breastRecords, dateline,String.valueOf(babyId));
            record.dateline = dateline;
            loadLastBreastType(dateline, breastRecords);
            record.breastFeedType = breastFeedType;
        }
    }

    // 读取最近一次哺乳的细节
    private void loadLastBreastType(long dateline, HashMap<String, FeedNurseModel> breastRecords) {
        long maxtime = 0;
        if (breastRecords == null || breastRecords.size() == 0) {
            //缓存为空的时候再去访问数据库
            HashMap<String, String> nurse_history = FeedRecordLogic.defaultBabyFilter().getEventRange(EventType.EVENT_SUCKLE, CalendarLogic20.offsetDays(dateline, -7), dateline); // 存放历史记录
            TreeMap<Long, FeedNurseModel> sortedHistory = new TreeMap<Long, FeedNurseModel>();
            FeedRecordLogic.defaultBabyFilter().parseNurseFeedsSorted(sortedHistory, nurse_history);
            if (sortedHistory.size() > 0) {
                for (Entry<Long, FeedNurseModel> item : sortedHistory.entrySet()) {
                    FeedNurseModel model = item.getValue();
                    if (model.timeKey > maxtime) {
                        maxtime = model.timeKey;
                        if (model.nurseType == 1) {
                            breastFeedType = model.breastFeedType;
                        }
                    }
                }
            }
        } else {
            for (Entry<String, FeedNurseModel> item : breastRecords.entrySet()) {
                FeedNurseModel model = item.getValue();
                if (model.timeKey > maxtime) {
                    maxtime = model.timeKey;
                    if (model.nurseType == 1) {
                        breastFeedType = model.breastFeedType;
                    }
                }
            }
        }
    }

    // 显示TAB
    private void showTab(final int tab) {
        // Each case refreshes the chosen view first. If that view is null, the method returns
        // without switching the flipper or changing tabIndex. Flipper child indices must follow
        // the tab order 0, 1, 2.
        switch (tab) {
        case 0:// 母乳
            if (breastView != null) {
                breastView.updateRecordData();
            }else return;
            break;
        case 1:// 瓶喂
            if (getBreastBottleView() != null) {
                breastBottleView.updateRecordData();
            }else return;
            break;
        case 2:// 配方粉
            if (getFormulaView() != null) {
                // The formula view is refreshed through notifyListener rather than
                // updateRecordData.
                formulaView.notifyListener();
            }else return;
            break;
        default:
            break;
        }
        // 显示指定的TAB
        feedFlipper.setDisplayedChild(tab);
        // save and buildBreastJson read tabIndex to choose the validation rule and the stored
        // nurseType.
        tabIndex = tab;
    }

    // 绑定TAB
    private void bindTabs() {
        breastTab = (TextView) findViewById(R.id.breastTab);
        breastBottleTab = (TextView) findViewById(R.id.breastBottoleTab);
        formulaTab = (TextView) findViewById(R.id.formulaTab);

        // 绑定事件
        breastTab.setOnClickListener(this);
        formulaTab.setOnClickListener(this);
        breastBottleTab.setOnClickListener(this);

        // 默认选中第一个
        breastTab.setSelected(true);

        // 绑定保存按钮
        findViewById(R.id.save).setOnClickListener(this);
    }

    /**
     * The first call inflates the stub and hands the view the listener and the intent values.
     * Nulling the stub makes later calls return the cached view.
     */
    private FormulaFeedView getFormulaView() {
        if (formulaStub != null) {
            formulaStub.setVisibility(View.VISIBLE);
            formulaView = (FormulaFeedView) findViewById(R.id.tabFormulaFeedView);
            formulaStub = null;// 释放
            formulaView.setmListener(recordListener, dateline, timeKey, milkVolume);
        }
        return formulaView;
    }

    /**
     * Same lazy inflation as getFormulaView, for the bottled breast milk tab.
     */
    private BreastBottleFeedView getBreastBottleView() {
        if (breastBottleStub != null) {
            breastBottleStub.setVisibility(View.VISIBLE);
            breastBottleView = (BreastBottleFeedView) findViewById(R.id.tabBreastBottleFeedView);
            breastBottleStub = null;// 释放
            breastBottleView.setmListener(recordListener, dateline, timeKey, milkVolume);
        }
        return breastBottleView;
    }

    // 保存数据
    private void save() {
        // A dateline below 1 means no day was set, so nothing is saved.
        long _dateline = record.dateline;
        if (_dateline < 1) {// 日期不能为空
            MiscUtils.logResourceDetail(R.string.fedding_nurse_error_1);
            return;
        }
        // 判断时长和奶量是否正常填写
        boolean go = true;
        // Breast feeding has no check here. The bottle and formula tabs require a volume of at
        // least 1.
        switch (tabIndex) {
        case 0:
            break;
        case 1:
        case 2:
            if (record.milkVolume < 1) {// 奶量不能为0
                MiscUtils.logResourceDetail(R.string.fedding_nurse_error_3);
                go = false;
            }
            break;

        default:
            break;
        }
        if (!go) { return; }
        // 新建记录
        if (dateline != _dateline) {
            breastRecords.clear();
            FeedRecordLogic.defaultBabyFilter().loadNurseFeeds(breastRecords, _dateline,String.valueOf(babyId));
            String _json = buildBreastJson();
            if (!TextUtils.isEmpty(_json)) {
                FeedRecordLogic.defaultBabyFilter().saveEvent(EventType.EVENT_SUCKLE.getCode(), _json, _dateline,String.valueOf(babyId));
                MiscUtils.logResourceDetail(R.string.add_events_success_text);
            }

            // In edit mode the original entry on the old day is retyped to nurseType 0 rather than
            // deleted. Remove followed by put moves its key to the end of the map order. Then the
            // old day's JSON is rewritten.
            if (isEditMode) {// 把最初添加的数据(时间)设为无效
                FeedNurseModel tmp = editRecords.get("" + timeKey);
                if (tmp != null) {
                    tmp.nurseType = 0;
                    editRecords.remove("" + timeKey);
                    editRecords.put("" + timeKey, tmp);
                }
                _json = this.buildEditJson();
                if (!TextUtils.isEmpty(_json)) {
                    FeedRecordLogic.defaultBabyFilter().saveEvent(EventType.EVENT_SUCKLE.getCode(), _json, this.dateline,String.valueOf(babyId));
                }
                Intent intent = new Intent();
                intent.putExtra("growth_data_value", "editor");
                // Result code 1 with "editor" marks an edit. Result code 66 with the day and the
                // baby marks an add, and the day it reports is the starting day, not _dateline.
                setResult(1, intent);
            }else {
                Intent intent = new Intent();
                intent.putExtra("growth_date", "" + dateline);
                intent.putExtra("baby_id", String.valueOf(babyId));
                intent.putExtra("baby_nick", babyNick);
                setResult(66, intent);
            }
        } else {// 修改
            if (isEditMode) {
                long _timeKey = record.timeKey;
                // An unchanged time key replaces the entry in place. A new time key retires the
                // old entry with nurseType 0 and adds the record under the new key, overwriting
                // any record already at that key.
                if (_timeKey == timeKey) {// 修改了内容
                    editRecords.remove("" + timeKey);
                    editRecords.put("" + timeKey, record);
                } else {// 改变了时间(时间作KEY)
                    FeedNurseModel tmp = editRecords.get("" + timeKey);
                    if (tmp != null) {
                        tmp.nurseType = 0;
                        editRecords.remove("" + timeKey);
                        editRecords.put("" + timeKey, tmp);
                    }
                    editRecords.put("" + _timeKey, record);
                }
                String _json = this.buildEditJson();
                if (!TextUtils.isEmpty(_json)) {
                    FeedRecordLogic.defaultBabyFilter().saveEvent(EventType.EVENT_SUCKLE.getCode(), _json, this.dateline,String.valueOf(babyId));
                }
                Intent intent = new Intent();
                intent.putExtra("growth_data_value", "editor");
                setResult(1, intent);
            } else {
                // Add on the same day reloads the stored records just before merging, so the write
                // is based on the stored state rather than the map loaded in onCreate.
                breastRecords.clear();
                FeedRecordLogic.defaultBabyFilter().loadNurseFeeds(breastRecords, _dateline,String.valueOf(babyId));

                // 创建JSON
                String _json = buildBreastJson();
                // buildBreastJson always inserts the record, so the JSON is non-empty and this
                // branch runs.
                if (!TextUtils.isEmpty(_json)) {
                    FeedRecordLogic.defaultBabyFilter().saveEvent(EventType.EVENT_SUCKLE.getCode(), _json, _dateline,String.valueOf(babyId));
                    MiscUtils.logResourceDetail(R.string.add_events_success_text);
                    Intent intent = new Intent();
                    intent.putExtra("growth_date", String.valueOf(dateline));
                    intent.putExtra("baby_id", String.valueOf(babyId));
                    intent.putExtra("baby_nick", babyNick);
                    setResult(66, intent);
                }
            }
        }

        // Every path that passes validation closes the screen here. The two validation failures
        // return earlier and keep it open.
        unlockActivity();
    }

    // 创建母乳喂养JSON
    private String buildBreastJson() {
        String json = null;

        // The time key as a string is the map key. Saving at a time that already has a record
        // replaces that record.
        String _key = "" + record.timeKey;
        // nurseType comes from the visible tab and overrides the value the listener set.
        record.nurseType = tabIndex + 1;
        if (breastRecords.containsKey(_key)) {
            breastRecords.remove(_key);
            breastRecords.put(_key, record);
        } else {
            breastRecords.put(_key, record);
        }
        if (breastRecords.size() > 0) {
            JSONObject obj = new JSONObject();
            for (Entry<String, FeedNurseModel> fillObjemt : breastRecords.entrySet()) {
                try {
                    // Each value is the record's JSON as a string rather than a nested object, for
                    // example {"30600":"{...}"}. An entry that throws JSONException is skipped.
                    obj.put(fillObjemt.getKey(), fillObjemt.getValue().toJson().toString());
                } catch (JSONException e) {
                }
            }
            json = obj.toString();
        }
        return json;
    }

    /**
     * Serializes editRecords the same way without merging anything in. Returns null when the map
     * is empty, so the caller skips the write.
     */
    private String buildEditJson() {
        String json = null;
        if (editRecords.size() > 0) {
            JSONObject obj = new JSONObject();
            for (Entry<String, FeedNurseModel> fillObjemt : editRecords.entrySet()) {
                try {
                    obj.put(fillObjemt.getKey(), fillObjemt.getValue().toJson().toString());
                } catch (JSONException e) {
                }
            }
            json = obj.toString();
        }
        return json;
    }

    @Override
    public void onClick(View view) {
        // -1 means the click does not switch tabs.
        int tab = -1;
        switch (view.getId()) {
        case R.id.breastTab:// 母乳
            // Each tab click logs a tracking event made of the activity's simple class name and
            // the tab's event key.
            PageTracker.getInstance().track(new String[] { this.getContext().getClass().getSimpleName(), PageTracker.TrackEvent.Feeding_Milk_MotherMilk.toKey() });
            formulaTab.setSelected(false);
            breastBottleTab.setSelected(false);
            breastTab.setSelected(true);
            tab = 0;
            break;
        case R.id.breastBottoleTab:// 瓶喂
            PageTracker.getInstance().track(new String[] { this.getContext().getClass().getSimpleName(), PageTracker.TrackEvent.Feeding_Milk_MotherMilkBottled.toKey() });
            formulaTab.setSelected(false);
            breastTab.setSelected(false);
            breastBottleTab.setSelected(true);
            tab = 1;
            break;
        case R.id.formulaTab:// 配方粉
            PageTracker.getInstance().track(new String[] { this.getContext().getClass().getSimpleName(), PageTracker.TrackEvent.Feeding_Milk_FormulaMilk.toKey() });
            breastBottleTab.setSelected(false);
            breastTab.setSelected(false);
            formulaTab.setSelected(true);
            tab = 2;
            break;
        case R.id.save:
            tab = -1;
            this.save();
            break;
        default:
            tab = -1;
            break;
        }
        if (tab > -1) {
            this.showTab(tab);
        }
    }

    /**
     * Called by the tab views with, in order: the dateline, the duration in minutes, the time key,
     * the side type (or the volume for non-breast records) and the record type, where 1 means
     * breast.
     */
    public interface FeedRecordListener {
        public void onNurseRecorded(long dateline, int traitVal, long timeKey, int nurseType, int recordType);
    }

    /**
     * Assigned in setupFeedView, and passed to each tab view when that view is set up.
     */
    private FeedRecordListener recordListener;// 监听数据

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and leaves through unlockActivity, so the layout is released exactly as
        // on the right button and after a save.
        boolean ret = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            unlockActivity();
            ret = true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }

        return ret;
    }

    public void setupViews() {
        // Paired with unlockActivity, which calls releaseLayout with the same default config.
        ActivityLayoutHelper.setupLayout(this, false, LayoutConfig.createDefault());
    }

    public void unlockActivity() {
        ActivityLayoutHelper.releaseLayout(this, true, LayoutConfig.createDefault());
    }

    @Override
    protected void onDestroy() {
        // Drops the record and the maps after the base class finishes its teardown.
        super.onDestroy();
        record = null;
        breastRecords = null;
        editRecords = null;
    }
    
    /**
     * The adapter-null guard builds the popup only once. Later calls only reload the baby list
     * into the adapter, and the list scrolls horizontally.
     */
    private void initBabyPopup() {
        if (babyAdapter == null) {
            popupContainer = findViewById(R.id.fl_popup_fc);
            View rootView = MiscUtils.inflateView(R.layout.babylist_popup_window);
            babyList = (RecyclerView) rootView.findViewById(R.id.recycler_view);
            popupContent = rootView.findViewById(R.id.containerView);
            babyAdapter = new BabyInfoAdapter();
            LinearLayoutManager m = new LinearLayoutManager(getContext());
            m.setOrientation(LinearLayoutManager.HORIZONTAL);
            babyList.setLayoutManager(m);
            babyList.setAdapter(babyAdapter);
            babyPopup = new PopupWindow(rootView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            babyPopup.setFocusable(true);
            babyPopup.setBackgroundDrawable(new BitmapDrawable());
            babyPopup.setOnDismissListener(new OnDismissListener() {

                @Override
                public void onDismiss() {
                    // Every dismissal, whether by outside touch, a tap on the content or a baby
                    // pick, ends here, fading the backdrop out and turning the arrow back.
                    dismissBabyPopup();
                }
            });
            
            popupContent.setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    babyPopup.dismiss();
                }
            });
            
            babyAdapter.setOnItemClickListener(new BabyInfoAdapter.OnItemClickListener() {
                
                @Override
                public void onItemClick(View view, int postion) {
                    // Only babyId, babyNick and the title change here. save reads babyId when it
                    // writes the event.
                    babyId = babies.get(postion).bid;
                    babyNick = babies.get(postion).babyName;
                    if (!TextUtils.isEmpty(babyNick)) {
                        setTitle(babyNick);
                    }
                    babyPopup.dismiss();
                }
            });
        }
        if (this.babies == null) {
            this.babies = BabyStandards.getInstance().queryBabyInfos(null);
        }
        babyAdapter.setItems(babies);
    }
    
    private void dismissBabyPopup() {
        // Fades the backdrop from opaque to clear over 300 ms, then hides it at the end, so it
        // does not keep blocking touches.
        AlphaAnimation alphaAnimation = AnimationFactory.getInstance().createAlphaAnimation(1.0F, 0.0F, 300L, false, 0);
        alphaAnimation.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                popupContainer.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        this.popupContainer.startAnimation(alphaAnimation);
        animateArrow(false);
    }
    
    private void showBabyPopup() {
        // Marks only the baby whose id matches babyId as selected, so the list highlights the
        // current choice.
        for(BabyInfoModel baby : this.babies){
            if(baby.bid == babyId) {
                baby.isSelected = true;
            }else {
                baby.isSelected = false;
            }    
        }
        babyAdapter.notifyDataSetChanged();
        this.animateArrow(true);

        this.babyPopup.setAnimationStyle(R.style.popup_animation);
        // The popup is anchored below the left title button while the backdrop fades in over 500
        // ms.
        this.babyPopup.showAsDropDown(findViewById(R.id.title_left_btn), 0, 0);
        this.popupContainer.setVisibility(View.VISIBLE);
        AlphaAnimation alphaAnimation = AnimationFactory.getInstance().createAlphaAnimation(0.0f, 1.0f, 500L, false, 0);
        this.popupContainer.startAnimation(alphaAnimation);
    }
    
    /**
     * The arrow turns 0 to 180 degrees on open and 180 to 360 on close, so a full open-close cycle
     * returns it to its start angle.
     */
    private void animateArrow(boolean upward) {
        RotateAnimation rotateAnimation;
        if (upward) {
            rotateAnimation = AnimationFactory.getInstance().createRotateAnimation(0.0F, 180.0F, 300L, true, 0);
            this.arrowView.startAnimation(rotateAnimation);
        }
        else {
            rotateAnimation = AnimationFactory.getInstance().createRotateAnimation(180.0F, 360.0F, 300L, true, 0);
            this.arrowView.startAnimation(rotateAnimation);
        }
    }
}
