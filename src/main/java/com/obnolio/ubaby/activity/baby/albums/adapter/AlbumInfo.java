/*
 * Holds one album entry's dates, text, cover, pictures and labels, and sorts entries by timestamp
 * with the newest first. The constructor starts both lists empty and viewType at 0, so callers can
 * add to them directly.
 */
package com.obnolio.ubaby.activity.baby.albums.adapter;

import android.support.annotation.NonNull;

import com.obnolio.dayima.v2.model.PictureItem;

import java.util.ArrayList;

public class AlbumInfo implements Comparable {
    public String date;
    public Long timestamp;
    public String description;
    public String ownerName;
    public String subtitle;
    public long timeMillis;
    public long dateMillis;
    /**
     * year*10000 + month*100 + day of dateMillis.
     */
    public long dayKey;
    public String coverUrl;
    public ArrayList<PictureItem> pictures;
    public int viewType;
    public ArrayList<AlbumLabel> labels;

    public AlbumInfo() {
        pictures = new ArrayList<>();
        viewType = 0;
        labels = new ArrayList<>();
    }

    @Override
    public int compareTo(@NonNull Object o) {
        return compareByDate((AlbumInfo) o);
    }

    /**
     * Reverses Long order: a timestamp of 200 against 100 gives -1, so it sorts first. Both
     * timestamps must be non-null, or compareTo throws NullPointerException.
     */
    public int compareByDate(@NonNull AlbumInfo o) {
        int r = 0;
        r = timestamp.compareTo(o.timestamp);
        if (r > 0) {
            return -1;
        } else if (r < 0) {
            return 1;
        }
        return 0;
    }
}
