/*
 * Hosts the month calendar screen. It inflates its layout, fills the weekday header from the
 * "isSunday" preference and attaches a CalendarWidget fed by CalendarPageFactory. The loading
 * overlay stays up until the first async refresh of the current month calls back. Then the static
 * currentDateline day is selected, or today if none is set. Title text and event icons arrive as
 * uiHandler messages, so work done elsewhere updates views on the handler's thread. The add-event
 * button forwards the selected day to the static activity, and the static fields are shared by
 * every instance.
 */
package com.obnolio.ubaby.views.calendar;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obnolio.dayima.v2.util.RepeatClickGuard;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.Base;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.calendar.CalendarActivity;
import com.obnolio.ubaby.logic.background.ThreadManager;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20;
import com.obnolio.ubaby.utils.extend.Callback2;
import com.obnolio.ubaby.utils.extend.DateCalendar;
import com.obnolio.ubaby.views.home.bean.SerializableSparseArray;
import com.obnolio.ubaby.widget.calendar.CalendarWidget;

/**
 * 月历
 */
public class TabCalendarView extends RelativeLayout {
	
	/**
	 * Monday-first labels; the Sunday-first array is the same strings with other_244 moved to the
	 * front. Both are loaded when the class initialises.
	 */
	public final static String weekNamesMondayFirst[] ={ 
		MiscUtils.getStringResource(R.string.other_238),
		MiscUtils.getStringResource(R.string.other_239),
		MiscUtils.getStringResource(R.string.other_240),
		MiscUtils.getStringResource(R.string.other_241),
		MiscUtils.getStringResource(R.string.other_242),
		MiscUtils.getStringResource(R.string.other_243),
		MiscUtils.getStringResource(R.string.other_244)
		};
	
	public final static String weekNamesSundayFirst[] ={ 
		MiscUtils.getStringResource(R.string.other_244),
		MiscUtils.getStringResource(R.string.other_238),
		MiscUtils.getStringResource(R.string.other_239),
		MiscUtils.getStringResource(R.string.other_240),
		MiscUtils.getStringResource(R.string.other_241),
		MiscUtils.getStringResource(R.string.other_242),
		MiscUtils.getStringResource(R.string.other_243)
		};
	
	/**
	 * Static and shared; openEditorForDate does nothing between clearActivity and the next
	 * setCalendarActivity.
	 */
	private static CalendarActivity activity;
	
	private ScrollView rootScrollView;
    public static boolean sundayFirst = false;
    private View todayNavButton=null;
    private View addEventButton=null;
    private TextView titleDateView = null;
    public LinearLayout loadingLayout = null;
    public boolean isDataLoaded = false;
    public boolean isDataReady = false;
    public CalendarWidget calendarWidget;
    CalendarExplainView explainView = null;
    RelativeLayout.LayoutParams layoutParams = null;
    
    /**
     * Day timestamp in seconds, as updateTitle multiplies by 1000. Zero means unset, and
     * setupCalendar then starts on today.
     */
    private static long currentDateline=0;
    
    public void setCalendarActivity(CalendarActivity activity){
    	TabCalendarView.activity=activity;
    }
    
