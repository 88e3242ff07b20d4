/*
 * Date picker built from three cyclic wheels for year, month and day. Wheel indices map to dates
 * as follows: year index = year - 1900 (1900 to 2100), month index = Calendar month (0 to 11,
 * shown as 1 to 12), day index = day - 1. The year, month and day fields hold the selection. A
 * day-wheel change updates only day, while a year or month change runs syncDate, which recomputes
 * all three and rebuilds the day wheel for that month's length. showSixf picks the layout and
 * whether labels carry a year, month or day suffix string.
 */
package com.obnolio.ubaby.views.expicker;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obnolio.controller.rollingwheel.RollingWheelView;
import com.obnolio.libcore.libui.rollingwheel.adapter.NumericWheelAdapter;
import com.obnolio.libcore.libui.rollingwheel.adapter.WheelViewAdapter;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.R;

import java.util.Calendar;

public class LocalDatePicker extends FrameLayout {
    WheelViewAdapter cachedAdapter;
    /**
     * Read from styled attributes in the constructor before inflation. Calling setShowSixf later
     * does not change the inflated layout or the adapters already set; it only affects labels
     * built by later syncDate calls.
     */
    private boolean showSixf = true;
    RollingWheelView monthWheel;
    RollingWheelView yearWheel;
    RollingWheelView dayWheel;

    private int year;
    private int month;
    private int day;

    public void setShowSixf(boolean showSixf) {
        this.showSixf = showSixf;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    public LocalDatePicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray self = context.obtainStyledAttributes(attrs, R.styleable.BaseChar);
        // Index 11 of the BaseChar styleable, defaulting to true when absent.
        showSixf = self.getBoolean(11, true);
        self.recycle();

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (showSixf) {
            inflater.inflate(R.layout.ex_widget_date_picker, this, true);
        } else {
            inflater.inflate(R.layout.ex_widget_date_picker2, this, true);
        }

        Calendar calendar = Calendar.getInstance();
        monthWheel = (RollingWheelView) findViewById(R.id.month);
        yearWheel = (RollingWheelView) findViewById(R.id.year);
        dayWheel = (RollingWheelView) findViewById(R.id.day);
        monthWheel.setCyclic(true);
        yearWheel.setCyclic(true);
        dayWheel.setCyclic(true);
        monthWheel.setVisibleItems(3);
        yearWheel.setVisibleItems(3);
        dayWheel.setVisibleItems(3);

        RollingWheelView.OnChangingListener changingListener = new RollingWheelView.OnChangingListener() {

            @Override
            public void onChanged(RollingWheelView wheel, int oldValue, int newValue) {
                // A year or month change re-syncs the selected date and the day wheel; a day change
                // only reads the day, so the day wheel is not reset while it turns
                if (wheel == dayWheel) {
                    day = newValue + 1;
                } else {
                    syncDate(yearWheel, monthWheel, dayWheel);
                }
            }
        };

        // Calendar.MONTH is zero-based, so it is used directly as the wheel index; for example
        // March gives 2, displayed as 03.
        int curMonth = calendar.get(Calendar.MONTH);
        if (showSixf) {
            monthWheel.setViewAdapter(new DateNumericAdapter(getContext(), 1, 12, curMonth, "%02d" + MiscUtils.getStringResource(R.string.month)));
        } else {
            monthWheel.setViewAdapter(new DateNumericAdapter(getContext(), 1, 12, curMonth, "%02d"));
        }
        monthWheel.setCurrentItem(curMonth);
        monthWheel.setOnChangingListener(changingListener);

        int curYear = calendar.get(Calendar.YEAR);
        if (showSixf) {
            // The year wheel spans 1900 to 2100, which is 201 items; for example 2024 sits at
            // index 124.
            yearWheel.setViewAdapter(new DateNumericAdapter(getContext(), 1900, 2100, curYear - 1900, "%04d" + MiscUtils.getStringResource(R.string.year)));
        } else {
            yearWheel.setViewAdapter(new DateNumericAdapter(getContext(), 1900, 2100, curYear - 1900, "%04d"));
        }
        yearWheel.setCurrentItem(curYear - 1900);
        yearWheel.setOnChangingListener(changingListener);

        // The initial day range follows the current month's length, for example 1 to 30 in April.
        int maxDay = calendar.getActualMaximum(Calendar.DATE);
        if (showSixf) {
            dayWheel.setViewAdapter(new DateNumericAdapter(getContext(), 1, maxDay, calendar.get(Calendar.DAY_OF_MONTH) - 1, "%02d" + MiscUtils.getStringResource(R.string.day_1)));
        } else {
            dayWheel.setViewAdapter(new DateNumericAdapter(getContext(), 1, maxDay, calendar.get(Calendar.DAY_OF_MONTH) - 1, "%02d"));
        }
        dayWheel.setCurrentItem(calendar.get(Calendar.DAY_OF_MONTH) - 1);
        dayWheel.setOnChangingListener(changingListener);

        // Runs last, once all three wheels have adapters, to copy the initial selection into year,
        // month and day.
        syncDate(yearWheel, monthWheel, dayWheel);
    }

