/*
 * Maps its single mock path both to the method name loadMockData and to FloatDrawADActivity. The
 * getters return the table's own maps, so a caller's changes affect later lookups.
 */
package com.obnolio.libcore.route;

import com.obnolio.router.PathRouter;
import com.obnolio.ubaby.activity.video.FloatDrawADActivity;

import java.util.HashMap;

public class RouteTable implements PathRouter {

    /**
     * Not final; changing it after construction does not update the keys already in the maps.
     */
    public static String MOCK_PATH = "/AotData/LoadMockData";

    private final HashMap<String, String> pathToMethod = new HashMap<String, String>();

    /**
     * 路由path设置
     * key:地址
     * value:该地址对应的Activity
     */
    private final HashMap<String, Class<?>> pathToActivity = new HashMap<String, Class<?>>();

    public RouteTable() {
        pathToMethod.put(MOCK_PATH, "loadMockData");
        pathToActivity.put(MOCK_PATH, FloatDrawADActivity.class);
    }

    @Override
    public HashMap<String, String> getMethodNames() {
        return pathToMethod;
    }

    @Override
    public HashMap<String, Class<?>> getActivities() {
        return pathToActivity;
    }

}
