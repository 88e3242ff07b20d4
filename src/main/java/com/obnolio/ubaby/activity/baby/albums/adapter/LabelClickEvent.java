/*
 * Carries one label tap over EventBus: the row position, the label index, and the prior selected
 * state.
 */
package com.obnolio.ubaby.activity.baby.albums.adapter;

public class LabelClickEvent {
    public boolean selected = false;
    public int position;
    public int index;
}
