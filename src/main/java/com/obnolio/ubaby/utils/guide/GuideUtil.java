package com.obnolio.ubaby.utils.guide;

/**
 * GuideHelper under the name the launcher uses.
 */
public class GuideUtil extends GuideHelper {
}
