/*
 * Wires a presenter to window attachment in the same way SmartActivity does to its lifecycle.
 * Attaching creates the presenter lazily and hands it the view. Detaching drops the view, destroys
 * the presenter and forgets it, so the next attach starts with a new one. No saved state passes
 * through.
 */
package com.obnolio.controller.smartmvp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.obnolio.controller.smartmvp.presenters.Presenter;
import com.obnolio.controller.smartmvp.presenters.RequiresPresenter;

/**
 * A layout with a presenter: the one its @RequiresPresenter names, or the one its presenter
 * factory makes. The presenter holds the layout as view while it is attached to a window and is
 * destroyed when the layout leaves it.
 */
public class SmartLayout<P extends Presenter> extends LinearLayout implements ViewWithPresenter<P> {

    private PresenterFactory<P> presenterFactory;
    private P presenter;

    public SmartLayout(Context context) {
        this(context, null);
    }

    public SmartLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Looked up in the constructor, so a factory set afterwards replaces the annotation's
        // until the presenter exists.
        final RequiresPresenter annotation = getClass().getAnnotation(RequiresPresenter.class);
        if (annotation != null) {
            presenterFactory = new PresenterFactory<P>() {
                @SuppressWarnings("unchecked")
                @Override
                public P createPresenter() {
                    try {
                        return (P) annotation.value().newInstance();
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }
            };
        }
    }

    @Override
    public void setPresenterFactory(PresenterFactory<P> presenterFactory) {
        this.presenterFactory = presenterFactory;
    }

    @Override
    public PresenterFactory<P> getPresenterFactory() {
        return presenterFactory;
    }

    @Override
    public P getPresenter() {
        if (presenter == null && presenterFactory != null) {
            presenter = presenterFactory.createPresenter();
        }
        return presenter;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        P p = getPresenter();
        // In the layout editor the presenter is still created by getPresenter but never takes the
        // view.
        if (p != null && !isInEditMode()) {
            p.takeView(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (presenter != null) {
            // The view is dropped before destroy; after this, detaching again does nothing until
            // an attach creates a new presenter.
            presenter.dropView();
            presenter.destroy();
            presenter = null;
        }
    }
}
