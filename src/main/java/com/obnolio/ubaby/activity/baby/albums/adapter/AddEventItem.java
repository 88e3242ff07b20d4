package com.obnolio.ubaby.activity.baby.albums.adapter;

/**
 * Event posted on the EventBus when an album row's tag or its add button is tapped.
 */
public class AddEventItem {
    public boolean isChecked = false;
    public int position;
    public int resId;// tag index, or -1 for the add button
}
