/*
 * Collects a baby's birthday, nickname and sex through a list of setting rows, each opening its
 * own dialog, and saves them locally and to the server. onCreate starts a background check that
 * sets userMode, reads the cached pregnancy range, then builds the dialogs and rows, loads stored
 * feed events and preferences into babyInfo, babyName, babySex and pregnantEnd, and adds a save
 * button. Row dialogs change those fields and set modified. saveBabyInfo checks the input, moves
 * the pregnancy-end event when the birthday changed, and finishes at once or calls addBabyInfo or
 * updateBabyInfo, whose callback writes preferences and finishes.
 */
package com.obnolio.ubaby.activity.user;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.obnolio.async.TaskExecutor;
import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.dialog.CustomViewDialog;
import com.obnolio.controller.rollingwheel.RollingWheelView;
import com.obnolio.libcore.database.Row;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.libcore.libui.rollingwheel.adapter.NumericWheelAdapter;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.controller.rollingwheel.text.ArrayWheelAdapter;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20;
import com.obnolio.ubaby.logic.event.EventRecordWriter;
import com.obnolio.ubaby.logic.event.PeriodData;
import com.obnolio.ubaby.logic.event2.BabyInfoLogic;
import com.obnolio.ubaby.logic.event2.EventDefine;
import com.obnolio.ubaby.logic.event2.FeedRecordLogic;
import com.obnolio.ubaby.logic.fetal.CalendarRangeCache;
import com.obnolio.ubaby.logic.sync.SyncManager2;
import com.obnolio.ubaby.model.event.UserEvent;
import com.obnolio.ubaby.model.setting.SettingAdapter;
import com.obnolio.ubaby.model.setting.SettingItem;
import com.obnolio.ubaby.utils.BabyDateUtils;
import com.obnolio.ubaby.utils.album.PregnancyEvents;
import com.obnolio.ubaby.utils.extend.DateCalendar;
import com.obnolio.ubaby.views.expicker.LocalDatePicker;
import com.obnolio.ubaby.views.tabs.TabIndexPageView;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 填写宝宝信息（生日、昵称、性别）并提交
 */
public class CreateBabyInfoActivity extends Main {

    /**
     * Holds the birthday, sex and measurement strings shown by the rows; created in loadEvents
     * when null and cleared in onDestroy, so row code checks it for null.
     */
    private BabyInfoLogic.Models.BabyProfile babyInfo;
    private View birthdayView;
    private View weightView;
    private View heightView;
    private View headView;
    private View genderView;
    private LocalDatePicker birthdayPicker;
    private RollingWheelView weightPicker;
    private RollingWheelView weightDecimalPicker;
    private RollingWheelView heightPicker;
    private RollingWheelView headPicker;
    private RollingWheelView genderPicker;
    private CustomViewDialog birthdayDialog;
    private CustomViewDialog weightDialog;
    private CustomViewDialog heightDialog;
    private CustomViewDialog headDialog;
    private CustomViewDialog genderDialog;
    /**
     * Each keeps the last loaded feed event of its type; a later event of the same type replaces
     * an earlier one.
     */
    private UserEvent weightEvent;
    private UserEvent heightEvent;
    private UserEvent headEvent;
    /**
     * 事件容器
     */
    private Map<Long, String> pendingEvents = Collections.synchronizedMap(new HashMap<Long, String>());

    private ListView settingList = null;
    private SettingAdapter settingAdapter = null;
    private ArrayList<SettingItem> settingItems = new ArrayList<SettingItem>();

    /**
     * pregnancyStart and pregnancyDate come from CalendarRangeCache and stay 0 when nothing is
     * cached; pregnantEnd is set in loadBabyInfo and moved to the new birthday in saveBabyInfo.
     */
    private long pregnancyStart = 0L, pregnancyDate = 0L, pregnantEnd = 0L;

    /**
     * Set each time the birthday row renders and when a date is accepted in the picker; 0 means no
     * usable birthday, and saveBabyInfo then skips both the edit match and the pregnancy-end
     * update.
     */
    private long birthdayDateline = 0L;

