package com.obnolio.controller.pulltorefresh.nestedscrollview;

public interface IPullRefreshView {

    /**
     * Phases of a pull, from hidden through pulling, refreshing and spring-back.
     */
    public static enum State {
        GONE,
        MOVE_PULL,
        MOVE_WAIT_REFRESH,
        MOVE_REFRESH,
        MOVE_SRPINGBACK,
    }

    public void onPullDowning();

    public void onPullProgress(float progressDist, float progress);

    public void onPullHided();

    public void onPullFreeHand();

    public void onPullRefresh();
    
    public void onPullFinished();
}
