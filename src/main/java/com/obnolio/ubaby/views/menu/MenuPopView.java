/*
 * A full-screen overlay that dims what lies beneath it and holds a menu panel inflated from
 * menu_pop_view, with a replaceable content area, a title line and a back button. show() and
 * hide() switch the overlay and the inner panel on or off together and record the result in the
 * public shown flag, which isShown() returns. The back button, a tap on the overlay itself and the
 * back key all call hide(). hide() also empties the title and notifies the listener set through
 * setCallBack, while show() notifies no one.
 */
package com.obnolio.ubaby.views.menu;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.R;

/**
 * 弹出窗口
 */
public class MenuPopView extends RelativeLayout {
    public boolean shown = false;
    private RelativeLayout menuView;
    private Button backButton = null;
    private OnVisibilityChangeListener listener;
    TextView titleView;

    public MenuPopView(Context context) {
        this(context, null);
    }

    public MenuPopView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Starts INVISIBLE so nothing appears until show(); after the first hide() the view is
        // GONE instead.
        setVisibility(INVISIBLE);
        // An alpha of 134 out of 255 makes the dark grey about 53% opaque, so the screen beneath
        // stays faintly visible.
        setBackgroundColor(Color.argb(134, 34, 34, 34));  //Filter the background
        LayoutInflater.from(context).inflate(R.layout.menu_pop_view, this, true);

        menuView = (RelativeLayout) this.findViewById(R.id.menuView);
        titleView=(TextView)findViewById(R.id.menu_line);
        MiscUtils.tileBackground(menuView);

        backButton = (Button) this.findViewById(R.id.menu_back_btn);
        backButton.requestFocus();
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                hide();
            }
        });

        /* Click anywhere that will be dismissed */
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                hide();
            }
        });
    }

    /**
     * Inflates with a null root, so the layout is not attached here; setContent adds it to the
     * container afterwards.
     */
    private View inflateLayout(int resource) {
        LayoutInflater layoutCreator = LayoutInflater.from(getContext());
        return layoutCreator.inflate(resource, null);
    }

    /**
     * Does nothing if viewContent is absent; otherwise it replaces whatever content the container
     * held before.
     */
    public void setContent(int resource) {
        RelativeLayout viewContainer = (RelativeLayout) findViewById(R.id.viewContent);
        if (null != viewContainer) {
            View view = inflateLayout(resource);
            viewContainer.removeAllViews();
            viewContainer.addView(view);
        }
    }

    /**
     * Android throws IllegalStateException from addView if v already has a parent, so the caller
     * must pass a detached view.
     */
    public void setContent(View v) {
        RelativeLayout viewContainer = (RelativeLayout) findViewById(R.id.viewContent);
        if (null != viewContainer) {
            viewContainer.removeAllViews();
            viewContainer.addView(v);
        }

    }


    public Button getBackButton() {
        return backButton;
    }

    /**
     * The listener is not called here, only in hide().
     */
    public void show() {
        setAnim(true);
        shown = true;

    }

    public void hide() {
        setAnim(false);
        shown = false;
        clearTitle();
        if (listener != null) {
            listener.onVisibilityChanged(shown);
        }
    }

    /**
     * Returns the flag rather than the framework's check of ancestor visibility, so an ancestor
     * that is hidden does not change the result.
     */
    @Override
    public boolean isShown() {

        return shown;
    }

    /**
     * If menuView is null, neither branch changes any visibility, yet show() and hide() still
     * update the shown flag.
     */
    private void setAnim(boolean show) {
        if (!show) {
            if (menuView != null) {
                menuView.setVisibility(GONE);
                setVisibility(GONE);
                invalidate();
            }
        } else {
            if (menuView != null) {
                setVisibility(VISIBLE);
                menuView.setVisibility(VISIBLE);
                invalidate();
            }
        }
    }

    public interface OnVisibilityChangeListener {
        void onVisibilityChanged(boolean isShown);
    }

    public void setCallBack(OnVisibilityChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret=false;
        // The back key is consumed only while the menu is shown; otherwise normal key handling
        // goes on.
        if (keyCode == KeyEvent.KEYCODE_BACK && isShown()) {

            hide();
            ret=true;
        } else {
            ret=super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    /**
     * Clears only the text and leaves the title line visible, since setTitle made it VISIBLE.
     */
    private void clearTitle(){
        TextView textView = (TextView)findViewById(R.id.menu_line);
        textView.setText("");
    }

    /**
     * 设置标题
     */
    public void setTitle(String title){
        // Returns quietly when the menu_line view was not found during construction.
        if(titleView==null){
            return;
        }
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(title);
    }
}
