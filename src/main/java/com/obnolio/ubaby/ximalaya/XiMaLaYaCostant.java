/*
 * Groups three public string constants as static fields of a holder class.
 */
package com.obnolio.ubaby.ximalaya;

public class XiMaLaYaCostant {
    public static final String DIMEN_RECOMMEND_TOP = "";
    public static final String DIMEN_RECOMMEND = "";
    public static final String DIMEN_CATEGORY = "";
}
