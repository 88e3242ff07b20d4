/*
 * Shows one baby's height, weight and head-circumference records as a paged list grouped by date,
 * and opens the screens that add, edit, chart or remind about them. onCreate loads the baby list
 * and picks a baby from the intent, or else the first after sorting. initState then fills the
 * shared items list through appendEvents, and TopicListAdapter renders that list. Pulling up loads
 * the next page. Results from record screens either rebuild items or patch one group. The baby
 * popup switches babies by resetting pageIndex, items, lastValues and rangeStart before reloading.
 */
package com.obnolio.ubaby.activity.baby;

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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obnolio.controller.analytics.PageTracker;
import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.controller.pulltorefresh.PullToRefreshBase;
import com.obnolio.controller.pulltorefresh.PullToRefreshListView;
import com.obnolio.dayima.v2.activity.topic.util.PostUtil;
import com.obnolio.dayima.v2.model.impl.DividBean;
import com.obnolio.dayima.v2.provider.TopicListAdapter;
import com.obnolio.dayima.v2.provider.impl.view.DividerViewProvider;
import com.obnolio.dayima.v2.util.RepeatClickGuard;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.baby.info.BabyInfoAdapter;
import com.obnolio.ubaby.activity.calendar.RecordBabyFeedActivity;
import com.obnolio.ubaby.activity.course.BabyGrowthStatAct;
import com.obnolio.ubaby.activity.doctor.AnimationFactory;
import com.obnolio.ubaby.activity.others.BlankActivity;
import com.obnolio.ubaby.detail.adapter.GrowthDetailRenderer;
import com.obnolio.ubaby.detail.adapter.TitleItemRenderer;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20;
import com.obnolio.ubaby.logic.event2.BabyEventDb;
import com.obnolio.ubaby.logic.event2.BabyStandards;
import com.obnolio.ubaby.logic.event2.FeedRecordLogic;
import com.obnolio.ubaby.logic.sync.SyncManager2;
import com.obnolio.ubaby.logic.tip.TipLogic;
import com.obnolio.ubaby.model.chat.UserCenterItem;
import com.obnolio.ubaby.model.event.BabyBirthdayComparator;
import com.obnolio.ubaby.model.event.BabyInfoModel;
import com.obnolio.ubaby.model.event.UserEvent;
import com.obnolio.ubaby.model.records.GrowthEventModel;
import com.obnolio.ubaby.model.tips.Tip;
import com.obnolio.ubaby.utils.BabyDateUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 宝宝成长明细
 *
 */
public class BabyGrowthActivity extends Main implements View.OnClickListener {
	
	private ImageView leftButton;
	
	/**
	 * Only pulling from the end is enabled, and that loads further pages; the pull-down callback
	 * does nothing.
	 */
	private PullToRefreshListView recordList;
	private View emptyView;
	
	/**
	 * The adapter keeps a reference to items, so every change below is made in place on that list
	 * and then followed by notifyDataSetChanged.
	 */
	private TopicListAdapter adapter = null;
	private List<Class<? extends ItemProvider>> viewProviders = null;
	private List<ViewStateProvider> items = new ArrayList<ViewStateProvider>();
	/**
	 * One-based page number passed to queryUserEventsPage, 20 events per page; appendEvents steps
	 * it back when a page comes back empty.
	 */
	private int pageIndex = 1;
	
	private View heightLayout;
	private View weightLayout;
	private View headLayout;
	
	//宝宝属性
	private String babyId;
	private String babyNick;
	private int babyCount = 0;
	protected long babyBirthday = 0;
	/**
	 * Index 0 is height, 1 is weight and 2 is head circumference, matching the extras sent to the
	 * record screens; 0 means no value found yet, and the array is replaced with zeros whenever
	 * the list is rebuilt.
	 */
	private float[] lastValues = new float[]{0,0,0};
	
