/*
 * Mutable holder for one doctor parsed from a question response, plus UI flags that start
 * available, unselected and collapsed.
 */
package com.obnolio.ubaby.activity.doctor;

import android.view.View;

public class DoctorItem {

    public String name;
    public String doctorId;
    public String title;
    public String conversationId;
    public String matchId;
    public String image;
    public View view;

    public boolean available = true;
    public boolean selected = false;
    public boolean expanded = false;
}
