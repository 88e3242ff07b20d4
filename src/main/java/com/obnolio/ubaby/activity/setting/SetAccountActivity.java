/*
 * Shows a settings list for account and pregnancy details and sends any changed pregnancy fields
 * to the server when the user leaves. onCreate builds the picker dialogs, fills the list, requests
 * the profile from the server and copies stored preference values into babyInfo and pregnancyInfo.
 * It then snapshots both as strings. Each row's setView reads preferences or these two models to
 * show its right-hand text, and its onClick opens a dialog whose confirm button writes back to the
 * model or to preferences and redraws that row. Back, by key or title-bar button, runs
 * saveAccount, which compares the models with the snapshots to decide between finishing at once
 * and uploading first.
 */
package com.obnolio.ubaby.activity.setting;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.obnolio.controller.dialog.ConfirmDialog;
import com.obnolio.controller.dialog.CustomViewDialog;
import com.obnolio.controller.loading.LoadingDialog;
import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.rollingwheel.RollingWheelView;
import com.obnolio.controller.rollingwheel.text.ArrayWheelAdapter;
import com.obnolio.dayima.v2.activity.forum.ModifyHeadPopMenu;
import com.obnolio.libcore.libui.rollingwheel.adapter.NumericWheelAdapter;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.libcore.util.NetworkUtils;
import com.obnolio.ubaby.Base;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.user.LoginAndReg;
import com.obnolio.ubaby.activity.user.SetUserProductionDate;
import com.obnolio.ubaby.logic.event2.AccountLogic;
import com.obnolio.ubaby.logic.event2.BabyRecordCache;
import com.obnolio.ubaby.logic.event2.BabyRecordCache.Models.BabyProfile;
import com.obnolio.ubaby.logic.event2.BabyRecordCache.Models.PregnancyInfo;
import com.obnolio.ubaby.logic.event2.SyncDialogHelper;
import com.obnolio.ubaby.logic.fetal.CalendarRangeCache;
import com.obnolio.ubaby.logic.event.PeriodData;
import com.obnolio.ubaby.logic.sync.SyncManager;
import com.obnolio.ubaby.model.User;
import com.obnolio.ubaby.model.setting.SettingAdapter;
import com.obnolio.ubaby.model.setting.SettingItem;
import com.obnolio.ubaby.utils.extend.DateCalendar;
import com.obnolio.ubaby.views.expicker.LocalDatePicker;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Calendar;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Settings screen built on Main; rows are SettingItem subclasses stored in settingItems and shown
 * through one SettingAdapter.
 */
public class SetAccountActivity extends Main {
    /**
     * Inflated dialog bodies and the wheel pickers found inside them; all are created once in
     * initViews and reused each time a row opens its dialog.
     */
    private View abortionView;
    private View babyNumberView;
    private View birthdayPickerView;
    private LocalDatePicker birthdayPicker;
    private RollingWheelView heightPicker;
    private RollingWheelView babyNumberPicker;
    private RollingWheelView pregnantWayPicker;
    private RollingWheelView abortionPicker;
    private View nickView;
    private View pregnantWayView;
    private View heightView;
    private View weightView;
    private RollingWheelView weightIntegerPicker;
    private RollingWheelView weightDecimalPicker;

    /**
     * One CustomViewDialog per editable row; each row sets a new positive listener on its dialog
     * at click time, so the listener always holds the row view that was tapped.
     */
    private CustomViewDialog nickDialog;
    private CustomViewDialog birthdayDialog;
    private CustomViewDialog heightDialog;
    private CustomViewDialog weightDialog;
    private CustomViewDialog babyNumberDialog;
    private CustomViewDialog pregnantWayDialog;
    private CustomViewDialog abortionDialog;
    /**
     * Dismissed by messageHandler for arg1 values 1 and 7; onCreate builds it with an empty title.
     */
    private ConfirmDialog confirmDialog;

    /**
     * Range from CalendarRangeCache; first feeds activeDate and second is the upper bound for
     * inactiveDate. Null skips the server profile request.
     */
    Pair<Long, Long> dateRange;
    /**
     * Created in onCreate.
     */
    LoadingDialog pageTracker;
    private BabyProfile babyInfo;
    /**
     * Working copies edited by the dialogs; saveAccount sends their fields to the server.
     */
    private PregnancyInfo pregnancyInfo;

    /**
     * toString snapshots taken once in onCreate; saveAccount compares them with the current models
     * to decide whether anything must be uploaded.
     */
    private String originalBabyInfo;
    private String originalPregnancyInfo;

    private ListView listView = null;
    private SettingAdapter adapter = null;
    private ArrayList<SettingItem> settingItems = new ArrayList<SettingItem>();
    /**
     * The fertilization mode is stored 1-based, so stored "1" is index 0 here; the setView and
     * picker code both apply this offset.
     */
    private String[] pregnantWayNames = new String[]{"自然受孕", "试管婴儿", "人工授精", "单精子注射"};
    /**
     * The abortion value is stored as the index itself, "0" or "1", with no offset.
     */
    private String[] abortionOptions = new String[]{"没有", "有"};

