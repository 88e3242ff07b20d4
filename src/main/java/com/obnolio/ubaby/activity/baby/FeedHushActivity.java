/*
 * Lets the user add or edit one baby urination ("hush") record, made of a day, a time of day and a
 * colour choice. onCreate reads the intent to choose add or edit mode and seed the day, time
 * offset and colour. It then fills the subtitle rows, which the lazily built time and colour
 * dialogs later overwrite. saveRecord reloads that day's stored records as a map keyed by seconds
 * into the day, puts the current record in, and writes the whole map back as one JSON event. With
 * several babies, a title-bar popup switches which baby the record is saved for.
 */
package com.obnolio.ubaby.activity.baby;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obnolio.controller.dialog.CustomViewDialog;
import com.obnolio.controller.rollingwheel.RollingWheelView;
import com.obnolio.controller.rollingwheel.text.ArrayWheelAdapter;
import com.obnolio.libcore.libui.layout.ActivityLayoutHelper;
import com.obnolio.libcore.libui.layout.LayoutConfig;
import com.obnolio.libcore.libui.rollingwheel.adapter.NumericWheelAdapter;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.SampleBase;
import com.obnolio.ubaby.activity.baby.info.BabyInfoAdapter;
import com.obnolio.ubaby.activity.doctor.AnimationFactory;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20;
import com.obnolio.ubaby.logic.event2.BabyStandards;
import com.obnolio.ubaby.logic.event2.BabyEventDb.EventType;
import com.obnolio.ubaby.logic.event2.FeedRecordLogic;
import com.obnolio.ubaby.model.baby.FeedHushModel;
import com.obnolio.ubaby.model.event.BabyBirthdayComparator;
import com.obnolio.ubaby.model.event.BabyInfoModel;
import com.obnolio.ubaby.utils.BabyDateUtils;
import com.obnolio.ubaby.utils.extend.DateCalendar;
import com.obnolio.ubaby.views.expicker.LocalDatePicker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 宝宝嘘嘘记录的“录入”页。
 */
public class FeedHushActivity extends SampleBase implements View.OnClickListener {
    private TextView subTitleText;
    private TextView hushColorText;
    private View timePickerView;

    private int babyId;
    private String babyNick;
    
    /**
     * Day of the record as a yyyyMMdd-style number, as built by the time dialog; 0 until onCreate
     * sets it.
     */
    private long recordDateline = 0;
    /**
     * Copied from recordDateline in updateSubTitles, which runs once from onCreate, so it keeps
     * the day the page opened with even after the user picks another day.
     */
    private long originalDateline = 0;
    /**
     * Seconds into the day at page open; in edit mode it is the key of the record being edited and
     * is never changed afterwards.
     */
    private long hushTime = 0;
    /**
     * Seconds into the day currently chosen, starting as hushTime and replaced by the time dialog;
     * used as the map key and added to the day's timestamp on save.
     */
    private long startOffset;
    /**
     * 1-based colour choice; 0 (as edit intents may pass) is shown as the first colour.
     */
    private int colorIndex = 1;
    /**
     * Six localized colour labels filled in onCreate; colorIndex refers to them 1-based.
     */
    final String[] colorNames = new String[6];
    
    private View popupContainer;
    private PopupWindow babyPopup;
    
    private RecyclerView babyRecycler;
    private BabyInfoAdapter babyAdapter;
    ArrayList<BabyInfoModel> babyList;
    private TextView babySelectorText;
    private ImageView arrowIcon;
    private View popupLayer;
    
    private ImageView hushColorIcon;
    
    private CustomViewDialog timePickerDialog;
    private CustomViewDialog durationDialog;
    private LocalDatePicker datePicker;

    /**
     * True only when the intent carried "record_hush_date"; switches save between writing one day
     * and rewriting the old and new days.
     */
    private boolean isEditMode = false;
    
