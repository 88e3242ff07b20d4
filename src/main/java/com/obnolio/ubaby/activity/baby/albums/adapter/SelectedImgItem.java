/*
 * Records one picture's selection: its photo id, indexes and checked flag.
 */
package com.obnolio.ubaby.activity.baby.albums.adapter;

import java.io.Serializable;

public class SelectedImgItem implements Serializable {
    public String photoId;
    /**
     * Both indexes default to -1 until set.
     */
    public int index = -1;
    public int position = -1;
    public boolean isChecked = false;
}
