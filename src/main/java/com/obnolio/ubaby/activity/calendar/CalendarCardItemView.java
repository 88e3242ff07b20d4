/*
 * Shows one week as a row of seven day cells and reports taps on them. The constructor inflates
 * the row and puts the cell views into dayViews in a fixed order. bindWeek then fills each cell
 * from the day bean at the same index of a CalendarWeekBean, so dayViews position i must line up
 * with day bean i. A tap posts a DateFlag on the default EventBus carrying the cell index and the
 * day's dateline, plus a flag telling whether that day differs from today.
 */
package com.obnolio.ubaby.activity.calendar;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnolio.ubaby.R;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20;
import com.obnolio.ubaby.model.calendar.CalendarDayBean;
import com.obnolio.ubaby.model.calendar.CalendarWeekBean;

import java.util.ArrayList;
import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;

public class CalendarCardItemView extends LinearLayout {
    /**
     * Cell views in binding order: index 0 is the day_7 view and indexes 1 to 6 are day_1 to
     * day_6, giving seven entries for the seven day beans of a week.
     */
    public ArrayList<View> dayViews = new ArrayList<>();
    /**
     * Day of year and year of the today bean seen by the last bindWeek on this card; both stay 0
     * until a week containing today is bound to this card.
     */
    public int todayOfYear;
    public int todayYear;

    public CalendarCardItemView(Context context, AttributeSet attr) {
        super(context, attr);
        LayoutInflater.from(context).inflate(R.layout.calendar_card_item_view, this, true);
        View sunView = findViewById(R.id.day_7);
        View tuesdayView = findViewById(R.id.day_2);
        View wednesdayView = findViewById(R.id.day_3);
        View thursdayView = findViewById(R.id.day_4);
        View fridayView = findViewById(R.id.day_5);
        View saturdayView = findViewById(R.id.day_6);
        View firstDayView = findViewById(R.id.day_1);

        dayViews.add(sunView);
        dayViews.add(firstDayView);
        dayViews.add(tuesdayView);
        dayViews.add(wednesdayView);
        dayViews.add(thursdayView);
        dayViews.add(fridayView);
        dayViews.add(saturdayView);
    }

    /**
     * Rebinds every cell from weekBean, and each of the first dayViews.size() beans is read
     * without a null check. A cell's view holder is built on its first bind and read back from the
     * view tag after that.
     */
    public void bindWeek(CalendarWeekBean weekBean) {
        int size = dayViews.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                CalendarDayBean dayBean = weekBean.getmDayBeans()[i];
                View v = dayViews.get(i);
                DayHolder holder;
                if (v.getTag() == null) {
                    holder = new DayHolder();
                    holder.dayText = (TextView) v.findViewById(R.id.day);
                    holder.todayLabel = (TextView) v.findViewById(R.id.currentDay);
                    holder.recordedIcon = (ImageView) v.findViewById(R.id.isRecorded);
                    v.setTag(holder);
                } else {
                    holder = (DayHolder) v.getTag();
                }
                Calendar calendar = Calendar.getInstance();
                // getmTime is a dateline, turned into epoch seconds and then milliseconds; the
                // 1000L factor keeps the product a long.
                calendar.setTimeInMillis(CalendarLogic20.datelineToSeconds(dayBean.getmTime()) * 1000L);
                int dayOfMonth = calendar.get(Calendar.DATE);
                holder.dayText.setText("" + dayOfMonth);
                if (dayBean.isToday()) {
                    holder.todayLabel.setVisibility(VISIBLE);
                    // Stored for the click check below, which reads these fields when the tap
                    // happens, not when the cell was bound.
                    todayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
                    todayYear = calendar.get(Calendar.YEAR);
                } else {
                    holder.todayLabel.setVisibility(INVISIBLE);
                }
                if (dayBean.isRecorded()) {
                    holder.recordedIcon.setVisibility(VISIBLE);
                } else {
                    holder.recordedIcon.setVisibility(INVISIBLE);
                }
                // A checked day gets white text on the calendar_include_shape drawable; otherwise
                // the text goes back to dark on a white background, which replaces a drawable left
                // by an earlier bind of the same view.
                if (dayBean.isChecked()) {
                    holder.dayText.setTextColor(Color.WHITE);
                    holder.dayText.setBackgroundResource(R.drawable.calendar_include_shape);
                } else {
                    holder.dayText.setTextColor(0xFF333333);
                    holder.dayText.setBackgroundColor(0xFFFFFFFF);
                }
                // i is the cell's column, sent as the DateFlag count so the receiver can select
                // the same column in every week.
                final int finalDateline = i;
                int year = calendar.get(Calendar.YEAR);
                final int dayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
                final int finalYear = year;
                v.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The first DateFlag argument is false only when both day of year and year
                        // match today; the activity shows its back-to-today control for true and
                        // hides it for false.
                        if (dayOfYear != todayOfYear) {
                            EventBus.getDefault().post(new DateFlag(true, finalDateline, dayBean.getmTime()));
                        } else {
                            if (finalYear != todayYear) {
                                EventBus.getDefault().post(new DateFlag(true, finalDateline, dayBean.getmTime()));
                            } else {
                                EventBus.getDefault().post(new DateFlag(false, finalDateline, dayBean.getmTime()));
                            }
                        }

                    }
                });
            }
        }
    }

    class DayHolder {
        TextView dayText;
        TextView todayLabel;
        ImageView recordedIcon;
    }
}
