package com.obnolio.controller.smartmvp.view;

import com.obnolio.controller.smartmvp.presenters.Presenter;

/**
 * Interface to be implemented by all PresenterFactories
 * that return Presenter). Those objects can be passed to
 * the {@link ViewWithPresenter} for future creation of new
 * Presenen instances on demand.
 */
public interface PresenterFactory<P extends Presenter> {

    /**
     * Returns the newly created Presenter.
     * @return a newly created Presenter.
     */
    P createPresenter();
}
