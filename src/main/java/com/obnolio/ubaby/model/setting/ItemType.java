/*
 * Distinct int constants from 0 to 8 that name kinds of setting items; as compile-time ints they
 * can serve as switch case labels.
 */
package com.obnolio.ubaby.model.setting;

public class ItemType {
    public static final int Title = 0;
    public static final int Normal = 1;
    public static final int Short_line = 2;
    public static final int Long_line = 3;
    public static final int Switch = 4;
    public static final int Exit = 5;
    public static final int Icon = 6;
    public static final int Image = 7;
    public static final int Other = 8;
}
