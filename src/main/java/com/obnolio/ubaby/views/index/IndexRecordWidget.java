/*
 * Shows one calendar day's records on the home screen in one of three layouts and lets the user
 * edit several of them in place. bindRecord takes a CalendarLogic20.DayInfo and a mode. Mode 2
 * shows the prepare block, mode 1 the pregnant block, and modes 3 and 4 the after block;
 * bindRecord then fills that block's cells, selection states and score circle. Taps on the
 * quick-record cells open dialogs built once in the constructor. Their buttons change
 * dayInfo.record, put the changed event ids into the shared pendingUpdates map, write it with
 * EventRecordWriter.saveEvents, start a background sync and then notify the OnDayChangeListener.
 * Other taps start activities for the bound day, and every handler reads dayInfo, so bindRecord
 * must have bound a non-null day before any of them fires.
 */
package com.obnolio.ubaby.views.index;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnolio.async.TaskExecutor;
import com.obnolio.controller.analytics.PageTracker;
import com.obnolio.controller.dialog.CustomViewDialog;
import com.obnolio.controller.rollingwheel.RollingWheelView;
import com.obnolio.controller.views.progressbar.MagicProgressCircle;
import com.obnolio.dayima.v2.activity.topic.util.PostUtil;
import com.obnolio.dayima.v2.util.RepeatClickGuard;
import com.obnolio.libcore.libui.rollingwheel.adapter.NumericWheelAdapter;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.text.StringUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.HomePageActivity;
import com.obnolio.ubaby.activity.baby.BabyFeedActivity;
import com.obnolio.ubaby.activity.baby.BabyGrowthActivity;
import com.obnolio.ubaby.activity.calendar.AfterAddEventActivity;
import com.obnolio.ubaby.activity.calendar.DisplayRecordResult;
import com.obnolio.ubaby.activity.calendar.FetalDetailActivity;
import com.obnolio.ubaby.activity.calendar.FetalToolsActivity;
import com.obnolio.ubaby.activity.calendar.LifeScoreActivity;
import com.obnolio.ubaby.activity.calendar.PregnantAddEventActivity;
import com.obnolio.ubaby.activity.calendar.PrepareAddEventActivity;
import com.obnolio.ubaby.activity.course.CoursePolyAct;
import com.obnolio.ubaby.activity.others.BlankActivity;
import com.obnolio.ubaby.activity.user.SetUserPostnatalInfo;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20;
import com.obnolio.ubaby.logic.event.EventRecordWriter;
import com.obnolio.ubaby.logic.event.PeriodData;
import com.obnolio.ubaby.logic.sync.SyncManager;
import com.obnolio.ubaby.model.event.SymEvent;
import com.obnolio.ubaby.utils.extend.DateCalendar;
import com.obnolio.ubaby.utils.health.HealthRecordHelper;
import com.obnolio.ubaby.views.AutoLineView;
import com.obnolio.ubaby.views.components.WarpLinearLayout;
import com.obnolio.ubaby.views.tabs.TabIndexView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so that one switch in onClick serves the score, circle, course,
 * switch-model and detail cells of all three blocks, while the quick-record cells get their own
 * anonymous listeners.
 */
