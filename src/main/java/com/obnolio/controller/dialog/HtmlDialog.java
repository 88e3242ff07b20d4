/*
 * A BaseDialog with its own layout whose title is rendered from HTML markup. Its top and bottom
 * layouts are switched by the splitLayout and topLayoutVisible flags. Constructors set the title
 * or a custom view, the message, the positive label and these flags. initTitle then picks which of
 * the top layout and the bottom button layout is visible. initButtons binds the positive listener,
 * a second negative button, and a third button that falls back to the positive listener. Message
 * centring defaults to true.
 */
package com.obnolio.controller.dialog;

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
import com.obnolio.libcore.libui.dialog.BaseDialog;

public class HtmlDialog extends BaseDialog {
	private boolean showTitle;
	/**
	 * Defaults to true, unlike ConfirmDialog. When false, initMessage sets left gravity; when
	 * true, initMessageGravity centres the text.
	 */
	private boolean centerMessage=true;
    /**
     * Selects the top or bottom layout in initTitle. When false, the top layout is always shown
     * and the bottom hidden.
     */
    private boolean splitLayout;
    /**
     * Read only when splitLayout is true; changed through setTopLayoutVisible.
     */
    private boolean topLayoutVisible = false;

	/**
	 * The two base constructors leave showTitle false. onPrepare then hides the title, and
	 * initTitle removes the title and bottom layouts.
	 */
	public HtmlDialog(Context context, int theme) {
		super(context, theme);
	}

	public HtmlDialog(Context context) {
		this(context, R.style.lib_core_ui_dialog);
	}

	/**
	 * @param context
	 * @param loggedContent
	 * @param content
	 * @param splitLayout
	 */
	public HtmlDialog(Context context, View loggedContent, String content, boolean splitLayout) {
		// When loggedContent is non-null it replaces the text panel. Outside touch is enabled and
		// no title text is set.
		this(context);
		super.setCustomView(loggedContent);
        this.splitLayout = splitLayout;
        this.showTitle = true;
		super.setDialogMessage(content); //对话框内容
		super.setOutsideTouchable(true);
	}

	/**
	 * Html类型的dialog
	 * @param context
	 * @param content
	 * @param htmlTitle 标题栏html
	 */
	public HtmlDialog(Context context, String content, String htmlTitle) {
		// htmlTitle is markup that initTitle passes through Html.fromHtml. With splitLayout false,
		// the top layout shows and the bottom button layout is hidden.
		this(context);
		super.setDialogTitle(htmlTitle);
        this.splitLayout = false; //单按钮样式
		this.showTitle = true;
		super.setDialogMessage(content);
	}

	public HtmlDialog(Context context, String content, String htmlTitle,boolean centerMessage) {
		this(context);
		super.setDialogTitle(htmlTitle);		
        this.splitLayout = false; //单按钮样式
		this.showTitle = true;
		this.centerMessage=centerMessage;
		super.setDialogMessage(content);
	}

    /**
     *
     * @param context
     * @param content html
     * @param htmlTitle
     * @param centerMessage
     * @param hasPositiveButton 对应splitLayout
     */
    public HtmlDialog(Context context, String content, String htmlTitle, boolean centerMessage, boolean hasPositiveButton) {
		// hasPositiveButton is stored as splitLayout, so true makes initTitle choose the layout by
		// topLayoutVisible.
		this(context);
		super.setDialogTitle(htmlTitle);		
        this.splitLayout = hasPositiveButton;
		this.showTitle = true;
		this.centerMessage = centerMessage;
        super.setDialogMessage(content); //html
	}

	public HtmlDialog(Context context, View loggedContent, String content, String positiveText) {
		// Sets splitLayout to true with a positive label. With topLayoutVisible still false, the
		// bottom layout is the one shown.
		this(context);
		super.setCustomView(loggedContent);	
		super.setPositiveButtonText(positiveText);
        this.splitLayout = true;
		this.showTitle = true;
		super.setDialogMessage(content);
	}


