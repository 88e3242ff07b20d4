/*
 * Commands that ItemStore's notify methods hand to observers; each apply calls one state method of
 * the given PullToRefreshRecycleView.
 */
package com.obnolio.controller.pulltorecycer;

public interface RefreshAction {
    /**
     * Takes the view to act on as an argument, so the actions hold no state and ItemStore makes a
     * new one per notification.
     */
    public void apply(PullToRefreshRecycleView view);

    public static class ReloadAction implements RefreshAction {
        @Override
        public void apply(PullToRefreshRecycleView view) {
            view.onReload();
        }
    }

    public static class EmptyAction implements RefreshAction {

        @Override
        public void apply(PullToRefreshRecycleView view) {
            view.onEmpty();
        }
    }

    /**
     * Sent by notifyEmptyMore; calls onEmptyMore.
     */
    public static class FailAction implements RefreshAction {
        @Override
        public void apply(PullToRefreshRecycleView view) {
            view.onEmptyMore();
        }
    }

    /**
     * Sent by notifyNoMore; calls onNoMore.
     */
    public static class ScrollAction implements RefreshAction {
        @Override
        public void apply(PullToRefreshRecycleView view) {
            view.onNoMore();
        }
    }

    public static class DoneAction implements RefreshAction {

        @Override
        public void apply(PullToRefreshRecycleView view) {
            view.onDone();
        }
    }

    public static class LoadAction implements RefreshAction {
        @Override
        public void apply(PullToRefreshRecycleView view) {
            view.onLoad();
        }
    }
}
