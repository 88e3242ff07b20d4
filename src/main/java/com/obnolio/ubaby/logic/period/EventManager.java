package com.obnolio.ubaby.logic.period;

import android.util.Pair;

import com.obnolio.ubaby.R;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20;
import com.obnolio.ubaby.logic.fetal.CalendarRangeCache;
import com.obnolio.ubaby.logic.home.DataPoolLogic;
import com.obnolio.ubaby.logic.index.IndexLogic;
import com.obnolio.libcore.util.MiscUtils;


/**
 * The phase of the cycle a day is in and the recorded period range, kept until the records
 * change (clearCache and the calls that follow a change).
 */
public class EventManager {

	/** The phases of a cycle, as in IndexLogic.PosType. */
	public enum EventType {
		PERIOD1(1, R.string.other_22), // 例假期
		LUANPAO(2, R.string.knows_29), // 卵泡期
		EGG(3, R.string.knows_30), // 排卵期
		HUANGTI(4, R.string.knows_28), // 黄体期
		PERIOD2(5, R.string.other_22); // 例假期

		private final int code;
		private final int labelRes;

		EventType(int code, int labelRes) {
			this.code = code;
			this.labelRes = labelRes;
		}

		public int getCode() {
			return code;
		}

		public String getLabel() {
			return MiscUtils.getStringResource(labelRes);
		}

		public String getName() {
			return getLabel();
		}

		static EventType of(IndexLogic.PosType type) {
			return type == null ? null : valueOf(type.name());
		}
	}

	/** A day's phase and its place in it (1 on the phase's first day). */
	public static class DayMarker {
		public EventType phase;
		public EventType mark;
		public int dayIndex;
		public int days;
	}

	public static class PeriodStatus {
		public EventType periodType;
		public int dayOfCycle;
	}

	private static Pair<Long, Long> cachedRange;

	/** Today's phase and day in it, or null. */
	public Pair<EventType, Integer> getCurrentEvent() {
		Pair<IndexLogic.PosType, Integer> pos = new IndexLogic().getTodayPos();
		return pos == null ? null : new Pair<EventType, Integer>(EventType.of(pos.first), pos.second);
	}

	/** Place of the ovulation day in today's fertile window; 0 outside it. */
	public int getOvulationDay() {
		return new IndexLogic().getEggday();
	}

	/** The pregnancy today falls in, or null. */
	public Pair<Long, Long> getPregnantPeriod() {
		return CalendarLogic20.getNowPregnantRange();
	}

	/** A recorded pregnancy that today falls in, or null. */
	public Pair<Long, Long> queryEvent() {
		return CalendarLogic20.getNowPregnantRange();
	}

	/** The newest recorded pregnancy (its start and end or due day). */
	public Pair<Long, Long> getRange() {
		if (cachedRange == null) {
			cachedRange = CalendarLogic20.getLatestRecord(CalendarLogic20.getPregnancyRanges());
		}
		return cachedRange;
	}

	/** The phase of the day and how many days of it have passed, from the days around it. */
	public static DayMarker getDayMarker(CalendarLogic20.CalendarCache cache, long dateline, CalendarLogic20.DayInfo di, boolean countToEnd) {
		EventType phase = phaseOf(di);
		if (cache == null || phase == null) {
			return null;
		}
		int index = 1;
		long d = dateline;
		CalendarLogic20.DayInfo cur = di;
		// A period start begins a new run even right after another period.
		while (!(phase == EventType.PERIOD1 && cur.isPeriodStart)) {
			d = CalendarLogic20.addDays(d, -1);
			CalendarLogic20.DayInfo prev = cache.getDay(d);
			if (prev == null || phaseOf(prev) != phase) {
				break;
			}
			index++;
			cur = prev;
		}
		DayMarker marker = new DayMarker();
		marker.phase = phase;
		marker.mark = phase;
		marker.dayIndex = index;
		marker.days = index;
		if (countToEnd) {
			d = CalendarLogic20.addDays(dateline, 1);
			CalendarLogic20.DayInfo next = cache.getDay(d);
			while (next != null && phaseOf(next) == phase && !next.isPeriodStart) {
				marker.days++;
				d = CalendarLogic20.addDays(d, 1);
				next = cache.getDay(d);
			}
		}
		return marker;
	}

	public static PeriodStatus getPeriodStatus(CalendarLogic20.CalendarCache cache, long dateline, CalendarLogic20.DayInfo di, boolean countToEnd) {
		DayMarker marker = getDayMarker(cache, dateline, di, countToEnd);
		if (marker == null) {
			return null;
		}
		PeriodStatus status = new PeriodStatus();
		status.periodType = marker.phase;
		status.dayOfCycle = marker.dayIndex;
		return status;
	}

	static EventType phaseOf(CalendarLogic20.DayInfo di) {
		if (di == null || di.isPregnant) {
			return null;
		}
		if (di.isPeriod) {
			return EventType.PERIOD1;
		}
		if (di.isFertile) {
			return EventType.EGG;
		}
		if (di.isSafe1) {
			return EventType.LUANPAO;
		}
		if (di.isSafe2) {
			return EventType.HUANGTI;
		}
		return null;
	}

	/** Drops what was worked out from the records. */
	public static void clearCache() {
		cachedRange = null;
		CalendarRangeCache.clearCache();
		IndexLogic.clearCache();
		DataPoolLogic.clearCacheData();
	}

	public static void init() {
		clearCache();
	}

	public static void clear() {
		clearCache();
	}

	public static void recalculate() {
		clearCache();
	}

	public static void refresh() {
		clearCache();
	}

	public static void resetEvents() {
		clearCache();
	}
}
