package com.obnolio.ubaby.utils;

/**
 * The forum's DateUtil under this package's name.
 */
public class DateUtil extends com.obnolio.dayima.v2.util.DateUtil {
}
