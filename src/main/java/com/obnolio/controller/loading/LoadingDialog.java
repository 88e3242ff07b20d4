/*
 * Shows a themed dialog with a message and an icon while work runs. Each setter stores its value
 * in a field and applies it at once if the views exist. onCreate applies whatever was stored
 * before the views were inflated, so setters can be called before or after the first show. show
 * restarts the icon's view animation and cancel clears it. An icon that is an AnimationDrawable
 * has its frames started whenever it is applied, whatever animationEnabled says.
 */
package com.obnolio.controller.loading;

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

public class LoadingDialog extends Dialog
{
    /**
     * Null until onCreate inflates the layout; the setters use this null check to tell whether
     * values must wait for onCreate.
     */
    private TextView messageView;

    private ImageView iconView;

    /**
     * Set by setMessage(CharSequence); in onCreate it wins over messageResId whenever it is
     * non-null.
     */
    private CharSequence message = null;

    /**
     * Zero means no resource was given, so onCreate keeps the layout's own text.
     */
    private int messageResId = 0;

    /**
     * Zero means the layout's own icon is kept.
     */
    private int iconResId = 0;

    /**
     * Zero is treated as unset, so onCreate leaves the layout's colour; only a view that already
     * exists can be given zero through setTextColor.
     */
    private int textColor = 0;

    /**
     * Controls only the view animation loaded from R.anim. It is read in onCreate and show, so
     * changing it does not stop an animation already running.
     */
    private boolean animationEnabled = true;

    public LoadingDialog(Context context) {
        // Uses the library's own loading-dialog theme.
        this(context, R.style.lib_core_ui_loading_dialog);
    }

    public LoadingDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lib_core_ui_loading_dialog);

        // On API 23 and above the window draws its own system bar backgrounds, drops the
        // translucent status flag, asks for dark status-bar icons and hides navigation in sticky
        // immersive mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }

        // These lookups must come before the stored values below are applied.
        messageView = (TextView) findViewById(R.id.lib_core_ui_tv_calendar_loading);
        iconView = (ImageView) findViewById(R.id.lib_core_ui_iv_calendar_loading);

        //设置内容文案
        if (message != null)
        {
            messageView.setText(message);
        }
        else
        {
            // The resource text is used only when no CharSequence was stored. After onCreate,
            // whichever setter is called last decides the text.
            if (messageResId != 0)
            {
                messageView.setText(messageResId);
            }
        }

        //设置加载与图片
        if (iconResId != 0)
        {
            iconView.setImageResource(iconResId);
            // Frame animations do not run by themselves after setImageResource, so they are
            // started here.
            if (iconView.getDrawable() instanceof AnimationDrawable)
            {
                ((AnimationDrawable) iconView.getDrawable()).start();
            }
        }

        //设置字体颜色
        if (textColor != 0)
        {
            messageView.setTextColor(textColor);
        }

        // On the first show this is where the animation starts, because show's own call found
        // iconView still null.
        if (iconView != null && animationEnabled)
        {
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.lib_core_ui_loading_animation);
            iconView.startAnimation(animation);
        }
    }

    /**
     * A fresh Animation is loaded on each call, so each show restarts the effect from the start.
     */
    public void startLoadingAnimation()
    {
        if (iconView != null && animationEnabled)
        {
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.lib_core_ui_loading_animation);
            iconView.startAnimation(animation);
        }
    }

    public void setMessage(CharSequence message)
    {
        this.message = message;

        if (messageView != null)
        {
            messageView.setText(message);
        }
    }

    public void setMessage(int messageResId)
    {
        this.messageResId = messageResId;

        if (messageView != null)
        {
            messageView.setText(messageResId);
        }
    }

    /**
     * The view animation is cleared before the image is swapped and is not restarted here; the
     * next show restarts it if it is enabled.
     */
    public void setIconResource(int iconResId)
    {
        this.iconResId = iconResId;
        if (iconView != null)
        {
            iconView.clearAnimation();
            iconView.setImageResource(iconResId);
            if (iconView.getDrawable() instanceof AnimationDrawable)
            {
                ((AnimationDrawable) iconView.getDrawable()).start();
            }
        }

    }

    public void setTextColor(int textColor)
    {
        this.textColor = textColor;
        if (messageView != null)
        {
            messageView.setTextColor(textColor);
        }
    }

    /**
     * Takes effect only at the next onCreate or show.
     */
    public void setAnimationEnabled(boolean animationEnabled)
    {
        this.animationEnabled = animationEnabled;
    }

    @Override
    public void show() {
        // Runs before super.show. On later shows the views already exist, so this restarts the
        // animation.
        startLoadingAnimation();
        super.show();
    }

    @Override
    public void cancel() {
        // The view animation is cleared only once onCreate has found iconView.
        if (iconView != null)
        {
            iconView.clearAnimation();
        }
        super.cancel();
    }
}
