/*
 * Registers itself with Base, then forwards straight to the home page with the notice marker and a
 * from value of 8, and finishes itself.
 */
package com.obnolio.ubaby.activity.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.obnolio.dayima.v2.activity.Base;
import com.obnolio.ubaby.activity.HomePageActivity;

public class TurnToMessageActivity2 extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        Base.setCurrentActivity(this);
		Intent it = new Intent();
		it.setClass(this, HomePageActivity.class);
		it.putExtra("notice", "notice");
		it.putExtra("from", 8);
		startActivity(it);
		finish();
	}

    @Override
    protected void onResume() {
        super.onResume();
        Base.setCurrentActivity(this);
    }
}
