/*
 * Shows a two-step overlay chosen by the mask_flag extra and records progress in the "mask"
 * preferences. Step 1 sizes its images from the screen width; its button stores 2, finishes, and
 * relaunches this activity with flag 2. Step 2's button stores 3 and finishes. Any other flag
 * finishes at once, and the back key is swallowed, so each step closes only through its button.
 */
package com.obnolio.ubaby.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;

public class MaskActivity extends Main{

	/**
	 * Kept as a field so the click listeners can write the stored flag after onCreate returns.
	 */
	private SharedPreferences.Editor prefsEditor;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		SharedPreferences sp = getSharedPreferences("mask", MODE_PRIVATE);
		prefsEditor = sp.edit();
		Intent intent = getIntent();
		// With no extra the flag defaults to 1, the first step.
		final int maskFlag = intent.getIntExtra("mask_flag", 1);
		if (maskFlag == 1) {
			setContentView(R.layout.maskactivity1);
			ImageView pic1 = (ImageView) findViewById(R.id.pic_1);
			RelativeLayout.LayoutParams headParam = (RelativeLayout.LayoutParams) pic1
			.getLayoutParams();
			// Heights scale with screen width against a 720 px reference: on a 1080 px screen pic1
			// gets 1080*506/720 = 759 px and pic2 gets 1080*356/720 = 534 px.
			headParam.height = (MiscUtils.getScreenWidth() * 506 / 720);
			pic1.setLayoutParams(headParam);
			
			ImageView pic2 = (ImageView) findViewById(R.id.pic_2);
			RelativeLayout.LayoutParams headParam2 = (RelativeLayout.LayoutParams) pic2
			.getLayoutParams();
			headParam2.height = (MiscUtils.getScreenWidth() * 356 / 720);
			pic2.setLayoutParams(headParam2);
			
			// 开始使用
			float buttonImageW = MiscUtils.getScreenWidth() * 0.28333333f;
			ImageView button = (ImageView) findViewById(R.id.button);
			RelativeLayout.LayoutParams headParam3 = (RelativeLayout.LayoutParams) button
			.getLayoutParams();
			headParam3.height = (int) (buttonImageW * 108 / 204);
			headParam3.width = (int) buttonImageW;
			button.setLayoutParams( headParam3);
			
			button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The stored flag 2 is committed before the next step starts, so it is saved
					// even if this step is never shown again.
					finish();
					Intent intent = new Intent(MaskActivity.this, MaskActivity.class);
					intent.putExtra("mask_flag", 2);
					
					prefsEditor.putInt("mask_flag", 2);
					prefsEditor.commit();
					
					startActivity(intent);
				}
				
			});
			
		} else if (maskFlag == 2) {
			setContentView(R.layout.maskactivity2);
			float buttonImageW = MiscUtils.getScreenWidth() * 0.28333333f;
			ImageView button = (ImageView) findViewById(R.id.button);
			RelativeLayout.LayoutParams headParam = (RelativeLayout.LayoutParams) button
			.getLayoutParams();
			headParam.height = (int) (buttonImageW * 108 / 204);
			headParam.width = (int) buttonImageW;
			button.setLayoutParams( headParam);
			
			button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Storing 3 marks both steps as done.
					prefsEditor.putInt("mask_flag", 3);
					prefsEditor.commit();
					
					finish();
				}
				
			});
			
			ImageView pic1 = (ImageView) findViewById(R.id.pic_1);
			RelativeLayout.LayoutParams headParam2 = (RelativeLayout.LayoutParams) pic1
			.getLayoutParams();
			float pic1W = MiscUtils.getScreenWidth() * 0.32222223f;
			pic1.setLayoutParams( headParam2);
			
			ImageView pic2 = (ImageView) findViewById(R.id.pic_2);
			RelativeLayout.LayoutParams headParam3 = (RelativeLayout.LayoutParams) pic2
			.getLayoutParams();
			// pic2 is about 71.4% of the screen width, with height at a 169:514 ratio, roughly 514
			// by 169 px on a 720 px screen.
			float pic2W = MiscUtils.getScreenWidth()*0.7138889f;
			headParam3.height = (int) (pic2W * 169 / 514);
			headParam3.width = (int) pic2W;
			pic2.setLayoutParams( headParam3);
			
		} else {
			finish();
		}
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consuming the back key means the overlay can only be left through its buttons.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
