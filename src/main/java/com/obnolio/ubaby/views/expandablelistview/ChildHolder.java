/*
 * Base holder for one child row: the constructor builds the row view through createView and stores
 * the holder as the view's tag, so the adapter can recover the holder from a recycled view and
 * call bindData again.
 */
package com.obnolio.ubaby.views.expandablelistview;

import android.view.View;

import java.util.List;

/**
 * Description: 子视图配置项，对应Child View中的ViewHolder模式
 **/

public abstract class ChildHolder<T> {
    /**
     * 子视图itemView
     *
     */
    private View itemView;

    public abstract View createView();

    public abstract void bindData(List<T> data, int childPosition);

    /**
     * createView runs inside this constructor, before any subclass field initializers, so subclass
     * implementations must not rely on their own fields.
     */
    public ChildHolder() {
        this.itemView = createView();
        itemView.setTag(this);
    }

    public View getView() {
        return itemView;
    }

    protected <T extends View> T findView(View view, int id) {
        return (T) view.findViewById(id);
    }
}
