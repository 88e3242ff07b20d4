/*
 * Forwards BaseFragment's lazy-load hook to onFragmentFirstVisible and its visibility hook to
 * onFragmentVisibleChange, both empty by default, so a subclass overrides only the one it needs.
 */
package com.obnolio.ubaby.ximalaya;

/**
 * BaseFragment whose hooks are named onFragmentFirstVisible and onFragmentVisibleChange.
 */
public abstract class XimaLaYaBaseFragment extends BaseFragment {

    @Override
    protected void onLazyLoad() {
        onFragmentFirstVisible();
    }

    @Override
    protected void onVisibilityChanged(boolean isVisible) {
        onFragmentVisibleChange(isVisible);
    }

    protected void onFragmentFirstVisible() {
    }

    protected void onFragmentVisibleChange(boolean isVisible) {
    }
}
