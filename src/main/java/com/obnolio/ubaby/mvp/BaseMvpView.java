package com.obnolio.ubaby.mvp;

/**
 * MVP 中的 view 基类定义
 */
public interface BaseMvpView<T> {

    /**
     * Binds the view to its presenter. T is the presenter type.
     */
    void setPresenter(T presenter);
}
