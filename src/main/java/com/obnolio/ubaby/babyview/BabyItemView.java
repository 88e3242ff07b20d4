/*
 * A linear layout whose click handler starts the baby info activity using the view's own context.
 */
package com.obnolio.ubaby.babyview;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.obnolio.ubaby.activity.user.BabyInfoActivity;

public class BabyItemView extends LinearLayout implements View.OnClickListener{

	@Override
	public void onClick(View v) {
		// Launching from the view's context needs it to be an activity, since a plain context
		// cannot start an activity without a new-task flag.
		Intent intent=new Intent(getContext(), BabyInfoActivity.class);getContext().startActivity(intent);
		
	}

	protected BabyItemView(Context context) {
		super(context);
	}

}
