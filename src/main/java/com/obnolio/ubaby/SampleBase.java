/*
 * Activity base that swaps in the new-style title bar and fills contentFrame with a layout chosen
 * by class name. onCreate runs the Base setup, collapses the title bar to zero height, then
 * inflates that layout. setTitleBar later sizes the bar to 45dp and inflates ubaby_new_title_bar,
 * whose right button finishes the activity. A LoadingDialog is created on first use and then shown
 * and hidden on demand.
 */
package com.obnolio.ubaby;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnolio.controller.dialog.LoadingDialog;
import com.obnolio.libcore.util.MiscUtils;

import java.lang.reflect.Field;
import java.util.Locale;

/**
 * Base activity with the new-style title bar and a loading dialog.
 */
public class SampleBase extends Base {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupViews();
		// Base keeps titleBarEnabled false, so this sets the bar height to 0 until setTitleBar
		// resizes it.
		this.updateTitleBarHeight();
		this.applyNightModeToView(null);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Adds the given view, or with null a layout found by class name, to contentFrame, and returns
	 * it. The lookup lowercases the simple class name with Locale.ROOT and reads that public field
	 * of R.layout. For example, FooActivity tries R.layout.fooactivity, then its superclasses'
	 * names, and stops at Activity. A Base subclass with no own layout reaches Base, whose name
	 * matches R.layout.base.
	 */
	protected View applyNightModeToView(View view) {
		ViewGroup container = (ViewGroup) findViewById(R.id.contentFrame);
		if (view == null) {
			// inflate the layout named after the class, walking up the class hierarchy
			Class<?> cls = this.getClass();
			while (true) {
				try {
					Field field = R.layout.class.getField(cls.getSimpleName().toLowerCase(Locale.ROOT));
					view = LayoutInflater.from(this).inflate(field.getInt(R.layout.class), null);
					break;
				} catch (Exception e) {
					// Each missing layout name prints a stack trace before the superclass is
					// tried.
					e.printStackTrace();
					if (!cls.equals(Activity.class)) {
						cls = cls.getSuperclass();
						continue;
					}
					break;
				}
			}
		}
		if (view != null) {
			container.addView(view);
		}
		return view;
	}

	/**
	 * Turned into a no-op, so the default Base title bar is never inflated here.
	 */
	@Override
	public void setTitleBarVisible(boolean en) {
	}

	/**
	 * Unlike Base, it is right_btn in the new bar that sets RESULT_OK and finishes the activity.
	 */
	@Override
	public void setTitleBar(boolean en, String actionBarTitle) {
		if (en) {
			FrameLayout tb = (FrameLayout) SampleBase.this.findViewById(R.id.titleBarFrame);
			tb.setVisibility(View.VISIBLE);
			ViewGroup.LayoutParams lp = tb.getLayoutParams();
			lp.height = MiscUtils.dpToPx(45.0F);
			tb.setLayoutParams(lp);
			tb.addView(MiscUtils.inflateView(R.layout.ubaby_new_title_bar));
			tb.findViewById(R.id.right_btn).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SampleBase.this.setResult(RESULT_OK);
					SampleBase.this.finish();

				}
			});
			this.setTitle(actionBarTitle);
		} else {
			FrameLayout tb = (FrameLayout) SampleBase.this.findViewById(R.id.titleBarFrame);
			tb.setVisibility(View.GONE);
		}

	}

	/**
	 * Like setTitleBar; a non-null rightCustomView is also added to right_custom_view filling it
	 * in both directions.
	 */
	public void setTitleBarWithCustomView(boolean en, String actionBarTitle, View rightCustomView) {
		if (en) {
			FrameLayout tb = (FrameLayout) SampleBase.this.findViewById(R.id.titleBarFrame);
			tb.setVisibility(View.VISIBLE);
			ViewGroup.LayoutParams lp = tb.getLayoutParams();
			lp.height = MiscUtils.dpToPx(45.0F);
			tb.setLayoutParams(lp);
			tb.addView(MiscUtils.inflateView(R.layout.ubaby_new_title_bar));
			tb.findViewById(R.id.right_btn).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SampleBase.this.setResult(RESULT_OK);
					SampleBase.this.finish();

				}
			});
			this.setTitle(actionBarTitle);
			if(rightCustomView != null){
				FrameLayout customLayout = (FrameLayout)findViewById(R.id.right_custom_view);
				ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
				customLayout.addView(rightCustomView,p);
			}
		} else {
			FrameLayout tb = (FrameLayout) SampleBase.this.findViewById(R.id.titleBarFrame);
			tb.setVisibility(View.GONE);
		}

	}


	@Override
	public void setTitle(String title) {
		// The new bar keeps its title in actionBarTitle rather than title_text.
		TextView t = (TextView) findViewById(R.id.title_root).findViewById(R.id.actionBarTitle);
		t.setText(title);
	}

	/**
	 * No-op.
	 */
	@Override
	public void setLeftButtonVisibility(int visibility) {
	}

	@Override
	public void setRightButtonVisibility(int visibility) {
		findViewById(R.id.title_root).findViewById(R.id.right_btn).setVisibility(visibility);
	}

	public void setRightButtonListener(View.OnClickListener l) {
		findViewById(R.id.title_root).findViewById(R.id.right_btn).setOnClickListener(l);
	}

	/**
	 * Only View.VISIBLE shows rightTxt. Any other value hides right_btn by that value and puts the
	 * text and listener on rightTxt2 instead; for example, GONE hides the button and shows
	 * rightTxt2.
	 */
	public void setRightTextAction(int visibility, String text, View.OnClickListener l) {
		findViewById(R.id.title_root).findViewById(R.id.right_btn).setVisibility(visibility);
		if (visibility == View.VISIBLE) {
			((TextView) findViewById(R.id.title_root).findViewById(R.id.rightTxt)).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.title_root).findViewById(R.id.rightTxt)).setText(text);
			findViewById(R.id.title_root).findViewById(R.id.rightTxt).setOnClickListener(l);
		} else {
			((TextView) findViewById(R.id.title_root).findViewById(R.id.rightTxt2)).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.title_root).findViewById(R.id.rightTxt2)).setText(text);
			findViewById(R.id.title_root).findViewById(R.id.rightTxt2).setOnClickListener(l);
		}
	}

	public void hideRightButton() {
		findViewById(R.id.title_root).findViewById(R.id.right_btn).setVisibility(View.GONE);
	}

	public ImageView getTopBarIcon() {
		return (ImageView) findViewById(R.id.title_root).findViewById(R.id.topBarTitleIcon);
	}

	public TextView getTitleTextView() {
		return (TextView) findViewById(R.id.title_root).findViewById(R.id.actionBarTitle);
	}

	private void setupViews(){

	}

	/**
	 * Created on the first showLoading and reused afterwards.
	 */
	private LoadingDialog loadingDialog;

	public void showLoading() {
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(getContext());
			loadingDialog.setMessage("正在加载中");
		}
		loadingDialog.show();
	}

	/**
	 * Safe to call before showLoading or when already hidden; it cancels only a dialog that is
	 * showing.
	 */
	public void hideLoading() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.cancel();
		}
	}

}