public class IndexRecordWidget
  extends LinearLayout
  implements View.OnClickListener
{
  private TextView afterPercentView;
  private MagicProgressCircle afterProgressCircle;
  private TextView afterScoreView;
  private RelativeLayout afterExtraLayout;
  private TextView afterWeightView;
  private WarpLinearLayout afterWarpLayout;
  private TextView afterPeriodView;
  /**
   * The day on screen, set only by bindRecord. Every dialog and click handler reads it and changes
   * its record in place, so the listener and the next bind see the edits without reloading
   * anything.
   */
  private CalendarLogic20.DayInfo dayInfo;
  /**
   * Optional. Every save path checks it for null before calling it.
   */
  private TabIndexView.OnDayChangeListener changeListener;
  private View circleRootView;
  private View courseView;
  private TextView ovulationTestView;
  private CustomViewDialog ovulationDialog;
  /**
   * The five option views inside the ovulation dialog, in the same order as ovulationOptions and
   * ovulationSelected.
   */
  private TextView[] ovulationViews;
  private TextView pregnantWeightView;
  private TextView fetalMoveView;
  private RelativeLayout fetalMoveLayout;
  private CustomViewDialog periodDialog;
  /**
   * The weight wheels hold whole kilograms from 20 plus one decimal digit, and the BBT wheels hold
   * whole degrees from 34 plus two decimal digits. Wheel items are offsets from those bases, so
   * value = integer item + base + decimal item / scale.
   */
  private RollingWheelView weightIntegerWheel;
  private RollingWheelView weightDecimalWheel;
  private RollingWheelView bbtIntegerWheel;
  private RollingWheelView bbtDecimalWheel;
  private View periodEndView;
  private View periodDialogView;
  private View periodStartView;
  private View weightDialogView;
  private CustomViewDialog weightDialog;
  private CustomViewDialog moodDialog;
  private View bbtDialogView;
  private CustomViewDialog bbtDialog;
  /**
   * The views of the five mood options in the mood dialog, in the same order as moodOptions and
   * moodSelected.
   */
  private TextView[] symptomViews;
  /**
   * Each option's position is the index used by ovulationSelected and ovulationViews, and by the
   * type codes written in the ovulation dialog's positive handler, so reordering this array
   * changes what is saved.
   */
  private String[] ovulationOptions = {
    "强阳",
    "弱阳",
    "阳性",
    "阴性",
    "无效"
  };
  
  /**
   * Mood options are stored as symptom keys in dayInfo.record.symptoms, so bindRecord and the mood
   * dialog test for them with contains on these exact strings.
   */
  private String[] moodOptions = {
    "心理平稳",
    "情绪低落",
    "紧张焦虑",
    "生气易怒",
    "莫名哭泣"
  };
  /**
   * One flag per ovulation option. A tap inside the dialog leaves at most one flag true, but
   * bindRecord only ever sets entries to true and never clears them.
   */
  private boolean[] ovulationSelected = new boolean[5];
  /**
   * One flag per mood option. These toggle independently, so several can be true at once.
   */
  private boolean[] moodSelected = { false, false, false, false, false };
  /**
   * Mode from the last bindRecord call. onClick uses it to choose which activity to start and
   * which extras to send. It starts at 2, the prepare layout.
   */
  private int model = 2;
  /**
   * Scratch map from PeriodData event id to the string value to save. Each save path clears it,
   * fills it and hands it to EventRecordWriter.saveEvents, so no entries carry over from one save
   * to the next.
   */
  private Map<Long, String> pendingUpdates = new HashMap<>();
  private TextView scoreView;
  private TextView babyGrowthView;
  private TextView babyFeedView;
  private TextView moodView;
  private TextView pregnantScoreView;
  private WarpLinearLayout pregnantWarpLayout;
  private View prepareRecordView;
  private View pregnantRecordView;
  private TextView percentView;
  private MagicProgressCircle progressCircle;
  /**
   * Pregnancy stage 1, 2 or 3, chosen by bindRecord from pregnantDays and sent to
   * PregnantAddEventActivity and DisplayRecordResult.
   */
  private int pregnantStage;
  private LinearLayout recordDetailLayout;
  private TextView pregnantPercentView;
  private MagicProgressCircle pregnantProgressCircle;
  private View afterRecordView;
  private TextView temperatureView;
  private TextView sexView;
  private TextView periodView;
  private TextView fetalMoveRecordView;
  /**
   * This field and switchModelAltView are both looked up with R.id.switchModel, so they refer to
   * the same view and hiding one hides the other.
   */
  private View switchModelView;
  private View switchModelAltView;
  
  public IndexRecordWidget(Context context)
  {
    this(context, null);
  }
  
  /**
   * Inflates the layout into this view, caches the child views, sizes the three grids and builds
   * all five dialogs before any day is bound. dayInfo is therefore still null while the dialogs
   * are created.
   */
  public IndexRecordWidget(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    // attachToRoot is true, so the inflated children become children of this LinearLayout and the
    // findViewById calls below search them.
    LayoutInflater.from(context).inflate(R.layout.index_record_view, this, true);
    findViewById(R.id.detail_record).setOnClickListener(this);
    this.scoreView = ((TextView)findViewById(R.id.score));
    this.percentView = ((TextView)findViewById(R.id.circleViewTxt));
    this.progressCircle = ((MagicProgressCircle)findViewById(R.id.mMagicProgressCircle));
    // All three progress circles get the same appearance and start at zero percent; bindRecord
    // sets the real percent later.
    this.progressCircle.updateAppearance(0.0F, MiscUtils.dpToPx(4.0F), -8594566, -8594566, -2034208);
    this.circleRootView = findViewById(R.id.circleRootLL);
    this.recordDetailLayout = ((LinearLayout)findViewById(R.id.recordDetail));
    this.circleRootView.setOnClickListener(this);
    this.recordDetailLayout.setOnClickListener(this);
    this.scoreView.setOnClickListener(this);
    this.pregnantRecordView = findViewById(R.id.pregnant_record);
    this.prepareRecordView = findViewById(R.id.prepare_record);
    this.afterRecordView = findViewById(R.id.after_record);
    this.temperatureView = ((TextView)this.prepareRecordView.findViewById(R.id.temperature));
    this.sexView = ((TextView)this.prepareRecordView.findViewById(R.id.sex));
    this.ovulationTestView = ((TextView)this.prepareRecordView.findViewById(R.id.pailuan));
    this.periodView = ((TextView)this.prepareRecordView.findViewById(R.id.period));
    this.fetalMoveRecordView = ((TextView)this.pregnantRecordView.findViewById(R.id.record_taidong));
    this.courseView = findViewById(R.id.courseView);
    this.courseView.setOnClickListener(this);
    this.switchModelView = findViewById(R.id.switchModel);
    // Looked up with the same id as switchModelView, so onClick's R.id.switchModel case covers
    // both fields.
    this.switchModelAltView = findViewById(R.id.switchModel);
    this.switchModelView.setOnClickListener(this);
    // Layout sizing must run before bindClickListeners. adjustPregnantLayout and
    // adjustAfterPregnantLayout assign pregnantWeightView, afterWeightView and afterPeriodView,
    // which bindClickListeners dereferences when it sets their listeners.
    adjustPrepareLayout();
    adjustPregnantLayout();
    adjustAfterPregnantLayout();
    // The dialogs are built here from defaults because no day is bound yet. The click handlers
    // move the wheels and flags to the bound day's values just before each show.
    initBbtDialog();
    initWeightDialog();
    initOvulationDialog();
    initPeriodDialog();
    initMoodDialog();
    bindClickListeners();
  }
  
  /**
   * Gives each of the seven prepare cells one third of the screen width, so three cells span one
   * screen width inside the WarpLinearLayout. On a 1080 px screen each cell is 360 px wide.
   */
  private void adjustPrepareLayout()
  {
    WarpLinearLayout warpLayout = (WarpLinearLayout)findViewById(R.id.prepareWarpLayout);
    LinearLayout eventView1 = (LinearLayout)warpLayout.findViewById(R.id.prepareEventView1);
    LinearLayout eventView2 = (LinearLayout)warpLayout.findViewById(R.id.prepareEventView2);
    LinearLayout eventView3 = (LinearLayout)warpLayout.findViewById(R.id.prepareEventView3);
    LinearLayout eventView4 = (LinearLayout)warpLayout.findViewById(R.id.prepareEventView4);
    LinearLayout eventView5 = (LinearLayout)warpLayout.findViewById(R.id.prepareEventView5);
    LinearLayout eventView6 = (LinearLayout)warpLayout.findViewById(R.id.prepareEventView6);
    LinearLayout eventView7 = (LinearLayout)warpLayout.findViewById(R.id.prepareEventView7);
    // Integer division drops the remainder. On a 1081 px screen each cell is still 360 px and one
    // pixel is left unused.
    int width = MiscUtils.getScreenWidth() / 3;
    ViewGroup.LayoutParams params1 = eventView1.getLayoutParams();
    ViewGroup.LayoutParams params2 = eventView2.getLayoutParams();
    ViewGroup.LayoutParams params3 = eventView3.getLayoutParams();
    ViewGroup.LayoutParams params4 = eventView4.getLayoutParams();
    ViewGroup.LayoutParams params5 = eventView5.getLayoutParams();
    ViewGroup.LayoutParams params6 = eventView6.getLayoutParams();
    ViewGroup.LayoutParams params7 = eventView7.getLayoutParams();
    // The LayoutParams objects are changed in place. This runs in the constructor, before the
    // widget's first measure pass, and that pass reads the new widths.
    params1.width = width;
    params2.width = width;
    params3.width = width;
    params4.width = width;
    params5.width = width;
    params6.width = width;
    params7.width = width;
  }
  
  /**
   * Caches the pregnant block's grid and cells, routes its score, circle and course cells to
   * onClick, and sizes all six cells to a third of the screen width. eventView3 is kept as
   * fetalMoveLayout so that bindRecord can hide or show the fetal movement cell by stage.
   */
  private void adjustPregnantLayout()
  {
    this.pregnantWarpLayout = ((WarpLinearLayout)findViewById(R.id.pregnantWarpLayout));
    RelativeLayout eventView1 = (RelativeLayout)this.pregnantWarpLayout.findViewById(R.id.pregnantEventView1);
    RelativeLayout eventView2 = (RelativeLayout)this.pregnantWarpLayout.findViewById(R.id.pregnantEventView2);
    RelativeLayout eventView3 = (RelativeLayout)this.pregnantWarpLayout.findViewById(R.id.pregnantEventView3);
    RelativeLayout eventView4 = (RelativeLayout)this.pregnantWarpLayout.findViewById(R.id.pregnantEventView4);
    RelativeLayout eventView5 = (RelativeLayout)this.pregnantWarpLayout.findViewById(R.id.pregnantEventView5);
    RelativeLayout eventView6 = (RelativeLayout)this.pregnantWarpLayout.findViewById(R.id.pregnantEventView6);
    this.fetalMoveLayout = eventView3;
    this.pregnantWeightView = ((TextView)eventView1.findViewById(R.id.record_weight));
    this.fetalMoveView = ((TextView)eventView3.findViewById(R.id.record_taidong));
    this.moodView = ((TextView)eventView2.findViewById(R.id.record_xinli));
    this.pregnantScoreView = ((TextView)eventView4.findViewById(R.id.pregnantscore));
    this.pregnantScoreView.setOnClickListener(this);
    eventView5.findViewById(R.id.pregnantcircleRootLL).setOnClickListener(this);
    eventView6.findViewById(R.id.pregnantcourseView).setOnClickListener(this);
    // The circle and its label are looked up inside eventView5 because the whole-widget lookup in
    // the constructor uses the same ids. Scoping the search returns this block's instance rather
    // than the first match in the tree.
    this.pregnantProgressCircle = ((MagicProgressCircle)eventView5.findViewById(R.id.mMagicProgressCircle));
    this.pregnantProgressCircle.updateAppearance(0.0F, MiscUtils.dpToPx(4.0F), -8594566, -8594566, -2034208);
    this.pregnantPercentView = ((TextView)eventView5.findViewById(R.id.circleViewTxt));
    int width = MiscUtils.getScreenWidth() / 3;
    ViewGroup.LayoutParams params1 = eventView1.getLayoutParams();
    ViewGroup.LayoutParams params2 = eventView2.getLayoutParams();
    ViewGroup.LayoutParams params3 = eventView3.getLayoutParams();
    ViewGroup.LayoutParams params4 = eventView4.getLayoutParams();
    ViewGroup.LayoutParams params5 = eventView5.getLayoutParams();
    ViewGroup.LayoutParams params6 = eventView6.getLayoutParams();
    params1.width = width;
    params2.width = width;
    params3.width = width;
    params4.width = width;
    params5.width = width;
    params6.width = width;
  }
  
  /**
   * Does the same for the seven after-block cells. eventView7 becomes afterExtraLayout, the cell
   * holding afterPeriodView, which bindRecord shows only in mode 4.
   */
  private void adjustAfterPregnantLayout()
  {
    this.afterWarpLayout = ((WarpLinearLayout)findViewById(R.id.afterPregnantWarpLayout));
    RelativeLayout eventView1 = (RelativeLayout)this.afterWarpLayout.findViewById(R.id.afterPregnantEventView1);
    RelativeLayout eventView2 = (RelativeLayout)this.afterWarpLayout.findViewById(R.id.afterPregnantEventView2);
    RelativeLayout eventView3 = (RelativeLayout)this.afterWarpLayout.findViewById(R.id.afterPregnantEventView3);
    RelativeLayout eventView4 = (RelativeLayout)this.afterWarpLayout.findViewById(R.id.afterPregnantEventView4);
    RelativeLayout eventView5 = (RelativeLayout)this.afterWarpLayout.findViewById(R.id.afterPregnantEventView5);
    RelativeLayout eventView6 = (RelativeLayout)this.afterWarpLayout.findViewById(R.id.afterPregnantEventView6);
    RelativeLayout eventView7 = (RelativeLayout)this.afterWarpLayout.findViewById(R.id.afterPregnantEventView7);
    // record_weight is looked up inside eventView1 because the pregnant block uses the same id for
    // its weight cell.
    this.afterWeightView = ((TextView)eventView1.findViewById(R.id.record_weight));
    this.afterExtraLayout = eventView7;
    this.afterScoreView = ((TextView)eventView4.findViewById(R.id.afterPregnantscore));
    this.afterScoreView.setOnClickListener(this);
    this.babyGrowthView = ((TextView)eventView2.findViewById(R.id.record_babygrowth));
    this.babyFeedView = ((TextView)eventView3.findViewById(R.id.record_babyFeed));
    this.afterPeriodView = ((TextView)eventView7.findViewById(R.id.period));
    eventView5.findViewById(R.id.afterPregnantcircleRootLL).setOnClickListener(this);
    eventView6.findViewById(R.id.afterPregnantcourseView).setOnClickListener(this);
    this.afterProgressCircle = ((MagicProgressCircle)eventView5.findViewById(R.id.mMagicProgressCircle));
    this.afterProgressCircle.updateAppearance(0.0F, MiscUtils.dpToPx(4.0F), -8594566, -8594566, -2034208);
    this.afterPercentView = ((TextView)eventView5.findViewById(R.id.circleViewTxt));
    int width = MiscUtils.getScreenWidth() / 3;
    ViewGroup.LayoutParams params1 = eventView1.getLayoutParams();
    ViewGroup.LayoutParams params2 = eventView2.getLayoutParams();
    ViewGroup.LayoutParams params3 = eventView3.getLayoutParams();
    ViewGroup.LayoutParams params4 = eventView4.getLayoutParams();
    ViewGroup.LayoutParams params5 = eventView5.getLayoutParams();
    ViewGroup.LayoutParams params6 = eventView6.getLayoutParams();
    ViewGroup.LayoutParams params7 = eventView7.getLayoutParams();
    params1.width = width;
    params2.width = width;
    params3.width = width;
    params4.width = width;
    params5.width = width;
    params6.width = width;
    params7.width = width;
  }
  
  /**
   * Attaches handlers to the quick-record cells. The temperature and weight cells move the shared
   * wheels to the day's value and open a dialog. The sex cell toggles and saves at once. The
   * ovulation and period cells load the dialog state from the day before showing it, and the fetal
   * cell starts an activity.
   */
  private void bindClickListeners()
  {
    this.temperatureView.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        float value;
        // Uses the recorded temperature when it is positive, otherwise PeriodData's default for
        // the bound day, so the wheels never open at zero.
        if ((IndexRecordWidget.this.dayInfo != null) && (IndexRecordWidget.this.dayInfo.record.temperature > 0.0D)) {
          value = (float)IndexRecordWidget.this.dayInfo.record.temperature;
        } else {
          value = PeriodData.getDefaultTemperature(IndexRecordWidget.this.dayInfo.dateline);
        }
        // Multiplying and dividing by ten leaves the value unchanged. Subtracting 34 turns degrees
        // into an index on the integer wheel, whose adapter starts at 34. For 36.5 the index is
        // (int)2.5 = 2, which shows 36.
        int item = (int)(value * 10.0F / 10.0F - 34.0F);
        IndexRecordWidget.this.bbtIntegerWheel.setCurrentItem(item);
        // The decimal wheel shows hundredths. For 36.5, 36.5 * 100 = 3650 and 3650 % 100 = 50, so
        // item 50 is selected.
        IndexRecordWidget.this.bbtDecimalWheel.setCurrentItem((int)(value * 100.0F % 100.0F));
        IndexRecordWidget.this.bbtDialog.show();
        PageTracker.getInstance().track(new String[] { view.getContext().getClass().getSimpleName(), PageTracker.TrackEvent.MAINPAGE_CALENDAR_TEMPERATUREPREPARE.toKey() });
      }
    });
    this.ovulationTestView.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        PageTracker.getInstance().track(new String[] { view.getContext().getClass().getSimpleName(), PageTracker.TrackEvent.MAINPAGE_CALENDAR_PLTEST.toKey() });
        // Rebuilds all five flags and option views from the saved result before showing the
        // dialog. Selections left from an earlier cancelled dialog, or from another day, do not
        // carry over.
        int i = 0;
        while (i < 5)
        {
          // This is a substring test, so an option counts as selected whenever its text appears
          // anywhere in ovulationResult.
          if (IndexRecordWidget.this.dayInfo.record.ovulationResult.contains(IndexRecordWidget.this.ovulationOptions[i]))
          {
            IndexRecordWidget.this.ovulationViews[i].setSelected(true);
            IndexRecordWidget.this.ovulationSelected[i] = true;
          }
          else
          {
            IndexRecordWidget.this.ovulationViews[i].setSelected(false);
            IndexRecordWidget.this.ovulationSelected[i] = false;
          }
          i += 1;
        }
        IndexRecordWidget.this.ovulationDialog.show();
      }
    });
    this.sexView.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        PageTracker.getInstance().track(new String[] { view.getContext().getClass().getSimpleName(), PageTracker.TrackEvent.MAINPAGE_MAINPAGE_SEX.toKey() });
        // Clicks are disabled while the toggle saves. The save runs on this thread, and clickable
        // is restored right after the write and the sync request.
        IndexRecordWidget.this.sexView.setClickable(false);
        String sexRecord = IndexRecordWidget.this.dayInfo.record.sexRecord;
        IndexRecordWidget.this.pendingUpdates.clear();
        // There are three cases. With no sex record, the marker is added and PERIOD_SEX is saved
        // as 1. A record holding the marker has it removed, and PERIOD_SEX and PERIOD_SEX_OLD are
        // both saved as 0. Any other record keeps its text, gets the marker appended and saves
        // PERIOD_SEX as 1.
        if (TextUtils.isEmpty(sexRecord))
        {
          IndexRecordWidget.this.pendingUpdates.put(PeriodData.PeriodType.PERIOD_SEX.getId(), "1");
          IndexRecordWidget.this.sexView.setText("有爱爱");
          IndexRecordWidget.this.sexView.setSelected(true);
          IndexRecordWidget.this.dayInfo.record.sexRecord += "同房有||";
        }
        else if (sexRecord.contains("同房有"))
        {
          IndexRecordWidget.this.dayInfo.record.sexRecord = StringUtils.delete(IndexRecordWidget.this.dayInfo.record.sexRecord, "同房有||");
          IndexRecordWidget.this.sexView.setSelected(false);
          IndexRecordWidget.this.sexView.setText("爱爱记录");
          IndexRecordWidget.this.pendingUpdates.put(PeriodData.PeriodType.PERIOD_SEX.getId(), "0");
          IndexRecordWidget.this.pendingUpdates.put(PeriodData.PeriodType.PERIOD_SEX_OLD.getId(), "0");
        }
        else
        {
          IndexRecordWidget.this.sexView.setText("有爱爱");
          IndexRecordWidget.this.dayInfo.record.sexRecord += "同房有||";
          IndexRecordWidget.this.sexView.setSelected(true);
          IndexRecordWidget.this.pendingUpdates.put(PeriodData.PeriodType.PERIOD_SEX.getId(), "1");
        }
        // Events are keyed by the day on screen, not by today. Its dateline is converted to Unix
        // time and wrapped in a DateCalendar.
        DateCalendar date = new DateCalendar(CalendarLogic20.toUnixTime(IndexRecordWidget.this.dayInfo.dateline));
        // The local write comes first and syncRecords then pushes it in the background. The
        // listener is called last, after dayInfo.record already holds the new value.
        EventRecordWriter.saveEvents(IndexRecordWidget.this.pendingUpdates, date);
        IndexRecordWidget.this.syncRecords();
        IndexRecordWidget.this.sexView.setClickable(true);
        // Uses onPageChanged, as the temperature, weight, ovulation and mood saves do; only the
        // period dialog reports through onDataChanged.
        if (IndexRecordWidget.this.changeListener != null) {
          IndexRecordWidget.this.changeListener.onPageChanged(IndexRecordWidget.this.dayInfo);
        }
      }
    });
    this.periodView.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        PageTracker.getInstance().track(new String[] { view.getContext().getClass().getSimpleName(), PageTracker.TrackEvent.Mainpage_Calendar_Period.toKey() });
        // The dialog's two toggles start from the day's stored period flags. Its positive handler
        // compares them with these same flags to find what changed.
        IndexRecordWidget.this.periodStartView.setSelected(IndexRecordWidget.this.dayInfo.periodStart);
        IndexRecordWidget.this.periodEndView.setSelected(IndexRecordWidget.this.dayInfo.periodEnd);
        IndexRecordWidget.this.periodDialog.show();
      }
    });
    // The after-block period cell opens the same shared dialog as periodView, and that dialog's
    // handler updates both cells.
    this.afterPeriodView.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        PageTracker.getInstance().track(new String[] { view.getContext().getClass().getSimpleName(), PageTracker.TrackEvent.Mainpage_Calendar_Period.toKey() });
        IndexRecordWidget.this.periodStartView.setSelected(IndexRecordWidget.this.dayInfo.periodStart);
        IndexRecordWidget.this.periodEndView.setSelected(IndexRecordWidget.this.dayInfo.periodEnd);
        IndexRecordWidget.this.periodDialog.show();
      }
    });
    this.pregnantWeightView.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        // Tracked with 2L here and 3L for the after-block weight cell. These are the same numbers
        // onClick sends for the pregnant and after-block symptom circles.
        PageTracker.getInstance().track(2L, new String[] { view.getContext().getClass().getSimpleName(), PageTracker.TrackEvent.MAINPAGE_MAINPAGE_WEIGHT.toKey() });
        float value;
        if ((IndexRecordWidget.this.dayInfo != null) && (IndexRecordWidget.this.dayInfo.record.weight > 0.0D)) {
          value = (float)IndexRecordWidget.this.dayInfo.record.weight;
        } else {
          // Falls back to PeriodData's default weight for the bound day when no weight is
          // recorded.
          value = PeriodData.getDefaultWeight(IndexRecordWidget.this.dayInfo.dateline);
        }
        // The integer wheel index is kilograms minus 20, the adapter's first value. For 62.5 kg
        // that is (int)42.5 = 42.
        int item = (int)(value * 10.0F / 10.0F - 20.0F);
        IndexRecordWidget.this.weightIntegerWheel.setCurrentItem(item);
        // The decimal wheel holds tenths. For 62.5 kg, 62.5 * 10 = 625 and 625 % 10 = 5.
        IndexRecordWidget.this.weightDecimalWheel.setCurrentItem((int)(value * 10.0F % 10.0F));
        IndexRecordWidget.this.weightDialog.show();
      }
    });
    // Does the same as the pregnant weight cell. Both cells share one dialog, and its handlers
    // write to both views.
    this.afterWeightView.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        PageTracker.getInstance().track(3L, new String[] { view.getContext().getClass().getSimpleName(), PageTracker.TrackEvent.MAINPAGE_MAINPAGE_WEIGHT.toKey() });
        float value;
        if ((IndexRecordWidget.this.dayInfo != null) && (IndexRecordWidget.this.dayInfo.record.weight > 0.0D)) {
          value = (float)IndexRecordWidget.this.dayInfo.record.weight;
        } else {
          value = PeriodData.getDefaultWeight(IndexRecordWidget.this.dayInfo.dateline);
        }
        int item = (int)(value * 10.0F / 10.0F - 20.0F);
        IndexRecordWidget.this.weightIntegerWheel.setCurrentItem(item);
        IndexRecordWidget.this.weightDecimalWheel.setCurrentItem((int)(value * 10.0F % 10.0F));
        IndexRecordWidget.this.weightDialog.show();
      }
    });
    this.fetalMoveRecordView.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        // The tap is ignored when RepeatClickGuard.isRepeatClick returns true.
        if (!RepeatClickGuard.isRepeatClick())
        {
          PageTracker.getInstance().track(new String[] { view.getContext().getClass().getSimpleName(), PageTracker.TrackEvent.MAINPAGE_CALENDAR_FETALHEART.toKey() });
          // Routing works as follows. Today with movement recorded opens FetalDetailActivity with
          // isNotToday true. Today with nothing recorded opens FetalToolsActivity. Any other day
          // opens FetalDetailActivity with isNotToday false. With
          // Intent.FLAG_ACTIVITY_SINGLE_TOP an instance already on top is reused.
          if (CalendarLogic20.getTodayDateline() == IndexRecordWidget.this.dayInfo.dateline) {
            if ((IndexRecordWidget.this.dayInfo.record != null) && (!StringUtils.isEmpty(IndexRecordWidget.this.dayInfo.record.fetalMovement)))
            {
              Intent intent = new Intent(IndexRecordWidget.this.getContext(), FetalDetailActivity.class);
              intent.putExtra("dateline", "" + IndexRecordWidget.this.dayInfo.dateline);
              intent.putExtra("isNotToday", true);
              intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
              // Request code 53 is used by every activity this widget starts through
              // startActivityForResultSafe, except the mood follow-up, which uses 119.
              MiscUtils.startActivityForResultSafe(intent, 53);
            }
            else
            {
              Intent intent = new Intent(IndexRecordWidget.this.getContext(), FetalToolsActivity.class);
              intent.putExtra("dateline", "" + IndexRecordWidget.this.dayInfo.dateline);
              MiscUtils.startActivityForResultSafe(intent, 53);
            }
          } else {
            Intent intent = new Intent(IndexRecordWidget.this.getContext(), FetalDetailActivity.class);
            intent.putExtra("dateline", "" + IndexRecordWidget.this.dayInfo.dateline);
            intent.putExtra("isNotToday", false);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            MiscUtils.startActivityForResultSafe(intent, 53);
          }
        }
      }
    });
  }
  
  /**
   * Shows the widget only for a non-null day that is today or earlier, and hides it otherwise. It
   * computes the living-habit score, switches to the block for mode, fills that block's cells from
   * info.record and sets its progress circle from the HealthRecordHelper scores. In mode 1,
   * pregnantDays picks the pregnancy stage. Listeners that depend on the day or stage are
   * recreated on each call and replace the earlier ones.
   */
  public void bindRecord(CalendarLogic20.DayInfo info, int mode, long pregnantDays, long targetDays, String status)
  {
    this.dayInfo = info;
    this.model = mode;
    // Compares dateline values, so any day after CalendarLogic20.getTodayDateline hides the
    // widget.
    if ((this.dayInfo != null) && (this.dayInfo.dateline <= CalendarLogic20.getTodayDateline()))
    {
      setVisibility(View.VISIBLE);
      // living-habit score starts at 60 and is adjusted by the recorded habits
      int score = 60;
      // Becomes true when any habit entry is found. It picks the highlighted or the normal
      // background for the score cell.
      boolean habitRecorded = false;
      if (info.record != null)
      {
        // Any of the four exercise entries sets the score to 70 instead of adding to it, so
        // several of them still count once. The lack-of-exercise entry and the low-water entry
        // only mark a habit as recorded and do not change the score.
        if ((info.record.symptoms.contains("运动普通")) || (info.record.symptoms.contains("运动轻量")) || (info.record.symptoms.contains("运动适中")) || (info.record.symptoms.contains("运动充分")))
        {
          score = 70;
          habitRecorded = true;
        }
        if (info.record.symptoms.contains("运动缺乏")) {
          habitRecorded = true;
        }
        if (info.record.symptoms.contains("喝水不足")) {
          habitRecorded = true;
        }
        if ((info.record.symptoms.contains("喝水有")) || (info.record.symptoms.contains("喝水少量")) || (info.record.symptoms.contains("喝水中量")) || (info.record.symptoms.contains("喝水正常")) || (info.record.symptoms.contains("喝水充足")))
        {
          score += 5;
          habitRecorded = true;
        }
        // Sleep hours are parsed with -1 as the fallback. Fewer than 6 hours costs 10 and 8 or
        // more adds 5. Six or seven hours, or a value that yields -1, leave the score as it is.
        int sleepHours = MiscUtils.parseIntOr((Object)info.record.sleepHours, -1);
        if ((sleepHours >= 0) && (sleepHours < 6))
        {
          score -= 10;
          habitRecorded = true;
        }
        else if (sleepHours >= 8)
        {
          score += 5;
          habitRecorded = true;
        }
        // Exercise, enough water, 8 hours of sleep, no smoking and no drinking give 70 + 5 + 5 +
        // 10 + 10 = 100. The smoking and drinking entries alone give 60 - 50 - 35 = -25, since the
        // value is not clamped.
        if (info.record.symptoms.contains("吸烟无"))
        {
          score += 10;
          habitRecorded = true;
        }
        if (info.record.symptoms.contains("吸烟有"))
        {
          score -= 50;
          habitRecorded = true;
        }
        if (info.record.symptoms.contains("饮酒无"))
        {
          score += 10;
          habitRecorded = true;
        }
        if (info.record.symptoms.contains("饮酒有"))
        {
          score -= 35;
          habitRecorded = true;
        }
      }
      // Mode 2 shows only the prepare block. The score, cells and circle below all belong to it.
      if (mode == 2)
      {
        if (habitRecorded) {
          this.scoreView.setBackgroundResource(R.drawable.home_mark_highlight_old);
        } else {
          this.scoreView.setBackgroundResource(R.drawable.home_mark_normal_old);
        }
        this.scoreView.setText("" + score);
        this.switchModelView.setVisibility(View.GONE);
        this.switchModelAltView.setVisibility(View.GONE);
        this.afterRecordView.setVisibility(View.GONE);
        this.pregnantRecordView.setVisibility(View.GONE);
        this.prepareRecordView.setVisibility(View.VISIBLE);
        if (info.record != null)
        {
          // Clears isNew on the bound record; the branch for modes 3 and 4 does the same.
          info.record.isNew = false;
          if (info.record.temperature > 0.0D)
          {
            // Shows the raw double followed by the degree suffix, so 36.5 appears as 36.5°c.
            this.temperatureView.setText(info.record.temperature + "°c");
            this.temperatureView.setSelected(true);
          }
          else
          {
            this.temperatureView.setSelected(false);
            this.temperatureView.setText("基础体温");
          }
          // TextUtils.isEmpty covers null before the substring test for the marker.
          if ((!TextUtils.isEmpty(info.record.sexRecord)) && (info.record.sexRecord.contains("同房有")))
          {
            this.sexView.setText("有爱爱");
            this.sexView.setSelected(true);
          }
          else
          {
            this.sexView.setSelected(false);
            this.sexView.setText("爱爱记录");
          }
          // Options are tested in index order 3, 1, 2, 0, 4, and the first one found in the result
          // is shown and flagged. Only that flag is set to true here; the ovulation cell's click
          // handler rebuilds all five before the dialog opens.
          if (!TextUtils.isEmpty(info.record.ovulationResult))
          {
            String result = info.record.ovulationResult;
            if (result.contains("阴性"))
            {
              this.ovulationTestView.setText("阴性");
              this.ovulationSelected[3] = true;
              this.ovulationTestView.setSelected(true);
            }
            else if (result.contains("弱阳"))
            {
              this.ovulationTestView.setText("弱阳");
              this.ovulationSelected[1] = true;
              this.ovulationTestView.setSelected(true);
            }
            else if (result.contains("阳性"))
            {
              this.ovulationTestView.setText("阳性");
              this.ovulationSelected[2] = true;
              this.ovulationTestView.setSelected(true);
            }
            else if (result.contains("强阳"))
            {
              this.ovulationTestView.setText("强阳");
              this.ovulationSelected[0] = true;
              this.ovulationTestView.setSelected(true);
            }
            else if (result.contains("无效"))
            {
              this.ovulationTestView.setText("无效");
              this.ovulationSelected[4] = true;
              this.ovulationTestView.setSelected(true);
            }
          }
          else
          {
            this.ovulationTestView.setText("排卵试纸");
            this.ovulationTestView.setSelected(false);
          }
          // Both period flags give the same label. The cell is selected when either the start flag
          // or the end flag is set.
          if ((!info.periodStart) && (!info.periodEnd))
          {
            this.periodView.setText("经期管理");
            this.periodView.setSelected(false);
          }
          else
          {
            if (info.periodStart)
            {
              this.periodView.setText("经期管理");
              this.periodView.setSelected(true);
            }
            if (info.periodEnd)
            {
              this.periodView.setText("经期管理");
              this.periodView.setSelected(true);
            }
          }
        }
        // score_total is read as a fraction and shown as a whole percent. "0.756" becomes
        // (int)75.6 = 75, drawn as 0.75 on the circle and labelled 75%. With a null map the circle
        // shows 0%.
        HashMap<String, String> map = HealthRecordHelper.preparationScores(this.dayInfo.getRecordData());
        int percent = 0;
        if (map != null) {
          percent = (int)(Float.parseFloat(map.get("score_total")) * 100.0F);
        }
        this.progressCircle.setPercent(percent / 100.0F);
        this.percentView.setText(percent + "%");
      }
      else if (mode == 1)
      {
        // The mood listener is reset on every mode 1 bind. It only tracks the tap and shows the
        // dialog; the dialog's flags are set from the record further down in this branch.
        this.moodView.setOnClickListener(new View.OnClickListener()
        {
          @Override
          public void onClick(View view)
          {
            PageTracker.getInstance().track(3L, new String[] { view.getContext().getClass().getSimpleName(), PageTracker.TrackEvent.Mainpage_Calendar_Emotion.toKey() });
            IndexRecordWidget.this.moodDialog.show();
          }
        });
        if (habitRecorded) {
          this.pregnantScoreView.setBackgroundResource(R.drawable.home_mark_highlight_old);
        } else {
          this.pregnantScoreView.setBackgroundResource(R.drawable.home_mark_normal_old);
        }
        this.pregnantScoreView.setText("" + score);
        if ((pregnantDays > 266L) && ("huaiyun".equals(status)))
        {
          this.switchModelView.setVisibility(View.GONE);
          this.switchModelAltView.setVisibility(View.GONE);
        }
        else
        {
          this.switchModelView.setVisibility(View.GONE);
          this.switchModelAltView.setVisibility(View.GONE);
        }
        HashMap<String, String> map;
        // The stage comes from pregnantDays. Below 85 is stage 1, 85 to 139 is stage 2, and 140
        // and up is stage 3, where the fetal movement cell is shown. For example, 120 days gives
        // stage 2.
        if (pregnantDays < 85L)
        {
          // 0 is View.VISIBLE. Visibility changes only when it differs, and requestLayout makes
          // the WarpLinearLayout lay out the remaining cells again.
          if (this.fetalMoveLayout.getVisibility() == 0)
          {
            this.fetalMoveLayout.setVisibility(View.GONE);
            this.pregnantWarpLayout.requestLayout();
          }
          map = HealthRecordHelper.pregnancyScores(this.dayInfo.getRecordData(), 1);
          this.pregnantStage = 1;
          this.afterRecordView.setVisibility(View.GONE);
          this.pregnantRecordView.setVisibility(View.VISIBLE);
          this.prepareRecordView.setVisibility(View.GONE);
          if (info.record != null)
          {
            boolean anySelected = false;
            // The mood cell is selected when any of the five mood options appears in symptoms.
            // Flags and option views are set for all five, so the dialog opens matching the
            // record.
            for (int i = 0; i < 5; i++)
            {
              if (info.record.symptoms.contains(this.moodOptions[i]))
              {
                this.symptomViews[i].setSelected(true);
                this.moodSelected[i] = true;
                this.moodView.setSelected(true);
                anySelected = true;
              }
              else
              {
                this.symptomViews[i].setSelected(false);
                this.moodSelected[i] = false;
              }
            }
            if (!anySelected) {
              this.moodView.setSelected(false);
            }
            if (info.record.weight > 0.0D)
            {
              this.pregnantWeightView.setText(info.record.weight + "kg");
              this.pregnantWeightView.setSelected(true);
            }
            else
            {
              this.pregnantWeightView.setText("妈妈体重");
              this.pregnantWeightView.setSelected(false);
            }
          }
          else
          {
            this.pregnantWeightView.setText("妈妈体重");
            this.pregnantWeightView.setSelected(false);
          }
        }
        else if (pregnantDays < 140L)
        {
          if (this.fetalMoveLayout.getVisibility() == 0)
          {
            this.fetalMoveLayout.setVisibility(View.GONE);
            this.pregnantWarpLayout.requestLayout();
          }
          map = HealthRecordHelper.pregnancyScores(this.dayInfo.getRecordData(), 2);
          this.pregnantStage = 2;
          this.afterRecordView.setVisibility(View.GONE);
          this.pregnantRecordView.setVisibility(View.VISIBLE);
          this.prepareRecordView.setVisibility(View.GONE);
          if (info.record != null)
          {
            boolean anySelected = false;
            for (int i = 0; i < 5; i++)
            {
              if (info.record.symptoms.contains(this.moodOptions[i]))
              {
                this.symptomViews[i].setSelected(true);
                this.moodSelected[i] = true;
                this.moodView.setSelected(true);
                anySelected = true;
              }
              else
              {
                this.symptomViews[i].setSelected(false);
                this.moodSelected[i] = false;
              }
            }
            if (!anySelected) {
              this.moodView.setSelected(false);
            }
            if (info.record.weight > 0.0D)
            {
              this.pregnantWeightView.setText(info.record.weight + "kg");
              this.pregnantWeightView.setSelected(true);
            }
            else
            {
              this.pregnantWeightView.setText("妈妈体重");
              this.pregnantWeightView.setSelected(false);
            }
          }
          else
          {
            this.pregnantWeightView.setText("妈妈体重");
            this.pregnantWeightView.setSelected(false);
          }
        }
        else if (pregnantDays >= 140L)
        {
          // From 140 days on, the fetal movement cell is shown again and the grid is laid out once
          // more.
          if (this.fetalMoveLayout.getVisibility() == View.GONE)
          {
            this.fetalMoveLayout.setVisibility(View.VISIBLE);
            this.pregnantWarpLayout.requestLayout();
          }
          this.afterRecordView.setVisibility(View.GONE);
          this.pregnantRecordView.setVisibility(View.VISIBLE);
          this.prepareRecordView.setVisibility(View.GONE);
          // This listener matches the one on fetalMoveRecordView, with one difference. When
          // nothing is recorded today, FetalToolsActivity is started through
          // MiscUtils.startNewTask rather than with request code 53.
          this.fetalMoveView.setOnClickListener(new View.OnClickListener()
          {
            @Override
            public void onClick(View view)
            {
              if (!RepeatClickGuard.isRepeatClick())
              {
                PageTracker.getInstance().track(new String[] { view.getContext().getClass().getSimpleName(), PageTracker.TrackEvent.MAINPAGE_CALENDAR_FETALHEART.toKey() });
                if (CalendarLogic20.getTodayDateline() == IndexRecordWidget.this.dayInfo.dateline) {
                  if ((IndexRecordWidget.this.dayInfo.record != null) && (!StringUtils.isEmpty(IndexRecordWidget.this.dayInfo.record.fetalMovement)))
                  {
                    Intent intent = new Intent(IndexRecordWidget.this.getContext(), FetalDetailActivity.class);
                    intent.putExtra("dateline", "" + IndexRecordWidget.this.dayInfo.dateline);
                    intent.putExtra("isNotToday", true);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    MiscUtils.startActivityForResultSafe(intent, 53);
                  }
                  else
                  {
                    Intent intent = new Intent(IndexRecordWidget.this.getContext(), FetalToolsActivity.class);
                    intent.putExtra("dateline", "" + IndexRecordWidget.this.dayInfo.dateline);
                    MiscUtils.startNewTask(intent);
                  }
                } else {
                  Intent intent = new Intent(IndexRecordWidget.this.getContext(), FetalDetailActivity.class);
                  intent.putExtra("dateline", "" + IndexRecordWidget.this.dayInfo.dateline);
                  intent.putExtra("isNotToday", false);
                  intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                  MiscUtils.startActivityForResultSafe(intent, 53);
                }
              }
            }
          });
          if (info.record != null)
          {
            boolean anySelected = false;
            for (int i = 0; i < 5; i++)
            {
              if (info.record.symptoms.contains(this.moodOptions[i]))
              {
                this.symptomViews[i].setSelected(true);
                this.moodSelected[i] = true;
                this.moodView.setSelected(true);
                anySelected = true;
              }
              else
              {
                this.symptomViews[i].setSelected(false);
                this.moodSelected[i] = false;
              }
            }
            if (!anySelected) {
              this.moodView.setSelected(false);
            }
            // Only a value of one or two characters is shown as a count, parsed with 6 as the
            // fallback and given a per-hour suffix. An empty value, or one of three or more
            // characters, shows the placeholder label.
            if ((!TextUtils.isEmpty(info.record.fetalMovement)) && (info.record.fetalMovement.length() < 3))
            {
              this.fetalMoveView.setText(MiscUtils.parseIntOr((Object)info.record.fetalMovement, 6) + "次/小时");
              this.fetalMoveView.setSelected(true);
            }
            else
            {
              this.fetalMoveView.setText("胎动");
              this.fetalMoveView.setSelected(false);
            }
            if (info.record.weight > 0.0D)
            {
              this.pregnantWeightView.setText(info.record.weight + "kg");
              this.pregnantWeightView.setSelected(true);
            }
            else
            {
              this.pregnantWeightView.setText("妈妈体重");
              this.pregnantWeightView.setSelected(false);
            }
          }
          else
          {
            this.pregnantWeightView.setText("妈妈体重");
            this.pregnantWeightView.setSelected(false);
          }
          // Stage 3 scores are fetched after the cells are filled, whereas stages 1 and 2 fetch
          // them before.
          map = HealthRecordHelper.pregnancyScores(this.dayInfo.getRecordData(), 3);
          this.pregnantStage = 3;
        }
        else
        {
          this.pregnantStage = 1;
          map = null;
        }
        // Same fraction-to-percent conversion as the prepare block; a null map leaves the pregnant
        // circle at 0%.
        int percent = 0;
        if (map != null) {
          percent = (int)(Float.parseFloat(map.get("score_total")) * 100.0F);
        }
        this.pregnantProgressCircle.setPercent(percent / 100.0F);
        this.pregnantPercentView.setText(percent + "%");
      }
      else if ((mode == 3) || (mode == 4))
      {
        // Modes 3 and 4 share the after block and its score cell. They differ only in whether
        // afterExtraLayout is shown.
        if (habitRecorded) {
          this.afterScoreView.setBackgroundResource(R.drawable.home_mark_highlight_old);
        } else {
          this.afterScoreView.setBackgroundResource(R.drawable.home_mark_normal_old);
        }
        this.afterScoreView.setText("" + score);
        this.switchModelView.setVisibility(View.GONE);
        this.switchModelAltView.setVisibility(View.GONE);
        if (info.record != null) {
          info.record.isNew = false;
        }
        this.afterRecordView.setVisibility(View.VISIBLE);
        this.pregnantRecordView.setVisibility(View.GONE);
        this.prepareRecordView.setVisibility(View.GONE);
        // Mode 3 hides afterExtraLayout, the cell holding afterPeriodView, and mode 4 shows it. In
        // both modes the period cell's selected state is set from the day's flags.
        if (mode == 3)
        {
          if (this.afterExtraLayout.getVisibility() == 0)
          {
            this.afterExtraLayout.setVisibility(View.GONE);
            this.afterWarpLayout.requestLayout();
          }
          if ((!info.periodStart) && (!info.periodEnd))
          {
            this.afterPeriodView.setSelected(false);
          }
          else
          {
            if (info.periodStart) {
              this.afterPeriodView.setSelected(true);
            }
            if (info.periodEnd) {
              this.afterPeriodView.setSelected(true);
            }
          }
        }
        else if (mode == 4)
        {
          if (this.afterExtraLayout.getVisibility() == View.GONE)
          {
            this.afterExtraLayout.setVisibility(View.VISIBLE);
            this.afterWarpLayout.requestLayout();
          }
          if ((!info.periodStart) && (!info.periodEnd))
          {
            this.afterPeriodView.setSelected(false);
          }
          else
          {
            if (info.periodStart) {
              this.afterPeriodView.setSelected(true);
            }
            if (info.periodEnd) {
              this.afterPeriodView.setSelected(true);
            }
          }
        }
        // Captured as final for the two listeners below, so each tap opens the day that was bound
        // when the listener was created.
        final long dateline = info.dateline;
        if (info.record != null)
        {
          // The feed cell is selected when any one of the breast, bottle or solid feed flags is
          // set, and unselected when there is no record.
          if ((!info.record.hasBreastFeed) && (!info.record.hasBottleFeed) && (!info.record.hasSolidFeed)) {
            this.babyFeedView.setSelected(false);
          } else {
            this.babyFeedView.setSelected(true);
          }
        }
        else {
          this.babyFeedView.setSelected(false);
        }
        this.babyFeedView.setOnClickListener(new View.OnClickListener()
        {
          @Override
          public void onClick(View view)
          {
            PageTracker.getInstance().track(new String[] { view.getContext().getClass().getSimpleName(), PageTracker.TrackEvent.MainPage_Record_Feeding.toKey() });
            Intent intent = new Intent(IndexRecordWidget.this.getContext(), BabyFeedActivity.class);
            intent.putExtra("record_dateline", "" + dateline);
            MiscUtils.startActivityForResultSafe(intent, 53);
          }
        });
        if (info.record != null)
        {
          // The growth cell is selected when any one of the height, weight or head flags is set,
          // and unselected when there is no record.
          if ((!info.record.hasBabyHeight) && (!info.record.hasBabyWeight) && (!info.record.hasBabyHead)) {
            this.babyGrowthView.setSelected(false);
          } else {
            this.babyGrowthView.setSelected(true);
          }
        }
        else {
          this.babyGrowthView.setSelected(false);
        }
        this.babyGrowthView.setOnClickListener(new View.OnClickListener()
        {
          @Override
          public void onClick(View view)
          {
            PageTracker.getInstance().track(3L, new String[] { view.getContext().getClass().getSimpleName(), PageTracker.TrackEvent.MainPage_Record_BabyGrow.toKey() });
            Intent intent = new Intent(IndexRecordWidget.this.getContext(), BabyGrowthActivity.class);
            intent.putExtra("record_dateline", "" + dateline);
            MiscUtils.startActivityForResultSafe(intent, 53);
          }
        });
        if (info.record != null)
        {
          if (info.record.weight > 0.0D)
          {
            this.afterWeightView.setText(info.record.weight + "kg");
            this.afterWeightView.setSelected(true);
          }
          else
          {
            this.afterWeightView.setText("妈妈体重");
            this.afterWeightView.setSelected(false);
          }
        }
        else
        {
          this.afterWeightView.setText("妈妈体重");
          this.afterWeightView.setSelected(false);
        }
        // postpartumScores is called with stage 1 in both mode 3 and mode 4.
        HashMap<String, String> map = HealthRecordHelper.postpartumScores(this.dayInfo.getRecordData(), 1);
        int percent = 0;
        if (map != null) {
          percent = (int)(Float.parseFloat(map.get("score_total")) * 100.0F);
        }
        this.afterProgressCircle.setPercent(percent / 100.0F);
        this.afterPercentView.setText(percent + "%");
      }
    }
    else
    {
      setVisibility(View.GONE);
    }
  }
  
  /**
   * Each group of cases handles the same cell in the after, prepare and pregnant layouts. Request
   * codes 12 and 51 go through the hosting Activity, so getContext() must be an Activity or the
   * cast throws ClassCastException.
   */
  @Override
  public void onClick(View view)
  {
    Intent intent = new Intent();
    switch (view.getId())
    {
    case R.id.afterPregnantscore: 
    case R.id.score: 
    case R.id.pregnantscore: 
      // The score cell opens LifeScoreActivity with the bound day and the current model.
      if (!RepeatClickGuard.isRepeatClick())
      {
        PageTracker.getInstance().track(new String[] { view.getContext().getClass().getSimpleName(), PageTracker.TrackEvent.Mainpage_Health_LivingHabits.toKey() });
        intent.setClass(getContext(), LifeScoreActivity.class);
        intent.putExtra("datalist", this.dayInfo);
        intent.putExtra("model", this.model);
        ((Activity)getContext()).startActivityForResult(intent, 12);
      }
      break;
    case R.id.afterPregnantcircleRootLL: 
    case R.id.pregnantcircleRootLL: 
    case R.id.circleRootLL: 
      if (!RepeatClickGuard.isRepeatClick()) {
        // The add-event screen depends on model: 2 opens the prepare screen, 1 the pregnant screen
        // with pregnantStage sent as a string such as "2", and 3 or 4 the after screen. Any other
        // model value starts nothing.
        if (2 == this.model)
        {
          PageTracker.getInstance().track(1L, new String[] { view.getContext().getClass().getSimpleName(), PageTracker.TrackEvent.Mainpage_Health_Symptom.toKey() });
          intent.setClass(getContext(), PrepareAddEventActivity.class);
          intent.putExtra("datalist", this.dayInfo);
          ((Activity)getContext()).startActivityForResult(intent, 12);
        }
        else if (1 == this.model)
        {
          PageTracker.getInstance().track(2L, new String[] { view.getContext().getClass().getSimpleName(), PageTracker.TrackEvent.Mainpage_Health_Symptom.toKey() });
          intent.setClass(getContext(), PregnantAddEventActivity.class);
          intent.putExtra(PregnantAddEventActivity.pregnantTimeKey, "" + this.pregnantStage);
          intent.putExtra("datalist", this.dayInfo);
          ((Activity)getContext()).startActivityForResult(intent, 12);
        }
        else if ((4 == this.model) || (3 == this.model))
        {
          PageTracker.getInstance().track(3L, new String[] { view.getContext().getClass().getSimpleName(), PageTracker.TrackEvent.Mainpage_Health_Symptom.toKey() });
          intent.setClass(getContext(), AfterAddEventActivity.class);
          intent.putExtra("datalist", this.dayInfo);
          ((Activity)getContext()).startActivityForResult(intent, 12);
        }
      }
      break;
    case R.id.afterPregnantcourseView: 
    case R.id.pregnantcourseView: 
    case R.id.courseView: 
      // The course cell has no repeat-click guard and starts CoursePolyAct as a new task with no
      // extras.
      PageTracker.getInstance().track(new String[] { view.getContext().getClass().getSimpleName(), PageTracker.TrackEvent.Mainpage_Mainpage_Chart.toKey() });
      intent.setClass(getContext(), CoursePolyAct.class);
      MiscUtils.startNewTask(intent);
      break;
    // Both switch-model fields hold this one view, so this single case covers them.
    case R.id.switchModel: 
      ((Activity)getContext()).startActivityForResult(new Intent(getContext(), SetUserPostnatalInfo.class), 51);
      break;
    case R.id.detail_record: 
      intent.setClass(getContext(), DisplayRecordResult.class);
      intent.putExtra("datalist", this.dayInfo);
      // DisplayRecordResult uses different numbers. Model 2 is sent as 1, model 1 as 2 with
      // pregnantmodel set to pregnantStage, and 3 or 4 as 3. For any other model no model extra is
      // added.
      if (2 == this.model)
      {
        intent.putExtra("model", 1);
      }
      else if (1 == this.model)
      {
        intent.putExtra("model", 2);
        intent.putExtra("pregnantmodel", this.pregnantStage);
      }
      else if ((4 == this.model) || (3 == this.model))
      {
        intent.putExtra("model", 3);
      }
      PageTracker.getInstance().track(new String[] { view.getContext().getClass().getSimpleName(), PageTracker.TrackEvent.Mainpage_Record_Detail.toKey() });
      MiscUtils.startNewTask(intent);
      break;
    default: 
      break;
    }
  }
  
  /**
   * Builds the temperature dialog once. It has an integer wheel for 34 to 41 degrees and a decimal
   * wheel for 00 to 99 hundredths, both cyclic. At construction dayInfo is null, so both wheels
   * start at the 36.5 default, and the temperature cell resets them before each show. The
   * listeners are set outside the null check, so every call replaces them.
   */
  private void initBbtDialog()
  {
    float value;
    if ((this.dayInfo != null) && (this.dayInfo.record.temperature > 0.0D)) {
      value = (float)this.dayInfo.record.temperature;
    } else {
      value = 36.5F;
    }
    if (this.bbtDialog == null)
    {
      this.bbtDialogView = MiscUtils.inflateView(R.layout.calendar_event_bbt);
      this.bbtIntegerWheel = ((RollingWheelView)this.bbtDialogView.findViewById(R.id.bbtPicker1));
      this.bbtIntegerWheel.setViewAdapter(new NumericWheelAdapter(getContext(), 34, 41, "%2d"));
      this.bbtIntegerWheel.setCurrentItem((int)(value * 10.0F / 10.0F - 34.0F));
      this.bbtIntegerWheel.setCyclic(true);
      this.bbtDecimalWheel = ((RollingWheelView)this.bbtDialogView.findViewById(R.id.bbtPicker2));
      this.bbtDecimalWheel.setViewAdapter(new NumericWheelAdapter(getContext(), 0, 99, "%02d"));
      this.bbtDecimalWheel.setCurrentItem((int)(value * 100.0F % 100.0F));
      this.bbtDecimalWheel.setCyclic(true);
      this.bbtDialog = new CustomViewDialog(getContext(), this.bbtDialogView, MiscUtils.getStringResource(R.string.setubaby_1), MiscUtils.getStringResource(R.string.other_button_clear), "请选择你的体温", false);
    }
    this.bbtDialog.setNegativeListener(new DialogInterface.OnClickListener()
    {
      @Override
      public void onClick(DialogInterface dialog, int which)
      {
        // Clearing resets the record's temperature and flag, restores the placeholder label and
        // saves PERIOD_BBT with a null value.
        IndexRecordWidget.this.pendingUpdates.clear();
        DateCalendar date = new DateCalendar(CalendarLogic20.toUnixTime(IndexRecordWidget.this.dayInfo.dateline));
        IndexRecordWidget.this.temperatureView.setText("基础体温");
        IndexRecordWidget.this.dayInfo.record.temperature = 0.0D;
        IndexRecordWidget.this.dayInfo.record.hasTemperature = false;
        IndexRecordWidget.this.temperatureView.setSelected(false);
        IndexRecordWidget.this.pendingUpdates.put(PeriodData.PeriodType.PERIOD_BBT.getId(), null);
        EventRecordWriter.saveEvents(IndexRecordWidget.this.pendingUpdates, date);
        IndexRecordWidget.this.syncRecords();
        dialog.cancel();
        if (IndexRecordWidget.this.changeListener != null) {
          IndexRecordWidget.this.changeListener.onPageChanged(IndexRecordWidget.this.dayInfo);
        }
      }
    });
    this.bbtDialog.setPositiveListener(new DialogInterface.OnClickListener()
    {
      @Override
      public void onClick(DialogInterface dialog, int which)
      {
        IndexRecordWidget.this.pendingUpdates.clear();
        DateCalendar date = new DateCalendar(CalendarLogic20.toUnixTime(IndexRecordWidget.this.dayInfo.dateline));
        // Wheel positions become degrees. Integer item 2 and decimal item 50 give 2 + 34 + 50 /
        // 100.0 = 36.5, which is shown as 36.5°c and saved as "36.5".
        double temperature = IndexRecordWidget.this.bbtIntegerWheel.getCurrentItem() + 34 + IndexRecordWidget.this.bbtDecimalWheel.getCurrentItem() / 100.0D;
        IndexRecordWidget.this.temperatureView.setText(temperature + "°c");
        IndexRecordWidget.this.temperatureView.setSelected(true);
        IndexRecordWidget.this.dayInfo.record.temperature = temperature;
        IndexRecordWidget.this.dayInfo.record.hasTemperature = true;
        IndexRecordWidget.this.dayInfo.changed = true;
        IndexRecordWidget.this.pendingUpdates.put(PeriodData.PeriodType.PERIOD_BBT.getId(), "" + temperature);
        EventRecordWriter.saveEvents(IndexRecordWidget.this.pendingUpdates, date);
        IndexRecordWidget.this.syncRecords();
        dialog.cancel();
        if (IndexRecordWidget.this.changeListener != null) {
          IndexRecordWidget.this.changeListener.onPageChanged(IndexRecordWidget.this.dayInfo);
        }
      }
    });
  }
  
  /**
   * Builds the ovulation dialog once, with five option views inflated from addevent_item_text and
   * added in ovulationOptions order. A tap picks one option and clears the rest. Confirm saves the
   * chosen option's text as ovulationResult and a type code under the key "43200" in the
   * ovulationData JSON. Clear empties the result and saves an empty object under that key.
   */
  private void initOvulationDialog()
  {
    if (this.ovulationViews == null) {
      this.ovulationViews = new TextView[5];
    }
    if (this.ovulationDialog == null)
    {
      View dialogView = MiscUtils.inflateView(R.layout.record_heart_dialog_wap);
      LinearLayout container = (LinearLayout)dialogView.findViewById(R.id.container);
      int i = 0;
      while (i < 5)
      {
        View itemView = MiscUtils.inflateView(R.layout.addevent_item_text);
        TextView optionView = (TextView)itemView.findViewById(R.id.tv_show);
        this.ovulationViews[i] = optionView;
        final int index = i;
        optionView.setOnClickListener(new View.OnClickListener()
        {
          @Override
          public void onClick(View view)
          {
            // Selecting one option clears the other four, so after any tap in the dialog at most
            // one flag is true.
            int k = 0;
            while (k < 5)
            {
              if (k == index)
              {
                IndexRecordWidget.this.ovulationSelected[k] = true;
                IndexRecordWidget.this.ovulationViews[k].setSelected(true);
              }
              else
              {
                IndexRecordWidget.this.ovulationSelected[k] = false;
                IndexRecordWidget.this.ovulationViews[k].setSelected(false);
              }
              k += 1;
            }
          }
        });
        optionView.setText(this.ovulationOptions[i]);
        container.addView(itemView);
        i += 1;
      }
      this.ovulationDialog = new CustomViewDialog(getContext(), dialogView, MiscUtils.getStringResource(R.string.setubaby_1), MiscUtils.getStringResource(R.string.other_button_clear), "排卵试纸", false);
      this.ovulationDialog.setNegativeListener(new DialogInterface.OnClickListener()
      {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
          DateCalendar date = new DateCalendar(CalendarLogic20.toUnixTime(IndexRecordWidget.this.dayInfo.dateline));
          // ovulationData is emptied before the JSON is built, so the check below always starts
          // from a new JSONObject and the saved value is {"43200":{}}.
          IndexRecordWidget.this.dayInfo.record.ovulationResult = "";
          IndexRecordWidget.this.dayInfo.record.ovulationData = "";
          IndexRecordWidget.this.dayInfo.record.hasOvulationTest = false;
          int k = 0;
          while (k < 5)
          {
            IndexRecordWidget.this.ovulationSelected[k] = false;
            IndexRecordWidget.this.ovulationViews[k].setSelected(false);
            k += 1;
          }
          IndexRecordWidget.this.ovulationTestView.setText("排卵试纸");
          IndexRecordWidget.this.ovulationTestView.setSelected(false);
          try
          {
            JSONObject json;
            if (TextUtils.isEmpty(IndexRecordWidget.this.dayInfo.record.ovulationData)) {
              json = new JSONObject();
            } else {
              json = new JSONObject(IndexRecordWidget.this.dayInfo.record.ovulationData);
            }
            json.put("43200", new JSONObject());
            IndexRecordWidget.this.dayInfo.record.ovulationData = json.toString();
            IndexRecordWidget.this.pendingUpdates.clear();
            IndexRecordWidget.this.pendingUpdates.put(PeriodData.PeriodType.OVULATION_TEST.getId(), json.toString());
            EventRecordWriter.saveEvents(IndexRecordWidget.this.pendingUpdates, date);
            IndexRecordWidget.this.syncRecords();
          }
          catch (JSONException e)
          {
            e.printStackTrace();
          }
          dialog.cancel();
          if (IndexRecordWidget.this.changeListener != null) {
            IndexRecordWidget.this.changeListener.onPageChanged(IndexRecordWidget.this.dayInfo);
          }
        }
      });
      this.ovulationDialog.setPositiveListener(new DialogInterface.OnClickListener()
      {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
          boolean handled = false;
          IndexRecordWidget.this.pendingUpdates.clear();
          DateCalendar date = new DateCalendar(CalendarLogic20.toUnixTime(IndexRecordWidget.this.dayInfo.dateline));
          // only the first selected option is saved
          for (int k = 0; k < 5; k++)
          {
            if (!IndexRecordWidget.this.ovulationSelected[k]) {
              continue;
            }
            IndexRecordWidget.this.ovulationTestView.setText(IndexRecordWidget.this.ovulationOptions[k]);
            IndexRecordWidget.this.ovulationTestView.setSelected(true);
            IndexRecordWidget.this.dayInfo.record.ovulationResult = IndexRecordWidget.this.ovulationOptions[k];
            try
            {
              JSONObject json;
              if (TextUtils.isEmpty(IndexRecordWidget.this.dayInfo.record.ovulationData)) {
                json = new JSONObject();
              } else {
                json = new JSONObject(IndexRecordWidget.this.dayInfo.record.ovulationData);
              }
              // Type codes by option index are 0→5, 1→3, 2→4, 3→2 and 4→1. Choosing index 1 writes
              // {"type":3} under the key and replaces any earlier entry there. Other keys already
              // in ovulationData are kept.
              JSONObject typeJson = new JSONObject();
              if (k == 0)
              {
                typeJson.put("type", 5);
              }
              else if (k == 1)
              {
                typeJson.put("type", 3);
              }
              else if (k == 2)
              {
                typeJson.put("type", 4);
              }
              else if (k == 3)
              {
                typeJson.put("type", 2);
              }
              else if (k == 4)
              {
                typeJson.put("type", 1);
              }
              json.put("43200", typeJson);
              IndexRecordWidget.this.dayInfo.record.ovulationData = json.toString();
              IndexRecordWidget.this.dayInfo.record.hasOvulationTest = true;
              IndexRecordWidget.this.dayInfo.changed = true;
              IndexRecordWidget.this.pendingUpdates.put(PeriodData.PeriodType.OVULATION_TEST.getId(), json.toString());
              EventRecordWriter.saveEvents(IndexRecordWidget.this.pendingUpdates, date);
              IndexRecordWidget.this.syncRecords();
              handled = true;
            }
            catch (JSONException e)
            {
              e.printStackTrace();
              // handled is set even when the JSON fails to parse, so the no-selection branch below
              // does not run after an error.
              handled = true;
            }
            break;
          }
          // With no option selected, an empty object is saved under the key. ovulationResult,
          // hasOvulationTest and the cell text stay as they were.
          if (!handled) {
            try
            {
              JSONObject json;
              if (TextUtils.isEmpty(IndexRecordWidget.this.dayInfo.record.ovulationData)) {
                json = new JSONObject();
              } else {
                json = new JSONObject(IndexRecordWidget.this.dayInfo.record.ovulationData);
              }
              json.put("43200", new JSONObject());
              IndexRecordWidget.this.dayInfo.record.ovulationData = json.toString();
              IndexRecordWidget.this.pendingUpdates.put(PeriodData.PeriodType.OVULATION_TEST.getId(), json.toString());
              EventRecordWriter.saveEvents(IndexRecordWidget.this.pendingUpdates, date);
              IndexRecordWidget.this.syncRecords();
            }
            catch (JSONException e)
            {
              e.printStackTrace();
            }
          }
          dialog.cancel();
          if (IndexRecordWidget.this.changeListener != null) {
            IndexRecordWidget.this.changeListener.onPageChanged(IndexRecordWidget.this.dayInfo);
          }
        }
      });
    }
  }
  
  /**
   * Builds the period dialog once, with start and end toggles. The two period cells load the
   * toggles from the day before showing it. Confirm saves only the flags that differ from dayInfo,
   * and the negative button does nothing beyond the dialog's own behaviour.
   */
  private void initPeriodDialog()
  {
    if (this.periodDialog == null)
    {
      this.periodDialogView = MiscUtils.inflateView(R.layout.period_record_wap);
      this.periodDialog = new CustomViewDialog(getContext(), this.periodDialogView, MiscUtils.getStringResource(R.string.setubaby_1), MiscUtils.getStringResource(R.string.other_button_cancle), "经期管理", false);
      this.periodStartView = this.periodDialogView.findViewById(R.id.period_start);
      this.periodStartView.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View view)
        {
          // A tap only flips the view's selected state; nothing is saved until the positive button
          // is pressed.
          IndexRecordWidget.this.periodStartView.setSelected(!IndexRecordWidget.this.periodStartView.isSelected());
        }
      });
      this.periodEndView = this.periodDialogView.findViewById(R.id.period_end);
      this.periodEndView.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View view)
        {
          IndexRecordWidget.this.periodEndView.setSelected(!IndexRecordWidget.this.periodEndView.isSelected());
        }
      });
      this.periodDialog.setPositiveListener(new DialogInterface.OnClickListener()
      {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
          DateCalendar date = new DateCalendar(CalendarLogic20.toUnixTime(IndexRecordWidget.this.dayInfo.dateline));
          IndexRecordWidget.this.pendingUpdates.clear();
          boolean changed;
          // Each changed flag is saved as 1 or 0 and copied into dayInfo; an unchanged flag is
          // left out of pendingUpdates. Turning start on while end stays off saves only PERIOD_ST
          // = 1.
          if (IndexRecordWidget.this.periodStartView.isSelected() != IndexRecordWidget.this.dayInfo.periodStart)
          {
            if (IndexRecordWidget.this.periodStartView.isSelected()) {
              IndexRecordWidget.this.pendingUpdates.put(PeriodData.PeriodType.PERIOD_ST.getId(), "1");
            } else {
              IndexRecordWidget.this.pendingUpdates.put(PeriodData.PeriodType.PERIOD_ST.getId(), "0");
            }
            IndexRecordWidget.this.dayInfo.periodStart = IndexRecordWidget.this.periodStartView.isSelected();
            changed = true;
          }
          else
          {
            changed = false;
          }
          if (IndexRecordWidget.this.periodEndView.isSelected() != IndexRecordWidget.this.dayInfo.periodEnd)
          {
            if (IndexRecordWidget.this.periodEndView.isSelected()) {
              IndexRecordWidget.this.pendingUpdates.put(PeriodData.PeriodType.PERIOD_END.getId(), "1");
            } else {
              IndexRecordWidget.this.pendingUpdates.put(PeriodData.PeriodType.PERIOD_END.getId(), "0");
            }
            IndexRecordWidget.this.dayInfo.periodEnd = IndexRecordWidget.this.periodEndView.isSelected();
            changed = true;
          }
          // When neither flag changed, nothing is saved, no sync starts and the listener is not
          // called.
          if (changed)
          {
            // Both the prepare and the after period cells are updated, since this dialog can be
            // opened from either.
            if ((!IndexRecordWidget.this.periodStartView.isSelected()) && (!IndexRecordWidget.this.periodEndView.isSelected()))
            {
              IndexRecordWidget.this.periodView.setSelected(false);
              IndexRecordWidget.this.afterPeriodView.setSelected(false);
            }
            else
            {
              IndexRecordWidget.this.periodView.setSelected(true);
              IndexRecordWidget.this.afterPeriodView.setSelected(true);
            }
            EventRecordWriter.saveEvents(IndexRecordWidget.this.pendingUpdates, date);
            IndexRecordWidget.this.syncRecords();
            if (IndexRecordWidget.this.changeListener != null) {
              // Reports through onDataChanged, while the other dialogs call onPageChanged.
              IndexRecordWidget.this.changeListener.onDataChanged(IndexRecordWidget.this.dayInfo);
            }
          }
          dialog.cancel();
        }
      });
    }
  }
  
  /**
   * Builds the weight dialog once. It has an integer wheel for 20 to 150 kg and a one-digit
   * decimal wheel, both cyclic. They start at the 50.0 default because dayInfo is null at
   * construction, which puts the integer wheel on index 30 and the decimal wheel on 0. Confirm and
   * clear both update the pregnant and after weight cells, since the two blocks share this dialog.
   */
  private void initWeightDialog()
  {
    float value;
    if ((this.dayInfo != null) && (this.dayInfo.record.weight > 0.0D)) {
      value = (float)this.dayInfo.record.weight;
    } else {
      value = 50.0F;
    }
    if (this.weightDialog == null)
    {
      this.weightDialogView = MiscUtils.inflateView(R.layout.calendar_event_weight);
      this.weightIntegerWheel = ((RollingWheelView)this.weightDialogView.findViewById(R.id.bbtPicker1));
      this.weightIntegerWheel.setViewAdapter(new NumericWheelAdapter(getContext(), 20, 150, "%3d"));
      this.weightIntegerWheel.setCurrentItem((int)(value * 10.0F / 10.0F - 20.0F));
      this.weightIntegerWheel.setCyclic(true);
      this.weightDecimalWheel = ((RollingWheelView)this.weightDialogView.findViewById(R.id.bbtPicker2));
      this.weightDecimalWheel.setViewAdapter(new NumericWheelAdapter(getContext(), 0, 9, "%1d"));
      this.weightDecimalWheel.setCurrentItem((int)(value * 10.0F % 10.0F));
      this.weightDecimalWheel.setCyclic(true);
      this.weightDialog = new CustomViewDialog(getContext(), this.weightDialogView, MiscUtils.getStringResource(R.string.setubaby_1), MiscUtils.getStringResource(R.string.other_button_clear), "请选择你的体重", false);
    }
    this.weightDialog.setPositiveListener(new DialogInterface.OnClickListener()
    {
      @Override
      public void onClick(DialogInterface dialog, int which)
      {
        DateCalendar date = new DateCalendar(CalendarLogic20.toUnixTime(IndexRecordWidget.this.dayInfo.dateline));
        IndexRecordWidget.this.pendingUpdates.clear();
        // Wheel positions become kilograms. Items 42 and 5 give 42 + 20 + 5 / 10.0 = 62.5, which
        // is shown with a kg suffix and saved as "62.5".
        double weight = IndexRecordWidget.this.weightIntegerWheel.getCurrentItem() + 20 + IndexRecordWidget.this.weightDecimalWheel.getCurrentItem() / 10.0D;
        IndexRecordWidget.this.pregnantWeightView.setText(weight + "kg");
        IndexRecordWidget.this.afterWeightView.setText(weight + "kg");
        IndexRecordWidget.this.dayInfo.record.weight = weight;
        IndexRecordWidget.this.dayInfo.changed = true;
        IndexRecordWidget.this.dayInfo.record.hasWeight = true;
        IndexRecordWidget.this.pregnantWeightView.setSelected(true);
        IndexRecordWidget.this.afterWeightView.setSelected(true);
        IndexRecordWidget.this.pendingUpdates.put(PeriodData.PeriodType.PERIOD_WEIGHT.getId(), "" + weight);
        EventRecordWriter.saveEvents(IndexRecordWidget.this.pendingUpdates, date);
        IndexRecordWidget.this.syncRecords();
        dialog.cancel();
        if (IndexRecordWidget.this.changeListener != null) {
          IndexRecordWidget.this.changeListener.onPageChanged(IndexRecordWidget.this.dayInfo);
        }
      }
    });
    this.weightDialog.setNegativeListener(new DialogInterface.OnClickListener()
    {
      @Override
      public void onClick(DialogInterface dialog, int which)
      {
        DateCalendar date = new DateCalendar(CalendarLogic20.toUnixTime(IndexRecordWidget.this.dayInfo.dateline));
        IndexRecordWidget.this.pregnantWeightView.setText("妈妈体重");
        IndexRecordWidget.this.afterWeightView.setText("妈妈体重");
        IndexRecordWidget.this.dayInfo.record.weight = 0.0D;
        IndexRecordWidget.this.dayInfo.record.hasWeight = false;
        IndexRecordWidget.this.pregnantWeightView.setSelected(false);
        IndexRecordWidget.this.afterWeightView.setSelected(false);
        IndexRecordWidget.this.pendingUpdates.clear();
        // Clearing saves PERIOD_WEIGHT with a null value, after the record's weight and flag are
        // reset.
        IndexRecordWidget.this.pendingUpdates.put(PeriodData.PeriodType.PERIOD_WEIGHT.getId(), null);
        EventRecordWriter.saveEvents(IndexRecordWidget.this.pendingUpdates, date);
        IndexRecordWidget.this.syncRecords();
        dialog.cancel();
        if (IndexRecordWidget.this.changeListener != null) {
          IndexRecordWidget.this.changeListener.onPageChanged(IndexRecordWidget.this.dayInfo);
        }
      }
    });
  }
  
  /**
   * Builds the mood dialog with five independent toggles in an AutoLineView. Confirm compares the
   * flags with the mood keys already in the record and saves a rebuilt symptom string only when
   * something changed. Clear removes all five mood keys and always saves. This method has no null
   * check, so each call creates a new dialog.
   */
  private void initMoodDialog()
  {
    if (this.symptomViews == null) {
      this.symptomViews = new TextView[5];
    }
    View dialogView = MiscUtils.inflateView(R.layout.record_heart_dialog_wap);
    AutoLineView autoLineView = (AutoLineView)dialogView.findViewById(R.id.autoline);
    int i = 0;
    while (i < 5)
    {
      View itemView = MiscUtils.inflateView(R.layout.addevent_item_text);
      TextView optionView = (TextView)itemView.findViewById(R.id.tv_show);
      this.symptomViews[i] = optionView;
      final int index = i;
      optionView.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View view)
        {
          // Each tap flips one flag and leaves the other options as they are, so any number can be
          // selected.
          IndexRecordWidget.this.moodSelected[index] = !IndexRecordWidget.this.moodSelected[index];
          IndexRecordWidget.this.symptomViews[index].setSelected(IndexRecordWidget.this.moodSelected[index]);
        }
      });
      optionView.setText(this.moodOptions[i]);
      autoLineView.addView(itemView);
      i += 1;
    }
    this.moodDialog = new CustomViewDialog(getContext(), dialogView, MiscUtils.getStringResource(R.string.setubaby_1), MiscUtils.getStringResource(R.string.other_button_clear), "心理状态", false);
    this.moodDialog.setPositiveListener(new DialogInterface.OnClickListener()
    {
      @Override
      public void onClick(DialogInterface dialog, int which)
      {
        // Only mood keys are added to or removed from symRecords, and all its other keys are
        // written back unchanged.
        HashMap<String, String> symRecords = new SymEvent(IndexRecordWidget.this.dayInfo.record.symptoms).getSymRecords();
        boolean changed = false;
        boolean anySelected = false;
        for (int k = 0; k < 5; k++)
        {
          // contains is a substring test on the stored string, while put and remove act on exact
          // keys of symRecords.
          boolean contains = IndexRecordWidget.this.dayInfo.record.symptoms.contains(IndexRecordWidget.this.moodOptions[k]);
          if (IndexRecordWidget.this.moodSelected[k])
          {
            if (!contains)
            {
              symRecords.put(IndexRecordWidget.this.moodOptions[k], "1");
              changed = true;
              anySelected = true;
            }
            else
            {
              anySelected = true;
            }
          }
          else if (contains)
          {
            symRecords.remove(IndexRecordWidget.this.moodOptions[k]);
            changed = true;
          }
        }
        // moodChecked is set whether or not an option is chosen, but dayInfo.changed is set only
        // when at least one is.
        if (anySelected)
        {
          IndexRecordWidget.this.moodView.setSelected(true);
          IndexRecordWidget.this.dayInfo.changed = true;
          IndexRecordWidget.this.dayInfo.record.moodChecked = true;
        }
        else
        {
          IndexRecordWidget.this.moodView.setSelected(false);
          IndexRecordWidget.this.dayInfo.record.moodChecked = true;
        }
        if (changed)
        {
          // The string is rebuilt by joining a HashMap's key set with ||. The order of the entries
          // follows the map's iteration order, not the order in the previous string.
          IndexRecordWidget.this.dayInfo.record.symptoms = MiscUtils.joinWith(symRecords.keySet().toArray(), "||");
          IndexRecordWidget.this.pendingUpdates.clear();
          IndexRecordWidget.this.pendingUpdates.put(PeriodData.PeriodType.PERIOD_SYM.getId(), IndexRecordWidget.this.dayInfo.record.symptoms);
          DateCalendar date = new DateCalendar(CalendarLogic20.toUnixTime(IndexRecordWidget.this.dayInfo.dateline));
          EventRecordWriter.saveEvents(IndexRecordWidget.this.pendingUpdates, date);
          IndexRecordWidget.this.syncRecords();
          if (IndexRecordWidget.this.changeListener != null) {
            IndexRecordWidget.this.changeListener.onPageChanged(IndexRecordWidget.this.dayInfo);
          }
          // Posted on the main thread 100 ms later, so dialog.cancel() below runs first. This
          // happens only on an actual change. The feed-back start time is added only when
          // feedBackTimePair exists, and "addXMPointCode" only when isNickEmpty returns false.
          new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
          {
            @Override
            public void run()
            {
              Intent intent = new Intent(IndexRecordWidget.this.getContext(), BlankActivity.class);
              intent.putExtra("feed_back_dateline", String.valueOf(IndexRecordWidget.this.dayInfo.dateline));
              if (HomePageActivity.feedBackTimePair != null) {
                intent.putExtra("feed_back_starttime", String.valueOf(HomePageActivity.feedBackTimePair.first));
              }
              if (!PostUtil.isNickEmpty()) {
                intent.putExtra("addXMPointCode", "mentality");
              }
              MiscUtils.startActivityForResultSafe(intent, 119);
            }
          }, 100L);
        }
        dialog.cancel();
      }
    });
    this.moodDialog.setNegativeListener(new DialogInterface.OnClickListener()
    {
      @Override
      public void onClick(DialogInterface dialog, int which)
      {
        // Every mood key is removed and the result saved, even when none was present. Clear
        // therefore always triggers a save, a sync and the listener.
        HashMap<String, String> symRecords = new SymEvent(IndexRecordWidget.this.dayInfo.record.symptoms).getSymRecords();
        int k = 0;
        while (k < 5)
        {
          IndexRecordWidget.this.moodSelected[k] = false;
          IndexRecordWidget.this.symptomViews[k].setSelected(false);
          symRecords.remove(IndexRecordWidget.this.moodOptions[k]);
          k += 1;
        }
        IndexRecordWidget.this.dayInfo.record.symptoms = MiscUtils.joinWith(symRecords.keySet().toArray(), "||");
        IndexRecordWidget.this.moodView.setSelected(false);
        IndexRecordWidget.this.pendingUpdates.clear();
        IndexRecordWidget.this.pendingUpdates.put(PeriodData.PeriodType.PERIOD_SYM.getId(), IndexRecordWidget.this.dayInfo.record.symptoms);
        DateCalendar date = new DateCalendar(CalendarLogic20.toUnixTime(IndexRecordWidget.this.dayInfo.dateline));
        EventRecordWriter.saveEvents(IndexRecordWidget.this.pendingUpdates, date);
        IndexRecordWidget.this.syncRecords();
        dialog.cancel();
        if (IndexRecordWidget.this.changeListener != null) {
          IndexRecordWidget.this.changeListener.onPageChanged(IndexRecordWidget.this.dayInfo);
        }
      }
    });
  }
  
  /**
   * Replaces any earlier listener. Null is accepted because every caller checks for it.
   */
  public void setChangeListener(TabIndexView.OnDayChangeListener listener)
  {
    this.changeListener = listener;
  }
  
  /**
   * Runs SyncManager.sync(true, false) through TaskExecutor.executeAsync, so the caller returns
   * without waiting. It is called right after each EventRecordWriter.saveEvents in this class.
   */
  private void syncRecords()
  {
    TaskExecutor.executeAsync(new Runnable()
    {
      @Override
      public void run()
      {
        SyncManager.getInstance().sync(true, false);
      }
    });
  }
}
