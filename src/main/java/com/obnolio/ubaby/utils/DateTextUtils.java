package com.obnolio.ubaby.utils;

/**
 * BabyDateUtils under the name some screens use.
 */
public class DateTextUtils extends BabyDateUtils {
}
