/*
 * Builds a horizontal row whose content area sits beside a holder of action buttons, using the
 * inherited holderWidth, which is given in dp and converted to pixels in init. Mode 1 halves that
 * width, fixes the holder size and hides the edit button; every other mode keeps both buttons.
 */
package com.obnolio.ubaby.views.components;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.obnolio.controller.views.BaseSlideView;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.R;

public class SlideView extends BaseSlideView {
    private int mode = 2;

    public SlideView(Context context) {
        super(context);
        init();
    }

    public SlideView(Context context, int mode) {
        super(context);
        if (1 == mode) {
            // Halved while still in dp, before init converts it. The parameter is what gets
            // tested, and the field is assigned before init reads it.
            holderWidth /= 2;
        }
        this.mode = mode;
        init();
    }

    public SlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @Override
    protected void init() {
        this.context = getContext();
        this.scroller = new Scroller(this.context);
        setOrientation(LinearLayout.HORIZONTAL);
        View.inflate(this.context, R.layout.activity_listview_delete_slide_view_merge, this);
        this.contentView = (LinearLayout) findViewById(R.id.view_content);
        this.holderView = (RelativeLayout) findViewById(R.id.holder);
        // holderWidth is replaced by its pixel value; for example, 80 dp at density 2 becomes 160.
        this.holderWidth = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) holderWidth, getResources().getDisplayMetrics()));
        if (mode == 1) {
            // In mode 1 the holder view is fixed at 60 by 72 dp, whatever holderWidth holds.
            this.holderView.setLayoutParams(new LinearLayout.LayoutParams(MiscUtils.dpToPx((float) 60), MiscUtils.dpToPx((float) 72)));
            TextView edit = (TextView) findViewById(R.id.edit);
            edit.setVisibility(View.GONE);
        }
    }

    /**
     * Both buttons get the same text, including the edit button that mode 1 hides.
     */
    @Override
    public void setButtonText(CharSequence text) {
        ((TextView) findViewById(R.id.delete)).setText(text);
        ((TextView) findViewById(R.id.edit)).setText(text);
    }
}
