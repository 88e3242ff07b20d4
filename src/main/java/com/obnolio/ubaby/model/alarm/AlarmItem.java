/*
 * Binds one reminder row of the alarm settings list to its view and saves the row's switch
 * changes. Constants give each reminder kind an id and a default time in minutes of the day. A
 * caller inflates the layout with getView and then calls setView, which finds the three TextViews,
 * wires the switch and fills in the texts; after that, the setters also update those views.
 * Tapping the switch flips isAble, writes the matching preference key and asks AlarmWarningLogic
 * to reschedule that kind, while a user-defined item instead hands its AlarmModel to
 * toggleSelfWarning.
 */
package com.obnolio.ubaby.model.alarm;

import android.content.Context;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.HomePageActivity;
import com.obnolio.ubaby.logic.alarm.AlarmWarningLogic;

public class AlarmItem{
	public static final int PeriodId = 135168;// 月经提醒
	public static final int YesuanId = 143360;
	public static final int EggId = 139264;//排卵
	public static final int TemperatureId = 147456;//体温提醒
	public static final int SelfWarningId = 151552;// 自定义预警ID
	public static final int WaterId = 155648;//补水
	public static final int WeightId = 159744;//体重
	public static final int SportId = 163840;//运动
	public static final int NutritionId = 167936;// 膳食营养
	public static final int CareId = 196608;// 关爱自己预警id
	public static final int VaccineId = 200704;// 疫苗预警
	public static final int LiveId = 204800;// 活动预警
	public static final int BabyRecipeId = 208896;// 食谱预警
	/**
	 * Default times are minutes of the day, so 7 * 60 + 30 is 450.
	 */
	public static final int DefaultPeriodTime = 7 * 60 + 30;// 默认的月经的时间7:30
	public static final int DefaultYesuanTime = 8 * 60;//default 8:00
	public static final int DefaultEggTime = 7 * 60 + 30;// 默认的排卵的时间7:30
	public static final int DefaultTemperatureTime = 7 * 60;// 默认的体温的时间7:00
	public static final int DefaultWeightTime = 8 * 60;//default 8:00
	public static final int DefaultSportTime = 15 * 60;//default 15:00
	public static final int DefaultNutritionTime = 15 * 60;// 默认的膳食营养的时间15:00
	public static final int DefaultCareTime = 8 * 60;//default 8:00
	/**
	 * Null until setView runs; the setters check for null so they can be called before binding.
	 */
	TextView tvTitle, tvTime, tvcontent;

	private AlarmModel model;

	private String title;// 标题
	private int time;// 时间 用法:eg. 1小时10分 用 70表示 7:00 用420表示
	private String content;// 内容
	private boolean isAble;// 是否激活
	private int id;// 唯一ID

	public AlarmModel getModel() {
		return model;
	}

	public void setModel(AlarmModel model) {
		this.model = model;
	}

	public AlarmItem(String title, int time, String content, boolean isAble, int id) {
		super();
		this.title = title;
		this.time = time;
		this.content = content;
		this.isAble = isAble;
		this.id = id;
	}

	/**
	 * Wraps a user-defined AlarmModel. The id is always SelfWarningId, and the content is the
	 * model's weekday string.
	 */
	public AlarmItem(AlarmModel model) {
		super();
		this.title = model.getTitle();
		this.content = model.getContent();
		this.isAble = model.isAble();
		this.id = SelfWarningId;
		this.time = model.getTime();
		this.model = model;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
		if (tvTitle != null) {
			tvTitle.setText(title);
		}
	}

	public int getTime() {
		return time;
	}

	/**
	 * 设置时间 
	 * 用法:eg. 1小时10分 用 70表示 
	 * 7:00 用420表示
	 */
	public void setTime(int time) {
		this.time = time;
		// Once bound, 450 shows as "(…07:30)". Water items show the everyday label plus the water
		// summary, and care items show a fixed label.
		if (tvTime != null) {
			String hour;
			String minute;
			int hours = getTime() / 60;
			int minutes = getTime() % 60;
			if (hours < 10) {
				hour = "0" + hours;
			} else {
				hour = hours + "";
			}
			if (minutes < 10) {
				minute = "0" + minutes;
			} else {
				minute = minutes + "";
			}

			if(getId() == WaterId){
				tvTime.setText(MiscUtils.getStringResource(R.string.everyday));
				// Replaces the content text with the water summary; tvcontent is non-null here
				// because setView assigns it together with tvTime.
				tvcontent.setText(AlarmWarningLogic.getInstance().getWaterSummary());
			}else if(getId() == CareId){
				tvTime.setText("到期提醒");
			}
			else {
				tvTime.setText("(" + MiscUtils.getStringResource(R.string.warning_time) + hour + ":" + minute + ")");
			}
		}
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
		if (tvcontent != null) {
			tvcontent.setText(content);
		}
	}

