/*
 * Serializable selection record, with index and position starting at -1 before any selection.
 */
package com.obnolio.ubaby.activity.baby.albums.adapter;

import java.io.Serializable;

public class SelectionState implements Serializable {
    public int selectedIndex = -1;
    public int selectedPosition = -1;
    public boolean checked = false;
    public String value;
}
