/*
 * Collects a new baby's avatar, nickname, sex, birthday and optionally a pregnancy start date,
 * then posts them with the avatar path and records pregnancy start and end events once the post
 * succeeds. Each picker dialog is built once in initViews. Each tap re-registers the dialog's
 * confirm listener before showing it. The birthday and start-time listeners, and havePregnantTime,
 * fill the shared datelines startTime, birthday, pregnancyEnd and replacedPregnancyEnd.
 * validateInput, the upload map and recordPregnancyStats then read those fields. Datelines are
 * yyyyMMdd numbers, as the birthday branch decodes them.
 */
package com.obnolio.ubaby.activity.user;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Pair;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import rx.Subscriber;

import com.obnolio.controller.apinew.remote.ForumApi;
import com.obnolio.controller.dialog.CustomViewDialog;
import com.obnolio.controller.rollingwheel.RollingWheelView;
import com.obnolio.controller.rollingwheel.text.ArrayWheelAdapter;
import com.obnolio.controller.utils.glide.GlideImageLoader;
import com.obnolio.controller.utils.glide.ImageRequestOptions;
import com.obnolio.dayima.v2.activity.forum.ModifyHeadPopMenu;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.NetworkUtils;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20;
import com.obnolio.ubaby.logic.event.PeriodData;
import com.obnolio.ubaby.logic.event2.BabyStandards;
import com.obnolio.ubaby.model.event.BabyInfoModel;
import com.obnolio.ubaby.utils.BabyDateUtils;
import com.obnolio.ubaby.utils.album.PregnancyEvents;
import com.obnolio.ubaby.utils.extend.DateCalendar;
import com.obnolio.ubaby.views.expicker.LocalDatePicker;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * All clickable views, including those in the optional extra baby row, route to onClick, which
 * branches on view id.
 */
public class BabyIncreaseActivity extends Main implements View.OnClickListener{
	RollingWheelView sexPicker;
	LocalDatePicker birthdayPicker,pregnancyPicker;
	LinearLayout totalLayout;
	View exPregnantLayout;
	RelativeLayout addMoreLayout;
	ImageView babyIcon,subBabyIcon;
	TextView 
	nameText,subNameText,sexText,subSexText,birthdayText,subBirthdayText,startTimeText;
	String iconPath;
	CustomViewDialog nickDialog,birthdayDialog,sexDialog,startTimeDialog;
	View birthdayView,sexView,nickView,startTimeView;
	EditText nickEdit;
	final  String[] sexNames={"小王子","小公主"};
	/**
	 * Each pair is a (start, end) dateline. The birthday check treats the last pair as the latest
	 * pregnancy and index 0 as the earliest.
	 */
	ArrayList<Pair<Long,Long>> dateRanges = null;//孕次的时间段
	/**
	 * -1 means no sex has been chosen; validateInput rejects any negative value.
	 */
	private int babySex = -1;
	private String nickName;
	/**
	 * addMoreEnabled lets the extra baby row be inflated only once.
	 */
	boolean addMoreEnabled = true , ready = true;
	/**
	 * Only the branch with no stored pregnancy ranges sets this; the pregnancy start dialog
	 * measures against it.
	 */
	private long birthDateline = 0;
	/**
	 * Both are posted to the server. A birthday of 0 means none has been confirmed yet.
	 */
	private long   startTime = 0 ,birthday = 0;
	/**
	 * Nonzero only when a birthday falls one day after the latest pregnancy end.
	 * recordPregnancyStats then writes that old end with flag "0".
	 */
	private long replacedPregnancyEnd = 0;
	private long pregnancyEnd = 0;
	
