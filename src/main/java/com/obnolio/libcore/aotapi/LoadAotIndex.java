/*
 * Registers one routing path for a PathRouter: the same path key maps to the method name
 * "loadMockData" in one map and to FloatDrawADActivity in the other.
 */
package com.obnolio.libcore.aotapi;

import com.obnolio.router.PathRouter;
import com.obnolio.ubaby.activity.video.FloatDrawADActivity;

import java.util.HashMap;

public class LoadAotIndex implements PathRouter {

    public static String AOTDATA_LOADMOCKDATA = "/AotData/LoadMockData";
    private final HashMap<String, String> routerMethodMap = new HashMap<>();
    private final HashMap<String, Class<?>> routerClassMap = new HashMap<>();

    public LoadAotIndex() {
        routerMethodMap.put(AOTDATA_LOADMOCKDATA, "loadMockData");
        routerClassMap.put(AOTDATA_LOADMOCKDATA, FloatDrawADActivity.class);

    }

    @Override
    public HashMap<String, String> getMethodNames() {
        return routerMethodMap;
    }

    @Override
    public HashMap<String, Class<?>> getActivities() {
        return routerClassMap;
    }
}
