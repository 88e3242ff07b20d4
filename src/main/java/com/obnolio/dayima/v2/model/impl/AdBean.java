/*
 * Holds an advertisement's text, image, link and tracking data as a ReplyBean subtype whose public
 * fields callers set directly.
 */
package com.obnolio.dayima.v2.model.impl;

import java.util.List;

public class AdBean extends ReplyBean {
    private static final long serialVersionUID = -4863653290456954306L;
    public long id;
    public String title;
    public String desc;
    public String pic;
    public int adType = 0;
    public int dpAdType = 1;
    public List<String> dp_trackers; //点子数据上报地址,adid,url或deeplink

    public String linkUrl;
    public String deeplink;
    public String packageName;
    public String linktext;

    @Override
    public int getStateType() {
        // Returns the constant 4 whatever the field values are.
        return 4;
    }
}
