/*
 * Exposes two string-keyed maps, one to method names and one to classes.
 */
package com.obnolio.router;

import java.util.HashMap;

/**
 * 路由表：路由地址对应的方法名和所在的类
 */
public interface PathRouter {

	HashMap<String, String> getMethodNames();

	HashMap<String, Class<?>> getActivities();
}
