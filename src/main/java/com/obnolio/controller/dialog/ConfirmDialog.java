/*
 * Builds a confirmation dialog on BaseDialog using the shared base layout. Each constructor stores
 * the title, message, button labels and flags through BaseDialog setters or local fields. The
 * overridden hooks read them back to fill the title row, the message text, an optional custom view
 * and the positive button, and onPrepare sets the width to 300 dp. Clicks go to the listeners held
 * by BaseDialog, with 1 passed for positive and 0 for negative.
 */
package com.obnolio.controller.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnolio.controller.R;
import com.obnolio.libcore.libui.dialog.BaseDialog;

/**
 * 带标题、内容和确认按钮的对话框
 */
public class ConfirmDialog extends BaseDialog {
	/**
	 * Default negative label. onPrepare applies it only when showNegativeButton is true, and it
	 * then replaces any negative text a constructor set.
	 */
	private String cancelText = "取消";
	private boolean showNegativeButton;
	private boolean showTitle;
	/**
	 * Returned by isMessageCentered. Only the constructor taking a center flag sets it, so the
	 * others keep the message view's layout gravity.
	 */
	private boolean centerMessage=false;

	public ConfirmDialog(Context context, int theme) {
		super(context, theme);
	}
	
	public ConfirmDialog(Context context) {
		this(context, R.style.lib_core_ui_dialog);
		
	}
	
	/**
	 * With showNegativeButton true, the negative label becomes cancelText in onPrepare. With
	 * false, no negative text is set by this constructor.
	 */
	public ConfirmDialog(Context context, String content, String dialogTitle, String confirmText, boolean showNegativeButton, boolean showTitle) {
		this(context);
		super.setDialogTitle(dialogTitle);
		super.setPositiveButtonText(confirmText);
		this.showNegativeButton = showNegativeButton;
		this.showTitle = showTitle;
		super.setDialogMessage(content);
	}

    /**
     * Keeps showNegativeButton false so onPrepare does not overwrite the given cancelText;
     * showTitle is true, so the title row is shown.
     */
    public ConfirmDialog(Context context, String content, String okText, String cancelText, String title, boolean outsideTouchable) {
	    this(context);

        super.setDialogTitle(title);
        super.setPositiveButtonText(okText);
        this.showNegativeButton = false;
        super.setNegativeButtonText(cancelText);
        this.showTitle = true;
        super.setDialogMessage(content);
        super.setOutsideTouchable(outsideTouchable);
	}

    /**
     * Same as the previous constructor, except outside touch is always enabled and the message can
     * be centred.
     */
    public ConfirmDialog(String title, String confirmText, String cancelText, String content, boolean center, Context context) {
		this(context);
		super.setDialogTitle(title);
		super.setPositiveButtonText(confirmText);
		this.showNegativeButton = false;
		super.setNegativeButtonText(cancelText);
		this.showTitle = true;
		super.setDialogMessage(content);
		super.setOutsideTouchable(true);
		this.centerMessage=center;
	}

    @Override
	protected void onPrepare() {
		// Example: 300 dp at density 2.625 gives 787.5 + 0.5 = 788 px.
		super.setDialogWidth(dpToPx(context, 300.0F));
		if(showNegativeButton){
			super.setNegativeButtonText(this.cancelText);
		}
		if(!showTitle){
			super.setTitleVisible(false);
		}
	}
	
	@Override
	protected boolean onPositiveClick() {
		// Returns true whether or not a listener is set.
		if(positiveListener!=null){
			positiveListener.onClick(this, 1);
		}
		return true;
	}

	@Override
	protected void onNegativeClick() {
		if(negativeListener!=null){
			negativeListener.onClick(this, 0);
		}
	}

	@Override
	protected boolean isMessageCentered() {
		return centerMessage;
	}

	@Override
	protected void onThirdButtonClick() {
	}

	@Override
	public void setDialogTitle(String title) {
		super.setDialogTitle(title);
	}

    @Override
    protected void initMessageGravity() {
        // Only the centred case changes gravity; otherwise the layout's own gravity stays.
        if (isMessageCentered()) {
            TextView txtMessage = (TextView) findViewById(R.id.dialog_message);
            txtMessage.setGravity(Gravity.CENTER);
        }
    }
    public int dpToPx(Context context, float dpValue) {
		// Adding 0.5 before the int cast rounds positive values to the nearest pixel: 7 dp at
		// density 1.5 is 10.5, plus 0.5 gives 11.
		final float scale = context.getResources().getDisplayMetrics().density; return (int) (dpValue * scale + 0.5f);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.libcore_ui_ubaby_dialog_base;
	}

	@Override
	protected void initTitle() {
		LinearLayout top = (LinearLayout)findViewById(R.id.dialog_top);
		View divid_line=findViewById(R.id.title_divid_line);
		// When hidden, the whole dialog_top row is GONE, so it takes no space.
		if(showTitle){
			top.setVisibility(View.VISIBLE);
			TextView tv_title=(TextView)findViewById(R.id.dialog_title);
			tv_title.setText(getDialogTitle());
		}else{
			top.setVisibility(View.GONE);
		}
	}

	
	@Override
	protected void initMessage() {
		TextView tv_message=(TextView)findViewById(R.id.dialog_message);
		tv_message.setText(getDialogMessage());
		
	}

	@Override
	protected void initCustomView() {
		// A custom view fills the dialog_custom frame and replaces the text content panel. Without
		// one, the custom panel is removed instead, so exactly one of the two panels stays.
		if (customView != null) {
			((FrameLayout) findViewById(R.id.dialog_custom)).addView(customView, new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT));
			findViewById(R.id.dialog_contentPanel).setVisibility(View.GONE);
		} else {
			findViewById(R.id.dialog_customPanel).setVisibility(View.GONE);
		}
	}

	@Override
	protected void initButtons() {
		positiveButton = (Button) findViewById(R.id.dialog_positivebutton);
		negativeButton = (Button) findViewById(R.id.dialog_negativebutton);
		// A null or empty label such as "" hides the positive button and shows both spacers. A
		// non-empty label also gets the listener from getPositiveClickListener.
		if (positiveButtonText != null && positiveButtonText.length() > 0) {
			positiveButton.setText(positiveButtonText);
            positiveButton.setOnClickListener(getPositiveClickListener());
        } else {
			positiveButton.setVisibility(View.GONE);
			findViewById(R.id.dialog_leftspacer).setVisibility(View.VISIBLE);
			findViewById(R.id.dialog_rightspacer).setVisibility(View.VISIBLE);
		}
		
	}

	@Override
	protected void initBottomPanel() {
	}

}