    public void clearActivity(){
    	TabCalendarView.activity=null;
    }
    
    
    /**
     * A Handler built without a Looper binds to the constructing thread's looper. what
     * R.id.dateText carries a Bundle with the title, and what 2 carries the icon array.
     */
    Handler uiHandler =new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			if(msg.what == R.id.dateText){//更新标题
				Bundle data = (Bundle) msg.obj;
				// The key is the id turned into a string, matching the putString key in
				// updateTitle.
				CharSequence date = data.getCharSequence(MiscUtils.toStringSafe(R.id.dateText));
				getTitleDate().setText(date);
			}else if(msg.what == 2){
				onEventIconsReceived((SparseArray<String>)msg.obj);
			}
			return false;
		}
	});
    
	public TabCalendarView(Context context) {
		this(context, null);
		
	}

	public TabCalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// Skipped in the layout editor, where inflation and preference access are not wanted.
		if(!isInEditMode()){
			try {
				LayoutInflater inflater = LayoutInflater.from(context);
				inflater.inflate(R.layout.tabcalendarview, this, true);
			} catch (Exception e) {
			}
			setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			calendarWidget = findViewById(R.id.calendarWidget);
			// initViews must run first: setupCalendar's showLoading and setInvisible use
			// loadingLayout, rootScrollView and addEventButton, which are set there.
			initViews();
			setupCalendar();
		}
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		rootScrollView.scrollTo(0, 0);
	}


	private void initViews() {
		rootScrollView = findViewById(R.id.sv_scroll_root);
		loadingLayout = (LinearLayout)findViewById(R.id.ll_calendar_loading);
		ImageView imageView = (ImageView)loadingLayout.findViewById(R.id.iv_calendar_loading);
		Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.loading_animation);
		imageView.startAnimation(hyperspaceJumpAnimation); 
		bindListeners();
		addEventButton = findViewById(R.id.addEvent);
		
		//添加事件按钮
		addEventButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 1 for a period day, 0 for a danger day, -1 otherwise; a period day wins when
				// both flags are set.
				int editType = -1;
				if(getCursorMonth().getDayInfo(getCursorMonth().getSelectedTime()).isPeriodDay){
					editType = 1;
				}else if(getCursorMonth().getDayInfo(getCursorMonth().getSelectedTime()).isDangerDay){
					editType = 0;
				}
				
				if (!RepeatClickGuard.isRepeatClick()) {
					openEditorForDate(getCursorMonth().getSelectedTime(),editType);
				}
			}
		});
		
	}
	
	 private void setupCalendar(){
		 // Month lays out its columns by sundayFirst, so it follows the same setting as the header.
		 sundayFirst = Boolean.TRUE.toString().equals(PrefsHelper.getString("isSunday"));
		 for(int i=1;i<=7;i++){
			 // Header views are found by name day1..day7, and header i shows entry i-1 of the
			 // chosen array.
			 int resId = getResources().getIdentifier("day"+i, "id", getContext().getPackageName());
			 TextView dayTextView = (TextView)findViewById(resId);
			if(PrefsHelper.getString("isSunday").equals(Boolean.TRUE.toString())){
				dayTextView.setText(weekNamesSundayFirst[i-1]);
			}else{
				dayTextView.setText(weekNamesMondayFirst[i-1]);
			}
		 }
		 calendarWidget = (CalendarWidget)findViewById(R.id.calendarWidget);
		 calendarWidget.setOnEventIconListener(new CalendarWidget.OnEventIconListener() {
			 @Override
			public void onEventIconChanged(boolean force, boolean show) {
				 showLoading(show);
			}
		});
		 DateCalendar now=DateCalendar.now();
		 boolean firstDay=false;
		 // A stored dateline reopens the calendar on that day; otherwise firstDay makes it select
		 // today.
		 if(currentDateline>0){
			 now= new  DateCalendar(CalendarLogic20.toDayStart(currentDateline));
		 }else{
			 firstDay=true;
		 }
		 calendarWidget.setAdapter(Base.getCurrentActivity(),new CalendarPageFactory(this,now),new Callback2() {
			
			@Override
			public void call(Object... args) {
			}
		});
		 
		 // The overlay is shown before the refresh, and the callback hides it. Hiding also
		 // refreshes the add-button visibility and scrolls to the top.
		 showLoading(true);
		 calendarWidget.getCurMonth().refreshAsync(calendarWidget.getCurView(), new Callback2() {
				@Override
				public void call(Object... args) {
					showLoading(false);// 刷新之后隐藏进度条
				}
			}, false);
		 if(firstDay){
			 calendarWidget.getCurMonth().selectDate(DateCalendar.getTodayStartTime());
		 }else{
			 calendarWidget.getCurMonth().selectDate(now.getDayStartTime());
		 }
	 }

	 public static void setCurrentDateline(long dateline){
			currentDateline=dateline;
		}
		
	 /**
	 * 重新刷新日历
	 */
	public void refreshCalendar(){
		calendarWidget.refreshData();
	}
	
	/**
	 * Unlike showLoading, this changes visibility immediately on the calling thread.
	 */
	public void hideLoading(){
		loadingLayout.setVisibility(View.GONE);
		setInvisible();
	}
	
	protected void showLoading(final boolean show) {
		// Posting queues the change on the handler's thread, after messages already queued.
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				if(show){
					loadingLayout.setVisibility(View.VISIBLE);
				}else{
					loadingLayout.setVisibility(View.GONE);
					setInvisible();
					rootScrollView.scrollTo(0, 0);
				}
			}
		});
	}
	
	/**
	 * editType is accepted but only the dateline is forwarded.
	 */
	public static void openEditorForDate(final long dateline,int editType){
		if(activity!=null){
			activity.returnSelectedDate(dateline);
			
		}
	}

    public void updateTitle(final long dateline){
		Bundle data=new Bundle();
		final StringBuilder sb=new StringBuilder();
		// Year digits, then the localised year word, two-digit month and month word, all from the
		// second-based dateline.
		sb.append(DateFormat.format("yyyy", 1000l * dateline).toString())
		.append(DateFormat.format(MiscUtils.getStringResource(R.string.year)  + "MM" +MiscUtils.getStringResource(R.string.month) , 1000l * dateline).toString());
		data.putString(MiscUtils.toStringSafe(R.id.dateText), sb.toString());
		// Sent through uiHandler so the title TextView is changed on the handler's thread.
		uiHandler.sendMessage(uiHandler.obtainMessage(R.id.dateText, data));
	}

	public void loadEventIcons(final long dateline){
		// The day lookup runs on the pool thread; when getDayInfo returns null, no message is
		// sent.
		ThreadManager.getThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				CalendarLogic20.DayInfo dayInfo = getCursorMonth().getDayInfo(dateline);
				boolean hasEvents = dayInfo != null;
				if (hasEvents) {
					SerializableSparseArray<String> events = dayInfo.getEventIcons();
					Message message = uiHandler.obtainMessage(2,events);
					uiHandler.sendMessage(message);
				}
			}
		});
	}

	/*
	 * 用于更新今天按钮的显示状态，必须在主线程里调用
	 */
	public void updateTodayNavVisibility(long dateline) {
		// Hides the button on today and shows it on any other day.
		if(dateline == DateCalendar.getTodayStartTime()) {
			// The comparison is exact, so a dateline that is not a day start shows the button even
			// on today.
			todayNavButton.setVisibility(View.INVISIBLE);
		} else {
			todayNavButton.setVisibility(View.VISIBLE);
		}
	}
	
	
	/*
	 * 事件添加按钮
	 */
	public void setInvisible(){
		// Guards calls made before calendarWidget is assigned.
		if(calendarWidget!=null){
			// Hides the add button for dates after today and shows it for other dates.
			if(calendarWidget.getCurMonth().getSelectedTime()>DateCalendar.getTodayStartTime()){
				addEventButton.setVisibility(View.INVISIBLE);
			}else{
				addEventButton.setVisibility(View.VISIBLE);
			}
		}
	}
	
	private void bindListeners(){
		//上个月
		findViewById(R.id.lastMonth).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				calendarWidget.animateToLast();
				
			}
		});
		
		//下个月
		findViewById(R.id.nextMonth).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				calendarWidget.animateToNext();
			}
		});
		
		getTitleDate().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CalendarWidget cw = calendarWidget;
				// Stores today into the static field, so a later setupCalendar also opens on
				// today.
				if(currentDateline==0){
					currentDateline=CalendarLogic20.getTodayDateline();
				}
				// Away from the first month, jump back to it and preload. Otherwise just
				// select the day in the current month.
				if (cw.currentPosition != 0) {
					cw.goToMonth(0, CalendarLogic20.toDayStart(currentDateline));
					cw.preload();
				} else {
					getCursorMonth().selectDate(CalendarLogic20.toDayStart(currentDateline));
				}
			}
		});
		
		//今日按钮
		todayNavButton = findViewById(R.id.calendarNavToday);
		todayNavButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CalendarWidget cw = calendarWidget;
				// Like the title handler but always targets today, and leaves currentDateline
				// unchanged.
				if (cw.currentPosition != 0) {
					cw.goToMonth(0, CalendarLogic20.toDayStart(CalendarLogic20.getTodayDateline()));
					cw.preload();
				} else {
					getCursorMonth().selectDate(CalendarLogic20.toDayStart(CalendarLogic20.getTodayDateline()));
				}
			}
		});
	}
	
	
	/**
	 * Presenter of the month now shown; the add button and loadEventIcons read the selected day
	 * through it.
	 */
	public CalendarMonthPresenter getCursorMonth(){
		return calendarWidget.getCurMonth();
	}
	
	
	private TextView getTitleDate() {
		// Looked up once and cached, since handleMessage and bindListeners both need it.
		if (titleDateView == null) {
			titleDateView = (TextView) findViewById(R.id.dateText);
		}
		return titleDateView;
	}

	private void onEventIconsReceived(SparseArray<String> events) {
	}
	
	public CalendarExplainView getExplainView(){
		if(explainView==null){
			explainView=(CalendarExplainView) findViewById(R.id.calendarExplainView);	
		}
		return explainView;
	}
}
