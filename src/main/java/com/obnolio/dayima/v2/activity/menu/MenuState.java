/*
 * Static fields holding a menu mode, state, text and timestamp, shared across the app.
 */
package com.obnolio.dayima.v2.activity.menu;

public class MenuState {
    public static int mode = 0;
    public static int state = 0;
    public static String text;
    public static long timeMillis;
}
