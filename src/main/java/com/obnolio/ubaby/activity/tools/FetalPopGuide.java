/*
 * Shows a transparent-background popup holding a guide text over the screen's top-right area and
 * hides it again. Each showPop call inflates the layout and builds a fresh PopupWindow first, and
 * dismissPop closes only the most recently built one.
 */
package com.obnolio.ubaby.activity.tools;

import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.util.Misc;
import com.obnolio.ubaby.R;

public class FetalPopGuide {
    private TextView content;
    private PopupWindow mPopupWindow;

    private Rect mRect = new Rect();
    private final int[] mLocation = new int[2];

    private void createPop() {
        View contentView = Misc.inflate(R.layout.fetal_pop_guide);
        content = (TextView) contentView.findViewById(R.id.contentTxt);
        mPopupWindow = new PopupWindow(ApplicationManager.getContext());
        mPopupWindow.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setContentView(contentView);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);
        // A fully transparent background keeps only the layout visible, while a non-null
        // background lets outside touches dismiss the popup.
        ColorDrawable dw = new ColorDrawable(0x00000000);
        mPopupWindow.setBackgroundDrawable(dw);
        mPopupWindow.setAnimationStyle(R.style.PopupAnimation);
    }

    public void showPop(View view, String data) {
        createPop();
        // With null or empty data, the layout's own default text stays shown.
        if (!TextUtils.isEmpty(data)) {
            content.setText(data);
        }
        view.getLocationOnScreen(mLocation);
        mRect.set(mLocation[0], mLocation[1] + Misc.px2dip(30f), mLocation[0] + view.getWidth() - Misc.px2dip(33f), mLocation[1] + view.getHeight() + Misc.px2dip(10f));

        // The view only supplies the window token; placement is 24dp in from the right edge and
        // 58dp down from the top.
        mPopupWindow.showAtLocation(view, Gravity.RIGHT | Gravity.TOP, Misc.dip2px(24f), Misc.dip2px(58f));
    }

    public void dismissPop() {
        // The popup is null until showPop has run once.
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
    }
}
