package com.obnolio.controller.analytics;

/**
 * The app's event tracker (PageTracker); getInstance() and TrackEvent are PageTracker's.
 */
public class EventTracker extends PageTracker {
}
