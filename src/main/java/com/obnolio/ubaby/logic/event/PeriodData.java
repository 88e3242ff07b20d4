/*
 * Maps the numeric event codes stored in the events table to the PeriodType enum and back, and
 * supplies fixed symptom and discomfort label lists for the record screens. Lookups by id go
 * through a lazily built HashMap over every enum constant and fall back to PERIOD_NULL. The query
 * helpers each lock DatabaseHelper.dbLock, open a DatabaseHelper on the events table, read, and
 * close it in finally, so they run one at a time with other code holding that lock. Errors are
 * printed and turn into defaults: temperature and weight reads take the newest positive value
 * strictly before a day, with 36.5 and 50 as fallbacks.
 */
package com.obnolio.ubaby.logic.event;

import android.util.Pair;

import com.obnolio.libcore.database.Row;
import com.obnolio.im.ctrl.db.Rows;
import com.obnolio.libcore.database.Where;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.database.DatabaseHelper;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20;
import com.obnolio.ubaby.model.event.Event;
import com.obnolio.ubaby.model.event.Sym;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Holds only static members; the cached map and lists live in static fields shared by every
 * caller.
 */
public class PeriodData {

	/**
	 * Each constant pairs a stored event code with a display label resolved from string resources
	 * when the enum class initializes; category is 1 only for the four constants that pass it
	 * explicitly and 0 for all others.
	 */
	public static enum PeriodType {
		/**
		 * The id-only constructor leaves description as "" and category as 0, as for PERIOD_NULL,
		 * PERIOD_IN and PERIOD_PRE.
		 */
		PERIOD_NULL(0L),
		PERIOD_ST(1, MiscUtils.getStringResource(R.string.addevent_other_20)),
		PERIOD_END(2, MiscUtils.getStringResource(R.string.addevent_other_21)),
		PERIOD_IN(8),
		PERIOD_PRE(9),
		/**
		 * The empty body makes this constant, like PERIOD_WEIGHT, an anonymous subclass, so
		 * getClass() on it is not PeriodType; compare constants by identity or use
		 * getDeclaringClass().
		 */
		PERIOD_BBT(3, MiscUtils.getStringResource(R.string.addevent_other_14)) {}, // 基础体温
		PERIOD_SYM(6, MiscUtils.getStringResource(R.string.addevent_other_26)),
		PREGNANT_ST(14, MiscUtils.getStringResource(R.string.addevent_other_39)),
		PREGNANT_END(15, MiscUtils.getStringResource(R.string.addevent_other_40)),
		PERIOD_WEIGHT(11, MiscUtils.getStringResource(R.string.addevent_other_28)) {},
		PERIOD_DYS(51, MiscUtils.getStringResource(R.string.addevent_other_32), 1), // 痛经
		PERIOD_BLOOD_FLOW(52, MiscUtils.getStringResource(R.string.addevent_other_33), 1), // 血量大小
		PERIOD_BLOOD_COLOR(53, MiscUtils.getStringResource(R.string.addevent_other_34), 1), // 血色深浅
		PERIOD_BLOOD_STATE(54 , MiscUtils.getStringResource(R.string.addevent_other_35), 1), // 经血状态
		PERIOD_SEX(4, MiscUtils.getStringResource(R.string.addevent_other_23)), // 同房
		PERIOD_SEX_OLD(5, MiscUtils.getStringResource(R.string.addevent_other_23)),
		PERIOD_LEU(55, MiscUtils.getStringResource(R.string.addevent_other_36)), // 白带
		PERIOD_DEF(56, MiscUtils.getStringResource(R.string.addevent_other_37)), // 大小便
		PERIOD_SLEEP_TIME(13, MiscUtils.getStringResource(R.string.addevent_other_30)),
		PERIOD_MOVEMENT(57, MiscUtils.getStringResource(R.string.addevent_other_38)),
		PERIOD_INFO(7, MiscUtils.getStringResource(R.string.addevent_other_27)),
		FETAL_MOVEMENT(42, MiscUtils.getStringResource(R.string.addevent_other_52)),//胎动
		FETAL_FHR(41, MiscUtils.getStringResource(R.string.addevent_other_53)),//胎心
		OVULATION_TEST(24, MiscUtils.getStringResource(R.string.addevent_other_54)),//排卵试纸
		PERIOD_EGG(16,MiscUtils.getStringResource(R.string.pregnant_60)),//排卵期
		UTERINE_CONTRACTION(43, "宫缩");

