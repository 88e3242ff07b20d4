/*
 * Public-field holder for a text and its time text.
 */
package com.obnolio.ubaby.views.home.bean;

public class Summary {
    public String text;
    public String timeText;
}
