/*
 * Backs a tab that pairs a reminder schedule with a message inbox, switched by a ViewFlipper under
 * a sliding tab indicator. The schedule half fills alarmItems with fixed reminders chosen by the
 * mode string from Prefs, appends an add row, then inserts the user's custom alarms from
 * AlarmLogic just before that row. Time pickers write minutes-of-day back to Prefs and reschedule
 * through AlarmLogic. The inbox half asks IMManager for conversations and converts each into a
 * MsgConversationItem in replyItems; chat conversations wait for a user-profile fetch before their
 * row is added. Two lookup maps and the openIds list are shared by the conversion, profile and
 * live-message paths, and the loading flag makes live callbacks return early while a fetch is
 * running.
 */
package com.obnolio.ubaby.views.tabs;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.alibaba.wukong.Callback;
import com.alibaba.wukong.im.Conversation;
import com.alibaba.wukong.im.Message;
import com.alibaba.wukong.im.MessageContent;
import com.alibaba.wukong.im.MessageListener;
import com.alibaba.wukong.im.User;
import com.obnolio.controller.alert.button.ButtonDialog;
import com.obnolio.controller.analytics.EventTracker;
import com.obnolio.controller.apinew.httpresult.ApiResultItem;
import com.obnolio.controller.dialog.ConfirmDialog;
import com.obnolio.controller.dialog.PickerDialog;
import com.obnolio.controller.dialog.TipDialog;
import com.obnolio.controller.prefs.Prefs;
import com.obnolio.controller.viewprovider.IViewProvider;
import com.obnolio.controller.pulltorefresh.PullToRefreshBase;
import com.obnolio.controller.pulltorefresh.PullToRefreshListView;
import com.obnolio.controller.rollingwheel.RollingWheelView;
import com.obnolio.dayima.v2.activity.forum.UserInfoKeys;
import com.obnolio.dayima.v2.activity.notice.NoticeItemBuilder;
import com.obnolio.dayima.v2.model.notify.NoticeItem;
import com.obnolio.dayima.v2.provider.TopicListAdapter;
import com.obnolio.dayima.v2.util.exview.TitlePopup;
import com.obnolio.dayima.v2.util.exview.action.ActionItem;
import com.obnolio.libcore.libui.dialog.DialogListener;
import com.obnolio.libcore.libui.rollingwheel.adapter.NumericWheelAdapter;
import com.obnolio.libcore.util.Misc;
import com.obnolio.libcore.util.bbcode.BBCodeUtil;
import com.obnolio.libcore.util.text.StringUtils;
import com.obnolio.ubaby.Base;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.alarm.AlarmCareActivity;
import com.obnolio.ubaby.activity.alarm.AlarmWaterActivity;
import com.obnolio.ubaby.activity.alarm.SelfAlarmActivity;
import com.obnolio.ubaby.activity.chat.ChatActivity;
import com.obnolio.ubaby.activity.chat.ConversationChangeListener2;
import com.obnolio.ubaby.activity.message.ForumMessageAct;
import com.obnolio.ubaby.activity.message.SystemMessageAct;
import com.obnolio.ubaby.logic.alarm.AlarmLogic;
import com.obnolio.ubaby.logic.im.IMManager;
import com.obnolio.ubaby.model.alarm.AlarmAdapter;
import com.obnolio.ubaby.model.alarm.AlarmItem;
import com.obnolio.ubaby.model.alarm.AlarmModel;
import com.obnolio.ubaby.model.chat.MsgConversationItem;
import com.obnolio.ubaby.provider.chat.ConversationViewProvider;
import com.obnolio.ubaby.service.lisa.UbabyLisaLocal;
import com.obnolio.ubaby.utils.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * All real setup beyond IM wiring happens in onFinishInflate: the alarm list, the view lookups and
 * the first conversation fetch. A view created in code without being inflated from XML therefore
 * never gets that setup.
 */
