/*
 * Plain data holder carrying a name and an int icon through getters and setters, plus public
 * target, link and id fields that callers read and write directly.
 */
package com.obnolio.ubaby.testassistant;

public class SmallLammyBeen {

    private String smallLammyName;

    private int smallLammyIcon;

    /**
     * Starts at zero until a caller assigns another value.
     */
    public int targetAct = 0;

    public String linkUrl;

    public int id;



    public String getSmallLammyName() {
        return smallLammyName;
    }

    public void setsmallLammyName(String smallLammyName) {
        this.smallLammyName = smallLammyName;
    }

    public int getSmallLammyIcon() {
        return smallLammyIcon;
    }

    public void setSmallLammyIcon(int smallLammyIcon) {
        this.smallLammyIcon = smallLammyIcon;
    }
}