	private boolean dateValid = true;
	/**
	 * Maps a stored baby's birthday dateline to its id. It is filled lazily by loadBabyRecords.
	 */
	final HashMap<Long, Long> babyIdByBirthday = new HashMap<Long, Long>();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.initTitleBar(true ,"添加宝宝");
		initViews();
	}
	/**
	 * The three date and sex dialogs are inflated here and reused on every tap. The sex wheel is
	 * non-cyclic and starts on index 0.
	 */
	public void initViews() {
		nickView = MiscUtils.inflateView(R.layout.dialog_editext);
		nickDialog=new CustomViewDialog(this, nickView, MiscUtils.getStringResource(R.string.setubaby_1),MiscUtils.getStringResource(R.string.setubaby_2),"请输入宝宝昵称" ,false,false);
		nickEdit= (EditText)nickView.findViewById(R.id.nick);
		
		birthdayView = MiscUtils.inflateView(R.layout.setuser_info_data_picker_birthday);
		birthdayDialog = new CustomViewDialog(
				this, birthdayView, MiscUtils.getStringResource(R.string.setubaby_1),
				MiscUtils.getStringResource(R.string.setubaby_2),"请选择您宝宝的生日", false, false);
		birthdayPicker = (LocalDatePicker)birthdayView.findViewById(R.id.txtBirthdayPeriod);
		sexView= MiscUtils.inflateView(R.layout.calendar_event_txt_data);
		sexDialog=new CustomViewDialog(this,sexView,MiscUtils.getStringResource(R.string.setubaby_1),MiscUtils.getStringResource(R.string.setubaby_2),"请选择您宝宝的性别",false,false);
		sexPicker=(RollingWheelView)sexView.findViewById(R.id.dataPicker);
		sexPicker.setViewAdapter(new ArrayWheelAdapter(this, sexNames));
		sexPicker.setCurrentItem(0);
		sexPicker.setCyclic(false);
		//头像 名称 等设置
		totalLayout=(LinearLayout)this.findViewById(R.id.linearTotal);
		addMoreLayout=(RelativeLayout)this.findViewById(R.id.addMoreBaby);
		babyIcon=(ImageView)this.findViewById(R.id.babyIcon);
		nameText=(TextView)this.findViewById(R.id.userBirthdayName);
		sexText=(TextView)this.findViewById(R.id.userBabySex);
		birthdayText=(TextView)this.findViewById(R.id.userBirthday);
		babyIcon.setOnClickListener(this);
		nameText.setOnClickListener(this);
		sexText.setOnClickListener(this);
		birthdayText.setOnClickListener(this);
		addMoreLayout.setOnClickListener(this);
		findViewById(R.id.addBabyBtn).setOnClickListener(this);
		//宝宝出生时间 -怀孕时间
		exPregnantLayout = this.findViewById(R.id.exPregnantRl);
		startTimeText = (TextView)this.findViewById(R.id.babyStartTime);
		startTimeText.setOnClickListener(this);
		startTimeView = MiscUtils.inflateView(R.layout.setuser_info_data_picker_birthday);
		startTimeDialog=new CustomViewDialog(this, startTimeView, MiscUtils.getStringResource(R.string.setubaby_1),MiscUtils.getStringResource(R.string.setubaby_2),"请选择您怀孕的日期", false, false);
		pregnancyPicker = (LocalDatePicker)startTimeView.findViewById(R.id.txtBirthdayPeriod);
	}
	/**
	 * Points the sub* fields at the extra row's views and gives them this same listener. Their
	 * clicks then dispatch by the same ids as the main row.
	 */
	public void initBaseView(View v){
		subBabyIcon=(ImageView)v.findViewById(R.id.babyIcon);
		subNameText=(TextView)v.findViewById(R.id.userBirthdayName);
		subSexText=(TextView)v.findViewById(R.id.userBabySex);
		subBirthdayText=(TextView)v.findViewById(R.id.userBirthday);
		subBabyIcon.setOnClickListener(this);
		subNameText.setOnClickListener(this);
		subSexText.setOnClickListener(this);
		subBirthdayText.setOnClickListener(this);
		
	}
	@Override
	public void onClick(View v) {
		final int id=	v.getId();
		//头像
		if(id == R.id.babyIcon){
			pickAvatar();
		}
		//昵称
		if(id==R.id.userBirthdayName){
			nickDialog.setPositiveListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String nick = nickEdit.getText().toString();
				// An empty nickname or one longer than 8 characters only shows a message. The
				// dialog stays open, and nickName keeps its earlier value.
				if (TextUtils.isEmpty(nick)) {
					MiscUtils.logResourceDetail(R.string.setubaby_nick_error_2);
				} else if (nick.length() > 8) {
					MiscUtils.logResourceDetail(R.string.setubaby_nick_error_1);
				} else {
					nickName = nick;
					if (nameText.getText().equals(nick)) {
						nickDialog.cancel();
					} else {
						nameText.setText(nick);
						nickDialog.cancel();
					}
				}
			}
			});
			nickDialog.show();
		}
		//性别
		if(id==R.id.userBabySex){
			sexDialog.setPositiveListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				int currentNum = sexPicker.getCurrentItem();
				// The default boy or girl icon replaces the avatar only when no uploaded avatar
				// path exists yet.
				boolean doReplaceIcon=TextUtils.isEmpty(iconPath);
				// Wheel index 0 maps to sexNames[0] and any other index to sexNames[1]; the index
				// itself is what gets posted.
				babySex = currentNum; 
				if(currentNum==0){
					sexText.setText(sexNames[0]);
					if(doReplaceIcon){
						babyIcon.setBackgroundResource(R.drawable.add_icon_boy);
					}
				}else{
					if(doReplaceIcon){
						babyIcon.setBackgroundResource(R.drawable.add_icon_girl);
					}
					sexText.setText(sexNames[1]);
				}
				sexText.setSelected(true);
				sexDialog.cancel();
			}
		});
			sexDialog.show();
		}
		//宝宝的出生日期
		if(id==R.id.userBirthday){
			birthdayDialog.setPositiveListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Time t = new Time();
				dateRanges =CalendarLogic20.getPregnancyRanges();
				// Time.set takes day, month, year with a zero-based month. toMillis is divided
				// down to seconds to compare with today's start.
				t.set(birthdayPicker.getDay(),birthdayPicker.getMonth(), birthdayPicker.getYear());
				long dateline = 0;
				long birthdayDate = t.toMillis(false) / 1000;
				long todayDate = DateCalendar.getTodayStartTime();
				if(birthdayDate < 1){
					MiscUtils.logMessage("请选择合理的生日时间哦~");
				}else if(birthdayDate > todayDate){
					MiscUtils.logMessage("您选择的生日大于今天了哦~");
				}else{
					// The month is shifted to one-based and zero-padded for display, so March 5
					// shows as 03/05.
					int month = birthdayPicker.getMonth()+1;
					int day = birthdayPicker.getDay();
					String lastMonth = month < 10 ? "0"+month : month+"";
					String lastDay = day < 10 ? "0"+day : day+"";
					// With no stored pregnancies, the pregnancy start is inferred as 280 days
					// before the birthday, and the start-time row is hidden.
					if(dateRanges == null || dateRanges.size() == 0){
						dateline = CalendarLogic20.toDateline(birthdayDate);
						long lastTime = CalendarLogic20.addDays(dateline,-280);//怀孕时间自动推断
						birthDateline = dateline;
						Time mTime = new Time();
						// Decodes the yyyyMMdd dateline: 20230609 gives year 2023, month 6, day 9.
						// Parsing it back to millis lets the pregnancy picker be preset through
						// Time's zero-based month.
						int month2 = (int)(lastTime%10000/100);
						int day2 = (int)(lastTime%100);
						int year2 = (int)(lastTime/10000);
						String lasttime = year2+"-"+month2+"-"+day2;
						long millis =  BabyDateUtils.parseMillis(lasttime, "yyyy-MM-dd");
						mTime.set(millis);
						pregnancyPicker.setDate(mTime.year,mTime.month,mTime.monthDay,null);
						String lastMonth2 = month2 < 10 ? "0"+month2 : String.valueOf(month2);
						String lastDay2 = day2 < 10 ? "0"+day2 : String.valueOf(day2);
						startTime = lastTime;
						startTimeText.setText(year2+"/"+lastMonth2+"/"+lastDay2);
						exPregnantLayout.setVisibility(View.GONE);//不需要填充怀孕时间信息
						
						birthday = dateline;
						// Without earlier ranges, the pregnancy is taken to end on the birthday
						// itself.
						pregnancyEnd = birthday;
						birthdayText.setText(
								birthdayPicker.getYear() + "/"  + lastMonth + "/" + lastDay);
						birthdayText.setSelected(true);
						birthdayDialog.cancel();
						dateValid = false ;
						return;
					}
					dateValid = true ;
					dateline = CalendarLogic20.toDateline(birthdayDate);//生日
					int  maximum = dateRanges.size();
					// Start from the latest stored pregnancy; the search below may step back to an
					// earlier one.
					long maxPregancyEnd = dateRanges.get(maximum - 1).second;
					long mixStart = dateRanges.get(maximum - 1).first;
					long todayDateline = CalendarLogic20.getTodayDateline();
					loadBabyRecords();//查询宝宝信息
					// A stored baby with the same birthday lets the pregnancy check continue. If
					// none exists and the latest pregnancy ends today or later with the birthday
					// after its start, a baby must already exist on that end date; otherwise the
					// tap stops with a prompt.
					Long findId = babyIdByBirthday.get(dateline);//这条生日是去已存在
					if(findId == null || findId <= -1){
						if((maxPregancyEnd > todayDateline || maxPregancyEnd == todayDateline) && dateline > mixStart){
							findId = babyIdByBirthday.get(maxPregancyEnd);
							if(findId == null || findId <= -1){
								MiscUtils.logObjectDetail("宝宝出生了?需要切换模式哦~");
								return;
							}
						}
					}
					// The birthday is earlier than the latest end, and not the same day or the day
					// next to it, so an earlier bracketing range is looked up.
					if(dateline <= maxPregancyEnd && dateline != maxPregancyEnd && Math.abs(CalendarLogic20.daysBetween(maxPregancyEnd, dateline)) != 1){//非相邻
							// A birthday before the earliest stored start gets synthetic bounds of
							// 360 and 640 days back from the birthday.
							if(dateline < dateRanges.get(0).first){
								mixStart = CalendarLogic20.addDays(dateline,-360);//前推一个孕次
								maxPregancyEnd = CalendarLogic20.addDays(dateline,-640);//结束时间
							}else{
								// Walks backwards. For range i, the candidate is range i-1. The
								// walk stops when the birthday is before range i's start and is
								// on, next to, or after range i-1's end.
								for (int i = maximum - 1; i > -1;--i) {
									long nextStart = dateRanges.get(i).first;
									if(i != 0){
										maxPregancyEnd = dateRanges.get(i - 1).second;
										mixStart = dateRanges.get(i - 1).first;
									}else{
										// Reaching index 0 zeroes both bounds, which the check
										// below reports as conflicting data.
										maxPregancyEnd = 0;
										mixStart = 0 ;
									}
									long spcieDate = Math.abs(CalendarLogic20.daysBetween(maxPregancyEnd, dateline));
									if((dateline <= nextStart && nextStart != dateline) && (spcieDate == 1 || spcieDate == 0 || dateline > maxPregancyEnd)){
										break;
									}
								}
								if(mixStart == 0 || maxPregancyEnd == 0){
									MiscUtils.logObjectDetail("怀孕数据有冲突,请删除后重新添加!");
									return ;
								}
							}
						}
					// The birthday text and dialog close only on success; a rejected date leaves
					// the dialog open for another choice.
					if(havePregnantTime(mixStart , maxPregancyEnd,dateline)){//怀孕日期验证通过
						birthdayText.setText(
								birthdayPicker.getYear() + "/"  + lastMonth + "/" + lastDay);
						birthdayText.setSelected(true);
						birthdayDialog.cancel();
					}
				}
			}
			
		});
			birthdayDialog.show();
		}
		//怀孕时间
		if(id==R.id.babyStartTime){
			startTimeDialog.setPositiveListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Time t = new Time();
				t.set(pregnancyPicker.getDay(),pregnancyPicker.getMonth(), pregnancyPicker.getYear());
				// The same seconds conversion as the birthday dialog; values below 1 or after
				// today are rejected.
				long Date1 = t.toMillis(false) / 1000;
				long Date2 = DateCalendar.getTodayStartTime();
				if (Date1 < 1) {
					MiscUtils.logMessage("请选择合理的怀孕时间哦~");
				}else if(Date1 > Date2){
					MiscUtils.logMessage("您选择的怀孕时间大于今天了哦~");
				}else{
					long dateline = CalendarLogic20.toDateline(Date1);//yyyyMMDD
					if(dateline >  birthDateline){
						MiscUtils.logMessage("您选择的怀孕时间大于宝宝出生日期了哦~");
					}else{
						// The gap from pregnancy start to birth must be 180 to 360 days inclusive,
						// or the choice is refused.
						long time = CalendarLogic20.daysBetween(dateline,birthDateline);
						if(time > 360 || time < 180){
							MiscUtils.logMessage("您选择的怀孕时间不合理哦~");
						}else{
							startTime = dateline;//怀孕时间
							birthday = birthDateline;
							startTimeDialog.cancel();
						}
					}
				}
			}
		});
		startTimeDialog.show();
		}
		//添加宝宝
		if(id == R.id.addMoreBaby){
			// Inflates and appends the extra baby row on the first tap only.
			if (addMoreEnabled) {
				View itemView=MiscUtils.inflateView(R.layout.setuserbabyinfo);
				initBaseView(itemView);
				totalLayout.addView(itemView);
				addMoreEnabled = false;
			}
		}	
		//完成按钮
		if(id == R.id.addBabyBtn){
			// Nothing is posted until sex, nickname and birthday pass validateInput.
			if(validateInput()){
				Subscriber subCallback=new Subscriber() {
					@Override
					public void onNext(Object t) {
						// The result is cast to JSONObject, so onNext expects that type from the
						// API.
						JSONObject json=(JSONObject) t;
						saveSuccess(json);
					}

					@Override
					public void onCompleted() {
					}

					@Override
					public void onError(Throwable e) {
						MiscUtils.logObjectDetail("上传失败,请重试!");
					}
					//成功之后
					public void saveSuccess(JSONObject result){
						//新建孕次
						recordPregnancyStats();
						MiscUtils.logObjectDetail("宝宝信息保存成功!");
						// Returns result code 48 to the caller before closing, and only after the
						// pregnancy events are written.
						BabyIncreaseActivity.this.setResult(48);
						BabyIncreaseActivity.this.finish();
					}
				};
				
				// All values are sent as strings; iconPath is passed separately as the avatar
				// file.
				HashMap<String, String>map=new HashMap<String, String>();
				map.put("startTime", String.valueOf(startTime));
				map.put("babyBirthday", String.valueOf(birthday));
				map.put("babySex", String.valueOf(babySex));
				map.put("babyName", nickName);
				ForumApi.getInstance().postContent(subCallback, map,iconPath);
			}
		}
	}
	
	// 修改怀孕时间
	private void recordPregnancyStats(){
		// Writes the pregnancy start and end with flag "1". A replaced earlier end is written
		// again with flag "0".
		PregnancyEvents.insertEvent(PeriodData.PeriodType.PREGNANT_ST.getId(), "1", startTime);
		PregnancyEvents.insertEvent(PeriodData.PeriodType.PREGNANT_END.getId(), "1", pregnancyEnd);
		if(replacedPregnancyEnd != 0)
			PregnancyEvents.insertEvent(PeriodData.PeriodType.PREGNANT_END.getId(), "0", replacedPregnancyEnd);
	}
	
	private void loadBabyRecords(){
		// Queries only while the map is empty, so the first load is reused for later checks. For
		// duplicate birthdays, the last record read wins.
		if(babyIdByBirthday.size() <= 0){
			ArrayList<BabyInfoModel> datas = BabyStandards.getInstance().queryBabyInfos(null);
			if (datas != null && datas.size() !=0) {
				int nums = datas.size();
				for(int i = 0; i < nums; ++i){
					BabyInfoModel model = datas.get(i);
					babyIdByBirthday.put(model.babyBirthday, (long)model.bid);
				}
			}	
		}
	}
	/**
	 * Returns true after setting the shared datelines, or shows a message and returns false. dot
	 * is the day count from the bracketing end to the birthday, positive when the birthday is
	 * later.
	 */
	private  boolean havePregnantTime(long mixStart , long maxPregancyEnd,long dateline){
//		手动日期输入 -后台判断怀孕和生产时间
		replacedPregnancyEnd = 0;
			long dot = CalendarLogic20.daysBetween(maxPregancyEnd, dateline);
			// The birthday is the day after the pregnancy end. The pregnancy keeps its start and
			// its end moves to the birthday, unless a baby already sits on the day before that
			// end.
			if(dot == 1){
				loadBabyRecords();
				long newTime = CalendarLogic20.addDays(maxPregancyEnd,-1);
				Long onceRecord = babyIdByBirthday.get(newTime);
				if(onceRecord == null || onceRecord <= -1){
					startTime = mixStart;
					birthday = dateline;
					pregnancyEnd = dateline;
					replacedPregnancyEnd = maxPregancyEnd;//需要修改之前的结束日期
				}else{
					MiscUtils.logObjectDetail("选择的生日有问题,可能是多胞胎数据引起的哦,请修改~");
					return  false;
				}
			}else if(dot == -1 ){
				loadBabyRecords();
				long newTime = CalendarLogic20.addDays(maxPregancyEnd,1);
				Long onceRecord = babyIdByBirthday.get(newTime);
				if(onceRecord == null || onceRecord <= -1){
					startTime = mixStart;
					birthday = dateline;
					pregnancyEnd = maxPregancyEnd;
				}else{
					MiscUtils.logObjectDetail("选择的生日有问题,可能是多胞胎数据引起的哦,请修改~");
					return  false;
				}
			}else if(dot == 0){
				startTime = mixStart;
				birthday = dateline;
				pregnancyEnd = maxPregancyEnd;
			}else if(dot < 180){
				MiscUtils.logObjectDetail("距离上次怀孕结束时间太近哦~");
				return false;
			}else if(dot > 280){
				long lastTime = CalendarLogic20.addDays(dateline,-280);
				startTime = lastTime;
				birthday = dateline;
				pregnancyEnd = dateline;
			}else{
				// For 180 to 280 days, the pregnancy starts the day after the previous end. With
				// an end of 20240101 and a birthday 200 days later, startTime becomes 20240102.
				long lastTime = CalendarLogic20.addDays(maxPregancyEnd,1);
				startTime = lastTime;
				birthday = dateline;
				pregnancyEnd = dateline;
			}
		return true;
	}
	
	//判断数据输入是否完好
	private boolean validateInput(){
		boolean result = false;
		// Checks run in order sex, name, birthday, so only the first missing field is reported.
		if(babySex < 0){
			result = false;
			MiscUtils.logMessage("请填写一下宝宝性别!");
		}else if(TextUtils.isEmpty(nickName)){
			result = false;
			MiscUtils.logMessage("请填写一下宝宝名字!");
		}else if(birthday == 0){
			result = false;
			MiscUtils.logMessage("请填写宝宝的生日哦!");
		}else
			result = true;
		return result;
	}
	//宝宝头像上传
	private void pickAvatar() {
		// A network state of -1 stops the picker with a message before anything launches.
		if (NetworkUtils.getNetworkState(getContext()) == -1) {
			MiscUtils.logObjectDetail(MiscUtils.getStringResource(R.string.setubaby_74));
			return;
		}
		Intent intent = new Intent();
		intent.setClass(BabyIncreaseActivity.this, ModifyHeadPopMenu.class);
		intent.putExtra("exUpload", "exUpload");
		// Request code 34 is matched in onActivityResult to read the chosen image.
		BabyIncreaseActivity.this.launchForResult(intent, 34);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == 34){
			// Only result code 8 carries a new avatar; any other result leaves the current icon
			// unchanged.
			if (resultCode == 8) {
				String iconthumPath = data.getStringExtra("iocnPath");
				ImageRequestOptions options = ImageRequestOptions.toBuilder(GlideImageLoader.defaultOptions)
				.setDontAnimate(true)
				.placeholder(Integer.valueOf(R.drawable.group_default_avatar))
				.build();
				// An empty returned path reloads the existing iconPath. Otherwise the new file is
				// shown and kept, which also stops later sex changes from swapping in the default
				// icon.
				if(TextUtils.isEmpty(iconthumPath)){
					GlideImageLoader.load(babyIcon, iconPath, options, null);
				}else {
					GlideImageLoader.load(babyIcon, new File(iconthumPath), options, null);
					iconPath = iconthumPath;
				}
			}
		}
		// super is still called for every request code, including 34.
		super.onActivityResult(requestCode, resultCode, data);
	}
}
