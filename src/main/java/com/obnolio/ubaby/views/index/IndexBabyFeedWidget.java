/*
 * Renders the home-page baby feeding card, a vertical list of seven record rows, each shown only
 * when FeedChecker's checked-feed array holds that row's key, 1 to 7. A caller drives it through
 * updateData: it gets month and day from the day's yyyyMMdd dateline, sets the born, after-today
 * and show-records flags, then refreshes every row and the header. Nurse, stinky, sleep and hush
 * rows parse the day's record data through FeedRecordLogic. Recipe, ill and diary rows fetch
 * previews through ApiClient callbacks. Clicks open detail or add pages, gated by the flags the
 * last updateData left.
 */
package com.obnolio.ubaby.views.index;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnolio.controller.analytics.PageTracker;
import com.obnolio.controller.api.ApiClient;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig.JsonCallback;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.dayima.v2.activity.topic.util.PostUtil;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.baby.BabyFeedCardManagerAct;
import com.obnolio.ubaby.activity.baby.FeedHushActivity;
import com.obnolio.ubaby.activity.baby.FeedHushDetailActivity;
import com.obnolio.ubaby.activity.baby.FeedNurseActivity;
import com.obnolio.ubaby.activity.baby.FeedNurseDetailActivity;
import com.obnolio.ubaby.activity.baby.FeedSideDishDetailActivity;
import com.obnolio.ubaby.activity.baby.FeedSleepActivity;
import com.obnolio.ubaby.activity.baby.FeedSleepDetailActivity;
import com.obnolio.ubaby.activity.baby.FeedStinkyActivity;
import com.obnolio.ubaby.activity.baby.FeedStinkyDetailActivity;
import com.obnolio.ubaby.activity.baby.babyill.FeedBabyIllAddAct;
import com.obnolio.ubaby.activity.baby.babyill.FeedIllDataIllListAct;
import com.obnolio.ubaby.activity.baby.babyrecipe.FeedBabyRecipe;
import com.obnolio.ubaby.activity.course.BabyFeedStatAct;
import com.obnolio.ubaby.activity.diary.AddDiaryActivity;
import com.obnolio.ubaby.activity.diary.DiaryShowList;
import com.obnolio.ubaby.activity.user.LoginAndReg;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20.DayInfo;
import com.obnolio.ubaby.logic.event2.FeedRecordLogic;
import com.obnolio.ubaby.logic.feed.FeedChecker;
import com.obnolio.ubaby.model.baby.FeedFoodItemModel;
import com.obnolio.ubaby.model.baby.FeedHushModel;
import com.obnolio.ubaby.model.baby.FeedNurseModel;
import com.obnolio.ubaby.model.baby.FeedSleepModel;
import com.obnolio.ubaby.model.baby.FeedStinkyModel;
import com.obnolio.ubaby.utils.BabyDateUtils;

import java.lang.reflect.InvocationTargetException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页宝宝喂养
 */
public class IndexBabyFeedWidget extends LinearLayout implements View.OnClickListener {

    /**
     * Header views: pregnantName receives the title in updateHeader, and a click on pregnantMore
     * opens the statistics page only when babyBorn is set.
     */
    private TextView pregnantName;
    private TextView pregnantMore;

    /**
     * Time and content text pairs for each row; the refresh methods fill the first four pairs
     * directly, while the recipe, ill and diary pairs are also written from asynchronous request
     * callbacks.
     */
    private TextView nurseTimeView;
    private TextView nurseContentView;
    private TextView shitTimeView;
    private TextView shitContentView;
    private TextView sleepTimeView;
    private TextView sleepContentView;
    private TextView recipeTimeView;
    private TextView recipeContentView;
    private TextView illTimeView;
    private TextView illContentView;
    private TextView diaryContentView;

    private TextView hushTimeView;
    private TextView hushContentView;

    /**
     * Row containers whose visibility the refresh methods switch between GONE and VISIBLE
     * according to the checked-feed keys.
     */
    private View nurseLayout;
    private View shitLayout;
    private View sleepLayout;
    private View hushLayout;
    private View diaryLayout;
    private View recipeLayout;
    private View illLayout;
    private View emptyLayout;
    /**
     * Text areas of each row; clicking one opens that record type's detail or list page without
     * checking the date flags.
     */
    private View nurseContent;
    private View shitContent;
    private View sleepContent;
    private View hushContent;
    private View recipeContent;
    private View illContent;
    private View diaryContent;
    /**
     * Icon areas of each row; clicking one opens the add page for selectedDate, after the born,
     * after-today and login checks in onClick.
     */
    private View nurseImg;
    private View shitImg;
    private View sleepImg;
    private View recipeImg;
    private View illImg;
    private View hushImg;

    private View diaryImg;
    /**
     * Dividers are shown and hidden together with their row; the diary row has no divider, so
     * refreshDiary only toggles diaryLayout.
     */
    private View nurseDivider;
    private View shitDivider;
    private View sleepDivider;
    private View recipeDivider;
    private View illDivider;
    private View hushDivider;

    /**
     * Last texts computed for each row; recipe and ill keep their no-record defaults here so their
     * request callbacks can fall back to them on error or an empty result.
     */
    private String title;
    private String nurseTime;
    private String nurseText;
    private String shitTime;
    private String shitText;
    private String sleepTime;
    private String sleepText;
    private String recipeTime;
    private String recipeText;
    private String illTime;
    private String illText;
    private String hushTime;
    private String hushText;
    private String diaryDefaultText;

