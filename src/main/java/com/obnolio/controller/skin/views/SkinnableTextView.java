/*
 * Captures the resource ids behind a text view's background, background tint and text color at
 * inflation, then resolves and reapplies them in applySkin. The ids come from two attribute sets
 * into a single AttrIdCache. applySkin handles the background, then the tint, then the text color,
 * and skips each one whose id is not positive.
 */
package com.obnolio.controller.skin.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.obnolio.controller.R;
import com.obnolio.controller.skin.AttrIdCache;
import com.obnolio.controller.skin.Skinnable;

public class SkinnableTextView extends AppCompatTextView implements Skinnable {

    private AttrIdCache skinAttrs = new AttrIdCache();

    public SkinnableTextView(Context context) {
        this(context, null);
    }

    public SkinnableTextView(Context context, AttributeSet attrs) {
        // The platform textViewStyle attribute supplies defaults when none is given, matching how
        // a plain TextView is inflated.
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public SkinnableTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The general and text-specific sets are read in turn, each into the same cache. Each
        // array is recycled before the next is obtained.
        TypedArray a1 = context.obtainStyledAttributes(attrs, R.styleable.SkinnableView, defStyle, 0);
        skinAttrs.storeResourceIds(a1, R.styleable.SkinnableView);
        a1.recycle();
        TypedArray a2 = context.obtainStyledAttributes(attrs, R.styleable.SkinnableTextView, defStyle, 0);
        skinAttrs.storeResourceIds(a2, R.styleable.SkinnableTextView);
        a2.recycle();
    }

    public void setSkinnable(boolean isSkinnable) {
    }

    @Override
    public void applySkin() {
        Context context = getContext();
        // Indexing the styleable array gives the background attribute's id, which is the key that
        // was stored at inflation.
        int index = R.styleable.SkinnableView[R.styleable.SkinnableView_android_background];
        int backgroundResId = skinAttrs.getResourceId(index);
        if (backgroundResId > 0) {
            Drawable background = ContextCompat.getDrawable(context, backgroundResId);
            setBackgroundDrawable(background);
        }
        // The tint goes through AppCompat's support setter and comes after the background, so it
        // acts on the new drawable.
        int tintId = R.styleable.SkinnableView[R.styleable.SkinnableView_backgroundTint];
        int backgroundTintResId = skinAttrs.getResourceId(tintId);
        if (backgroundTintResId > 0) {
            setSupportBackgroundTintList(ContextCompat.getColorStateList(context, backgroundTintResId));
        }
        // The text color is looked up through the SkinnableTextView set, because that set declared
        // it.
        int colorIndex = R.styleable.SkinnableTextView[R.styleable.SkinnableTextView_android_textColor];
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
