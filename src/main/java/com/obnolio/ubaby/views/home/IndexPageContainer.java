/*
 * Hosts the home page card list: a RecyclerView whose AdvertAdapter shows eight fixed cards,
 * followed by any appended dynamic cards. bindCalendarDay builds the fixed cards on its first
 * call. On every call it then refreshes their contents and visibility from liveDays, and finally
 * adds cards that appendCards received before the list existed. Each card toggle posts an adapter
 * change for that card's fixed position. A second list, trackedCards, mirrors cards with a
 * placeholder in place of each hidden card and feeds an exposure tracker driven by scroll
 * callbacks.
 */
package com.obnolio.ubaby.views.home;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.obnolio.controller.pulltorecycer.lokubuka.BaseCardModel;
import com.obnolio.controller.pulltorecycer.lokubuka.ModelList;
import com.obnolio.controller.pulltorecycer.lokubuka.PlaceholderModel;
import com.obnolio.controller.scroll.ActiveItemScrollListener;
import com.obnolio.controller.scroll.ActiveItemUpdater;
import com.obnolio.controller.visibility.util.ItemPositionProvider;
import com.obnolio.controller.scroll.position.RecyclerViewPositionGetter;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20;
import com.obnolio.ubaby.testassistant.advert.AdvertAdapter;
import com.obnolio.ubaby.testassistant.advert.IndexAdHolder;
import com.obnolio.ubaby.utils.BabyDateUtils;
import com.obnolio.ubaby.views.home.bean.StatsBean;
import com.obnolio.ubaby.views.home.model.HealthNoticeModel;
import com.obnolio.ubaby.views.home.model.HomeHeaderModel;
import com.obnolio.ubaby.views.home.model.IndexCardToolsModel;
import com.obnolio.ubaby.views.home.model.IndexCareWarningModel;
import com.obnolio.ubaby.views.home.model.IndexHealthWarningModel;
import com.obnolio.ubaby.views.home.model.IndexKnowledgeVideoModel;
import com.obnolio.ubaby.views.home.model.IndexVaccineWarningModel;
import com.obnolio.ubaby.views.home.model.ToggleListener;
import com.obnolio.ubaby.views.tabs.shopping.ScrollableHelper;

import java.util.Map;

