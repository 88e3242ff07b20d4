/*
 * Command objects that each hand one state change to a PullToRefreshRecycleView. Every nested
 * class forwards apply to exactly one view method, so a change can be passed around as a Bridge
 * value and applied to a view later. Only SwipeConflicts carries state, the flag it passes on.
 */
package com.obnolio.controller.pulltorecycer;

public interface Bridge {

    void apply(PullToRefreshRecycleView view);

    class SwipeConflicts implements Bridge{

        private boolean enabled;

        /**
         * Package-private, so only code in this package can build it.
         */
        SwipeConflicts(boolean enabled){
            this.enabled = enabled;
        }

        @Override
        public void apply(PullToRefreshRecycleView view) {
            // Passes the flag fixed at construction, so the same instance always applies the same
            // setting.
            view.resolveSwipeConflicts(enabled);
        }
    }

    class ManualLoadMore implements Bridge{
        @Override
        public void apply(PullToRefreshRecycleView view) {
            // The load-more calls here end in "IfEnabled", and the view decides whether they act.
            view.manualLoadMoreIfEnabled();
        }
    }

    class AutoLoadMore implements Bridge{
        @Override
        public void apply(PullToRefreshRecycleView view) {
            view.autoLoadMoreIfEnabled();
        }
    }

    class ResumeLoadMore implements Bridge{
        @Override
        public void apply(PullToRefreshRecycleView view) {
            view.resumeLoadMoreIfEnabled();
        }
    }


    class LoadMoreFailed implements Bridge{
        @Override
        public void apply(PullToRefreshRecycleView view) {
            view.showLoadMoreFailedIfEnabled();
        }
    }

    class EmptyMore implements Bridge{
        @Override
        public void apply(PullToRefreshRecycleView view) {
            view.showEmptyMoreIfEnabled();
        }
    }

    class NoMore implements Bridge{
        @Override
        public void apply(PullToRefreshRecycleView view) {
            view.showNoMoreIfEnabled();
        }
    }

    class Error implements Bridge {
        @Override
        public void apply(PullToRefreshRecycleView view) {
            // The display classes from here on each show one view state and reset the status
            // through a single call on the view.
            view.displayErrorAndResetStatus();
        }
    }


    class Content implements Bridge {
        @Override
        public void apply(PullToRefreshRecycleView view) {
            view.displayContentAndResetStatus();
        }
    }


    class Empty implements Bridge {
        @Override
        public void apply(PullToRefreshRecycleView view) {
            view.displayEmptyAndResetStatus();
        }
    }


    class Loading implements Bridge {
        @Override
        public void apply(PullToRefreshRecycleView view) {
            view.displayLoadingAndResetStatus();
        }
    }
}
