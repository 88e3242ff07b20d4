/*
 * Holds one album entry: its date key, description, pictures and tag labels. Its natural order is
 * by dateline, newest first, so sorting a list of entries puts the latest one at the top.
 */
package com.obnolio.ubaby.activity.baby.albums.adapter;

import android.support.annotation.NonNull;

import com.obnolio.dayima.v2.model.PictureItem;

import java.util.ArrayList;

public class AlbumItem implements Comparable<AlbumItem> {
    public Long dateline;
    public String createDate;
    public String id;
    public String descTxt;
    public ArrayList<PictureItem> pictures = new ArrayList<>();
    public String lintTxt;

    public long dateTime;
    public String dateTimeStr;
    public int itemType = 0;
    public ArrayList<ThemeLabelItem> imgTags = new ArrayList<>();

    @Override
    public int compareTo(@NonNull AlbumItem o) {
        // The result is inverted, so datelines 200 and 100 give -1 and the 200 entry sorts first;
        // equal datelines give 0 and keep their relative order in a stable sort.
        int result = dateline.compareTo(o.dateline);
        if (result > 0) {
            //反序 倒叙  升序为相反
            return -1;
        } else if (result < 0) {
            return 1;
        } else {
            return 0;
        }
    }
}
