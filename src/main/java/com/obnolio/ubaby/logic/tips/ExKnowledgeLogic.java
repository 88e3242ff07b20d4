package com.obnolio.ubaby.logic.tips;


import com.obnolio.ubaby.database.KnowledgeDB;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20;
import com.obnolio.ubaby.logic.tip.TipLogic;

import org.json.JSONArray;

import java.util.HashMap;

/**
 * The knowledge tips of InterestTipLogic, and storing the feedback tips the server sends.
 */
public class ExKnowledgeLogic extends InterestTipLogic {
	private static ExKnowledgeLogic instance;

	public static synchronized ExKnowledgeLogic getInstance() {
		if (instance == null) {
			instance = new ExKnowledgeLogic();
		}
		return instance;
	}

	/** Stores the feedback tips (feedbacktip); the later copy of a tip replaces the earlier. */
	public void saveFeedBackTipToDB(JSONArray list, boolean isUpdate) {
		TipLogic.getInstance().saveTips(list);
	}

	public void saveFeedBackTipToDB(JSONArray list) {
		TipLogic.getInstance().saveTips(list);
	}

	/** Stores the feedback of the baby food records (foodfeedbacktip). */
	public void saveFeedBackTipToDB2(com.alibaba.fastjson.JSONArray list) {
		synchronized (KnowledgeDB.dblock) {
			KnowledgeDB db = null;
			try {
				db = new KnowledgeDB("foodfeedbacktip", KnowledgeDB.WRITABLE);
				db.beginTransaction();
				for (int i = 0; i < list.size(); i++) {
					com.alibaba.fastjson.JSONObject o = list.getJSONObject(i);
					if (o == null) {
						continue;
					}
					HashMap<String, String> values = new HashMap<String, String>();
					for (String key : new String[] { "id", "title", "sharecontent", "hid", "imgurl", "content", "buttonlist", "actionid", "link", "memo" }) {
						if (o.containsKey(key)) {
							values.put(key, o.getString(key));
						}
					}
					values.put("dateline", "" + CalendarLogic20.getNewDateline(o.getLongValue("dateline")));
					db.insert(values, true);
				}
				db.setTransactionSuccessful();
				db.endTransaction();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (db != null) {
					db.close();
				}
			}
		}
	}
}
