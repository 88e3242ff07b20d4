/*
 * Singleton that caches the user's level and points and pushes them to registered listeners.
 * refresh asks PointUtil to reload and stores the result. It marks the data loaded and notifies
 * every listener. notifyListener derives the points still needed and the percent through the
 * current level.
 */
package com.obnolio.dayima.v2.util;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户等级和积分。等级L从 50*L*(L-1) 分开始，每级 100*L 分；
 * refresh 从服务器重新读取，结果通知所有监听者
 */
public class UserScoreManager {

	private static UserScoreManager instance;
	private final List<ScoreListener> listeners = new ArrayList<ScoreListener>();
	private boolean loaded = false;
	private int level;
	private int point;

	public interface ScoreListener {
		void onUpdate(int level, int needPoint, int percent, int point);
	}

	public static synchronized UserScoreManager getInstance() {
		if (instance == null) {
			instance = new UserScoreManager();
		}
		return instance;
	}

	public void refresh() {
		PointUtil.getInstance().setReloadPoint();
		PointUtil.getInstance().loadPoint(new PointUtil.onPointLoadListener() {
			@Override
			public void onfinished(int level, int rank, int point, int pregnantPoint) {
				UserScoreManager.this.level = level;
				UserScoreManager.this.point = point;
				loaded = true;
				// Iterates a copy so a listener may add or remove listeners during notification.
				for (ScoreListener listener : new ArrayList<ScoreListener>(listeners)) {
					notifyListener(listener);
				}
			}
		});
	}

	/**
	 * A listener added after a load gets the known values at once.
	 */
	public void addListener(ScoreListener listener) {
		listeners.add(listener);
		// loaded becomes true only after the first load completes, so an earlier listener waits
		// for refresh.
		if (loaded) {
			notifyListener(listener);
		}
	}

	public void removeListener(ScoreListener listener) {
		listeners.remove(listener);
	}

	private void notifyListener(ScoreListener listener) {
		int levelStart = 50 * level * (level - 1);
		int levelSpan = 100 * level;
		// Example: level 3 starts at 300 with span 300; with 450 points, need is 150 and percent
		// is 50.
		int needPoint = levelStart + levelSpan - point;
		// Level 0 gives a span of 0, so percent is 0 instead of dividing by zero.
		int percent = levelSpan > 0 ? (point - levelStart) * 100 / levelSpan : 0;
		listener.onUpdate(level, needPoint, percent, point);
	}
}
