/*
 * Message box built on BaseDialog. Constructors record the title, message, button texts, a
 * DialogListener and a button mode, and the overridden init hooks turn that state into views. The
 * title row appears only when a non-empty title was given. The body holds either the message or a
 * custom view from setContentView or the callback. buttonMode decides which buttons show and which
 * callback each one fires. Styles from setButtonConfig are applied at once if the buttons exist,
 * and again in initExtra.
 */
package com.obnolio.controller.ui.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnolio.controller.R;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.libui.dialog.BaseDialog;
import com.obnolio.libcore.libui.dialog.ButtonStyle;
import com.obnolio.libcore.libui.dialog.DialogListener;
import com.obnolio.libcore.util.MiscUtils;

/**
 * 消息框
 */
public class MessageDialog extends BaseDialog {
    /**
     * Both values lead to the same layout in getLayoutId.
     */
    protected UserType userType = UserType.TYPE_FEMALE;
    private Button singleButton;

    private boolean singleMode;
    private ButtonStyle positiveStyle;
    private ButtonStyle negativeStyle;
    /**
     * Default labels, replaced only by the six-argument constructor.
     */
    private String negativeText = "取消";
    private String positiveText = "确定";

    public void setStyle(int style) {
    }


    /**
     * value holds a numeric code for each type; only the enum constant itself is compared in this
     * class.
     */
    public enum UserType {
        TYPE_FEMALE(0), TYPE_MALE(1);

        int value;

        UserType(int v) {
            this.value = v;
        }

    }


    public MessageDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Uses the context from ApplicationManager.getInstance instead of one supplied by the caller.
     */
    public MessageDialog() {
        this(ApplicationManager.getInstance());
    }

    /**
     * Every constructor except (Context, int) passes through here, so they all get a wrap-content
     * window. The two-argument constructor leaves the window attributes as they are.
     */
    public MessageDialog(Context context) {
        this(context, R.style.lib_core_ui_dialog);
        configureWindow();
    }


    private boolean showNegative;
    private boolean compactWidth;

    /**
     * Passing compactWidth true keeps initParams from forcing the 300dp width.
     */
    public MessageDialog(Context context, DialogListener callback, int model, boolean compactWidth) {
        this(context);
        this.callback = callback;
        this.buttonMode = model;
        this.compactWidth = compactWidth;
    }

    public MessageDialog(int model) {
        this(ApplicationManager.getInstance());
        this.buttonMode = model;
    }


    public MessageDialog(String title, String msg, DialogListener callback, int model) {
        this(ApplicationManager.getInstance());
        this.callback = callback;
        this.buttonMode = model;
        super.setTitleText(title);
        // hasTitle is derived from the title, so an empty or null title hides the title row.
        this.hasTitle = !TextUtils.isEmpty(title);
        super.setMessageText(msg);
    }


    public MessageDialog(String negativeText, String positiveText, String title, String msg, DialogListener callback, int model) {
        this(ApplicationManager.getInstance());
        this.negativeText = negativeText;
        this.positiveText = positiveText;
        this.callback = callback;
        this.buttonMode = model;
        super.setTitleText(title);
        this.hasTitle = !TextUtils.isEmpty(title);
        super.setMessageText(msg);
    }


    public MessageDialog(Context context, String title, String msg, DialogListener callback, int model) {
        this(context);
        this.callback = callback;
        this.buttonMode = model;
        super.setTitleText(title);
        this.hasTitle = !TextUtils.isEmpty(title);
        super.setMessageText(msg);
    }

    private DialogListener callback;

    /**
     * A value of 1 shows only the positive button and 2 shows both. Any other value, including the
     * default 0, hides the whole button area.
     */
    private int buttonMode;


    @Override
    protected void initParams() {
        if (!compactWidth) {
            super.setDialogWidth(dpToPx(context, 300.0F));
        }

        if (showNegative) {
            super.setNegativeText(negativeText);
        }

        if (!hasTitle) {
            super.setTitleVisible(false);
        }
    }

    public int dpToPx(Context context, float dp) {
        // Adds 0.5 before truncating, so the result rounds to the nearest pixel: 300dp at density
        // 2.625 is 787.5, plus 0.5 gives 788.
        return (int) (context.getResources().getDisplayMetrics().density * dp + 0.5F);
    }

    @Override
    protected boolean isCustomStyle() {
        return false;
    }

    @Override
    protected void onDialogCancel() {
        // Forwarded to the callback only when one is set.
        if (callback != null) {
            callback.onCancel();
        }
    }

    @Override
    protected void onDialogDismiss() {

    }

    @Override
    protected boolean isMessageCentered() {
        return true;
    }

    @Override
    protected void initGravity() {
        if (isMessageCentered()) {
            TextView content = (TextView) findViewById(R.id.dialog_message);
            content.setGravity(Gravity.CENTER);
        }
    }

    @Override
    protected int getLayoutId() {
        return userType == UserType.TYPE_MALE ? R.layout.libcore_ui_ubaby_dialog_base : R.layout.libcore_ui_ubaby_dialog_base;

    }

    private boolean hasTitle = false;

