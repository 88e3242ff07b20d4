/*
 * Shows a warning dialog with a title rendered as HTML and either a text message or a
 * caller-supplied view as its body. Constructors set the title, message or view through base-class
 * setters and record hasPositive, hasTitle and alignCenter. The init hooks read these flags to
 * choose which top or bottom bar is visible and how the message is aligned. They also decide which
 * listener each of the three negative-style buttons gets. setOnlySingleBtn and the label setters
 * change state that those hooks read, so they must be called before the base class invokes them.
 */
package com.obnolio.controller.mydialog;

import android.content.Context;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnolio.controller.R;
import com.obnolio.libcore.libui.customdialog.DialogBase;

public class DialogWarn extends DialogBase {

	private boolean hasPositive;
	private boolean hasTitle;
	/**
	 * The message is centered by default; constructors that take messageCenter override this, and
	 * initDialogMessage left-aligns it when false.
	 */
	private boolean alignCenter = true;
	


	/**
	 * When hasPositive is true, this makes initDialogTitle show the top bar instead of the bottom
	 * bar.
	 */
	private boolean onlySingleBtn=false;

	public DialogWarn(Context context) {
		this(context, R.style.lib_core_ui_dialog);
	}

	public DialogWarn(Context context, int dialogThemeStyle) {
		super(context, dialogThemeStyle);
	}

	/**
	 * Message-only dialog: no positive bar, title shown, message centered.
	 */
	public DialogWarn(Context context, String title, String message) {
		this(context);
		super.setMessage(message);
		hasPositive = false;
		hasTitle = true;
		super.setTitle(title);
	}

	public DialogWarn(Context context, String title, String message, boolean messageCenter) {
		this(context);
		super.setMessage(message);
		hasPositive = false;
		hasTitle = true;
		alignCenter = messageCenter;
		super.setTitle(title);
	}

	public DialogWarn(Context context, String title, String message, boolean messageCenter, boolean hasPositive) {
		this(context);
		super.setMessage(message);
		this.hasPositive = hasPositive;
		hasTitle = true;
		alignCenter = messageCenter;
		super.setTitle(title);
	}

	/**
	 * The view-body constructors also call setCancel(true), and the caller decides whether the
	 * bottom positive bar appears.
	 */
	public DialogWarn(Context context, View contentView, String title, boolean hasPositive) {
		this(context);
		super.setView(contentView);
		this.hasPositive = hasPositive;
		hasTitle = true;
		super.setTitle(title);
		super.setCancel(true);
	}
	
	/**
	 * Same as the four-argument view constructor, plus a single-title value passed to the base
	 * class.
	 */
	public DialogWarn(Context context, View contentView, String title, boolean hasPositive,String singleTitle) {
		this(context);
		super.setView(contentView);
		super.setSingleTitle(singleTitle);
		this.hasPositive = hasPositive;
		hasTitle = true;
		super.setTitle(title);
		super.setCancel(true);
	}

	/**
	 * Custom positive label, with hasPositive forced on so the bottom bar shows.
	 */
	public DialogWarn(Context context, View contentView, String title, String buttonText) {
		this(context);
		super.setView(contentView);
		super.setNamePositiveButton(buttonText);
		hasPositive = true;
		hasTitle = true;
		super.setTitle(title);
	}


	/**
	 * Stores the label that initDialogBtnListener puts on the positive button.
	 */
	public void setButtonName(String positive){
		super.setNamePositiveButton(positive);
	}
	
	/**
	 * Stores the label that initDialogBtnListener puts on the second negative button.
	 */
	public void setNegetiveText(String negetiveText){
		super.setNameNegativeButton(negetiveText);
	}
	
	@Override
	protected boolean OnClickPositiveButton() {
		if (onSuccessListener != null) {
			onSuccessListener.onClick(this, 1);
		}
		// Always returns true to the base class, unlike DialogWap's configurable result.
		return true;
	}

	@Override
	protected void OnClickNegativeButton() {
		if (onCancelListener != null) {
			onCancelListener.onClick(this, 0);
		}
	}

	@Override
	protected boolean OnMessageCenter() {
		// Also read by setMessageCenter and initDialogMessage to decide alignment.
		return alignCenter;
	}

	/**
	 * Empty, so dismissal does no extra work here.
	 */
	@Override
	protected void onDismiss() {

	}

	@Override
	protected void onBuilding() {

		if (!hasTitle) {
			super.setHasTitle(false);
		}
	}

	@Override
	public void setMessage(String message) {
		super.setMessage(message);
	}
	/**
	 * Converts dp to pixels by display density, rounding half up for non-negative values. For
	 * example, 10 dp at density 2.75 gives 27.5 + 0.5 = 28 px.
	 */
	public int dip2px(Context context, float dpValue) {        
		final float scale = context.getResources().getDisplayMetrics().density;
	    return (int) (dpValue * scale + 0.5f);  
	}  