public class TabScheduleMsgView extends LinearLayout implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    /**
     * 日程闹钟列表代码开始
     */
    ListView listView;
    /**
     * Set to true when the water reminder screen is launched from its row.
     */
    boolean waterOpened = false;
    /**
     * Set to true whenever SelfAlarmActivity is launched, either from the add row or to edit a
     * custom alarm.
     */
    boolean addAlarmOpened = false;
    private boolean careOpened;
    List<AlarmItem> alarmItems;
    private ViewFlipper viewFlipper;
    AlarmAdapter alarmAdapter;
    /**
     * Captured once when the view is constructed. The message listener compares it with each row's
     * sender id, so only messages from other users raise the unread count.
     */
    private final String userId = Prefs.getString("user_id");
    /**
     * Loaded in the constructor from the same Prefs key that buildAlarmList checks. It decides
     * which fixed reminders exist, which row index each save method updates and how many leading
     * rows refreshAlarms keeps.
     */
    private String infoMode;
    private String userNick;
    /**
     * Picker dialogs are built only for the reminders of the current mode, so the ones for other
     * modes stay null. Each save method reads the wheels back from its own dialog.
     */
    private PickerDialog periodDialog;
    private PickerDialog eggDialog;
    private PickerDialog yesuanDialog;
    private PickerDialog temperatureDialog;
    private PickerDialog weightDialog;
    private PickerDialog sportDialog;
    private PickerDialog nutritionDialog;

    /**
     * Rebuilds the whole schedule list in three steps. It adds the fixed reminders for the mode,
     * then the add row, then the custom alarms through loadAlarms. This order matters because
     * loadAlarms inserts each custom alarm just before the last row.
     */
    private void buildAlarmList() {
        alarmItems.clear();
        // The "huaiyun" mode gives five fixed rows: care at 0, weight at 1, sport at 2, nutrition
        // at 3 and water at 4.
        if ("huaiyun".equals(Prefs.getString("ubaby_info_mode"))) {

            // Pickers are created before the rows because each row's click handler shows its
            // picker. The number passed is the same type code given to the row, and
            // createTimePicker uses it to pick the Prefs key and the save method.
            weightDialog = createTimePicker(159744);// 体重
            sportDialog = createTimePicker(163840);// 运动
            nutritionDialog = createTimePicker(167936);// 营养素

            // The row's time is the stored minutes-of-day, falling back to 480 when nothing was
            // saved; 480 / 60 = 8 hours and 480 % 60 = 0 minutes.
            AlarmItem weight = new AlarmItem("体重提醒", Prefs.getInt("weight_warning_time", 480), "每天通知", Prefs.getBoolean(
                    "switch_period_warning",
                    true), 159744) {
                @Override
                public void setView(final Context context, final View convertView) {
                    // Clicking the row opens the weight picker. Confirming it reaches
                    // saveWeightTime through the listener that createTimePicker installed.
                    convertView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            weightDialog.show();
                            EventTracker.getInstance().track(new String[]{getContext().getClass().getSimpleName(),
                                    EventTracker.TrackEvent.Mainpage_Remind_CloseWeightClock.toKey()});
                        }
                    });
                    super.setView(context, convertView);
                }
            };
            AlarmItem sport = new AlarmItem("运动提醒", Prefs.getInt("sport_warning_time", 900), "每天通知", Prefs.getBoolean(
                    "switch_sport_warning",
                    false), 163840) {
                @Override
                public void setView(Context context, View convertView) {
                    convertView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            sportDialog.show();
                            EventTracker.getInstance().track(new String[]{getContext().getClass().getSimpleName(),
                                    EventTracker.TrackEvent.Mainpage_Remind_CloseSportClock.toKey()});
                        }
                    });
                    super.setView(context, convertView);
                }
            };
            AlarmItem nutrition = new AlarmItem("营养素提醒", Prefs.getInt("nutrition_warning_time", 900), "每天通知",
                    Prefs.getBoolean("switch_mutrition_warning", false), 167936) {
                @Override
                public void setView(Context context, View convertView) {
                    convertView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            nutritionDialog.show();
                            EventTracker.getInstance().track(new String[]{getContext().getClass().getSimpleName(),
                                    EventTracker.TrackEvent.Mainpage_Remind_CloseNutriensClock.toKey()});
                        }
                    });
                    super.setView(context, convertView);
                }
            };
            // The water row has no picker; clicking it opens AlarmWaterActivity instead.
            AlarmItem water = new AlarmItem("喝水提醒", Prefs.getInt("period_warning_time", 450), "提前两天通知",
                    Prefs.getBoolean("switch_water_warning", true), 155648) {
                @Override
                public void setView(final Context context, View convertView) {
                    convertView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            EventTracker.getInstance().track(new String[]{getContext().getClass().getSimpleName(),
                                    EventTracker.TrackEvent.Mainpage_Remind_CloseWaterClock.toKey()});

                            waterOpened = true;
                            Misc.startActivity(new Intent(getContext(), AlarmWaterActivity.class));
                        }
                    });
                    super.setView(context, convertView);
                }
            };
            // The care row opens AlarmCareActivity for a result with request code 153. Its time is
            // read from the care_warning_json key.
            AlarmItem care = new AlarmItem("产检提醒", Prefs.getInt("care_warning_json", 480), "点击查看详细设置", Prefs.getBoolean(
                    "switch_care_warning", true), 196608) {
                @Override
                public void setView(final Context context, View convertView) {
                    convertView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            careOpened = true;
                            Misc.startActivityForResult(new Intent(getContext(), AlarmCareActivity.class), 153);
                        }
                    });
                    super.setView(context, convertView);
                }
            };

            // The add order fixes each row's index. In this mode saveWeightTime, saveSportTime and
            // saveNutritionTime update rows 1, 2 and 3, so reordering these calls would make a
            // save update the wrong row.
            alarmItems.add(care);
            alarmItems.add(weight);
            alarmItems.add(sport);
            alarmItems.add(nutrition);
            alarmItems.add(water);
        } else if ("beiyun".equals(infoMode)) {
            eggDialog = createTimePicker(139264);// 排卵
            yesuanDialog = createTimePicker(143360);// 叶酸
            temperatureDialog = createTimePicker(147456);// 体温
            periodDialog = createTimePicker(135168);// 经期

            AlarmItem period = new AlarmItem("经期提醒", Prefs.getInt("period_warning_time", 450), "提前两天通知",
                    Prefs.getBoolean("switch_period_warning", true), 135168) {
                @Override
                public void setView(Context context, View convertView) {
                    convertView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            EventTracker.getInstance().track(new String[]{getContext().getClass().getSimpleName(),
                                    EventTracker.TrackEvent.Mainpage_Remind_ClosePeriodClock.toKey()});

                            periodDialog.show();
                        }
                    });
                    super.setView(context, convertView);
                }
            };
            AlarmItem egg = new AlarmItem("排卵提醒", Prefs.getInt("egg_warning_time", 450), "提前两天通知", Prefs.getBoolean("switch_egg_warning",
                    true), 139264) {
                @Override
                public void setView(Context context, View convertView) {
                    convertView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            EventTracker.getInstance().track(new String[]{getContext().getClass().getSimpleName(),
                                    EventTracker.TrackEvent.Mainpage_Remind_CloseEggClock.toKey()});

                            eggDialog.show();
                        }
                    });
                    super.setView(context, convertView);
                }
            };
            AlarmItem yesuan = new AlarmItem("叶酸提醒", Prefs.getInt("yesuan_warning_time", 480), "每天通知", Prefs.getBoolean(
                    "switch_yesuan_warning",
                    false), 143360) {
                @Override
                public void setView(Context context, View convertView) {
                    convertView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            EventTracker.getInstance().track(new String[]{getContext().getClass().getSimpleName(),
                                    EventTracker.TrackEvent.Mainpage_Remind_CloseFolatClock.toKey()});

                            yesuanDialog.show();
                        }
                    });
                    super.setView(context, convertView);
                }
            };
            AlarmItem temperature = new AlarmItem("体温提醒", Prefs.getInt("temperature_warning_time", 420), "每天通知", Prefs.getBoolean(
                    "switch_period_warning", false), 147456) {
                @Override
                public void setView(Context context, View convertView) {
                    convertView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            EventTracker.getInstance().track(new String[]{getContext().getClass().getSimpleName(),
                                    EventTracker.TrackEvent.Mainpage_Remind_CloseTemperature.toKey()});

                            temperatureDialog.show();
                        }
                    });
                    super.setView(context, convertView);
                }
            };

            // Changing this order would shift the indexes that the four save methods update.
            alarmItems.add(period);
            alarmItems.add(egg);
            alarmItems.add(yesuan);
            alarmItems.add(temperature);
        } else if ("chanhou".equals(infoMode)) {
            weightDialog = createTimePicker(159744);// 体重
            sportDialog = createTimePicker(163840);// 运动

            AlarmItem weight = new AlarmItem("体重提醒", Prefs.getInt("weight_warning_time", 480), "每天通知", Prefs.getBoolean(
                    "switch_period_warning",
                    true), 159744) {
                @Override
                public void setView(Context context, View convertView) {
                    convertView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            weightDialog.show();
                            EventTracker.getInstance().track(new String[]{getContext().getClass().getSimpleName(),
                                    EventTracker.TrackEvent.Mainpage_Remind_CloseWeightClock.toKey()});
                        }
                    });
                    super.setView(context, convertView);
                }
            };
            AlarmItem sport = new AlarmItem("运动提醒", Prefs.getInt("sport_warning_time", 900), "每天通知", Prefs.getBoolean(
                    "switch_sport_warning",
                    false), 163840) {
                @Override
                public void setView(Context context, View convertView) {
                    convertView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            sportDialog.show();
                            EventTracker.getInstance().track(new String[]{getContext().getClass().getSimpleName(),
                                    EventTracker.TrackEvent.Mainpage_Remind_CloseSportClock.toKey()});
                        }
                    });
                    super.setView(context, convertView);
                }
            };
            AlarmItem water = new AlarmItem("喝水提醒", Prefs.getInt("period_warning_time", 450), "提前两天通知",
                    Prefs.getBoolean("switch_water_warning", true), 155648) {
                @Override
                public void setView(Context context, View convertView) {
                    convertView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            EventTracker.getInstance().track(new String[]{getContext().getClass().getSimpleName(),
                                    EventTracker.TrackEvent.Mainpage_Remind_CloseWaterClock.toKey()});

                            waterOpened = true;
                            Misc.startActivity(new Intent(getContext(), AlarmWaterActivity.class));
                        }
                    });
                    super.setView(context, convertView);
                }
            };

            alarmItems.add(weight);
            alarmItems.add(sport);
            alarmItems.add(water);
        }

        // The trailing add row uses its own layout via getLayoutId. It must stay last so that
        // loadAlarms and refreshAlarms can find it at size() - 1.
        AlarmItem add = new AlarmItem("", 420, "", false, 12) {
            @Override
            public void setView(Context context, View convertView) {
                // Only the title11 view gets a listener, and super.setView is not called here, so
                // the add row is bound only through this one view.
                View title = convertView.findViewById(R.id.title11);
                title.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventTracker.getInstance().track(new String[]{getContext().getClass().getSimpleName(),
                                EventTracker.TrackEvent.Mainpage_Remind_AddClock.toKey()});

                        addAlarmOpened = true;
                        Intent intent = new Intent(getContext(), SelfAlarmActivity.class);
                        intent.putExtra("title",
                                "");
                        // 420 minutes opens the editor at 07:00 (420 / 60 = 7, 420 % 60 = 0). The
                        // seven true entries select every day in the week array.
                        intent.putExtra("time", 420);
                        intent.putExtra("week", new boolean[]{true, true, true, true, true, true, true});
                        Misc.startActivity(intent);
                    }
                });
            }

            @Override
            public int getLayoutId() {
                return R.layout.setalarm_item_add;
            }
        };
        // Appended before loadAlarms runs, because each custom alarm is inserted at size() - 1 and
        // so relies on this row being last.
        alarmItems.add(add);

        loadAlarms();
    }

    /**
     * Turns every AlarmModel from AlarmLogic into a row and inserts it between the fixed reminders
     * and the add row. It then refreshes the adapter when one exists.
     */
    private void loadAlarms() {
        //构建自定义闹钟
        List<AlarmModel> models = AlarmLogic.getInstance().getAlarmModels();
        // Each saved model becomes a row. Clicking the row edits the model, and a long click
        // offers to delete it.
        for (AlarmModel model : models) {
            final AlarmItem item = new AlarmItem(model) {

                @Override
                public void setView(final Context context, View view) {
                    // The base binding runs first. The click and long-click listeners set
                    // afterwards replace any the base binding set on the same view.
                    super.setView(context, view);

                    // A new confirm dialog is built on every bind, and its listener deletes the
                    // model held by this particular item.
                    final ConfirmDialog dialog = new ConfirmDialog(context, "确定删除该提醒？", "确定", "取消", "温馨提醒",
                            true);
                    dialog.setPositiveListener(new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Deleting removes the model, asks AlarmLogic to reset the remaining
                            // alarms, then rebuilds the custom rows so the list again matches
                            // AlarmLogic.
                            AlarmLogic.getInstance().removeAlarm(getModel());
                            AlarmLogic.getInstance().resetAlarms();
                            refreshAlarms();
                            dialog.cancel();
                        }
                    });
                    view.setOnLongClickListener(new OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            dialog.show();
                            return true;
                        }
                    });
                    view.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            addAlarmOpened = true;
                            // The model is removed from AlarmLogic before the editor opens. The
                            // editor is started with this alarm's title, time and week.
                            AlarmLogic.getInstance().removeAlarm(getModel());
                            final Intent intent = new Intent(getContext(), SelfAlarmActivity.class);
                            intent.putExtra("title", getTitle());
                            intent.putExtra("time", getTime());
                            intent.putExtra("week", getModel().getWeek());
                            Misc.startActivity(intent);
                        }
                    });
                }
            };

            // Inserting at size() - 1 keeps custom alarms ahead of the add row. For example, in
            // "beiyun" the add row starts at index 4, so the first custom alarm lands at 4 and
            // pushes the add row to 5.
            alarmItems.add(alarmItems.size() - 1, item);
        }
        // onFinishInflate creates the adapter before calling buildAlarmList, so this check only
        // matters if alarms are loaded before that.
        if (null != alarmAdapter) {
            alarmAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 刷新闹钟
     */
    private void refreshAlarms() {
        // 保留固定提醒和末尾的添加项，只移除自定义提醒
        int num = alarmItems.size() - 2;
        // num is the index just before the add row, which holds the last custom alarm. Each branch
        // deletes downward to just past the mode's fixed rows: "beiyun" keeps 0–3, "huaiyun" keeps
        // 0–4, "chanhou" keeps 0–2, and any other mode keeps none. For example, "beiyun" with two
        // custom alarms has size 7 and num 5, so indexes 5 and 4 are removed and the add row
        // slides to 4. Removing from high to low keeps the lower indexes valid.
        if ("beiyun".equals(infoMode)) {
            for (int i = num; i > 3; i--) {
                alarmItems.remove(i);
            }
        } else if ("huaiyun".equals(infoMode)) {
            for (int i = num; i > 4; i--) {
                alarmItems.remove(i);
            }
        } else if ("chanhou".equals(infoMode)) {
            for (int i = num; i > 2; i--) {
                alarmItems.remove(i);
            }
        } else {
            for (int i = num; i >= 0; i--) {
                alarmItems.remove(i);
            }
        }
        // Reinserts every model AlarmLogic still holds, so rows reflect its current state after a
        // delete.
        loadAlarms();
    }

    /**
     * Inflates a fresh hour and minute wheel layout on each call, so every reminder type gets its
     * own wheels. The type code routes the confirm button to the matching save method and chooses
     * which Prefs key seeds the wheels. A code with no case keeps the 420 default and saves
     * nothing.
     */
    private PickerDialog createTimePicker(final int type) {
        View view = Misc.inflateLayout(R.layout.popview_time_picker);
        final PickerDialog dialog = new PickerDialog(getContext(), view, Misc.getString(R.string.setubaby_1),
                Misc.getString(R.string.setubaby_2), "请选择", false);
        dialog.setOnConfirmListener(new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (type) {
                    case 135168:// 经期时间
                        savePeriodTime();
                        break;
                    case 139264:// 排卵时间
                        saveEggTime();
                        break;
                    case 143360:// 叶酸时间
                        saveYesuanTime();
                        break;
                    case 147456:// 体温时间
                        saveTemperatureTime();
                        break;
                    case 159744://体重
                        saveWeightTime();
                        break;
                    case 163840://运动
                        saveSportTime();
                        break;
                    case 167936://营养素
                        saveNutritionTime();
                        break;
                }
                // The save methods already dismiss their dialog; this dismiss also covers codes
                // that match no case.
                dialog.dismiss();
            }
        });
        RollingWheelView hour = (RollingWheelView) view.findViewById(R.id.hour);
        RollingWheelView minute = (RollingWheelView) view.findViewById(R.id.minute);
        // Default used when the type code matches none of the cases below. It seeds 07:00.
        int initil = 420;
        switch (type) {
            case 135168:// 经期时间
                initil = Prefs.getInt("period_warning_time", 450);
                break;
            case 139264:// 排卵时间
                initil = Prefs.getInt("egg_warning_time", 450);
                break;
            case 143360:// 叶酸时间
                initil = Prefs.getInt("yesuan_warning_time", 480);
                break;
            case 147456:// 体温时间
                initil = Prefs.getInt("temperature_warning_time", 450);
                break;
            case 159744:// 体重时间
                initil = Prefs.getInt("weight_warning_time", 480);
                break;
            case 163840:// 运动时间
                initil = Prefs.getInt("sport_warning_time", 900);
                break;
            case 167936:// 营养素时间
                initil = Prefs.getInt("nutrition_warning_time", 900);
                break;
        }
        // The wheels are seeded when the dialog is built, so they show the time stored at that
        // moment. buildAlarmList builds new pickers each time it runs.
        setupWheels(hour, minute, initil);
        return dialog;
    }

    /**
     * Both adapters start at 0, so a wheel index equals the hour or minute it shows, and the save
     * methods can read getCurrentItem directly. For example, 450 selects hour 450 / 60 = 7 and
     * minute 450 % 60 = 30. Cyclic wheels wrap from 23 back to 0 and from 59 back to 0.
     */
    private void setupWheels(RollingWheelView hour1, RollingWheelView minute1, int initil) {
        hour1.setCyclic(true);
        hour1.setViewAdapter(new NumericWheelAdapter(getContext(), 0, 23, "%02d时"));

        minute1.setCyclic(true);
        minute1.setViewAdapter(new NumericWheelAdapter(getContext(), 0, 59, "%02d分"));

        hour1.setCurrentItem(initil / 60);
        minute1.setCurrentItem(initil % 60);
    }

    /**
     * Reads both wheels back as minutes of the day; for example, hour 8 and minute 15 give 8 * 60
     * + 15 = 495. It stores that value, updates row 0 and asks AlarmLogic to reschedule. It relies
     * on periodDialog, which buildAlarmList creates only in the "beiyun" mode.
     */
    private void savePeriodTime() {
        RollingWheelView hour = (RollingWheelView) periodDialog.findViewById(R.id.hour);
        int hourNum = hour.getCurrentItem();
        RollingWheelView minute = (RollingWheelView) periodDialog.findViewById(R.id.minute);
        int minuteNum = minute.getCurrentItem();
        int timeInfo = hourNum * 60 + minuteNum;
        Prefs.put("period_warning_time", timeInfo);
        periodDialog.dismiss();
        // Index 0 is the period row only under the "beiyun" row order set in buildAlarmList.
        AlarmItem item = alarmItems.get(0);
        item.setTime(timeInfo);
        alarmAdapter.notifyDataSetChanged();

        AlarmLogic.getInstance().schedulePeriodAlarm();
    }

    /**
     * Same conversion as savePeriodTime, with egg_warning_time as the key. Row 1 is the egg row in
     * the "beiyun" order.
     */
    private void saveEggTime() {
        RollingWheelView hour = (RollingWheelView) eggDialog.findViewById(R.id.hour);
        int hourNum = hour.getCurrentItem();
        RollingWheelView minute = (RollingWheelView) eggDialog.findViewById(R.id.minute);
        int minuteNum = minute.getCurrentItem();
        int timeInfo = hourNum * 60 + minuteNum;
        Prefs.put("egg_warning_time", timeInfo);
        eggDialog.dismiss();
        AlarmItem item = alarmItems.get(1);
        item.setTime(timeInfo);
        alarmAdapter.notifyDataSetChanged();

        AlarmLogic.getInstance().scheduleEggAlarm();
    }

    /**
     * Stores the chosen minutes-of-day under temperature_warning_time and updates row 3, the last
     * fixed "beiyun" row, before rescheduling.
     */
    private void saveTemperatureTime() {
        RollingWheelView hour = (RollingWheelView) temperatureDialog.findViewById(R.id.hour);
        int hourNum = hour.getCurrentItem();
        RollingWheelView minute = (RollingWheelView) temperatureDialog.findViewById(R.id.minute);
        int minuteNum = minute.getCurrentItem();
        int timeInfo = hourNum * 60 + minuteNum;
        Prefs.put("temperature_warning_time", timeInfo);
        temperatureDialog.dismiss();
        AlarmItem item = alarmItems.get(3);
        item.setTime(timeInfo);
        AlarmLogic.getInstance().scheduleTemperatureAlarm();
        alarmAdapter.notifyDataSetChanged();
    }

    /**
     * Row 2 is the yesuan row in the "beiyun" order. Its dialog exists only when that mode built
     * it.
     */
    private void saveYesuanTime() {
        RollingWheelView hour = (RollingWheelView) yesuanDialog.findViewById(R.id.hour);
        int hourNum = hour.getCurrentItem();
        RollingWheelView minute = (RollingWheelView) yesuanDialog.findViewById(R.id.minute);
        int minuteNum = minute.getCurrentItem();
        int timeInfo = hourNum * 60 + minuteNum;
        Prefs.put("yesuan_warning_time", timeInfo);
        yesuanDialog.dismiss();
        AlarmItem item = alarmItems.get(2);
        item.setTime(timeInfo);

        AlarmLogic.getInstance().scheduleYesuanAlarm();

        alarmAdapter.notifyDataSetChanged();
    }

    /**
     * The row index depends on the mode: 1 in "huaiyun" because care comes first, and 0 in
     * "chanhou". In any other mode no row is updated, but the time is still stored and
     * rescheduled.
     */
    private void saveWeightTime() {
        RollingWheelView hour = (RollingWheelView) weightDialog.findViewById(R.id.hour);
        int hourNum = hour.getCurrentItem();
        RollingWheelView minute = (RollingWheelView) weightDialog.findViewById(R.id.minute);
        int minuteNum = minute.getCurrentItem();
        int timeInfo = hourNum * 60 + minuteNum;
        Prefs.put("weight_warning_time", timeInfo);
        weightDialog.dismiss();
        AlarmItem item;
        if ("huaiyun".equals(infoMode)) {
            item = alarmItems.get(1);
            item.setTime(timeInfo);
        } else if ("chanhou".equals(infoMode)) {
            item = alarmItems.get(0);
            item.setTime(timeInfo);
        }

        AlarmLogic.getInstance().scheduleWeightAlarm();
        alarmAdapter.notifyDataSetChanged();
    }

    /**
     * The sport row is at index 2 in "huaiyun" and at index 1 in "chanhou". The Prefs write and
     * the reschedule happen in every mode.
     */
    private void saveSportTime() {
        RollingWheelView hour = (RollingWheelView) sportDialog.findViewById(R.id.hour);
        int hourNum = hour.getCurrentItem();
        RollingWheelView minute = (RollingWheelView) sportDialog.findViewById(R.id.minute);
        int minuteNum = minute.getCurrentItem();
        int timeInfo = hourNum * 60 + minuteNum;
        Prefs.put("sport_warning_time", timeInfo);
        sportDialog.dismiss();
        AlarmItem item;
        if ("huaiyun".equals(infoMode)) {
            item = alarmItems.get(2);
            item.setTime(timeInfo);
        } else if ("chanhou".equals(infoMode)) {
            item = alarmItems.get(1);
            item.setTime(timeInfo);
        }
        AlarmLogic.getInstance().scheduleSportAlarm();
        alarmAdapter.notifyDataSetChanged();
    }

    /**
     * Updates row 3, the nutrition row in "huaiyun". nutritionDialog exists only after that mode's
     * branch of buildAlarmList ran.
     */
    private void saveNutritionTime() {
        RollingWheelView hour = (RollingWheelView) nutritionDialog.findViewById(R.id.hour);
        int hourNum = hour.getCurrentItem();
        RollingWheelView minute = (RollingWheelView) nutritionDialog.findViewById(R.id.minute);
        int minuteNum = minute.getCurrentItem();
        int timeInfo = hourNum * 60 + minuteNum;
        Prefs.put("nutrition_warning_time", timeInfo);
        nutritionDialog.dismiss();
        AlarmItem item = alarmItems.get(3);
        item.setTime(timeInfo);
        AlarmLogic.getInstance().scheduleNutritionAlarm();
        alarmAdapter.notifyDataSetChanged();
    }

    /**
     * 日程闹钟列表代码结束
     */

    /**
     * 消息提醒代码开始
     */

    private TitlePopup popupMenu;
    /**
     * Pull-to-refresh list that shows replyItems through conversationAdapter.
     */
    private PullToRefreshListView replyListView;
    private TextView moreButton;
    /**
     * The tab keys only decide what the more button and the popup menu offer. currentTab changes
     * on every tab click, even when an animation blocks the visual switch.
     */
    private final String replyTabKey = "reply_tab";
    private final String remindTabKey = "remind_tab";
    private String currentTab = replyTabKey;
    private ImageView mvTip;
    private View replyTab;
    private View remindTab;
    private boolean showReplyFirst = true;
    /**
     * Index of the tab the indicator sits on: 0 for replies and 1 for reminders. It is updated
     * only when the slide animation ends, so a switch that is starting still compares against the
     * old tab.
     */
    private int currentTabIndex = 0;
    private ImageView leftNewSpot;
    private ViewGroup tabContainer;
    private ImageView leftTabImage;
    private ImageView rightTabImage;
    private View emptyView;
    /**
     * True from the start to the end of the indicator slide. Tab clicks skip the visual switch
     * while it is set, so a second slide cannot start from a stale index.
     */
    private boolean animating;
    private TopicListAdapter conversationAdapter = null;
    /**
     * Provider classes handed to TopicListAdapter. The constructor registers
     * ConversationViewProvider, and convertConversation gives that same provider to each row.
     */
    private final List<Class<? extends IViewProvider>> viewProviders;
    /**
     * Set when a conversation fetch starts and cleared when the profile fetch returns a list.
     * While it is set, both live listeners return without merging anything.
     */
    private volatile boolean loading = false;


    /**
     * Reacts to latest-message changes from the conversation service while the inbox is running.
     * The unread-count callback does nothing.
     */
    private ConversationChangeListener2 conversationListener = new ConversationChangeListener2() {

        @Override
        public void onUnreadCountChanged(List<Conversation> list) {

        }

        @Override
        public void onLatestMessageChanged(List<Conversation> list) {
            // Does nothing without an application context or inside the process that
            // UbabyLisaLocal.isLisaProcess reports.
            if (null == Base.getAppContext() || true == UbabyLisaLocal.isLisaProcess(Base.getAppContext())) {
                return;
            }
            // Acts only while runState is set and no load is running. openIds is cleared first, so
            // a profile request made from here starts from an empty id list.
            if (runState) {
                if (loading) {
                    return;
                }
                openIds.clear();
                if (null != list) {
                    int size = list.size();
                    if (size > 0) {
                        Conversation conversation;
                        for (int i = 0; i < size; i++) {
                            conversation = list.get(i);
                        }
                        conversationAdapter.notifyDataSetChanged();
                        fillUserInfo();
                    }
                }
            }
        }
    };

    /**
     * Static, so reconnect attempts are counted across every instance of this view for the life of
     * the process. It only counts up and is checked against 2.
     */
    private static int retryCount = 0;
    /**
     * Static switch shared by all instances, set by setRunState and by a pull-down. While it is
     * false, live callbacks do not refresh the list, and incoming messages from others only write
     * cache_notify_count.
     */
    private static boolean runState = false;
    public void setRunState(boolean runState) {
        TabScheduleMsgView.runState = runState;
    }

    /**
     * Static and built once. The first instance to call getMessageListener creates it, and as an
     * inner-class object it keeps using that instance's lists and maps; later instances register
     * the same object.
     */
    private static MessageListener sharedMessageListener = null;
    /**
     * Created on first use and reused for every later delete confirmation.
     */
    private ConfirmDialog deleteDialog = null;
    /**
     * Passes the raw list position, headers included, to confirmDelete. Returning true consumes
     * the long press so no click follows.
     */
    private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(final AdapterView<?> parent, final View view, final int pos, final long id) {
            confirmDelete(pos);
            return true;
        }
    };
    /**
     * Rows shown in the inbox. The adapter is built over this same list, so it must be changed in
     * place and followed by notifyDataSetChanged, not replaced.
     */
    private List<ApiResultItem> replyItems = new ArrayList<ApiResultItem>();

    /**
     * 消息提醒代码结束
     */


    public TabScheduleMsgView(Context context) {
        // Delegates with null attributes, which skips nothing in the constructor. onFinishInflate
        // still has to run before the view is usable.
        this(context, null);
    }

    /**
     * Connects IM, builds the conversation adapter over replyItems, reads the mode and nickname
     * from Prefs, and registers the live listeners. All of this happens before any child view has
     * been found.
     */
    public TabScheduleMsgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.viewProviders = new ArrayList<Class<? extends IViewProvider>>();

        // Edit mode skips everything that touches IM or Prefs.
        if (!isInEditMode()) {
            IMManager.getInstance().connect();
            viewProviders.add(ConversationViewProvider.class);
            this.conversationAdapter = new TopicListAdapter(getContext(), replyItems, viewProviders);
            infoMode = Prefs.getString("ubaby_info_mode");
            userNick = Prefs.getString("user_nick");
            // The message listener is the shared static one from getMessageListener, while the
            // conversation listener belongs to this instance.
            IMManager.getInstance().getMessageService().addMessageListener(getMessageListener());
            IMManager.getInstance().getConversationService().addConversationChangeListener(conversationListener);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (!isInEditMode()) {
            // The layout is inflated into this view with attachToRoot true, so the findViewById
            // calls below search the inflated children.
            LayoutInflater.from(getContext()).inflate(R.layout.tab_schedule_msg_view, this, true);
            viewFlipper = (ViewFlipper) findViewById(R.id.viewflipper);
            // alarmItems must exist before the adapter and buildAlarmList use it.
            alarmItems = new ArrayList<AlarmItem>();

            listView = (ListView) findViewById(R.id.listView);

            alarmAdapter = new AlarmAdapter(getContext(), alarmItems);
            listView.setAdapter(alarmAdapter);
            buildAlarmList();

            // findViews must run before the first fetch because the fetch callback uses emptyView
            // and replyListView.
            findViews();
            loadInitialConversations();
        }
    }

    /**
     * Builds the popup once. Its entries are filled each time the more button is pressed, and the
     * selection listener here maps their positions to actions.
     */
    private void createPopupMenu() {
        popupMenu = new TitlePopup(getContext(), Misc.dpToPx(120.0F), -2);
        popupMenu.setOnItemSelectListener(new TitlePopup.OnItemSelectListener() {
            @Override
            public void onItemSelected(ActionItem tag, int position) {
                // Position 0 is the refresh entry and position 1 is the clear entry, matching the
                // order in which moreButton adds them. Neither does anything outside the reply
                // tab.
                if (0 == position) {
                    if (currentTab.equals(replyTabKey)) {
                        refreshReplies();
                    }
                } else if (1 == position) {
                    if (currentTab.equals(replyTabKey)) {
                        showClearDialog(currentTab);
                    }
                }
            }
        });
    }

    /**
     * Reloads only when at least one row is already shown, and hides the new-item dot first. With
     * an empty list this menu action does nothing.
     */
    private void refreshReplies() {
        if (null != replyItems && replyItems.size() >= 1) {
            if (null != leftNewSpot) {
                leftNewSpot.setVisibility(View.INVISIBLE);
            }
            reloadConversations();
        }
    }

    /**
     * Empties only the rows held in memory and hides the dot. No call reaches the IM service.
     */
    private void clearReplies() {
        if (null != leftNewSpot) {
            leftNewSpot.setVisibility(View.INVISIBLE);
        }
        if (null != replyItems) {
            replyItems.clear();
            conversationAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Wires the more button, both tabs and the pull-down refresh. The tab handlers share
     * currentTabIndex and animating with createSlideAnimation.
     */
    private void bindTabListeners() {
        moreButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentTab.equals(replyTabKey)) {
                    // Items are cleared and re-added on every press so repeated presses do not
                    // stack duplicate entries.
                    popupMenu.clearItems();
                    popupMenu.addItem(new ActionItem(getContext(), Misc.getString(R.string.message_menu_4)));
                    popupMenu.addItem(new ActionItem(getContext(), Misc.getString(R.string.message_menu_9)));
                }
                popupMenu.showBelow(v);
            }
        });
        replyTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                currentTab = replyTabKey;
                // The switch runs only when no slide is in progress and tab 0 is not already
                // shown. The flipper animations are set before setDisplayedChild so the change
                // uses them.
                if (!animating && currentTabIndex != 0) {
                    setFliperViewAnimation(0);
                    tabContainer.startAnimation(createSlideAnimation(0));
                    viewFlipper.setDisplayedChild(0);
                    leftTabImage.setSelected(true);
                    rightTabImage.setSelected(false);
                }
                // This check runs even when no switch happened: an empty list starts a fetch, and
                // otherwise notifyAllOk is called on the list.
                if (replyItems == null || replyItems.isEmpty()) {
                    reloadConversations();
                } else {
                    replyListView.notifyAllOk();
                }
            }
        });
        remindTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                currentTab = remindTabKey;
                // Same guard as the reply tab, for index 1. Switching here also hides the more
                // button.
                if (!animating && 1 != currentTabIndex) {
                    moreButton.setVisibility(View.GONE);
                    setFliperViewAnimation(1);
                    tabContainer.startAnimation(createSlideAnimation(1));
                    viewFlipper.setDisplayedChild(1);
                    leftTabImage.setSelected(false);
                    rightTabImage.setSelected(true);
                }
            }
        });

        // Pull-down sets runState so live updates resume, starts a fetch and closes the refresh
        // indicator at once. The fetch is asynchronous, so new rows arrive after the indicator has
        // closed.
        refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                runState = true;
                reloadConversations();
                replyListView.onRefreshComplete();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            }
        };
        replyListView.setOnRefreshListener(refreshListener);
    }

    private PullToRefreshBase.OnRefreshListener2<ListView> refreshListener;

    /**
     * Routes taps on inbox rows to a screen chosen by the row's tag, and long presses to the
     * delete confirmation.
     */
    private void bindListListeners() {
        replyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions include header views, so the header count is subtracted to index
                // the adapter. With one header, position 1 maps to adapter item 0.
                int headerCount = ((ListView) replyListView.getRefreshableView()).getHeaderViewsCount();
                final MsgConversationItem item = (MsgConversationItem) conversationAdapter.getItem(position - headerCount);
                if (null != item) {
                    // Only the row's own unread count is zeroed; the Conversation object is not
                    // touched here.
                    item.unReadCount = 0;
                    // tag selects the screen: 1 opens chat, 2 system messages and 3 forum replies.
                    // Any other tag shows the upgrade tip.
                    if (item.tag == 1) {
                        //聊天界面
                        System.out.println("item: " + item.otherOpenId);

                        Intent intent = new Intent(getContext(), ChatActivity.class);
                        intent.putExtra("chat_userid", "" + item.otherOpenId);
                        intent.putExtra("chat_conversationid", item.conversationId);
                        intent.putExtra("chat_typeid", 21);
                        // The chat screen gets the profile nickname when one is present and
                        // non-empty. Otherwise it gets the fixed chat title.
                        if (null != item.sendUserInfo && StringUtils.isNotEmpty(item.sendUserInfo.nickname())) {
                            intent.putExtra(UserInfoKeys.userNickKey, item.sendUserInfo.nickname());
                        } else {
                            intent.putExtra(UserInfoKeys.userNickKey, "聊天");
                        }
                        // Each of the three screens is started for a result with request code 409,
                        // along with the same id extras and type id 21.
                        Misc.startActivityForResult(intent, 409);
                    } else if (item.tag == 2) {
                        //系统消息界面
                        Intent intent = new Intent(getContext(), SystemMessageAct.class);
                        intent.putExtra("chat_userid", "" + item.otherOpenId);
                        intent.putExtra("chat_conversationid", item.conversationId);
                        intent.putExtra("chat_typeid", 21);
                        Misc.startActivityForResult(intent, 409);
                    } else if (item.tag == 3) {
                        //回帖消息界面
                        Intent intent = new Intent(getContext(), ForumMessageAct.class);
                        intent.putExtra("chat_userid", "" + item.otherOpenId);
                        intent.putExtra("chat_conversationid", item.conversationId);
                        intent.putExtra("chat_typeid", 21);
                        Misc.startActivityForResult(intent, 409);
                    } else {
                        showUnsupportedTip();
                    }
                }
            }
        });
        ((ListView) replyListView.getRefreshableView()).setOnItemLongClickListener(itemLongClickListener);
    }

    private void showUnsupportedTip() {
        new TipDialog(getContext(), "温馨提示", "暂不支持此类型的消息,需要升级").show();
    }

    /**
     * The first load, started from onFinishInflate once the views exist.
     */
    private void loadInitialConversations() {
        fetchConversations("all");
    }

    /**
     * Sets loading before the request so live listeners stay quiet until fillUserInfo completes.
     * Results arrive through onSuccess, while progress and exceptions are ignored.
     */
    private void fetchConversations(String conversationType) {
        loading = true;
        IMManager.getInstance().getConversationService().listConversations(new Callback() {
            @Override
            public void onProgress(Object o, int i) {
                handleConversationsProgress((List) o, i);
            }

            @Override
            public void onSuccess(Object o) {
                handleConversations((List) o);
            }

            @Override
            public void onException(String s, String s1) {
            }

            public void handleConversations(List<Conversation> data) {
                // openIds is rebuilt by convertConversation for chat conversations and then used
                // by fillUserInfo to request their profiles.
                openIds.clear();
                if (null != data) {
                    int size = data.size();
                    if (size > 0) {
                        // A non-empty result hides the empty view before merging, so an earlier
                        // empty state does not cover the list.
                        emptyView.setVisibility(View.GONE);
                        replyListView.notifyAllOk();
                        Conversation conversation;
                        for (int index = 0; index < size; index++) {
                            conversation = data.get(index);
                            if (null != conversation) {
                                // notify is false here, so an existing system or reply row is
                                // replaced only when the new time is equal or later.
                                convertConversation(conversation, false, 0, null);
                            }
                        }
                        conversationAdapter.notifyDataSetChanged();
                        fillUserInfo();
                    } else { //empty
                        // The empty view appears only if no rows were shown already, so a later
                        // empty answer keeps the existing rows visible.
                        if (replyItems.size() == 0) {
                            emptyView.setVisibility(View.VISIBLE);
                            replyListView.setEmptyView(emptyView);
                            replyListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        }
                    }
                } else {
                    // A null result with nothing shown disconnects and reconnects IM. This happens
                    // at most twice in total, since retryCount is static and only grows.
                    if (retryCount < 2 && replyItems.size() == 0) {
                        IMManager.getInstance().disconnect();
                        IMManager.getInstance().connect();
                        retryCount++;
                    }
                }
            }

            public void handleConversationsProgress(List<Conversation> data, int progress) {
            }
        }, 300, 1);
    }

    /**
     * Builds a row from a conversation and merges it into replyItems and the lookup maps. It
     * returns the row, or null when the conversation tag is 0. New chat rows (tag 1) are not added
     * to replyItems here: they are parked in itemsByOpenId with their open id in openIds, and
     * fillUserInfo adds them once the profile arrives. System (2) and reply (3) rows are added at
     * once.
     */
    private MsgConversationItem convertConversation(final Conversation conversation, boolean notify, int type, Message message) {
        MsgConversationItem item = new MsgConversationItem();
        item.viewProvider = ConversationViewProvider.class;
        item.tag = conversation.tag();
        // Tag 0 yields no row, so callers must check for null.
        if (0L == item.tag) {
            item = null;
        } else {
            item.conversationId = conversation.conversationId();
            item.unReadCount = conversation.unreadMessageCount();
            // Starts as the conversation's creation time and is overwritten by the chosen
            // message's time when there is a message.
            item.time = conversation.createdAt();
            item.status = conversation.status();
            item.otherOpenId = conversation.getOtherOpenId();
            item.mConversation = conversation;
            // 0: 取会话的最新消息; 1: 使用传入的消息; 其他: 不使用消息
            if (0 == type) {
                message = conversation.latestMessage();
            } else if (1 != type) {
                message = null;
            }
            if (1 == item.tag) {
                if (null != message) {
                    item.time = message.createdAt();
                    item.userUid = "" + message.senderId();
                    if (message.messageContent() instanceof MessageContent.TextContent) {
                        String content = ((MessageContent.TextContent) message.messageContent()).text();
                        if (StringUtils.isNotEmpty(content)) {
                            // Message tag 3 marks BBCode text: it is converted and flagged with
                            // isBBcode so the row can render it. Other text is kept as it is.
                            if (3L == message.tag()) {
                                item.isBBcode = true;
                                item.content = BBCodeUtil.parse(content);
                            } else {
                                item.isBBcode = false;
                                item.content = content;
                            }
                        }
                    } else if (message.messageContent() instanceof MessageContent.ImageContent) {
                        // Image messages get a fixed placeholder preview instead of text.
                        item.content = "[图片]";
                    }
                }
                // The display string is formatted after the message time has been applied, so it
                // shows the newest known time.
                item.createdAt = DateUtil.formatTime(new Date(item.time));
                // Only the first row seen for an open id is parked. A second conversation with the
                // same open id in one pass adds nothing to openIds.
                if (!itemsByOpenId.containsKey("" + item.otherOpenId)) {
                    openIds.add(new Long(item.otherOpenId));
                    itemsByOpenId.put("" + item.otherOpenId, item);
                }
                if (itemsByConversationId.containsKey(item.conversationId)) { //已存在
                    long existTime = itemsByConversationId.get(item.conversationId).time;
                    // A chat row replaces the listed one only when it is at least as new; for
                    // example, existing time 1000 and new time 1000 still replaces. Unlike the
                    // other branch, notify does not force the replacement here.
                    if (item.time > existTime || item.time == existTime) {
                        replaceItem(itemsByConversationId.get(item.conversationId), item);
                        itemsByConversationId.remove(item.conversationId);
                        itemsByConversationId.put(item.conversationId, item);
                    }
                }
            } else {
                if (2 == item.tag) { //系统消息
                    // System rows get a fixed title, and their tag-3 content is turned into plain
                    // text by parsing BBCode and then HTML.
                    item.title = "系统通知";
                    if (null != message) {
                        item.userUid = "" + message.senderId();
                        item.time = message.createdAt();
                        if (message.messageContent() instanceof MessageContent.TextContent) {
                            String content = ((MessageContent.TextContent) message.messageContent()).text();
                            if (StringUtils.isNotEmpty(content)) {
                                if (3L == message.tag()) {
                                    //需要做一次html解析
                                    item.content = Html.fromHtml(BBCodeUtil.parse(content)).toString();
                                } else {
                                    item.content = content;
                                }
                            }
                        } else if (message.messageContent() instanceof MessageContent.ImageContent) {
                            item.content = "[图片]";
                        }
                    }
                } else if (3 == item.tag) { //回帖
                    item.title = "新回帖";
                    if (null != message) {
                        item.userUid = "" + message.senderId();
                        item.time = message.createdAt();
                        if (message.messageContent() instanceof MessageContent.TextContent) {
                            String content = ((MessageContent.TextContent) message.messageContent()).text();
                            if (StringUtils.isNotEmpty(content)) {
                                try {
                                    // Reply content is JSON whose "content" and "type" strings go
                                    // to NoticeItemBuilder. Any parse or build failure is
                                    // swallowed and leaves content unset, so the row shows no
                                    // preview.
                                    final JSONObject object = new JSONObject(content);
                                    NoticeItem notice = NoticeItemBuilder.getInstance().buildNoticeItem(object.getString("content"), object.getString("type"), 0, 0, "0");
                                    if (null != notice) {
                                        item.content = notice.getContent();
                                    }
                                } catch (Exception ex) {
                                    //do nothing
                                }
                            }
                        } else if (message.messageContent() instanceof MessageContent.ImageContent) {
                            item.content = "[图片]";
                        }
                    }
                }
                // Same time formatting as the chat branch, applied to system and reply rows.
                item.createdAt = DateUtil.formatTime(new Date(item.time));
                if (itemsByConversationId.containsKey(item.conversationId)) { //已存在
                    long existTime = itemsByConversationId.get(item.conversationId).time;
                    // With notify true, as passed from the message listener, an incoming message
                    // replaces the row even if its time is older.
                    if (item.time > existTime || item.time == existTime || notify) {
                        //这里新数据覆盖老数据,时间相同,以最后合并的为准
                        replaceItem(itemsByConversationId.get(item.conversationId), item);
                        itemsByConversationId.remove(item.conversationId);
                        itemsByConversationId.put(item.conversationId, item);
                    }
                } else {
                    // A conversation seen for the first time is recorded in the map and appended
                    // at the end of replyItems.
                    itemsByConversationId.put(item.conversationId, item);
                    replyItems.add(item);
                }
            }
        }
        return item;
    }

    /**
     * Chat rows waiting for a profile, keyed by open id as a string. fillUserInfo clears it after
     * each profile response that carries a list.
     */
    private HashMap<String, MsgConversationItem> itemsByOpenId = new HashMap<String, MsgConversationItem>();
    /**
     * Open ids whose profiles are requested by fillUserInfo. Each of the fetch,
     * conversation-listener and message-listener paths clears it before rebuilding.
     */
    private List<Long> openIds = new ArrayList<Long>();
    /**
     * Every listed row, keyed by conversation id. It decides whether convertConversation replaces
     * or appends a row, and fillUserInfo skips conversations already present.
     */
    private HashMap<String, MsgConversationItem> itemsByConversationId = new HashMap<String, MsgConversationItem>();

    /**
     * Requests profiles for the ids in openIds and turns the matching parked chat rows into listed
     * rows titled with the nickname. It is the step that ends a load.
     */
    private void fillUserInfo() {
        IMManager.getInstance().getUserService().listUsers(new Callback() {
            @Override
            public void onProgress(Object o, int i) {
                handleUsersProgress((List) o, i);
            }

            @Override
            public void onSuccess(Object o) {
                handleUsers((List) o);
            }

            @Override
            public void onException(String s, String s1) {

            }

            public void handleUsers(List<User> data) {
                if (null != data) {
                    int size = data.size();
                    MsgConversationItem item;
                    User user;
                    for (int i = 0; i < size; i++) {
                        user = data.get(i);
                        if (null != user) {
                            item = itemsByOpenId.get("" + user.openId());
                            // A chat row is added only when its conversation is not yet listed, so
                            // a repeated profile answer cannot create a duplicate row.
                            if (null != item && !itemsByConversationId.containsKey(item.conversationId)) {
                                item.sendUserInfo = user;
                                item.title = user.nickname();
                                itemsByConversationId.put(item.conversationId, item);
                                replyItems.add(item);
                            }
                        }
                    }
                    conversationAdapter.notifyDataSetChanged();
                    // loading is cleared and the parked ids are dropped only when the service
                    // returns a non-null list.
                    loading = false;
                    itemsByOpenId.clear();
                    openIds.clear();
                }
            }

            public void handleUsersProgress(List<User> data, int progress) {

            }
        }, openIds);
    }

    /**
     * Returns the one shared listener, creating it on first call. It merges new messages into rows
     * and counts unread messages from others.
     */
    private MessageListener getMessageListener() {
        if (null == sharedMessageListener) {
            sharedMessageListener = new MessageListener() {
                @Override
                public void onAdded(List<Message> list, DataType dataType) {
                    if (null != list) {
                        // Same process and context guard as the conversation listener, followed by
                        // the loading check so that merges do not overlap a fetch.
                        if (null == Base.getAppContext() || true == UbabyLisaLocal.isLisaProcess(Base.getAppContext())) {
                            return;
                        }
                        if (loading) {
                            return;
                        }
                        openIds.clear();
                        if (null != list) {
                            int size = list.size();
                            MsgConversationItem item;
                            Message message;
                            if (size > 0) {
                                for (int i = 0; i < size; i++) {
                                    message = list.get(i);
                                    if (null != message && null != message.conversation()) {
                                        // type 0 makes convertConversation use the conversation's
                                        // latest message rather than the message passed in. notify
                                        // true lets it replace an existing system or reply row
                                        // whatever its time.
                                        item = convertConversation((message).conversation(), true, 0, message);
                                        // 他人发来的消息才计为未读
                                        if (null != item && !StringUtils.isEqual(userId, item.userUid)) {
                                            (message).conversation().addUnreadCount(1);
                                            // While the inbox is not running, the list is not
                                            // refreshed and only a cached count of 1 is stored.
                                            if (!runState) {
                                                Prefs.put("cache_notify_count", 1);
                                            }
                                        }
                                    }
                                }
                                // The refresh and the profile fetch run once after the whole
                                // batch, not once per message.
                                if (runState) {
                                    conversationAdapter.notifyDataSetChanged();
                                    fillUserInfo();
                                }
                            }
                        }
                    }
                }

                @Override
                public void onRemoved(List<Message> list) {

                }

                @Override
                public void onChanged(List<Message> list) {

                }
            };
        }
        return sharedMessageListener;
    }

    /**
     * Copies the old row's profile and title onto the new row so a chat row keeps its nickname. It
     * then swaps the new row in at every index where the old one matches by equals, so the list
     * size stays the same.
     */
    private void replaceItem(MsgConversationItem item, MsgConversationItem item2) {
        int size = replyItems.size();
        item2.sendUserInfo = item.sendUserInfo;
        item2.title = item.title;
        for (int index = 0; index < size; index++) {
            if (replyItems.get(index).equals(item)) {
                replyItems.remove(index);
                replyItems.add(index, item2);
            }
        }
    }

    private void reloadConversations() {
        fetchConversations("all");
    }

    /**
     * pos is the raw list position with headers included, and negative positions are ignored.
     * Because the dialog is reused, its positive listener is replaced on each call so it acts on
     * the row long-pressed last.
     */
    private void confirmDelete(final int pos) {
        if (null == deleteDialog) {
            deleteDialog = new ConfirmDialog(getContext(), "确定删除此会话吗?", Misc.getString(R.string.btn_ok), Misc.getString(R.string.btn_cancle), "删除会话", true);
        }
        if (pos > -1) {
            final int headerCount = ((ListView) replyListView.getRefreshableView()).getHeaderViewsCount();
            final MsgConversationItem item = (MsgConversationItem) conversationAdapter.getItem(pos - headerCount);
            deleteDialog.setPositiveListener(new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //resetUnread
                    Conversation conversation = item.mConversation;
                    if (null != conversation) {
                        // The unread count and local messages are cleared before the service is
                        // asked to remove the conversation.
                        conversation.resetUnreadCount();
                        conversation.removeAndClearMessage();
                    }
                    removeConversation(item.conversationId, pos - headerCount);
                }
            });
            deleteDialog.show();
        }
    }

    /**
     * On success it shows a toast, drops the row at the adapter index captured at long-press time
     * and removes its map entry. Failures are ignored and leave the row in place. The captured
     * index must still point to the same row when the callback runs.
     */
    private void removeConversation(final String conversationId, final int pos) {
        IMManager.getInstance().getConversationService().removeConversations(new Callback() {
            @Override
            public void onProgress(Object o, int i) {
                handleRemovedProgress((Void) o, i);
            }

            @Override
            public void onSuccess(Object o) {
                handleRemoved((Void) o);
            }

            @Override
            public void onException(String s, String s1) {

            }

            public void handleRemoved(Void data) {
                Misc.showToast(R.string.aplacation_alert66);
                replyItems.remove(pos);
                itemsByConversationId.remove(conversationId);
                conversationAdapter.notifyDataSetChanged();
            }

            public void handleRemovedProgress(Void data, int progress) {
            }
        }, conversationId);
    }

    /**
     * Slides the indicator by half a screen per tab step. For example, moving from tab 0 to 1 on a
     * 1080 px screen gives animDx 1 and a move of 1080 / 2 * 1 = 540 px to the right over 400 ms.
     */
    private TranslateAnimation createSlideAnimation(final int nowIndex) {
        final int animDx = nowIndex - currentTabIndex;
        TranslateAnimation t = new TranslateAnimation(0, Misc.getScreenWidth() / 2 * animDx, 0, 0);
        t.setAnimationListener(new TranslateAnimation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Blocks tab switches until the slide finishes.
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animating = false;
                currentTabIndex = nowIndex;
                // The translate animation does not keep its end position, so the container is
                // scrolled by the same distance when it ends. A negative scroll moves the content
                // right, for example -540 for animDx 1.
                tabContainer.scrollBy(-animDx * Misc.getScreenWidth() / 2, 0);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        t.setDuration(400);
        return t;
    }

    /**
     * Moving to a higher index brings the new page in from the right and pushes the old one out to
     * the left, and a lower index does the reverse. An equal index sets nothing and keeps the
     * previous animations.
     */
    private void setFliperViewAnimation(final int nowIndex) {
        if (nowIndex > currentTabIndex) {
            viewFlipper.setInAnimation(createFlipAnimation(Misc.getScreenWidth(), 0));
            viewFlipper.setOutAnimation(createFlipAnimation(0, -Misc.getScreenWidth()));
        } else if (nowIndex < currentTabIndex) {
            viewFlipper.setInAnimation(createFlipAnimation(-Misc.getScreenWidth(), 0));
            viewFlipper.setOutAnimation(createFlipAnimation(0, Misc.getScreenWidth()));
        }
    }

    private TranslateAnimation createFlipAnimation(int fromX, int toX) {
        TranslateAnimation t = new TranslateAnimation(fromX, toX, 0, 0);
        t.setDuration(400);
        return t;
    }

    /**
     * Looks up the inbox views, then wires menus and listeners and sets the initial tab state. It
     * must run after the layout is inflated.
     */
    private void findViews() {
        replyListView = (PullToRefreshListView) findViewById(R.id.replyMessageView);
        moreButton = (TextView) findViewById(R.id.moreBtn);
        remindTab = findViewById(R.id.remind_tab);
        replyTab = findViewById(R.id.replymsg_tab);
        mvTip = (ImageView) findViewById(R.id.mv_tip);
        // The indicator's parent is the view that the slide animation moves and scrolls.
        tabContainer = (ViewGroup) mvTip.getParent();
        leftNewSpot = (ImageView) findViewById(R.id.left_new_spot);
        leftTabImage = (ImageView) findViewById(R.id.leftImg);
        rightTabImage = (ImageView) findViewById(R.id.tradeImg);
        createPopupMenu();
        bindTabListeners();
        bindListListeners();
        replyListView.setAdapter(conversationAdapter);
        // The initial offset moves the container content right by a quarter of the screen width,
        // less a fixed pixel amount. Each later tab move shifts it by half a screen width.
        tabContainer.scrollBy(-Misc.getScreenWidth() / 4 + Misc.toPixels(6.333333333), 0);
        leftTabImage.setSelected(true);
        replyListView.setIsDark(false);
        replyListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        moreButton.setVisibility(View.GONE);
        // Found last, so nothing above uses it. It is first needed in the fetch callback, which
        // runs later.
        emptyView = (View) findViewById(R.id.emptyTxt);
    }

    /**
     * A clear request with no rows only shows a toast. Otherwise a dialog asks for confirmation
     * and clearReplies empties the list. The content text is set only for the reply tab.
     */
    private void showClearDialog(final String tabtype) {
        if (tabtype.equals(replyTabKey) && (null == replyItems || replyItems.size() < 1)) {
            Misc.showToastText("妹子，请手下留情吧，目前没有消息了");
        } else {
            final ButtonDialog dialog = new ButtonDialog(2);
            dialog.setTitleText(Misc.getString(R.string.btn_tip));
            if (tabtype.equals(replyTabKey)) {
                dialog.setContentText(Misc.getString(R.string.message_content_18));
            }
            dialog.setDialogCallbacks(new DialogListener() {
                @Override
                public View getCustomView() {
                    return null;
                }

                @Override
                public void onInit() {
                }

                @Override
                public void onConfirm() {
                    clearReplies();
                    dialog.dismiss();
                }

                @Override
                public void onCancel() {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

}