    /**
     * Checked-feed keys read fresh at each updateData; only key presence (via indexOfKey) is used,
     * never the stored strings.
     */
    private SparseArray<String> recordTypes;
    /**
     * Dateline of the selected day, written only by updateDateFlags and passed to the add pages;
     * it keeps its earlier value when updateData runs with an empty title.
     */
    private long selectedDate = 0;

    /**
     * Each record map is created on first use, then reused and cleared before every parse; its
     * params map is reused too, with the same "dateline" and "data" keys overwritten on each
     * refresh.
     */
    private TreeMap<Long, FeedNurseModel> nurseRecords = null;
    private HashMap<String, String> nurseParams = new HashMap<String, String>();

    private TreeMap<Long, FeedStinkyModel> shitRecords = null;
    private HashMap<String, String> shitParams = new HashMap<String, String>();

    private TreeMap<Long, FeedSleepModel> sleepRecords = null;
    private HashMap<String, String> sleepParams = new HashMap<String, String>();

    private TreeMap<Long, FeedHushModel> hushRecords = null;
    private HashMap<String, String> hushParams = new HashMap<String, String>();

    /**
     * All three flags are written in updateData or updateDateFlags and read by onClick; babyBorn
     * also chooses between the given title and the fixed default title.
     */
    boolean babyBorn = false;// 标记是否生产过
    boolean dateAfterToday = false;// 标记是否选择在今天之后的日期
    boolean showRecords = false;// 标记是否要显示记录数据

    /**
     * Builds the card once; data appears only after a later updateData call.
     */
    public IndexBabyFeedWidget(Context context) {
        super(context);
        this.setOrientation(LinearLayout.VERTICAL);
        // attachToRoot is true, so the inflated layout becomes this LinearLayout's children and
        // findViewById on this can reach every row view.
        LayoutInflater.from(context).inflate(R.layout.index_baby_feed_widget, this, true);
        this.setPadding(0, 10, 0, 0);

        // initViews must run before bindClickListeners, which dereferences the fields it fills;
        // reversing them would throw NullPointerException.
        initViews();

        bindClickListeners();
    }

    /**
     * Looks up every row, content, icon, divider and text view from the inflated layout and caches
     * it in a field for the refresh and click code.
     */
    private void initViews() {
        nurseLayout = this.findViewById(R.id.rl_baby_nurse);
        shitLayout = this.findViewById(R.id.rl_baby_shit);
        sleepLayout = this.findViewById(R.id.rl_baby_sleep);
        diaryLayout = this.findViewById(R.id.rl_babyfeed_diary);
        recipeLayout = this.findViewById(R.id.rl_baby_recipe);
        illLayout = this.findViewById(R.id.rl_baby_ill);
        hushLayout = this.findViewById(R.id.rl_baby_hush);
        emptyLayout = this.findViewById(R.id.ll_babyfeed_empty);

        nurseContent = this.findViewById(R.id.ll_baby_nurse_content);
        shitContent = this.findViewById(R.id.ll_baby_shit_content);
        sleepContent = this.findViewById(R.id.ll_baby_sleep_content);
        recipeContent = this.findViewById(R.id.ll_baby_recipe_content);
        illContent = this.findViewById(R.id.ll_baby_ill_content);
        hushContent = this.findViewById(R.id.ll_baby_hush_content);
        diaryContent = this.findViewById(R.id.ll_baby_diary_content);

        nurseImg = this.findViewById(R.id.ll_babyfeed_img);
        shitImg = this.findViewById(R.id.ll_babyfeed_shit_img);
        sleepImg = this.findViewById(R.id.ll_babyfeed_sleep_img);
        recipeImg = this.findViewById(R.id.ll_babyfeed_recipe_img);
        illImg = this.findViewById(R.id.ll_babyfeed_ill_img);
        hushImg = this.findViewById(R.id.ll_babyfeed_hush_img);
        diaryImg = findViewById(R.id.ll_babyfeed_diary_img);

        nurseDivider = this.findViewById(R.id.divider_1);
        shitDivider = this.findViewById(R.id.divider_2);
        sleepDivider = this.findViewById(R.id.divider_3);
        recipeDivider = this.findViewById(R.id.divider_4);
        illDivider = this.findViewById(R.id.divider_5);
        hushDivider = this.findViewById(R.id.divider_6);

        pregnantName = (TextView) findViewById(R.id.tv_pregnant_name);
        pregnantMore = (TextView) findViewById(R.id.tv_pregnant_more);
        nurseTimeView = (TextView) findViewById(R.id.tv_babyfeed_nurse_time);
        nurseContentView = (TextView) findViewById(R.id.tv_babyfeed_nurse_content);
        shitTimeView = (TextView) findViewById(R.id.tv_babyfeed_shit_time);
        shitContentView = (TextView) findViewById(R.id.tv_babyfeed_shit_content);
        sleepTimeView = (TextView) findViewById(R.id.tv_babyfeed_sleep_time);
        sleepContentView = (TextView) findViewById(R.id.tv_babyfeed_sleep_content);
        recipeTimeView = (TextView) findViewById(R.id.tv_babyfeed_recipe_time);
        recipeContentView = (TextView) findViewById(R.id.tv_babyfeed_recipe_content);
        illTimeView = (TextView) findViewById(R.id.tv_babyfeed_ill_time);
        illContentView = (TextView) findViewById(R.id.tv_babyfeed_ill_content);
        hushTimeView = (TextView) findViewById(R.id.tv_babyfeed_hush_time);
        hushContentView = (TextView) findViewById(R.id.tv_babyfeed_hush_content);
        diaryContentView = (TextView) findViewById(R.id.tv_babyfeed_diary_content);
    }