		/**
		 * Defaults to "" so getDescription never returns null, even for constants built with the
		 * id-only constructor.
		 */
		String description = "";
		long id;
		int category;

		private PeriodType(long id) {
			this.id = id;
		}

		private PeriodType(long id, String description, int category) {
			this.id = id;
			this.description = description;
			this.category = category;
		}

		private PeriodType(long id, String description) {
			// Delegates with category 0, which is what every two-argument constant gets.
			this(id, description, 0);
		}

		public long getId() {
			return id;
		}

		/** The code as stored in the events table's event column. */
		public String getKey() {
			// For example PERIOD_WEIGHT gives "11"; the query helpers below build their event
			// argument from getId() the same way.
			return String.valueOf(id);
		}

		public String getDescription() {
			return description;
		}
	}

	/** The pregnancy events of PeriodType under the name the cycle screens use. */
	public static final class PregnantEventType {
		/**
		 * Refers to the same enum instance, so == against PeriodType.PREGNANT_ST holds.
		 */
		public static final PeriodType PREGNANT_ST = PeriodType.PREGNANT_ST;
	}

	static HashMap<Long, PeriodType> periodMap = null;

	/**
	 * Built on the first lookup and kept afterwards; the ids of all constants are distinct, so the
	 * map holds one entry per constant and none overwrites another.
	 */
	static HashMap<Long, PeriodType> getPeriodMap() {
		if (periodMap == null) {
			periodMap = new HashMap<Long, PeriodType>();
			for (PeriodType p : PeriodType.values()) {
				periodMap.put(p.getId(), p);
			}
		}
		return periodMap;
	}

	public static PeriodType getPeriodType(long periodId) {
		PeriodType temp = getPeriodMap().get(periodId);
		// Unknown codes yield PERIOD_NULL instead of null, e.g. 3 gives PERIOD_BBT while 99 gives
		// PERIOD_NULL, so callers can switch on the result without a null check.
		return temp == null ? PeriodType.PERIOD_NULL : temp;
	}

	public static PeriodType getPeriodType(int periodId) {
		// Widens to long so both overloads share the one map keyed by Long.
		return getPeriodType((long) periodId);
	}

	static ArrayList<String> whiteDischargeList = null;

	/**
	 * 白带
	 */
	public static ArrayList<String> getWhiteDischargeTypes() {
		// A fresh list is built on every call, so callers may reorder or edit it without affecting
		// others.
		ArrayList<String> whiteDischargeList = new ArrayList<String>();
		whiteDischargeList.add("白带粘稠");
		whiteDischargeList.add("白带渣状");
		whiteDischargeList.add("白带发黄");
		whiteDischargeList.add("白带血色");
		whiteDischargeList.add("白带水性");
		whiteDischargeList.add("白带稀薄");
		whiteDischargeList.add("白带异味");
		whiteDischargeList.add("白带发痒");
		whiteDischargeList.add("白带组织物");
		whiteDischargeList.add("白带水性");
		whiteDischargeList.add("白带灰腐");
		whiteDischargeList.add("白带粉褐色");
		whiteDischargeList.add("白带量多");
		return whiteDischargeList;
	}

	static ArrayList<String> symptomList = null;

	public static ArrayList<String> getSymptoms() {
		// Filled once and then cached; every call returns the same instance, so a caller that
		// changes the list changes it for all later callers.
		if (symptomList == null) {
			symptomList = new ArrayList<String>();

			symptomList.add("头痛");
			symptomList.add("身体酸痛");
			symptomList.add("腹泻");
			symptomList.add("头晕");
			symptomList.add("乳房胀痛");
			symptomList.add("非经期出血");
			symptomList.add("粉刺");
			symptomList.add("便秘");
			symptomList.add("食欲不佳");
			symptomList.add("失眠");
			symptomList.add("发热");
			symptomList.add("贪冷饮");
			symptomList.add("腹痛");
			symptomList.add("小腹坠胀");
			symptomList.add("腰酸");
			symptomList.add("呕吐");
			symptomList.add("烦躁");
			symptomList.add("心情烦躁");
			symptomList.add("恶心");
			symptomList.add("多梦");
			symptomList.add("嗜辛辣");
			symptomList.add("月经量多");
			symptomList.add("月经量少");
			symptomList.add("月经色深");
			symptomList.add("月经色浅");
			symptomList.add("白带异常");
		}
		return symptomList;
	}

