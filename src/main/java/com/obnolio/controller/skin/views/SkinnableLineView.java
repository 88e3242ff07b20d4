/*
 * Keeps the resource id behind this LinearLayout subclass's background at inflation and reloads
 * the drawable from it whenever applySkin runs. The current resources and theme decide what that
 * id resolves to. Nothing else is skinned, and an id that is not positive changes nothing.
 */
package com.obnolio.controller.skin.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.obnolio.controller.R;
import com.obnolio.controller.skin.AttrIdCache;
import com.obnolio.controller.skin.Skinnable;

public class SkinnableLineView extends LinearLayout implements Skinnable {

    private AttrIdCache skinAttrs = new AttrIdCache();

    public SkinnableLineView(Context context) {
        this(context, null);
    }

    public SkinnableLineView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SkinnableLineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SkinnableView, defStyle, 0);
        skinAttrs.storeResourceIds(a, R.styleable.SkinnableView);
        // Recycling returns the pooled TypedArray, so the ids must be copied into the cache before
        // this call.
        a.recycle();
    }

    public void setSkinnable(boolean isSkinnable) {
    }

    @Override
    public void applySkin() {
        Context context = getContext();
        int index = R.styleable.SkinnableView[R.styleable.SkinnableView_android_background];
        int backgroundResId = skinAttrs.getResourceId(index);
        if (backgroundResId > 0) {
            Drawable background = ContextCompat.getDrawable(context, backgroundResId);
            // The branch picks the background setter available on the running API level, because
            // setBackground only appeared in API 16.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                setBackgroundDrawable(background);
            } else {
                setBackground(background);
            }
        }
    }

    @Override
    public boolean isSkinApplied() {
        return true;
    }
}
