package com.obnolio.ubaby.activity.core;

import android.app.Activity;
import android.content.Intent;
import android.util.Pair;

import com.obnolio.ubaby.Screens;
import com.obnolio.ubaby.activity.HomePageActivity;
import com.obnolio.ubaby.activity.more.PregnantHistory;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20;
import com.obnolio.ubaby.logic.event.EventRecordLogic;
import com.obnolio.ubaby.logic.event.PeriodData.PeriodType;
import com.obnolio.ubaby.menu.PregnantPopMenu;
import com.obnolio.ubaby.utils.event.PregnantUtil;
import com.obnolio.ubaby.views.expicker.LocalDatePicker;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import static com.obnolio.ubaby.Screens.*;
import static org.junit.Assert.assertTrue;

/**
 * From preparing to pregnant with the recorded period as the last one: the pregnancy form takes it
 * (a period is no pregnancy to clear), and the home screen counts the weeks from it. A recorded
 * pregnancy opened for editing and left without saving keeps its dates.
 */
@RunWith(RobolectricTestRunner.class)
public class PregnantSwitchTest {
	@BeforeClass
	public static void startServers() throws Exception {
		Screens.startServers();
	}

	@AfterClass
	public static void stopServers() {
		Screens.stopServers();
	}

	@Test
	public void theRecordedPeriodStartsThePregnancy() throws Exception {
		Screens.firstRun("beiyun", PeriodType.PERIOD_ST, 10);

		Activity modes = open(ChooseModelActivity.class, new Intent());
		tap(modes, "item2");
		Activity form = next(modes);
		tap(form, "iv_no");
		tap(form, "periodDateSelectedBtn");
		Calendar last = Calendar.getInstance();
		last.add(Calendar.DATE, -10);
		((LocalDatePicker) view(form, "txtLastPeriod")).setDate(last.get(Calendar.YEAR), last.get(Calendar.MONTH), last.get(Calendar.DATE), null);
		for (String field : new String[]{"menu_back_btn", "babyNumBtn", "menu_back_btn", "nextInfoBtn", "BecomePregnantWay", "menu_back_btn", "userHeight", "menu_back_btn", "userWeight", "menu_back_btn", "completeBtn"}) tap(form, field);
		back(form, modes);
		finished(modes);
		shows(open(HomePageActivity.class, new Intent()), "孕1周+3天");
	}

	@Test
	public void anEditLeftWithoutSavingKeepsThePregnancy() throws Exception {
		Screens.firstRun("beiyun", PeriodType.PERIOD_ST, 10);
		long start = CalendarLogic20.date_add(CalendarLogic20.getTodayDateline(), -300), end = CalendarLogic20.date_add(CalendarLogic20.getTodayDateline(), -20);
		// an ended pregnancy, as the editor saves it
		EventRecordLogic.save(PeriodType.PREGNANT_ST.getId(), "1", start, end);
		PregnantUtil.save(PeriodType.PREGNANT_END.getId(), "1", end);
		// the history's menu of that row, over the history, which opens the editor
		Activity history = open(PregnantHistory.class, new Intent());
		tapText(open(PregnantPopMenu.class, new Intent().putExtra("startTime", start + "").putExtra("endTime", end + "")), "编辑");
		Activity editor = next(history);
		tap(editor, "birthPart");
		Calendar later = Calendar.getInstance();
		later.add(Calendar.DATE, 30);
		((LocalDatePicker) view(editor, "txtLastPeriod")).setDate(later.get(Calendar.YEAR), later.get(Calendar.MONTH), later.get(Calendar.DATE), null);
		tap(editor, "menu_back_btn");
		tap(editor, "title_left_btn");
		finished(editor);
		assertTrue(CalendarLogic20.getPregnancyRanges().contains(Pair.create(start, end)));
	}
}
