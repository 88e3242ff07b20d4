/*
 * Plain mutable holder of three public strings, with no logic or validation.
 */
package com.obnolio.ubaby.activity.course;

public class AskDomain {
    public String title;
    public String showStatus;
    public String linkUrl;
}