    private FeedHushModel currentRecord; 
    /**
     * Stored records of recordDateline keyed by offset in seconds; TreeMap keeps keys sorted so
     * the JSON is built in time order.
     */
    private TreeMap<Long, FeedHushModel> hushRecords = new TreeMap<>();
    /**
     * Records of originalDateline, loaded only in edit mode so the edited entry can be replaced or
     * blanked there.
     */
    private TreeMap<Long, FeedHushModel> originalRecords = new TreeMap<>();

    public FeedHushActivity() {
        this.currentRecord = new FeedHushModel();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        colorNames[0] = MiscUtils.getStringResource(R.string.baby_feed_hush_color_1);
        colorNames[1] = MiscUtils.getStringResource(R.string.baby_feed_hush_color_2);
        colorNames[2] = MiscUtils.getStringResource(R.string.baby_feed_hush_color_3);
        colorNames[3] = MiscUtils.getStringResource(R.string.baby_feed_hush_color_4);
        colorNames[4] = MiscUtils.getStringResource(R.string.baby_feed_hush_color_5);
        colorNames[5] = MiscUtils.getStringResource(R.string.baby_feed_hush_color_6);

        // May be null; getBabyCount maps that to 0 so the count checks below work either way.
        babyList = BabyStandards.getInstance().queryBabyInfos(null);
        int babyCount = getBabyCount();

        // A non-empty "record_hush_date" extra means an existing record is being edited; otherwise
        // a new one is added.
        String editDate = this.getIntent().getStringExtra("record_hush_date");
        if (TextUtils.isEmpty(editDate)) {
            this.setTitleBar(true, "嘘嘘");
            String date = this.getIntent().getStringExtra("record_dateline");
            if (TextUtils.isEmpty(date)) {
                // Without a given day, the record defaults to today at the current time, rounded
                // to a minute.
                recordDateline = CalendarLogic20.getTodayDateline();
                hushTime = BabyDateUtils.roundToMinute(System.currentTimeMillis() / 1000 - CalendarLogic20.datelineToTimestamp(recordDateline));
            } else {
                this.recordDateline = MiscUtils.parseLongOr(date, 0);
                // The offset is measured from today's timestamp even when another day was passed,
                // so the time shown is always the current clock time.
                hushTime = BabyDateUtils.roundToMinute(System.currentTimeMillis() / 1000 - CalendarLogic20.datelineToTimestamp(CalendarLogic20.getTodayDateline()));
            }
            this.babyId = MiscUtils.parseIntOr(this.getIntent().getStringExtra("baby_id"), 0);
            this.babyNick = this.getIntent().getStringExtra("baby_nick");
            // The baby picker is wired up only with more than one baby; with one or none the title
            // stays "嘘嘘".
            if(babyCount > 1){
                Collections.sort(babyList, new BabyBirthdayComparator());
                arrowIcon = this.getTopBarIcon();
                babySelectorText = this.getTitleTextView();
                arrowIcon.setImageResource(R.drawable.buy_popup_arrow);
                this.initBabyPopup();
                babySelectorText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (babyPopup.isShowing()){               
                            babyPopup.dismiss ();
                        } else{
                            showBabyPopup();
                        }
                    }
                });
                