    public LocalDatePicker(Context context) {
        this(context, null);
    }

    public LocalDatePicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    void syncDate(RollingWheelView yearWheel, RollingWheelView monthWheel, RollingWheelView dayWheel) {
        Calendar calendar = Calendar.getInstance();
        year = yearWheel.getCurrentItem() + 1900;
        month = monthWheel.getCurrentItem();
        // Setting day 1 keeps the date valid for any month, so getActualMaximum returns that
        // month's length.
        calendar.set(year, month, 1);
        int maxDay = calendar.getActualMaximum(Calendar.DATE);
        // Clamps the day to the new month: with day 31 selected and the month moved to February
        // 2023, maxDay is 28 and day becomes 28.
        day = (Math.min(maxDay, dayWheel.getCurrentItem() + 1));

        cachedAdapter = dayWheel.getViewAdapter();
        cachedAdapter = null;
        // The day adapter is rebuilt each time because its range depends on maxDay; the current
        // value passed is 0, since the calendar sits on day 1.
        if (showSixf) {
            dayWheel.setViewAdapter(new DateNumericAdapter(getContext(), 1, maxDay, calendar.get(Calendar.DAY_OF_MONTH) - 1, "%02d" + MiscUtils.getStringResource(R.string.day_1)));
        } else {
            dayWheel.setViewAdapter(new DateNumericAdapter(getContext(), 1, maxDay, calendar.get(Calendar.DAY_OF_MONTH) - 1, "%02d"));
        }
        // Moves the rebuilt day wheel to the clamped day, passing true as the extra flag.
        dayWheel.setCurrentItem((day - 1), true);
    }

    /**
     * m is the zero-based Calendar month and d starts at 1. The fields are assigned directly, and
     * each wheel is moved to its index: y - 1900, m and d - 1.
     */
    public void setDate(int y, int m, int d, Object params) {
        year = y;
        day = d;
        month = m;

        yearWheel.setCurrentItem(y - 1900);
        monthWheel.setCurrentItem(m);
        dayWheel.setCurrentItem(d - 1);
    }


    /**
     * Numeric wheel adapter with text size 20 and sans-serif labels; it records the last index
     * requested through getItem.
     */
    class DateNumericAdapter extends NumericWheelAdapter {
        private int currentIndex;
        private int initialValue;

        public DateNumericAdapter(Context context, int minValue, int maxValue, int currentValue, String format) {
            super(context, minValue, maxValue, format);

            setInitialValue(currentValue);
            setTextSize(20);
        }

        @Override
        protected void configureTextView(TextView text) {
            super.configureTextView(text);
            text.setTypeface(Typeface.SANS_SERIF);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            // Stores the requested index before the parent builds or reuses the item view.
            setCurrentIndex(index);
            return super.getItem(index, cachedView, parent);
        }

        public void setInitialValue(int initialValue) {
            this.initialValue = initialValue;
        }

        public void setCurrentIndex(int index) {
            this.currentIndex = index;
        }
    }
}
