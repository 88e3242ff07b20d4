/*
 * Stand-in for Google Analytics' HitBuilders (play-services-analytics is not on Maven Central):
 * each builder collects the hit's parameters into the map that Tracker.send takes.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Collects a hit's parameters under Analytics protocol keys (&t for hit type, &ec/&ea/&el/&ev for
 * events, &utc/&utt/&utv/&utl for timings, &cd plus index for custom dimensions); build returns a
 * copy of that map.
 */
public class HitBuilders {

	protected static class HitBuilder<T extends HitBuilder> {
		private final Map<String, String> params = new HashMap<>();

		protected T set(String key, String value) {
			params.put(key, value);
			return (T) this;
		}

		public T setCustomDimension(int index, String dimension) {
			return set("&cd" + index, dimension);
		}

		public Map<String, String> build() {
			return new HashMap<>(params);
		}
	}

	public static class EventBuilder extends HitBuilder<EventBuilder> {
		public EventBuilder() {
			set("&t", "event");
		}

		public EventBuilder setCategory(String category) {
			return set("&ec", category);
		}

		public EventBuilder setAction(String action) {
			return set("&ea", action);
		}

		public EventBuilder setLabel(String label) {
			return set("&el", label);
		}

		public EventBuilder setValue(long value) {
			return set("&ev", Long.toString(value));
		}
	}

	public static class ScreenViewBuilder extends HitBuilder<ScreenViewBuilder> {
		public ScreenViewBuilder() {
			set("&t", "screenview");
		}
	}

	public static class TimingBuilder extends HitBuilder<TimingBuilder> {
		public TimingBuilder() {
			set("&t", "timing");
		}

		public TimingBuilder setCategory(String category) {
			return set("&utc", category);
		}

		public TimingBuilder setValue(long value) {
			return set("&utt", Long.toString(value));
		}

		public TimingBuilder setVariable(String variable) {
			return set("&utv", variable);
		}

		public TimingBuilder setLabel(String label) {
			return set("&utl", label);
		}
	}
}
