package com.obnolio.ubaby.logic.tip;

import android.util.Pair;
import android.util.SparseArray;

import com.obnolio.libcore.database.Row;
import com.obnolio.ubaby.database.KnowledgeDB;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20;
import com.obnolio.ubaby.model.knowledge.KnowledgeCategoryModel;
import com.obnolio.ubaby.model.tips.Tip;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The tips of tipknowledge.db: the feedback tips the server sends with records (feedbacktip, by
 * day and baby), the knowledge tips (tipknowledge, by keyword and category), the daily tips
 * (daily, by day) and the knowledge columns (knowledge_category).
 */
public class TipLogic {
	private static TipLogic instance;

	public static synchronized TipLogic getInstance() {
		if (instance == null) {
			instance = new TipLogic();
		}
		return instance;
	}

	// ------------------------------------------------------------ database

	private ArrayList<HashMap<String, String>> find(String table, String where, ArrayList<String> args, String order, int limit) {
		ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
		synchronized (KnowledgeDB.dblock) {
			KnowledgeDB db = null;
			try {
				db = new KnowledgeDB(table);
				rows = db.findAll(new Pair<String, ArrayList<String>>(where, args), order, limit);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (db != null) {
					db.close();
				}
			}
		}
		return rows;
	}

	private void update(String table, HashMap<String, String> values, String where, ArrayList<String> args) {
		synchronized (KnowledgeDB.dblock) {
			KnowledgeDB db = null;
			try {
				db = new KnowledgeDB(table, KnowledgeDB.WRITABLE);
				db.update(values, new Pair<String, ArrayList<String>>(where, args));
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (db != null) {
					db.close();
				}
			}
		}
	}

	private static ArrayList<String> args(Object... values) {
		ArrayList<String> list = new ArrayList<String>();
		for (Object v : values) {
			list.add(String.valueOf(v));
		}
		return list;
	}

	private static int toInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	private static Tip toTip(HashMap<String, String> row, boolean feedback) {
		Tip t = new Tip();
		t.id = toInt(row.get("id"));
		t.title = row.get("title");
		t.content = row.containsKey("content") ? row.get("content") : "";
		t.category = toInt(row.get("category"));
		t.keyword = row.get("keyword");
		t.dateline = toInt(row.get("dateline"));
		if (row.containsKey("link")) {
			t.link = row.get("link");
		} else if (row.containsKey("linkurl")) {
			t.link = row.get("linkurl");
		}
		if (row.containsKey("label")) {
			t.label = row.get("label");
		}
		if (row.containsKey("topicid")) {
			t.topicid = toInt(row.get("topicid"));
		}
		if (feedback) {
			t.isFeedBack = true;
			t.like = row.get("like");
			t.isFavorite = "1".equals(row.get("isfavorite"));
			t.isFav = "1".equals(row.get("iscollection"));
			t.categorystr = row.get("categoryname");
			t.exname = row.get("exname");
			t.exurl = row.get("exurl");
			t.extype = row.get("extype");
			t.userType = row.get("userType");
		}
		return t;
	}

	private static ArrayList<Tip> toTips(ArrayList<HashMap<String, String>> rows, boolean feedback) {
		ArrayList<Tip> tips = new ArrayList<Tip>();
		for (HashMap<String, String> row : rows) {
			tips.add(toTip(row, feedback));
		}
		return tips;
	}

	// ------------------------------------------------------------ feedback tips