                if(!TextUtils.isEmpty(babyNick)){
                    this.setTitle(babyNick);
                }
            }
        } else {
            this.babyId = MiscUtils.parseIntOr(this.getIntent().getStringExtra("baby_id"), 0);
            this.babyNick = this.getIntent().getStringExtra("baby_nick");
            // The nickname is shown as title unless exactly one baby exists.
            if(!TextUtils.isEmpty(babyNick) && babyCount != 1){
                this.setTitleBar(true, babyNick);
            }else{
                this.setTitleBar(true, "");
            }
            this.recordDateline = MiscUtils.parseLongOr(editDate, 0);
            hushTime = MiscUtils.parseLongOr(this.getIntent().getStringExtra("hush_time"), 0);
            // Colour arrives as the stored 1-based index; an unparsable value gives 0, which is
            // displayed as the first colour.
            this.colorIndex = MiscUtils.parseIntOr(this.getIntent().getStringExtra("feed_result"), 0);

            isEditMode = true;
        }

        initViews();

        this.setRightButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unlockScreen();
            }
        });
        // setupViews and refreshViews run after initViews because updateSubTitles writes into the
        // TextViews bound there.
        setupViews();
        this.refreshViews();
    }

    /**
     * Returns 0 for a null or empty list, so callers never touch a null list just to count it.
     */
    private int getBabyCount() {
        if(babyList == null || babyList.size() == 0){
            return 0;
        }else{
            return babyList.size();
        }
    }
    
    private void refreshViews() {
        this.updateSubTitles();
    }

    /**
     * Also snapshots originalDateline and resets startOffset to hushTime, so calling it after the
     * user picked a new time would discard that choice.
     */
    private void updateSubTitles() {
        this.originalDateline = this.recordDateline;

        startOffset = hushTime;
        this.registerPush(BabyDateUtils.formatDateTime(recordDateline, "") + "  " + BabyDateUtils.formatClock(hushTime));
        // colorIndex 0 and 1 both show colorNames[0]; 3 shows colorNames[2].
        if (colorIndex == 0) {
            this.hushColorText.setText(colorNames[0]);
        } else {
            this.hushColorText.setText(colorNames[colorIndex - 1]);
        }
    }
    
    /**
     * Built once and reused, so the date and wheels keep the last user choice rather than being
     * reset to the record on every open.
     */
    private CustomViewDialog createTimePickerDialog() {

        if (null == this.timePickerDialog) {
            View layout = MiscUtils.inflateView(R.layout.ex_dialog_date_hs_picker);
            this.timePickerDialog = new CustomViewDialog(this.getContext(),
                    layout,
                    MiscUtils.getStringResource(R.string.other_button_ok),
                    MiscUtils.getStringResource(R.string.other_button_cancle),
                    "请选择开始时间:",
                    false);

            this.datePicker = (LocalDatePicker) layout.findViewById(R.id.txtLastPeriod);
            this.datePicker.setShowSixf(false);
            final RollingWheelView hours = (RollingWheelView) layout.findViewById(R.id.hour);
            final RollingWheelView minutes = (RollingWheelView) layout.findViewById(R.id.minute);
            this.timePickerDialog.setPositiveListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Time t = new Time();
                    int tmpHour = hours.getCurrentItem();
                    int tmpMinute = minutes.getCurrentItem();
                    // android.text.format.Time.set takes day, zero-based month and year in that
                    // order; toMillis(false)/1000 gives local midnight of the picked day in
                    // seconds.
                    t.set(datePicker.getDay(), datePicker.getMonth(), datePicker.getYear());
                    long time = t.toMillis(false) / 1000;

                    // 1. 判断是否早于1970
                    if (time < 1) {
                        setDatePickerDate(0);
                        MiscUtils.logObjectDetail(MiscUtils.getStringResource(R.string.pregnant_49));
                    }
                    // 2. 判断选择是否晚于今天
                    else if (time > DateCalendar.getTodayStartTime()) {
                        setDatePickerDate(0);
                        MiscUtils.logObjectDetail(MiscUtils.getStringResource(R.string.calendar_baby_event_time_error));
                    }
                    // 2.5 选择的日期加时分晚于现在时间
                    else if ((time + tmpHour * 60 * 60 + tmpMinute * 60) > (System.currentTimeMillis() / 1000)) {
                        setDatePickerDate(0);
                        MiscUtils.logObjectDetail(MiscUtils.getStringResource(R.string.calendar_baby_event_time_error));
                    }
                    //  3. 符合规则便显示。
                    else {
                        // Seconds into the day, e.g. 9 h and 31 min gives 9*3600 + 31*60 = 34260.
                        startOffset = tmpHour * 60 * 60 + tmpMinute * 60;

                        // 日期拼成 yyyyMMdd 格式
                        int datePickerYear = datePicker.getYear();
                        // Time months are zero-based, so index 2 becomes month 3, padded to "03".
                        int datePickerMonth = datePicker.getMonth() + 1;
                        int datePickerDay = datePicker.getDay();

                        String month = "";
                        if (datePickerMonth < 10) {
                            month = "0" + datePickerMonth;
                        } else {
                            month = "" + datePickerMonth;
                        }
                        String day = "";
                        if (datePickerDay < 10) {
                            day = "0" + datePickerDay;
                        } else {
                            day = "" + datePickerDay;
                        }
                        // Concatenating year, padded month and padded day yields the yyyyMMdd
                        // number, e.g. month "03" and day "07" follow the four-digit year.
                        long date = Long.parseLong(MiscUtils.concatValues(datePickerYear, month, day));
                        recordDateline = date;

                        String dateStr = datePickerYear + "-" + month + "-" + day;

                        // Because minutes are below 60, h equals tmpHour and m equals tmpMinute;
                        // e.g. 9 and 5 display as "09:05".
                        int h = (tmpHour * 60 + tmpMinute) / 60;
                        int m = (tmpHour * 60 + tmpMinute) % 60;
                        String hour = (h < 10) ? "0" + h : "" + h;
                        String minite = (m < 10) ? "0" + m : "" + m;

                        registerPush(dateStr + "  " + hour + ":" + minite);
                    }
                }
            });
            // Seeds the dialog from the record day; setDatePickerDate turns 0 into today.
            this.setDatePickerDate(recordDateline);
            this.setupWheels(hours, minutes, (int) hushTime);
        } 
        return timePickerDialog;
    }
    
    /**
     * min is actually seconds into the day: 34260 gives hour item (34260 - 1860)/3600 = 9 and
     * minute item 1860/60 = 31.
     */
    private void setupWheels(final RollingWheelView hours, final RollingWheelView minutes, int min) {
        hours.setCyclic(true);
        hours.setViewAdapter(new NumericWheelAdapter(this.getContext(), 0, 23, ""));
        minutes.setCyclic(true);
        minutes.setViewAdapter(new NumericWheelAdapter(this.getContext(), 0, 59, ""));
        // 按秒数设置当前的时、分
        hours.setCurrentItem((min - min % 3600) / 3600);
        minutes.setCurrentItem(min % 3600 / 60);
    }
    
    /**
     * A 0 dateline stands for today; otherwise the dateline's timestamp is split into year,
     * zero-based month and day for the picker.
     */
    private void setDatePickerDate(long dateline) {
        if (0 == dateline) {
            dateline = CalendarLogic20.getTodayDateline();
        }
        Time t = new Time();
        t.set(CalendarLogic20.datelineToTimestamp(dateline) * 1000);
        this.datePicker.setDate(t.year, t.month, t.monthDay, null);
    }
       
    /**
     * Only sets the date/time subtitle text; nothing else happens here.
     */
    private void registerPush(String dateTime){
        this.subTitleText.setText(dateTime);
    }

    private void showTimePicker() {
        this.createTimePickerDialog().show();
    }

    private void showDurationPicker() {
        this.createDurationDialog().show();
    }

    /**
     * Despite its name, builds the colour picker: a cyclic wheel over colorNames, preselected from
     * colorIndex and built only once.
     */
    private CustomViewDialog createDurationDialog() {
        if (null == this.durationDialog) {
            View layout = MiscUtils.inflateView(R.layout.ex_mode_pop_menu_info);
            final RollingWheelView wv = (RollingWheelView) layout.findViewById(R.id.number_st);
            this.durationDialog = new CustomViewDialog(this.getContext(),
                    layout,
                    MiscUtils.getStringResource(R.string.setubaby_1),
                    MiscUtils.getStringResource(R.string.other_button_cancle), 
                    "",
                    false);
            wv.setCyclic(true);
            wv.setViewAdapter(new ArrayWheelAdapter(this.getContext(), colorNames));
            if (colorIndex == 0) {
                wv.setCurrentItem(0);
            } else {
                wv.setCurrentItem(colorIndex - 1);
            }
            this.durationDialog.setPositiveListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    int index = wv.getCurrentItem();
                    // Wheel positions are zero-based, so position 0 is stored as colour 1.
                    colorIndex = index + 1;
                    hushColorText.setText(colorNames[index]);
                }
            });
            this.durationDialog.setNegativeListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // 取消
                    if (!isEditMode) {
                        colorIndex = 1;
                        hushColorText.setText(colorNames[0]);
                    }
                }
            });
        }
        return durationDialog;
    }
    
    private void saveRecord() {
        // A day below 1 means none was parsed, so nothing is stored and an error message is shown.
        if (this.recordDateline < 1) {
            MiscUtils.logResourceDetail(R.string.fedding_nurse_error_1);
            return;
        }
        this.currentRecord.dateline = this.recordDateline;
        // Absolute start in seconds = timestamp of the day + chosen offset.
        this.currentRecord.startTime = CalendarLogic20.datelineToTimestamp(recordDateline) + startOffset;
        this.currentRecord.hushColor = this.colorIndex;
        // Both modes reload the target day from storage; edit mode also reloads the original day,
        // which may be the same day.
        if (!isEditMode) {
            this.hushRecords.clear();
            FeedRecordLogic.defaultBabyFilter().loadHushFeeds(this.hushRecords,
                    this.recordDateline, String.valueOf(this.babyId));
        } else {
            this.hushRecords.clear();
            FeedRecordLogic.defaultBabyFilter().loadHushFeeds(this.hushRecords,
                    this.recordDateline, String.valueOf(this.babyId));
            this.originalRecords.clear();
            FeedRecordLogic.defaultBabyFilter().loadHushFeeds(this.originalRecords,
                    this.originalDateline, String.valueOf(this.babyId));
        }
        //在添加模式下
        if (!isEditMode) {
            // buildRecordsJson inserts currentRecord at startOffset, so adding at an existing time
            // replaces that entry.
            String json = this.buildRecordsJson();
            if (!TextUtils.isEmpty(json)) {
                FeedRecordLogic.defaultBabyFilter()
                    .saveEvent(EventType.EVENT_HUSH.getCode(), json, this.recordDateline, String.valueOf(this.babyId));
                MiscUtils.logResourceDetail(R.string.add_events_success_text);
                
                Intent intent = new Intent();
                intent.putExtra("baby_id", String.valueOf(this.babyId));
                intent.putExtra("baby_nick", this.babyNick);
                intent.putExtra("growth_date", this.recordDateline + "");
                // 0x42 with baby and day extras tells the caller which day gained a record.
                this.setResult(0x42, intent);
            } 
        }
        //在编辑模式下
        else {
            // Unchanged day and time: the edited entry is simply replaced in place under its old
            // key.
            if (this.recordDateline == this.originalDateline && hushTime == startOffset) {
                this.originalRecords.remove(hushTime);
                this.originalRecords.put(hushTime, currentRecord);
            } else {
                // Otherwise the old entry keeps its key but gets colour 0 and start 0 instead of
                // being removed, and is written back that way below.
                FeedHushModel model = this.originalRecords.get(hushTime);
                if (model != null) {
                    model.hushColor = 0;
                    model.startTime = 0;
                    this.originalRecords.remove(hushTime);
                    this.originalRecords.put(hushTime, model);
                }
            }
            // Same day: the record moves to its new key in originalRecords, which is saved below.
            // Different day: it is added to that day's map and saved there first.
            if (this.recordDateline == this.originalDateline) {
                this.originalRecords.put(startOffset, currentRecord);
            } else {
                this.hushRecords.put(startOffset, currentRecord);
                String json = this.buildRecordsJson();
                if (!TextUtils.isEmpty(json)) {
                    FeedRecordLogic.defaultBabyFilter()
                        .saveEvent(EventType.EVENT_HUSH.getCode(), json, this.recordDateline, String.valueOf(this.babyId));
                }
            }
            // The original day is always rewritten in edit mode; result code 1 with "editor" tells
            // the caller an edit happened.
            String otherJson = this.buildOriginalRecordsJson();
            if (!TextUtils.isEmpty(otherJson)) {
                FeedRecordLogic.defaultBabyFilter()
                    .saveEvent(EventType.EVENT_HUSH.getCode(), otherJson, this.originalDateline, String.valueOf(this.babyId));
                MiscUtils.logResourceDetail(R.string.add_events_success_text);
                Intent intent = new Intent();
                intent.putExtra("growth_data_value", "editor");
                this.setResult(1, intent);
            }
        }
        
        this.unlockScreen();
    }
    
    /**
     * Puts currentRecord at startOffset (replacing any same-key entry) and serializes the map into
     * one JSON object: key = offset in seconds, value = record JSON as a string. The map is never
     * empty afterwards, so a string is always returned.
     */
    private String buildRecordsJson() {
        String json = null;
        long start_time = this.startOffset;
        if (this.hushRecords.containsKey(start_time)) {
            this.hushRecords.remove(start_time);
            this.hushRecords.put(start_time, this.currentRecord);
        } else {
            this.hushRecords.put(start_time, this.currentRecord);
        }
        if (this.hushRecords.size() > 0) {
            JSONObject object = new JSONObject();
            for (Map.Entry<Long, FeedHushModel> entry : this.hushRecords.entrySet()) {
                try {
                    // A record that fails to serialize is skipped silently and the rest are still
                    // written.
                    object.put(entry.getKey().toString(), entry.getValue().toJson().toString());
                } catch (JSONException e) {
                }
            }
            json = object.toString();
        }
        return json;
    }
    
    /**
     * Same encoding as buildRecordsJson but for originalRecords and without inserting anything;
     * returns null when the map is empty, which makes saveRecord skip the write.
     */
    private String buildOriginalRecordsJson() {
        String json = null;
        if (this.originalRecords.size() > 0) {
            JSONObject object = new JSONObject();
            for (Map.Entry<Long, FeedHushModel> entry : this.originalRecords.entrySet()) {
                try {
                    object.put(entry.getKey().toString(), entry.getValue().toJson().toString());
                } catch (JSONException e) {
                }
            }
            json = object.toString();
        }
        return json;
    }

    private void initViews() {
        this.timePickerView = this.findViewById(R.id.timePicker);
        this.subTitleText = (TextView) this.findViewById(R.id.subTitle);
        this.hushColorText = (TextView) this.findViewById(R.id.subTitle2);
        this.hushColorIcon = (ImageView)this.findViewById(R.id.hushColorIcon);

        this.timePickerView.setOnClickListener(this);
        this.findViewById(R.id.timeDuration).setOnClickListener(this);
        this.findViewById(R.id.save).setOnClickListener(this);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) this.findViewById(R.id.breastMilkBg_ll).getLayoutParams();
        if(layoutParams!= null){
            // Banner height keeps a 254:480 ratio to screen width, e.g. 1080 px wide gives
            // 1080*254/480 = 571 px.
            layoutParams.height =  (MiscUtils.getScreenWidth() * 254) / 480;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.timePicker) {
            // 记录时间
            this.showTimePicker();
        } else if (id == R.id.timeDuration) {
            // 嘘嘘颜色
            this.showDurationPicker();
        } else if (id == R.id.save) {
            // 保存
            this.saveRecord();
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // Back goes through unlockScreen, the same exit as the right title button and the end of
        // saveRecord, instead of the default finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.unlockScreen();
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    public void setupViews() {
        ActivityLayoutHelper.applyLayout(this, false, LayoutConfig.defaultConfig());
    }

    public void unlockScreen() {
        ActivityLayoutHelper.releaseLayout(this, true, LayoutConfig.defaultConfig());
    }
    
    // 初始化宝宝选择弹框。
    private void initBabyPopup() {
        if(babyAdapter == null){
            popupLayer = this.findViewById(R.id.fl_popup_fc);
            View view = MiscUtils.inflateView(R.layout.babylist_popup_window);
            
            babyRecycler = (RecyclerView) view.findViewById(R.id.recycler_view);
            popupContainer = view.findViewById(R.id.containerView);
            babyAdapter = new BabyInfoAdapter();
            LinearLayoutManager manager = new LinearLayoutManager(this.getContext());
            manager.setOrientation(LinearLayoutManager.HORIZONTAL);
            babyRecycler.setLayoutManager(manager);
            babyRecycler.setAdapter(babyAdapter);
            
            babyPopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            babyPopup.setFocusable(true);
            // A background drawable plus focus lets the popup close on an outside touch or Back,
            // which then runs the dismiss listener.
            babyPopup.setBackgroundDrawable(new BitmapDrawable());
            babyPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Every dismissal path (outside touch, container tap, item pick) fades the
                    // overlay and turns the arrow back through this listener.
                    hideBabyPopup();
                }
            });
            
            popupContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    babyPopup.dismiss();
                }
            });

            babyAdapter.setOnItemClickListener(new BabyInfoAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // Changes only which baby the next save uses; the day, time and colour already
                    // chosen stay as they are.
                    babyId = babyList.get(position).bid;
                    babyNick = babyList.get(position).babyName;
                    if(!TextUtils.isEmpty(babyNick)){
                        setTitle(babyNick);
                    }
                    babyPopup.dismiss();
                }
            });
        }
        if(babyList == null){
            babyList = BabyStandards.getInstance().queryBabyInfos(null);
        }
        babyAdapter.setItems(babyList);
    }
    
    // 隐藏宝宝选择弹窗
    private void hideBabyPopup() {
        // Fades the dim overlay from 1 to 0 over 300 ms and hides it only when the fade ends, so
        // it stays visible during the animation.
        AlphaAnimation animation = AnimationFactory.getInstance().createAlphaAnimation(1, 0, 300, false, 0);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                popupLayer.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        popupLayer.startAnimation(animation);
        animateArrow(false);
    }
    
    // 宝宝选择弹窗弹出，背景虚掉
    private void showBabyPopup() {
        // Marks only the baby matching babyId as selected so the list highlights the current
        // choice.
        for(BabyInfoModel model: babyList){
            if(model.bid == babyId){
                model.isSelected = true;
            }else{
                model.isSelected = false;
            }
        }
        babyAdapter.notifyDataSetChanged();
        animateArrow(true);
        babyPopup.setAnimationStyle(R.style.popup_animation);
        // Drops the popup below the title's left button, then fades the overlay in from 0 to 1
        // over 500 ms behind it.
        babyPopup.showAsDropDown(this.findViewById(R.id.title_left_btn), 0, 0);
        popupLayer.setVisibility(View.VISIBLE);
        //背景玻璃渐虚
        popupLayer.startAnimation( AnimationFactory.getInstance().createAlphaAnimation(0, 1, 500, false, 0));
    }
    
    // 宝宝选择箭头动画效果
    private void animateArrow(boolean shouldRotateUp) {
        // Up turns the arrow 0 to 180 degrees; down turns 180 to 360, ending at the same visual
        // angle as 0.
        if (shouldRotateUp) {
            RotateAnimation animation = AnimationFactory.getInstance().createRotateAnimation(0, 180, 300, true, 0);
            arrowIcon.startAnimation(animation);
        } else {
            RotateAnimation animation = AnimationFactory.getInstance().createRotateAnimation(180, 360, 300, true, 0);
            arrowIcon.startAnimation(animation);
        }
    }
}
