/*
 * Lets the user edit one baby's profile (nickname, avatar, birthday, sex, and birth height, weight
 * and head size) as a list of setting rows, each opening a reusable picker dialog. Loaded values
 * sit in the original* fields and edits go into the new* fields and pendingEventValues, so nothing
 * is stored until the save button runs. onCreate reads the model, then initLayout builds the
 * dialogs, loads stored data and builds the rows, in that order. Saving may first shift the
 * birthdays of sibling babies that share this pregnancy start. It then posts this baby's fields,
 * and only that post's success handler writes local events and birthday updates, sets the result
 * and closes the screen.
 */
package com.obnolio.ubaby.activity.user;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Pair;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import rx.Subscriber;

import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.apinew.remote.ForumApi;
import com.obnolio.controller.dialog.CustomViewDialog;
import com.obnolio.controller.rollingwheel.RollingWheelView;
import com.obnolio.controller.rollingwheel.text.ArrayWheelAdapter;
import com.obnolio.dayima.v2.activity.forum.ModifyHeadPopMenu;
import com.obnolio.libcore.libui.rollingwheel.adapter.NumericWheelAdapter;
import com.obnolio.libcore.database.Row;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.NetworkUtils;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.logic.alarm.AlarmWarningLogic;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20;
import com.obnolio.ubaby.logic.event.PeriodData;
import com.obnolio.ubaby.logic.event2.BabyEventDb;
import com.obnolio.ubaby.logic.event2.BabyRecordCache;
import com.obnolio.ubaby.logic.event2.BabyStandards;
import com.obnolio.ubaby.logic.event2.FeedRecordLogic;
import com.obnolio.ubaby.model.event.BabyInfoModel;
import com.obnolio.ubaby.model.event.UserEvent;
import com.obnolio.ubaby.model.setting.SettingAdapter;
import com.obnolio.ubaby.model.setting.SettingItem;
import com.obnolio.ubaby.utils.DateTextUtils;
import com.obnolio.ubaby.utils.album.PregnancyEvents;
import com.obnolio.ubaby.utils.extend.DateCalendar;
import com.obnolio.ubaby.views.expicker.LocalDatePicker;
import com.obnolio.ubaby.views.tabs.TabIndexPageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BabyInfoActivity extends Main {
	private View birthdayPickerView;
	private LocalDatePicker birthdayPicker;
	private View weightPickerView;

	private RollingWheelView heightWheel;
	private View heightPickerView;
	private RollingWheelView weightIntWheel;
	private RollingWheelView weightDecimalWheel;

	private RollingWheelView headWheel;
	private RollingWheelView headDecimalWheel;
	private View headPickerView;

	private RollingWheelView sexWheel;
	private View sexPickerView;
	/**
	 * Holds the measurement strings the height, weight and head rows display. loadBabyData fills
	 * it from stored events, falling back to preferences for height and weight, and the picker
	 * confirm handlers overwrite it.
	 */
	private BabyRecordCache.BabyRecords.BabyProfile measureRecord;

	private View nickEditView;

	/**
	 * Maps an event type code to its value string for the height, weight and head pickers. A later
	 * pick of the same measurement replaces the earlier one, and the map is written to the event
	 * store only after the upload succeeds.
	 */
	private Map<Long, String> pendingEventValues = Collections.synchronizedMap(new HashMap<Long, String>());

	private ListView listView = null;
	private SettingAdapter settingAdapter = null;
	private ArrayList<SettingItem> settingItems = new ArrayList<SettingItem>();

	// 新手段生日
	private long newPregnancyStart = 0;
	/**
	 * A zero in either new pregnancy bound means it was not changed, so uploadBabyInfo sends the
	 * original start and skips that pregnancy event pair.
	 */
	private long newPregnancyEnd = 0;
	// 老孕段生日
	private long originalPregnancyStart = 0;
	/**
	 * Taken from the pregnancy period whose start equals originalPregnancyStart, or the original
	 * birthday when no period matches.
	 */
	private long originalPregnancyEnd = 0;
	// 老宝宝生日
	private long originalBirthday = 0;
	// 新宝宝生日
	private long newBirthday = 0;
	/**
	 * Stays -1 until loadBabyData copies the model's sex; newSex stays -1 until the sex picker is
	 * confirmed, and the upload then falls back to originalSex.
	 */
	private int originalSex = -1;
	// 新宝宝性别
	private int newSex = -1;
	// 宝宝新昵称
	private String newName;
	// 宝宝新头像本地地址
	private String newIconPath = null;
	// 宝宝老昵称
	private String originalName;
	// 宝宝老头像网络地址
	private String headIcon;
	/**
	 * Pairs of (start, end) datelines for the user's pregnancies, used by isInPregnancyRange to
	 * reject birthdays that would overlap another pregnancy.
	 */
	private ArrayList<Pair<Long, Long>> pregnancyPeriods = null;
	/**
	 * Other babies whose startTime equals this baby's, meaning the same pregnancy. The list is
	 * null when there are none and is created only when the first match is added, so a non-null
	 * list is never empty.
	 */
	private ArrayList<BabyInfoModel> siblingBabies = null;

	private BabyInfoModel babyInfo = null;
	private UserEvent heightEvent = null;// 身高
	private UserEvent weightEvent = null;// 体重
	private UserEvent headEvent = null;// 头围

	/**
	 * A wheel position is used directly as the sex code, so position 0 saves 0 and position 1
	 * saves 1, matching the labels in the sex row's setView.
	 */
	final String sexOptions[] = new String[] { "小王子", "小公主" };

	/**
	 * Built once in initPickers and reused. Each row click installs a fresh positive listener,
	 * replacing the one from the previous click.
	 */
	private CustomViewDialog nickDialog;
	private CustomViewDialog birthdayDialog;
	private CustomViewDialog weightDialog;
	private CustomViewDialog heightDialog;
	private CustomViewDialog headDialog;
	private CustomViewDialog sexDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		babyInfo = (BabyInfoModel) getIntent().getSerializableExtra("babyinfodata");
		// Every later step reads babyInfo, so the screen closes at once without this extra.
		if (babyInfo == null) {
			finish();
			return;
		}

		// Falls back to a resource string as the title when the baby has no name.
		setupTitle(
				true,
				TextUtils.isEmpty(babyInfo.babyName) ? MiscUtils
						.getString(R.string.activity_setpregnantinfo_title_1) : babyInfo.babyName);
		// Must exist before loadBabyData writes measurement values into it.
		if (null == measureRecord) {
			measureRecord = new BabyRecordCache.BabyRecords.BabyProfile();
		}
		
		initLayout();
	}
		

	
	/**
	 * The order matters: the dialogs and wheels must exist before rows render, and loadBabyData
	 * must run before buildSettingItems because the avatar row reads headIcon and originalSex when
	 * it is constructed.
	 */
	private void initLayout() {
		listView = (ListView) findViewById(R.id.listView);

		if (settingAdapter == null) {
			settingAdapter = new SettingAdapter(settingItems, this);
			listView.setAdapter(settingAdapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

					// Subtracts header views so the position indexes settingItems directly.
					settingAdapter.getItem(position - listView.getHeaderViewsCount()).onClick(view);
				}
			});

		}

		initPickers();
		
		loadBabyData();
		buildSettingItems();
		
		setRightButton("保存", 0, new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				saveBabyInfo();
			}
		});

	}
	
	
	

	/**
	 * The offset is the signed day count from the original to the new birthday. For example,
	 * moving a birthday 3 days earlier gives -3, and each sibling's birthday is shifted by the
	 * same -3 days. If any shifted sibling birthday lands after today, nothing is sent and a hint
	 * message is shown.
	 */
	private void saveBabyInfo(){
		if (!NetworkUtils.isNetworkAvailable()) {
			MiscUtils.logObjectDetail(MiscUtils.getString(R.string.setubaby_74));
			return;
		}
		
		long offset = CalendarLogic20.daysBetween(originalBirthday, newBirthday);
		long todayDateline = CalendarLogic20.getTodayDateline();
		
		// Goes straight to the single-baby upload when there are no siblings, no new birthday, or
		// a new birthday on the same day as the original.
		if(siblingBabies == null || siblingBabies.size() <= 0 || newBirthday <= 0 || (0 == offset)){
			uploadBabyInfo();
			return;
		}
		
		int count = siblingBabies.size();
		boolean isSuccess = true;
		BabyInfoModel babyInfoModel = null;

		JSONArray serverBabyInfoArray = new JSONArray();
		JSONArray localBabyInfoArray = new JSONArray();
		
		for (int i = 0; i < count; ++i) {
			babyInfoModel = siblingBabies.get(i);
			
			// The sibling models keep their loaded values, so a save tried again shifts from them
			// once more rather than from an earlier try's result.
			long startTime = (newPregnancyStart != 0) ? newPregnancyStart : babyInfoModel.startTime;

			long oldBabyBirthday = siblingBabies.get(i).babyBirthday;
			long babyBirthday = CalendarLogic20.addDays(oldBabyBirthday, offset);
			if(babyBirthday > todayDateline){
				isSuccess = false;
				break;
			}
			
			// The server entry carries id, start and birthday. The local entry also carries the
			// old birthday for the modifyBabyBirthday request.
			JSONObject jsonServer = new JSONObject();
			try {
				jsonServer.put("id", String.valueOf(babyInfoModel.bid));
				jsonServer.put("startTime", String.valueOf(startTime));
				jsonServer.put("babyBirthday", String.valueOf(babyBirthday));
				   
				JSONObject jsonLocal = new JSONObject();
				jsonLocal.put("babyId", String.valueOf(babyInfoModel.bid));
				jsonLocal.put("babyBirthday", String.valueOf(babyBirthday));
				jsonLocal.put("oldBabyBirthday", String.valueOf(oldBabyBirthday));
				localBabyInfoArray.put(jsonLocal);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			serverBabyInfoArray.put(jsonServer);
		}
		
		// Both sibling requests are sent together. This baby's own upload starts only from the
		// server call's onNext, while the modifyBabyBirthday call is given no callback and does
		// not wait on it.
		if(isSuccess){
			Subscriber subscriber = new Subscriber() {

				@Override
				public void onNext(Object rt) {
					handleResult((JSONObject)rt);
				}

				@Override
				public void onCompleted(){
				}

				@Override
				public void onError(Throwable rt) {					
					MiscUtils.logObjectDetail("上传失败,请重试!");
				}
				
				
				// The content of the result is not inspected; any onNext is treated as success.
				public void handleResult(JSONObject result){
					uploadBabyInfo();
				}
			};
			
			
			HashMap<String, String> requestParamMap = new HashMap<String, String>();
			requestParamMap.put("listBean", serverBabyInfoArray.toString());
			ForumApi.getInstance().loadDiaryList(subscriber, requestParamMap);
			
			
			requestParamMap = new HashMap<String, String>();
			requestParamMap.put("babyBirthInfoList", localBabyInfoArray.toString());
			ApiClient.getInstance().requestAsync("user@babyPhotos", "modifyBabyBirthday", requestParamMap, null);
			
			
		}else{
			MiscUtils.logObjectDetail("宝宝生日设置的有问题,可以尝试在宝宝档案中删除无用的信息哦!");
		}
		
	
	}
	
	
	/**
	 * Each field sends its new value when one was set and the original otherwise. newIconPath
	 * stays null unless an avatar was picked in onActivityResult.
	 */
	private void uploadBabyInfo() {
		Subscriber subscriber = new Subscriber() {

			@Override
			public void onNext(Object rt) {
				handleResult((JSONObject)rt);
			}

			@Override
			public void onCompleted(){
				
			}
			
			@Override
			public void onError(Throwable rt) {
				MiscUtils.logObjectDetail("上传失败,请重试!");
			}
			
			
			public void handleResult(JSONObject result){
				// Measurements are saved against the new birthday when one was chosen, otherwise
				// the original, keyed by this baby's id.
				if (pendingEventValues.size() > 0) {

					FeedRecordLogic.defaultBabyFilter().saveEvents(pendingEventValues,
							(newBirthday > 0) ? newBirthday : originalBirthday,
							String.valueOf(babyInfo.bid));
				}

				// Records the old bound with flag "0" and then the new bound with flag "1" for the
				// same period type. The end bound below does the same.
				if (0 != newPregnancyStart) {
					PregnancyEvents.insertEvent(PeriodData.PeriodType.PREGNANT_ST.getId(), "0",
							originalPregnancyStart);
					PregnancyEvents.insertEvent(PeriodData.PeriodType.PREGNANT_ST.getId(), "1",
							newPregnancyStart);
				}

				if (0 != newPregnancyEnd) {
					PregnancyEvents.insertEvent(PeriodData.PeriodType.PREGNANT_END.getId(), "0",
							originalPregnancyEnd);
					PregnancyEvents.insertEvent(PeriodData.PeriodType.PREGNANT_END.getId(), "1",
							newPregnancyEnd);
				}

				// These side effects run only on a real birthday change. Vaccine warnings are
				// refetched for the id FeedRecordLogic reports as current, which is not read from
				// babyInfo.
				if (0 != newBirthday && newBirthday != originalBirthday) {
					TabIndexPageView.forceUpdate = true;
					AlarmWarningLogic.getInstance().fetchVaccineWarnings(
							String.valueOf(FeedRecordLogic.defaultBabyFilter().getCurrentBabyId()), null);

					try {
						JSONArray jsonArray = new JSONArray();

						JSONObject jsonObject = new JSONObject();
						jsonObject.put("babyId", String.valueOf(babyInfo.bid));
						jsonObject.put("babyBirthday", String.valueOf(newBirthday));
						jsonObject.put("oldBabyBirthday", String.valueOf(originalBirthday));
						jsonArray.put(jsonObject);

						HashMap<String, String> params = new HashMap<String, String>();
						params.put("babyBirthInfoList", jsonArray.toString());
						ApiClient.getInstance().requestAsync("user@babyPhotos", "modifyBabyBirthday",
								params, null);

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				MiscUtils.logObjectDetail("宝宝信息保存成功!");
				// Result code 48 tells the caller the profile was saved; it is set only on this
				// success path.
				setResult(48);
				finish();
			}
		};

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("id", String.valueOf(babyInfo.bid));
		if(newPregnancyStart != 0){
			params.put("startTime", String.valueOf(newPregnancyStart));
		}else{
			params.put("startTime", String.valueOf(originalPregnancyStart));
		}
		
		if(newBirthday != 0){
			params.put("babyBirthday", String.valueOf(newBirthday));
		}else{
			params.put("babyBirthday", String.valueOf(originalBirthday));
		}
		
		if(newSex > -1){
			params.put("babySex", String.valueOf(newSex));
		}else{
			params.put("babySex", String.valueOf(originalSex));
		}
		
		if (TextUtils.isEmpty(newName)) {
			params.put("babyName", originalName);
		} else {
			params.put("babyName", newName);
		}

		ForumApi.getInstance().postContentWithPic(subscriber, params, newIconPath);
	}

	/**
	 * Reads stored feed events for this baby and keeps the height, weight and head event by type
	 * code. A later row of the same type replaces an earlier one. It then copies the model into
	 * the original* fields and derives siblings and the original pregnancy end.
	 */
	private void loadBabyData() {

		ArrayList<HashMap<String, String>> recordList = FeedRecordLogic.defaultBabyFilter().queryFeedEvents(
				babyInfo.babyBirthday, babyInfo.bid);

		if (null != recordList) {
			int itemListSize = recordList.size();
			for (int index = 0; index < itemListSize; index++) {
				UserEvent userEvent = new UserEvent();
				userEvent.fromDb(new Row(recordList.get(index)));

				if (userEvent.getEventTypeId() == BabyEventDb.EventType.EVENT_HEIGHT.getCode()) {// 身高
					heightEvent = userEvent;
				} else if (userEvent.getEventTypeId() == BabyEventDb.EventType.EVENT_WEIGHT.getCode()) {
					weightEvent = userEvent;
				} else if (userEvent.getEventTypeId() == BabyEventDb.EventType.EVENT_HS.getCode()) {
					headEvent = userEvent;
				}

			}
			
			
			if (weightEvent != null) {
				measureRecord.babyWeight = weightEvent.getData();
			}

			if (heightEvent != null) {
				measureRecord.babyHeight = heightEvent.getData();
			}

			if (headEvent != null) {
				measureRecord.babyExtra = headEvent.getData();
			}

		}
		
		
		// Only height and weight fall back to shared preferences; head size stays empty when no
		// event exists, so its row shows no value.
		if (TextUtils.isEmpty(measureRecord.babyHeight)) {
			measureRecord.babyHeight = PrefsHelper.getString("user_baby_height");
		}
		
		if (TextUtils.isEmpty(measureRecord.babyWeight)) {
			measureRecord.babyWeight = PrefsHelper.getString("user_baby_weight");
		}
		
		
		originalSex = babyInfo.babySex;
		originalName = babyInfo.babyName;
		headIcon = babyInfo.headIcon;
		originalBirthday = babyInfo.babyBirthday;
		
		measureRecord.babySex = String.valueOf(originalSex);
		measureRecord.babyName = babyInfo.babyName;
		originalPregnancyStart = babyInfo.startTime;
		
		pregnancyPeriods = CalendarLogic20.getPregnancyPeriods();
		
		ArrayList<BabyInfoModel> userBabyInfo = BabyStandards.getInstance().queryBabyInfos(null);
		int count = userBabyInfo.size();
		// Siblings are needed only when the user has more than one baby.
		if (count > 1) {
			int currentBabyId = babyInfo.bid;
			BabyInfoModel babyItem = null;

			for (int i = 0; i < count; ++i) {
				babyItem = userBabyInfo.get(i);

				if ((babyItem.bid != currentBabyId) && (babyItem.startTime == originalPregnancyStart) ) {
					if (null == siblingBabies) {
						siblingBabies = new ArrayList<BabyInfoModel>();
					}
					siblingBabies.add(babyItem);
				}
			}
		}
		
		
		// Derives the original pregnancy end. With periods (S1,E1) and (S2,E2) and a start equal
		// to S2, the end becomes E2. If nothing matches, or no periods exist, the birthday serves
		// as the end.
		if (pregnancyPeriods == null || pregnancyPeriods.size() == 0) {
			originalPregnancyEnd = originalBirthday;
		} else {
			int pregLength = pregnancyPeriods.size();
			if(siblingBabies != null && siblingBabies.size() == 0){
			}
			for (int i = 0; i < pregLength; ++i) {
				if (pregnancyPeriods.get(i).first.longValue() == originalPregnancyStart) {
					originalPregnancyEnd = pregnancyPeriods.get(i).second.longValue();
				}
			}
			
			// Zero here means no period start matched, since the field is initialised to 0.
			if(0 == originalPregnancyEnd){
				originalPregnancyEnd = originalBirthday;
			}
			
		}
		
	}
	
	

	/**
	 * A zero birthday shows today. The dateline is turned into seconds, then milliseconds for
	 * Time.set, and its year, month and day are passed to the picker.
	 */
	private void setPickerDate(long birthday) {
		long pickerValue = 0 == birthday ? CalendarLogic20.getTodayDateline() : birthday;
		Time time = new Time();
		time.set(CalendarLogic20.toTimestamp(pickerValue) * 1000L);
		birthdayPicker.setDate(time.year, time.month, time.monthDay, null);
	}
	
	
	@Override
	protected View applyNightModeToView(View view) {
		View resView = MiscUtils.inflateView(R.layout.aftersetaccountactivity);
		return super.applyNightModeToView(resView);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		measureRecord = null;
		
		birthdayDialog = null;
		weightDialog = null;
		heightDialog = null;
		headDialog = null;
		sexDialog = null;
	}

	

	/**
	 * Row order is fixed because onActivityResult updates settingItems.get(1), the avatar row.
	 */
	private void buildSettingItems() {
		settingItems.add(new SettingItem("", 0, 8) {
			@Override
			public int getLayoutId() {
				return R.layout.setubaby_item_divider;
			}
		});
		// With no icon URL the avatar key is built from the sex, so originalSex 1 gives "baby1".
		// It is evaluated once, at build time.
		settingItems.add(new SettingItem(MiscUtils.getString(R.string.setubaby_4),
				1, 6,
				TextUtils.isEmpty(headIcon) ? ("baby" + originalSex) :  headIcon) {

			@Override
			public void onClick(View view) {

				chooseHeadIcon();
				super.onClick(view);
			}
		});

		settingItems.add(new SettingItem("", 2, 2));

		settingItems.add(new SettingItem(MiscUtils.getString(R.string.setubaby_102), "",
				3, 1) {

			@Override
			public void setView(Context context, View view) {
				if (!TextUtils.isEmpty(newName)) {
					setRightContent(newName);
				} else if (!TextUtils.isEmpty(originalName)) {
					setRightContent(originalName);
				}

				super.setView(context, view);
			}

			@Override
			public void onClick(final View positiveButton) {
				// Pre-fills the edit box with the pending name, or else the stored one, with the
				// cursor at the end.
				final EditText nickEdit = (EditText) nickEditView.findViewById(R.id.nick);

				if (!TextUtils.isEmpty(newName)) {
					nickEdit.setText(newName);
					nickEdit.setSelection(newName.length());
				} else if (!TextUtils.isEmpty(originalName)) {
					nickEdit.setText(originalName);
					nickEdit.setSelection(originalName.length());
				}

				nickDialog.setPositiveListener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						String name = nickEdit.getText().toString();
						// An empty name or one longer than 8 characters shows an error and leaves
						// the dialog open. A name equal to the row's current text closes the
						// dialog without setting newName.
						if (TextUtils.isEmpty(name)) {
							MiscUtils.logResourceDetail(R.string.setubaby_nick_error_2);
							return;
						} else if (name.length() > 8) {
							MiscUtils.logResourceDetail(R.string.setubaby_nick_error_1);
							return;
						} else if (getRightContent().equals(name)) {
							dialogInterface.cancel();
							return;
						}

						newName = name;
						// Re-renders this row with the new name through the view captured from the
						// click.
						setView(getContext(), positiveButton);
						dialogInterface.cancel();
					}
				});
				nickDialog.show();
				super.onClick(positiveButton);
			}

		});

		settingItems.add(new SettingItem("", 4, 2));

		// 宝宝生日
		settingItems.add(new SettingItem("宝宝生日", 5, 1) {

			@Override
			public void setView(Context context, View view) {
				if (newBirthday > 0) {
					setRightContent(DateTextUtils.formatDateline(newBirthday, null));
				} else if (originalBirthday > 0) {
					setRightContent(DateTextUtils.formatDateline(originalBirthday, null));
				}
				super.setView(context, view);
			}

			@Override
			public void onClick(final View view) {
				// The picker opens on the pending birthday, else the stored one, else today.
				if (newBirthday > 0) {
					setPickerDate(newBirthday);
				} else if (originalBirthday > 0) {
					setPickerDate(originalBirthday);
				} else {
					setPickerDate(0);
				}

				birthdayDialog.setPositiveListener(new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						// Time.set takes day, month, year in that order. toMillis(false)/1000
						// gives seconds, and values below 1 are rejected before comparing against
						// today's start.
						Time time = new Time();
						time.set(birthdayPicker.getDay(), birthdayPicker.getMonth(),
								birthdayPicker.getYear());
						long dateline = time.toMillis(false) / 1000;
						if (dateline < 1) {
							MiscUtils.logMessage("请选择合理的生日时间哦~");
							return;
						}
						if (dateline > DateCalendar.getTodayStartTime()) {
							MiscUtils.logMessage("您选择的生日大于今天了哦~");
							return;
						}
						// From here on, dateline is in the same unit as the stored birthdays, so
						// it can be compared with them.
						dateline = CalendarLogic20.toDateline(dateline);

						// There are three cases. Picking the original birthday again only closes
						// the dialog. A birthday after the original start is checked by pregnancy
						// length: if it lies before the original end it must be at least 180 days
						// after the start (start S, birthday S+170 is rejected and S+200 passes).
						// If it lies on or after the end it must be at most 360 days after the
						// start, and the days after the end must not touch another period. Any
						// other birthday moves the pregnancy start.
						long adjustedPregnancyStart = originalPregnancyStart;
						long adjustedPregnancyEnd = originalPregnancyEnd;
						long adjustedPregnancyStBase = 0;
						if (dateline == originalBirthday) {
							setView(getContext(), view);
							dialogInterface.cancel();
							return;
						} else if (dateline > adjustedPregnancyStart) {
							long pregnantDays = CalendarLogic20.daysBetween(adjustedPregnancyStart,
									dateline);

							if (dateline > adjustedPregnancyEnd
									|| dateline == adjustedPregnancyEnd) {
								long tEnd = CalendarLogic20.addDays(adjustedPregnancyEnd, 1);
								// Checks from the day after the original end up to the new
								// birthday, so the baby's own period end is not counted.
								if (pregnantDays > 360 || isInPregnancyRange(tEnd, dateline)) {
									MiscUtils.logMessage(MiscUtils.getString(R.string.pregnant_56));
									return;
								}
							} else {
								if (pregnantDays < 180) {
									MiscUtils.logMessage(MiscUtils.getString(R.string.pregnant_56));
									return;
								}
							}
						} else {
							// 生日早于原孕期开始，按280天倒推新的孕期开始
							adjustedPregnancyStBase = CalendarLogic20.addDays(dateline, -280);
							if (isInPregnancyRange(adjustedPregnancyStBase, dateline)) {
								MiscUtils.logMessage(MiscUtils.getString(R.string.pregnant_56));
								return;
							}
						}

						// Only the early-birthday branch sets a base, so newPregnancyStart changes
						// only there.
						if (adjustedPregnancyStBase != 0) {
							newPregnancyStart = adjustedPregnancyStBase;
						}
						// The end moves by the same number of days as the birthday. If the
						// original birthday was E and the new one is E-5, the new end is the
						// original end minus 5.
						long offsetDays = CalendarLogic20.daysBetween(originalBirthday, dateline);
						newPregnancyEnd = CalendarLogic20.addDays(originalPregnancyEnd, offsetDays);
						newBirthday = dateline;

						setView(getContext(), view);
						dialogInterface.cancel();
					}
				});
				super.onClick(view);
				birthdayDialog.show();
			}
		});
		settingItems.add(new SettingItem("", 6, 2));

		// 宝宝性别
		settingItems.add(new SettingItem("宝宝性别", 7, 1) {

			@Override
			public void setView(Context context, View view) {
				// A pending choice takes precedence over the stored sex; only codes 0 and 1 have
				// labels.
				int sex = -1;
				if (newSex > -1) {
					sex = newSex;
				} else if (originalSex > -1) {
					sex = originalSex;
				}

				if (sex == 0) {
					setRightContent("小王子");
				} else if (sex == 1) {
					setRightContent("小公主");
				} else {
					setRightContent("请选择");
				}

				super.setView(context, view);
			}

			@Override
			public void onClick(final View view) {
				super.onClick(view);
				sexDialog.setPositiveListener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						// The wheel position becomes the sex code directly, per sexOptions.
						int sex = sexWheel.getCurrentItem();
						newSex = sex;
						setView(getContext(), view);
						sexDialog.cancel();
					}
				});
				sexDialog.show();
			}
		});
		settingItems.add(new SettingItem("", 8, 3));

		settingItems.add(new SettingItem("更多信息", 9, 0));

		settingItems.add(new SettingItem("", 10, 3));
		settingItems.add(new SettingItem("宝宝出生时身高", 11, 1) {

			@Override
			public void setView(Context context, View view) {
				// An unparsable height is treated as 50. The wheel adapter starts at 40, so a
				// height of 52 selects index 12.
				if (measureRecord != null && !TextUtils.isEmpty(measureRecord.babyHeight)) {
					float height = MiscUtils.parseFloatOr(measureRecord.babyHeight, 50.0f);

					if (height > 0) {
						setRightContent(height + "cm");
					}
					heightWheel.setCurrentItem((int) height - 40);
				}
				super.setView(context, view);
			}

			@Override
			public void onClick(final View view) {
				super.onClick(view);
				heightDialog.setPositiveListener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {

						// The wheel index plus 40 restores centimetres, and the following setView
						// relabels the row from the stored value.
						setRightContent((heightWheel.getCurrentItem() + 40) + "cm");
						measureRecord.babyHeight = "" + (heightWheel.getCurrentItem() + 40);
						setView(getContext(), view);
						pendingEventValues.put(BabyEventDb.EventType.EVENT_HEIGHT.getCode(),
								measureRecord.babyHeight);
						heightDialog.cancel();
					}
				});
				heightDialog.show();
			}
		});

		settingItems.add(new SettingItem("", 12, 2));
		
		// 宝宝初始化体重
		settingItems.add(new SettingItem("宝宝出生时体重", 13, 1) {

			@Override
			public void setView(Context context, View view) {
				if (measureRecord != null && !TextUtils.isEmpty(measureRecord.babyWeight)) {
					// The integer wheel starts at 1 and the decimal wheel holds one digit, so 3.5
					// selects index 2 and digit 5. A non-positive weight selects index 2 and digit
					// 2, which is 3.2.
					float weight = MiscUtils.parseFloatOr(measureRecord.babyWeight, 0.0f);

					if (weight > 0) {
						weightIntWheel.setCurrentItem((int) (weight / 1.0f) - 1);
						weightDecimalWheel.setCurrentItem((int) (weight * 10) % 10);
					} else {
						weightIntWheel.setCurrentItem(2);
						weightDecimalWheel.setCurrentItem(2);
					}

					if (weight > 0) {
						setRightContent(weight + "kg");
					}
				}

				super.setView(context, view);
			}

			@Override
			public void onClick(final View view) {
				super.onClick(view);
				weightDialog.setPositiveListener(new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialogInterface, int i) {

						// Rebuilds the weight from the two wheels: index 2 and digit 5 give 3 +
						// 0.5 = 3.5.
						float weight = (1 + weightIntWheel.getCurrentItem())
								+ (weightDecimalWheel.getCurrentItem()) / 10.0f;
						measureRecord.babyWeight = "" + weight;
						setView(getContext(), view);
						weightDialog.cancel();
						pendingEventValues.put(BabyEventDb.EventType.EVENT_WEIGHT.getCode(),
								measureRecord.babyWeight);
					}
				});
				weightDialog.show();
			}
		});

		settingItems.add(new SettingItem("", 14, 2));

		settingItems.add(new SettingItem("宝宝出生时头围", 15, 1) {

			@Override
			public void setView(Context context, View view) {

				if (measureRecord != null && !TextUtils.isEmpty(measureRecord.babyExtra)) {
					float headSize = MiscUtils.parseFloatOr(measureRecord.babyExtra, 0.0f);

					if (headSize > 0) {
						// The integer wheel starts at 30, so 34.5 selects index 4 and the
						// truncated tenths give digit 5.
						headWheel.setCurrentItem((int) headSize / 1 - 30);
						headDecimalWheel.setCurrentItem((int) ((headSize - (int) headSize / 1) * 10));
					} else {
						headWheel.setCurrentItem(30);
						headDecimalWheel.setCurrentItem(0);
					}

					setRightContent(headSize + "cm");
				}

				super.setView(context, view);
			}

			@Override
			public void onClick(final View view) {
				super.onClick(view);
				headDialog.setPositiveListener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {

						// This value is the offset above 30 (index 4 and digit 5 give 4.5).
						// babyExtra stores 34.5, and the setView that follows relabels the row
						// from that stored value.
						float headSize = (headWheel.getCurrentItem())
								+ (headDecimalWheel.getCurrentItem()) / 10.0f;
						setRightContent(headSize + "cm");
						measureRecord.babyExtra = "" + (headSize + 30);
						setView(getContext(), view);
						headDialog.cancel();
						pendingEventValues.put(BabyEventDb.EventType.EVENT_HS.getCode(),
								measureRecord.babyExtra);
					}
				});
				headDialog.show();
			}
		});
	}

	/**
	 * Inflates every picker view and dialog once. Weight covers 1 to 5 whole units plus a tenth
	 * digit, height 40 to 70 cm, and head 30 to 59 plus a tenth digit. The sex wheel is the only
	 * non-cyclic one.
	 */
	private void initPickers() {
		birthdayPickerView = MiscUtils.inflateView(R.layout.setuser_info_data_picker_birthday);
		birthdayPicker = (LocalDatePicker) birthdayPickerView.findViewById(R.id.txtBirthdayPeriod);
		birthdayDialog = new CustomViewDialog(getContext(), birthdayPickerView, MiscUtils.getString(R.string.setubaby_1), MiscUtils.getString(R.string.setubaby_2), "请选择您宝宝的生日", false, false);

		weightPickerView = MiscUtils.inflateView(R.layout.calendar_event_weight);
		weightDialog = new CustomViewDialog(getContext(), weightPickerView, MiscUtils.getString(R.string.setubaby_1), MiscUtils.getString(R.string.setubaby_2), "请选择您宝宝出生时体重", false, false);
		
		weightIntWheel = (RollingWheelView) weightPickerView.findViewById(R.id.bbtPicker1);
		weightIntWheel.setViewAdapter(new NumericWheelAdapter(getContext(), 1, 5, "%d"));
		weightIntWheel.setCyclic(true);
		weightDecimalWheel = (RollingWheelView) weightPickerView.findViewById(R.id.bbtPicker2);
		weightDecimalWheel.setViewAdapter(new NumericWheelAdapter(getContext(), 0, 9));
		weightDecimalWheel.setCyclic(true);

		heightPickerView = MiscUtils.inflateView(R.layout.ex_mode_pop_menu_info);
		heightWheel = (RollingWheelView) heightPickerView.findViewById(R.id.number_st);
		// 设置显示长度
		heightWheel.setViewAdapter(new NumericWheelAdapter(getContext(), 40, 70, "%dcm"));
		heightDialog = new CustomViewDialog(getContext(), heightPickerView, MiscUtils.getString(R.string.setubaby_1), MiscUtils.getString(R.string.setubaby_2), "请选择您宝宝出生时身高", false, false);

		
		headPickerView = MiscUtils.inflateView(R.layout.calendar_event_headsize);
		headDialog = new CustomViewDialog(getContext(), headPickerView, MiscUtils.getString(R.string.setubaby_1), MiscUtils.getString(R.string.setubaby_2), "请选择您宝宝出生时头围", false, false);
		
		headWheel = (RollingWheelView) headPickerView.findViewById(R.id.bbtPicker1);
		headWheel.setViewAdapter(new NumericWheelAdapter(getContext(), 30, 59, "%d"));
		headWheel.setCyclic(true);
		
		headDecimalWheel = (RollingWheelView) headPickerView.findViewById(R.id.bbtPicker2);
		headDecimalWheel.setViewAdapter(new NumericWheelAdapter(getContext(), 0, 9));
		headDecimalWheel.setCyclic(true);

		
		sexPickerView = MiscUtils.inflateView(R.layout.calendar_event_txt_data);
		sexWheel = (RollingWheelView) sexPickerView.findViewById(R.id.dataPicker);
		sexWheel.setViewAdapter(new ArrayWheelAdapter(BabyInfoActivity.this, sexOptions));
		sexWheel.setCurrentItem(0);
		sexWheel.setCyclic(false);
		sexDialog = new CustomViewDialog(getContext(), sexPickerView, MiscUtils.getString(R.string.setubaby_1), MiscUtils.getString(R.string.setubaby_2), "请选择您宝宝的性别", false, false);
		
				
		nickEditView = MiscUtils.inflateView(R.layout.dialog_editext);
		nickDialog = new CustomViewDialog(getContext(), nickEditView, MiscUtils.getString(R.string.setubaby_1), MiscUtils.getString(R.string.setubaby_2), "请输入宝宝昵称", false, false);
	}

	/**
	 * Returns true when any stored period's start or end falls within [start, end], inclusive.
	 * Only these boundaries are tested, and a null or empty list gives false.
	 */
	private boolean isInPregnancyRange(long start, long end) {
		if (null != pregnancyPeriods) {
			int len = pregnancyPeriods.size();
			if (len > 0) {
				Pair<Long, Long> p = null;
				for (int i = 0; i < len; ++i) {
					p = pregnancyPeriods.get(len - i - 1);
					if (((p.first <= end) && (p.first >= start))
							|| ((p.second <= end) && (p.second >= start))) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * When getNetworkType returns -1, it shows the same message as the save path's offline check
	 * and opens nothing. Request code 34 is matched in onActivityResult.
	 */
	private void chooseHeadIcon() {
		if (NetworkUtils.getNetworkType(getContext()) == -1) {
			MiscUtils.logObjectDetail(MiscUtils.getString(R.string.setubaby_74));
			return;
		}
		Intent intent = new Intent();
		intent.setClass(this, ModifyHeadPopMenu.class);
		intent.putExtra("exUpload", "exUpload");
		launchForResult(intent, 34);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 8 from the avatar request is used. The picked path is kept for the
		// upload, and row 1 is refreshed to show it.
		if (requestCode == 34 && resultCode == 8) {
			newIconPath = data.getStringExtra("iocnPath");
			settingItems.get(1).iocnUrl = newIconPath;
			settingAdapter.notifyDataSetChanged();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}


}
