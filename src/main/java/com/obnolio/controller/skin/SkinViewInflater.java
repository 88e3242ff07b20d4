/*
 * Picks the view class for a layout tag name. Five framework tags get Skinnable subclasses and six
 * others go to AppCompatViewInflater's create methods. Any other name returns null. When
 * inheritContext is set and a parent exists, the new view is built with the parent's context
 * instead of the one passed in.
 */
package com.obnolio.controller.skin;

import android.content.Context;
import android.support.v7.app.AppCompatViewInflater;
import android.util.AttributeSet;
import android.view.View;

import com.obnolio.controller.skin.views.SkinnableButton;
import com.obnolio.controller.skin.views.SkinnableFrameLayout;
import com.obnolio.controller.skin.views.SkinnableLinearLayout;
import com.obnolio.controller.skin.views.SkinnableRelativeLayout;
import com.obnolio.controller.skin.views.SkinnableTextView;

/**
 * Inflates the plain framework views of a layout as their Skinnable versions (and the other
 * widgets AppCompat tints as AppCompat's), so a night mode switch can restyle them.
 */
public class SkinViewInflater extends AppCompatViewInflater {

    public View createView(View parent, String name, Context context, AttributeSet attrs, boolean inheritContext,
                           boolean readAndroidTheme, boolean readAppTheme, boolean wrapContext) {
        // The parent's context carries the theme it was inflated with, so children inherit, for
        // example, an android:theme set on an ancestor.
        if (inheritContext && parent != null) {
            context = parent.getContext();
        }
        // A String switch matches with equals, so only the bare tag name counts;
        // "android.widget.TextView" or a custom view reaches default and returns null.
        switch (name) {
            case "TextView":
                return new SkinnableTextView(context, attrs);
            case "Button":
                return new SkinnableButton(context, attrs);
            case "FrameLayout":
                return new SkinnableFrameLayout(context, attrs);
            case "LinearLayout":
                return new SkinnableLinearLayout(context, attrs);
            case "RelativeLayout":
                return new SkinnableRelativeLayout(context, attrs);
            // These six get AppCompat's own widget classes rather than Skinnable ones.
            case "ImageView":
                return createImageView(context, attrs);
            case "EditText":
                return createEditText(context, attrs);
            case "ImageButton":
                return createImageButton(context, attrs);
            case "CheckBox":
                return createCheckBox(context, attrs);
            case "RadioButton":
                return createRadioButton(context, attrs);
            case "SeekBar":
                return createSeekBar(context, attrs);
            default:
                return null;
        }
    }
}
