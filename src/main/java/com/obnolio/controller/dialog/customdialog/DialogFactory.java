/*
 * Builds the app's standard dialog on top of DialogBase by overriding its layout and build hooks:
 * a title row, a message, an optional custom view and zero, one or two bottom buttons. The
 * constructors record the title, message, button texts, button count and a DialogCallBack. Every
 * constructor but (Context, int) passes through the Context constructor, which also sets the
 * window to wrap its content. The hooks then read those fields: onBuilding fixes the width,
 * initDialogTitle and initDialogCustomView show or hide sections, and initDialogBtnListener wires
 * the buttons to the callback. Static helpers resize or place the window of any Dialog.
 */
package com.obnolio.controller.dialog.customdialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnolio.controller.R;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.libui.customdialog.BtnStyle;
import com.obnolio.libcore.libui.customdialog.DialogBase;
import com.obnolio.libcore.libui.customdialog.DialogCallBack;
import com.obnolio.libcore.util.Misc;

public class DialogFactory extends DialogBase {

    private Button singleButton;
    private RelativeLayout dialog_single;
    /**
     * Read by setBaseUIStyle; only the (int, boolean) constructor switches it to TYPE_MALE.
     */
    protected UISTYLE dialogType = UISTYLE.TYPE_FEMALE;
    public static enum UISTYLE {
        // 女性用户和男性用户
        TYPE_FEMALE(0), TYPE_MALE(1);
        int id;

        private UISTYLE(int id) {
            this.id = id;
        }
    }

    /**
     * Whether the title row is shown; setTitle sets it from whether the title is empty, and
     * initDialogTitle and onBuilding read it.
     */
    private boolean hasTitle = false;
    /**
     * 1 shows only the positive button and 2 shows both; any other value, including the default 0,
     * hides the whole button bar in initDialogBtnListener.
     */
    private int buttonNum;
    /**
     * Shows the separate single-button row instead of the normal bar; only the (Context,
     * DialogCallBack, boolean) constructor sets it.
     */
    private boolean isSingleButton;
    private String negetiveText = "取消";
    private String positiveText = "确定";
    private boolean hasNegative;
    /**
     * When false, onBuilding forces a 300 dp width.
     */
    private boolean isScreenWidth;

    /**
     * Receives button clicks and supplies the custom view through getLiveView.
     */
    private DialogCallBack callback;

    public DialogFactory(Context context, int dialogStyle) {
        super(context, dialogStyle);
    }
    /**
     * Uses the application-wide context from ApplicationManager, as every constructor without a
     * Context argument does.
     */
    public DialogFactory() {
        this(ApplicationManager.getInstance());
    }

    public DialogFactory(Context ctx) {
        this(ctx, R.style.lib_core_ui_dialog);

        // Only constructors that pass through here get the wrap-content window size; the (Context,
        // int) constructor skips it.
        setWindowLayoutParams();
    }

    public DialogFactory(int buttonNum) {
        this(ApplicationManager.getInstance());
        this.buttonNum = buttonNum;
    }

    public DialogFactory(DialogCallBack callBack, int buttonNum) {
        this(ApplicationManager.getInstance());
        this.callback = callBack;
        this.buttonNum = buttonNum;
    }

    public DialogFactory(int buttonNum, boolean isMale) {
        // An empty title and a null message and callback, so this dialog has no title row and no
        // callback.
        this("", null, null, buttonNum);
        if(isMale) {
            dialogType = UISTYLE.TYPE_MALE;
        }
    }

    public DialogFactory(Context ctx, DialogCallBack callBack, int buttonNum) {
        this(ctx);
        this.callback = callBack;
        this.buttonNum = buttonNum;
    }

    public DialogFactory(Context ctx, DialogCallBack callBack, int buttonNum, boolean isScreenWidth) {
        this(ctx);
        this.callback = callBack;
        this.buttonNum = buttonNum;
        this.isScreenWidth = isScreenWidth;
    }

