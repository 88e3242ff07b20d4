/*
 * Sets up a screen of eleven LinearLayout event views inside a WarpLinearLayout and gives each a
 * width of one third of the screen. The show and hide buttons reveal or remove eventView3 to
 * eventView5 one at a time, with num1 as the shared count of how many are showing. Each button may
 * also call applyTheme, depending on the current night-mode bits. Tapping eventView1 starts an
 * update download dialog.
 */
package com.obnolio.ubaby.testassistant;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.updateapk.ApkDownloadLauncher;
import com.obnolio.ubaby.logic.fetal.ContractionLogic;
import com.obnolio.ubaby.views.components.WarpLinearLayout;

public class WarpLinearActivity extends Main implements OnClickListener {
	private WarpLinearLayout warpLayout;
	/**
	 * All eleven receive the computed width; after setup, only eventView1 and eventView3 to
	 * eventView5 get further handling.
	 */
	private LinearLayout eventView1,eventView2,eventView3,eventView4,eventView5,
	eventView6,eventView7,eventView8,eventView9,eventView10,eventView11;
	private Button showButton, hideButton;
	private int itemWidth;
	/**
	 * Counts how many of eventView3, eventView4 and eventView5 have been revealed, from 0 to 3;
	 * show raises it and hide lowers it.
	 */
	private int num1=0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		warpLayout = (WarpLinearLayout) findViewById(R.id.warpLinearLayout);
		 eventView1 = (LinearLayout) findViewById(R.id.eventView1);
		 eventView2 = (LinearLayout) findViewById(R.id.eventView2);
		 eventView3 = (LinearLayout) findViewById(R.id.eventView3);
		 eventView4 = (LinearLayout) findViewById(R.id.eventView4);
		 eventView5 = (LinearLayout) findViewById(R.id.eventView5);
		 eventView6 = (LinearLayout) findViewById(R.id.eventView6);
		 eventView7 = (LinearLayout) findViewById(R.id.eventView7);
		 eventView8 = (LinearLayout) findViewById(R.id.eventView8);
		 eventView9 = (LinearLayout) findViewById(R.id.eventView9);
		 eventView10 = (LinearLayout) findViewById(R.id.eventView10);
		 eventView11 = (LinearLayout) findViewById(R.id.eventView11);

		// Computed from 0 dp, so no padding is taken off the screen width.
		int padding = MiscUtils.dpToPx(2 * 0);
		
		// Integer division into three columns, e.g. a 1080 px wide screen gives 360 px per view.
		itemWidth = (MiscUtils.getScreenWidth() - padding) / 3;
		ViewGroup.LayoutParams layoutParam1 = eventView1.getLayoutParams();
		ViewGroup.LayoutParams layoutParam2 = eventView2.getLayoutParams();
		ViewGroup.LayoutParams layoutParam3 = eventView3.getLayoutParams();
		ViewGroup.LayoutParams layoutParam4 = eventView4.getLayoutParams();
		ViewGroup.LayoutParams layoutParam5 = eventView5.getLayoutParams();
		ViewGroup.LayoutParams layoutParam6 = eventView6.getLayoutParams();
		ViewGroup.LayoutParams layoutParam7 = eventView7.getLayoutParams();
		ViewGroup.LayoutParams layoutParam8 = eventView8.getLayoutParams();
		ViewGroup.LayoutParams layoutParam9 = eventView9.getLayoutParams();
		ViewGroup.LayoutParams layoutParam10 = eventView10.getLayoutParams();
		ViewGroup.LayoutParams layoutParam11 = eventView11.getLayoutParams();
		// Each view's existing params object is edited in place, and the new width applies when
		// the view is next measured.
		layoutParam1.width=itemWidth;
		layoutParam2.width=itemWidth;
		layoutParam3.width=itemWidth;
		layoutParam4.width=itemWidth;
		layoutParam5.width=itemWidth;
		layoutParam6.width=itemWidth;
		layoutParam7.width=itemWidth;
		layoutParam8.width=itemWidth;
		layoutParam9.width=itemWidth;
		layoutParam10.width=itemWidth;
		layoutParam11.width=itemWidth;
		

		showButton = (Button) findViewById(R.id.btn);
		hideButton = (Button) findViewById(R.id.hide);

		showButton.setOnClickListener(this);
		hideButton.setOnClickListener(this);
		
		
		eventView1.setOnClickListener(this);
		// Logs the size of the list returned by loadRecentContractions(2).
		Log.e("tag_uc","list = "+ContractionLogic.loadRecentContractions(2).size());
	}

	@Override
	public void onClick(View v) {
		int i = v.getId();
		if (i == R.id.btn) {

			// Masks uiMode down to its night-mode bits before comparing.
			int uiMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
			switch (uiMode) {
			case Configuration.UI_MODE_NIGHT_NO:
				// Show applies theme 2 only when night mode is off; the undefined case does
				// nothing.
				applyTheme(2);
				break;
			case Configuration.UI_MODE_NIGHT_UNDEFINED:
					
			    break;
			}
			// Reveals the next hidden view in order: num1 0 shows eventView3, 1 shows eventView4
			// and 2 shows eventView5; at 3, further taps change nothing.
			if (num1<=2) {
				if (num1==0) {
					eventView3.setVisibility(View.VISIBLE);
				} else if (num1==1) {
					eventView4.setVisibility(View.VISIBLE);
				} else if (num1==2) {
					eventView5.setVisibility(View.VISIBLE);
				}
				num1++;
				// Asks the wrapping layout to remeasure so the newly visible view gets placed.
				warpLayout.invalidate();
				warpLayout.requestLayout();
			}
		} else if (i == R.id.hide) {

			int uiMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
			switch (uiMode) {
			case Configuration.UI_MODE_NIGHT_NO:
				break;

			case Configuration.UI_MODE_NIGHT_YES:
				// Hide applies theme 1 only when night mode is on.
				applyTheme(1);
				break;
			case Configuration.UI_MODE_NIGHT_UNDEFINED:
				break;
			}
			// Removes views in the reverse of the order they were shown, e.g. num1 3 hides
			// eventView5 and then drops to 2.
			if (num1 == 1) {
				eventView3.setVisibility(View.GONE);
			} else if (num1 == 2) {
				eventView4.setVisibility(View.GONE);
			} else if (num1 == 3) {
				eventView5.setVisibility(View.GONE);
			}else {
				// At 0 nothing is showing, so the counter stays unchanged and no relayout is
				// requested.
				return;
			}

			num1--;
			// A GONE view frees its space, so the layout must be measured again.
			warpLayout.requestLayout();

		} else if (i == R.id.eventView1) {
			showUpdateDialog();
		}
	}

	private void showUpdateDialog() {
		String url = "https://api.example/update/android";

		// Builds the download launcher from this activity with fixed text, passes setForce(true),
		// and starts the download flow at once.
		new ApkDownloadLauncher.DownloadApkBuilder(this)
				.setUrl(url)
				.setTitle("版本更新啦")
				.setMessage("1. 很牛逼\n2. 很厉害\n3. 吊炸天")
				.setAppName("示例应用")
				.setDescription("生得漂亮")
				.setForce(true)
				.build()
				.startDownload();
	}

	
}
