/*
 * Data holder for a card's doctor entry, pairing raw start and end times with preformatted
 * strings.
 */
package com.obnolio.ubaby.views.home.bean;

public class DoctorInfo {
    public long endTime;
    public String datelineStr;
    public String formatEndTime;
    public String formatStartTime;
    public String id;
    public long startTime;
}