    /**
     * Routes every clickable area to onClick, which tells them apart by view id; the editor button
     * is looked up here only, since nothing else needs a reference to it.
     */
    private void bindClickListeners() {
        pregnantMore.setOnClickListener(this);
        nurseContent.setOnClickListener(this);
        shitContent.setOnClickListener(this);
        sleepContent.setOnClickListener(this);
        recipeContent.setOnClickListener(this);
        illContent.setOnClickListener(this);
        hushContent.setOnClickListener(this);
        diaryContent.setOnClickListener(this);
        nurseImg.setOnClickListener(this);
        shitImg.setOnClickListener(this);
        sleepImg.setOnClickListener(this);
        hushImg.setOnClickListener(this);
        recipeImg.setOnClickListener(this);
        illImg.setOnClickListener(this);
        diaryImg.setOnClickListener(this);
        findViewById(R.id.tv_pregnant_editor).setOnClickListener(this);
    }

    /**
     * Fills the nurse row: show decides visibility, and showRecords decides whether the day's
     * records are parsed or the dated no-record text is used.
     */
    private void refreshNurse(DayInfo dayInfo, int month, int day, boolean show, boolean showRecords) {
        if (show) {
            if (showRecords) {
                // The map is lazily created here even when the day has no nurse data, so later
                // refreshes reuse the same instance.
                if (nurseRecords == null) {
                    nurseRecords = new TreeMap<Long, FeedNurseModel>();
                }
                // When the day has no nurse data, the parser is skipped and the dated no-record
                // text is shown.
                if (dayInfo.babyRecord.hasNurse) {// 有喂奶记录
                    // Clearing first keeps records from a previously shown day from mixing into
                    // this day's result.
                    nurseRecords.clear();
                    nurseParams.put("dateline", dayInfo.dateline + "");
                    nurseParams.put("data", dayInfo.babyRecord.nurseData);
                    // The parser fills nurseRecords from the params; the map orders entries by
                    // key, so lastEntry below is the one with the greatest key.
                    FeedRecordLogic.defaultBabyFilter().parseNurseFeedsSorted(nurseRecords, nurseParams);
                    if (nurseRecords.size() > 0) {
                        HashMap<String, String> breastSides = FeedRecordLogic.breastSideNames();
                        // Only the entry with the greatest key is previewed; the others are parsed
                        // but not shown here.
                        FeedNurseModel lastItem = nurseRecords.lastEntry().getValue();
                        nurseTime = BabyDateUtils.formatClock(lastItem.timeKey);
                        // Type and side names are looked up by the number turned into a string,
                        // since both name maps are keyed by strings.
                        nurseText = (String) FeedRecordLogic.nurseTypeNames().get(lastItem.nurseType + "");
                        // Only nurse type 1 gets the breast-side name appended; every type then
                        // gets three spaces and its feedResult.
                        if (1 == lastItem.nurseType) {// 亲喂
                            nurseText += breastSides.get(lastItem.breastFeedType + "");
                        }
                        nurseText += "   " + lastItem.feedResult;
                    } else {
                        // All three fallback branches give the same "month月day日" time and
                        // no-record text, so with month 3 and day 15 the time reads 3月15日.
                        nurseTime = month + "月" + day + "日";
                        nurseText = "还没有记录喂奶哦~";
                    }
                } else {
                    nurseTime = month + "月" + day + "日";
                    nurseText = "还没有记录喂奶哦~";
                }
            } else {
                nurseTime = month + "月" + day + "日";
                nurseText = "还没有记录喂奶哦~";
            }
            // Text views are written only when the row is shown; a hidden row keeps whatever text
            // it had.
            nurseTimeView.setText(nurseTime);
            nurseContentView.setText(nurseText);
        }
        // Visibility is applied on every call, so unchecking a record type hides the row at the
        // next updateData.
        setNurseVisible(show);
    }

    /**
     * Shows or hides the nurse row together with its divider, so no stray divider remains between
     * rows.
     */
    private void setNurseVisible(boolean show) {
        if (!show) {
            nurseLayout.setVisibility(GONE);
            nurseDivider.setVisibility(GONE);
        } else {
            nurseLayout.setVisibility(VISIBLE);
            nurseDivider.setVisibility(VISIBLE);
        }
    }

