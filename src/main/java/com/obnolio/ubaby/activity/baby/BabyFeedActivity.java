/*
 * Shows a feeding dashboard for one selected baby. It is a list of summary rows for nursing, solid
 * food, sleep, stool, urine, discomfort and the feeding diary, each showing the latest record,
 * plus entry buttons that open the screens for adding records. onCreate loads the baby list, picks
 * the current baby from the intent or from the sorted list, and then builds every row. Nursing,
 * sleep, stool and urine rows are filled at once from local event data through FeedRecordLogic.
 * Solid food, discomfort and diary rows start as placeholders and are filled later by asynchronous
 * ApiClient callbacks. Every row sits at a fixed position in modelList, and the callbacks,
 * onActivityResult and the baby picker all index by that position when they replace or update a
 * row.
 */
package com.obnolio.ubaby.activity.baby;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.controller.analytics.PageTracker;
import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.controller.utils.glide.GlideImageLoader;
import com.obnolio.dayima.v2.activity.topic.util.PostUtil;
import com.obnolio.dayima.v2.model.impl.DividBean;
import com.obnolio.dayima.v2.provider.TopicListAdapter;
import com.obnolio.dayima.v2.provider.impl.view.DividerViewProvider;
import com.obnolio.dayima.v2.util.RepeatClickGuard;
import com.obnolio.libcore.cache.RecyclingImageView;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig.JsonCallback;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.baby.babyill.FeedBabyIllAddAct;
import com.obnolio.ubaby.activity.baby.babyill.FeedIllDataIllListAct;
import com.obnolio.ubaby.activity.baby.babyrecipe.FeedBabyRecipe;
import com.obnolio.ubaby.activity.baby.info.BabyInfoAdapter;
import com.obnolio.ubaby.activity.calendar.RecordBabyFeedActivity;
import com.obnolio.ubaby.activity.course.BabyFeedStatAct;
import com.obnolio.ubaby.activity.diary.AddDiaryActivity;
import com.obnolio.ubaby.activity.diary.DiaryShowList;
import com.obnolio.ubaby.activity.doctor.AnimationFactory;
import com.obnolio.ubaby.activity.others.BlankActivity;
import com.obnolio.ubaby.activity.user.LoginAndReg;
import com.obnolio.ubaby.detail.adapter.FeedDescAdapter;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20;
import com.obnolio.ubaby.logic.event2.BabyEventDb;
import com.obnolio.ubaby.logic.event2.BabyStandards;
import com.obnolio.ubaby.logic.event2.FeedRecordLogic;
import com.obnolio.ubaby.logic.sync.SyncManager2;
import com.obnolio.ubaby.logic.tip.TipLogic;
import com.obnolio.ubaby.model.baby.BaseFeedModel;
import com.obnolio.ubaby.model.baby.FeedDishModel;
import com.obnolio.ubaby.model.baby.FeedHushModel;
import com.obnolio.ubaby.model.baby.FeedMemoModel;
import com.obnolio.ubaby.model.baby.FeedNurseModel;
import com.obnolio.ubaby.model.baby.FeedSleepModel;
import com.obnolio.ubaby.model.baby.FeedStinkyModel;
import com.obnolio.ubaby.model.baby.ill.FeedIllModel;
import com.obnolio.ubaby.model.event.BabyBirthdayComparator;
import com.obnolio.ubaby.model.event.BabyInfoModel;
import com.obnolio.ubaby.model.tips.Tip;
import com.obnolio.ubaby.utils.BabyDateUtils;
import com.obnolio.ubaby.utils.imageutil.ImageUtils;
import com.obnolio.ubaby.views.adapters.DiaryListProvider;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BabyFeedActivity extends Main implements View.OnClickListener {
    /**
     * Back arrow; onClick finishes the screen for it before any baby check.
     */
    public ImageView leftButton;
    /**
     * Shown by refreshTips only when tips exist for recordDateline; it is marked selected while
     * RecordBabyFeedActivity is open and cleared again on a RESULT_OK return for request 101 or on
     * the next refreshTips.
     */
    public ImageView feedbackIcon;
    /**
     * Opens the feeding chart; onCreate hides it when this screen was itself opened from the
     * chart.
     */
    public ImageView spaceIcon;

    private TopicListAdapter feedAdapter;

    private ListView recordList;
    /**
     * Row order is fixed by buildModels: 0 divider, 1 nursing, 2 solid food, 3 sleep, 4 stool, 5
     * urine, 6 discomfort, 7 diary, eight entries in all. Callbacks use size() - 6, size() - 2 and
     * size() - 1, and the refresh code uses indexes 1, 3, 4 and 5, so adding or reordering rows
     * breaks both.
     */
    private ArrayList<ViewStateProvider> modelList = new ArrayList<ViewStateProvider>();

    /**
     * The two item provider classes TopicListAdapter may use: FeedDescAdapter for the summary rows
     * and DividerViewProvider for the DividBean at position 0.
     */
    private List<Class<? extends ItemProvider>> viewProviders = null;

    private View nurseRecordLayout;
    private View stinkyRecordLayout;
    private View sleepRecordLayout;
    private RecyclingImageView sleepIcon;
    private TextView sleepText;
    private View memoRecordLayout;

    /**
     * Filled by the FeedRecordLogic parse calls and cleared before each rebuild. The builders read
     * lastEntry, the entry with the largest key, as the record to display.
     */
    private TreeMap<Long, FeedNurseModel> nurseEvents = new TreeMap<Long, FeedNurseModel>();
    private TreeMap<Long, FeedStinkyModel> stinkyEvents = new TreeMap<Long, FeedStinkyModel>();
    private TreeMap<Long, FeedSleepModel> sleepEvents = new TreeMap<Long, FeedSleepModel>();
    private TreeMap<Long, FeedHushModel> hushEvents = new TreeMap<Long, FeedHushModel>();

    /**
     * Size of babyInfoList at start; 0 means no baby exists, and most actions then only log the
     * identity error resource.
     */
    private int babyCount = 0;
    /**
     * Kept as a string for intents and request params; MiscUtils.parseIntOr turns it back into a
     * number when it is compared with BabyInfoModel.bid.
     */
    private String babyId;
    private String babyNick;
    /**
     * Stays 0 when unknown; a birthday of 0 leaves recordDate at 0, which disables the remote
     * loads.
     */
    protected long babyBirthday = 0l;
    /**
     * One day before the birthday when the birthday is known and not in the future, else 0. It is
     * passed to getEventRangeFor for the local rows and gates loadRemoteData.
     */
    private long recordDate = 0l;

    private TextView titleText;
    private ImageView titleIcon;
    //睡眠状态
    private int sleepState = 0;
    /**
     * Date used to look up tips; it comes from the intent's record_dateline string, or today when
     * that is missing or unparseable.
     */
    private Long recordDateline;
    /**
     * Set in buildModels and reused by later baby switches to decide whether a birthday is in the
     * past.
     */
    private long todayDateline;
    //宝宝选择
    private View containerView;
    private BabyInfoAdapter babySelectAdapter;
    /**
     * Created only in initPopup, which onCreate calls only when at least one baby exists; onClick
     * reaches it only with two or more babies.
     */
    private PopupWindow babyPopupWindow;
    private RecyclerView babyRecyclerView;
    private ArrayList<BabyInfoModel> babyInfoList;
    /**
     * Dim overlay behind the popup, faded in by showPopup and faded out by hidePopup.
     */
    private View popupContainer;

    /**
     * Read from the intent in initList, so it is only valid after initList has run.
     */
    private boolean fromFeedChart;

    /**
     * The order of calls matters here. findViews must run before the title is set and before
     * buildSleepModel touches sleepText and sleepIcon, and initList must run before fromFeedChart
     * is read at the end.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The baby list is loaded first because getBabyCount, the default baby choice and the
        // picker all depend on it.
        babyInfoList = BabyStandards.getInstance().queryBabyInfos(null);
        findViews();
        babyCount = getBabyCount();
        if(babyCount != 0) {
            babyId = getIntent().getStringExtra("baby_id");
            // A missing baby_id or "0" in the intent means no baby was chosen by the caller, so
            // the first baby of the list is used.
            if (!TextUtils.isEmpty(babyId) && !TextUtils.equals("0", babyId)) {
                babyNick = getIntent().getStringExtra("baby_nick");
                babyBirthday = MiscUtils.parseLongOr(getIntent().getStringExtra("baby_birthday"), 0l);
            } else {
                // The list is sorted by BabyBirthdayComparator before element 0 is taken. The
                // picker later indexes this same list by position, so its display order follows
                // this sort.
                Collections.sort(babyInfoList, new BabyBirthdayComparator());
                babyBirthday = babyInfoList.get(0).babyBirthday;
                babyId = String.valueOf(babyInfoList.get(0).bid);
                babyNick = babyInfoList.get(0).babyName;
            }
            // The nickname and the dropdown arrow appear only when there is more than one baby to
            // switch between; otherwise the fixed title is shown.
            if(!TextUtils.isEmpty(babyNick) && babyCount > 1){
                titleIcon.setVisibility(View.VISIBLE);
                titleText.setText(babyNick);
            }else {
                titleText.setText("宝宝喂养");
            }
            initPopup();
        }else{
            titleText.setText("宝宝喂养");
        }
        // Runs for zero babies too; the builders then fill every row with the placeholder text.
        initList();
        // Coming from the chart hides the chart button so the user cannot open the chart again
        // from here.
        if(!fromFeedChart) {
            if(babyCount == 0) {
                MiscUtils.logResourceDetail(R.string.calendar_baby_event_identity_error);
            }
        }else{
            spaceIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Creates the adapter over modelList, routes row taps to detail screens, and then builds the
     * rows. beginPageInit here is matched by endPageInit at the end of buildModels.
     */
    private void initList() {
        beginPageInit();
        fromFeedChart = getIntent().getBooleanExtra("page_from_feedchart",false);
        viewProviders = new ArrayList<Class<? extends ItemProvider>>();
        viewProviders.add(FeedDescAdapter.class);
        viewProviders.add(DividerViewProvider.class);
        feedAdapter = new TopicListAdapter(getContext(), modelList, viewProviders);
        recordList.setAdapter(feedAdapter);
        // Each tapped row opens its detail screen with startActivityForResult. The codes 96
        // (nursing), 97 (stool), 98 (sleep), 99 (urine), 400 (discomfort), 500 (solid food) and 1
        // (diary) select the refresh branch in onActivityResult.
        recordList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object item = feedAdapter.getItem(position);
                // The divider row and any null item do nothing; every other item is cast to
                // BaseFeedModel to select the detail screen.
                if (null == item || item instanceof DividBean) {
                    return;
                }
                BaseFeedModel model = (BaseFeedModel) item;
                if (model instanceof FeedNurseModel) { // 跳转到喂奶详情
                    PageTracker.getInstance().track(new String[]{
                    		getContext().getClass().getSimpleName(), 
                    		PageTracker.TrackEvent.Tools_Feeding_MilkDetails.toKey()
                    	});
                    Intent intent = new Intent(getContext(), FeedNurseDetailActivity.class);
                    intent.putExtra("baby_id", babyId);
                    intent.putExtra("baby_birthday", babyBirthday);
                    intent.putExtra("baby_nick", babyNick);
                    startActivityForResult(intent, 96);
                } else if (model instanceof FeedStinkyModel) { // 跳转到便便详情
                    PageTracker.getInstance().track(new String[]{
                    		getContext().getClass().getSimpleName(), 
                    		PageTracker.TrackEvent.Tools_Feeding_BabyPoopDetails.toKey()
                    	});
                    Intent intent = new Intent(getContext(), FeedStinkyDetailActivity.class);
                    intent.putExtra("baby_id", babyId);
                    intent.putExtra("baby_birthday", babyBirthday);
                    intent.putExtra("baby_nick", babyNick);
                    startActivityForResult(intent, 97);
                } else if (model instanceof FeedSleepModel) { // 跳转到睡眠详情

                    PageTracker.getInstance().track(new String[]{
                    		getContext().getClass().getSimpleName(), 
                    		PageTracker.TrackEvent.Tools_Feeding_BabySleepDetails.toKey()
                    	});

                    Intent intent = new Intent(getContext(), FeedSleepDetailActivity.class);
                    intent.putExtra("baby_id", babyId);
                    intent.putExtra("baby_birthday", babyBirthday);
                    intent.putExtra("baby_nick", babyNick);
                    startActivityForResult(intent, 98);
                } else if (model instanceof FeedMemoModel) {
                    PageTracker.getInstance().track(new String[]{
                    		getContext().getClass().getSimpleName(), 
                    		PageTracker.TrackEvent.Tools_Feeding_FeedingDiaryDetails.toKey()
                    	});
                    Intent intent = new Intent(getContext(), DiaryShowList.class);
                    intent.putExtra("baby_id", babyId);
                    intent.putExtra("baby_birthday", babyBirthday);
                    intent.putExtra("baby_nick", babyNick);
                    // Flags DiaryShowList to show the feeding diary, with display type 2.
                    intent.putExtra("isBbabyFeed", true);
                    intent.putExtra("diaryShowType", 2);
                    startActivityForResult(intent, 1);
                } else if (model instanceof FeedIllModel) {
                    PageTracker.getInstance().track(new String[]{
                    		getContext().getClass().getSimpleName(), 
                    		PageTracker.TrackEvent.Tools_Feeding_BabySymptomsDetails.toKey()
                    	});
                    Intent intent = new Intent(getContext(), FeedIllDataIllListAct.class);
                    intent.putExtra("baby_id", babyId);
                    intent.putExtra("baby_nick", babyNick);
                    intent.putExtra("baby_birthday", babyBirthday);
                    startActivityForResult(intent, 400);
                } else if (model instanceof FeedHushModel) {
                    PageTracker.getInstance().track(new String[]{
                    		getContext().getClass().getSimpleName(), 
                    		PageTracker.TrackEvent.Tools_Feeding_BabyPeeDetails.toKey()
                    	});
                    Intent intent = new Intent(getContext(), FeedHushDetailActivity.class);
                    intent.putExtra("baby_id", babyId);
                    intent.putExtra("baby_nick", babyNick);
                    intent.putExtra("baby_birthday", babyBirthday);
                    startActivityForResult(intent, 99);
                } else if (model instanceof FeedDishModel) {
                    PageTracker.getInstance().track(new String[]{
                    		getContext().getClass().getSimpleName(), 
                    		PageTracker.TrackEvent.Tools_Feeding_BabyFoodDetails.toKey()
                    	});
                    Intent intent = new Intent(getContext(), FeedSideDishDetailActivity.class);
                    intent.putExtra("baby_id", babyId);
                    intent.putExtra("baby_nick", babyNick);
                    intent.putExtra("baby_birthday", babyBirthday);
                    startActivityForResult(intent, 500);
                }
            }
        });

        // Must come after the adapter is attached, because the remote callbacks started from
        // buildModels call feedAdapter.notifyDataSetChanged.
        buildModels();
    }

    /**
     * Computes recordDate, fills modelList in its fixed order, and starts the remote requests.
     */
    private void buildModels() {
        long birthday = babyBirthday;
        todayDateline = CalendarLogic20.getTodayDateline();
        // Example: a birthday equal to today or any earlier positive dateline gives recordDate =
        // birthday minus one day; a birthday of 0 or one after today leaves recordDate at its
        // initial 0.
        if ((birthday > 0 && birthday < todayDateline) || todayDateline == birthday) {
            recordDate = CalendarLogic20.addDays(birthday, -1);
        }

        // The order of these adds is the index contract used everywhere modelList is read or
        // replaced by position.
        modelList.add(new DividBean());
        modelList.add(buildNurseModel());
        modelList.add(buildDishModel());
        modelList.add(buildSleepModel());
        modelList.add(buildStinkyModel());
        modelList.add(buildHushModel());
        modelList.add(buildIllModel());
        modelList.add(buildMemoModel());

        // The remote rows are already in the list as placeholders, so the callbacks can update
        // them in place.
        loadRemoteData();
        endPageInit();
    }

    private void loadRemoteData() {
        // No remote request is made with no baby or with recordDate 0, so those rows keep their
        // placeholder text.
        if (babyCount != 0 && recordDate > 0) {
            requestDishRecords();
            requestIllRecords();
            requestDiaryList();
        }
    }

    /**
     * Placeholder row ("no data yet"); requestDishRecords fills in its description later.
     */
    private FeedDishModel buildDishModel() {

        FeedDishModel model = new FeedDishModel();
        model.viewProvider = FeedDescAdapter.class;
        model.title ="辅食";
        model.desc = "暂无数据";
        
        return model;
    }

    /**
     * Fetches up to 6 solid food records and joins the food entries that share the first entry's
     * datelineTime into one line on the solid food row.
     */
    private void requestDishRecords(){
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("bid",babyId));
        params.add(new BasicNameValuePair("pageSize","6"));
        // Sends today's dateline, not recordDate, as the record date.
        params.add(new BasicNameValuePair("recordDate",""+todayDateline));
        params.add(new BasicNameValuePair("queryTimeType","1"));
        ApiClient.getInstance().requestAsync("user@auxiliaryRecord", "dateList", params, new JsonCallback() {
            @Override
            public void onSuccess(JSONObject json) throws JSONException, SecurityException, IllegalArgumentException,
                    NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
                if (null != json) {
                    // size() - 6 is index 2 in the eight-row layout, the solid food row.
                    FeedDishModel model = (FeedDishModel) modelList.get(modelList.size() - 6);
                    JSONArray array = json.getJSONArray("recordList");
                    if(null != array && array.length() > 0){
                        int len=array.length();
                        int i=0;
                        StringBuilder sb = new StringBuilder();
                        long dateline=0;
                        long recordDate=0;
                        long last_dateline = 0;
                        // Stops at the first entry whose datelineTime differs from entry 0, so
                        // only the leading group of entries with the same time is shown.
                        for(;i<len;i++){
                            JSONObject obj = array.getJSONObject(i);
                            long cur_dateline = obj.getLong("datelineTime");
                            if(i == 0){
                                last_dateline = cur_dateline;
                            }
                            if(cur_dateline != last_dateline){
                                break;
                            }
                            String tmp =obj.getString("foodName");
                            sb.append("  ").append(tmp);
                            
                            // A dosage that is missing or does not parse becomes 0.0, and then
                            // only a comma follows the food name.
                            double dosage = MiscUtils.parseDoubleOr(obj.getString("dosage"),0.0);
                            if(0.0 == dosage){
                                sb.append(",");
                            }else{
                                sb.append(dosage).append("克,");
                            }
                            // The first entry fixes the time in ms and its day, converted from
                            // seconds through secondsToDateline; this local recordDate shadows the
                            // field.
                            if(i == 0){
                                dateline = obj.getLong("datelineTime");
                                recordDate = CalendarLogic20.secondsToDateline(dateline/1000);
                            }
                            if(dateline != obj.getLong("datelineTime")){
                                break;
                            }
                            last_dateline = cur_dateline;
                        }
                        // Removes the trailing comma. Example: foods A (dosage 0) and B (dosage
                        // 30) give "  A,  B30.0克," and end up as "  A,  B30.0克".
                        int strlen =sb.toString().length();
                        if(strlen > 0) {
                            sb.delete(strlen -1, strlen);
                        }
                        // Seconds since the start of the record day. Example: a record at 09:30
                        // gives 34200, which formatClock shows as the time of day.
                        long btime = dateline/1000 - CalendarLogic20.datelineToSeconds(recordDate);
                        model.desc = BabyDateUtils.formatMonthDay(recordDate, null , 0)+"  "+BabyDateUtils.formatClock(btime);
                        model.desc = model.desc + sb.toString();

                    }else{
                        model.desc =  "暂无数据";
                    }
                    feedAdapter.notifyDataSetChanged();
                }
            }

            // Failures are ignored and the row keeps its current text.
            @Override
            public void onError(JSONObject json, ErrorInfo error) {
            }
        });

    }

    /**
     * Builds the nursing row from local events: the latest entry's date, time, nursing type name
     * and result, with the breast side added for type 1.
     */
    private FeedNurseModel buildNurseModel() {
        FeedNurseModel model = new FeedNurseModel();
        model.title = "喂奶";
        model.viewProvider = FeedDescAdapter.class;

        if(babyCount != 0) {
            nurseEvents.clear();
            // Range filter for EVENT_SUCKLE built from babyId and recordDate;
            // parseNurseFeedsSorted fills nurseEvents from it.
            HashMap<String,String> filter = FeedRecordLogic.defaultBabyFilter().getEventRangeFor(babyId, BabyEventDb.EventType.EVENT_SUCKLE,recordDate,0);
            FeedRecordLogic.defaultBabyFilter().parseNurseFeedsSorted(nurseEvents, filter);
            if (nurseEvents.size() > 0) {
                // Name tables keyed by the number as a string, hence the "" + lookups below.
                HashMap<String, String> nurseNameIndex = FeedRecordLogic.nurseTypeNames();
                HashMap<String, String> sideNameIndex = FeedRecordLogic.breastSideNames();
                FeedNurseModel latest = nurseEvents.lastEntry().getValue();
                model.desc = BabyDateUtils.formatMonthDay(latest.dateline,null,0) + "  " + BabyDateUtils.formatClock(latest.timeKey) + "  ";
                model.desc = model.desc + nurseNameIndex.get("" + latest.nurseType);
                // Only nursing type 1 carries a breast side, so other types add no side name.
                if (latest.nurseType == 1) { //母乳
                    model.desc = model.desc + sideNameIndex.get("" + latest.breastFeedType);
                }
                model.desc = model.desc + "  " + latest.feedResult;
            } else {
                model.desc = "暂无数据";
            }
        }else{
            model.desc = "暂无数据";
        }
        
        return model;
    }

    /**
     * Same pattern as the nursing row for EVENT_MUCID, showing date, time and result of the latest
     * entry.
     */
    private FeedStinkyModel buildStinkyModel() {
        FeedStinkyModel model = new FeedStinkyModel();
        model.title = "臭臭";
        model.viewProvider = FeedDescAdapter.class;
        if(babyCount != 0) {
            stinkyEvents.clear();
            HashMap<String,String>  filter = FeedRecordLogic.defaultBabyFilter().getEventRangeFor(babyId, BabyEventDb.EventType.EVENT_MUCID,recordDate,0);
            FeedRecordLogic.defaultBabyFilter().parseStinkyFeeds(stinkyEvents, filter);
            if (stinkyEvents.size() > 0) {
                FeedStinkyModel latest = stinkyEvents.lastEntry().getValue();
                model.desc = BabyDateUtils.formatMonthDay(latest.dateline,null,0) + "  " + BabyDateUtils.formatClock(latest.timeKey) + "  " + latest.feedResult;
            } else {
                model.desc = "暂无数据";
            }
        }else{
            model.desc = "暂无数据";
        }
        return model;
    }

    /**
     * Builds the sleep row and also sets the sleep button label and image from the latest sleep
     * status, so it must run after findViews.
     */
    private FeedSleepModel buildSleepModel() {
        FeedSleepModel model = new FeedSleepModel();
        model.title = "睡眠";
        model.viewProvider = FeedDescAdapter.class;
        // 0 selects the static button and 1 the animated one; it becomes 1 only when the latest
        // status is 1.
        int sleepSwitch = 0;
        if(babyCount != 0) {
            sleepEvents.clear();
            HashMap<String,String>  filter = FeedRecordLogic.defaultBabyFilter().getEventRangeFor(babyId, BabyEventDb.EventType.EVENT_SLEEP,recordDate,0);
            // parseSleepFeeds returns a record of its own choosing; when it returns null the entry
            // with the largest key is used instead.
            FeedSleepModel latest = FeedRecordLogic.defaultBabyFilter().parseSleepFeeds(sleepEvents, filter);
            if (sleepEvents.size() > 0) {
                if(latest == null){
                    latest = sleepEvents.lastEntry().getValue();
                }
                // Status 0 shows the plain sleep label; status 1 shows the "baby woke up" label.
                // Any other status leaves the label unchanged and keeps the static button.
                if (latest.sleepStatus == 0) {
                    sleepText.setText("睡眠");
                } else if (latest.sleepStatus == 1) {
                    sleepText.setText("宝宝睡醒啦");
                    sleepSwitch = 1;
                }
                model.desc = BabyDateUtils.formatMonthDay(latest.dateline,null,0) + "  " + BabyDateUtils.formatClock(latest.timeKey) + "  " + latest.feedResult;
                // dateline and timeKey are copied to the row model as well as written into desc.
                model.dateline = latest.dateline;
                model.timeKey = latest.timeKey;
            } else {
                sleepText.setText("睡眠");
                model.desc = "暂无数据";
            }
        }else{
            sleepText.setText("睡眠");
            model.desc = "暂无数据";
        }

        // Images change only when the state flips, so repeated rebuilds in the same state do not
        // reload the GIF.
        if (sleepState != sleepSwitch) {
            if (sleepSwitch == 0) {
                // The image drawable is cleared first so the static background is not covered by
                // the previous GIF.
                sleepIcon.setImageDrawable(null);
                ImageUtils.loadImage(sleepIcon, null);
                sleepIcon.setBackgroundResource(R.drawable.feeding_sleep_button);
            } else if (sleepSwitch == 1) {
                // The background is removed and the GIF is loaded as a circle from the app assets.
                sleepIcon.setBackgroundResource(0);
                GlideImageLoader.loadCircle(sleepIcon, "file:///android_asset/feeding_sleeping_button.gif", GlideImageLoader.defaultOptions, null);
            }
            sleepState = sleepSwitch;
        }
        return model;
    }

    /**
     * Placeholder diary row ("no diary yet"); requestDiaryList fills in its description later.
     */
    private FeedMemoModel buildMemoModel() {
        FeedMemoModel model = new FeedMemoModel();
        model.title = "喂养日记";
        model.desc = "暂无日记";
        model.viewProvider = FeedDescAdapter.class;
        
        return model;
    }

    /**
     * Asks for a single diary entry of type baby_cc and shows it on the diary row.
     */
    private void requestDiaryList() {
        List<BasicNameValuePair> params = DiaryListProvider.buildParams("baby_cc","","","-1");
        params.add(new BasicNameValuePair("pageSize","1"));
        ApiClient.getInstance().requestAsync("user@diary", "queryDiaryList", params, new JsonCallback() {
            @Override
            public void onSuccess(JSONObject json) throws JSONException, SecurityException, IllegalArgumentException,
                    NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
                // size() - 1 is index 7, the diary row. It is reset to the placeholder first, so
                // an empty result clears any earlier text.
                FeedMemoModel model = (FeedMemoModel) modelList.get(modelList.size() - 1);
                model.title = "喂养日记";
                model.viewProvider = FeedDescAdapter.class;
                model.desc = "暂无日记";
                if(json.has("diaryList")){
                    JSONArray array = json.getJSONArray("diaryList");
                    if(null != array && array.length() > 0){
                        JSONObject obj = array.getJSONObject(0);
                        String content = obj.getString("content");
                        // An entry with no text is shown as an image marker instead.
                        if(TextUtils.isEmpty(content)){
                            content = "【图片】";
                        }
                        model.desc = BabyDateUtils.formatMonthDay(obj.getLong("diaryDate"),null,0) +" " + content;
                    }
                }
                feedAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(JSONObject json, ErrorInfo error) {
            }
        });
    }

    /**
     * Placeholder discomfort row; requestIllRecords fills in its description later.
     */
    private FeedIllModel buildIllModel() {
        FeedIllModel model = new FeedIllModel();
        model.title = "不舒服";
        model.desc = "暂无数据";
        model.viewProvider = FeedDescAdapter.class;
        
        return model;
    }

    /**
     * Shows the first symptom of the first discomfort day returned for the current baby.
     */
    private void requestIllRecords() {
        List<BasicNameValuePair> params = FeedIllDataIllListAct.buildParams(babyId, "", "1");
        ApiClient.getInstance().requestAsync("user@uncomfortable", "list", params, new JsonCallback() {
            @Override
            public void onSuccess(JSONObject json) throws JSONException, SecurityException, IllegalArgumentException,
                    NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
                // size() - 2 is index 6, the discomfort row, reset before the response is read.
                FeedIllModel model = (FeedIllModel) modelList.get(modelList.size() - 2);
                model.title = "不舒服";
                model.desc = "暂无数据";
                model.viewProvider = FeedDescAdapter.class;
                // Reads element 0 of both nested arrays without a length check; an empty list
                // makes these calls throw inside onSuccess.
                JSONArray array = (JSONArray) json.get("uncomfortableList");
                JSONObject obj = (JSONObject) array.get(0);
                long recordDate = obj.getLong("recordDate");
                JSONArray recordArray = (JSONArray) obj.get("recordList");
                JSONObject o = (JSONObject) recordArray.get(0);
                String msg = "" + o.getString("symptomName");
                // The description is used only when the symptom name is empty, and the image
                // marker only when both are empty.
                if (TextUtils.isEmpty(msg)) {
                    msg += o.getString("symptomDesc");
                }
                if(TextUtils.isEmpty(msg)){
                    msg = "【图片】";
                }
                // As in the solid food row, the clock value is datelineTime in ms turned into
                // seconds, minus the seconds at the start of recordDate.
                model.desc= BabyDateUtils.formatMonthDay(recordDate,null,0)+"  " + BabyDateUtils.formatClock(o.getLong("datelineTime") / 1000 - CalendarLogic20.datelineToSeconds(recordDate)) + "  " + msg;
                feedAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(JSONObject json, ErrorInfo error) {
            }
        });
    }

    /**
     * Builds the urine row from EVENT_HUSH events: date, time and the color name of the latest
     * entry.
     */
    private FeedHushModel buildHushModel() {
        FeedHushModel model = new FeedHushModel();
        model.title = "嘘嘘";
        model.viewProvider = FeedDescAdapter.class;
        if (babyCount != 0) {
            HashMap<String, String> nameIndex = FeedRecordLogic.urineColorNames();
            hushEvents.clear();
            HashMap<String,String> filter = FeedRecordLogic.defaultBabyFilter().getEventRangeFor(babyId, BabyEventDb.EventType.EVENT_HUSH,recordDate,0);
            FeedRecordLogic.defaultBabyFilter().parseHushFeeds(hushEvents, filter);
            if (hushEvents.size() > 0) {
                FeedHushModel latest = hushEvents.lastEntry().getValue();
                // A color code with no entry in the table yields null, which the TextUtils check
                // below prints as an empty string.
                String hushColor = nameIndex.get("" + latest.hushColor);
                StringBuilder descBuilder = new StringBuilder();
                descBuilder.append(BabyDateUtils.formatMonthDay(latest.dateline,null,0));
                descBuilder.append("  ").append(BabyDateUtils.formatClock(latest.timeKey)).append("  ").append(TextUtils.isEmpty(hushColor) ? "" : hushColor).append("  ");
                model.desc =descBuilder.toString();
            } else {
                model.desc = "暂无数据";
            }

        } else {
            model.desc = "暂无数据";
        }
        return model;
    }

    /**
     * A result either switches baby, when data carries a different baby_id, or refreshes the one
     * row matching the request code. After the four local record refreshes it may also offer a
     * feeding prompt for a growth record date.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean isNeedFeed = true;
        // A knowledge sync is started on every return, whatever the request code.
        SyncManager2.getInstance().syncKnowledgeNow();
        boolean isChange=false;
        /**如果是切换宝宝回来，重新刷新所有数据*/
        if(null != data){
            String uBabyId = data.getStringExtra("baby_id");
            // A returned baby_id equal to the current one, or an empty one, is not a switch.
            if(!TextUtils.isEmpty(uBabyId) && !TextUtils.equals(uBabyId, babyId)){
                babyId = uBabyId;
                babyNick = data.getStringExtra("baby_nick");
                titleText.setText(babyNick);
                // The birthday is looked up in babyInfoList by bid and stays 0 if no entry
                // matches, which leaves recordDate at 0.
                babyBirthday = 0l;
                if (babyInfoList != null) {
                    for (BabyInfoModel info : babyInfoList) {
                        if (TextUtils.equals(String.valueOf(info.bid), babyId)) {
                            babyBirthday = info.babyBirthday;
                        }
                    }
                }
                recordDate = 0l;
                if ((babyBirthday > 0 && babyBirthday < todayDateline) || todayDateline == babyBirthday) {
                    recordDate = CalendarLogic20.addDays(babyBirthday, -1);
                }
                // Each row is removed and re-added at the same index, so the fixed order is kept.
                // Only the four local rows and solid food are reloaded on this path.
                modelList.remove(1);
                modelList.add(1, buildNurseModel());
                modelList.remove(4);
                modelList.add(4, buildStinkyModel());
                modelList.remove(3);
                modelList.add(3, buildSleepModel());
                modelList.remove(5);
                modelList.add(5, buildHushModel());
                feedAdapter.notifyDataSetChanged();
                requestDishRecords();
                isChange = true;
            }
        }
        //喂养记录刷新数据
        if(requestCode == 96 && resultCode == 66 && !isChange) {
            modelList.remove(1);
            modelList.add(1, buildNurseModel());
            feedAdapter.notifyDataSetChanged();
        }else if(requestCode == 97 && resultCode == 66 && !isChange){
            modelList.remove(4);
            modelList.add(4, buildStinkyModel());
            feedAdapter.notifyDataSetChanged();
        }else if(requestCode == 98 && resultCode == 66 && !isChange){
            modelList.remove(3);
            modelList.add(3, buildSleepModel());
            feedAdapter.notifyDataSetChanged();
        }else if(requestCode == 99 && resultCode == 66 && !isChange){
            modelList.remove(5);
            modelList.add(5, buildHushModel());
            feedAdapter.notifyDataSetChanged();
        }else if(requestCode == 1 && resultCode == 300 ) {
            requestDiaryList();
            isNeedFeed = false;
        }else if(resultCode == 200){
            if(null != data){
                boolean isEditSuccess = data.getBooleanExtra("isEditSuccess",false);
                if(isEditSuccess){
                    requestDiaryList();
                }
            }
            isNeedFeed = false;
        }else if(requestCode == 300 && resultCode == 300){
            requestIllRecords();
            isNeedFeed = false;
        }else if(requestCode == 400 && resultCode == 400){
            requestIllRecords();
            isNeedFeed = false;
        }else if(requestCode == 500 && resultCode == 500 && !isChange){
            requestDishRecords();
            isNeedFeed = false;
        }else if(requestCode == 500 && resultCode == 66){
            requestDishRecords();
            isNeedFeed = false;
        }else{
            if(requestCode == 101 && resultCode == Activity.RESULT_OK){
                feedbackIcon.setSelected(false);
            }
            isNeedFeed = false;
        }
        //成长记录跳过来，弹出提示框是否需要去喂养
        if(isNeedFeed && data != null){
            final String growthDate = data.getStringExtra("growth_date");
            // A missing or unparseable growth_date gives 0, which never exceeds a recordDate of 0
            // or more, so no prompt appears.
            long day = MiscUtils.parseLongOr(growthDate, 0l);
            if(day > recordDate){
                //提示弹框

                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        PageTracker.getInstance().track(new String[]{
                        		getContext().getClass().getSimpleName(), 
                        		PageTracker.TrackEvent.Tools_Feeding_Remind.toKey()
                        	});
                        Intent jumpIntent = new Intent(getContext(), BlankActivity.class);
                        jumpIntent.putExtra("feed_back_dateline",String.valueOf(growthDate));
                        jumpIntent.putExtra("babyId",babyId);
                        jumpIntent.putExtra("userType","baby");
                        if(!PostUtil.isNickEmpty()){
                            jumpIntent.putExtra("addXMPointCode","babyFeed");
                        }

                        // Request code 119 has no branch above, so its result falls into the else
                        // branch and does nothing else.
                        MiscUtils.startActivityForResultSafe(jumpIntent,119);
                    }
                },100);


            }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Tips are re-read on every resume, so the feedback icon follows tips added elsewhere.
        refreshTips();
    }

    private void refreshTips() {
        // The intent extra is a string; 0 after parsing means today is used.
        recordDateline = MiscUtils.parseLongOr(getIntent().getStringExtra("record_dateline"),0l);
        if(recordDateline == 0l){
            recordDateline = CalendarLogic20.getTodayDateline();
        }
        // Tips for this baby (0 when babyId is not numeric) and tips on the date are both checked;
        // either list being non-empty shows the icon.
        List<Tip> tips = TipLogic.getInstance().getTipsByDate(recordDateline, 0, MiscUtils.parseIntOr(babyId, 0));
        List<Tip> tempTips = TipLogic.getInstance().getTipsOnDate(recordDateline, 0);
        if((tips != null && tips.size() >= 1) || tempTips.size() >= 1){
            feedbackIcon.setVisibility(View.VISIBLE);
            feedbackIcon.setSelected(false);
        }else{
            feedbackIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the size of babyInfoList, or 0 when it is null or empty.
     */
    private int getBabyCount() {
        int babyCount = 0;
        if(babyInfoList != null && babyInfoList.size() != 0){ // 我的宝宝
            babyCount = babyInfoList.size();
        }
        return babyCount;
    }

    /**
     * Binds the views and sends every entry button, the title and the title arrow to onClick; the
     * add buttons for solid food, discomfort and urine are not kept in fields.
     */
    private void findViews() {
        leftButton = (ImageView) findViewById(R.id.left_btn);
        feedbackIcon = (ImageView) findViewById(R.id.feedback);
        spaceIcon = (ImageView) findViewById(R.id.spaceIV);
        recordList = (ListView) findViewById(R.id.recordList2);
        nurseRecordLayout = findViewById(R.id.record_nurse_ll);
        stinkyRecordLayout = findViewById(R.id.record_stinky_ll);
        sleepRecordLayout = findViewById(R.id.record_sleep_ll);
        memoRecordLayout = findViewById(R.id.record_memo_ll);
        leftButton.setOnClickListener(this);
        memoRecordLayout.setOnClickListener(this);
        nurseRecordLayout.setOnClickListener(this);
        stinkyRecordLayout.setOnClickListener(this);
        sleepRecordLayout.setOnClickListener(this);
        feedbackIcon.setOnClickListener(this);
        spaceIcon.setOnClickListener(this);
        sleepIcon = (RecyclingImageView) findViewById(R.id.sleepIcon);
        sleepText = (TextView) findViewById(R.id.sleepTxt);
        findViewById(R.id.record_dish_ll).setOnClickListener(this);
        findViewById(R.id.record_malaise_ll).setOnClickListener(this);
        findViewById(R.id.record_hush_ll).setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.title_text);
        titleIcon = (ImageView) findViewById(R.id.topBarTitleIcon);
        titleText.setOnClickListener(this);
        titleIcon.setOnClickListener(this);
    }

    /**
     * The back button works with no baby; everything else first requires at least one baby.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.left_btn) {
            finish();
            return;
        }
        if (babyCount == 0) {
            MiscUtils.logResourceDetail(R.string.calendar_baby_event_identity_error);
            return;
        }
        // The title and the arrow toggle the baby picker only when there are two or more babies.
        if (id == R.id.title_text || id == R.id.topBarTitleIcon) {
            //只有一个宝宝，不展开
            if(babyCount == 1){
                return;
            }
            if (babyPopupWindow.isShowing()) {
                babyPopupWindow.dismiss();
            } else {
                showPopup();
            }
            return;
        }
        if (babyCount == 0) {
            MiscUtils.logResourceDetail(R.string.calendar_baby_event_identity_error);
            return;
        }
        if (id == R.id.record_nurse_ll) {
            // RepeatClickGuard drops fast repeated taps so the same add screen is not opened
            // twice.
            if (RepeatClickGuard.isRepeatClick()) {
                return;
            }
            PageTracker.getInstance().track(new String[]{
            		getContext().getClass().getSimpleName(), 
            		PageTracker.TrackEvent.Tools_Feeding_Milk.toKey()
            	});
            
            // The add screens use the same request codes as the detail screens, so their results
            // go to the same refresh branches. The raw record_dateline string from this screen's
            // intent is passed on unchanged.
            Intent intent = new Intent(this, FeedNurseActivity.class);
            intent.putExtra("baby_id", babyId);
            intent.putExtra("baby_nick", babyNick);
            intent.putExtra("record_dateline",getIntent().getStringExtra("record_dateline"));
            startActivityForResult(intent, 96);
        } else if (id == R.id.record_stinky_ll) {
            if (RepeatClickGuard.isRepeatClick()) {
                return;
            }
            PageTracker.getInstance().track(new String[]{
            		getContext().getClass().getSimpleName(), 
            		PageTracker.TrackEvent.Tools_Feeding_BabyPoop.toKey()
            	});
            
            Intent intent = new Intent(this, FeedStinkyActivity.class);
            intent.putExtra("baby_id", babyId);
            intent.putExtra("baby_nick", babyNick);
            intent.putExtra("record_dateline",getIntent().getStringExtra("record_dateline"));
            startActivityForResult(intent, 97);
        } else if (id == R.id.record_sleep_ll) { // 睡眠
            if (RepeatClickGuard.isRepeatClick()) {
                return;
            }
            PageTracker.getInstance().track(new String[]{
            		getContext().getClass().getSimpleName(), 
            		PageTracker.TrackEvent.Tools_Feeding_BabySleep.toKey()
            	});

            Intent intent = new Intent(this, FeedSleepActivity.class);
            intent.putExtra("baby_id", babyId);
            intent.putExtra("baby_nick", babyNick);
            intent.putExtra("record_dateline",getIntent().getStringExtra("record_dateline"));
            startActivityForResult(intent, 98);
        } else if (id == R.id.record_dish_ll) { // 辅食
            if (RepeatClickGuard.isRepeatClick()) {
                return;
            }
            PageTracker.getInstance().track(new String[]{
            		getContext().getClass().getSimpleName(), 
            		PageTracker.TrackEvent.Tools_Feeding_BabyFood.toKey()
            	});

            Intent intent = new Intent(this, FeedBabyRecipe.class);
            intent.putExtra("baby_id", babyId);
            intent.putExtra("baby_nick", babyNick);
            intent.putExtra("baby_birthday", babyBirthday);
            intent.putExtra("record_dateline",getIntent().getStringExtra("record_dateline"));
            startActivityForResult(intent, 500);
        } else if (id == R.id.record_hush_ll) { // 嘘嘘
            if (RepeatClickGuard.isRepeatClick()) {
                return;
            }
            PageTracker.getInstance().track(new String[]{
            		getContext().getClass().getSimpleName(), 
            		PageTracker.TrackEvent.Tools_Feeding_BabyPee.toKey()
            	});

            Intent intent = new Intent(this, FeedHushActivity.class);
            intent.putExtra("baby_id", babyId);
            intent.putExtra("baby_nick", babyNick);
            intent.putExtra("record_dateline",getIntent().getStringExtra("record_dateline"));
            startActivityForResult(intent, 99);
        } else if (id == R.id.record_malaise_ll) { // 不舒服
            if (RepeatClickGuard.isRepeatClick()) {
                return;
            }
            // PostUtil.isNickEmpty is treated as logged out; the user is sent to login instead of
            // the add screen, and the tracking event is recorded only on this path.
            if (PostUtil.isNickEmpty()) { // 未登录
            	PageTracker.getInstance().track(new String[]{
                		getContext().getClass().getSimpleName(), 
                		PageTracker.TrackEvent.Tools_Feeding_BabySymptoms.toKey()
                	});
            	
                MiscUtils.startNewTask(new Intent(getContext(), LoginAndReg.class));
            } else {
                Intent intent = new Intent(this, FeedBabyIllAddAct.class);
                intent.putExtra("baby_id", babyId);
                intent.putExtra("baby_nick", babyNick);
                intent.putExtra("record_dateline",getIntent().getStringExtra("record_dateline"));
                startActivityForResult(intent, 300);
            }
        } else if (id == R.id.record_memo_ll) { // 编写喂养日记
            // The diary also requires login, but is not guarded against repeated taps.
            if (PostUtil.isNickEmpty()) { // 未登录
                MiscUtils.startNewTask(new Intent(ApplicationManager.getContext(), LoginAndReg.class));
                return;
            }
            Intent intent = new Intent(this, AddDiaryActivity.class);
            intent.putExtra("baby_id", babyId);
            intent.putExtra("baby_nick", babyNick);
            intent.putExtra("isBbabyFeed", true);
            // This reuses request code 98, so its result is handled by the same branch as the
            // sleep screen in onActivityResult.
            startActivityForResult(intent, 98);
        } else if (id == R.id.spaceIV) {
            // Only opens the chart when this screen was not reached from it; the chart is told it
            // was opened from this screen.
            if (!fromFeedChart && babyCount != 0) {
                if (RepeatClickGuard.isRepeatClick()) {
                    return;
                }
                PageTracker.getInstance().track(new String[]{
                		getContext().getClass().getSimpleName(), 
                		PageTracker.TrackEvent.Tools_Feeding_Chart.toKey()
                	});
                Intent chartIntent = new Intent(getContext(), BabyFeedStatAct.class);
                chartIntent.putExtra("baby_id", babyId);
                chartIntent.putExtra("baby_nick", babyNick);
                chartIntent.putExtra("baby_birthday", babyBirthday);
                chartIntent.putExtra("page_from_feeddetail",true);
                startActivityForResult(chartIntent,100);
            }
            if (!fromFeedChart && babyCount == 0) {
                MiscUtils.logResourceDetail(R.string.calendar_baby_event_identity_error);
                return;
            }
        } else if (id == R.id.feedback) {
            // Passes recordDateline, the date used for the tips, and marks the icon selected until
            // the result returns.
            Intent intent = new Intent(BabyFeedActivity.this, RecordBabyFeedActivity.class);
            intent.putExtra("baby_id", babyId);
            intent.putExtra("baby_nick", babyNick);
            intent.putExtra("baby_birthday",babyBirthday);
            intent.putExtra("record_dateline",recordDateline);
            feedbackIcon.setSelected(true);
            startActivityForResult(intent, 101);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the nursing event map when the screen is destroyed.
        nurseEvents = null;

    }
    /**
     * Builds the popup, adapter and listeners only on the first call; later calls only reload the
     * adapter items from babyInfoList.
     */
    private void initPopup() {
        if (babySelectAdapter == null) {
            popupContainer = findViewById(R.id.fl_popup_fc);
            View layout = MiscUtils.inflateView(R.layout.babylist_popup_window);
            babyRecyclerView = (RecyclerView) layout.findViewById(R.id.recycler_view);
            containerView = layout.findViewById(R.id.containerView);

            babySelectAdapter = new BabyInfoAdapter();
            LinearLayoutManager ms = new LinearLayoutManager(getContext());
            ms.setOrientation(LinearLayoutManager.HORIZONTAL);
            babyRecyclerView.setLayoutManager(ms);
            babyRecyclerView.setAdapter(babySelectAdapter);

            babyPopupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            babyPopupWindow.setFocusable(true);
            // A background drawable lets the focusable popup be dismissed by outside touches on
            // older platform versions.
            babyPopupWindow.setBackgroundDrawable(new BitmapDrawable());
            // Each dismissal, whether from an outside touch, the container tap or a baby choice,
            // fades out the overlay and turns the arrow back.
            babyPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    hidePopup();
                }
            });
            containerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    babyPopupWindow.dismiss();
                }
            });
            babySelectAdapter.setOnItemClickListener(new BabyInfoAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // The position indexes babyInfoList directly, so the adapter items must stay
                    // in the same order as this list.
                    int bid=babyInfoList.get(position).bid;
                    babyPopupWindow.dismiss();
                    // Choosing the baby already shown only closes the popup.
                    if(MiscUtils.parseIntOr(babyId, 0) != bid){
                        babyId = String.valueOf(bid);
                        babyNick = babyInfoList.get(position).babyName;
                        babyBirthday =  babyInfoList.get(position).babyBirthday;
                        recordDate = 0l;
                        // Same recordDate rule as in buildModels, reset to 0 first so a birthday
                        // of 0 or one after today disables the remote loads.
                        if ((babyBirthday > 0 && babyBirthday < todayDateline) || todayDateline == babyBirthday) {
                            recordDate = CalendarLogic20.addDays(babyBirthday, -1);
                        }
                        if(!TextUtils.isEmpty(babyNick)){
                            titleText.setText(babyNick);
                        }
                        // Rebuilds the four local rows in place, then reloads solid food,
                        // discomfort and tips for the new baby; the diary row is not reloaded.
                        modelList.remove(1);
                        modelList.add(1, buildNurseModel());
                        modelList.remove(4);
                        modelList.add(4, buildStinkyModel());
                        modelList.remove(3);
                        modelList.add(3, buildSleepModel());
                        modelList.remove(5);
                        modelList.add(5, buildHushModel());
                        feedAdapter.notifyDataSetChanged();
                        requestDishRecords();
                        requestIllRecords();
                        refreshTips();

                    }
                }
            });

        }
        if(babyInfoList == null){
            babyInfoList = BabyStandards.getInstance().queryBabyInfos(null);
        }
        // The same list instance is shared with the adapter, so the isSelected flags set in
        // showPopup show in the rows.
        babySelectAdapter.setItems(babyInfoList);
    }

    /**
     * 隐藏窗口
     */
    private void hidePopup() {
        // Fades the overlay from fully visible to transparent over 300 ms and hides it only when
        // the animation ends, so it does not disappear mid-fade.
        AlphaAnimation animation = AnimationFactory.getInstance().createAlphaAnimation( 1, 0, 300, false, 0);
        animation.setAnimationListener(new Animation.AnimationListener() {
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
        popupContainer.startAnimation(animation);
        rotateArrow(false);
    }

    /**
     * 展开窗口
     */
    private void showPopup() {
        // Marks exactly the entries whose bid matches the current baby as selected before showing
        // the list.
        int currentBid=MiscUtils.parseIntOr(babyId, 0);
        for (BabyInfoModel model : babyInfoList) {
            if (model.bid == currentBid) {
                model.isSelected = true;
            } else {
                model.isSelected = false;
            }
        }
        babySelectAdapter.notifyDataSetChanged();
        rotateArrow(true);
        babyPopupWindow.setAnimationStyle(R.style.popup_animation);
        // The popup drops down under the topline view with the popup_animation style, while the
        // overlay fades in over 500 ms.
        babyPopupWindow.showAsDropDown(findViewById(R.id.topline), 0, 0);
        popupContainer.setVisibility(View.VISIBLE);
        AlphaAnimation animation = AnimationFactory.getInstance().createAlphaAnimation( 0, 1, 500, false, 0);
        popupContainer.startAnimation(animation);

    }

    /**
     * 箭头
     * @param expanded 是否展开
     */
    private void rotateArrow(boolean expanded) {
        // Opening turns the arrow from 0 to 180 degrees and closing from 180 to 360, which looks
        // the same as the start, so the arrow always turns the same way.
        if (expanded) {
            RotateAnimation animation = AnimationFactory.getInstance().createRotateAnimation(0, 180, 300, true, 0);
            titleIcon.startAnimation(animation);
        } else {
            RotateAnimation animation = AnimationFactory.getInstance().createRotateAnimation( 180, 360, 300, true, 0);
            titleIcon.startAnimation(animation);
        }
    }
    
}
