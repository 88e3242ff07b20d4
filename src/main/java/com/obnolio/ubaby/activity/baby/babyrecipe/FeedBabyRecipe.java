/*
 * Lets the user record the side dishes fed to a baby at a chosen date and minute, either creating
 * a new record or editing one given by the time_stamp extra. In edit mode requestDetail loads the
 * existing rows into recipeList and into two SparseArrays keyed by food id, one of which holds
 * untouched copies as a baseline. Picker activities started with request code 20 return new lists
 * through onActivityResult. The save button turns recordDateline and recordTimeSeconds back into a
 * timestamp, then either sends the whole list as an add or diffs it against the baseline into
 * added, updated and removed parts for an update. A successful submit returns result code 500,
 * finishes, and may open a feedback screen for returned tips.
 */
package com.obnolio.ubaby.activity.baby.babyrecipe;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.dialog.CustomViewDialog;
import com.obnolio.controller.rollingwheel.RollingWheelView;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.libui.rollingwheel.adapter.NumericWheelAdapter;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig.JsonCallback;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.SampleBase;
import com.obnolio.ubaby.activity.baby.FeedSideDishDetailActivity;
import com.obnolio.ubaby.activity.baby.info.BabyInfoAdapter;
import com.obnolio.ubaby.activity.calendar.RecordFeedBackActivity;
import com.obnolio.ubaby.activity.doctor.AnimationFactory;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20;
import com.obnolio.ubaby.logic.event2.BabyStandards;
import com.obnolio.ubaby.logic.tip.TipLogic;
import com.obnolio.ubaby.model.baby.FeedFoodItemModel;
import com.obnolio.ubaby.model.event.BabyBirthdayComparator;
import com.obnolio.ubaby.model.event.BabyInfoModel;
import com.obnolio.ubaby.model.tips.Tip;
import com.obnolio.ubaby.utils.BabyDateUtils;
import com.obnolio.ubaby.utils.extend.DateCalendar;
import com.obnolio.ubaby.views.expicker.LocalDatePicker;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedBabyRecipe extends SampleBase {

	/**
	 * Rows shown by the list adapter. The adapter holds this same list object, so the list is
	 * filled or cleared in place and then followed by notifyDataSetChanged.
	 */
	private ArrayList<FeedFoodItemModel> recipeList = new ArrayList<FeedFoodItemModel>();
	/**
	 * Baseline copies of the rows loaded in edit mode, keyed by food id. They are separate objects
	 * from the displayed rows, so dosage edits never reach them, and the save-time diff can detect
	 * changes.
	 */
	private SparseArray<FeedFoodItemModel> originalRecipes = new SparseArray<FeedFoodItemModel>();
	/**
	 * Rows keyed by food id that buildAddedRecordJson scans. Loaded rows are the same objects as
	 * in recipeList, and lists returned from the picker replace entries with the same id.
	 */
	private SparseArray<FeedFoodItemModel> selectedRecipes = new SparseArray<FeedFoodItemModel>();

	private View timePickerLayout;
	private TextView subTitleView;
    private ListView recipeListView;
	private TextView saveView;
	private ImageView addRecipeButton;
    private View emptyView;
	private String recordDateTime;
	private CustomViewDialog timeDialog;
    private LocalDatePicker datePicker;
	private RecipeAdapter recipeAdapter;
	/**
	 * Parameters for the next request. requestDetail and the save click overwrite them before they
	 * are read.
	 */
	private List<BasicNameValuePair> requestParams;
    private View footerView;
    private PopupWindow babyPopup;
    /**
     * 0 means no baby was given; initBabyInfo and the popup selection can replace it.
     */
    private int babyId;
    private String babyNick;
    /**
     * Compared against recordDateline on save to reject dates before it.
     */
    private long babyBirthday;
    ArrayList<BabyInfoModel> babyList;
    private BabyInfoAdapter babyAdapter;
    // date as yyyyMMdd
    private long recordDateline;
    // seconds since the start of the day
	private long recordTimeSeconds;
	private String recordDateTimeText;
    private ImageView arrowImage;
    private RecyclerView popupRecyclerView;
    private View popupMask;
    private View popupContainer;
    private TextView titleView;

	/**
	 * Millisecond time of the record being edited, parsed from the time_stamp extra; 0 means a new
	 * record.
	 */
	private long timeStamp;
	/**
	 * Either "add" or "update", chosen by the save click and used as the request action in
	 * submitRecipes.
	 */
	private String submitAction = "add";
	/**
	 * Decides which screen the top-right action opens in setupAddRecipeAction.
	 */
	private boolean hasRecipes = false;
	private boolean isEditing = false;
	/**
	 * Reported back as is_add_recipe_success. Time or dosage edits and a successful submit set it;
	 * a failed submit clears it.
	 */
	private boolean isChanged = false;

	@Override
	public void onCreate(Bundle b) {
		super.onCreate(b);
        babyList = BabyStandards.getInstance().queryBabyInfos(null);
		// The extra is a string. An empty or absent value leaves timeStamp at 0, while a
		// non-numeric value makes parseLong throw.
		String timeStampStr = getIntent().getStringExtra("time_stamp");
		if(!TextUtils.isEmpty(timeStampStr)){
			timeStamp = Long.parseLong(timeStampStr);
		} else {
			timeStamp = 0l;
		}

		if(timeStamp != 0){
			isEditing = true;
		}
        // Order matters: initBabyInfo needs babyList and isEditing, initViews must find the views
        // before initAdapter binds the list, and bindListeners needs the adapter created there.
        initBabyInfo();
		initViews();
		initAdapter();
		bindListeners();
	}

    /**
     * Returns the number of babies, or 0 for a null or empty list, without touching any view.
     */
    private int setupViews(){
        if(babyList == null || babyList.size() == 0){
            return 0;
        } else {
            return babyList.size();
        }
    }

    private void initBabyInfo(){
        int babyCount = setupViews();
        setTitleBar(true,"");
        // A missing or non-numeric baby_id extra gives 0 through parseIntOr.
        babyId = MiscUtils.parseIntOr(getIntent().getStringExtra("baby_id"),0);
        babyNick = getIntent().getStringExtra("baby_nick");
        // With exactly one baby and no id passed, that baby is used and its birthday is read from
        // the list. Otherwise the birthday comes from the baby_birthday extra, defaulting to 0.
        if(babyCount==1 && babyId == 0){
            babyId = babyList.get(0).bid;
            babyBirthday = babyList.get(0).babyBirthday;
        }else{
            babyBirthday = getIntent().getLongExtra("baby_birthday",0);
        }
        // The baby switcher is set up only when there is more than one baby and the record is new.
        // The babies are sorted first so that the popup order matches the positions its click
        // handler indexes.
        if(babyCount > 1 && isEditing == false) {
            Collections.sort(babyList, new BabyBirthdayComparator());
            arrowImage = getTopBarIcon();
            titleView = getTitleTextView();
            arrowImage.setImageResource(R.drawable.buy_popup_arrow);
            initPopup();
            titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(babyPopup.isShowing()) {
                        babyPopup.dismiss();
                    } else {
                        showPopup();
                    }
                }
            });
            if (!TextUtils.isEmpty(babyNick)) {
                setTitle(babyNick);
            }
        }
    }

    /**
     * Rebinds the top-right action to match hasRecipes. Call it after any change to recipeList so
     * the action opens the right screen.
     */
    private void setupAddRecipeAction(){
		if(hasRecipes){
			setRightTextAction(0, "", new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getContext(), AddSideDishActivity.class);
					Bundle bundle = new Bundle();
					// Passes the current rows so the picker can start from them. Both branches use
					// request code 20, which onActivityResult checks.
					bundle.putSerializable("baby_recipe_content", recipeList);
					intent.putExtras(bundle);
                    intent.putExtra("baby_id", String.valueOf(babyId));
					startActivityForResult(intent, 20);
				}
			});
		} else {
			setRightTextAction(0, "", new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getContext(), FeedSideDishDetailActivity.class);
					startActivityForResult(intent, 20);
				}
			});
		}
	}

	private void initViews(){
		timePickerLayout = findViewById(R.id.rl_time_Picker);
		subTitleView = (TextView) findViewById(R.id.subTitleData);
		recipeListView = (ListView) findViewById(R.id.lv_baby_recipe);
		saveView = (TextView) findViewById(R.id.tv_save);
		addRecipeButton = (ImageView) findViewById(R.id.ig_add_recipe);
        emptyView = findViewById(R.id.rl_cont_none);
        recipeListView.setEmptyView(emptyView);
        // The footer is added here, before initAdapter sets the adapter; the empty view shows
        // whenever the adapter reports no rows.
        footerView = LayoutInflater.from(ApplicationManager.getContext()).inflate(R.layout.feed_baby_recipe_footer,null);
        recipeListView.addFooterView(footerView);
	}

	private void initAdapter(){
		// Sets the default date and time first; in edit mode parseRecordList later overwrites them
		// from the record's timestamp.
		initRecordDate();
		if(isEditing){
			// The request is asynchronous, so the adapter below is created before any rows arrive.
			// Rows parsed later land in the same recipeList, and onDetailLoaded refreshes the
			// view.
			requestDetail();
		}
		recipeAdapter = new RecipeAdapter(FeedBabyRecipe.this,recipeList);
		recipeListView.setAdapter(recipeAdapter);
    }

	/**
	 * Loads the record for babyId at timeStamp. On success with a body, the rows and time are
	 * parsed, and onDetailLoaded runs even when the body is null. On error only the server's
	 * errdesc is logged, and the list stays empty.
	 */
	private void requestDetail(){
		requestParams = FeedBabyRecipe.buildDetailParams(String.valueOf(babyId),timeStamp+"");
		ApiClient.getInstance().requestAsync("", "detail", requestParams, new JsonCallback() {
			@Override
			public void onSuccess(JSONObject o) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
				if(o != null){
					parseRecordList(o);
				}
				onDetailLoaded();
			}

			@Override
			public void onError(JSONObject o, ErrorInfo info) {
				if(o != null){
					try {
						MiscUtils.logObjectDetail(o.getString("errdesc"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * Shows the record's time in the subtitle, rebinds the top-right action now that hasRecipes is
	 * known, and refreshes the list.
	 */
	private void onDetailLoaded(){
		registerPush(recordDateTimeText);
		setupAddRecipeAction();
		recipeAdapter.notifyDataSetChanged();
	}

	/**
	 * Each server row becomes two objects with the same ids, name and dosage. item is shown,
	 * edited and kept in selectedRecipes, while origin stays in originalRecipes as the baseline. A
	 * missing key makes the JSON getters throw, which ends parsing at that row.
	 */
	private void parseRecordList(JSONObject o) throws JSONException{
		JSONArray array = o.getJSONArray("recordList");
		for (int i = 0; i < array.length(); i++) {
			FeedFoodItemModel item = new FeedFoodItemModel();
			FeedFoodItemModel origin = new FeedFoodItemModel();
			JSONObject object = array.getJSONObject(i);
			item.recipeRelID = object.getInt("");
			origin.recipeRelID = object.getInt("");
			item.recipeID = object.getInt("foodId");
			origin.recipeID = object.getInt("foodId");
			item.recipeName = object.getString("foodName");
			origin.recipeName = object.getString("foodName");
			// Loaded rows count as checked, so the save diff treats them as selected.
			item.isChecked = true;
			item.recipeSum = object.getString("dosage");
			origin.recipeSum = object.getString("dosage");
			item.isUsed = object.getInt("isuse") != 0;
			recipeList.add(item);
			originalRecipes.append(origin.recipeID, origin);
			selectedRecipes.append(item.recipeID, item);
		}
		if(recipeList.size() > 0){
			hasRecipes = true;
		}else{
			hasRecipes = false;
		}
		
		// Date and time are taken from timeStamp in the device's default time zone, replacing the
		// defaults set by initRecordDate.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(timeStamp);
		
		long year = calendar.get(Calendar.YEAR);
		long month = calendar.get(Calendar.MONTH) + 1;
		long dayTime = calendar.get(Calendar.DAY_OF_MONTH);
		long hour = calendar.get(Calendar.HOUR_OF_DAY);
		long minute = calendar.get(Calendar.MINUTE);
		
		// For example, month 7 and day 4 give 0704 in the low four digits, and 14:05 gives
		// 14*3600+5*60 = 50700 seconds.
		recordDateline = year *10000 + month * 100 + dayTime;
		recordTimeSeconds = hour * 3600 + minute * 60;
		recordDateTimeText = year + "-" + String.format("", month) + "-"
				+ String.format("", dayTime) + " "
				+ String.format("", hour) + ":"
				+ String.format("", minute);
	}

	private void bindListeners(){
		timePickerLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// isChanged is set as soon as the picker opens, whether or not the user then
				// confirms a new time.
				showTimePicker();
				isChanged =true;
			}
		});

		recipeAdapter.setListener(new RecipeAdapter.OnSumChangedListener() {
			@Override
			public void onSumChanged(int position, String sum) {
				isChanged = true;
				// Writes the new dosage into the row object. In edit mode that object is also the
				// one in selectedRecipes, so the diff builders see it, while the baseline copy
				// keeps the old value.
				recipeList.get(position).recipeSum = sum;
			}
		});

		saveView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Splits the yyyyMMdd value back into its parts: low four digits of 0704 give
				// month 7 and day 4.
				int recordYear = (int) (recordDateline /10000);
				int recordMonthDay = (int) (recordDateline %10000);
				int recordMonth = (int) (recordMonthDay / 100);
				int recordDay = (int) (recordMonthDay % 100);
				
				// Whole hours and remaining minutes from seconds of the day: 34200 gives hour 9
				// and minute 30.
				int hour = (int) ((recordTimeSeconds -recordTimeSeconds%3600)/3600);
				int minute = (int) (recordTimeSeconds%3600/60) ;
				
				Calendar cal = Calendar.getInstance();
				// Calendar months are zero-based, hence the minus one. Seconds are zeroed and the
				// division drops milliseconds, so the timestamp falls on an exact minute.
				cal.set(recordYear, recordMonth - 1, recordDay, hour, minute);
				cal.set(Calendar.SECOND, 0);
				long newTimeStamp = 1000 * (cal.getTimeInMillis() / 1000);

				if (isEditing) {
					// currentSet holds the rows now shown, keyed by food id; if a food id repeats,
					// the later row replaces the earlier one.
					SparseArray<FeedFoodItemModel> currentSet = new SparseArray<FeedFoodItemModel>();
					for (int i = 0; i < recipeList.size(); i++) {
						currentSet.append(recipeList.get(i).recipeID, recipeList.get(i));
					}

					submitAction = "update";
					// Removed ids are baseline rows missing from currentSet; added rows are
					// checked selections that have no baseline entry.
					String deleteRecordList = buildRemovedRecordIds(currentSet);
					String addRecordList = buildAddedRecordJson();
					String updateRecordList ;
					// If the new time is in the same minute as the old one, only rows whose dosage
					// changed are sent as updates. Otherwise every baseline row still present is
					// sent with its current dosage.
					if (newTimeStamp / 1000 /60 == timeStamp / 1000 /60) {
						updateRecordList = buildChangedRecordJson(currentSet);
					} else {
						updateRecordList = buildDeleteRecordJson(currentSet);
					}
					requestParams = FeedBabyRecipe.buildUpdateParams(String.valueOf(babyId), timeStamp + "",
							newTimeStamp + "", addRecordList, updateRecordList, deleteRecordList);

				} else {
					// For a new record every shown row is sent, with a null dosage written as an
					// empty string. A JSON failure stops filling the array, but what was built is
					// still used.
					JSONArray addRecordList = new JSONArray();
					try {
						for (int i = 0; i < recipeList.size(); i++) {
							FeedFoodItemModel item = recipeList.get(i);
							JSONObject object = new JSONObject();
							object.put("foodId", item.recipeID);
							if (item.recipeSum == null) {
								object.put("dosage", "");
							} else {
								object.put("dosage", item.recipeSum);
							}
							addRecordList.put(object);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					submitAction = "add";
					requestParams = FeedBabyRecipe.buildAddParams(String.valueOf(babyId), newTimeStamp + "",
							addRecordList.toString());
				}
				// The birthday is cast to int and compared with the yyyyMMdd dateline. When the
				// dateline is smaller, a message is logged and nothing is sent, though
				// requestParams and submitAction have already been replaced.
				long birthDay = (int)babyBirthday;
				if(recordDateline < birthDay){
					MiscUtils.logMessage("不能选择宝宝出生之前的日期");
				} else {
					submitRecipes();
				}
			}

		});
		
		addRecipeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the side-dish picker without the current rows; its result comes back
				// through onActivityResult, as with the top-right action.
				Intent intent = new Intent(FeedBabyRecipe.this, AddSideDishActivity.class);
                intent.putExtra("baby_id", String.valueOf(babyId));
				startActivityForResult(intent, 20);
			}
		});

	}

	/**
	 * Lists every baseline row that is still in currentSet, with relation id, food id and dosage
	 * (null becomes empty). The save click uses it as the update list when the record's minute has
	 * changed.
	 */
	private String buildDeleteRecordJson(SparseArray<FeedFoodItemModel> currentSet) {
		JSONArray deleteRecordList = new JSONArray();
		try {
			for (int i = 0; i < originalRecipes.size(); i++) {
				FeedFoodItemModel origin = originalRecipes.valueAt(i);
				FeedFoodItemModel changed = currentSet.get(origin.recipeID);
				if (changed != null) {
					JSONObject object = new JSONObject();
					object.put("", changed.recipeRelID);
					object.put("foodId", changed.recipeID);
					if (changed.recipeSum == null) {
						object.put("dosage", "");
					} else {
						object.put("dosage", changed.recipeSum);
					}
					deleteRecordList.put(object);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "" + deleteRecordList.toString();
	}

	/**
	 * Works like buildDeleteRecordJson but keeps only the rows whose dosage differs from the
	 * baseline, compared with equals on the baseline value.
	 */
	private String buildChangedRecordJson(SparseArray<FeedFoodItemModel> currentSet) {
		JSONArray changedRecordList = new JSONArray();
        FeedFoodItemModel origin ;
        FeedFoodItemModel changed;
		try {
			for (int i = 0; i < originalRecipes.size(); i++) {
				origin = originalRecipes.valueAt(i);
				changed = currentSet.get(origin.recipeID);
				if (changed != null && !origin.recipeSum.equals(changed.recipeSum)) {
					JSONObject object = new JSONObject();
					object.put("", changed.recipeRelID);
					object.put("foodId", changed.recipeID);
					if (changed.recipeSum == null) {
						object.put("dosage", "");
					} else {
						object.put("dosage", changed.recipeSum);
					}
					changedRecordList.put(object);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "" + changedRecordList.toString();
	}

	/**
	 * Joins the relation ids of baseline rows absent from currentSet with commas, so ids 5 and 9
	 * give 5,9. It returns an empty string when nothing was removed, and buildUpdateParams then
	 * leaves that value out.
	 */
	private String buildRemovedRecordIds(SparseArray<FeedFoodItemModel> currentSet) {
		String removedRecordIds = "";
		int index = 0;
        FeedFoodItemModel origin ;
        FeedFoodItemModel changed;
		for (int i = 0; i < originalRecipes.size(); i++) {
			origin = originalRecipes.valueAt(i);
			changed = currentSet.get(origin.recipeID);
			if (changed == null) {
				if(index == 0){
					removedRecordIds += origin.recipeRelID;
				}else{
					removedRecordIds += "," + origin.recipeRelID;
				}
				index++;
			}
		}
		return removedRecordIds;
	}

	/**
	 * Scans selectedRecipes rather than recipeList and emits checked rows whose food id has no
	 * baseline entry, so only newly picked dishes are added.
	 */
	private String buildAddedRecordJson() {
		JSONArray addedRecordList = new JSONArray();
		try {
			for (int i = 0; i < selectedRecipes.size(); i++) {
				FeedFoodItemModel changed = selectedRecipes.valueAt(i);
				FeedFoodItemModel origin = originalRecipes.get(changed.recipeID);
				if (origin == null && changed.isChecked) {
					JSONObject object = new JSONObject();
					object.put("foodId", changed.recipeID);
					if (changed.recipeSum == null) {
						object.put("dosage", "");
					} else {
						object.put("dosage", changed.recipeSum);
					}
					addedRecordList.put(object);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "" + addedRecordList.toString();
	}

	/**
	 * Without a record_dateline extra, the date is today and the time is now minus the seconds
	 * CalendarLogic20 gives for today's dateline. With the extra, the date comes from it but the
	 * time is still measured against today. The time is then rounded to a minute and shown in the
	 * subtitle.
	 */
	private void initRecordDate() {
		String dateline = getIntent().getStringExtra("record_dateline");
		if (TextUtils.isEmpty(dateline)) {
			recordDateline = CalendarLogic20.getTodayDateline();
			recordTimeSeconds = System.currentTimeMillis() / 1000 - CalendarLogic20.datelineToSeconds(recordDateline);
		} else {
			// A non-numeric extra yields a dateline of 0.
			recordDateline = MiscUtils.parseLongOr(dateline, 0);
			recordTimeSeconds = System.currentTimeMillis() / 1000
					- CalendarLogic20.datelineToSeconds(CalendarLogic20.getTodayDateline());
		}
		recordTimeSeconds = BabyDateUtils.roundToMinute(recordTimeSeconds);
		recordDateTime = BabyDateUtils.formatDateline(recordDateline, "") + " " + BabyDateUtils.formatTime(recordTimeSeconds);

        registerPush(recordDateTime);
    }

	private void showTimePicker() {
		getTimePickerDialog().show();
	}

	/**
	 * Builds the dialog once and reuses it afterwards, so the date picker and wheels are seeded
	 * only from the values current at the first build.
	 */
	private CustomViewDialog getTimePickerDialog() {
		if (timeDialog == null) {
			View frame = MiscUtils.inflateView(R.layout.ex_dialog_date_hs_picker);
			timeDialog = new CustomViewDialog(getContext(), frame,
					MiscUtils.getStringResource(R.string.other_button_ok), MiscUtils
							.getStringResource(R.string.other_button_cancle),
							"请选择结束时间:", false);

            datePicker = (LocalDatePicker) frame.findViewById(R.id.txtLastPeriod);
            if(recordDateline != 0){
                int year = (int) (recordDateline / 10000);
                // The picker's month is zero-based: low digits 0704 give month index 6 and day 4.
                int month = (int) ((recordDateline % 10000) / 100) - 1;
                int day = (int) ((recordDateline % 10000) % 100);
                datePicker.setDate(year,month,day,null);
            }
			datePicker.setShowSixf(false);

			final RollingWheelView hourWheel = (RollingWheelView) frame.findViewById(R.id.hour);
			final RollingWheelView minuteWheel = (RollingWheelView) frame.findViewById(R.id.minute);

            timeDialog.setPositiveListener(new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Time t = new Time();
                    int hour = hourWheel.getCurrentItem();
                    int minute = minuteWheel.getCurrentItem();
                    int day = datePicker.getDay();
                    int month = datePicker.getMonth();
                    int year = datePicker.getYear();
                    // Time.set(day, month, year) gives midnight of the picked day in local time,
                    // so tTime is the start of that day in seconds.
                    t.set(day, month, year);
                    long tTime = t.toMillis(false) / 1000;
                    // A non-positive result resets the picker to today. A day after today's start
                    // also resets it, which rejects future days.
                    if (tTime < 1) {
                        setPickerDate(0);
                        MiscUtils.logMessage(MiscUtils.getStringResource(R.string.pregnant_49));
                    } else if (tTime > DateCalendar.getTodayStartTime()) {
                        setPickerDate(0);
                        MiscUtils.logMessage(MiscUtils.getStringResource(R.string.aplacation_alert47));
                    } else {
                        long tmpTime = hour * 60 * 60 + minute * 60;
                        // Today can still be picked, but the day start plus the wheel time must
                        // not pass the current time. Otherwise the picker is reset to today and
                        // nothing is stored.
                        if (tTime + tmpTime > System.currentTimeMillis() / 1000) {
                            setPickerDateTo(0, datePicker);
                            MiscUtils.logObjectDetail(MiscUtils.getStringResource(R.string.calendar_baby_event_time_error));
                        } else {
                            // Only this path changes recordTimeSeconds and recordDateline, so
                            // cancelled or rejected picks keep the previous values.
                            recordTimeSeconds = tmpTime;
                            int year2 = datePicker.getYear();
                            int month2 = datePicker.getMonth() + 1;
                            int day2 = datePicker.getDay();
                            String month3,day3;
                            // The month and day are zero-padded so that the joined string parses
                            // as yyyyMMdd; for example, 7 and 4 become 07 and 04.
                            if (month2 < 10) {
                                month3 = "0" + month2;
                            } else {
                                month3 = "" + month2;
                            }
                            if (day2 < 10) {
                                day3 = "0" + day2;
                            } else {
                                day3 = "" + day2;
                            }
                            String dateline = MiscUtils.concatValues(Integer.valueOf(year2), month3, day3);
                            String newRecordDateTime = year2 + "-" + month3 + "-" + day3;
                            recordDateline = MiscUtils.parseLongOr(dateline, 0);
                            newRecordDateTime = newRecordDateTime + "  " + BabyDateUtils.formatTime(recordTimeSeconds);
                            registerPush(newRecordDateTime);
                        }
                    }
                }
            });
            // The wheels are configured after the listener is set and are seeded from
            // recordTimeSeconds as it stands at the first build.
            setupWheels(hourWheel, minuteWheel, (int) recordTimeSeconds);
		}
		return timeDialog;
	}
	
	
	/**
	 * A dateline of 0 means today. The dateline is converted to epoch milliseconds and split into
	 * picker fields; Time.month is zero-based, like the picker's month.
	 */
	private void setPickerDate(long dateline) {
        if(0 == dateline) {
            dateline = CalendarLogic20.getTodayDateline();
        }
        Time t = new Time();
        t.set(CalendarLogic20.datelineToSeconds(dateline) * 1000L);
        datePicker.setDate(t.year, t.month, t.monthDay, null);
    }

    /**
     * Same as setPickerDate, but it sets the picker passed in.
     */
    private void setPickerDateTo(long dateline, LocalDatePicker picker) {
        if(0 == dateline) {
            dateline = CalendarLogic20.getTodayDateline();
        }
        Time t = new Time();
        t.set(CalendarLogic20.datelineToSeconds(dateline) * 1000L);
        picker.setDate(t.year, t.month, t.monthDay, null);
    }

	/**
	 * Only sets the subtitle text to the given date and time.
	 */
	private void registerPush(String dateText){
        subTitleView.setText(dateText);
	}

	/**
	 * Both wheels wrap around, and since the adapters start at 0 the item index equals the value.
	 * For example, 50700 seconds selects hour 14 and minute 5.
	 */
	private void setupWheels(RollingWheelView hourWheel,RollingWheelView minuteWheel,int timeSeconds){
		hourWheel.setCyclic(true);
		hourWheel.setViewAdapter(new NumericWheelAdapter(getContext(), 0, 23, ""));
		minuteWheel.setCyclic(true);
		minuteWheel.setViewAdapter(new NumericWheelAdapter(getContext(), 0, 59, ""));
		hourWheel.setCurrentItem((timeSeconds - timeSeconds % 3600) / 3600);
		minuteWheel.setCurrentItem(timeSeconds % 3600 / 60);
	}
	
	/**
	 * Values are positional: baby id, then record time. An empty value is left out instead of
	 * being sent empty, and at least two values must be passed or the indexing throws.
	 */
	public static List<BasicNameValuePair> buildDetailParams(String...params){
		List<BasicNameValuePair> parmsList = new ArrayList<BasicNameValuePair>();
		if(!TextUtils.isEmpty(params[0])){
			parmsList.add(new BasicNameValuePair("", params[0]));
		}
		if(!TextUtils.isEmpty(params[1])){
			parmsList.add(new BasicNameValuePair("recordDate", params[1]));
		}
		return parmsList;
	}

	/**
	 * Six positional values: baby id, old record time, new record time, then the added, updated
	 * and removed lists. Any empty value is omitted.
	 */
	public static List<BasicNameValuePair> buildUpdateParams(String...params){
		List<BasicNameValuePair> parmsList = new ArrayList<BasicNameValuePair>();
		if(!TextUtils.isEmpty(params[0])){
			parmsList.add(new BasicNameValuePair("", params[0]));
		}
		if(!TextUtils.isEmpty(params[1])){
			parmsList.add(new BasicNameValuePair("recordDate", params[1]));
		}
		if(!TextUtils.isEmpty(params[2])){
			parmsList.add(new BasicNameValuePair("updateRecordDate", params[2]));
		}
		if(!TextUtils.isEmpty(params[3])){
			parmsList.add(new BasicNameValuePair("addRecordList", params[3]));
		}
		if(!TextUtils.isEmpty(params[4])){
			parmsList.add(new BasicNameValuePair("updateRecordList", params[4]));
		}
		if(!TextUtils.isEmpty(params[5])){
			parmsList.add(new BasicNameValuePair("deleteRecordList", params[5]));
		}
		return parmsList;
	}

	/**
	 * Three positional values: baby id, record time and the added-list JSON. Empty values are
	 * omitted.
	 */
	public static List<BasicNameValuePair> buildAddParams(String...params){
		List<BasicNameValuePair> parmsList = new ArrayList<BasicNameValuePair>();
		if(!TextUtils.isEmpty(params[0])){
			parmsList.add(new BasicNameValuePair("", params[0]));
		}
		if(!TextUtils.isEmpty(params[1])){
			parmsList.add(new BasicNameValuePair("recordDate", params[1]));
		}
		if(!TextUtils.isEmpty(params[2])){
			parmsList.add(new BasicNameValuePair("addRecordList", params[2]));
		}
		return parmsList;
	}

	private void submitRecipes(){
		// Sends requestParams with the action chosen by the save click.
		ApiClient.getInstance().requestAsync("", submitAction, requestParams, new JsonCallback() {

			@Override
			public void onSuccess(JSONObject json) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
				// A success always reports a change to the caller, even if nothing was edited.
				isChanged = true;

				MiscUtils.logError("---------宝宝辅食-------------json:" + json.toString());
				
				// Tips parsed from the response are extended with one feedback tip per bargainList
				// entry, with buttonList defaulting to an empty JSON array.
				ArrayList<Tip> tipList = TipLogic.getInstance().parseTips(json);
				if (json.has("bargainList")) {

					JSONArray dataArray = json.getJSONArray("bargainList");
					if (dataArray != null && dataArray.length() > 0) {
						int len = dataArray.length();

						for (int i = 0; i < len; i++) {
							JSONObject json1 = dataArray.getJSONObject(i);
							Tip tip = new Tip();
							tip.content = json1.optString("content");
							tip.isFeedBack2 = true;
							tip.buttonList = json1.optString("buttonList", "[]");
							tipList.add(tip);
						}
					}

				}

                Intent intent = new Intent();
                intent.putExtra("is_add_recipe_success", isChanged);
                intent.putExtra("baby_id",String.valueOf(babyId));
                intent.putExtra("baby_nick",babyNick);
				// Result code 500 carries the change flag and the current baby. The feedback
				// screen starts after finish through MiscUtils.startNewTask, using the first tip's
				// dateline.
				setResult(500, intent);
                finish();

				if (tipList.size() > 0) {
					Intent i = new Intent(getContext(), RecordFeedBackActivity.class);
					i.putExtra("feed_back_dateline", tipList.get(0).dateline + "");
					Bundle bundle = new Bundle();
					bundle.putSerializable("data", tipList);
					i.putExtra("bundle", bundle);
					MiscUtils.startNewTask(i);
				}
			}

			@Override
			public void onError(JSONObject json, ErrorInfo error) {
				// On failure the screen stays open and only the server's errdesc is logged.
				isChanged = false;
				if (json != null) {
					try {
						MiscUtils.logObjectDetail(json.getString("errdesc"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request 20 with result 20 is handled; other results go straight to the superclass.
		// The list is cleared only when data is present, and is then rebuilt from the returned
		// baby_recipe_content rows plus the checked, removed-flagged rows in selectedRecipes.
		if(requestCode == 20 && resultCode == 20){
			List<FeedFoodItemModel> addRecipes = null;
			List<FeedFoodItemModel> deleteRecipes = null;
			if(data != null){
				Bundle bundle = data.getExtras();
				if(bundle != null){
					addRecipes = (List<FeedFoodItemModel>) bundle.getSerializable("baby_recipe_content");
					deleteRecipes = (List<FeedFoodItemModel>) bundle.getSerializable("baby_recipe_changed_content");
				}
				recipeList.clear();
			}
			
			if(addRecipes != null){
				for (int i = 0; i < addRecipes.size(); i++) {
					addRecipes.get(i).isEditor = false;
					recipeList.add(addRecipes.get(i));
				}
			}
			// Each returned changed row replaces any selectedRecipes entry with the same food id;
			// both the remove-then-append pair and the plain append leave one entry per id.
			if(deleteRecipes != null){
				for (int i = 0; i < deleteRecipes.size(); i++) {
				    if(selectedRecipes.get(deleteRecipes.get(i).recipeID) != null){
						deleteRecipes.get(i).isEditor = false;
						selectedRecipes.remove(deleteRecipes.get(i).recipeID);
						selectedRecipes.append(deleteRecipes.get(i).recipeID, deleteRecipes.get(i));
					}else{
						selectedRecipes.append(deleteRecipes.get(i).recipeID, deleteRecipes.get(i));
					}
				}
			}
			
			for (int i = 0; i < selectedRecipes.size(); i++) {
				FeedFoodItemModel recipe = selectedRecipes.valueAt(i);
				// Rows flagged both removed and checked are appended to the shown list after the
				// returned ones.
				if(recipe.isRemoved && recipe.isChecked){
					recipeList.add(recipe);
				} 
			}
			
			if(recipeList.size() > 0){
				hasRecipes = true;
			}else{
				hasRecipes = false;
			}
			recipeAdapter.notifyDataSetChanged();
			
			// Rebinds the top-right action because hasRecipes may have just changed.
			setupAddRecipeAction();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
    /**
     * Builds the popup once, guarded by babyAdapter, and then always refreshes the adapter's
     * items. The window is focusable and has a background drawable, which lets outside taps and
     * back close it; every close goes through dismissPopup.
     */
    private void initPopup() {
        if(babyAdapter == null) {
            popupMask = findViewById(R.id.fl_popup_fc);
            View popup = MiscUtils.inflateView(R.layout.babylist_popup_window);
            popupRecyclerView  = (RecyclerView) popup.findViewById(R.id.recycler_view);
            popupContainer = popup.findViewById(R.id.containerView);
            babyAdapter = new BabyInfoAdapter();
            LinearLayoutManager linerLayout = new LinearLayoutManager(getContext());
            linerLayout.setOrientation(LinearLayoutManager.HORIZONTAL);
            popupRecyclerView.setLayoutManager(linerLayout);
            popupRecyclerView.setAdapter(babyAdapter);

            babyPopup = new PopupWindow(popup,ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            babyPopup.setFocusable(true);
            babyPopup.setBackgroundDrawable(new BitmapDrawable());
            babyPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    dismissPopup();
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
                public void onItemClick(View v, int position) {
                    // Positions index babyList directly, so the adapter must hold this list in
                    // this order. Choosing a baby changes which baby the next save targets.
                    babyId = babyList.get(position).bid;
                    babyNick = babyList.get(position).babyName;
                    babyBirthday = babyList.get(position).babyBirthday;
                    if (!TextUtils.isEmpty(babyNick)) {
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

    /**
     * Fades the mask out over 300 ms and hides it when the fade ends, while the arrow turns back.
     */
    private void dismissPopup(){
        AlphaAnimation anim = AnimationFactory.getInstance().createAlphaAnimation(1,0,300,false,0);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(final Animation animation) {
                popupMask.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        popupMask.startAnimation(anim);
        animateArrow(false);
    }

    /**
     * Marks only the current baby as selected. It then shows the popup below the title's left
     * button and fades the mask in over 500 ms.
     */
    private void showPopup(){
        for(BabyInfoModel infoModel : babyList){
            if(infoModel.bid == babyId){
                infoModel.isSelected = true;
            }else{
                infoModel.isSelected = false;
            }
        }
        babyAdapter.notifyDataSetChanged();
        animateArrow(true);
        babyPopup.setAnimationStyle(R.style.popup_animation);
        babyPopup.showAsDropDown(findViewById(R.id.title_left_btn), 0, 0);
        popupMask.setVisibility(View.VISIBLE);
        popupMask.startAnimation(AnimationFactory.getInstance().createAlphaAnimation(0, 1, 500, false, 0));
    }

    /**
     * true turns the arrow from 0 to 180 degrees and false from 180 to 360, so after a full open
     * and close it faces the original way again.
     */
    private void animateArrow(boolean upDown){
        if(upDown){
            RotateAnimation rotateAnim = AnimationFactory.getInstance().createRotateAnimation(0,180,300,true,0);
            arrowImage.startAnimation(rotateAnim);
        }else{
            RotateAnimation rotateAnim = AnimationFactory.getInstance().createRotateAnimation(180,360,300,true,0);
            arrowImage.startAnimation(rotateAnim);
        }
    }
}
