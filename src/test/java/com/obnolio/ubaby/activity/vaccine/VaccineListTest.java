/*
 * Loads vaccine stages onto the served schedule, opens the vaccine list and checks their order on
 * screen and that none is ticked. It also attaches the home vaccine card to that screen, loads it
 * once with a vaccine, then again after a server restart, to see the earlier rows removed.
 */
package com.obnolio.ubaby.activity.vaccine;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.obnolio.ubaby.R;
import com.obnolio.ubaby.Screens;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20;
import com.obnolio.ubaby.views.index.IndexBabyVaccine;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.obnolio.ubaby.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The vaccine list of the home screen's vaccine card: the schedule the server holds, by stage.
 */
@RunWith(RobolectricTestRunner.class)
public class VaccineListTest {
	@BeforeClass
	public static void startServers() throws Exception {
		Screens.startServers();
	}

	@AfterClass
	public static void stopServers() {
		Screens.stopServers();
	}

	/** the operator's vaccines, which none has recorded: each not done, the stages from birth */
	@Test
	public void scheduleIsListedByStage() throws Exception {
		JSONObject vaccine = new JSONObject().put("id", 1).put("knowledgeId", "0").put("isMust", 1).put("vname", "乙肝疫苗")
				.put("vdesc", "预防乙型病毒性肝炎").put("vdetail", "第1针").put("isGratis", 1);
		// Both stages are added before the list opens, so its first load already holds them.
		api.add("vaccinestages", new JSONObject().put("vaccineDateFormat", "").put("sname", "出生24小时内")
				.put("babyVaccineList", new JSONArray().put(vaccine)));
		api.add("vaccinestages", new JSONObject().put("vaccineDateFormat", "").put("sname", "1月龄")
				.put("babyVaccineList", new JSONArray().put(new JSONObject(vaccine.toString()).put("id", 2).put("vdetail", "第2针"))));
		VaccineShowListAct list = open(VaccineShowListAct.class, new Intent());
		// Each array takes the view's x and y on screen. The birth dose must lie higher, that is
		// at a smaller y, than the one-month stage.
		int[] birth = new int[2], month = new int[2];
		shows(list, "第1针").getLocationOnScreen(birth);
		shows(list, "1月龄").getLocationOnScreen(month);
		assertTrue(birth[1] < month[1]);
		// The first check box found must be unticked, since no vaccine has been recorded.
		assertFalse(((CheckBox) view(list, "cb_vac_used")).isChecked());
	}

	/** the home card's rows, then a load that lists no vaccine (a store that holds none): no row is left to tap */
	@Test
	public void cardKeepsNoRowOfAnEarlierLoad() throws Exception {
		JSONObject vaccine = new JSONObject().put("id", 1).put("knowledgeId", "0").put("isMust", 1).put("vname", "乙肝疫苗")
				.put("vdesc", "预防乙型病毒性肝炎").put("vdetail", "第1针").put("isGratis", 1);
		api.add("vaccinestages", new JSONObject().put("vaccineDateFormat", "").put("sname", "出生24小时内")
				.put("babyVaccineList", new JSONArray().put(vaccine)));
		VaccineShowListAct home = open(VaccineShowListAct.class, new Intent());
		// The card is added to the open activity's content, so its rows are laid out and idling
		// runs its load.
		IndexBabyVaccine card = new IndexBabyVaccine(home);
		home.addContentView(card, new LinearLayout.LayoutParams(-1, -2));
		long today = CalendarLogic20.getTodayDateline();
		// The day info for today comes from a calendar cache built only over today.
		CalendarLogic20.DayInfo day = CalendarLogic20.buildCalendarCache(today, today, today, today, today, true).getDay(today);
		LinearLayout rows = (LinearLayout) card.findViewById(R.id.ll_index_vaccine_container);
		card.load("宝宝疫苗", 0, 0, day);
		// Rows appear asynchronously. This polls at most ten seconds until at least one exists.
		for (int wait = 0; wait < 200 && rows.getChildCount() == 0; wait++) {
			idle();
			Thread.sleep(50);
		}
		assertEquals(1, rows.getChildCount());
		// Restarting the servers replaces the schedule served before, so the second load gets no
		// stage.
		Screens.stopServers();
		Screens.startServers();
		card.load("宝宝疫苗", 0, 0, day);
		// This time it waits for the rows to drop to zero rather than appear.
		for (int wait = 0; wait < 200 && rows.getChildCount() > 0; wait++) {
			idle();
			Thread.sleep(50);
		}
		assertEquals(0, rows.getChildCount());
	}
}
