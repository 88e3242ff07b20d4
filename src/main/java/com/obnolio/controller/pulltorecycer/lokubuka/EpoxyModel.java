package com.obnolio.controller.pulltorecycer.lokubuka;

import android.view.View;

import com.obnolio.controller.visibility.item.VisibilityItem;

/**
 * One row of an EpoxyAdapter: its layout, and how it binds the view inflated from it. A hidden
 * model keeps its place in the list but shows nothing.
 */
public abstract class EpoxyModel<T extends View> implements VisibilityItem {
    private static long idCounter = -1;

    private long id;
    private boolean shown = true;

    protected EpoxyModel() {
        id = idCounter--;
    }

    public long id() {
        return id;
    }

    public EpoxyModel<T> id(long id) {
        this.id = id;
        return this;
    }

    protected abstract int getDefaultLayout();

    public final int getLayout() {
        return getDefaultLayout();
    }

    public void bind(T view) {
    }

    public void unbind(T view) {
    }

    /**
     * Called by the adapter after bind, with the row's position and view.
     */
    public void update(int position, View itemView) {
    }

    public EpoxyModel<T> show() {
        shown = true;
        return this;
    }

    public EpoxyModel<T> show(boolean show) {
        shown = show;
        return this;
    }

    public EpoxyModel<T> hide() {
        shown = false;
        return this;
    }

    public boolean isShown() {
        return shown;
    }

    public boolean shouldSaveViewState() {
        return false;
    }

    /**
     * A card that plays nothing claims no visibility, so the scroll listener never activates it.
     */
    @Override
    public int getVisibilityPercents(View view) {
        return 0;
    }

    @Override
    public void setActive(View newActiveView, int newActiveViewPosition) {
    }

    @Override
    public void deactivate(View currentView, int position) {
    }
}