    /**
     * Same flow as refreshNurse for stinky records, but the preview text is just the entry's
     * feedResult, with no type or side prefix.
     */
    private void refreshShit(DayInfo dayInfo, int month, int day, boolean show, boolean showRecords) {
        if (show) {
            if (showRecords) {
                if (shitRecords == null) {
                    shitRecords = new TreeMap<Long, FeedStinkyModel>();
                }
                if (dayInfo.babyRecord.hasStinky) {// 有臭臭记录
                    shitRecords.clear();
                    shitParams.put("dateline", dayInfo.dateline + "");
                    shitParams.put("data", dayInfo.babyRecord.stinkyData);
                    FeedRecordLogic.defaultBabyFilter().parseStinkyFeeds(shitRecords, shitParams);
                    if (shitRecords.size() > 0) {
                        // The entry with the greatest key in the TreeMap is the one previewed.
                        FeedStinkyModel lastItem = shitRecords.lastEntry().getValue();
                        shitTime = BabyDateUtils.formatClock(lastItem.timeKey);
                        shitText = lastItem.feedResult;
                    } else {
                        shitTime = month + "月" + day + "日";
                        shitText = "还没有记录臭臭哦~";
                    }
                } else {
                    shitTime = month + "月" + day + "日";
                    shitText = "还没有记录臭臭哦~";
                }
            } else {
                shitTime = month + "月" + day + "日";
                shitText = "还没有记录臭臭哦~";
            }
            shitTimeView.setText(shitTime);
            shitContentView.setText(shitText);
        }
        setShitVisible(show);
    }

    /**
     * Keeps the stinky row and its divider in the same visibility state.
     */
    private void setShitVisible(boolean show) {
        if (!show) {
            shitLayout.setVisibility(GONE);
            shitDivider.setVisibility(GONE);
        } else {
            shitLayout.setVisibility(VISIBLE);
            shitDivider.setVisibility(VISIBLE);
        }
    }

    /**
     * Same flow as refreshStinky for sleep records, parsed from the day's sleepData.
     */
    private void refreshSleep(DayInfo dayInfo, int month, int day, boolean show, boolean showRecords) {
        if (show) {
            if (showRecords) {
                if (sleepRecords == null) {
                    sleepRecords = new TreeMap<Long, FeedSleepModel>();
                }
                if (dayInfo.babyRecord.hasSleep) {// 有睡眠记录
                    sleepRecords.clear();
                    sleepParams.put("dateline", dayInfo.dateline + "");
                    sleepParams.put("data", dayInfo.babyRecord.sleepData);
                    FeedRecordLogic.defaultBabyFilter().parseSleepFeeds(sleepRecords, sleepParams);
                    if (sleepRecords.size() > 0) {
                        // The entry with the greatest key supplies both the clock time and the
                        // result text.
                        FeedSleepModel lastItem = sleepRecords.lastEntry().getValue();
                        sleepTime = BabyDateUtils.formatClock(lastItem.timeKey);
                        sleepText = lastItem.feedResult;
                    } else {
                        sleepTime = month + "月" + day + "日";
                        sleepText = "还没有记录睡眠哦~";
                    }
                } else {
                    sleepTime = month + "月" + day + "日";
                    sleepText = "还没有记录睡眠哦~";
                }
            } else {
                sleepTime = month + "月" + day + "日";
                sleepText = "还没有记录睡眠哦~";
            }
            sleepTimeView.setText(sleepTime);
            sleepContentView.setText(sleepText);
        }
        setSleepVisible(show);
    }

    /**
     * Keeps the sleep row and its divider in the same visibility state.
     */
    private void setSleepVisible(boolean show) {
        if (!show) {
            sleepLayout.setVisibility(GONE);
            sleepDivider.setVisibility(GONE);
        } else {
            sleepLayout.setVisibility(VISIBLE);
            sleepDivider.setVisibility(VISIBLE);
        }
    }

    /**
     * Same flow as refreshStinky for hush records, parsed from the day's hushData.
     */
    private void refreshHush(DayInfo dayInfo, int month, int day, boolean show, boolean showRecords) {
        if (show) {
            if (showRecords) {
                if (hushRecords == null) {
                    hushRecords = new TreeMap<Long, FeedHushModel>();
                }
                if (dayInfo.babyRecord.hasHush) {// 有嘘嘘记录
                    hushRecords.clear();
                    hushParams.put("dateline", dayInfo.dateline + "");
                    hushParams.put("data", dayInfo.babyRecord.hushData);
                    FeedRecordLogic.defaultBabyFilter().parseHushFeeds(hushRecords, hushParams);
                    if (hushRecords.size() > 0) {
                        // The entry with the greatest key supplies both the clock time and the
                        // result text.
                        FeedHushModel lastItem = hushRecords.lastEntry().getValue();
                        hushTime = BabyDateUtils.formatClock(lastItem.timeKey);
                        hushText = lastItem.feedResult;
                    } else {
                        hushTime = month + "月" + day + "日";
                        hushText = "还没有记录嘘嘘哦~";
                    }
                } else {
                    hushTime = month + "月" + day + "日";
                    hushText = "还没有记录嘘嘘哦~";
                }
            } else {
                hushTime = month + "月" + day + "日";
                hushText = "还没有记录嘘嘘哦~";
            }
            hushTimeView.setText(hushTime);
            hushContentView.setText(hushText);
        }
        setHushVisible(show);
    }

    /**
     * Keeps the hush row and its divider in the same visibility state.
     */
    private void setHushVisible(boolean show) {
        if (!show) {
            hushLayout.setVisibility(GONE);
            hushDivider.setVisibility(GONE);
        } else {
            hushLayout.setVisibility(VISIBLE);
            hushDivider.setVisibility(VISIBLE);
        }
    }

