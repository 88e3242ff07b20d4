/*
 * Declares read access to an item's id, title, status, timestamp and display order.
 */
package com.obnolio.ubaby.views;

public interface ItemView {
    public int getId();

    public String getTitle();

    public int getStatus();

    public long getDateline();

    public int getDisplayorder();

}