	/**
	 * Lower bound for the event query, set one day before the birthday; onActivityResult also
	 * compares returned growth dates against it.
	 */
	private long rangeStart = 0;
	
	/**
	 * Taken from the record_dateline extra, or today's dateline when that extra is missing or
	 * unparsable.
	 */
	long recordDateline;			//记录时间点 
	
	private ImageView feedbackIcon;
	private ImageView spaceIcon;
	
	/**
	 * Set when the screen was opened from the growth chart; the chart icon is then hidden and its
	 * click is ignored.
	 */
	private boolean fromGrowthChart;
	private int babySex;
	
	/**
	 * Also the data behind the popup, so a popup position indexes straight into this list.
	 */
	private ArrayList<BabyInfoModel> babies;
	
	private TextView titleText;
	private ImageView titleIcon;
	private RecyclerView popupRecyclerView;
	private BabyInfoAdapter popupAdapter;
	private View popupLayout;
	private View popupContainerView;
	private PopupWindow popupWindow;
	
	/**
	 * 创建
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initViews();
		
		// countBabies turns a null or empty result into 0, which the else branch relies on before
		// indexing babies.get(0).
		babies = BabyStandards.getInstance().queryBabyInfos(null);
		babyCount = countBabies();
		if(babyCount == 0){
			titleText.setText("");
		} else {
			babyId = getIntent().getStringExtra("baby_id");
			// An empty or "0" baby_id falls back to the first baby after sorting, taking its
			// birthday, id, name and sex from that model.
			if (TextUtils.isEmpty(babyId) || TextUtils.equals("0", babyId)) {
				// Sorting works on the same list later handed to the popup adapter, so the popup
				// shows babies in comparator order.
				Collections.sort(babies, new BabyBirthdayComparator());
				babyBirthday = babies.get(0).babyBirthday;
				babyId = String.valueOf(babies.get(0).bid);
				babyNick = babies.get(0).babyName;
				babySex = babies.get(0).babySex;
			} else {
				babyNick = getIntent().getStringExtra("baby_nick");
				// With an explicit id, the birthday arrives as a string extra and becomes 0 when
				// it cannot be parsed, which makes initState show the empty view.
				babyBirthday = MiscUtils.parseLongOr(getIntent().getStringExtra("baby_birthday"), 0);
			}
			// The title and its dropdown arrow only appear when there are several babies and a
			// name to show.
			if(!TextUtils.isEmpty(babyNick) && babyCount > 1){
				titleIcon.setVisibility(View.VISIBLE);
				titleText.setText(babyNick);
				titleIcon.setVisibility(View.VISIBLE);
			}else{
				titleText.setText("");
			}
			// The popup is built only when at least one baby exists; onClick returns early for
			// zero babies and does nothing for one, so popupWindow is only touched after it has
			// been built here.
			initPopup();
		}
		
		initState();
	}

	/**
	 * Loads the first page when the birthday is positive and not later than today; for a missing
	 * or future birthday it disables paging and shows the empty view instead.
	 */
	private void initState(){
		long today = CalendarLogic20.getTodayDateline();
		if ((babyBirthday > 0 && babyBirthday < today) || today == babyBirthday) {
			//有生日 才有明细
			rangeStart = CalendarLogic20.offsetDateline(babyBirthday, -1);
			appendEvents(false);
			// The empty view is attached only when the first page produced no items at all.
			if(items.size() < 1){
				recordList.setEmptyView(emptyView);
			}
		} else {
			recordList.setMode(PullToRefreshBase.Mode.DISABLED);
			recordList.setEmptyView(emptyView);
		}
		
		fromGrowthChart = getIntent().getBooleanExtra("page_from_growthchart", false);
		if(!fromGrowthChart){
			//没有宝宝
			if(babyCount == 0){
				MiscUtils.logResourceDetail(R.string.calendar_baby_event_identity_error);
			}
		}else{
			spaceIcon.setVisibility(View.GONE);
		}
		
		// onResume runs after onCreate and calls refreshTipVisibility, which uses the
		// baby-specific tip query and so overrides this first visibility choice.
		recordDateline = MiscUtils.parseLongOr(getIntent().getStringExtra("record_dateline"),0);
		if(recordDateline == 0){
			recordDateline = CalendarLogic20.getTodayDateline();
		}
		List<Tip> tips = TipLogic.getInstance().getTips(recordDateline,0);
		if(tips!=null && tips.size()>=1){
			feedbackIcon.setVisibility(View.VISIBLE);
		}else{
			feedbackIcon.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns 1 when the page held events and 0 otherwise. It builds items as an optional divider,
	 * then a title and a GrowthEventModel for each date, then a trailing untitled title. Example:
	 * events on date d1 (height, weight) and d2 (weight) on a first load give [Divid, Title d1,
	 * Group d1, Title d2, Group d2, Title], six items.
	 */
	private int appendEvents(boolean loadMore) {
		int ret = 0;
		// Events come newest first, so events sharing a dateline are adjacent, and the grouping
		// loop below depends on that.
		ArrayList<UserEvent> events = FeedRecordLogic.defaultBabyFilter().queryUserEventsPage(babyId, pageIndex, 20, "dateline desc", rangeStart, 0);
		if (events!=null && events.size()>0) {
			ret = 1;
			if (loadMore == false) {
				items.add(new DividBean());
			} else {
				// A first load always leaves at least four items, so more than three means the
				// trailing title is there; it is removed before new groups are appended.
				if (items.size() > 3) {
					items.remove(items.size() - 1);
				}
			}
			int len = events.size();
			UserEvent event = null;
			long groupDateline = events.get(0).getDateline();
			
			UserCenterItem titleModel = new UserCenterItem();
			titleModel.viewProvider = TitleItemRenderer.class;
			// The first title of a fresh load is unchecked; every other title, including those on
			// later pages, is checked.
			titleModel.setChecked(loadMore);
			// Title text is the formatted date, two spaces, then the age from formatAge for that
			// date.
			titleModel.setTitle(BabyDateUtils.formatDateWith(groupDateline, "") + "  " + this.formatAge(groupDateline));
			items.add(titleModel);

			long weightEventType = BabyEventDb.EventType.EVENT_WEIGHT.getCode();
			long heightEventType = BabyEventDb.EventType.EVENT_HEIGHT.getCode();
			long headCiurmEventType = BabyEventDb.EventType.EVENT_HS.getCode();
		
			GrowthEventModel curGroup = new GrowthEventModel();
			curGroup.viewProvider = GrowthDetailRenderer.class;
			items.add(curGroup);
			for (int i = 0; i < len; i++) {
				event = events.get(i);
				long dateline = event.getDateline();
				long eventType = event.getEventTypeId();
				
				// A change of dateline closes the current group and opens a new title and group
				// pair.
				if (dateline != groupDateline) {
					groupDateline = dateline;
					//新的日期 新建分组 标题+事件数据
					titleModel = new UserCenterItem();
					titleModel.viewProvider = TitleItemRenderer.class;
					titleModel.setTitle(BabyDateUtils.formatDateWith(groupDateline, "") + "  " + this.formatAge(groupDateline));
					
					titleModel.setChecked(true);
					items.add(titleModel);

					curGroup = new GrowthEventModel();
					curGroup.viewProvider = GrowthDetailRenderer.class;
					items.add(curGroup);
				}
				
				// Every event overwrites the group's baby id and name; a second event of the same
				// type on the same date replaces the earlier value.
				curGroup.bid = (int) event.getBabyId();
				curGroup.babyName = babyNick;
				if (eventType == weightEventType) {
					curGroup.weightValue = event.getData();
					//只保留最近一次记录的数值
					if (lastValues[1] == 0) {
						lastValues[1] = MiscUtils.parseFloatOr(curGroup.weightValue, 0);
					}
				}else if (eventType == heightEventType) {
					curGroup.heightValue = event.getData();
					if(lastValues[0] == 0){
						lastValues[0] = MiscUtils.parseFloatOr(curGroup.heightValue, 0);
					}
				}else if (eventType == headCiurmEventType) {
					curGroup.headCircumValue = event.getData();
					if (lastValues[2] == 0) {
						lastValues[2] = MiscUtils.parseFloatOr(curGroup.headCircumValue, 0);
					}
				}
				curGroup.dateValue = "" + dateline;
			}
			// Trailing title with no text; the next load-more call removes it again.
			titleModel = new UserCenterItem();
			titleModel.setChecked(true);
			titleModel.viewProvider = TitleItemRenderer.class;
			items.add(titleModel);
		}else if(pageIndex > 1){
			// The page counter is rolled back so the next pull asks for the same page again
			// instead of skipping past the end.
			pageIndex--;	
		}//if end 
		return ret;
	}//method end 

	private int countBabies() {
		if (babies == null || babies.size() == 0) {
			return 0;
		} else {
			return babies.size();
		}
	}

	/**
	 * Must run before anything touches titleText or recordList; onCreate calls it first for that
	 * reason.
	 */
	private void initViews(){
		leftButton = (ImageView) findViewById(R.id.left_btn);
		spaceIcon = (ImageView) findViewById(R.id.spaceIV);
		feedbackIcon = (ImageView) findViewById(R.id.feedback);
		emptyView = findViewById(R.id.emptyTxt);
		heightLayout = findViewById(R.id.record_height_ll);
		weightLayout = findViewById(R.id.record_weight_ll);
		headLayout = findViewById(R.id.record_head_ll);
		heightLayout.setOnClickListener(this);
		weightLayout.setOnClickListener(this);
		headLayout.setOnClickListener(this);
		feedbackIcon.setOnClickListener(this);
		
		leftButton.setOnClickListener(this);
		spaceIcon.setOnClickListener(this);
		recordList = (PullToRefreshListView) findViewById(R.id.recordList);
		initRecordList();
		
		titleText = (TextView) findViewById(R.id.title_text);
		titleIcon = (ImageView) findViewById(R.id.topBarTitleIcon);
		titleText.setOnClickListener(this);
		titleIcon.setOnClickListener(this);
		
	}//method end 
	
	/**
	 * 成长列表
	 */
	private void initRecordList() {
		// The three renderer classes cover the item kinds appendEvents builds: divider, date title
		// and growth group.
		viewProviders = new ArrayList<Class<? extends ItemProvider>>();
		viewProviders.add(DividerViewProvider.class);
		viewProviders.add(TitleItemRenderer.class);
		viewProviders.add(GrowthDetailRenderer.class);
		
		adapter = new TopicListAdapter(getContext(), items, viewProviders);
		recordList.setAdapter(adapter);
		
		recordList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		recordList.setIsDark(false);
		recordList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The counter is advanced before the query, and onRefreshComplete is called
				// whether or not anything loaded, so the pull spinner always stops.
				pageIndex++;
				if (appendEvents(true) > 0) {
					adapter.notifyDataSetChanged();
				}
				recordList.onRefreshComplete();
			}
		});
	}
	
	
	
	/**
	 * Activity结果返回
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		//刷新成长列表
		if(resultCode == 33){
			// Result code 33 rebuilds the whole list; if a different baby came back, the screen
			// switches to that baby first and recomputes rangeStart from its birthday.
			if(data!=null){
				String bid = data.getStringExtra("baby_id");
				if(!TextUtils.isEmpty(bid) && !TextUtils.equals(bid, babyId)){
					babyId = bid;
					babyNick = data.getStringExtra("baby_nick");
					babyBirthday = data.getLongExtra("baby_birthday", 0);
					rangeStart = CalendarLogic20.offsetDateline(babyBirthday, -1);
		        	titleText.setText(babyNick);
				}
			}
			// The size is captured before clearing, so onRefreshComplete is only called when the
			// list was empty before and now has events.
			int len = items.size();
			pageIndex = 1;
			items.clear();
			lastValues = new float[]{0,0,0};
			if(appendEvents(false) > 0 && len == 0){
				recordList.onRefreshComplete();
			}
			adapter.notifyDataSetChanged();
			SyncManager2.getInstance().syncKnowledgeNow();
			if(data!=null){
				final String growthDate = data.getStringExtra("growth_date");
				// A growth date that is missing (parsed as 0) or not after rangeStart opens
				// nothing; otherwise BlankActivity is launched 100 ms later on the main looper
				// with request code 119.
				if(MiscUtils.parseLongOr(growthDate, 0) <= rangeStart){
					//不展示跳转弹框
				}else{
					// 系统中问题的类型为“宝宝”
					final Handler handler = new Handler(Looper.getMainLooper());
					handler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							Intent intent = new Intent(getContext(),BlankActivity.class);
							intent.putExtra("feed_back_dateline", String.valueOf(growthDate));
							intent.putExtra("userType", "baby");
							intent.putExtra("babyId", babyId);
							if(!PostUtil.isNickEmpty()){
								intent.putExtra("addXMPointCode", "babyGrowth");
							}
							MiscUtils.startActivityForResultSafe(intent,119);
						}
					}, 100);
					
				}
			}
		}else if(resultCode == 34){
			//修改单条成长记录
			if(data!=null){
				//成长类型  身高 体重 头围
				int growthType = MiscUtils.parseIntOr(data.getStringExtra("growth_type"), 0);
				// The switch below treats 100 as height, 101 as weight and 102 as head
				// circumference; anything else still reaches removeEventGroup unchanged.
				if(growthType>0){
					//更改成长事件 Model字段 并刷新界面
					int listPosition = MiscUtils.parseIntOr(data.getStringExtra("record_list_position"), 0);
					int len = items.size();
					String value = data.getStringExtra("growth_data_value");
					if(listPosition>0 && listPosition<len){
						//成长明细记录
						switch(growthType){
							case 100:
								// TextUtils.isEmpty is true for null as well, so a missing value
								// clears the field to an empty string.
								if(TextUtils.isEmpty(value)){
									((GrowthEventModel)items.get(listPosition)).heightValue = "";
								}else{
									((GrowthEventModel)items.get(listPosition)).heightValue = value;
								}
								break;
							case 101:
								if(TextUtils.isEmpty(value)){
									((GrowthEventModel)items.get(listPosition)).weightValue = "";
								}else{
									((GrowthEventModel)items.get(listPosition)).weightValue = value;
								}
								break;
							case 102:
								if(TextUtils.isEmpty(value)){
									((GrowthEventModel)items.get(listPosition)).headCircumValue = "";
								}else{
									((GrowthEventModel)items.get(listPosition)).headCircumValue = value;
								}
								break;
						}//switch end 
						// Clearing the last remaining measure of a group removes that group and
						// its title.
						removeEventGroup(listPosition);
						adapter.notifyDataSetChanged();
						SyncManager2.getInstance().syncKnowledgeNow();
					}
				}
			}
		}
		
		//提醒页面返回
		if (resultCode == RESULT_OK && requestCode == 101) {
			// Returning from the reminder screen clears the selected state set when it was opened.
			feedbackIcon.setSelected(false);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * 如一个事件组 身高、体重和头围都被删除,则删除整个组
	 * @param position
	 */
	private void removeEventGroup(int position){
		// Removes a group with no height, weight or head value, together with the title just above
		// it. Example: [Divid, Title, Group, Title] minus positions 2 and 1 leaves two items,
		// which are then cleared so the list is fully empty.
		GrowthEventModel item = (GrowthEventModel)items.get(position);
		if(TextUtils.isEmpty(item.heightValue) && TextUtils.isEmpty(item.weightValue) && TextUtils.isEmpty(item.headCircumValue)){
			items.remove(position);
			items.remove(position-1);
			if(items.size()==2){
				items.clear();
			}
		}
	}
	
	/**
	 * 视图点击
	 */
	@Override
	public void onClick(View v) {
		// The back button always works; every other click needs at least one baby and otherwise
		// only logs the error resource.
		int id = v.getId();
		if (id == R.id.left_btn) {
			finish();
		} else if (babyCount == 0) {
			MiscUtils.logResourceDetail(R.string.calendar_baby_event_identity_error);
		} else if (id == R.id.title_text || id == R.id.topBarTitleIcon) {
			// A single baby has nothing to switch to, so title clicks are ignored.
			if (babyCount == 1) {
			} else if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			} else {
				showPopup();
			}
		} else if (id == R.id.record_height_ll) {
			// RepeatClickGuard drops rapid repeat taps. The last height goes out as a float
			// string, for example 75.5f becomes "75.5" and an unset value becomes "0.0". The
			// record_dateline is forwarded exactly as received, so it is null when absent.
			if (RepeatClickGuard.isRepeatClick() == false) {
				PageTracker.getInstance().logEvent(new String[]{getContext().getClass().getSimpleName(), PageTracker.TrackEvent.Tools_BabyGrow_Height.toKey()});
				Intent intent = new Intent(getContext(),RecordHeightActivity.class);
				intent.putExtra("baby_id", babyId);
				intent.putExtra("baby_nick", babyNick);
				intent.putExtra("baby_birthday", babyBirthday);
				intent.putExtra("lastRecordValue", String.valueOf(lastValues[0]));
				intent.putExtra("record_dateline", getIntent().getStringExtra("record_dateline"));
				startActivityForResult(intent, 80);
			}
		} else if (id == R.id.record_weight_ll) {
			// Same pattern for weight with request code 81, passing lastValues[1].
			if (RepeatClickGuard.isRepeatClick() == false) {
				PageTracker.getInstance().logEvent(new String[]{getContext().getClass().getSimpleName(), PageTracker.TrackEvent.Tools_BabyGrow_Weight.toKey()});
				Intent intent = new Intent(getContext(),RecordWeightActivity.class);
				intent.putExtra("baby_id", babyId);
				intent.putExtra("baby_nick", babyNick);
				intent.putExtra("baby_birthday", babyBirthday);
				intent.putExtra("lastRecordValue", "" + lastValues[1]);
				intent.putExtra("record_dateline", getIntent().getStringExtra("record_dateline"));
				startActivityForResult(intent, 81);
			}
		} else if (id == R.id.record_head_ll) {
			// Same pattern for head circumference with request code 82, passing lastValues[2].
			if (RepeatClickGuard.isRepeatClick() == false) {
				PageTracker.getInstance().logEvent(new String[]{getContext().getClass().getSimpleName(), PageTracker.TrackEvent.Tools_BabyGrow_HeadCircumference.toKey()});
				Intent intent = new Intent(getContext(), RecordHeadCircumActivity.class);
				intent.putExtra("baby_id", babyId);
				intent.putExtra("baby_nick", babyNick);
				intent.putExtra("baby_birthday", babyBirthday);
				intent.putExtra("lastRecordValue", "" + lastValues[2]);
				intent.putExtra("record_dateline", getIntent().getStringExtra("record_dateline"));
				startActivityForResult(intent,82);
			}
		} else if (id == R.id.feedback) {
			//跳转提醒页面
			PageTracker.getInstance().logEvent(new String[]{getContext().getClass().getSimpleName(), PageTracker.TrackEvent.Tools_BabyGrow_Remind.toKey()});
			// Unlike the record screens, this passes the resolved recordDateline as a long and has
			// no repeat-click guard; the icon stays selected until result 101 arrives or tips are
			// refreshed.
			Intent intent = new Intent(BabyGrowthActivity.this,RecordBabyFeedActivity.class);
			intent.putExtra("baby_id", babyId);
			intent.putExtra("baby_nick", babyNick);
			intent.putExtra("baby_birthday", babyBirthday);
			intent.putExtra("record_dateline", recordDateline);
			feedbackIcon.setSelected(true);
			startActivityForResult(intent,101);
			
		} else if (id == R.id.spaceIV) {
			if(!fromGrowthChart){
				if (babyCount != 0) {
					if (RepeatClickGuard.isRepeatClick() == false) {
						PageTracker.getInstance().logEvent(new String[]{getContext().getClass().getSimpleName(), PageTracker.TrackEvent.Tools_BabyGrow_Chart.toKey()});
						// Request code 100. The birthday is sent as a string here, while the
						// record screens receive it as a long.
						Intent intent = new Intent(getContext(), BabyGrowthStatAct.class);
						intent.putExtra("page_from_growthdetail", true);
						intent.putExtra("baby_id", babyId);
						intent.putExtra("baby_nick", babyNick);
						intent.putExtra("", babySex);
						intent.putExtra("baby_birthday", String.valueOf(babyBirthday));
						startActivityForResult(intent,100);
					}
				} else if (babyCount == 0) {
					//没有宝宝
					MiscUtils.logResourceDetail(R.string.calendar_baby_event_identity_error);
				}
			}
		}
	}
	
	/**
	 * One reusable buffer, reset at the start of each formatAge call; the returned String is a
	 * copy, so earlier titles are not affected.
	 */
	protected StringBuilder ageBuilder = new StringBuilder();
	protected String formatAge(long formatTime){
		// Builds the age at formatTime relative to the current baby's birthday, skipping any year,
		// month or day part that is zero; a null breakdown gives an empty string.
		Map<String, Integer> map = BabyDateUtils.calcAgeBreakdown(formatTime, babyBirthday);
		ageBuilder.setLength(0);
		if(map != null){
			ageBuilder.append("宝宝");
			int year = map.get("yearOfAge");
			if(year>0){
				ageBuilder.append(year).append("");
			}
			int month = map.get("monthOfAge");
			if(month>0){
				ageBuilder.append(month).append("");
			}
			int day = map.get("dayOfAge");
			if(day>0){
				ageBuilder.append(day).append("");
			}
		}
		return ageBuilder.toString();
	}

	@Override
	protected void onResume() {
		// Runs on every return to the screen, so the reminder icon follows tips added or removed
		// elsewhere.
		super.onResume();
		refreshTipVisibility();
	}
	
	/**
	 * 刷新小贴士显示
	 */
	private void refreshTipVisibility(){
		// Uses the current babyId parsed as an int, which is 0 when it is not numeric, so tips are
		// filtered for the selected baby.
		recordDateline = MiscUtils.parseLongOr(getIntent().getStringExtra("record_dateline"),0);
		if(recordDateline == 0){
			recordDateline = CalendarLogic20.getTodayDateline();
		}
		List<Tip> tips = TipLogic.getInstance().getBabyTips(recordDateline, 0, MiscUtils.parseIntOr(babyId, 0));
		if(tips!=null && tips.size()>=1){
			feedbackIcon.setVisibility(View.VISIBLE);
			feedbackIcon.setSelected(false);
		}else{
			feedbackIcon.setVisibility(View.GONE);
		}
	}
	
	/**
	 * The views and listeners are built only once, guarded by popupAdapter; later calls only hand
	 * the current babies list to the adapter again.
	 */
	private void initPopup() {
		if (popupAdapter == null) {
			popupLayout = findViewById(R.id.fl_popup_fc);
			View view = MiscUtils.inflateView(R.layout.babylist_popup_window);
			popupRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
			popupContainerView = view.findViewById(R.id.containerView);
			popupAdapter = new BabyInfoAdapter();

			LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
			linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
			popupRecyclerView.setLayoutManager(linearLayoutManager);
			popupRecyclerView.setAdapter(popupAdapter);

			popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			popupWindow.setFocusable(true);
			// A background drawable together with focusability lets outside touches and the back
			// key dismiss the PopupWindow, which then runs hidePopup through the dismiss listener.
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					hidePopup();
				}
			});
			popupContainerView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popupWindow.dismiss();
				}
			});
			popupAdapter.setOnItemClickListener(new BabyInfoAdapter.OnItemClickListener() {
				@Override
				public void onItemClick(View view, int position) {
					// Picking the current baby only closes the popup; any other baby resets
					// paging, items, lastValues and rangeStart, reloads page one and refreshes the
					// reminder icon.
					int bid = babies.get(position).bid;
					popupWindow.dismiss();
					if (MiscUtils.parseIntOr(babyId, 0) == bid) {
					} else {
						babyId = String.valueOf(bid);
						babyNick = babies.get(position).babyName;
			        	babyBirthday = babies.get(position).babyBirthday;
						babySex = babies.get(position).babySex;
						if(!TextUtils.isEmpty(babyNick)){
							titleText.setText(babyNick);
						}
			        	pageIndex = 1;
						items.clear();
						lastValues = new float[]{0,0,0};
						rangeStart = CalendarLogic20.offsetDateline(babyBirthday, -1);
			        	appendEvents(false);
						if(items.size() < 1){
							recordList.setEmptyView(emptyView);
						}
						adapter.notifyDataSetChanged();
			        	refreshTipVisibility();
					}
				}
			});
		}
		// Re-queries the babies only when they were never loaded.
		if (this.babies == null) {
			babies = BabyStandards.getInstance().queryBabyInfos(null);
		}
		popupAdapter.setItems(babies);
	}

	/**
	 * Fades the dim overlay from 1 to 0 over 300 ms, hides it when the fade ends, and turns the
	 * title arrow back.
	 */
	private void hidePopup() {
		AlphaAnimation alphaAnimation = AnimationFactory.getInstance().createAlphaAnimation(1, 0, 300, false, 0);
		alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				popupLayout.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		popupLayout.startAnimation(alphaAnimation);
		rotateArrow(false);
	}

	/**
	 * Marks only the currently selected baby as selected, then opens the popup below the top line
	 * and fades the overlay in over 500 ms.
	 */
	private void showPopup() {
		int id = MiscUtils.parseIntOr(babyId, 0);
		for (BabyInfoModel bim : babies) {
			if (bim.bid == id) {
				bim.isSelected = true;
			} else {
				bim.isSelected = false;
			}
		}
		popupAdapter.notifyDataSetChanged();
		rotateArrow(true);
		popupWindow.setAnimationStyle(R.style.popup_animation);
		popupWindow.showAsDropDown(findViewById(R.id.topline), 0, 0);
		popupLayout.setVisibility(View.VISIBLE);
		AlphaAnimation alphaAnimation = AnimationFactory.getInstance().createAlphaAnimation(0, 1, 500, false, 0);
		popupLayout.startAnimation(alphaAnimation);
	}

	/**
	 * Opening turns the arrow from 0 to 180 degrees and closing turns it from 180 to 360, so it
	 * ends where it started.
	 */
	private void rotateArrow(boolean flag) {
		if (flag) {
			RotateAnimation rotateAnimation = AnimationFactory.getInstance().createRotateAnimation(0, 180, 300, true, 0);
			titleIcon.startAnimation(rotateAnimation);
		} else {
			RotateAnimation rotateAnimation = AnimationFactory.getInstance().createRotateAnimation(180, 360, 300, true, 0);
			titleIcon.startAnimation(rotateAnimation);
		}
	}

	
}
