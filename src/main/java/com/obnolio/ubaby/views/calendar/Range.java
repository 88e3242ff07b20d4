/*
 * Represents a span of dates with a start, an end and a computed length, and builds lists of spans
 * from a start-to-end map or from a list of boundary points. getRange then finds the span holding
 * a date and writes its position and type onto that shared Range object.
 */
package com.obnolio.ubaby.views.calendar;

import com.obnolio.ubaby.logic.calendar.CalendarLogic20;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class Range {
	public long st;// start
	public long end;// end
	public boolean type = true;// true 日期在范围内, false 日期在范围之前
	public int length;
	public int index;

	public Range(long st, long end) {
		this.st = st;
		this.end = end;
		type = true;
		length = (int) CalendarLogic20.date_diff(st, end);
	}

	public static ArrayList<Range> toRanges(LinkedHashMap<Integer, Integer> ranges) {
		ArrayList<Range> results = new ArrayList<Range>();
		for (int st : ranges.keySet()) {
			results.add(new Range(st, ranges.get(st)));
		}
		return results;
	}

	/**
	 * 转换为range集合
	 */
	public static ArrayList<Range> toRanges(ArrayList<Long> points) {
		ArrayList<Range> results = new ArrayList<Range>();
		int index = 0;
		for (long st : points) {
			if (index + 1 < points.size()) {
				// Each range ends one day before the next point, so the last point only closes the
				// previous range: three points give two ranges.
				results.add(new Range(st, CalendarLogic20.date_add(points.get(index + 1), -1)));
			}
			index++;
		}
		return results;
	}

	/**
	 * 根据指定日期获取其所属range ,如果不存在range直接返回null
	 */
	public static Range getRange(ArrayList<Range> ranges, long date) {
		Range result = null;
		int index = 0;
		for (Range r : ranges) {
			// Takes the first range ending on or after the date, so the list must be sorted by
			// date; a date before that range's start gets type false.
			if (r.end >= date) {
				result = r;
				result.index = index;
				if (r.st > date) {
					// 范围在指定日期之后
					result.type = false;
				}
				break;
			}
			index++;
		}
		return result;
	}

}
