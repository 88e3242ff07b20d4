/*
 * Records which resources a button's background, background tint and text color come from when it
 * is inflated, then resolves and reapplies them each time applySkin is called. The constructor
 * stores each attribute's resource id in a per-instance AttrIdCache. applySkin reads the ids back
 * in the order background, tint, text color, and skips any id that is not positive, leaving that
 * property as it was.
 */
package com.obnolio.controller.skin.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.appcompat.R;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import com.obnolio.controller.skin.AttrIdCache;
import com.obnolio.controller.skin.Skinnable;

public class SkinnableButton extends AppCompatButton implements Skinnable {

    private AttrIdCache skinAttrs = new AttrIdCache();

    public SkinnableButton(Context context) {
        this(context, null);
    }

    public SkinnableButton(Context context, AttributeSet attrs) {
        // With no explicit style attribute, AppCompat's buttonStyle theme attribute supplies the
        // defaults, so the button keeps its themed styling.
        this(context, attrs, R.attr.buttonStyle);
    }

    public SkinnableButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The shared SkinnableView set and the button-specific set are read separately. Each
        // TypedArray is recycled before the next is obtained, because the arrays are pooled and
        // must not be used after recycling.
        TypedArray a1 = context.obtainStyledAttributes(attrs, com.obnolio.controller.R.styleable.SkinnableView, defStyle, 0);
        skinAttrs.storeResourceIds(a1, com.obnolio.controller.R.styleable.SkinnableView);
        a1.recycle();
        TypedArray a2 = context.obtainStyledAttributes(attrs, com.obnolio.controller.R.styleable.SkinnableButton, defStyle, 0);
        skinAttrs.storeResourceIds(a2, com.obnolio.controller.R.styleable.SkinnableButton);
        a2.recycle();
    }

    public void setSkinnable(boolean isSkinnable) {
    }

    @Override
    public void applySkin() {
        Context context = getContext();
        // The styleable array maps an index to the attribute's own id. That attribute id is the
        // key the cache was filled with, not the index itself.
        int index = com.obnolio.controller.R.styleable.SkinnableView[com.obnolio.controller.R.styleable.SkinnableView_android_background];
        int backgroundResId = skinAttrs.getResourceId(index);
        if (backgroundResId > 0) {
            Drawable background = ContextCompat.getDrawable(context, backgroundResId);
            setBackgroundDrawable(background);
        }

        // The tint is set after the background, so it applies to the drawable that was just
        // installed.
        int tintId = com.obnolio.controller.R.styleable.SkinnableView[com.obnolio.controller.R.styleable.SkinnableView_backgroundTint];
        int backgroundTintResId = skinAttrs.getResourceId(tintId);

        if (backgroundTintResId > 0) {
            setSupportBackgroundTintList(ContextCompat.getColorStateList(context, backgroundTintResId));
        }

        int colorIndex = com.obnolio.controller.R.styleable.SkinnableButton[com.obnolio.controller.R.styleable.SkinnableButton_android_textColor];
        int colorResId = skinAttrs.getResourceId(colorIndex);
        if (colorResId > 0) {
            ColorStateList colorStateList = ContextCompat.getColorStateList(context, colorResId);
            setTextColor(colorStateList);
        }
    }

    @Override
    public boolean isSkinApplied() {
        return true;
    }
}