    /**
     * Copied from dateRange.first in onCreate; sent as active_date and cur_client_date and used as
     * the query date when loading the profile.
     */
    private long activeDate = 0;
    /**
     * The smaller of dateRange.second and the stored expected date when that date parses to
     * non-zero; sent as both inactive_date and baby_expected_birthday.
     */
    private long inactiveDate = 0;

    /**
     * Dispatches on arg1, except for the list refresh, which is keyed on what; returning true only
     * for arg1 == 1 marks just that case as handled.
     */
    Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            boolean flag = true;
            // arg1 1 only closes the confirm dialog.
            if (msg.arg1 == 1) {
                confirmDialog.dismiss();
            } else {
                // arg1 7 shows the setubaby_74 text as the result in the sync loading dialog, then
                // closes the confirm dialog; getLoadingDialog can return null if creating it
                // threw.
                if (msg.arg1 == 7) {
                    SyncDialogHelper loading = getLoadingDialog();
                    loading.handleResult(MiscUtils.getStringResource(R.string.setubaby_74));
                    loading.showResult(null);

                    confirmDialog.dismiss();
                } else if (msg.arg1 == networkErrorCode) {
                    MiscUtils.logObjectDetail(MiscUtils.getStringResource(R.string.setubaby_74));
                } else if (msg.arg1 == 18) {
                    Intent i = new Intent();
                    i.setClass(SetAccountActivity.this, ModifyHeadPopMenu.class);
                    SetAccountActivity.this.startActivityForResultDirect(i, 1);
                } else if (msg.what == 292) {
                    SetAccountActivity.this.getAdapter().notifyDataSetChanged();
                }
                // Every branch except arg1 == 1 reports the message as unhandled.
                flag = false;
            }
            return flag;
        }
    });
    private SyncDialogHelper syncDialogHelper = null;
    /**
     * Used as both what and arg1 for the no-network message.
     */
    private final int networkErrorCode = 17;
    /**
     * Used as both what and arg1 when the avatar editor should open.
     */
    private final int modifyHeadCode = 18;

    /**
     * Redraws all rows on return, so values changed in other screens, such as the expected date or
     * the address, show up.
     */
    protected void onResume() {
        getAdapter().notifyDataSetChanged();
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before initViews.
        pageTracker = new LoadingDialog(this);
        // Built with an empty title and message, using the setubaby_1 and setubaby_2 strings for
        // its button labels.
        confirmDialog = new ConfirmDialog("", MiscUtils.getStringResource(R.string.setubaby_1),
                MiscUtils.getStringResource(R.string.setubaby_2), "", true, SetAccountActivity.this);
        this.setTitleBar(true, MiscUtils.getStringResource(R.string.setubaby_3));
        // Dialogs and pickers must exist before the list is set up, because row clicks use them.
        initViews();
        this.setupListView();

        // Both models are always freshly created here because no earlier code assigns them; later
        // code assumes they are non-null.
        if (babyInfo == null) {
            babyInfo = new BabyProfile();
        }
        if (pregnancyInfo == null) {
            pregnancyInfo = new PregnancyInfo();
        }

        // Only when a range is available is the record cache cleared and the profile requested
        // from the server.
        dateRange = CalendarRangeCache.refreshRange(true);
        if (null != dateRange) {
            BabyRecordCache.clearCache();
            // The expected date is read as a string and parsed to a long; empty or unparsable
            // values leave inactiveDate at the range end.
            String activeDateStr = PrefsHelper.getString("info_yuchan");//预产期
            inactiveDate = dateRange.second;
            if (!TextUtils.isEmpty(activeDateStr)) {
                long activeDateLong = MiscUtils.parseLongOr(activeDateStr, 0);
                if (0 != activeDateLong) {
                    // Keeps the earlier of the two; if the stored date is larger than or equal to
                    // the range end, the range end is used.
                    if (dateRange.second > activeDateLong) {
                        inactiveDate = activeDateLong;
                    }
                }
            }
            activeDate = dateRange.first;

            // The request is asynchronous. Its success callback overwrites the same model fields
            // that are filled from preferences below.
            loadUserInfo(activeDate + "", 2);
        }
        // Fills the models from the locally stored values saved by earlier successful loads or
        // uploads.
        babyInfo.babyTerm = PrefsHelper.getString("user_babyterm");
        pregnancyInfo.fertilizationMode = PrefsHelper.getString("user_fertilization_mode");
        pregnancyInfo.weight = PrefsHelper.getString("user_pre_weight");
        pregnancyInfo.abortion = PrefsHelper.getString("user_abortion");
        // Height is read as an int with 0 as default; anything below 1 counts as not filled in and
        // falls back to info_height.
        pregnancyInfo.height = PrefsHelper.getInt("user_pre_height", 0);
        if (pregnancyInfo.height < 1) {
            //未填写孕前身高时使用已保存的身高
            pregnancyInfo.height = PrefsHelper.getInt("info_height", 0);
        }

        // Taken after the preference load, so an unchanged screen compares equal in saveAccount
        // and finishes without a request.
        originalBabyInfo = babyInfo.toString();
        originalPregnancyInfo = pregnancyInfo.toString();

        // Rows are appended once here; calling it again would add duplicate rows, because
        // settingItems is never cleared.
        buildSettingItems();
        this.getAdapter().notifyDataSetChanged();

        //同步信息
        new Thread(new Runnable() {
            public void run() {
                SyncManager.getInstance().pullUpdates();
            }
        }).start();
        // The title-bar back button follows the same save path as the hardware back key.
        setBackClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                saveAccount();
            }
        });

    }

    /**
     * Builds every dialog body and its picker; each wheel index maps to a value by a fixed offset
     * that the matching row's confirm handler undoes.
     */
    private void initViews() {
        nickView = MiscUtils.inflateView(R.layout.dialog_editext);
        nickDialog = new CustomViewDialog(this.getContext(), nickView, MiscUtils.getStringResource(R.string.setubaby_1),
                MiscUtils.getStringResource(R.string.setubaby_2), "修改昵称", false, false);

        // The birthday date picker is set from the stored birthday each time the row is clicked.
        birthdayPickerView = MiscUtils.inflateView(R.layout.setuser_info_data_picker_birthday);
        birthdayPicker = (LocalDatePicker) birthdayPickerView.findViewById(R.id.txtBirthdayPeriod);
        birthdayDialog = new CustomViewDialog(this.getContext(), birthdayPickerView, MiscUtils.getStringResource(R.string.setubaby_1),
                MiscUtils.getStringResource(R.string.setubaby_2), "请选择您的生日", false, false);

        heightView = MiscUtils.inflateView(R.layout.calendar_event_height);
        heightPicker = (RollingWheelView) heightView.findViewById(R.id.heightPicker);

        heightDialog = new CustomViewDialog(this.getContext(), heightView, MiscUtils.getStringResource(R.string.setubaby_1),
                MiscUtils.getStringResource(R.string.setubaby_2), "请选择您的身高", false, false);

        // Heights run from 50 to 255 cm, so wheel index = height − 50; the height row relies on
        // this offset in both directions.
        heightPicker.setCyclic(true);
        NumericWheelAdapter heightAdapter = new NumericWheelAdapter(this.getBaseContext(), 50, 255, "%03d");
        heightPicker.setViewAdapter(heightAdapter);

        weightView = MiscUtils.inflateView(R.layout.calendar_event_weight);
        // The integer weight wheel spans the chart's lowest to highest value, so its index is
        // weight − lowest; the weight confirm handler adds the lowest value back.
        int chartValueMin = (int) PeriodData.getLowestChartValue();
        int chartValueMax = (int) PeriodData.getHighestChartValue();

        float currentWeight;
        if (0f > 0f) {
            currentWeight = 0F;
        } else {
            // Starting weight comes from PeriodData and positions both wheels below.
            currentWeight = PeriodData.getWeightIfAvailable(true);
        }

        weightIntegerPicker = (RollingWheelView) weightView.findViewById(R.id.bbtPicker1);
        weightIntegerPicker.setViewAdapter(new NumericWheelAdapter(getContext(), chartValueMin, chartValueMax, "%03d"));
        weightIntegerPicker.setCyclic(true);
        weightDecimalPicker = (RollingWheelView) weightView.findViewById(R.id.bbtPicker2);
        weightDecimalPicker.setViewAdapter(new NumericWheelAdapter(getContext(), 0, 9));
        weightDecimalPicker.setCyclic(true);
        // Example: with a lowest value of 35 and a current weight of 52.7, the integer wheel goes
        // to index 17 and the decimal wheel to (int)(527) % 10 = 7.
        weightIntegerPicker.setCurrentItem((int) (currentWeight / 1.0f) - chartValueMin);
        // The decimal wheel holds tenths only, digits 0 to 9.
        weightDecimalPicker.setCurrentItem((int) (currentWeight * 10) % 10);

        weightDialog = new CustomViewDialog(this.getContext(), weightView, MiscUtils.getStringResource(R.string.setubaby_1),
                MiscUtils.getStringResource(R.string.setubaby_2), "请选择您的体重", false, false);

        babyNumberView = MiscUtils.inflateView(R.layout.ex_mode_pop_menu_info);
        babyNumberPicker = (RollingWheelView) babyNumberView.findViewById(R.id.number_st);
        babyNumberDialog = new CustomViewDialog(this.getContext(), babyNumberView, MiscUtils.getStringResource(R.string.setubaby_1),
                MiscUtils.getStringResource(R.string.setubaby_2), "这是你的第几个宝宝", false, false);
        babyNumberPicker.setCyclic(true);
        // Wheel shows 1 to 6, so index = number − 1; the default index 1 displays the second baby
        // until a stored value repositions it.
        NumericWheelAdapter pregnantCountAdapter = new NumericWheelAdapter(this.getBaseContext(), 1, 6, "%d个");
        babyNumberPicker.setViewAdapter(pregnantCountAdapter);
        babyNumberPicker.setCurrentItem(1);

        pregnantWayView = MiscUtils.inflateView(R.layout.setuser_info_pop_menu_pregnant_way);
        pregnantWayPicker = (RollingWheelView) pregnantWayView.findViewById(R.id.pregnant_way_st);
        pregnantWayDialog = new CustomViewDialog(this.getContext(), pregnantWayView, MiscUtils.getStringResource(R.string.setubaby_1),
                MiscUtils.getStringResource(R.string.setubaby_2), "请选择您的受孕方式", false, false);
        // The wheel index is the pregnantWayNames index; the confirm handler stores it plus one.
        pregnantWayPicker.setViewAdapter(new ArrayWheelAdapter(this.getContext(), pregnantWayNames));
        pregnantWayPicker.setCurrentItem(0);

        // Reuses the fertilization-mode layout for a second, independent inflated copy, so both
        // dialogs find their wheel under the same id.
        abortionView = MiscUtils.inflateView(R.layout.setuser_info_pop_menu_pregnant_way);
        abortionPicker = (RollingWheelView) abortionView.findViewById(R.id.pregnant_way_st);
        abortionDialog = new CustomViewDialog(this.getContext(), abortionView, MiscUtils.getStringResource(R.string.setubaby_1),
                MiscUtils.getStringResource(R.string.setubaby_2), "您是否流过产", false, false);
        abortionPicker.setViewAdapter(new ArrayWheelAdapter(this.getContext(), abortionOptions));
        // Starts on index 1, "有", until the abortion row's setView moves it to the stored value.
        abortionPicker.setCurrentItem(1);
    }

    /**
     * Looked up lazily and cached, so the first call must come after the content view is set.
     */
    public ListView getListView() {
        if (this.listView == null) {
            this.listView = (ListView) findViewById(R.id.listView);
        }
        return this.listView;
    }

    /**
     * Created lazily over settingItems, so rows added later appear after notifyDataSetChanged.
     */
    private SettingAdapter getAdapter() {
        if (this.adapter == null) {
            this.adapter = new SettingAdapter(this.settingItems, this);
        }
        return this.adapter;
    }

    /**
     * Appends every row in display order; the second constructor argument rises from 0 to 23 in
     * that order, and the untitled items fall between the titled rows.
     */
    private void buildSettingItems() {
        this.settingItems.add(new SettingItem("账户信息", 0, 0));
        this.settingItems.add(new SettingItem("", 1, 3));


        // Avatar row: anonymous users are sent to login, others go through checkNetwork, which
        // posts the message that opens the avatar editor.
        this.settingItems.add(new SettingItem(MiscUtils.getStringResource(R.string.setubaby_4), 2, 6) {

            public void onClick(View v) {
                if (User.isAnonymouse()) {
                    Intent i = new Intent();
                    i.setClass(SetAccountActivity.this.getContext(), LoginAndReg.class);
                    // The login screen gets a source tag and is told to show its back button.
                    i.putExtra("login_page_source", "la");
                    i.putExtra("need_show_back_btn", true);
                    MiscUtils.startNewTask(i);
                } else {
                    checkNetwork(modifyHeadCode);
                }

                super.onClick(v);
            }
        });

        this.settingItems.add(new SettingItem("", 3, 2));
        // Nickname row; the right-hand text is the stored nick and stays at the given empty
        // default when none is stored.
        this.settingItems.add(new SettingItem(MiscUtils.getStringResource(R.string.setubaby_5),
                "", 4, 1) {
            @Override
            public void setView(Context context, final View clickedView) {
                if (!PrefsHelper.isEmpty("user_nick")) {
                    super.setRightContent(PrefsHelper.getString("user_nick"));
                }
                super.setView(context, clickedView);
            }

            // Anonymous users are sent to log in instead of editing; otherwise the edit box is
            // prefilled and the dialog opened.
            public void onClick(final View clickedView) {
                if (User.isAnonymouse()) {
                    Intent i = new Intent();
                    i.setClass(SetAccountActivity.this.getContext(), LoginAndReg.class);
                    i.putExtra("login_page_source", "la");
                    i.putExtra("need_show_back_btn", true);
                    MiscUtils.startNewTask(i);
                } else {
                    final EditText nickEdit = (EditText) nickView.findViewById(R.id.nick);
                    nickEdit.setText(PrefsHelper.getString("user_nick"));
                    // Places the cursor after the prefilled nickname so typing appends.
                    nickEdit.setSelection(PrefsHelper.getString("user_nick").length());
                    nickDialog.setPositiveListener(new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(final DialogInterface dialog, int which) {
                            String nickContent = nickEdit.getText().toString();
                            // An empty name keeps the dialog open and only logs a message.
                            if (TextUtils.isEmpty(nickContent)) {
                                MiscUtils.logObjectDetail("昵称不能为空");
                            } else {
                                // A name equal to the shown text closes the dialog without a
                                // request.
                                if (getRightContent().equals(nickContent)) {
                                    dialog.cancel();
                                } else {
                                    // handleResult toasts any non-empty message and closes the
                                    // dialog, while handleResultDetail takes the new name, updates
                                    // this row and closes it.
                                    AccountLogic logic = new AccountLogic(new AccountLogic.UiView() {

                                        @Override
                                        public void showMessage(String message) {
                                        }

                                        @Override
                                        public boolean handleResult(Object result) {
                                            if (result != null && !result.equals("")) {
                                                Base.toastOnUiThread(result);
                                            }
                                            dialog.cancel();
                                            return false;
                                        }

                                        @Override
                                        public void showResult(Object result) {
                                        }

                                        @Override
                                        public boolean handleResultDetail(Object resultObj, String extraParams, String nickName) {
                                            MiscUtils.logObjectDetail("修改成功");
                                            setRightContent(nickName);
                                            setView(SetAccountActivity.this.getContext(), clickedView);
                                            dialog.cancel();
                                            return true;
                                        }
                                    });

                                    // The request runs asynchronously; the row changes only
                                    // through the callbacks above.
                                    logic.updateNickAsync(nickContent);
                                }
                            }
                        }
                    });
                    nickDialog.show();
                }

                super.onClick(clickedView);
            }
        });

        this.settingItems.add(new SettingItem("", 5, 2));
        // Birthday row; the birthday is kept in preferences under info_age as seconds since the
        // epoch, stored as a string.
        this.settingItems.add(new SettingItem("生日", 6, 1) {
            @Override
            public void setView(Context context, final View clickedView) {
                String birthdayStr = PrefsHelper.getString("info_age");
                // Shown only when the stored value parses to a positive number; otherwise the row
                // keeps its default text.
                if (!TextUtils.isEmpty(birthdayStr)) {
                    long birthday = MiscUtils.parseLongOr(birthdayStr, 0);
                    if (birthday > 0) {
                        super.setRightContent(MiscUtils.formatDateCompact(PrefsHelper.getLong("info_age")));
                    }
                }
                super.setView(context, clickedView);
            }

            public void onClick(final View clickedView) {
                Calendar cal = Calendar.getInstance();
                // Converts the stored seconds to milliseconds for Calendar; a missing value
                // therefore positions the picker at the epoch.
                cal.setTimeInMillis(PrefsHelper.getLong("info_age") * 1000);

                // Calendar.MONTH is zero-based, and the value is passed to the picker as it is.
                birthdayPicker.setDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                        cal.get(Calendar.DATE), null);
                birthdayDialog.setPositiveListener(new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 获取原来时间
                        PrefsHelper.getLong("info_age");
                        // android.text.format.Time.set takes day, month and year in that order,
                        // and toMillis(false) then gives local midnight of the chosen day.
                        Time time = new Time();
                        time.set(birthdayPicker.getDay(), birthdayPicker.getMonth(),
                                birthdayPicker.getYear());
                        //保留秒数据
                        long currentTime = time.toMillis(false) / 1000;
                        // A result below one second, such as a date at or before the epoch, is
                        // rejected and the dialog stays open.
                        if (currentTime < 1) {
                            MiscUtils.logMessage("请选择合理的生日时间哦~");
                        } else if (currentTime > DateCalendar.getTodayStartTime()) {
                            MiscUtils.logMessage("您选择的生日大于今天了哦~");
                        } else {
                            // Only a valid date is saved, displayed in the compact format and
                            // closes the dialog.
                            PrefsHelper.put("info_age", currentTime + "");
                            setRightContent(MiscUtils.formatDateCompact(currentTime));
                            setView(SetAccountActivity.this.getContext(), clickedView);
                            dialog.cancel();
                        }

                    }
                });
                super.onClick(clickedView);
                birthdayDialog.show();
            }
        });
        this.settingItems.add(new SettingItem("", 7, 2));
        // Height row; a value in info_height wins, and pregnancyInfo.height is shown only when
        // that preference is empty.
        this.settingItems.add(new SettingItem("身高", 8, 1) {
            @Override
            public void setView(Context context, final View clickedView) {

                int height = 0;
                if (TextUtils.isEmpty(PrefsHelper.getString("info_height"))) {
                    if (null != pregnancyInfo) {
                        height = pregnancyInfo.height;
                    }
                } else {
                    height = PrefsHelper.getInt("info_height", 0);
                }
                // Zero or negative heights show a prompt to fill in the height.
                if (height > 0) {
                    super.setRightContent(height + "CM");
                } else {
                    super.setRightContent("请填写你的身高");
                }
                super.setView(context, clickedView);
            }

            @Override
            public void onClick(final View clickedView) {
                // With no stored height the wheel starts at 150 cm, index 100.
                heightPicker.setCurrentItem(PrefsHelper.getInt("info_height", 150) - 50);
                heightDialog.setPositiveListener(new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Undoes the offset of 50; index 120 gives 170 cm.
                        int height = (int) (heightPicker.getCurrentItem() + 50);
                        pregnancyInfo.height = height;
                        // Writes both the model and the shared info_height preference, so
                        // saveAccount sees a change and the row reads the new value.
                        PrefsHelper.put("info_height", height);
                        setView(SetAccountActivity.this.getContext(), clickedView);
                        dialog.cancel();
                    }
                });
                super.onClick(clickedView);
                heightDialog.show();
            }
        });
        this.settingItems.add(new SettingItem("", 9, 2));
        // Pre-pregnancy weight row; shows the model's string with a kg suffix and keeps the
        // default text while it is empty.
        this.settingItems.add(new SettingItem("怀孕前体重", 10, 1) {
            @Override
            public void setView(Context context, final View clickedView) {
                if (null != pregnancyInfo && !TextUtils.isEmpty(pregnancyInfo.weight)) {
                    super.setRightContent(pregnancyInfo.weight + "kg");
                }
                super.setView(context, clickedView);
            }

            public void onClick(final View clickedView) {
                super.onClick(clickedView);
                weightDialog.show();
                weightDialog.setPositiveListener(new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Weight = lowest chart value + integer index + decimal index / 10; with a
                        // lowest value of 35, indices 20 and 5 give 55.5.
                        float weight =
                                (float) ((int) PeriodData.getLowestChartValue()) + weightIntegerPicker.getCurrentItem() + (float) weightDecimalPicker.getCurrentItem() / 10;
                        // Stored as the float's string form, such as "55.5", which is the text
                        // shown and sent to the server.
                        pregnancyInfo.weight = (weight + "");
                        setView(SetAccountActivity.this.getContext(), clickedView);
                        weightDialog.cancel();
                    }
                });
            }
        });

