package com.obnolio.controller.smartmvp.view;

/**
 * Interface to be implemented by Activity implementing
 * {@link SmartActivity} so they can return
 * an instance of {@link ActivityLifeCycleDelegate}
 *
 */
public interface ActivityLifeCycleDelegateProvider {

    /**
     * Returns an instance of a new {@link ActivityLifeCycleDelegate}
     * @param smartActivity the {@link SmartActivity} that wants a delegate
     * @return the new instance of {@link ActivityLifeCycleDelegate}
     */
    ActivityLifeCycleDelegate createActivityLifeCycleDelegate(SmartActivity smartActivity);
}
