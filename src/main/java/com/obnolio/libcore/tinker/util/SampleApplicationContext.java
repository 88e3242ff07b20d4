/*
 * Holds a static application and context, both null until assigned.
 */
package com.obnolio.libcore.tinker.util;

import android.app.Application;
import android.content.Context;

public class SampleApplicationContext {
    public static Application application = null;
    public static Context context = null;
}