//收货地址
        this.settingItems.add(new SettingItem("", 11, 2));
        // Address row; opens SetReceiveAddress and keeps "填写收货地址" as its right-hand text.
        this.settingItems.add(new SettingItem(
                MiscUtils.getStringResource(R.string.setonlinecategory_address),
                "填写收货地址", 12, 1) {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SetAccountActivity.this, SetReceiveAddress.class);
                startActivity(intent);
                super.onClick(v);
            }

        });


        this.settingItems.add(new SettingItem("", 13, 3));
        this.settingItems.add(new SettingItem("怀孕信息", 14, 0));
        this.settingItems.add(new SettingItem("", 15, 3));
        // Baby-number row; babyTerm is a string number and unparsable text falls back to 1.
        this.settingItems.add(new SettingItem("这是你的第几个宝宝？", 16, 1) {
            @Override
            public void setView(Context context, final View clickedView) {
                if (null != babyInfo && !TextUtils.isEmpty(babyInfo.babyTerm)) {
                    int number = MiscUtils.parseIntOr(babyInfo.babyTerm, 1);
                    super.setRightContent("第" + number + "个");

                    // Keeps the wheel at the stored value so the dialog opens on it.
                    babyNumberPicker.setCurrentItem(number - 1);
                }
                super.setView(context, clickedView);
            }

            public void onClick(final View clickedView) {
                super.onClick(clickedView);
                babyNumberDialog.setPositiveListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Index 0 maps to the first baby; the right text set on the next lines is
                        // replaced by setView's "第n个" form.
                        int number = babyNumberPicker.getCurrentItem() + 1;
                        babyInfo.babyTerm = number + "";
                        setRightContent(number + "");
                        setView(SetAccountActivity.this.getContext(), clickedView);
                        babyNumberDialog.cancel();
                    }
                });
                babyNumberDialog.show();
            }

        });

        this.settingItems.add(new SettingItem("", 17, 2));
        // Expected-date row; the stored value is read as a yyyymmdd number and split into parts.
        this.settingItems.add(new SettingItem("预产期", 18, 1) {
            @Override
            public void setView(Context context, final View clickedView) {
                String expected = PrefsHelper.getString("info_yuchan");
                if (!TextUtils.isEmpty(expected)) {
                    long expectedBirthday = MiscUtils.parseLongOr(expected, 0);
                    // Year is the number divided by 10000, month the middle two digits and day the
                    // last two; parts below 10 get a leading zero.
                    long y = expectedBirthday / 10000;
                    long m = expectedBirthday % 10000 / 100;
                    long d = expectedBirthday % 100;
                    super.setRightContent(MiscUtils.toStringSafe(y < 10 ? "0" + y : y)
                            + MiscUtils.getStringResource(R.string.year)
                            + MiscUtils.toStringSafe(m < 10 ? "0" + m : m)
                            + MiscUtils.getStringResource(R.string.month)
                            + MiscUtils.toStringSafe(d < 10 ? "0" + d : d)
                            + MiscUtils.getStringResource(R.string.day_1));
                }
                super.setView(context, clickedView);
            }

            public void onClick(final View clickedView) {
                super.onClick(clickedView);
                // Editing happens in SetUserProductionDate; onResume redraws the row when the user
                // comes back.
                Intent intent = new Intent(SetAccountActivity.this, SetUserProductionDate.class);
                SetAccountActivity.this.startActivity(intent);
            }
        });

        this.settingItems.add(new SettingItem("", 19, 2));
        // Fertilization-mode row; a stored value that fails to parse falls back to 1, the first
        // name.
        this.settingItems.add(new SettingItem("受孕方式", 20, 1) {
            @Override
            public void setView(Context context, final View clickedView) {
                if (null != pregnancyInfo && !TextUtils.isEmpty(pregnancyInfo.fertilizationMode)) {
                    int wayIndex = MiscUtils.parseIntOr(pregnancyInfo.fertilizationMode, 1);
                    super.setRightContent(pregnantWayNames[wayIndex - 1]);
                }
                super.setView(context, clickedView);
            }

            public void onClick(final View clickedView) {
                super.onClick(clickedView);
                pregnantWayDialog.setPositiveListener(new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int pos = pregnantWayPicker.getCurrentItem();
                        // Stores the wheel index plus one so the value matches the 1-based form
                        // read in setView.
                        pregnancyInfo.fertilizationMode = ((pos + 1) + "");
                        setView(SetAccountActivity.this.getContext(), clickedView);
                        pregnantWayDialog.cancel();
                    }
                });
                pregnantWayDialog.show();
            }
        });

        this.settingItems.add(new SettingItem("", 21, 2));
        // Abortion row; the stored value is used directly as an index into abortionOptions, with 0
        // as the parse fallback.
        this.settingItems.add(new SettingItem("此前是否有过流产", 22, 1) {
            @Override
            public void setView(Context context, final View clickedView) {
                if (null != pregnancyInfo && !TextUtils.isEmpty(pregnancyInfo.abortion)) {
                    int status = MiscUtils.parseIntOr(pregnancyInfo.abortion, 0);
                    // Also moves the wheel, so reopening the dialog starts at the saved answer.
                    abortionPicker.setCurrentItem(status);
                    super.setRightContent(abortionOptions[status]);
                }
                super.setView(context, clickedView);
            }

            @Override
            public void onClick(final View clickedView) {
                abortionDialog.setPositiveListener(new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Stores the wheel index itself, "0" or "1".
                        pregnancyInfo.abortion = ("" + abortionPicker.getCurrentItem());
                        setView(SetAccountActivity.this.getContext(), clickedView);
                        abortionDialog.cancel();
                    }
                });
                abortionDialog.show();
                super.onClick(clickedView);
            }
        });
        this.settingItems.add(new SettingItem("", 23, 3));
    }

    /**
     * Binds the adapter and routes each tap to the tapped row's own onClick.
     */
    private void setupListView() {
        this.getListView().setAdapter(this.getAdapter());

        this.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //减去HeaderView的数量
                int print = position - getListView().getHeaderViewsCount();
                getAdapter().getItem(print).onClick(view);
            }
        });
    }

    /**
     * Built lazily on first use; if construction throws, the exception is swallowed and null is
     * returned, so callers receive null then.
     */
    private SyncDialogHelper getLoadingDialog() {
        if (this.syncDialogHelper == null) {
            try {
                this.syncDialogHelper = new SyncDialogHelper(MiscUtils.getStringResource(R.string.setubaby_27), Base.getCurrentActivity());
            } catch (Exception e) {
            }
        }
        return this.syncDialogHelper;
    }

    /**
     * The action argument is not read; the network state alone picks between message 17 and 18.
     */
    private void checkNetwork(int action) {
        // A network state of −1 is treated as no connection.
        if (NetworkUtils.getNetworkState(this.getContext()) == -1) {
            Message msg = this.messageHandler.obtainMessage();
            // Both what and arg1 are set because messageHandler dispatches these codes on arg1.
            msg.what = networkErrorCode;
            msg.arg1 = networkErrorCode;
            this.messageHandler.sendMessage(msg);
        } else {
            Message msg = this.messageHandler.obtainMessage();
            msg.what = modifyHeadCode;
            msg.arg1 = modifyHeadCode;
            this.messageHandler.sendMessage(msg);
        }
    }

    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Back runs saveAccount and consumes the key; the screen then closes only through
     * saveAccount's finish calls.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            saveAccount();
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * 保存用户设置并上传服务器
     */
    private void saveAccount() {
        new Thread(new Runnable() {
            public void run() {
                SyncManager.getInstance().pushUpdates(false);
            }
        }).start();
        // String snapshots decide whether anything changed; equal strings skip the request
        // entirely.
        if (originalBabyInfo.toString().equals(babyInfo.toString())
                && originalPregnancyInfo.toString().equals(pregnancyInfo.toString())) {
            this.setResult(0);
            finish();
        } else {
            ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
            params.add(new BasicNameValuePair("baby_term", babyInfo.babyTerm));
            // The expected-birthday field is sent as inactiveDate, the value computed in onCreate.
            params.add(new BasicNameValuePair("baby_expected_birthday", inactiveDate + ""));
            params.add(new BasicNameValuePair("fertilization_mode", pregnancyInfo.fertilizationMode));
            int height = pregnancyInfo.height;
            // Height is sent only when positive, so an unset height is left out rather than sent
            // as 0.
            if (height > 0) {
                params.add(new BasicNameValuePair("height", height + ""));
            }
            params.add(new BasicNameValuePair("weight", pregnancyInfo.weight));
            params.add(new BasicNameValuePair("is_abortion", pregnancyInfo.abortion));
            params.add(new BasicNameValuePair("active_date", activeDate + ""));
            params.add(new BasicNameValuePair("inactive_date", inactiveDate + ""));
            params.add(new BasicNameValuePair("module", "2"));
            params.add(new BasicNameValuePair("cur_client_date", activeDate + ""));

            // The modifyAll request runs asynchronously; the screen stays open until it answers.
            ApiClient.getInstance().requestAsync("user@user", "modifyAll", params, new NetConfig.JsonCallback() {
                @Override
                public void onSuccess(JSONObject jsonData) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
                    // Stores the uploaded values locally so the next visit starts from them, then
                    // closes with result 0.
                    PrefsHelper.put("user_babyterm", babyInfo.babyTerm);
                    PrefsHelper.put("user_fertilization_mode", pregnancyInfo.fertilizationMode);
                    PrefsHelper.put("user_abortion", pregnancyInfo.abortion);
                    PrefsHelper.put("user_pre_weight", pregnancyInfo.weight);
                    setResult(0);
                    finish();
                }

                @Override
                public void onError(JSONObject jsonData, ErrorInfo error) {
                    if (null == jsonData) {
                        MiscUtils.logResource(R.string.public_call_interface_failure);
                    } else {
                        MiscUtils.logMessage("数据上传失败, 请重试!");
                    }
                }
            });
        }
    }

    /**
     * 接口取数据
     *
     * @param queryDate
     * @param module
     */
    private void loadUserInfo(String queryDate, final int module) {
        final ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("querydate", queryDate));
        params.add(new BasicNameValuePair("module", module + ""));

        ApiClient.getInstance().requestAsync("user@user", "queryUserInfo", params, new NetConfig.JsonCallback() {
            @Override
            public void onSuccess(JSONObject jsonData) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
                if (jsonData != null) {
                    // org.json's getJSONObject throws JSONException when the key is absent, so a
                    // missing section ends the callback before the refresh message is sent.
                    JSONObject baby = jsonData.getJSONObject("baby_info");
                    // An empty object leaves the stored baby term unchanged.
                    if (baby != null && baby.length() > 0) {
                        String term = baby.getString("baby_term");
                        PrefsHelper.put("user_babyterm", term);
                        babyInfo.babyTerm = term;
                    }
                    JSONObject pregnancy = jsonData.getJSONObject("pregnancy_info");
                    if (pregnancy != null && pregnancy.length() > 0) {
                        String mode = pregnancy.getString("fertilization_mode");
                        String abortion = pregnancy.getString("is_abortion");
                        String weight = pregnancy.getString("weight");
                        // getInt also throws when height is absent or not numeric, and then none
                        // of the pregnancy values below are stored.
                        int height = pregnancy.getInt("height");
                        PrefsHelper.put("user_fertilization_mode", mode);
                        PrefsHelper.put("user_abortion", abortion);
                        PrefsHelper.put("user_pre_weight", weight);
                        PrefsHelper.put("user_pre_height", height);
                        pregnancyInfo.fertilizationMode = mode;
                        pregnancyInfo.weight = weight;
                        pregnancyInfo.abortion = abortion;
                        pregnancyInfo.height = height;
                    }
                    // Posts the redraw to messageHandler, whose what == 292 branch refreshes all
                    // rows.
                    messageHandler.sendEmptyMessage(292);
                }
            }

            @Override
            public void onError(JSONObject jsonData, ErrorInfo error) {

            }
        });
    }


}
