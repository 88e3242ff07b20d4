/*
 * Shows a tall guide image sized to the screen width, and the back button closes the screen.
 */
package com.obnolio.ubaby.activity.baby.albums;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obnolio.libcore.util.Misc;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;

public class AlbumLabelGuideActivity extends Main implements
		View.OnClickListener {
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		findViewById(R.id.backBtn).setOnClickListener(this);
		int screenW = Misc.getScreenWidth();
		
		// 图片按宽750、高3000的比例显示
		ImageView iv1 = (ImageView) findViewById(R.id.iv1);
		ViewGroup.LayoutParams params = iv1.getLayoutParams();
		// The height keeps the 750:3000 ratio. For example, a 1080 px wide screen gives
		// 1080*3000/750 = 4320 px, and multiplying before dividing keeps the integer result exact.
		params.height = (screenW*3000/750);
		
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.backBtn) {
			finish();
		}

	}

}
