/*
 * Lazily created singleton that sends an event name and a property map to the SensorsDataAPI
 * shared instance for the application context. track and trackEvent only delegate to track2.
 */
package com.obnolio.libcore.analytics;

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.sensorsdata.analytics.android.sdk.exceptions.InvalidDataException;
import com.obnolio.libcore.context.ApplicationManager;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 神策管理器
 */

public class SensorsTracker {
    /**
     * Double-checked locking; volatile lets other threads see a fully built instance.
     */
    public static volatile SensorsTracker instance = null;

    public static SensorsTracker getInstance() {
        if (instance == null) {
            synchronized (SensorsTracker.class) {
                if (instance == null) {
                    instance = new SensorsTracker();
                }
            }
        }
        return instance;
    }

    public void track2(HashMap<String, Object> propertyMap, String event) {
        try {
            // Map entries become JSON properties. An InvalidDataException from the SDK is printed
            // and the event is dropped without telling the caller.
            JSONObject properties = new JSONObject(propertyMap);
            SensorsDataAPI.sharedInstance(ApplicationManager.getContext()).track(event, properties);
        } catch (InvalidDataException e) {
            e.printStackTrace();
        }
    }

    public void track(HashMap<String, Object> propertyMap, String event) {
        track2(propertyMap, event);
    }

    public void trackEvent(HashMap<String, Object> propertyMap, String event) {
        track2(propertyMap, event);
    }
}
