package com.obnolio.ubaby.logic.period;

import com.obnolio.ubaby.logic.index.FactorLogic;
import com.obnolio.ubaby.logic.index.IndexLogic;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The chance of pregnancy by phase and day of the cycle, under the names the screens use; the
 * tables and rules are FactorLogic's.
 */
public class PregnancyRateCalculator extends FactorLogic {
	private static PregnancyRateCalculator instance;

	public static synchronized PregnancyRateCalculator getInstance() {
		if (instance == null) {
			instance = new PregnancyRateCalculator();
		}
		return instance;
	}

	/** A phase and the day in it (either pair of fields). */
	public class RateInput extends PosData {
		public EventManager.EventType phase;
		public EventManager.EventType periodType;
		public int dayIndex;
		public int dayOfCycle;
	}

	/** One day of the rate chart: the rate out of 10 and its letters (A, AB, AC, ABC). */
	public class RateRecord {
		public long dateline;
		public float rate;
		public String label;
		/** Advised because of the cycle. */
		public boolean hasPeriod;
		/** Advised because of an ovulation test. */
		public boolean hasTest;
	}

	/** Percent chance for the phase and day; with the ovulation flag the egg day peaks. */
	public int calculateRate(RateInput input, boolean hasEggDay) {
		EventManager.EventType type = input.phase != null ? input.phase : input.periodType;
		input.posType = type == null ? null : IndexLogic.PosType.valueOf(type.name());
		input.whichDay = input.dayIndex != 0 ? input.dayIndex : input.dayOfCycle;
		// The ovulation day is the sixth day of the fertile window.
		input.isEgg = input.isEgg || input.posType == IndexLogic.PosType.EGG && input.whichDay == 6;
		return getFactorByPosType(input, hasEggDay);
	}

	public int calculate(RateInput input, boolean hasEggDay) {
		return calculateRate(input, hasEggDay);
	}

	/** The rate of totalDays days from the day moved by offset, keyed by dateline. */
	public LinkedHashMap<String, RateRecord> calculateRates(long dateline, int offset, int totalDays) {
		LinkedHashMap<String, RateRecord> result = new LinkedHashMap<String, RateRecord>();
		for (Map.Entry<String, LoveData> e : getPregnantRateData(dateline, offset, totalDays).entrySet()) {
			LoveData love = e.getValue();
			RateRecord r = new RateRecord();
			r.dateline = love.dateline;
			r.rate = love.bidderValue;
			r.label = love.resultValue;
			r.hasPeriod = love.recommendOfPeriod;
			r.hasTest = love.recommendOfHCG;
			result.put(e.getKey(), r);
		}
		return result;
	}

	public LinkedHashMap<String, RateRecord> loadRates(long dateline, int offset, int totalDays) {
		return calculateRates(dateline, offset, totalDays);
	}

	/** The rainbow chart of the current cycle with each day's rate and the love records. */
	public JSONObject loadChartData() {
		return getDetailFactor();
	}
}