    /**
     * Shows the recipe row; when records are allowed, the texts come from a server request instead
     * of local day data.
     */
    private void refreshRecipe(int month, int day, long selectedTm, boolean show, boolean showRecords) {
        if (show) {
            recipeLayout.setVisibility(VISIBLE);
            recipeDivider.setVisibility(VISIBLE);

            // The defaults are stored before the request so loadRecipePreview's callbacks can fall
            // back to them on error or an empty list.
            recipeTime = month + "月" + day + "日";
            recipeText = "还没有记录辅食哦~";
            if (showRecords) {
                // Text views are left untouched here; the request callback writes them once the
                // reply arrives.
                loadRecipePreview(selectedTm);
            } else {
                recipeTimeView.setText(recipeTime);
                recipeContentView.setText(recipeText);
            }
        } else {
            recipeLayout.setVisibility(GONE);
            recipeDivider.setVisibility(GONE);
        }
    }

    /**
     * Same flow as refreshRecipe for the ill row, with its own dated no-record defaults.
     */
    private void refreshIll(int month, int day, long selectedTm, boolean show, boolean showRecords) {
        if (show) {
            illLayout.setVisibility(VISIBLE);
            illDivider.setVisibility(VISIBLE);

            illTime = month + "月" + day + "日";
            illText = "还没有记录不舒服哦~";
            if (showRecords) {
                // Text views are left untouched here; loadIllPreview's callback writes them.
                loadIllPreview(selectedTm);
            } else {
                illTimeView.setText(illTime);
                illContentView.setText(illText);
            }
        } else {
            illLayout.setVisibility(GONE);
            illDivider.setVisibility(GONE);
        }
    }

    /**
     * The diary preview is requested whenever the row is shown, regardless of showRecords, so it
     * also loads for days before birth or after today.
     */
    private void refreshDiary(int month, int day, long selectedTm, boolean show) {
        if (show) {
            diaryLayout.setVisibility(VISIBLE);
            // This default is what both diary callbacks fall back to, and updateHeader also writes
            // it to the diary view.
            diaryDefaultText = month + "月" + day + "日还没有记录喂养日记哦~";
            loadDiaryPreview(selectedTm);
        } else {
            diaryLayout.setVisibility(GONE);
        }
    }

    /**
     * Entry point for the card: recomputes flags from the day and birth dateline, then refreshes
     * all seven rows and the header, in that order.
     */
    public void updateData(String title, DayInfo dayInfo, long born) {
        // Reread at each call so changes made on the card manager page appear at the next update.
        recordTypes = FeedChecker.getInstance().getCheckedFeeds();
        long selectedTm = dayInfo.dateline;
        // dateline is a yyyyMMdd number: ending in 0315, dividing by 100 leaves the year and
        // month, and % 100 then gives month 3; % 100 on the full value gives day 15.
        int month = (int) (selectedTm / 100) % 100;
        int day = (int) selectedTm % 100;

        // An empty title skips the date checks and forces the before-birth state, so no records
        // are shown; dateAfterToday and selectedDate keep their earlier values.
        if (!TextUtils.isEmpty(title)) {
            updateDateFlags(dayInfo, born);
        } else {
            babyBorn = false;
            showRecords = false;
        }

        // Before birth the given title is replaced by the fixed default title.
        if (babyBorn) {
            this.title = title;
        } else {
            this.title = "宝宝喂养";
        }

        // Keys 1 to 7 pick nurse, stinky, sleep, hush, recipe, ill and diary; a row is shown only
        // when its key is present in the checked-feed array.
        refreshNurse(dayInfo, month, day, recordTypes.indexOfKey(1) > -1, showRecords);
        refreshShit(dayInfo, month, day, recordTypes.indexOfKey(2) > -1, showRecords);
        refreshSleep(dayInfo, month, day, recordTypes.indexOfKey(3) > -1, showRecords);
        refreshHush(dayInfo, month, day, recordTypes.indexOfKey(4) > -1, showRecords);
        refreshRecipe(month, day, selectedTm, recordTypes.indexOfKey(5) > -1, showRecords);
        refreshIll(month, day, selectedTm, recordTypes.indexOfKey(6) > -1, showRecords);
        refreshDiary(month, day, selectedTm, recordTypes.indexOfKey(7) > -1);
        // updateHeader writes diaryDefaultText into the diary view, and the diary request
        // callbacks write that view too, so whichever runs last decides what is shown.
        updateHeader();
    }

    /**
     * Compares the selected dateline with today and the birth dateline, all as yyyyMMdd numbers,
     * to set the click and display flags.
     */
    private void updateDateFlags(DayInfo dayInfo, long born) {
        selectedDate = dayInfo.dateline;
        Date today = new Date();
        // Today is formatted to the same yyyyMMdd shape as dateline, so numeric order matches
        // calendar order.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        int todayInt = Integer.parseInt(format.format(today));

        if (selectedDate > todayInt) {
            dateAfterToday = true;
        } else {
            dateAfterToday = false;
        }

        // A born value of 0 counts as no birth recorded, so babyBorn stays false for any selected
        // date.
        if (selectedDate >= born && 0 != born) {
            babyBorn = true;// 生产后
            // Records are turned on only for born days that are not after today.
            if (!dateAfterToday) {// 日期不在今天之后
                showRecords = true;
            }
        } else {
            babyBorn = false;// 生产前
            showRecords = false;
        }
    }

    /**
     * Requests the diary preview for the selected day and shows the first diary's content in the
     * diary row.
     */
    private void loadDiaryPreview(long selectedTm) {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("diaryDate", selectedTm + ""));
        // The query asks for diaries of the baby type for the selected date.
        params.add(new BasicNameValuePair("diaryType", "baby_cc"));
        params.add(new BasicNameValuePair("pageSize", ""));

