package com.obnolio.ubaby.ximalaya;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * Base of the pager fragments: onLazyLoad runs once, the first time the fragment is shown with its
 * view made, and onVisibilityChanged follows each later show and hide. loadData is the load the
 * pager asks for; loadData() is the first load of a fragment that does not override onLazyLoad.
 */
public abstract class BaseFragment extends Fragment {
    protected View rootView;
    private boolean lazyLoaded = false;
    private boolean autoLoad = false;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (autoLoad || getUserVisibleHint()) {
            dispatchLazyLoad();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Before the view exists, onActivityCreated does the first load.
        if (getView() == null) {
            return;
        }
        if (isVisibleToUser) {
            dispatchLazyLoad();
        }
        onVisibilityChanged(isVisibleToUser);
    }

    private void dispatchLazyLoad() {
        if (!lazyLoaded) {
            lazyLoaded = true;
            onLazyLoad();
        }
    }

    protected void onLazyLoad() {
        loadData();
    }

    protected void loadData() {
    }

    protected void onVisibilityChanged(boolean isVisible) {
    }

    public void refresh() {
        loadData();
    }

    /** Loads when the view is made, even when no pager shows the fragment. */
    public void setAutoLoad(boolean autoLoad) {
        this.autoLoad = autoLoad;
    }

    public void onTabResume() {
        onVisibilityChanged(true);
    }

    public void onTabPause() {
        onVisibilityChanged(false);
    }

    public void onTabStop() {
        onVisibilityChanged(false);
    }

    public void onTimeUpdate(long time) {
    }

    public void loadData(long id) {
    }

    public void onTabSelected(long position) {
    }
}