	public static ArrayList<Sym> getSymList() {
		// Builds a new list on every call, and every entry passes -1 as its last argument;
		// getSymMap is the cached, keyed view of this list.
		ArrayList<Sym> symList = new ArrayList<Sym>();
		symList.add(new Sym("头痛", "头痛,头疼", "经行头痛", -1));
		symList.add(new Sym("身体酸痛", "身体酸痛,身体疼痛,身体酸疼", "经行身痛", -1));
		symList.add(new Sym("腹泻", "腹泻,泄泻", "经行泄泻", -1));
		symList.add(new Sym("眩晕", "眩晕,头晕", "经行眩晕", -1));
		symList.add(new Sym("心情烦燥", "烦躁易怒,烦躁", "经行情志异常", -1));
		symList.add(new Sym("乳房胀痛", "乳房胀痛", "经行乳房胀痛", -1));
		symList.add(new Sym("非经期出血", "非经期出血", "", -1));
		symList.add(new Sym("粉刺", "粉刺,痤疮", "生活习惯", -1));
		symList.add(new Sym("月经量多", "月经量多", "月经过多", -1));
		symList.add(new Sym("月经量少", "月经量少", "月经过少", -1));
		symList.add(new Sym("便秘", "便秘", "生活习惯", -1));
		symList.add(new Sym("食欲不佳", "消化不良,食欲差", "生活习惯", -1));
		symList.add(new Sym("失眠", "失眠,熬夜", "生活习惯", -1));
		symList.add(new Sym("发热", "发热", "经行发热", -1));
		symList.add(new Sym("贪冷饮", "寒凉,饮冷饮", "生活习惯", -1));
		symList.add(new Sym("腹痛", "腹痛,痛经", "痛经", -1));
		symList.add(new Sym("呕吐", "呕吐", "", -1));
		symList.add(new Sym("月经色深", "月经色深", "", -1));
		symList.add(new Sym("月经色浅", "月经色浅", "", -1));
		symList.add(new Sym("白带异常", "白带", "", -1));
		symList.add(new Sym("小腹坠胀", "腹胀", "", -1));
		symList.add(new Sym("腰酸", "腰酸,腰痛", "", -1));
		symList.add(new Sym("痛经轻度", "", "", -1));
		symList.add(new Sym("痛经中度", "", "", -1));
		symList.add(new Sym("痛经重度", "", "", -1));
		symList.add(new Sym("血量很少", "月经量少", "月经过少", -1));
		symList.add(new Sym("血量较少", "", "", -1));
		symList.add(new Sym("血量平均", "", "", -1));
		symList.add(new Sym("血量较多", "", "", -1));
		symList.add(new Sym("血量很多", "月经量多", "月经过多", -1));
		symList.add(new Sym("血色很浅", "", "", -1));
		symList.add(new Sym("血色较浅", "", "", -1));
		symList.add(new Sym("血色正常", "", "", -1));
		symList.add(new Sym("血色较深", "", "", -1));
		symList.add(new Sym("血色很深", "", "", -1));
		symList.add(new Sym("经血异味", "", "", -1));
		symList.add(new Sym("经血渣状", "", "", -1));
		symList.add(new Sym("经血成块", "", "", -1));
		symList.add(new Sym("白带异味", "白带", "", -1));
		symList.add(new Sym("白带发白", "白带", "", -1));
		symList.add(new Sym("白带发黄", "白带", "", -1));
		symList.add(new Sym("白带粘稠", "白带", "", -1));
		symList.add(new Sym("白带渣状", "白带", "", -1));
		symList.add(new Sym("白带块状", "白带", "", -1));
		symList.add(new Sym("白带血色", "白带", "", -1));
		symList.add(new Sym("白带量多", "白带", "", -1));
		symList.add(new Sym("白带泡沫", "白带", "", -1));
		symList.add(new Sym("白带拉丝", "白带", "", -1));
		symList.add(new Sym("运动普通", "", "", -1));
		symList.add(new Sym("心情很差", "", "", -1));
		symList.add(new Sym("心情较差", "", "", -1));
		symList.add(new Sym("心情一般", "", "", -1));
		symList.add(new Sym("心情较好", "", "", -1));
		symList.add(new Sym("心情很好", "", "", -1));
		symList.add(new Sym("排便正常", "", "", -1));
		symList.add(new Sym("烦躁", "烦躁", "", -1));
		symList.add(new Sym("恶心", "恶心", "", -1));

		symList.add(new Sym("多梦", "失眠、熬夜", "失眠、熬夜", -1));
		symList.add(new Sym("嗜辛辣", "嗜辛辣、宜清淡", "生活习惯", -1));
		return symList;
	}