        ApiClient.getInstance().requestAsync("user@diary", "queryHomeDiaryList", params, new JsonCallback() {

            @Override
            public void onSuccess(JSONObject data) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
                // Starts from the dated default so a reply without a diaryList key, or with an
                // empty list, shows the no-record text.
                String text = diaryDefaultText;

                if (data.has("diaryList")) {
                    JSONArray diaryList = data.getJSONArray("diaryList");
                    if (diaryList.length() > 0) {
                        JSONObject obj = diaryList.getJSONObject(0);
                        // Only the first diary in the list is previewed.
                        text = obj.getString("content");
                        // A diary with empty content text is shown with the fixed image
                        // placeholder text instead.
                        if (TextUtils.isEmpty(text)) {
                            text = "【图片】";
                        }
                    }
                }

                diaryContentView.setText(text);
            }

            @Override
            public void onError(JSONObject rawData, ErrorInfo error) {
                // On any request error the dated default text is shown.
                diaryContentView.setText(diaryDefaultText);
            }
        });
    }

    /**
     * Requests the recipe records for the selected day and joins the records that share the first
     * record's time into one line of food names and amounts.
     */
    private void loadRecipePreview(long selectedTm) {
        // The baby id is read from stored preferences and sent with the query.
        String bId = PrefsHelper.getString("user_babyid");

        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("bid", bId));
        params.add(new BasicNameValuePair("recordDate", selectedTm + ""));
        // Asks for a page of six records, type 1 time query, for the selected recordDate.
        params.add(new BasicNameValuePair("pageSize", "6"));
        params.add(new BasicNameValuePair("queryTimeType", "1"));

        ApiClient.getInstance().requestAsync("user@auxiliaryRecord", "dateList", params, new JsonCallback() {

            @Override
            public void onSuccess(JSONObject data) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
                String text = recipeText;
                String time = recipeTime;
                // getJSONArray throws JSONException when the reply has no recordList key; that
                // exception leaves onSuccess before any view is written.
                JSONArray recordList = data.getJSONArray("recordList");
                // A non-empty list clears the default text so the result is only the joined food
                // line; an empty list keeps the no-record default.
                if (recordList.length() > 0) {
                    text = "";
                }

                long oldDateTm = 0;
                long newDateTm = 0;
                StringBuilder content = new StringBuilder();

                // only records sharing the first record's time are listed
                for (int i = 0; i < recordList.length(); i++) {
                    FeedFoodItemModel tempEntity = new FeedFoodItemModel();

                    JSONObject json = recordList.getJSONObject(i);
                    // datelineTime is read in milliseconds; it is divided by 1000 further down.
                    newDateTm = json.getLong("datelineTime");
                    if (i == 0) {
                        oldDateTm = newDateTm;
                    }

                    // The first record whose time differs from the first record's time ends the
                    // loop, so later records are left out even if their time matches again.
                    if (newDateTm != oldDateTm) {
                        break;
                    }

                    tempEntity.recipeName = json.getString("foodName");
                    tempEntity.recipeSum = json.getString("dosage");

                    // The dosage string is turned into a number, with 0.0 passed as the fallback;
                    // a value of 0 prints the name alone.
                    double recipeUnit = MiscUtils.parseDoubleOr(json.getString("dosage"), 0.0);

                    // Two leading spaces go in once, before the first food name.
                    if (i == 0) {
                        content.append("  ");
                    }

                    content.append(tempEntity.recipeName);
                    // Example: "rice" with dosage "30" adds "rice30.0克," since a Java double
                    // appends as "30.0", while a 0 dosage adds "rice,".
                    if (0 == recipeUnit) {
                        content.append(",");
                    } else {
                        content.append(recipeUnit);
                        content.append("克,");
                    }

                }

                // content is never empty once any record was read, since the first record always
                // appends; len 0 means the list was empty.
                int len = content.toString().length();
                if (len > 0) {
                    // The clock time is the seconds between the record time and the start of its
                    // day, from CalendarLogic20, then formatted by formatClock.
                    long zero = CalendarLogic20.getDateline(oldDateTm / 1000);
                    time = BabyDateUtils.formatClock(oldDateTm / 1000 - CalendarLogic20.getDayStartSeconds(zero));
                    // Removes the trailing comma left by the last appended item, for example "
                    // rice30.0克,egg," becomes "  rice30.0克,egg".
                    content.delete(len - 1, len);
                    recipeContentView.setText(text + "" + content.toString());
                } else {
                    recipeContentView.setText(text);
                }
                // The time view is written on both branches, so an empty list shows the dated
                // default time.
                recipeTimeView.setText(time);
            }

            @Override
            public void onError(JSONObject rawData, ErrorInfo error) {
                // On error both views go back to the dated no-record defaults stored by
                // refreshIll.
                recipeTimeView.setText(recipeTime);
                recipeContentView.setText(recipeText);
            }
        });
    }

    /**
     * Requests the selected day's discomfort records and previews the first one's symptom text and
     * time.
     */
    private void loadIllPreview(long selectedTm) {
        String bId = PrefsHelper.getString("user_babyid");

        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("bid", bId));
        params.add(new BasicNameValuePair("recordDate", selectedTm + ""));
        // Asks for a single record, since only the first is shown.
        params.add(new BasicNameValuePair("pageSize", "1"));
        params.add(new BasicNameValuePair("queryTimeType", "1"));

        ApiClient.getInstance().requestAsync("user@uncomfortable", "dateList", params, new JsonCallback() {

            @Override
            public void onSuccess(JSONObject data) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
                String text = illText;
                String time = illTime;
                JSONArray recordList = data.getJSONArray("recordList");
                if (recordList.length() > 0) {
                    // Text falls back from symptomName to symptomDesc to the image placeholder,
                    // each time the previous one is empty.
                    JSONObject json = (JSONObject) recordList.get(0);
                    text = json.getString("symptomName");
                    if (TextUtils.isEmpty(text)) {
                        text = json.getString("symptomDesc");
                    }

                    if (TextUtils.isEmpty(text)) {
                        text = "【图片】";
                    }

                    // recordDate is taken as epoch milliseconds and converted in the device's
                    // default time zone.
                    long newDateTm = json.getLong("recordDate");
                    Calendar cal = Calendar.getInstance();
                    cal.setTimeInMillis(newDateTm);
                    // The time is the hour-of-day and minute fields joined by a colon.
                    time = cal.get(Calendar.HOUR_OF_DAY) + ":" + cal.get(Calendar.MINUTE);
                }

                // With an empty list both views get the dated no-record defaults kept in illText
                // and illTime.
                illContentView.setText(text);
                illTimeView.setText(time);
            }

            @Override
            public void onError(JSONObject rawData, ErrorInfo error) {
                illTimeView.setText(illTime);
                illContentView.setText(illText);
            }
        });
    }

    /**
     * Writes the title chosen by updateData and resets the diary text to the dated default.
     */
    private void updateHeader() {
        pregnantName.setText(title);
        diaryContentView.setText(diaryDefaultText);
    }

    /**
     * Dispatches clicks by view id: content areas open detail pages, icons open add pages for
     * selectedDate after the flag checks, and the editor opens the card manager.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The statistics page opens only after birth; otherwise a message is passed to
        // MiscUtils.logObjectDetail instead.
        if (id == R.id.tv_pregnant_more) {// 更多喂养
            if (babyBorn) {
                MiscUtils.startActivityForResultSafe(new Intent(ApplicationManager.getContext(), BabyFeedStatAct.class), 300);
            } else {
                MiscUtils.logObjectDetail("等有宝宝再来吧～");
            }
        } else if (id == R.id.ll_baby_nurse_content) {// 喂奶
            // Detail pages open with request code 300 and no flag checks, so they open even for a
            // future or pre-birth date.
            MiscUtils.startActivityForResultSafe(new Intent(getContext(), FeedNurseDetailActivity.class), 300);
        } else if (id == R.id.ll_baby_shit_content) {// 臭臭
            MiscUtils.startActivityForResultSafe(new Intent(getContext(), FeedStinkyDetailActivity.class), 300);
        } else if (id == R.id.ll_baby_sleep_content) {// 睡觉
            MiscUtils.startActivityForResultSafe(new Intent(getContext(), FeedSleepDetailActivity.class), 300);
        } else if (id == R.id.ll_baby_recipe_content) {// 辅食
            // Recipe and hush detail clicks are also tracked with the hosting context's class name
            // and an event key.
            PageTracker.getInstance().track(new String[] { getContext().getClass().getSimpleName(), PageTracker.TrackEvent.MainPage_Feeding_BabyFoodDetails.toKey() });
            MiscUtils.startActivityForResultSafe(new Intent(getContext(), FeedSideDishDetailActivity.class), 300);
        } else if (id == R.id.ll_baby_ill_content) {// 不舒服
            MiscUtils.startActivityForResultSafe(new Intent(getContext(), FeedIllDataIllListAct.class), 300);
        }else if (id == R.id.ll_baby_hush_content) {// 嘘嘘
            PageTracker.getInstance().track(new String[] { getContext().getClass().getSimpleName(), PageTracker.TrackEvent.MainPage_Feeding_BabyPeeDetails.toKey() });
            MiscUtils.startActivityForResultSafe(new Intent(getContext(), FeedHushDetailActivity.class), 300);
        } else if (id == R.id.ll_baby_diary_content) {// 喂养日记
            // Viewing diaries needs a nickname; without one the login page is started in a new
            // task.
            if (PostUtil.isNickEmpty()) {
                MiscUtils.startNewTask(new Intent(ApplicationManager.getContext(), LoginAndReg.class));
            } else {
                Intent intent = new Intent(getContext(), DiaryShowList.class);
                // The diary list is opened with the baby-feed flag and show type 2, using request
                // code 1 instead of 300.
                intent.putExtra("isBbabyFeed", true);
                intent.putExtra("diaryShowType", 2);
                MiscUtils.startActivityForResultSafe(intent, 1);
            }
        } else if (id == R.id.ll_babyfeed_img) {// 跳转至喂奶
            // Add pages open only after birth and on or before today; otherwise a message is
            // passed to MiscUtils.logObjectDetail.
            if (babyBorn) {
                if (dateAfterToday) {
                    MiscUtils.logObjectDetail("暂不提供穿越功能哦，先去记录宝宝今天的情况吧～");
                } else {
                    Intent intent = new Intent(ApplicationManager.getContext(), FeedNurseActivity.class);
                    // The selected date is sent as a string under "record_dateline", the key every
                    // add page here uses except the diary.
                    intent.putExtra("record_dateline", selectedDate + "");
                    MiscUtils.startActivityForResultSafe(intent, 300);
                }
            } else {
                MiscUtils.logObjectDetail("等有宝宝再来吧～");
            }
        } else if (id == R.id.ll_babyfeed_shit_img) {// 臭臭
            if (babyBorn) {
                if (dateAfterToday) {
                    MiscUtils.logObjectDetail("暂不提供穿越功能哦，先去记录宝宝今天的情况吧～");
                } else {
                    Intent intent = new Intent(ApplicationManager.getContext(), FeedStinkyActivity.class);
                    intent.putExtra("record_dateline", selectedDate + "");
                    MiscUtils.startActivityForResultSafe(intent, 300);
                }
            } else {
                MiscUtils.logObjectDetail("等有宝宝再来吧～");
            }
        } else if (id == R.id.ll_babyfeed_sleep_img) {// 睡眠
            if (babyBorn) {
                if (dateAfterToday) {
                    MiscUtils.logObjectDetail("暂不提供穿越功能哦，先去记录宝宝今天的情况吧～");
                } else {
                    Intent intent = new Intent(ApplicationManager.getContext(), FeedSleepActivity.class);
                    intent.putExtra("record_dateline", selectedDate + "");
                    MiscUtils.startActivityForResultSafe(intent, 300);
                }
            } else {
                MiscUtils.logObjectDetail("等有宝宝再来吧～");
            }
        } else if (id == R.id.ll_babyfeed_recipe_img) {// 辅食
            if (babyBorn) {
                if (dateAfterToday) {
                    MiscUtils.logObjectDetail("暂不提供穿越功能哦，先去记录宝宝今天的情况吧～");
                } else {
                    PageTracker.getInstance().track(new String[] { getContext().getClass().getSimpleName(), PageTracker.TrackEvent.MainPage_Feeding_BabyFood.toKey() });
                    Intent intent = new Intent(ApplicationManager.getContext(), FeedBabyRecipe.class);
                    intent.putExtra("record_dateline", selectedDate + "");
                    MiscUtils.startActivityForResultSafe(intent, 300);
                }
            } else {
                MiscUtils.logObjectDetail("等有宝宝再来吧～");
            }
        } else if (id == R.id.ll_babyfeed_ill_img) {// 不舒服
            // Adding a discomfort record checks the nickname first, then the same born and
            // after-today gates as the other add pages.
            if (PostUtil.isNickEmpty()) {
                MiscUtils.startNewTask(new Intent(ApplicationManager.getContext(), LoginAndReg.class));
            } else {
                if (babyBorn) {
                    if (dateAfterToday) {
                        MiscUtils.logObjectDetail("暂不提供穿越功能哦，先去记录宝宝今天的情况吧～");
                    } else {
                        PageTracker.getInstance().track(new String[] { getContext().getClass().getSimpleName(), PageTracker.TrackEvent.MainPage_Feeding_BabySymptoms.toKey() });
                        Intent intent = new Intent(ApplicationManager.getContext(), FeedBabyIllAddAct.class);
                        intent.putExtra("record_dateline", selectedDate + "");
                        MiscUtils.startActivityForResultSafe(intent, 300);
                    }
                } else {
                    MiscUtils.logObjectDetail("等有宝宝再来吧～");
                }
            }
        } else if (id == R.id.ll_babyfeed_hush_img) {// 嘘嘘
            if (babyBorn) {
                if (dateAfterToday) {
                    MiscUtils.logObjectDetail("暂不提供穿越功能哦，先去记录宝宝今天的情况吧～");
                } else {
                    PageTracker.getInstance().track(new String[] { getContext().getClass().getSimpleName(), PageTracker.TrackEvent.MainPage_Feeding_BabyPee.toKey() });
                    Intent intent = new Intent(ApplicationManager.getContext(), FeedHushActivity.class);
                    intent.putExtra("record_dateline", selectedDate + "");
                    MiscUtils.startActivityForResultSafe(intent, 300);
                }
            } else {
                MiscUtils.logObjectDetail("等有宝宝再来吧～");
            }
        } else if (id == R.id.ll_babyfeed_diary_img) {
            // The diary add page needs a nickname and a date not after today, but unlike the other
            // add pages it does not require babyBorn.
            if (PostUtil.isNickEmpty()) {
                MiscUtils.startNewTask(new Intent(ApplicationManager.getContext(), LoginAndReg.class));
            } else {
                if (dateAfterToday) {
                    MiscUtils.logObjectDetail("暂不提供穿越功能哦，先去记录宝宝今天的情况吧～");
                } else {
                    Intent intent = new Intent(ApplicationManager.getContext(), AddDiaryActivity.class);
                    intent.putExtra("isBbabyFeed", true);
                    // The diary page receives the date as a long under "setDate", not as a string
                    // under "record_dateline".
                    intent.putExtra("setDate", selectedDate);
                    MiscUtils.startActivityForResultSafe(intent, 300);
                }
            }

        } else if (id == R.id.tv_pregnant_editor) {// 编辑
            // The card manager opens with request code 409; the checked feeds it changes are read
            // again at the next updateData.
            Intent manage = new Intent(ApplicationManager.getContext(), BabyFeedCardManagerAct.class);
            MiscUtils.startActivityForResultSafe(manage, 409);
        }
    }
}
