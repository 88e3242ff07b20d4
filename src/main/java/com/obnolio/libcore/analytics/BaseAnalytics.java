/*
 * Fans each call out to every sink from getEventSinks, which is called again on each call, so a
 * subclass may change its sinks between calls. Only the track overloads and recordPage(String)
 * reach the sinks; every other method forwards to one of them.
 */
package com.obnolio.libcore.analytics;

import java.util.List;

/**
 * 把页面和事件转给getEventSinks()中的每个统计模块，按列表顺序
 */
public abstract class BaseAnalytics {

	public abstract List<EventSink> getEventSinks();

	/**
	 * 记录事件，duration为-1表示没有时长
	 */
	public void track(long duration, String... event) {
		List<EventSink> sinks = getEventSinks();
		for (int i = 0; i < sinks.size(); i++) {
			sinks.get(i).track(duration, event);
		}
	}

	/**
	 * Hands the whole durations array to each sink's trackAll in one call instead of one track per
	 * duration.
	 */
	public void track(long[] durations, String... event) {
		List<EventSink> sinks = getEventSinks();
		for (int i = 0; i < sinks.size(); i++) {
			sinks.get(i).trackAll(durations, event);
		}
	}

	public void track(String... event) {
		track(-1, event);
	}

	/**
	 * 记录页面访问
	 */
	public void recordPage(String page) {
		List<EventSink> sinks = getEventSinks();
		for (int i = 0; i < sinks.size(); i++) {
			sinks.get(i).trackEvent(page);
		}
	}

	public void trackPageResume(String page) {
		recordPage(page);
	}

	/* 以下为各页面沿用的其他叫法 */

	public void trackEventWithValue(long value, String... event) {
		// value is passed on as the duration.
		track(value, event);
	}

	public void trackEvent(String... event) {
		track(event);
	}

	public void trackEvent(long duration, String... event) {
		track(duration, event);
	}

	public void logEvent(String... event) {
		track(event);
	}

	public void logEvent(long duration, String... event) {
		track(duration, event);
	}

	public void onEvent(String... event) {
		track(event);
	}

	public void recordEvent(String... event) {
		track(event);
	}

	/**
	 * Despite their names, trackPage and recordPage(long, ...) go through track as events, not
	 * through recordPage as page visits.
	 */
	public void trackPage(String... event) {
		track(event);
	}

	public void trackClick(String... event) {
		track(event);
	}

	public void trackEventWithId(long duration, String... event) {
		track(duration, event);
	}

	public void trackWithId(long duration, String... event) {
		track(duration, event);
	}

	public void recordEvent(long duration, String... event) {
		track(duration, event);
	}

	public void recordPage(long duration, String... event) {
		track(duration, event);
	}

	public void trackClick(long duration, String... event) {
		track(duration, event);
	}
}
