/*
 * When launched with the remind_pendingintent extra, it records a launch-reminder page event
 * through PageTracker, opens the calendar screen and finishes. Without that extra it neither
 * navigates nor finishes. In both cases it registers itself with Base on create and on resume.
 */
package com.obnolio.ubaby.activity.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.obnolio.controller.analytics.PageTracker;
import com.obnolio.dayima.v2.activity.Base;
import com.obnolio.ubaby.activity.calendar.CalendarActivity;

public class TurnToOtherActivity extends Activity{
    @Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Base.setCurrentActivity(this);
        //判断是否需要跳转到记经期
        if(getIntent().hasExtra("remind_pendingintent")){
            PageTracker.getInstance().trackPage(new String[]{getClass().getSimpleName(), PageTracker.TrackEvent.LAUNCH_REMIND_LAUNCHREMIND.toKey()});
            Intent intent = new Intent(this, CalendarActivity.class);
            startActivity(intent);
            finish();
        }
	}

    @Override
    protected void onResume() {
        super.onResume();
        Base.setCurrentActivity(this);
    }
}