    @Override
    protected void initTitle() {
        // Toggles the title row as a whole. The text comes from getTitleText, which setTitle and
        // the constructors fill.
        LinearLayout top = (LinearLayout) findViewById(R.id.dialog_top);
        findViewById(R.id.title_divid_line);
        if (hasTitle) {
            top.setVisibility(View.VISIBLE);
            TextView title = (TextView) findViewById(R.id.dialog_title);
            title.setText(getTitleText());
        } else {
            top.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initMessage() {
        TextView content = (TextView) findViewById(R.id.dialog_message);
        content.setText(getMessageText());
        content.setGravity(Gravity.CENTER);
    }

    @Override
    protected void initCustomView() {
        // When a callback is set, its createContentView result replaces any view given through
        // setContentView, even if the result is null. A custom view hides the message panel, and
        // no custom view hides the custom panel. If dialog_custom is missing, neither panel is
        // hidden.
        if (callback != null) {
            customView = callback.createContentView();
        }
        if (customView != null) {
            FrameLayout contentPanel = (FrameLayout) findViewById(R.id.dialog_custom);
            if (contentPanel != null) {
                contentPanel.addView(customView, new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT));
                //隐藏文案
                View messageView = findViewById(R.id.dialog_contentPanel);
                messageView.setVisibility(View.GONE);
            }
        } else {
            View custompanel = findViewById(R.id.dialog_customPanel);
            custompanel.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initButtons() {
        // Single mode shows the dialog_single bar, whose own button is wired to onPositiveClick,
        // and hides the normal bottom bar. Otherwise it does the reverse.
        if (singleMode) {
            View conner = findViewById(R.id.dialog_single);
            conner.setVisibility(View.VISIBLE);
            singleButton = (Button) findViewById(R.id.dialog_negativebutton3);
            View parent = findViewById(R.id.dialog_bottom);
            parent.setVisibility(View.GONE);
            singleButton.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    callback.onPositiveClick();
                }
            });
        } else {
            View conner = findViewById(R.id.dialog_single);
            conner.setVisibility(View.GONE);

            View parent = findViewById(R.id.dialog_bottom);
            parent.setVisibility(View.VISIBLE);
        }
        // The two standard buttons are looked up in both modes, so applyButton can style them
        // later.
        positiveButton = (Button) findViewById(R.id.dialog_positivebutton);
        negativeButton = (Button) findViewById(R.id.dialog_negativebutton);
        LinearLayout positiveBtnParent = (LinearLayout) findViewById(R.id.dialog_positive_btn_parent);
        LinearLayout negativeBtnParent = (LinearLayout) findViewById(R.id.dialog_negative_btn_parent);

        // In mode 1 the positive button calls onConfirm. In mode 2 it calls onPositiveClick, and
        // the negative button only gets its text here. Without a callback, neither button gets a
        // listener.
        if (buttonMode == 1) {
            negativeBtnParent.setVisibility(View.GONE);
            setPositiveText(positiveText);
            positiveButton.setText(positiveText);
            if (callback != null) {
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        callback.onConfirm();
                    }
                });
            }
        } else if (buttonMode == 2) {
            setPositiveText(positiveText);
            setNegativeText(negativeText);
            positiveButton.setText(positiveText);
            negativeButton.setText(negativeText);
            if (callback != null) {
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        callback.onPositiveClick();
                    }
                });
            }
        } else {
            // Hides both bars and both button containers, so no button area is left visible.
            findViewById(R.id.dialog_bottom).setVisibility(View.GONE);
            findViewById(R.id.buttonLine).setVisibility(View.GONE);
            negativeBtnParent.setVisibility(View.GONE);
            positiveBtnParent.setVisibility(View.GONE);
        }
    }

    /**
     * Applies the button configs set before show(), when the buttons did not exist yet.
     */
    @Override
    protected void initExtra() {
        applyButton(positiveButton, positiveStyle);
        applyButton(negativeButton, negativeStyle);
    }

    public void setCallback(DialogListener callback) {
        this.callback = callback;
    }

    @Override
    public void setTitle(CharSequence title) {
        // Keeps the text in titleText for initTitle instead of passing it on. An empty title only
        // clears hasTitle and leaves the old text in place.
        if (TextUtils.isEmpty(title)) {
            hasTitle = false;
        } else {
            hasTitle = true;
            titleText = title.toString();
        }
    }

    @Override
    public void setContentView(int viewId) {
        // These overrides do not replace the dialog's layout; they store the view that
        // initCustomView places in the custom panel. Ids below 1 are ignored.
        if (viewId >= 1) {
            customView = MiscUtils.inflateView(viewId);
        }
    }

    @Override
    public void setContentView(View v) {
        customView = v;
    }

    @Override
    public void setContentView(View v, ViewGroup.LayoutParams params) {
        // The layout params are not used.
        customView = v;
    }

    /**
     * 设置按钮的一些属性
     *
     * @param buttonType 按钮类型，0为确定按钮，2为取消按钮
     * @param style 按钮属性
     */
    public void setButtonConfig(int buttonType, ButtonStyle style) {
        // Any other buttonType is ignored. The style is stored first because applyButton does
        // nothing until the buttons exist, and initExtra then reapplies the stored style.
        if (buttonType == 0) {
            positiveStyle = style;
            applyButton(positiveButton, style);
        } else if (buttonType == 2) {
            negativeStyle = style;
            applyButton(negativeButton, style);
        }
    }

    /**
     * 为按钮设置属性
     *
     * @param button 按钮对象
     * @param style  按钮属性
     */
    private void applyButton(Button button, ButtonStyle style) {
        if (button == null || style == null) {
            return;
        }
        // Empty text keeps the button's current label.
        if (!TextUtils.isEmpty(style.getText())) {
            button.setText(style.getText());
        }
        // Any nonzero value is applied; 0 leaves the current color.
        if (style.getTextColor() != 0) {
            button.setTextColor(style.getTextColor());
        }

    }

    private void configureWindow() {
        // Makes the window wrap its content in both directions.
        WindowManager.LayoutParams param = getWindow().getAttributes();
        param.width = WindowManager.LayoutParams.WRAP_CONTENT;
        param.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(param);
    }

}
