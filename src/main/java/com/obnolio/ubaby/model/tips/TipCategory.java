/*
 * Holds a tip category's id, title and keyword as public fields, and offers a fixed set of five
 * keywords; each call builds a new mutable HashSet, so changes by one caller never reach another.
 */
package com.obnolio.ubaby.model.tips;

import java.util.HashSet;
import java.util.Set;

public class TipCategory {
    public String id;
    public String title;
    public String keyword;

    public static Set<String> getNormalKeywords() {
        Set<String> keys = new HashSet<String>();
        keys.add("运动");
        keys.add("经期排毒");
        keys.add("经期饮食");
        keys.add("经期保健");
        keys.add("经期起居");
        return keys;
    }
}
