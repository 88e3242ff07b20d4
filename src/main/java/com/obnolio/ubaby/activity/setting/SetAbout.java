/*
 * Shows the About screen with two rows that both open UserProtocol. The "source" extra is set to
 * "terms" or "privacy" to pick the text. The activity is its own click listener and branches on
 * the tapped view's id.
 */
package com.obnolio.ubaby.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.core.UserProtocol;

/**
 * 设置-》关于界面
 *
 */
public class SetAbout extends Main implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleBar(true, MiscUtils.getStringResource(R.string.activity_setabout_title));
		findViewById(R.id.lawterms).setOnClickListener(this);
		findViewById(R.id.privacy).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Views with any other id fall through both branches and do nothing.
		int id = v.getId();
		if (id == R.id.lawterms) {
			Intent intent = new Intent(this, UserProtocol.class);
			intent.putExtra("source", "terms");
			startActivity(intent);
		} else if (id == R.id.privacy) {
			Intent intent = new Intent(this, UserProtocol.class);
			intent.putExtra("source", "privacy");
			startActivity(intent);
		}
	}
}