	static LinkedHashMap<String, Sym> symMap = null;

	public static LinkedHashMap<String, Sym> getSymMap() {
		if (symMap == null) {
			// Keyed by each Sym's title; LinkedHashMap keeps the list order for iteration, and a
			// repeated title would replace the earlier value while keeping its first position.
			symMap = new LinkedHashMap<String, Sym>();
			for (Sym sym : getSymList()) {
				symMap.put(sym.title, sym);
			}
		}
		return symMap;
	}

	/**
	 * 症状别名
	 */
	public static HashMap<String, String> getSymptomAliases() {
		// Keys are traditional-script spellings and values the simplified forms found in
		// getSymptoms or getSymList; a new map is built per call, and a name with no alias gets
		// null from get.
		HashMap<String, String> aliases = new HashMap<String, String>();
		aliases.put("頭痛", "头痛");
		aliases.put("身體酸痛", "身体酸痛");
		aliases.put("腹瀉", "腹泻");
		aliases.put("眩暈", "眩晕");
		aliases.put("乳房脹痛", "乳房胀痛");
		aliases.put("非經期出血", "非经期出血");
		aliases.put("發熱", "发热");
		aliases.put("貪冷飲", "贪冷饮");
		aliases.put("小腹墜漲", "小腹坠胀");
		return aliases;
	}

	/**
	 * 备孕常见不适
	 */
	public static ArrayList<String> getTryingConceiveDiscomforts() {
		ArrayList<String> discomforts = new ArrayList<String>();
		// The first and last entries are group markers, the prefix followed by 有 and 无, with the
		// real items in between; the next four methods use the same layout with their own
		// prefixes.
		discomforts.add("备孕常见不适有");
		discomforts.add("疲劳");
		discomforts.add("恶心");
		discomforts.add("腰痛");
		discomforts.add("便秘");
		discomforts.add("乳房胀痛");
		discomforts.add("头痛");
		discomforts.add("头晕");
		discomforts.add("备孕常见不适无");
		return discomforts;
	}

	/**
	 * 孕期常见不适
	 */
	public static ArrayList<String> getPregnancyEarlyDiscomforts() {
		ArrayList<String> discomforts = new ArrayList<String>();
		// Same marker layout as the trying-to-conceive list: the opening and closing entries
		// bracket the items.
		discomforts.add("孕常见不适有");
		discomforts.add("疲劳");
		discomforts.add("恶心");
		discomforts.add("呕吐");
		discomforts.add("背痛");
		discomforts.add("乳房胀痛");
		discomforts.add("便秘");
		discomforts.add("腿部抽筋");
		discomforts.add("尿频");
		discomforts.add("头痛");
		discomforts.add("头晕");
		discomforts.add("胀气");
		discomforts.add("腹泻");
		discomforts.add("孕常见不适无");
		return discomforts;
	}

	/**
	 * 孕期异常不适
	 */
	public static ArrayList<String> getPregnancyAbnormalDiscomforts() {
		ArrayList<String> discomforts = new ArrayList<String>();
		// Markers again open and close the list.
		discomforts.add("孕异常不适有");
		discomforts.add("发烧");
		discomforts.add("反酸");
		discomforts.add("骨盆疼痛");
		discomforts.add("全身发痒");
		discomforts.add("剧烈头疼");
		discomforts.add("手脚部或面部突发肿胀");
		discomforts.add("腿部疼痛");
		discomforts.add("孕异常不适无");
		return discomforts;
	}

	/**
	 * 产后常见不适感
	 */
	public static ArrayList<String> getPostpartumDiscomforts() {
		ArrayList<String> discomforts = new ArrayList<String>();
		// Markers open and close the list, as in the other discomfort groups.
		discomforts.add("产后常见不适有");
		discomforts.add("疲劳");
		discomforts.add("脱发");
		discomforts.add("全身发痒");
		discomforts.add("漏尿");
		discomforts.add("小便疼痛");
		discomforts.add("排尿困难");
		discomforts.add("便秘");
		discomforts.add("大便疼痛");
		discomforts.add("会阴疼痛");
		discomforts.add("产后常见不适无");
		return discomforts;
	}

