package com.obnolio.ubaby.logic.tip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.obnolio.ubaby.R;
import com.obnolio.ubaby.database.KnowledgeDB;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20;
import com.obnolio.ubaby.model.tips.Tip;
import com.obnolio.ubaby.views.home.IndexHealthWarningWidget;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;

/**
 * The feedback tips a record's answer brings: kept, shown on the record day and after it until
 * newer ones come, for the baby they were given for, liked and kept as favourites.
 */
@RunWith(RobolectricTestRunner.class)
public class TipLogicTest {

	@Test
	public void feedbackTipsOfARecordShowUntilNewerOnesAndKeepLikes() throws Exception {
		TipLogic logic = TipLogic.getInstance();
		long today = CalendarLogic20.getTodayDateline();
		long yesterday = CalendarLogic20.addDays(today, -1);
		// the "datalist" of the answer to a baby's record, dated in seconds
		logic.saveTips(new JSONArray("[{id:31,title:'多喝温水',content:'宝宝发烧时多喂水',like:'5',bid:7,dateline:"
				+ CalendarLogic20.getOldDateline(yesterday) + "},{id:32,title:'注意保暖',like:'0',bid:7,dateline:"
				+ CalendarLogic20.getOldDateline(yesterday) + "}]"));

		List<Tip> tips = logic.getTipsByDate(today, 0, 7);
		assertEquals(2, tips.size());
		assertEquals("多喝温水", tips.get(0).title);
		assertNull(logic.getTipsByDate(today, 0, 8));
		assertTrue(logic.getTipsOnDate(CalendarLogic20.addDays(yesterday, -1), 0).isEmpty());

		logic.setLike(31, 1, "6");
		logic.setFav("32", "1");
		tips = logic.getTipsOnDate(yesterday, 0);
		assertEquals("6", tips.get(0).like);
		assertTrue(tips.get(0).isFav);
		assertTrue(tips.get(1).isFavorite);
	}

	@Test
	public void dailyTipsOfTheDaysAskedForAreFound() throws Exception {
		long today = CalendarLogic20.getTodayDateline();
		// as the knowledge sync stores them: dated by a time in seconds
		KnowledgeDB db = new KnowledgeDB("daily", KnowledgeDB.WRITABLE);
		try {
			long[] days = { today, CalendarLogic20.addDays(today, 1) };
			for (int i = 0; i < days.length; i++) {
				HashMap<String, String> row = new HashMap<String, String>();
				row.put("id", "" + (90001 + i));
				row.put("title", "每日提醒" + i);
				row.put("dateline", "" + (CalendarLogic20.getOldDateline(days[i]) + 9 * 3600));
				db.insert(row, true);
			}
		} finally {
			db.close();
		}

		List<Tip> tips = TipLogic.getInstance().loadTips(today, 1);
		assertEquals(1, tips.size());
		assertEquals("每日提醒0", tips.get(0).title);
		assertEquals(2, TipLogic.getInstance().loadTips(today, 2).size());
	}

	/** the home's tips card, its arrows tapped before its tips have come */
	@Test
	public void tipsCardTappedBeforeItsTipsCome() {
		Activity home = Robolectric.buildActivity(Activity.class).setup().get();
		IndexHealthWarningWidget card = new IndexHealthWarningWidget(home, null);
		card.findViewById(R.id.next).performClick();
		card.findViewById(R.id.last).performClick();
	}
}