    /**
     * -1 means no sex chosen yet, which blocks saving; 0 and 1 match the indexes of babySexNames.
     */
    private int babySex = -1;
    /**
     * Compared with babySex at save time to tell whether the sex changed; reset from preferences
     * in loadBabyInfo.
     */
    private int initialSex = babySex;

    private CustomViewDialog nickDialog;
    private View nickView;
    /**
     * Starts as the stored nickname and is replaced only when the nickname dialog accepts a
     * different value.
     */
    private String babyName;

    /* 用来处理提交宝宝信息重复不正确 **/
    private boolean modified = false;

    /**
     * Volatile because the background task in onCreate writes it while saveBabyInfo reads it on
     * the thread that handled the save click; 0 means the check has not finished.
     */
    private volatile int userMode = 0; // 1-注册用户；2-未登录用户
    /**
     * The order matters: the gender wheel index chosen here is stored directly as the sex code.
     */
    final String babySexNames[] = {"小王子", "小公主"};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs off the UI thread so syncBabyInfo cannot block onCreate; saveBabyInfo later waits a
        // bounded time for the result.
        TaskExecutor.executeAsync(new Runnable() {
            @Override
            public void run() {
                if (SyncManager2.getInstance().syncBabyInfo()) {
                    // 可同步
                    userMode = 1;
                } else {
                    // 不可同步
                    userMode = 2;
                }
            }
        });

        // 创建，设置活动的标题
        this.initTitleBar(true, MiscUtils.getStringResource(R.string.activity_setpregnantinfo_title_1));

        // 先从缓存中获取
        Pair<Long, Long> cache = CalendarRangeCache.getCachedRange();
        // With no cached range both values stay 0, so loadEvents queries date 0 and a missing
        // stored birthday falls back to "0", which leaves pregnantEnd at 0.
        if (cache != null) {
            pregnancyStart = cache.first;
            pregnancyDate = cache.second;
        }

