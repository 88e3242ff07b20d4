/*
 * Keeps a view's height equal to the bottom edge of the window's visible display frame, so the
 * view shrinks when the soft keyboard covers the lower part of the window. attach registers a
 * global layout listener, and that listener holds the helper, so callers keep no reference.
 */
package com.obnolio.controller.utils;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

public class KeyboardAdjustHelper {
    private int lastHeight;

    private View target;
    private ViewGroup.LayoutParams layoutParams;

    public static void attach(View v) {
        new KeyboardAdjustHelper(v);
    }

    private KeyboardAdjustHelper(View v) {
        // A null view registers nothing.
        if (v != null) {
            target = v;
            target.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            adjustHeight();
                        }
                    });
            layoutParams = target.getLayoutParams();
        }
    }

    private void adjustHeight() {
        int height = visibleFrameBottom();
        // Acting only on a change stops the requestLayout from relaying out in a loop; e.g. bottom
        // 1920 then 1100 sets the height to 1100 once.
        if (height != lastHeight) {
            layoutParams.height = height;
            target.requestLayout();

            lastHeight = height;
        }
    }

    private int visibleFrameBottom() {
        Rect r = new Rect();
        target.getWindowVisibleDisplayFrame(r);
        return r.bottom;
    }
}
