package com.obnolio.controller.smartmvp.view;

import com.obnolio.controller.smartmvp.presenters.Presenter;

/**
 * Interface to be implemented by ContentViews that use Presenters
 */
public interface ViewWithPresenter<P extends Presenter> {

    /**
     * Supplies the factory from which presenter instances are created on demand.
     */
    void setPresenterFactory(PresenterFactory<P> presenterFactory);

    PresenterFactory<P> getPresenterFactory();

    P getPresenter();
}