        // Rows, dialogs and stored values must exist before the save button can be used, so all of
        // them are set up here synchronously.
        setupViews();
    }

    private void setupViews() {
        // 获得ListView
        settingList = (ListView) findViewById(R.id.listView);
        // 创建适配器和处理点击事件
        if (settingAdapter == null) {
            settingAdapter = new SettingAdapter(settingItems, this);
            settingList.setAdapter(settingAdapter);
            settingList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // ListView positions count header views, so the header count is subtracted to
                    // index into the adapter's items.
                    settingAdapter.getItem(position - settingList.getHeaderViewsCount()).onClick(view);
                }
            });
        }

        // The dialogs are created first because the row click handlers use them; loadEvents then
        // fills babyInfo and babyName, which the rows read when they render.
        initDialogs();
        buildSettingItems();// 创建SettingItems

        loadEvents(); // 加载事件
        setTitleBarMode(4);

        // 导航栏目
        setRightTitleButton("保存", 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 点击保存
                saveBabyInfo();
            }
        });
    }

    private void saveBabyInfo() {
        // Both a missing sex and an empty nickname show the same tip and stop the save before
        // anything is written.
        if (babySex < 0) {
            MiscUtils.logResource(R.string.setinfo_error_tip_13);
            return;
        }
        if (TextUtils.isEmpty(babyName)) {
            MiscUtils.logResource(R.string.setinfo_error_tip_13);
            return;
        }

        // userMode is written by the background task started in onCreate. This loop re-checks
        // it a bounded number of times, sleeping briefly between checks. If the task has still not
        // finished, userMode stays 0, the edit branch is skipped and the info is sent as a new baby
        // through addBabyInfo.
        for (int i = 0; userMode <= 0 && i <= 100; i++) {
            // 如果没有判断出当前用户的状况，循环等待
            try {
                // At most 101 sleeps of 20 ms, about two seconds in total; an interrupt ends the
                // wait early with whatever userMode holds.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                break;
            }
        }
        // An update is sent only when the user can sync, a real stored birthday exists, the stored
        // baby id parses above 0, and the chosen birthday equals the stored one; every other case
        // adds a new baby.
        boolean isEdit = false;// 判断是注册用户编辑宝宝信息，可能为true
        String babyId = null;
        if (userMode == 1) {
            // 注册用户
            String bbDate = PrefsHelper.getString("user_baby_birthday");
            if (!TextUtils.isEmpty(bbDate) && !"0".equals(bbDate)) {
                if (!"19700101".equals(bbDate)) {
                    // 有合格的birthdate,判断 bid和birthday的一致性
                    babyId = PrefsHelper.getString("user_babyid");
                    // parseIntOr returns 0 for an unparsable id, so a missing or malformed id
                    // never counts as an existing baby.
                    if (MiscUtils.parseIntOr(babyId, 0) > 0) {
                        // 判断 birthday是否相等
                        if (birthdayDateline != 0 && birthdayDateline == MiscUtils.parseLongOr(bbDate, 0L)) {
                            // 出生日期匹配，编辑
                            isEdit = true;
                        }
                    }
                }
            }
        }

        // 检查预产期是否修改，并计算预产期之前的孕期事件
        if (birthdayDateline != 0 && birthdayDateline != pregnantEnd) {
            // 生日
            EventRecordWriter.saveEventAt(PeriodData.PeriodType.PREGNANT_ST.getId(), "1", pregnancyStart, pregnancyDate);
            // The old end date is written with "0" before pregnantEnd is overwritten; swapping
            // these steps would clear the new date instead of the old one.
            PregnancyEvents.insertEvent(PeriodData.PeriodType.PREGNANT_END.getId(), "0", pregnantEnd);

            // From here on pregnantEnd is the new birthday, so the pending-event save and the
            // submit below both use it.
            pregnantEnd = birthdayDateline;

            PregnancyEvents.insertEvent(PeriodData.PeriodType.PREGNANT_END.getId(), "1", pregnantEnd);

            // 强制更新月历界面
            TabIndexPageView.forceUpdate = true;
            // 标记变更
            modified = true;
        }

        if (pendingEvents.size() > 0) {
            // Queued events are saved against the dateline of the current pregnancy end.
            FeedRecordLogic.getInstance().saveEventsForDate(pendingEvents, CalendarLogic20.toDateline(pregnantEnd));
        }

        // Without a sex change or any other recorded modification no request is sent; result code
        // 512 is returned either way on success.
        if (initialSex == babySex && !modified) {
            setResult(512);
            finish();
        } else {
            // 提交到服务器
            submitBabyInfo(babyId, isEdit);
        }
    }

    /** 网络交互，输入用户基本信息 **/
    private void submitBabyInfo(String babyId, final boolean isEdit) {
        // The birthday sent is derived from pregnantEnd, which saveBabyInfo has already moved to
        // the chosen birthday when it changed.
        final long birthday = CalendarLogic20.toDateline(pregnantEnd);

        List<BasicNameValuePair> nas = new ArrayList<BasicNameValuePair>();
        nas.add(new BasicNameValuePair("babyBirthday", birthday + ""));
        nas.add(new BasicNameValuePair("babySex", babySex + ""));
        nas.add(new BasicNameValuePair("babyName", babyName));

        // The update call needs the stored baby id; the add call gets a new id back in the "bid"
        // field.
        String method = "addBabyInfo";
        if (isEdit) {
            method = "updateBabyInfo";
            nas.add(new BasicNameValuePair("id", babyId));
        }

        ApiClient.getInstance().requestAsync("calapi@babyInfo", method, nas, new NetConfig.JsonCallback() {

            @Override
            public void onSuccess(JSONObject json) throws JSONException, SecurityException, IllegalArgumentException,
                    NoSuchMethodException, InstantiationException, IllegalAccessException,
                    InvocationTargetException {
                // An update stores sex, birthday and nickname; an add stores only the sex and the
                // returned id, and sets the result only when "bid" is present, but the screen
                // finishes in both cases.
                if (isEdit) {
                    // 编辑成功 宝宝ID不用保存，只更新出生日期、性别和昵称
                    PrefsHelper.put("user_babysex", Integer.valueOf(babySex));
                    PrefsHelper.put("user_baby_birthday", Long.valueOf(birthday));
                    PrefsHelper.put("user_babyname", babyName);
                    setResult(512);
                } else {
                    // 之前未提交，现在提交
                    if (json != null && json.has("bid")) {
                        PrefsHelper.put("user_babysex", Integer.valueOf(babySex));
                        PrefsHelper.put("user_babyid", Integer.valueOf(json.getInt("bid")));
                        setResult(512);
                    }
                }
                // 返回到上一页
                finish();
            }

            @Override
            public void onError(JSONObject json, ErrorInfo err) {
                // A server reply with a body shows its errdesc text if present; any failure
                // reading it is ignored and the generic message is skipped.
                if (json != null) {

                    try {
                        String error = json.getString("errdesc");
                        if (!TextUtils.isEmpty(error)) {
                            MiscUtils.logObjectDetail(error);
                        }
                    } catch (Exception e) {
                    }
                    return;
                }

                // Reached only when no JSON body came back.
                MiscUtils.logResourceDetail(R.string.feed_back_fail);
            }
        });
    }

    /** 加载事件 **/
    private void loadEvents() {
        // Kept if already set so a second call does not discard earlier values.
        if (babyInfo == null) {
            babyInfo = new BabyInfoLogic.Models.BabyProfile();
        }

        // 加载孕期事件
        ArrayList<HashMap<String, String>> events = FeedRecordLogic.getInstance().queryAllFeedEvents(pregnancyDate);
        // A null result leaves the measurements empty, and loadBabyInfo then falls back to
        // preferences.
        if (events != null) {
            int count = events.size();
            for (int i = 0; i < count; i++) {
                UserEvent event = new UserEvent();
                event.fromDb(new Row(events.get(i)));

                // Rows of other event types are converted but not kept.
                if (event.getEventTypeId() == EventDefine.EventType.EVENT_HEIGHT.getCode()) {
                    // 身高
                    heightEvent = event;
                } else if (event.getEventTypeId() == EventDefine.EventType.EVENT_WEIGHT.getCode()) {
                    // 体重
                    weightEvent = event;
                } else if (event.getEventTypeId() == EventDefine.EventType.EVENT_HS.getCode()) {
                    // 头围
                    headEvent = event;
                }
            }
            // Copies the kept event data into the profile only for the types that were found.
            if (weightEvent != null) {
                babyInfo.babyWeight = weightEvent.getData();
            }
            if (heightEvent != null) {
                babyInfo.babyHeight = heightEvent.getData();
            }
            if (headEvent != null) {
                babyInfo.headCircumference = headEvent.getData();
            }

        }

        // Runs after the events so event measurements take priority over the stored preference
        // values.
        loadBabyInfo();
    }

    // =====================================
    // 事件加载完成，获取用户的基本信息，如宝宝信息
    // =====================================
    private void loadBabyInfo() {
        // 如果宝宝信息为空，从用户信息中获取
        if (TextUtils.isEmpty(babyInfo.babyHeight)) {
            // 获取身高
            babyInfo.babyHeight = PrefsHelper.getString("user_baby_height");
        }
        // Only height and weight fall back to preferences; head circumference comes only from
        // events.
        if (TextUtils.isEmpty(babyInfo.babyWeight)) {
            // 获取体重
            babyInfo.babyWeight = PrefsHelper.getString("user_baby_weight");
        }

        // 获取性别：1-小公主；0-小王子
        babySex = PrefsHelper.getInt("user_babysex", -1);
        // Both the working and the initial sex are set from the same stored value, so an untouched
        // sex row counts as unchanged at save time.
        initialSex = babySex;
        babyInfo.babySex = initialSex + "";

        // 获取昵称
        babyName = PrefsHelper.getString("user_babyname");

        // 获取生日==>预产期
        String birthday = PrefsHelper.getString("user_baby_birthday");
        // Empty, "0" and "19700101" are treated as no birthday, and the pregnancy date is used
        // instead.
        if (TextUtils.isEmpty(birthday) || "0".equals(birthday) || "19700101".equals(birthday)) {
            babyInfo.babyBirthday = pregnancyDate + "";
        } else {
            babyInfo.babyBirthday = birthday;
        }
        long birthDl = MiscUtils.parseLongOr(babyInfo.babyBirthday, 0L);
        // A value that is 0 or negative, for example an unparsable string giving 0, is kept as is
        // rather than converted.
        pregnantEnd = birthDl <= 0L ? birthDl : CalendarLogic20.toDateline(birthDl);
    }

    private void buildSettingItems() {
        // A divider row with its own layout; it has no click handling of its own.
        settingItems.add(new SettingItem("", 0, 8) {
            @Override
            public int getLayoutId() {
                return R.layout.setubaby_item_divider;
            }
        });

        // 分娩日期
        settingItems.add(new SettingItem("宝宝生日", 1, 1) {
            @Override
            public void setView(Context context, View view) {
                // Rendering this row also sets birthdayDateline, so the save code sees the
                // displayed birthday even if the picker is never opened.
                if (babyInfo != null && !TextUtils.isEmpty(babyInfo.babyBirthday)) {
                    long dateline = MiscUtils.parseLongOr(babyInfo.babyBirthday, 0L);
                    dateline = CalendarLogic20.toDateline(dateline);
                    // The text is only set for a positive dateline, so an unset birthday keeps the
                    // row's default content.
                    birthdayDateline = dateline;

                    if (dateline > 0) {
                        setRightContent(BabyDateUtils.formatDateline(dateline, ""));
                    }
                }
                super.setView(context, view);
            }

            @Override
            public void onClick(final View view) {
                Calendar calendar = Calendar.getInstance();

                long val = MiscUtils.parseLongOr(babyInfo.babyBirthday, 0L);
                long dateline = CalendarLogic20.toDateline(val);
                // The stored birthday is used only when it parses to a nonzero value and is not
                // the "19700101" placeholder; otherwise the picker opens on today.
                if (1970 != (dateline / (1000)) && 0L != val && babyInfo != null
                        && !TextUtils.isEmpty(babyInfo.babyBirthday) && !"19700101".equals(babyInfo.babyBirthday)) {
                    // 已设置生日
                    calendar.setTimeInMillis(CalendarLogic20.datelineToSeconds(dateline) * 1000L);
                } else {
                    // 默认
                    calendar.setTimeInMillis(CalendarLogic20.datelineToSeconds(CalendarLogic20.getTodayDateline()) * 1000L);
                }

                // Calendar.MONTH is zero-based, and the picker is given it unchanged, so getMonth
                // later returns a zero-based month too.
                birthdayPicker.setDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH), null);

                birthdayDialog.setPositiveListener(new DialogInterface.OnClickListener() {// 点击“确认”
                    public void onClick(DialogInterface dialog, int witch) {

                        MiscUtils.parseObjectLong(babyInfo.babyBirthday, -1L);
                        Time t = new Time();
                        // Time.set takes day, month, year in that order; toMillis(false) gives
                        // milliseconds, divided here into seconds.
                        t.set(birthdayPicker.getDay(), birthdayPicker.getMonth(), birthdayPicker.getYear());
                        long birthday = t.toMillis(false) / 1000;
                        long start = CalendarLogic20.datelineToSeconds(pregnancyStart);
                        // The checks run in order: a non-positive time, a date after today's
                        // start, then a date before the pregnancy start; any failure shows a
                        // message and leaves the dialog open.
                        if (birthday < 1) {
                            // 错误的生日
                            MiscUtils.logMessage("请选择合理的生日时间哦~");
                        } else if (birthday > DateCalendar.getTodayStartTime()) {
                            // 生日不能晚于今天
                            MiscUtils.logMessage("您选择的生日大于今天了哦~");
                        } else if (birthday < start) {
                            MiscUtils.logMessage(MiscUtils.getStringResource(R.string.pregnant_56));
                        } else {
                            // The picker month is zero-based, so 1 is added; the month and day are
                            // then zero-padded, so month index 2 and day 5 become "03" and "05".
                            int nowMonth = birthdayPicker.getMonth() + 1;
                            int nowDay = birthdayPicker.getDay();
                            String mon = "";
                            String moon = "";
                            if (nowMonth < 10) {
                                mon = "0";
                            }
                            if (nowDay < 10) {
                                moon = "0";
                            }
                            // birthdayDateline is parsed from the joined string right away so a
                            // save without re-rendering the row still sees the new date.
                            babyInfo.babyBirthday = MiscUtils.concatValues(birthdayPicker.getYear(), mon + nowMonth, moon
                                    + nowDay);
                            birthdayDateline = MiscUtils.parseLongOr(babyInfo.babyBirthday, 0L);

                            // Re-renders this row so the new date is shown and birthdayDateline is
                            // recomputed from babyBirthday.
                            setView(getActivityContext(), view);

                            dialog.cancel();
                        }
                    }
                });
                super.onClick(view);
                birthdayDialog.show();
            }
        });

        settingItems.add(new SettingItem("", 2, 2));

        // 宝宝昵称
        settingItems.add(new SettingItem(MiscUtils.getStringResource(R.string.setubaby_102), "", 3, 1) {
            @Override
            public void setView(Context context, View view) {
                if (!TextUtils.isEmpty(babyName)) {
                    setRightContent(babyName);
                }
                super.setView(context, view);
            }

            @Override
            public void onClick(final View view) {
                // The edit box is filled from the stored nickname, and the cursor is placed after
                // its last character.
                final EditText et = (EditText) nickView.findViewById(R.id.nick);
                et.setText(PrefsHelper.getString("user_babyname"));
                et.setSelection(PrefsHelper.getString("user_babyname").length());// 光标在最后
                nickDialog.setPositiveListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int witch) {
                        String value = et.getText().toString();
                        // Empty names and names over 8 characters are rejected with a message; an
                        // unchanged name just closes the dialog.
                        if (TextUtils.isEmpty(value)) {
                            // 昵称为空
                            MiscUtils.logResourceDetail(R.string.setubaby_nick_error_2);
                        } else if (value.length() > 8) {
                            // 昵称大于8位
                            MiscUtils.logResourceDetail(R.string.setubaby_nick_error_1);
                        } else {
                            // 昵称不变，则返回
                            if (getRightContent().equals(value)) {
                                dialog.cancel();
                                return;
                            }

                            // Marks the change so saveBabyInfo submits even when the sex is
                            // unchanged.
                            modified = true;

                            // 为已改变，保存
                            babyName = value;

                            setView(getActivityContext(), view);
                            dialog.cancel();
                        }
                        dialog.cancel();
                    }
                });
                nickDialog.show();
                super.onClick(view);
            }
        });

        settingItems.add(new SettingItem("", 4, 2));

        // 性别（0-小王子，1-小公主）
        settingItems.add(new SettingItem("宝宝性别", 5, 1) {
            @Override
            public void setView(Context context, View view) {
                if (babyInfo != null && !TextUtils.isEmpty(babyInfo.babySex)) {
                    // Any value other than 0 or 1, including the -1 default, shows the prompt
                    // text.
                    int sex = MiscUtils.parseIntOr(babyInfo.babySex, -1);
                    if ((sex) == 0) {
                        setRightContent("小王子");
                    } else if (sex == 1) {
                        setRightContent("小公主");
                    } else {
                        setRightContent("请选择");
                    }
                }
                super.setView(context, view);
            }

            @Override
            public void onClick(final View view) {
                super.onClick(view);

                genderDialog.setPositiveListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int witch) {
                        // The wheel index is stored directly as the sex code, so index 0 gives 0
                        // and index 1 gives 1.
                        int val = genderPicker.getCurrentItem();
                        babyInfo.babySex = val + "";
                        babySex = val;
                        setView(getActivityContext(), view);
                        genderDialog.cancel();
                    }
                });
                // The wheel is not moved to the current sex before showing, so it opens at the
                // item it last held, initially 0.
                genderDialog.show();
            }
        });
        settingItems.add(new SettingItem("", 6, 3));
    }

    private void initDialogs() {

        // 生日表
        birthdayView = MiscUtils.inflateView(R.layout.setuser_info_data_picker_birthday);
        birthdayPicker = (LocalDatePicker) birthdayView.findViewById(R.id.txtBirthdayPeriod);
        birthdayDialog =
                new CustomViewDialog(getActivityContext(), birthdayView, MiscUtils.getStringResource(R.string.setubaby_1),
                        MiscUtils.getStringResource(R.string.setubaby_2), "请选择您宝宝的生日", false, false);

        // 体重
        weightView = MiscUtils.inflateView(R.layout.calendar_event_weight);
        weightDialog =
                new CustomViewDialog(getActivityContext(), weightView, MiscUtils.getStringResource(R.string.setubaby_1),
                        MiscUtils.getStringResource(R.string.setubaby_2), "请选择您宝宝出生时体重", false, false);
        weightPicker = (RollingWheelView) weightView.findViewById(R.id.bbtPicker1);
        // Weight uses two cyclic wheels, whole part 0 to 5 and one decimal digit 0 to 9.
        weightPicker.setViewAdapter(new NumericWheelAdapter(getActivityContext(), 0, 5, "%d"));
        weightPicker.setCyclic(true);
        weightDecimalPicker = (RollingWheelView) weightView.findViewById(R.id.bbtPicker2);
        weightDecimalPicker.setViewAdapter(new NumericWheelAdapter(getActivityContext(), 0, 9));
        weightDecimalPicker.setCyclic(true);
        // 身高
        heightView = MiscUtils.inflateView(R.layout.ex_mode_pop_menu_info);
        // The same layout is inflated separately for height and head so each dialog owns its own
        // wheel; height spans 30 to 70 cm, head 15 to 70 cm.
        heightPicker = (RollingWheelView) heightView.findViewById(R.id.number_st);
        heightPicker.setViewAdapter(new NumericWheelAdapter(getActivityContext(), 30, 70, "%dcm"));
        heightDialog =
                new CustomViewDialog(getActivityContext(), heightView, MiscUtils.getStringResource(R.string.setubaby_1),
                        MiscUtils.getStringResource(R.string.setubaby_2), "请选择您宝宝出生时身高", false, false);
        // 头围
        headView = MiscUtils.inflateView(R.layout.ex_mode_pop_menu_info);
        headPicker = (RollingWheelView) headView.findViewById(R.id.number_st);
        headPicker.setViewAdapter(new NumericWheelAdapter(getActivityContext(), 15, 70, "%dcm"));
        headDialog =
                new CustomViewDialog(getActivityContext(), headView, MiscUtils.getStringResource(R.string.setubaby_1),
                        MiscUtils.getStringResource(R.string.setubaby_2), "请选择您宝宝出生时头围", false, false);

        // 性别
        genderView = MiscUtils.inflateView(R.layout.calendar_event_txt_data);
        genderPicker = (RollingWheelView) genderView.findViewById(R.id.dataPicker);
        // 配置性别的内容
        ArrayWheelAdapter genderAdapter = new ArrayWheelAdapter(this, babySexNames);
        // The two entries of babySexNames give wheel indexes 0 and 1.
        genderPicker.setViewAdapter(genderAdapter);
        // 配置默认性别为男
        genderPicker.setCurrentItem(0);
        genderPicker.setCyclic(false);
        genderDialog =
                new CustomViewDialog(getActivityContext(), genderView, MiscUtils.getStringResource(R.string.setubaby_1),
                        MiscUtils.getStringResource(R.string.setubaby_2), "请选择您宝宝的性别", false, false);

        // 配置宝宝昵称弹窗
        nickView = MiscUtils.inflateView(R.layout.dialog_editext);
        nickDialog =
                new CustomViewDialog(getActivityContext(), nickView, MiscUtils.getStringResource(R.string.setubaby_1), MiscUtils
                        .getStringResource(R.string.setubaby_2), "宝宝昵称", false, false);

    }

    /** 禁用“回退” **/
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false for the back key skips the superclass key handling, so this screen is
        // left through the save path, which calls finish.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Drops the profile, dialogs and adapter after the superclass teardown so they are not
        // held by this activity.
        babyInfo = null;

        birthdayDialog = null;
        weightDialog = null;
        heightDialog = null;
        headDialog = null;
        genderDialog = null;
        settingAdapter = null;
    }

}
