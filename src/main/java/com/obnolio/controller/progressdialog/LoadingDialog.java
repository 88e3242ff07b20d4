/*
 * A loading dialog that shows a text and an image, with an optional view animation on the image.
 * Setters store their value in fields and also apply it at once if the views already exist.
 * onCreate inflates the layout and replays the stored values, so setters called before the dialog
 * is first shown still take effect. show starts the animation and cancel clears it.
 */
package com.obnolio.controller.progressdialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnolio.controller.R;

public class LoadingDialog extends Dialog {
	private TextView tv_content;
	private ImageView iv_circle;
	/**
	 * Null text and zero ids or color mean "not set", and onCreate skips them.
	 */
	private CharSequence myText = null;
	private int myTextId = 0;
	private int myImgId = 0;
	private int textColor = 0;

	private boolean useAnimation = true;

	public LoadingDialog(Context context, int theme) {
		super(context, theme);
	}

	public LoadingDialog(Context context) {
		this(context, R.style.lib_core_ui_loading_dialog);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lib_core_ui_loading_dialog);

		//实现沉浸式状态栏。
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			// Light status bar icons, with the navigation bar hidden in sticky immersive mode.
			window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION );
		}

		tv_content = (TextView) findViewById(R.id.lib_core_ui_tv_calendar_loading);
		iv_circle = (ImageView) findViewById(R.id.lib_core_ui_iv_calendar_loading);

		// When both a text and a text resource id were stored, the text wins.
		if (myText != null) {
			tv_content.setText(myText);
		} else if (myTextId != 0) {
			tv_content.setText(myTextId);
		}

		if (myImgId != 0) {
			iv_circle.setImageResource(myImgId);
			// Frame animation is started only when the image resource inflates to an
			// AnimationDrawable; any other drawable is shown still.
			if(iv_circle.getDrawable() instanceof AnimationDrawable){
                final AnimationDrawable frameAnim = (AnimationDrawable) iv_circle.getDrawable();
                frameAnim.start();
            }
		}

		// A stored color of 0 is skipped here, so a fully transparent color set before creation is
		// never applied; setTitleColor after creation does apply it.
		if (textColor != 0) {
			tv_content.setTextColor(textColor);
		}

		// This view animation runs on top of any frame animation started above.
		if (iv_circle != null && useAnimation) {
			Animation push_animation = AnimationUtils.loadAnimation(
					getContext(), R.anim.lib_core_ui_loading_animation);
			iv_circle.startAnimation(push_animation);
		}
	}

	/**
	 * Does nothing before onCreate, since iv_circle is still null then.
	 */
	public void startAnimation() {
		if (iv_circle != null && useAnimation) {
			Animation push_animation = AnimationUtils.loadAnimation(
					getContext(), R.anim.lib_core_ui_loading_animation);
			iv_circle.startAnimation(push_animation);
		}
	}

	/**
	 * 设置文字
	 */
	public void setText(CharSequence text) {
		myText = text;
		if (tv_content != null) {
			tv_content.setText(text);
		}
	}

	public void setText(int resid) {
		myTextId = resid;
		if (tv_content != null) {
			tv_content.setText(resid);
		}
	}

	/**
	 * 设置图片
	 */
	public void setImage(int resid) {
		myImgId = resid;
		if (iv_circle != null) {
			// Stops the running view animation first; it is not restarted here, only by a later
			// startAnimation or show.
			iv_circle.clearAnimation();
			iv_circle.setImageResource(resid);
			if(iv_circle.getDrawable() instanceof AnimationDrawable){
                final AnimationDrawable frameAnim = (AnimationDrawable) iv_circle.getDrawable();
                frameAnim.start();
            }
		}
	}

	/**
	 * 文字颜色
	 */
	public void setTitleColor(int color) {
		textColor = color;
		if (tv_content != null) {
			tv_content.setTextColor(color);
		}
	}

	/**
	 * 使用动画
	 */
	public void setUseAnimation(boolean useAnimation) {
		// Only affects later calls to onCreate and startAnimation; an animation already running
		// keeps going.
		this.useAnimation = useAnimation;
	}

	@Override
	public void show() {
		// On the first show the views do not exist yet, so this does nothing and onCreate starts
		// the animation; on later shows it restarts it.
		startAnimation();
		super.show();
	}

	@Override
	public void cancel() {
		// Clears the view animation so it does not keep running after the dialog is gone.
		if (iv_circle != null) {
			iv_circle.clearAnimation();
		}
		super.cancel();
	}

	}