public class IndexPageContainer extends LinearLayout implements View.OnTouchListener,
		ScrollableHelper.ScrollableContainer {
	/**
	 * Models shown by the adapter. It is null until the first bindCalendarDay, then holds the
	 * fixed cards at indices 0 to 7 and appended cards from index 8 on.
	 */
	private ModelList cards;
	/**
	 * Parallel list handed to the exposure tracker, in the same order as cards; updateVisibleCards
	 * puts placeholders where fixed cards are hidden.
	 */
	private ModelList trackedCards;
	/**
	 * Cards appended before the fixed cards exist. A second appendCards call in that state
	 * replaces them, and flushPendingCards clears them once they have been added.
	 */
	private ModelList pendingCards;
	private AdvertAdapter cardAdapter;
	private RecyclerView recyclerView;
	private ActiveItemScrollListener exposureTracker;
	private ItemPositionProvider exposureObserver;
	/**
	 * Latest state from onScrollStateChanged, passed to the tracker on each scroll.
	 */
	private int scrollState = RecyclerView.SCROLL_STATE_IDLE;

	private com.obnolio.ubaby.views.home.model.HealthNoticeModel healthNoticeModel;
	private IndexCardToolsModel cardToolsModel;
	/*记录卡片*/
	private IndexCareWarningModel careWarningModel;
	private IndexVaccineWarningModel vaccineWarningModel;
	private IndexHealthWarningModel healthWarningModel;
	private IndexAdHolder videoAdvertModel;
	private IndexKnowledgeVideoModel knowledgeVideoModel;

	/**
	 * Created lazily by notifyCardChanged, bound to the looper of the thread that first calls it.
	 */
	private Handler handler;
	/**
	 * Given to the header card inside initCards, so it must be set before the first
	 * bindCalendarDay; a later call does not reach a header that already exists.
	 */
	private CardTouchListener touchListener;

	public IndexPageContainer(Context context) {
		this(context, null);
	}

	public IndexPageContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.index_page_container_view, this, true);
		recyclerView = (RecyclerView) findViewById(R.id.contentListView);
		recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
		recyclerView.setHasFixedSize(false);
		// The adapter receives its models and is attached to the list only in initCards.
		cardAdapter = new AdvertAdapter();
	}

	/**
	 * Builds the fixed cards. The toggle listeners notify hard-coded positions 2 to 7, so the
	 * addModel order below must stay header 0, tools 1, care 2, vaccine 3, health 4, video 5,
	 * notice 6, knowledge 7. isToday is 100 when the bound day is today, else 0.
	 */
	private void initCards(int isToday) {
		cards = new ModelList();
		trackedCards = new ModelList();
		HomeHeaderModel header = new HomeHeaderModel(touchListener);	// 头部
		cardToolsModel = new IndexCardToolsModel();
		careWarningModel = new IndexCareWarningModel(new ToggleListener() {			// 护理
			@Override
			public void onToggle(boolean show) {
				boolean shown = careWarningModel.isShown();
				if(show) {
					careWarningModel.show();
				}else{
					careWarningModel.hide();
				}
				// Notifies in every case except a card that was shown and is asked to show again.
				// For example, shown true with show false notifies, and shown false with show
				// false also notifies.
				if((shown && show) == false){
					notifyCardChanged(2);
				}
			}
		});
		vaccineWarningModel = new IndexVaccineWarningModel(new ToggleListener() {			// 疫苗
			@Override
			public void onToggle(boolean show) {
				boolean shown = vaccineWarningModel.isShown();
				if (show) {
					vaccineWarningModel.show();
				} else {
					vaccineWarningModel.hide();
				}
				if ((shown && show) == false) {
					notifyCardChanged(3);
				}
			}
		});
		healthWarningModel = new IndexHealthWarningModel(new ToggleListener() {		// 健康
			@Override
			public void onToggle(boolean show) {
				boolean shown = healthWarningModel.isShown();
				if (show) {
					healthWarningModel.show();
				} else {
					healthWarningModel.hide();
				}
				if ((shown && show) == false) {
					notifyCardChanged(4);
				}
			}
		});
		videoAdvertModel = new IndexAdHolder(new ToggleListener() {		// 视频
			@Override
			public void onToggle(boolean show) {
				boolean shown = videoAdvertModel.isShown();
				if(show) {
					videoAdvertModel.show();
				}else{
					videoAdvertModel.hide();
				}
				if((shown && show) == false){
					notifyCardChanged(5);
				}
			}
		},isToday);
		healthNoticeModel = new HealthNoticeModel(new ToggleListener() {		// 通知
			@Override
			public void onToggle(boolean show) {
				boolean shown = healthNoticeModel.isShown();
				if (show) {
					healthNoticeModel.show();
				} else {
					healthNoticeModel.hide();
				}
				if ((shown && show) == false) {
					notifyCardChanged(6);
				}
			}
		});
		knowledgeVideoModel = new IndexKnowledgeVideoModel(new ToggleListener() {		// 知识
			@Override
			public void onToggle(boolean show) {
				boolean shown = knowledgeVideoModel.isShown();
				if(show) {
					knowledgeVideoModel.show();
				}else{
					knowledgeVideoModel.hide();
				}
				if((shown && show) == false){
					notifyCardChanged(7);
				}
			}
		});
		// The care card starts hidden; updateDayCards shows it only for liveDays 1.
		careWarningModel.hide();
		cards.addModel(header);
		cards.addModel(cardToolsModel);
		cards.addModel(careWarningModel);
		cards.addModel(vaccineWarningModel);
		cards.addModel(healthWarningModel);
		cards.addModel(videoAdvertModel);
		cards.addModel(healthNoticeModel);
		cards.addModel(knowledgeVideoModel);
		cardAdapter.setModels(cards);
		recyclerView.setAdapter(cardAdapter);
		// Holds the same model instances as cards, so updateVisibleCards can swap in placeholders
		// without touching the adapter's list.
		trackedCards.addModel(header);
		trackedCards.addModel(cardToolsModel);
		trackedCards.addModel(careWarningModel);
		trackedCards.addModel(vaccineWarningModel);
		trackedCards.addModel(healthWarningModel);
		trackedCards.addModel(videoAdvertModel);
		trackedCards.addModel(healthNoticeModel);
		trackedCards.addModel(knowledgeVideoModel);
		// Sets up tracking only while exposureTracker is still null.
		setupExposureTracking();
	}

	/**
	 * The adapter notification is posted rather than sent at once, so it runs on a later turn of
	 * the handler's looper instead of inside the toggle callback.
	 */
	private void notifyCardChanged(final int position){
		if(handler == null){
			handler = new Handler();
		}
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				cardAdapter.notifyItemChanged(position);
			}
		};
		handler.post(runnable);
	}

	/**
	 * liveDays decides which cards show. Every branch feeds healthWarningModel the same StatsBean
	 * and ends by syncing trackedCards.
	 */
	private void updateDayCards(CalendarLogic20.DayInfo day,int liveDays,long date,long milestoneDays,int pregTotal,String hospit){
		// Fields are filled by pairing, not by matching names: hasMore takes isEgg, loaded
		// isPeriod, refreshing isSafe1, finished isSafe2, pageNum liveDays, endTime date and
		// duration milestoneDays.
		StatsBean statsBean = new StatsBean();
		statsBean.birthDateline = day.birthDateline;
		statsBean.stage = day.stage;
		statsBean.hasMore = day.isEgg;
		statsBean.loaded = day.isPeriod;
		statsBean.refreshing = day.isSafe1;
		statsBean.finished = day.isSafe2;
		statsBean.startTime = day.dateline;
		statsBean.pageNum = liveDays;
		statsBean.endTime = date;
		statsBean.duration = milestoneDays;
		statsBean.stageStart = day.stageStart;
		statsBean.title = day.title;
		statsBean.subtitle = day.subtitle;
		statsBean.stageEnd = day.stageEnd;
		if (liveDays == 1) {
			healthWarningModel.updateCard(statsBean);
			// date is split into whole weeks and leftover days: 45 gives 6w3d. Any date of 294 or
			// more reaches week 42 and is capped to 42w0d.
			int week = (int) (date / 7);
			int days = (int) (date % 7);
			String birthAge = "";
			if (week >= 42) {
				birthAge = "42w0d";
			}else{
				birthAge = week + "w"+days+"d";
			}
			healthNoticeModel.updateCard(birthAge,"2");
			careWarningModel.show();
			careWarningModel.updateCard(day.dateline);
			vaccineWarningModel.hide();
		} else if (liveDays == 3 || liveDays == 4) {
			healthWarningModel.updateCard(statsBean);
			// Shifts startTime by 1 - milestoneDays, so milestoneDays 100 shifts it by -99;
			// formatAge then measures from startTime to that result.
			long birthLong = CalendarLogic20.offsetDateline(statsBean.startTime, 1 - statsBean.duration);
			String pregAge = formatAge(statsBean.startTime, birthLong);
			healthNoticeModel.updateCard(pregAge,"3");
			vaccineWarningModel.show();
			vaccineWarningModel.updateCard(day.dateline, day.birthDateline);
			careWarningModel.hide();
		} else if (liveDays == 5) {
			// For liveDays 5 the care card's content is refreshed, but its visibility is left as
			// it was.
			healthWarningModel.updateCard(statsBean);
			healthNoticeModel.hide();
			careWarningModel.updateCard(day.dateline);
			vaccineWarningModel.hide();
		} else {
			// Any other liveDays hides the notice, care and vaccine cards and leaves the video and
			// knowledge cards as they were.
			healthWarningModel.updateCard(statsBean);
			healthNoticeModel.hide();
			careWarningModel.hide();
			vaccineWarningModel.hide();
		}
		cardToolsModel.update(hospit,day);
		// pregTotal 100 means the bound day is today when bindCalendarDay computed it on its first
		// call; on later calls it is whatever the caller passed.
		if(videoAdvertModel.isShown() && pregTotal == 100){
			videoAdvertModel.refreshAd();
		}
		// Must follow the show and hide calls above so that trackedCards reflects the new
		// visibility.
		updateVisibleCards();
	}

	/**
	 * Adds dynamic cards after the eight fixed ones and drops any earlier dynamic cards; before
	 * the fixed cards exist, it only stores them.
	 */
	public void appendCards(ModelList moreCards) {
		if(cards != null && cards.size() > 0){
			int total = cardAdapter.getItemCount();
			// Drops indices 8 to total-1 from both lists; a total of 12 removes four earlier
			// dynamic cards, and a total of 8 removes none. This relies on trackedCards being as
			// long as the adapter count.
			if(total > 7){
				cards.subList(8,total).clear();
				cardAdapter.setModels(cards);
				trackedCards.subList(8,total).clear();
			}
			cards.addAll(moreCards);
			cardAdapter.setItems(moreCards);
			trackedCards.addAll(moreCards);
		}else {
			pendingCards = moreCards;
		}
	}

	/**
	 * Runs at the end of every bindCalendarDay. Pending cards stay stored while cards still holds
	 * seven or fewer entries after the append; otherwise they are cleared.
	 */
	private void flushPendingCards() {
		if (pendingCards != null && pendingCards.size() > 0) {
			appendCards(pendingCards);
			if (cards == null || cards.size() <= 7) {
				return;
			}
			pendingCards = null;
		}
	}

	/**
	 * Returns early when six or fewer cards exist. For positions 2, 3, 5, 6 and 7, it mirrors each
	 * card's isShown into trackedCards as either the real model or one shared placeholder.
	 * Positions 0, 1 and 4 are never swapped.
	 */
	private void updateVisibleCards() {
		PlaceholderModel placeholder = new PlaceholderModel();
		if (cards == null || cards.size() <= 6) {
			return;
		}
		// 护理
		if (((BaseCardModel) cards.get(2)).isShown()) {
			trackedCards.removeModel(2);
			trackedCards.insertModel(2, careWarningModel);
		} else {
			trackedCards.removeModel(2);
			trackedCards.insertModel(2, placeholder);
		}
		// 疫苗
		if (((BaseCardModel) cards.get(3)).isShown()) {
			trackedCards.removeModel(3);
			trackedCards.insertModel(3, vaccineWarningModel);
		} else {
			trackedCards.removeModel(3);
			trackedCards.insertModel(3, placeholder);
		}
		// 视频
		if (((BaseCardModel) cards.get(5)).isShown()) {
			trackedCards.removeModel(5);
			trackedCards.insertModel(5, videoAdvertModel);
		} else {
			trackedCards.removeModel(5);
			trackedCards.insertModel(5, placeholder);
		}
		// 提醒
		if (((BaseCardModel) cards.get(6)).isShown()) {
			trackedCards.removeModel(6);
			trackedCards.insertModel(6, healthNoticeModel);
		} else {
			trackedCards.removeModel(6);
			trackedCards.insertModel(6, placeholder);
		}
		// 知识
		if (((BaseCardModel) cards.get(7)).isShown()) {
			trackedCards.removeModel(7);
			trackedCards.insertModel(7, knowledgeVideoModel);
		} else {
			trackedCards.removeModel(7);
			trackedCards.insertModel(7, placeholder);
		}
	}

	long dateline;
	/**
	 * Entry point for each displayed day. On the first call, pregTotal is replaced by 100 when day
	 * is today and by 0 otherwise, so the caller's value counts only on later calls.
	 */
	public void bindCalendarDay(final CalendarLogic20.DayInfo day, final int liveDays, final long date, final long milestoneDays, int pregTotal,String hospit) {
		this.dateline = day.dateline;

		if(cards == null || cards.size() == 0){
			pregTotal = CalendarLogic20.getTodayDateline() == day.dateline ? 100 : 0;
			initCards(pregTotal);
			cardAdapter.notifyDataSetChanged();
		}

		updateDayCards(day,liveDays,date,milestoneDays,pregTotal,hospit);
		// Runs after updateDayCards, so the fixed cards exist and trackedCards is synced before
		// pending cards are appended.
		flushPendingCards();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	@Override
	public View getScrollableView() {
		return recyclerView;
	}

	public void setTouchListener(CardTouchListener touchListener) {
		this.touchListener = touchListener;
	}

	private void setupExposureTracking() {
		if(trackedCards == null || trackedCards.isEmpty() || exposureTracker != null) {
			return;
		}
		final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
		exposureTracker = new ActiveItemScrollListener(new ActiveItemUpdater(), trackedCards);
		// initial exposure record
		recyclerView.post(new Runnable() {
			@Override
			public void run() {
				// Posted so the first exposure report runs after the list has laid out and can
				// report real first and last visible positions.
				exposureTracker.onScrolled(exposureObserver, layoutManager.findFirstVisibleItemPosition(), layoutManager.findLastVisibleItemPosition());
			}
		});
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				if (trackedCards.isEmpty()) {
					return;
				}
				int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
				int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
				// n is the number of visible rows. firstVisibleItemPosition is -1 when nothing is
				// laid out, and that case skips the report.
				int n = lastVisibleItemPosition - firstVisibleItemPosition + 1;
				if(firstVisibleItemPosition >= 0 && n >=0){
					exposureTracker.onStateChanged(exposureObserver, firstVisibleItemPosition, n, scrollState);
				}
			}

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				scrollState = newState;
				if (newState == RecyclerView.SCROLL_STATE_IDLE && !trackedCards.isEmpty()) {
					int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
					int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
					if(firstVisibleItemPosition >= 0 && lastVisibleItemPosition >= 0){
						int m = exposureObserver.getLastVisiblePosition();
						// On idle, it reports again only when the last visible position is past 8,
						// inside the dynamic cards, and below trackedCards' size; a position of 10
						// with 15 tracked cards reports, and 5 does not.
						if(m < trackedCards.size() && m > 8){
							exposureTracker.onScrolled(exposureObserver, firstVisibleItemPosition, lastVisibleItemPosition);
						}
					}
				}
			}
		});
		// Assigned after the runnable and the listener are registered; they read it only when they
		// run later, after this line has executed.
		exposureObserver = new RecyclerViewPositionGetter(layoutManager, recyclerView);
	}

	/**
	 * 格式化 年龄
	 */
	protected String formatAge(long startTime,long endTime){
		// Builds year, month and day fields, each padded to at least two digits: 1 year, 3 months
		// and 12 days gives 01Y03M12D. A null map gives an empty string. All three keys must be
		// present, since unboxing a missing one throws.
		Map<String,Integer> diffArray = BabyDateUtils.calcAgeBreakdown(startTime, endTime);
		StringBuilder sptime = new StringBuilder();
		sptime.setLength(0);

		if (diffArray != null) {
			int year = diffArray.get("yearOfAge");
			if (year < 10) {
				sptime.append("0");
			}
			sptime.append(year);
			sptime.append("Y");
			int month = diffArray.get("monthOfAge");
			if (month < 10) {
				sptime.append("0");
			}
			sptime.append(month);
			sptime.append("M");
			int day = diffArray.get("dayOfAge");
			if (day < 10) {
				sptime.append("0");
			}
			sptime.append(day);
			sptime.append("D");
		}
		return sptime.toString();
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		// Returns false, so events passed here are never consumed.
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return super.onTouchEvent(ev);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch that reaches this container is recorded before normal dispatch, whether or
		// not a child consumes it.
		com.ksd.ana.TouchRecorder.getInstance().recordTouch(ev,0);
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Passed to the header card when initCards builds it.
	 */
	public interface CardTouchListener {
		void onCardTouched(View view, MotionEvent event);
	}

}
