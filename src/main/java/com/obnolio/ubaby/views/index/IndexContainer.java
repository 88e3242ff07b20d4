/*
 * Builds the home screen's vertical stack of widgets and routes day changes and refresh events to
 * them. The constructor inflates the layout and appends the record, future, care, vaccine, health,
 * ad and card views to the inner container in that fixed order, which is their order on screen.
 * updateDisplay is the full refresh: it binds the record widget, loads health tips and refreshes
 * cards, then shows or hides widgets by the stage type. dispatchEvent lets a caller refresh a
 * single widget by tag instead, and forwardEvent hands tagged events straight to the card manager.
 */
package com.obnolio.ubaby.views.index;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20;
import com.obnolio.ubaby.views.index2.IndexAdWidget;
import com.obnolio.ubaby.views.tabs.TabIndexView;

/**
 * 首页整体布局
 */
public class IndexContainer extends LinearLayout{
	private TabIndexView.OnDayChangeListener changeListener;//时间改变监听

	public TabIndexView.OnDayChangeListener getChangeListener() {
		return changeListener;
	}
	/**
	 * Besides storing the listener, this hands it to the record widget, which the constructor
	 * builds, so any call after construction reaches it.
	 */
	public void setChangeListener(TabIndexView.OnDayChangeListener changeListener) {
		this.changeListener = changeListener;
		if(recordWidget != null){
			recordWidget.setChangeListener(changeListener);
		}
	}

	public IndexContainer(Context context){
		this(context, null);
    }

	public IndexContainer(Context context, AttributeSet attrs){
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.index_container_view, this, true);
		// Widgets are added to the inflated ll_container, not directly to this LinearLayout.
		container = (LinearLayout)IndexContainer.this.findViewById(R.id.ll_container);
		scrollView = (ScrollView)this.findViewById(R.id.scrollview);
		recordWidget = new IndexRecordWidget(context);
		healthWarningWidget = new IndexHealthWarningWidget(context);
		careWarningWidget = new IndexCareWarningWidget(context);
		vaccineWarningWidget = new IndexVaccineWarningWidget(context);
		adWidget = new IndexAdWidget(context);
		cardViewManager = new CardViewManager(context);
		futureView = MiscUtils.inflateView(R.layout.index_record_future);

