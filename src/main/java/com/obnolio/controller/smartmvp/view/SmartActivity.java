/*
 * Binds a presenter to the activity's lifecycle. The constructor prepares a factory from the class
 * annotation, and getPresenter creates the presenter lazily on first call. onCreate attaches it
 * with the state saved under its own key, onResume and onPause give and take back the view, and
 * onDestroy tears down the delegate, then the presenter. Every later callback acts only when the
 * presenter or delegate is non-null, so an activity with neither an annotation nor a factory runs
 * without one.
 */
package com.obnolio.controller.smartmvp.view;

import android.content.Intent;
import android.os.Bundle;

import com.obnolio.controller.smartmvp.presenters.RequiresPresenter;
import com.obnolio.controller.smartmvp.presenters.SmartPresenter;
import com.obnolio.libcore.activity.BaseActivity;

/**
 * An activity with a presenter: the one its @RequiresPresenter names, or the one its presenter
 * factory makes. The presenter is created with the activity, holds it as view while it is
 * resumed, and is destroyed with the activity. A lifecycle delegate the presenter offers
 * gets the activity's lifecycle too.
 */
public abstract class SmartActivity<P extends SmartPresenter> extends BaseActivity implements ViewWithPresenter<P> {
    /**
     * Key under which the presenter's own state bundle is nested in the activity's saved state, so
     * its keys can't clash with the activity's.
     */
    private static final String PRESENTER_STATE = "smart_presenter_state";

    private PresenterFactory<P> presenterFactory;
    private P presenter;
    private ActivityLifeCycleDelegate lifeCycleDelegate;

    public SmartActivity() {
        // Read in the constructor, so a factory exists before onCreate; a factory set later with
        // setPresenterFactory replaces it, but only until the presenter has been created.
        final RequiresPresenter annotation = getClass().getAnnotation(RequiresPresenter.class);
        if (annotation != null) {
            presenterFactory = new PresenterFactory<P>() {
                @SuppressWarnings("unchecked")
                @Override
                public P createPresenter() {
                    try {
                        return (P) annotation.value().newInstance();
                    } catch (Exception e) {
                        // A presenter class without an accessible no-argument constructor fails
                        // here as a RuntimeException when the presenter is first requested.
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
        // The first call creates the presenter, and later calls return the same one until
        // onDestroy clears it; with no factory it stays null.
        if (presenter == null && presenterFactory != null) {
            presenter = presenterFactory.createPresenter();
        }
        return presenter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        P p = getPresenter();
        if (p != null) {
            // On a fresh start there is no saved state, so the presenter is created with null.
            Bundle state = savedInstanceState == null ? null : savedInstanceState.getBundle(PRESENTER_STATE);
            lifeCycleDelegate = p.attachActivity(this, state);
            if (lifeCycleDelegate != null) {
                // The delegate gets the whole activity bundle, not the presenter's nested one.
                lifeCycleDelegate.onCreate(savedInstanceState);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (presenter != null) {
            // Runs after super.onResume, so the presenter gets a resumed view; dropView in onPause
            // ends this window.
            presenter.takeView(this);
        }
        if (lifeCycleDelegate != null) {
            lifeCycleDelegate.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pause runs in reverse order of resume: the delegate first, then the view is dropped.
        if (lifeCycleDelegate != null) {
            lifeCycleDelegate.onPause();
        }
        if (presenter != null) {
            presenter.dropView();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (presenter != null) {
            Bundle state = new Bundle();
            presenter.save(state);
            // Written before the delegate saves, into the same outState bundle.
            outState.putBundle(PRESENTER_STATE, state);
        }
        if (lifeCycleDelegate != null) {
            lifeCycleDelegate.onSaveInstanceState(outState);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (lifeCycleDelegate != null) {
            lifeCycleDelegate.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (lifeCycleDelegate != null) {
            lifeCycleDelegate.onDestroy();
            // Both are nulled so no later callback reaches them; a later getPresenter call would
            // create a new presenter.
            lifeCycleDelegate = null;
        }
        if (presenter != null) {
            presenter.destroy();
            presenter = null;
        }
    }
}
