/*
 * Shows a caller-supplied view inside a BaseDialog that uses the same base layout as
 * ConfirmDialog. Constructors store the view, message, button labels and flags. The overridden
 * hooks place the custom view, toggle the title row and positive button, and remove the bottom
 * panel when hideBottom is set. Unlike ConfirmDialog, it writes no message text into the layout
 * and sets no width, and onPositiveClick returns dismissOnConfirm instead of always true.
 */
package com.obnolio.controller.dialog;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnolio.controller.R;
import com.obnolio.libcore.libui.dialog.BaseDialog;

/**
 * 自定义内容视图的对话框
 */
public class CustomViewDialog extends BaseDialog {
    /**
     * Default negative label. onPrepare applies it only when showNegativeButton is true,
     * overriding any negative text set earlier.
     */
    private String cancelText = "取消";
    private boolean showNegativeButton;
    private boolean showTitle;
    /**
     * Public and read in initBottomPanel, so it must be set before that hook runs. True removes
     * the bottom panel and its divider line.
     */
    public boolean hideBottom = false;

    /**
     * dismiss after onClick?
     */
    public boolean dismissOnConfirm = true;

	public CustomViewDialog(Context context, int theme) {
		super(context, theme);
	}

	public CustomViewDialog(Context context) {
		this(context, R.style.lib_core_ui_dialog);

	}

	/**
	 * 
	 * @param context
	 * @param loggedContent
     * @param content content tips		提示内容
	 * @param confirmText
	 *            为NULL或空时不显示确认按钮
	 * @param showNegativeButton
	 * @param showTitle
	 */
	public CustomViewDialog(Context context, View loggedContent, String content, String confirmText, boolean showNegativeButton, boolean showTitle) {
		// loggedContent becomes the custom view. content is stored with setDialogMessage, but
		// initMessage in this class is empty, so it is not put on screen here.
		this(context);

        super.setCustomView(loggedContent); //表格视图
        super.setPositiveButtonText(confirmText);
		this.showNegativeButton = showNegativeButton;
		this.showTitle = showTitle;
		super.setDialogMessage(content); //提示文字
	}

    /**
     * Keeps showNegativeButton false so onPrepare keeps cancelText; dismissOnConfirm stays at its
     * default of true.
     */
    public CustomViewDialog(Context context, View loggedContent, String okText, String cancelText, String content, boolean outsideTouchable) {
        this(context);

        super.setCustomView(loggedContent);
        super.setPositiveButtonText(okText);
        this.showNegativeButton = false;
        super.setNegativeButtonText(cancelText);
        this.showTitle = true;
        super.setDialogMessage(content);
        super.setOutsideTouchable(outsideTouchable);
    }

    /**
     * Same as the previous constructor, with the dismiss-after-confirm choice passed in.
     */
    public CustomViewDialog(Context context, View loggedContent, String okText, String cancelText, String content, boolean dismissOnConfirm, boolean outsideTouchable) {
        this(context);

        super.setCustomView(loggedContent);
        super.setPositiveButtonText(okText);
        this.showNegativeButton = false;
        super.setNegativeButtonText(cancelText);
        this.showTitle = true;
        super.setDialogMessage(content);
        this.dismissOnConfirm = dismissOnConfirm;
        super.setOutsideTouchable(outsideTouchable);
	}

	@Override
    protected void onPrepare() {
        if (showNegativeButton) {
            super.setNegativeButtonText(this.cancelText);
        }
		if(!showTitle){
			super.setTitleVisible(false);
		}
	}
	
	@Override
	protected boolean onPositiveClick() {
		if(positiveListener!=null){
			positiveListener.onClick(this, 1);
		}
        // Returns the flag documented as dismiss-after-click, so false leaves the dialog open
        // after the listener gets 1.
        return dismissOnConfirm;
	}

	@Override
	protected void onNegativeClick() {
		if(negativeListener!=null){
			negativeListener.onClick(this, 0);
		}
	}

	@Override
	protected void onThirdButtonClick() {
	    // The third button closes the dialog directly, without calling any listener.
	    dismiss();
	}

	@Override
	protected boolean isMessageCentered() {
		return false;
	}

	@Override
	protected void initMessageGravity() {}

	@Override
	protected int getLayoutId() {
		return R.layout.libcore_ui_ubaby_dialog_base;
	}

	@Override
    protected void initTitle() {
		LinearLayout top = (LinearLayout)findViewById(R.id.dialog_top);
		View divid_line=findViewById(R.id.title_divid_line);
		if(showTitle){
			top.setVisibility(View.VISIBLE);
			TextView tv_title=(TextView)findViewById(R.id.dialog_title);
			tv_title.setText(getDialogTitle());
		}else{
			top.setVisibility(View.GONE);
		}
	}

	
	/**
	 * Empty, so the stored message is never written to a message view by this class.
	 */
	@Override
    protected void initMessage() {
	}

	@Override
	protected void initCustomView() {
		// Exactly one of the custom and content panels stays visible.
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
		// A null or empty label hides the positive button and shows the left and right spacers in
		// its place.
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
		//如果不需要底部panel
		if(hideBottom){
			LinearLayout bottom = (LinearLayout)findViewById(R.id.dialog_bottom);
			View buttonLine = findViewById(R.id.buttonLine);
			bottom.setVisibility(View.GONE);
			buttonLine.setVisibility(View.GONE);
		}
	}

}
