/*
 * ViewPager that keeps processing touches after a header card is touched but reports them as not
 * consumed. touchListener sets headerTouched when the touched card is a HomeHeaderView. The next
 * ACTION_DOWN reaching dispatchTouchEvent clears a set flag, so the override lasts until a new
 * gesture starts.
 */
package com.obnolio.ubaby.views.home;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.obnolio.ubaby.views.home.model.HomeHeaderView;

public class HomeViewPager extends ViewPager {

    private boolean headerTouched = false;

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (headerTouched) {
            super.onTouchEvent(ev);
            return false;
        } else {
            return super.onTouchEvent(ev);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Log.e("tttuuu", "HomeViewPager dispatchTouchEvent = " + ev.getAction() + " isConsumption =" + headerTouched);
        // A new gesture starts with the flag cleared, so its down event returns super's normal
        // result.
        if (headerTouched && ev.getAction() == MotionEvent.ACTION_DOWN) {
            headerTouched = false;
        }
        if (headerTouched) {
            // The pager still handles the event through super but returns false to its parent.
            super.dispatchTouchEvent(ev);
            return false;
        } else {
            return super.dispatchTouchEvent(ev);
        }


    }

    public HomeViewPager(Context context) {
        this(context, null);
    }

    public HomeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IndexPageContainer.CardTouchListener touchListener = new IndexPageContainer.CardTouchListener() {

        @Override
        public void onCardTouched(View view, MotionEvent event) {
            Log.e("tttuuu", "HomeViewPager  OnTouchListener = " + event.getAction() + " view = " + view);
            // Any touched card other than a HomeHeaderView clears the flag.
            headerTouched = view instanceof HomeHeaderView;
        }
    };

    public IndexPageContainer.CardTouchListener getTouchListener() {
        return touchListener;
    }
}