    public DialogFactory(final String title, String message, DialogCallBack callBack, int buttonNum) {
        this(ApplicationManager.getInstance());
        this.callback = callBack;
        this.buttonNum = buttonNum;

        // super.setMessage goes to DialogBase's setter, not the override below, so the content
        // panel is left untouched; setTitle turns the title on for a non-empty title.
        super.setMessage(message);
        setTitle(title);
    }

    public DialogFactory(final String negetiveText, final String positiveText, final String title, String message, DialogCallBack callBack, int buttonNum) {
        this(ApplicationManager.getInstance());
        this.negetiveText = negetiveText;
        this.positiveText = positiveText;
        this.callback = callBack;
        this.buttonNum = buttonNum;

        super.setMessage(message);
        setTitle(title);
    }

    public DialogFactory(Context ctx, final String  title, String message, DialogCallBack callBack,
            int buttonNum) {
        this(ctx);
        this.callback = callBack;
        this.buttonNum = buttonNum;

        super.setMessage(message);
        setTitle(title);
    }

    public DialogFactory(Context ctx, DialogCallBack callBack, boolean isSingleButton) {
        this(ctx);

        // buttonNum stays 0 here, so initDialogBtnListener also hides the normal bar and only the
        // single-button row remains.
        this.hasTitle = false;
        this.callback = callBack;
        this.isSingleButton = isSingleButton;
    }

    /**
     * dialog创建的时候调用
     */
    @Override
    protected void onBuilding() {

        // At density 3.0, 300 dp becomes 900 px; see dip2px.
        if(!isScreenWidth){
            super.setWidth(dip2px(mainContext,300));
        }

        if (hasNegative) {
            super.setNameNegativeButton(negetiveText);
        }

        // Also tells DialogBase there is no title, besides initDialogTitle hiding the row.
        if (!hasTitle) {
            super.setHasTitle(false);
        }
    }

    @Override
    protected boolean OnClickPositiveButton() {
        return false;
    }

    @Override
    protected void OnClickNegativeButton() {
        // This override only notifies the callback when one is set.
        if (callback != null) {
            callback.btnCancleClickListene();
        }
    }

    @Override
    protected void onDismiss() {

    }

    /**
     * 是否将dailog的message设置为居中
     */
    @Override
    protected boolean OnMessageCenter() {
        return true;
    }

    @Override
    protected void setPosition(int positon) {

    }

    @Override
    protected void setMessageCenter() {
        // OnMessageCenter returns true in this class, so the message is centred unless a subclass
        // overrides it.
        if (OnMessageCenter()) {	// 开启居中
            TextView messageTextView= (TextView) this.findViewById(R.id.dialog_message);
            messageTextView.setGravity(Gravity.CENTER);
        }
    }

    @Override
    protected int setBaseUIStyle() {
         // Both branches give the same layout, so dialogType does not change which layout is used.
         return dialogType == UISTYLE.TYPE_MALE ? R.layout.libcore_ui_ubaby_dialog_base : R.layout.libcore_ui_ubaby_dialog_base;
    }