	public boolean isAble() {
		return isAble;
	}

	public void setAble(boolean isAble) {
		this.isAble = isAble;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
	
	public void click(View view){
		
	}

	public View getView(Context mContext) {
			return  inflate(mContext);
	}

	/**
	 * mView must contain title11, title12, title13 and setting_switch; a missing switch throws at
	 * setChecked.
	 */
	public void setView(final Context mContext, final View mView) {
		tvTitle = (TextView) mView.findViewById(R.id.title11);
		tvTime = (TextView) mView.findViewById(R.id.title12);
		tvcontent = (TextView) mView.findViewById(R.id.title13);
		final CheckedTextView ck = (CheckedTextView) mView.findViewById(R.id.setting_switch);
		ck.setChecked(isAble());

		ck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the checkbox and the flag together so they stay in step; each case then
				// stores the new value.
				ck.toggle();
				setAble(!isAble());
				switch (getId()) {
				// Period, temperature and weight all write "switch_period_warning", so one switch
				// changes the stored value for all three, yet only this item's kind is rescheduled
				// here.
				case PeriodId:
					PrefsHelper.putBoolean("switch_period_warning", isAble());
					AlarmWarningLogic.getInstance().schedulePeriodWarning();
					break;
				case EggId:
					PrefsHelper.putBoolean("switch_egg_warning", isAble());
					AlarmWarningLogic.getInstance().scheduleEggWarning();
					break;
				// Care also enables or disables every care entry and marks the home page index for
				// reload.
				case CareId:
					PrefsHelper.putBoolean("switch_care_warning", isAble());
					AlarmWarningLogic.getInstance().setAllCareEnabled(isAble());
					AlarmWarningLogic.getInstance().scheduleCareWarningsPregnant();
					HomePageActivity.needReloadIndex = true;
					break;
				case TemperatureId:// 体温提醒复用经期提醒开关
					PrefsHelper.putBoolean("switch_period_warning", isAble());
					AlarmWarningLogic.getInstance().scheduleTemperatureWarning();
					break;
				case YesuanId:
					PrefsHelper.putBoolean("switch_yesuan_warning", isAble());
					AlarmWarningLogic.getInstance().scheduleYesuanWarning();
					break;
				// Writes no preference; the stored state is left to toggleSelfWarning.
				case SelfWarningId:// 自定义
					AlarmWarningLogic.getInstance().toggleSelfWarning(getModel());
					break;
				case WaterId:
					PrefsHelper.putBoolean("switch_water_warning", isAble());
					AlarmWarningLogic.getInstance().setAllWaterEnabled(isAble());
					AlarmWarningLogic.getInstance().scheduleWaterWarning();
					break;
				case WeightId:// 体重复用经期开关
					PrefsHelper.putBoolean("switch_period_warning", isAble());
					AlarmWarningLogic.getInstance().scheduleWeightWarning();
					break;
				case SportId:// 运动复用运动预警开关
					PrefsHelper.putBoolean("switch_sport_warning", isAble());
					AlarmWarningLogic.getInstance().scheduleSportWarning();
					break;
				case NutritionId:// 膳食营养复用膳食营养开关
					PrefsHelper.putBoolean("switch_mutrition_warning", isAble());
					AlarmWarningLogic.getInstance().scheduleNutritionWarning();
					break;
				case BabyRecipeId:
					PrefsHelper.putBoolean("switch_babyrecipe_warning", isAble());
					AlarmWarningLogic.getInstance().scheduleBabyRecipeWarning();
					break;
				// Ids with no case, such as VaccineId and LiveId, only flip the in-memory flag.
				default:

					break;
				}
			}
		});
		// setTime runs last so that, for a water item, the summary replaces the content text set
		// just before.
		tvTitle.setText(getTitle());
		tvcontent.setText(getContent());
		setTime(getTime());
	}
	
	public View inflate(Context mContext){
		return MiscUtils.inflateView(getLayoutId());
	}
	
	/**
	 * This method is public and not final, so a subclass can return another layout for inflate.
	 */
	public int getLayoutId(){
		return R.layout.setalarm_item;
	}

}
