/*
 * Keeps a list of FeedFoodItemModel items in step with one CheckBox child each, at the same index
 * in both. This lets removeItem drop the item and its view together. Each tag is styled in code:
 * white text on a 0xff3cd3db fill when checked, grey text on white when not. Items in edit mode
 * get a 0xfffe6c6c border and a trailing " ×". setData rebuilds everything from scratch, and
 * addItem appends.
 */
package com.obnolio.ubaby.views.components;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;

import com.obnolio.ubaby.model.baby.FeedFoodItemModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 多行标签选择组：每个食物/症状一个可勾选的标签，排满一行后换行。
 * A tap toggles the tag (not in edit mode) and reports the index in the group's own list.
 */
public class MultiLineRadioGroup extends WarpLinearLayout {

    /**
     * Indexes here must match child view indexes; adding child views any other way would make
     * removeItem and the reported indexes point at the wrong tag.
     */
    private final List<FeedFoodItemModel> items = new ArrayList<FeedFoodItemModel>();
    private OnItemCheckListener listener;

    public interface OnItemCheckListener {
        void onItemChecked(MultiLineRadioGroup group, int index, boolean checked);

        void onItemClick(MultiLineRadioGroup group, int index);
    }

    public MultiLineRadioGroup(Context context) {
        this(context, null);
    }

    public MultiLineRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSpacing(dp(10), dp(10));
    }

    private int dp(float value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    public void setOnCheckChangedListener(OnItemCheckListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the first count items of the list.
     */
    public void setData(List<FeedFoodItemModel> data, int count) {
        clearItems();
        if (data == null) {
            return;
        }
        // Stops at whichever is smaller, count or the list size: count 5 with 3 items shows 3, and
        // a count of 0 or less shows none.
        for (int i = 0; i < count && i < data.size(); i++) {
            addItem(data.get(i));
        }
    }

    public void addItem(FeedFoodItemModel item) {
        items.add(item);
        addView(createItemView(item));
    }

    public void removeItem(int index) {
        // An out-of-range index is ignored instead of throwing.
        if (index >= 0 && index < items.size()) {
            items.remove(index);
            removeViewAt(index);
        }
    }

    public void clearItems() {
        items.clear();
        removeAllViews();
    }

    private View createItemView(final FeedFoodItemModel item) {
        final CheckBox view = new CheckBox(getContext());
        // With no button drawable, only the text and the state background remain, so the checked
        // state shows as the background colour.
        view.setButtonDrawable(null);
        view.setGravity(Gravity.CENTER);
        view.setPadding(dp(12), dp(5), dp(12), dp(5));
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        view.setText(item.isEditor ? item.recipeName + " ×" : item.recipeName);
        view.setChecked(item.isChecked);
        // The first matching state wins: checked gives white, and anything else gives 0xff666666.
        view.setTextColor(new ColorStateList(new int[][]{{android.R.attr.state_checked}, {}},
                new int[]{0xffffffff, 0xff666666}));
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{android.R.attr.state_checked}, tagShape(0xff3cd3db, 0xff3cd3db));
        background.addState(new int[]{}, tagShape(0xffffffff, item.isEditor ? 0xfffe6c6c : 0xffcccccc));
        view.setBackgroundDrawable(background);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index is looked up at tap time, so it stays right after earlier tags are
                // removed. indexOf finds the first item equal to this one.
                int index = items.indexOf(item);
                // CheckBox has already toggled itself before onClick runs, so edit mode undoes
                // that by restoring the model's state.
                if (item.isEditor) {
                    // 编辑状态下点击不改变勾选
                    view.setChecked(item.isChecked);
                } else {
                    // Outside edit mode the model follows the view, so a later setData with the
                    // same items shows the same checks.
                    item.isChecked = view.isChecked();
                    if (listener != null) {
                        listener.onItemChecked(MultiLineRadioGroup.this, index, item.isChecked);
                    }
                }
                // onItemClick fires on every tap, in edit mode too, after any onItemChecked.
                if (listener != null) {
                    listener.onItemClick(MultiLineRadioGroup.this, index);
                }
            }
        });
        return view;
    }

    private GradientDrawable tagShape(int fillColor, int strokeColor) {
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(dp(15));
        shape.setColor(fillColor);
        shape.setStroke(dp(1), strokeColor);
        return shape;
    }
}