	/** Stores the feedback tips of a server answer (a list of tip objects). */
	public void saveTips(JSONArray list) {
		if (list == null) {
			return;
		}
		synchronized (KnowledgeDB.dblock) {
			KnowledgeDB db = null;
			try {
				db = new KnowledgeDB("feedbacktip", KnowledgeDB.WRITABLE);
				db.beginTransaction();
				for (int i = 0; i < list.length(); i++) {
					JSONObject o = list.optJSONObject(i);
					if (o == null) {
						continue;
					}
					HashMap<String, String> values = new HashMap<String, String>();
					values.put("tid", o.optString("tid", o.optString("id")));
					values.put("id", o.optString("id"));
					values.put("title", o.optString("title"));
					values.put("content", o.optString("content"));
					values.put("linkname", o.optString("linkname"));
					values.put("linkurl", o.optString("linkurl", o.optString("link")));
					values.put("like", o.optString("like"));
					values.put("dateline", "" + CalendarLogic20.getNewDateline(o.optLong("dateline", CalendarLogic20.getTodayDateline())));
					values.put("mtime", o.optString("mtime"));
					values.put("userType", "" + o.optInt("userType", 0));
					values.put("bid", "" + o.optInt("bid", o.optInt("babyid", 0)));
					values.put("memo", o.optString("memo"));
					values.put("category", "" + o.optInt("category", 0));
					values.put("categoryname", o.optString("categoryname"));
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

	/** Stores and returns the feedback tips in the "datalist" of a server answer. */
	public ArrayList<Tip> parseTips(JSONObject json) {
		ArrayList<Tip> tips = new ArrayList<Tip>();
		JSONArray list = json == null ? null : json.optJSONArray("datalist");
		if (list == null) {
			return tips;
		}
		saveTips(list);
		for (int i = 0; i < list.length(); i++) {
			JSONObject o = list.optJSONObject(i);
			if (o != null) {
				Tip t = new Tip();
				t.id = o.optLong("id");
				t.title = o.optString("title");
				t.content = o.optString("content");
				t.link = o.optString("linkurl", o.optString("link"));
				t.like = o.optString("like");
				t.isFeedBack = true;
				tips.add(t);
			}
		}
		return tips;
	}

	/** The baby's feedback tips of the newest day with any, on or before the day. */
	public List<Tip> getFeedbacks(long dateline, int type, int babyId) {
		long day = CalendarLogic20.getNewDateline(dateline);
		ArrayList<HashMap<String, String>> last = find("feedbacktip", "dateline <= ? and bid = ?", args(day, babyId), "dateline desc", 1);
		if (last.isEmpty()) {
			return null;
		}
		return toTips(find("feedbacktip", "dateline = ? and bid = ?", args(last.get(0).get("dateline"), babyId), "tid asc", 0), true);
	}

	/** The feedback tips of the newest day with any, on or before the day; never null. */
	public List<Tip> getNearbyFeedbacks(long dateline, int type) {
		long day = CalendarLogic20.getNewDateline(dateline);
		ArrayList<HashMap<String, String>> last = find("feedbacktip", "dateline <= ?", args(day), "dateline desc", 1);
		if (last.isEmpty()) {
			return new ArrayList<Tip>();
		}
		return toTips(find("feedbacktip", "dateline = ?", args(last.get(0).get("dateline")), "tid asc", 0), true);
	}

	public List<Tip> getTipsByDate(long dateline, int type, int babyId) {
		return getFeedbacks(dateline, type, babyId);
	}

	public List<Tip> getBabyTips(long dateline, int type, int babyId) {
		return getFeedbacks(dateline, type, babyId);
	}

	public List<Tip> getTipsOnDate(long dateline, int type) {
		return getNearbyFeedbacks(dateline, type);
	}

	public List<Tip> getTips(long dateline, int type) {
		return getNearbyFeedbacks(dateline, type);
	}

	/** Marks a feedback tip liked (iscollection) with its new like count. */
	public void setLike(long id, int isCollection, String like) {
		HashMap<String, String> values = new HashMap<String, String>();
		values.put("iscollection", "" + isCollection);
		values.put("like", like);
		update("feedbacktip", values, "id = ?", args(id));
	}

	public void updateLike(long id, int isCollection, String like) {
		setLike(id, isCollection, like);
	}

	/** Sets a feedback tip's favourite mark ("1" or "0"). */
	public void setFav(String id, String isFavorite) {
		HashMap<String, String> values = new HashMap<String, String>();
		values.put("isfavorite", isFavorite);
		update("feedbacktip", values, "id = ?", args(id));
	}

	public void updateFavorite(String id, String isFavorite) {
		setFav(id, isFavorite);
	}

	// ------------------------------------------------------------ knowledge tips

	/** Knowledge tips of the category whose keyword is the key. */
	public List<Tip> getTipsByKey(String key, String category) {
		return toTips(find("tipknowledge", "keyword = ? and category = ?", args(key, category), "position asc", 0), false);
	}

	public List<Tip> getTipsByTag(String tag, String category) {
		return getTipsByKey(tag, category);
	}

	/** Knowledge tips of the category whose keyword contains the word. */
	public List<Tip> fetchTips(String keyword, String category) {
		return toTips(find("tipknowledge", "keyword like ? and category = ?", args("%" + keyword + "%", category), "position asc", 0), false);
	}

	/** Knowledge tips by keyword, of one category or (null) of all. */
	public LinkedHashMap<String, Tip> getTipMap(String category) {
		ArrayList<HashMap<String, String>> rows = category == null
				? find("tipknowledge", null, null, "position asc", 0)
				: find("tipknowledge", "category = ?", args(category), "position asc", 0);
		LinkedHashMap<String, Tip> map = new LinkedHashMap<String, Tip>();
		for (HashMap<String, String> row : rows) {
			map.put(row.get("keyword"), toTip(row, false));
		}
		return map;
	}

	public LinkedHashMap<String, Tip> loadTips(String category) {
		return getTipMap(category);
	}

	/** Knowledge tips of the category keyed by a day count, for 60 days either side of the day. */
	public SparseArray<Tip> getDayTips(long day, int category) {
		SparseArray<Tip> tips = new SparseArray<Tip>();
		for (HashMap<String, String> row : find("tipknowledge", "category = ?", args(category), "position asc", 0)) {
			int key = toInt(row.get("keyword"));
			if (Math.abs(key - day) <= 60) {
				tips.put(key, toTip(row, false));
			}
		}
		return tips;
	}

	public SparseArray<Tip> loadTipArray(long day, int category) {
		return getDayTips(day, category);
	}

	// ------------------------------------------------------------ daily tips

	/** The daily tips of the day: the sync stores as their dateline a time in seconds (SyncKnowledge). */
	public List<Tip> getDatelineTips(long dateline) {
		return toTips(find("daily", "dateline >= ? and dateline < ?", args(CalendarLogic20.getOldDateline(dateline), CalendarLogic20.getOldDateline(CalendarLogic20.addDays(dateline, 1))), "id asc", 0), false);
	}

	/** The daily tips of count days from the day. */
	public List<Tip> loadTips(long start, int count) {
		long from = CalendarLogic20.getOldDateline(start);
		long to = CalendarLogic20.getOldDateline(CalendarLogic20.addDays(start, Math.max(count, 1)));
		return toTips(find("daily", "dateline >= ? and dateline < ?", args(from, to), "dateline asc", 0), false);
	}

	/** The daily tips of the day, and those keyed by the day of the cycle. */
	public List<Tip> getTipsForDay(long timestamp, int dayOfCycle) {
		List<Tip> tips = getDatelineTips(timestamp);
		if (dayOfCycle >= 0) {
			tips.addAll(toTips(find("daily", "dateline = 0 and keyword = ?", args(dayOfCycle), "id asc", 0), false));
		}
		return tips;
	}

	// ------------------------------------------------------------ knowledge columns

	/**
	 * The first-level knowledge columns (grade 1) of a user model (-1: all, each open), then a
	 * marker element that callers take off the end: its srcId is the index of the first column
	 * open at the value (pregnancy week, baby month; 0 if none is), its categoryName that
	 * column's name.
	 */
	public List<KnowledgeCategoryModel> getCategories(int model, long value) {
		ArrayList<HashMap<String, String>> rows = model < 0
				? find("knowledge_category", "status = 0 and grade = 1", null, "priority desc", 0)
				: find("knowledge_category", "model = ? and grade = 1", args(model), "priority desc", 0);
		List<KnowledgeCategoryModel> list = new ArrayList<KnowledgeCategoryModel>();
		KnowledgeCategoryModel marker = new KnowledgeCategoryModel();
		marker.categoryName = "";
		for (HashMap<String, String> row : rows) {
			KnowledgeCategoryModel m = new KnowledgeCategoryModel();
			m.formDB(new Row(row));
			m.grade = toInt(row.get("grade"));
			m.priority = toInt(row.get("priority"));
			m.canOpen = model < 0 || m.beginDate <= value && value <= m.endDate;
			if (list.isEmpty() || m.canOpen && !list.get(marker.srcId).canOpen) {
				marker.srcId = list.size();
				marker.categoryName = m.categoryName;
			}
			list.add(m);
		}
		list.add(marker);
		return list;
	}

	/** The knowledge columns under a group (their src_id). */
	public List<KnowledgeCategoryModel> getCategories(int groupId) {
		List<KnowledgeCategoryModel> list = new ArrayList<KnowledgeCategoryModel>();
		for (HashMap<String, String> row : find("knowledge_category", "status = 0 and src_id = ?", args(groupId), "priority desc", 0)) {
			KnowledgeCategoryModel m = new KnowledgeCategoryModel();
			m.formDB(new Row(row));
			list.add(m);
		}
		return list;
	}

	/**
	 * The knowledge columns for the home page: by pregnancy day when there is no baby, else by
	 * the baby's age in months on the day.
	 */
	public List<KnowledgeCategoryModel> getCategories(int milestoneDays, long dateline, int babyBirth) {
		if (babyBirth > 0) {
			long months = CalendarLogic20.daysBetween(babyBirth, dateline) / 30;
			return getCategories(3, months);
		}
		if (milestoneDays > 0) {
			return getCategories(2, milestoneDays / 7);
		}
		return getCategories(-1, 0);
	}
}
