package com.obnolio.controller.medialib.model;

import java.util.ArrayList;

/**
 * A video ad card as the index page reads it from a card's content: landing and deeplink data,
 * the video, its cover, the tracker lists of each event and the macros their urls carry.
 */
public class VideoAdModel {
    public String adId;
    public String title;
    public String linkUrl;
    public String videoUrl;
    public String coverUrl;
    public int videoAutoPlay;
    public String saleType;
    public String thirdAdId;
    /** Set to 1 when the card goes into the current page's list. */
    public int adFlag;

    public String deeplinkUrl;
    public int adType;
    public String packageName;
    public ArrayList<String> dpTrackers;

    public ArrayList<String> clickTrackers;
    public ArrayList<String> impTrackers;
    public ArrayList<String> startTrackers;
    public ArrayList<String> endTrackers;
    public ArrayList<String> autoPlayTrackers;
    public ArrayList<String> pauseTrackers;

    public String timestampMacro;
    public String startXMacro;
    public String startYMacro;
    public String endXMacro;
    public String endYMacro;
}
