/*
 * Tab index constants, with -1 meaning no valid tab.
 */
package com.obnolio.controller.citypickerview.style.cityjd;

public class JDConst {
    //tab类型
    public static final int INDEX_INVALID = -1;
    public static final int INDEX_TAB_PROVINCE = 0;
    public static final int INDEX_TAB_CITY = 1;
    public static final int INDEX_TAB_AREA = 2;
}
