/*
 * Lazily created singleton that forwards a named event with a property map to the Sensors
 * Analytics SDK instance for the application context.
 */
package com.obnolio.libcore.Analystics;

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.sensorsdata.analytics.android.sdk.exceptions.InvalidDataException;
import com.obnolio.libcore.context.ApplicationManager;

import java.util.HashMap;

import org.json.JSONObject;

public class SensorsManager {


    public  static volatile SensorsManager instance = null;

    /**
     * Double-checked locking: the volatile field lets the unlocked first check see a fully built
     * instance, and the second check under the lock stops two threads from both creating one.
     */
    public static SensorsManager getInstance() {
        if (instance == null) {
            synchronized (SensorsManager.class) {
                if (instance == null) {
                    instance = new SensorsManager();
                }
            }
        }

        return instance;
    }


    public  void sendEvent(HashMap<String, Object> properties, String eventName) {

        // The properties are wrapped in a JSONObject; an InvalidDataException from track is
        // printed and the event is dropped.
        try {
            JSONObject json = new JSONObject(properties);
            SensorsDataAPI.sharedInstance(ApplicationManager.getContext()).track(eventName, json);
        } catch (InvalidDataException e) {
            e.printStackTrace();
        }
    }
}