	/**
	 * 产后异常不适感
	 */
	public static ArrayList<String> getPostpartumAbnormalDiscomforts() {
		ArrayList<String> discomforts = new ArrayList<String>();
		// Markers open and close the list, as in the other discomfort groups.
		discomforts.add("产后异常不适有");
		discomforts.add("发烧");
		discomforts.add("胸痛");
		discomforts.add("呕吐");
		discomforts.add("尿频");
		discomforts.add("下肢疼痛");
		discomforts.add("咳嗽");
		discomforts.add("腰痛");
		discomforts.add("血尿");
		discomforts.add("产后异常不适无");
		return discomforts;
	}

	/**
	 * 乳房不适感
	 */
	public static ArrayList<String> getBreastDiscomforts() {
		ArrayList<String> discomforts = new ArrayList<String>();
		// Unlike the groups above there are no marker entries; each item carries the 乳房不适 prefix
		// itself.
		discomforts.add("乳房不适肿胀");
		discomforts.add("乳房不适堵塞");
		discomforts.add("乳房不适异味");
		discomforts.add("乳房不适皲裂");
		discomforts.add("乳房不适充血");
		discomforts.add("乳房不适肿块");
		return discomforts;
	}

	/**
	 * 月子餐
	 */
	public static ArrayList<String> getPostpartumDietTaboos() {
		ArrayList<String> taboos = new ArrayList<String>();
		// Each item carries the 月子餐 prefix, with no marker entries.
		taboos.add("月子餐麻油");
		taboos.add("月子餐燕窝");
		taboos.add("月子餐米酒");
		taboos.add("月子餐生化汤");
		return taboos;
	}

	/**
	 * 获取图表最大值
	 */
	public static float getHighestChartValue() {
		// Fixed upper bound; no stored data is consulted, so charts use this range whatever was
		// recorded.
		return 150.0f;
	}

	/**
	 * 获取图表最小值
	 */
	public static float getLowestChartValue() {
		// Fixed lower bound paired with getHighestChartValue.
		return 20.0f;
	}

	/**
	 * 获取BBT数据
	 */
	public static float getBbtForDate(long timestamp) {
		Row event = null;
		// Returned unchanged when no earlier reading exists, the query fails, or the event is not
		// flagged true.
		float bbt = 36.5f;
		//基础体温事件
		ArrayList<String> args = new ArrayList<String>();
		args.add(MiscUtils.toStringSafe(PeriodType.PERIOD_BBT.getId()));
		// A timestamp of zero or below means today, taken from CalendarLogic20.getTodayDateline().
		if (timestamp > 0) {
			//对传入的时间进行处理
			args.add("" + timestamp);
		}else {
			//使用当日的
			args.add("" + CalendarLogic20.getTodayDateline());
		}
		// dateline < ? is strict, so a reading on the given day itself is skipped; with readings
		// of 36.6 on day 100 and 36.8 on day 105, asking for day 105 returns 36.6.
		Where eventRequest = new Where(  "data > 0  and event= ? and dateline < ?", args);
		// The lock covers both opening and closing the helper, so the helper is never open outside
		// it.
		synchronized (DatabaseHelper.dbLock) {
			DatabaseHelper dbHelper = null;
			try {
				dbHelper = new DatabaseHelper("events"); // 查询数据库中数据
				// Ordering by dateline descending makes the first row the most recent qualifying
				// reading.
				event = new Row( dbHelper.queryFirstOrdered(eventRequest, " dateline desc "));//仅取最近的
			} catch (Exception e) {
				// On failure event stays null, so the method falls through to the 36.5 default.
				e.printStackTrace();
			} finally {
				if (dbHelper != null) {
					dbHelper.close();
				}
			}
		}
		if (event != null) {
			Event eve = new Event();
			eve.fromDb(event);
			// Only events flagged true by isTrue contribute; 36.5 is also passed as the fallback
			// to parseFloatOr.
			if (eve.isTrue()) {
				/*记录的温度*/
				bbt = MiscUtils.parseFloatOr(eve.getData(), 36.5f);
			}
		}
		return bbt;
	}

	/**
	 * 获取体重，无有效记录时返回默认值
	 */
	public static float getWeightIfAvailable(boolean forIndex){
		
		float weightData = 50.0f;
		// With forIndex false the stored weight is never read and 50 is returned; with true,
		// today's newest earlier weight is used.
		if (forIndex) {
			 weightData = getWeightForDate(0);
			// A zero or negative result is replaced by 50 so index callers always get a positive
			// weight.
			if (weightData <= 0) {
				weightData = 50.0f;
			}
		}else {
			weightData = 50.0f;
		}
		return weightData;
		
	}