		// The add order sets the vertical order on screen, so moving one of these lines moves that
		// widget.
		container.addView(recordWidget);
		container.addView(futureView);
		container.addView(careWarningWidget);
		container.addView(vaccineWarningWidget);
		container.addView(healthWarningWidget);
		container.addView(adWidget);
		container.addView(cardViewManager);
	}
	private LinearLayout container;
	private ScrollView scrollView;
	private IndexRecordWidget recordWidget;//首页时间显示和查看记录
	private IndexVaccineWarningWidget vaccineWarningWidget;//疫苗布局
	private IndexCareWarningWidget careWarningWidget;//看护布局
	private IndexHealthWarningWidget healthWarningWidget;//健康提醒
	private IndexAdWidget adWidget;//广告
	private CardViewManager cardViewManager;//卡片
	private View futureView;//未来布局
	/***
	 * @param tag  更新标识
	 */
	public void dispatchEvent(CalendarLogic20.DayInfo dateInfo, int type, long firstDay, long dayOffset, int tag, String way) {
		// The tag picks what refreshes. 0 reruns the full update and 1 rebinds only the record
		// widget. 2, 3, 4, 6 and 7 each refresh one widget or card. Tag 5 and any unlisted tag do
		// nothing.
		switch (tag) {
			case 0: {//记录接口刷新
				update(dateInfo, type, firstDay, dayOffset, way);
				break;
			}
			case 1:
			{
				recordWidget.bindRecord(dateInfo, type, firstDay, dayOffset, way);
				break;
			}
			case 2:
			{
				//看护提醒数据更新
				careWarningWidget.updateDate(dateInfo.dateline);
				break;
			}
			case 3:
			{
				//健康提醒数据更新
				healthWarningWidget.loadTips(dateInfo, type, firstDay, dayOffset);
				break;
			}
			case 4://健康提醒刷新
			{
				cardViewManager.refreshHealthNotice();
				break;
			}
			case 6:
			{
				cardViewManager.refreshEssenceArticle();
				break;
			}
			case 7://疫苗接种更新
			{
				// Passes the selected day's dateline as the birthday with a zero second argument,
				// the same call updateDisplay makes for stage types 3 and 4.
				vaccineWarningWidget.updateBirthday(dateInfo.dateline, 0L);
				break;
			}
			default:
				break;
		}
	}
	public void updateDisplay(CalendarLogic20.DayInfo dateInfo, int type, long firstDay, long dayOffset, boolean vaccineDisplay,String way){
		// The future layout shows only for days after today; today itself counts as not future.
		if(dateInfo.dateline > CalendarLogic20.getTodayDateline()){
			futureView.setVisibility(View.VISIBLE);
		}else{
			futureView.setVisibility(View.GONE);
		}
		//设置时间和logo
		recordWidget.bindRecord(dateInfo, type, firstDay, dayOffset, way);
		healthWarningWidget.loadTips(dateInfo, type, firstDay, dayOffset);
		// Health tips are made visible on every call, so the GONE set below for types 3 and 4 is
		// undone by the next refresh of another type. Within this method the care and vaccine
		// widgets are only ever hidden, never set visible.
		healthWarningWidget.setVisibility(View.VISIBLE);
		//刷新答妈推荐
		cardViewManager.refreshEssenceArticle();
		if (type == 1) {
			// firstDay is split into weeks and days, so 200 gives 28w4d. From 42 weeks on
			// (firstDay 294 or more) the text is fixed at 42w0d.
			int weeks = (int)(firstDay / 7);
			int days = (int)(firstDay % 7);
			String gaInfo = weeks >= 42 ? "42w0d" : weeks + "w" + days + "d";

			//刷新健康专员提示
			cardViewManager.showHealthNotice(gaInfo, "2");
			cardViewManager.refreshHealthNotice();
			cardViewManager.updateKnowledgePortal(2, type, firstDay, dayOffset, dateInfo.dateline);

			if (vaccineDisplay) {
				careWarningWidget.updateDate(dateInfo.dateline);
			}
			vaccineWarningWidget.setVisibility(View.GONE);
		} else if (type == 4 || type == 3) {
			// For these types dayOffset is formatted instead, with no cap: 45 gives 6w3d.
			String gaInfo = (int)(dayOffset / 7) + "w" + (int)(dayOffset % 7) + "d";
			cardViewManager.showHealthNotice(gaInfo, "3");
			cardViewManager.refreshHealthNotice();
			cardViewManager.updateKnowledgePortal(3, type, firstDay, dayOffset, dateInfo.dateline);
			if (vaccineDisplay) {
				long birthdate = 0;
				birthdate = dateInfo.dateline;
				vaccineWarningWidget.updateBirthday(birthdate, 0);
			}
			healthWarningWidget.setVisibility(View.GONE);
			careWarningWidget.setVisibility(View.GONE);
		} else if (type == 5) {
			cardViewManager.hideHealthNotice();
			cardViewManager.updateKnowledgePortal(2, type, firstDay, dayOffset, dateInfo.dateline);
			if (vaccineDisplay) {
				careWarningWidget.updateDate(dateInfo.dateline);
			}
			vaccineWarningWidget.setVisibility(View.GONE);
		} else {
			cardViewManager.hideHealthNotice();
			cardViewManager.updateKnowledgePortal(1, type, firstDay, dayOffset, dateInfo.dateline);
			careWarningWidget.setVisibility(View.GONE);
			vaccineWarningWidget.setVisibility(View.GONE);
		}
	}
	public void update(CalendarLogic20.DayInfo dateInfo, int type, long firstDay, long dayOffset,String way){
		// A full refresh always allows the care and vaccine updates.
		updateDisplay(dateInfo, type, firstDay, dayOffset, true,way);
	}
	public void forwardEvent(CalendarLogic20.DayInfo dateInfo, int type, long firstDay, long dayOffset, int tag, String way){
		// The event, including its tag, is passed through unchanged when a card manager exists.
		if (cardViewManager != null) {
			cardViewManager.handleCardEvent(dateInfo, type, firstDay, dayOffset, tag, way);
		}
	}
}
