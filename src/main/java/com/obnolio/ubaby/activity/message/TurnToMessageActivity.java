/*
 * Acts as a trampoline with no UI. It registers itself through Base.setCurrentActivity, then
 * forwards to the live home screen when a broadId extra is present, and otherwise to the message
 * center with the notice and from extras. It finishes itself right after starting the target.
 */
package com.obnolio.ubaby.activity.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.obnolio.dayima.v2.activity.Base;
import com.obnolio.ubaby.activity.live.LiveHomeActivity;

public class TurnToMessageActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Base.setCurrentActivity(this);
		Intent it = new Intent();
		Intent getIt = getIntent();
		if(getIt.hasExtra("broadId")){
			it.putExtra("broadId", getIt.getStringExtra("broadId"));
			it.setClass(this, LiveHomeActivity.class);
		}else{
			it.putExtra("notice", "notice");
			it.putExtra("from", 8);
			it.setClass(this, MessageCenterActivity.class);
		}
		startActivity(it);
		finish();
	}

    @Override
    protected void onResume() {
        super.onResume();
        Base.setCurrentActivity(this);
    }
}