	@Override
	protected void setPosition(int position) {
		// The root view's bottom margin is set to position in pixels; the cast only works if the
		// root's layout params are LinearLayout ones.
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)((LinearLayout) findViewById(R.id.dialogRootView)).getLayoutParams();		    
		layoutParams.bottomMargin = position;
		((LinearLayout) findViewById(R.id.dialogRootView)).setLayoutParams(layoutParams);
	}
	@Override
	protected void setMessageCenter() {
		// Centers the message only; left alignment is handled in initDialogMessage.
		if (OnMessageCenter()) {
			((TextView) findViewById(R.id.dialog_message)).setGravity(Gravity.CENTER);
		}
	}
	@Override
	protected int setBaseUIStyle() {
		return R.layout.item_test;
	}
	@Override
	protected void initDialogTitle() {
		RelativeLayout dialog_top = (RelativeLayout) findViewById(R.id.dialog_top);
		RelativeLayout dialog_top2 = (RelativeLayout) findViewById(R.id.dialog_top_2);
		LinearLayout dialog_bottom = (LinearLayout) findViewById(R.id.dialog_bottom);
		// With a title and hasPositive, the bottom bar shows unless onlySingleBtn is set. Without
		// hasPositive, or with a single button, the top bar shows instead. With no title, the
		// second top bar and the bottom bar are both hidden.
		if (hasTitle) {
			TextView titleTextView = (TextView) findViewById(R.id.dialog_title2);
			// The title passes through Html.fromHtml, so tags in it render as formatting.
			titleTextView.setText(Html.fromHtml(getTitle()));
			if (hasPositive) {
				if(onlySingleBtn){
					dialog_top.setVisibility(View.VISIBLE);
					dialog_bottom.setVisibility(View.GONE);
				}else{
				dialog_top.setVisibility(View.GONE);
				dialog_bottom.setVisibility(View.VISIBLE);
				}
			} else {
				dialog_top.setVisibility(View.VISIBLE);
				dialog_bottom.setVisibility(View.GONE);
			}
		} else {
			dialog_top2.setVisibility(View.GONE);
			dialog_bottom.setVisibility(View.GONE);
		}
	}
	@Override
	protected void initDialogMessage() {
		TextView messageTextView = (TextView) findViewById(R.id.dialog_message);
		messageTextView.setText(getMessage());
		// Only left alignment is set here; centering comes from setMessageCenter.
		if (!OnMessageCenter()) {
			messageTextView.setGravity(Gravity.LEFT);
		} 
	}
	@Override
	protected void initDialogCustomView() {
		// A custom view replaces the content panel; with no view, the custom panel is hidden.
		if (view != null) {
			FrameLayout custom = (FrameLayout) this.findViewById(R.id.dialog_custom);
			custom.addView(view, new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT));
			findViewById(R.id.dialog_contentPanel).setVisibility(View.GONE);
		} else {
			findViewById(R.id.dialog_customPanel).setVisibility(View.GONE);
		}		
	}
	@Override
	protected void initDialogBtnListener() {
		positiveButton = (Button) findViewById(R.id.dialog_positivebutton);
		negativeButton = (Button) findViewById(R.id.dialog_negativebutton);
		dialog_negativebutton3 = (Button) findViewById(R.id.dialog_negativebutton3);

		// The listener is attached whether or not a label exists, so an unset label keeps the
		// layout's default text.
		if (namePositiveButton != null && namePositiveButton.length() > 0){
			positiveButton.setText(namePositiveButton);
		}
		positiveButton.setOnClickListener(GetPositiveButtonOnClickListener());
		

		View  cancleButton= findViewById(R.id.dialog_negativebutton2);
		
		cancleButton.setOnClickListener(GetNegativeButtonOnClickListener());
		// The second negative button always gets the negative listener; its text is replaced only
		// when it is a Button and a name is set.
		if (nameNegativeButton != null  && nameNegativeButton.length() > 0 && cancleButton instanceof Button ) {
			((Button)cancleButton).setText(nameNegativeButton);
		}
		
		View  cancleButton3= findViewById(R.id.dialog_negativebutton3);
		
		// The third negative button uses the positive listener when no negative listener exists,
		// so it then acts as a confirm button.
		if(GetNegativeButtonOnClickListener() != null){
			cancleButton3.setOnClickListener(GetNegativeButtonOnClickListener());
		}else{
			cancleButton3.setOnClickListener(GetPositiveButtonOnClickListener());
		}
	}

	@Override
	protected void initInvisibleButton() {
		
	}

	//设置只有一个按钮
	public void setOnlySingleBtn(boolean isOnlySingleBtn){
		// Read only by initDialogTitle, and only when hasPositive is true.
		this.onlySingleBtn = isOnlySingleBtn;
	}
}
