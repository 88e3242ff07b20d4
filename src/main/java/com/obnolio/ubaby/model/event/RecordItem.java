/*
 * Holds one entry of a record list: a PeriodType with its id, a title, an enabled flag and icon
 * resources. Every constructor that takes a type copies the type's id into id. Unless a title is
 * passed, it also copies the type's description into itemTitle. Constructors without an iconResId
 * argument leave it at 0.
 */
package com.obnolio.ubaby.model.event;

import com.obnolio.ubaby.logic.event.PeriodData.PeriodType;

public class RecordItem {
    public PeriodType itemType;
    public long id;
    public String itemTitle;
    public boolean enable;
    public int iconResId;
    public int iconBgResId;
    public String rightDesc;

    /**
     * Leaves all fields at Java defaults: null references, 0 numbers, false flag.
     */
    public RecordItem() {
    }

    /**
     * type must not be null, because getId and getDescription are called on it at once.
     */
    public RecordItem(PeriodType type, boolean enable, int iconBg) {
        itemType = type;
        id = type.getId();
        itemTitle = type.getDescription();
        this.enable = enable;
        iconBgResId = iconBg;
    }

    public RecordItem(PeriodType type, boolean enable, int iconResId, int iconBg) {
        itemType = type;
        id = type.getId();
        itemTitle = type.getDescription();
        this.enable = enable;
        iconBgResId = iconBg;
        this.iconResId = iconResId;
    }

    public RecordItem(PeriodType type, String title, boolean enable, int iconBg) {
        itemType = type;
        id = type.getId();
        itemTitle = title;
        this.enable = enable;
        iconBgResId = iconBg;
    }

    public RecordItem(PeriodType type, String title, boolean enable, int iconResId, int iconBg) {
        itemType = type;
        id = type.getId();
        itemTitle = title;
        this.enable = enable;
        iconBgResId = iconBg;
        this.iconResId = iconResId;
    }
}