	/**
	 * 获取体重数据
	 */
	public static float getWeightForDate(long timestamp) {
		Row event = null;
		// Returned when no earlier positive weight exists, the query fails, or the event is not
		// flagged true.
		float weight = 50.0f;
		// 体重
		ArrayList<String> args = new ArrayList<String>();
		args.add(MiscUtils.toStringSafe(PeriodType.PERIOD_WEIGHT.getId()));
		if (timestamp > 0) {
			// 对传入的时间进行处理
			args.add("" + timestamp);
		} else {
			// 使用当日的
			args.add("" + CalendarLogic20.getTodayDateline());
		}
		// Same strict-before, positive-data, newest-first query as getBbtForDate, but for the
		// weight code.
		Where eventRequest = new Where("data > 0  and event= ? and dateline < ?", args);
		synchronized (DatabaseHelper.dbLock) {
			DatabaseHelper dbHelper = null;
			try {
				dbHelper = new DatabaseHelper("events"); // 查询数据库中数据
				event = new Row( dbHelper.queryFirstOrdered(eventRequest, " dateline desc "));//仅取最近的
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (dbHelper != null) {
					dbHelper.close();
				}
			}
		}
		if (event != null) {
			Event eve = new Event();
			eve.fromDb(event);
			if (eve.isTrue()) {
				/* 记录的体重 */
				weight = MiscUtils.parseFloatOr(eve.getData(), 50.0f);
			}
		}
		return weight;
	}

	/**
	 * 根据日期获取所有的事件
	 */
	public static HashMap<PeriodType, Event> getEventsByDateline(String dateStr){
		Rows records = null;
		HashMap<PeriodType, Event> eventMap = new HashMap<PeriodType, Event>();
		// dateStr is bound as a string parameter, so it must match the stored dateline form
		// exactly.
		Pair<String, ArrayList<String>> selectSql = new Pair<String, ArrayList<String>>( "dateline = ?",  new ArrayList<String>());
		selectSql.second.add(dateStr);
		synchronized (DatabaseHelper.dbLock) {
			DatabaseHelper dbHelper = null;
			try {
				dbHelper = new DatabaseHelper("events"); // 查询数据库中数据

				records = new Rows(dbHelper.queryAll(selectSql));
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (dbHelper != null) {
					dbHelper.close();
				}
			}
		}
		if (records != null) {
			// Records stays null if the query threw, leaving the returned map empty rather than
			// null.
			for(Row er : records){
				Event event = new Event();
				event.fromDb(er);
				// Keyed by type, so when a day holds two rows of one type only the last one
				// iterated is kept.
				eventMap.put(event.getEventType(), event);
			}
			
		}
		return eventMap;
	}
	
	/**
	 * 获取事件数据
	 */
	public static String getEventData(String dateStr , String eventId){
		Row records = null;
		String retStr = null;
		// eventId is the stored code as text, e.g. the value of PeriodType.PERIOD_BBT.getKey(),
		// "3".
		Pair<String, ArrayList<String>> selectSql = new Pair<String, ArrayList<String>>( "dateline = ? and event= ?",  new ArrayList<String>());
		selectSql.second.add(dateStr);
		selectSql.second.add(eventId);
		synchronized (DatabaseHelper.dbLock) {
			DatabaseHelper dbHelper = null;
			try {
				dbHelper = new DatabaseHelper("events"); // 查询数据库中数据
				records = new Row(dbHelper.queryFirst(selectSql));
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (dbHelper != null) {
					dbHelper.close();
				}
			}
		}
		if (records != null) {
			// Only the data column of the first matching row is returned; retStr stays null if the
			// query threw.
			retStr = records.getString("data");
		}
		return retStr;
	}

	/** The newest basal temperature recorded before the day. */
	public static float getDefaultTemperature(long dateline) {
		// A dateline of zero or below falls back to today inside getBbtForDate, and 36.5 comes
		// back when nothing qualifies.
		return getBbtForDate(dateline);
	}

	/** The newest weight recorded before the day. */
	public static float getDefaultWeight(long dateline) {
		// A dateline of zero or below falls back to today inside getWeightForDate, and 50 comes
		// back when nothing qualifies.
		return getWeightForDate(dateline);
	}
}
