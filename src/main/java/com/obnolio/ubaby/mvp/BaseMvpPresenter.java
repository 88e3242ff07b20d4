package com.obnolio.ubaby.mvp;

/**
 * MVP 中的 presenter 基类定义
 */
public interface BaseMvpPresenter {

    /**
     * Entry point that starts the presenter's first work, such as its initial load.
     */
    void start();
}