    @Override
    protected void initDialogTitle() {
        LinearLayout dialog_top = (LinearLayout) this.findViewById(R.id.dialog_top);
        this.findViewById(R.id.title_divid_line);
        // 是否显示标题部分
        if (hasTitle) {
            dialog_top.setVisibility(View.VISIBLE);

            TextView titleTextView= (TextView) this.findViewById(R.id.dialog_title);
            titleTextView.setText(getTitle());
        } else {
            dialog_top.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initDialogMessage() {
        TextView messageTextView = (TextView) this.findViewById(R.id.dialog_message);
        
        // The text is the message DialogBase holds from a constructor or setMessage; it is centred
        // here whatever OnMessageCenter returns.
        messageTextView.setText(getMessage());
        messageTextView.setGravity(Gravity.CENTER);
    }

    @Override
    protected void initDialogCustomView() {
        // A non-null callback's getLiveView result replaces this.view even when it is null, so a
        // view from setContentView or setLiveView is used only when there is no callback.
        if (callback != null) {
            this.view = callback.getLiveView();
        }



        if (view != null) {
            // The view fills the custom panel and the default message panel is hidden; if the
            // layout has no dialog_custom, nothing is added and the message panel stays.
            FrameLayout customPanel = (FrameLayout) this.findViewById(R.id.dialog_custom);
            if (customPanel != null) {
                customPanel.addView(view, new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT));
                // 弹出窗用自定义View替换掉的话，就隐藏系统提供的默认内容区
                this.findViewById(R.id.dialog_contentPanel).setVisibility(View.GONE);
            }
        } else {
            // 未指定自定义区域时，就隐藏系统提供的默认自定义区
            this.findViewById(R.id.dialog_customPanel).setVisibility(View.GONE);
        }
    }

    @Override
    protected void initDialogBtnListener() {
         // This mode needs a non-null callback, because the single button calls
         // btnOKOnClickListener on it without a check.
         if(isSingleButton){
             this.findViewById(R.id.dialog_single).setVisibility(View.VISIBLE);
             singleButton = (Button) this.findViewById(R.id.dialog_negativebutton3);
             this.findViewById(R.id.dialog_bottom).setVisibility(View.GONE);
             singleButton.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View v) {
                         callback.btnOKOnClickListener();
                 }
             });
         }else{
             this.findViewById(R.id.dialog_single).setVisibility(View.GONE);
             this.findViewById(R.id.dialog_bottom).setVisibility(View.VISIBLE);
         }
        // The buttons are looked up in every mode, so setButtonStyle finds them once this has run.
        positiveButton = (Button) this.findViewById(R.id.dialog_positivebutton);
        negativeButton = (Button) this.findViewById(R.id.dialog_negativebutton);

        LinearLayout positive_btn_parent = (LinearLayout) this.findViewById(R.id.dialog_positive_btn_parent);
        LinearLayout negative_btn_parent = (LinearLayout) this.findViewById(R.id.dialog_negative_btn_parent);

        // A dialog_bottom hidden in single-button mode stays hidden in branches 1 and 2, since
        // they only touch the button parents.
        if (buttonNum == 1) {
            negative_btn_parent.setVisibility(View.GONE);
            // With one button it shows positiveText, and a click goes to
            // btnSelfdefineClickListener rather than btnOKOnClickListener.
            setNamePositiveButton(positiveText);
            positiveButton.setText(namePositiveButton);
            if (callback != null) {
                positiveButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        callback.btnSelfdefineClickListener();
                    }
                });
            }
        } else if (buttonNum == 2) {
            // With two buttons only the positive button gets a listener here, and it calls
            // btnOKOnClickListener.
            setNamePositiveButton(positiveText);
            setNameNegativeButton(negetiveText);
            positiveButton.setText(namePositiveButton);
            negativeButton.setText(negetiveText);
            if (callback != null) {
                positiveButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        callback.btnOKOnClickListener();
                    }
                });
            }
        } else {
            // Any other count hides the bar, its separator line and both button parents.
            this.findViewById(R.id.dialog_bottom).setVisibility(View.GONE);
            this.findViewById(R.id.buttonLine).setVisibility(View.GONE);
            negative_btn_parent.setVisibility(View.GONE);
            positive_btn_parent.setVisibility(View.GONE);
        }

    }

    @Override
    protected void initInvisibleButton() {

    }

    /**
     * 注册回调
     *
     * @param callBack
     */
    public void setDialogCallBack(DialogCallBack callBack) {
        this.callback = callBack;
    }

    @Override
    public void setTitle(CharSequence str) {
        // An empty title turns the title off. A non-empty one is stored and turns the title on.
        if (TextUtils.isEmpty(str)) {
            hasTitle = false;
        } else {
            hasTitle = true;
            title = str.toString();
        }
    }

    @Override
    public void setTitle(String str) {
        // The cast selects the CharSequence overload; without it the call would resolve to this
        // method and recurse.
        setTitle((CharSequence) str);
    }

    public void setMessage(CharSequence str) {
        // An empty message hides the message panel through findViewById, so the dialog's layout
        // must already exist.
        if (TextUtils.isEmpty(str)) {
            // 如果没有提示内容，则隐藏消息界面
            this.findViewById(R.id.dialog_contentPanel).setVisibility(View.GONE);
        } else {
            super.setMessage(str.toString());
        }
    }

    @Override
    public void setContentView(int viewId) {
        // Ids below 1 are ignored and keep the current view; the inflated view is only stored, and
        // initDialogCustomView places it later.
        if (viewId >= 1){
            view = Misc.inflate(viewId);
        }
    }

    @Override
    public void setContentView(View view) {
        // These overrides do not call Dialog.setContentView; they only store the view, which
        // initDialogCustomView adds to the custom panel.
        this.view = view;
    }
    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        // The layout params are ignored.
        this.view = view;
    }
    public void setLiveView(View view) {
        this.view = view;
    }
    
    public void setButtonStyle(int which, BtnStyle btnStyle){
    	// which 0 styles the positive button and 2 the negative; other values do nothing, and
    	// initButtonData skips a null button.
    	if (which == 0){
    		initButtonData(positiveButton, btnStyle);
        }else if (which == 2){
        	initButtonData(negativeButton, btnStyle);
        }
    }
    
    public void setBottom(int which, BtnStyle btnStyle, View.OnClickListener listener){
    	// Unlike setButtonStyle, it looks the buttons up itself when the fields are still null, so
    	// it does not depend on initDialogBtnListener having set them.
    	if(positiveButton == null) {
    		positiveButton = (Button) this.findViewById(R.id.dialog_positivebutton);
    	}
    	if(negativeButton == null) {
    		negativeButton = (Button) this.findViewById(R.id.dialog_negativebutton);
    	}
    	
    	if (which == 0){
    		initButtonData(positiveButton, btnStyle);
    		positiveButton.setOnClickListener(listener);
        }else if (which == 2){
        	initButtonData(negativeButton, btnStyle);
        	negativeButton.setOnClickListener(listener);
        }
    }
    
    private void initButtonData(Button btn, BtnStyle btnStyle){
    	if (btn != null && btnStyle != null){
    		// An empty text keeps the button's current label.
    		if (!TextUtils.isEmpty(btnStyle.getBtnText())){
    			btn.setText(btnStyle.getBtnText());
    		}
    		// Any nonzero value is applied; 0 leaves the current colour.
    		if (btnStyle.getTextColor() != 0){
    			btn.setTextColor(btnStyle.getTextColor());
    		}
    	}
    }

    public void setBottom(int padding){}

    /**
     * 改变dialog 的宽高
     */
    private void setWindowLayoutParams() {
        // Wrap-content in both directions lets the content set the size; onBuilding may still set
        // a fixed width.
        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;

        this.getWindow().setAttributes(params);
    }

    public static void adjustWindowSize(Dialog dialog, int width, int height) {
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Only positive sizes are applied, so the negative constants MATCH_PARENT and WRAP_CONTENT
        // can't be set through this method; 0 or less keeps the current value.
        if (width > 0) {
            lp.width = width;
        }
        if (height > 0) {
            lp.height = height;
        }
        dialogWindow.setAttributes(lp);
    }

    public static void adjustWindowSize(WindowManager windowmanager, Dialog dialog, float width, float height) {
        Window dialogWindow = dialog.getWindow();
        Display d = windowmanager.getDefaultDisplay();
        WindowManager.LayoutParams p = dialogWindow.getAttributes();

        // The width fraction is applied to the display width and the height fraction to the
        // display height. On a 1080×1920 display, width 0.5 gives 540 px.
        p.width = (int) (d.getWidth() * width);
        // The cast truncates: 0.333 of 1920 is 639.36, stored as 639.
        p.height = (int) (d.getHeight() * height);
        dialogWindow.setAttributes(p);
    }

    public static void setWindowGravity(Dialog dialog, int gravity) {
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(gravity);
    }

    public int dip2px(Context context, float dipValue){
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to nearest: 3 dp at density 2.625 is 7.875, plus 0.5
        // gives 8.375, stored as 8.
        return (int)(dipValue * scale + 0.5f);
    }

}