    public void setPositiveText(final String text) {
        super.setPositiveButtonText(text);
    }

    public void setNegativeText(final String text) {
        super.setNegativeButtonText(text);
    }

    @Override
	protected void onPrepare() {
		if(!showTitle){
			super.setTitleVisible(false);
		}
	}

	@Override
	protected boolean onPositiveClick() {
		if (positiveListener!=null) {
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
		if (isMessageCentered()) {
			TextView txtMessage = (TextView) findViewById(R.id.dialog_message);
			txtMessage.setGravity(Gravity.CENTER);
		}
		
	}

	@Override
	protected int getLayoutId() {
		return R.layout.item_test;
	}

	@Override
	protected void initTitle() {
        // dialog_top and dialog_top_2 are separate containers. When showTitle is false, only
        // dialog_top_2 and the bottom are hidden, and dialog_top keeps its layout visibility.
        RelativeLayout top = (RelativeLayout) findViewById(R.id.dialog_top);
        RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.dialog_top_2);
        LinearLayout bottomLayout = (LinearLayout) findViewById(R.id.dialog_bottom); //底部按钮布局
		if(showTitle){
            TextView tv_title = (TextView) findViewById(R.id.dialog_title2); //htm布局标题
            // Html.fromHtml turns the title markup into styled text. The message in initMessage is
            // set as returned by getDialogMessage, without this parsing.
            tv_title.setText(Html.fromHtml(getDialogTitle())); //标题文本
			
			// Cases: split with topLayoutVisible shows top and hides bottom; split without it
			// hides top and shows bottom; not split shows top and hides bottom.
			if(splitLayout){
                if (topLayoutVisible) {
                    top.setVisibility(View.VISIBLE);
                    bottomLayout.setVisibility(View.GONE);
                } else {
                    top.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.VISIBLE);
                }
            } else {
                top.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.GONE);
            }
		}else{
            titleLayout.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
		}
	}

	@Override
	protected void initMessage() {
        TextView tv_message = (TextView) findViewById(R.id.dialog_message);
        tv_message.setText(getDialogMessage());
		// Pairs with initMessageGravity: false sets left gravity here, and true is centred there.
		if(!isMessageCentered()){
			tv_message.setGravity(Gravity.LEFT);
		}
	}

	@Override
	protected void initCustomView() {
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
        thirdButton = (Button) findViewById(R.id.dialog_negativebutton3);
		// The label is applied only when non-empty, but the positive listener is bound either way.
		// An empty label keeps the layout's own text and the button still confirms.
		if (positiveButtonText != null && positiveButtonText.length() > 0) {
			positiveButton.setText(positiveButtonText);
		}
        positiveButton.setOnClickListener(getPositiveClickListener());

        // dialog_negativebutton2 may be any view. It always gets the negative listener, and gets
        // text only when it is a Button and the label is non-empty.
        View buttonGroup = findViewById(R.id.dialog_negativebutton2);
        buttonGroup.setOnClickListener(getNegativeClickListener());
        if (negativeButtonText != null && negativeButtonText.length() > 0) {
            if (buttonGroup instanceof Button) {
                ((Button) buttonGroup).setText(negativeButtonText);
            }
        }

        View button3 = findViewById(R.id.dialog_negativebutton3);
        // This is the same view as thirdButton. With no negative listener it falls back to the
        // positive one, so tapping it then confirms.
        if (getNegativeClickListener() != null) {
            button3.setOnClickListener(getNegativeClickListener());
        } else {
            button3.setOnClickListener(getPositiveClickListener()); //bind positive button
        }
	}

	@Override
	protected void initBottomPanel() {
    }

    /**
     * 控制上下两个布局在splitLayout打开的情况下的显示
     */
    public void setTopLayoutVisible(boolean visible) {
        // Must be called before initTitle runs, because initTitle reads the flag when it lays out
        // the dialog.
        this.topLayoutVisible = visible;
    }
}
