/*
 * Base presenter that holds a reference to its view plus protected no-op hooks for subclasses.
 * Callers drive it through create, takeView, dropView, save and destroy, which forward to the
 * hooks. The view is set by takeView or onCreateView and cleared by dropView. destroy notifies
 * registered listeners and clears the activity delegate provider.
 */
package com.obnolio.controller.smartmvp.presenters;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import com.obnolio.controller.smartmvp.view.ActivityLifeCycleDelegate;
import com.obnolio.controller.smartmvp.view.ActivityLifeCycleDelegateProvider;
import com.obnolio.controller.smartmvp.view.SmartActivity;

import java.util.concurrent.CopyOnWriteArrayList;

public class Presenter<ViewType> {

	/**
	 * Returns the view itself when it is an Activity, or a support Fragment's activity, which may
	 * be null while the fragment is detached. It throws when the view is neither, including when
	 * it is null.
	 */
	protected Activity getActivity() {
		Activity activity;
		if (getView() instanceof Activity)
			activity=(Activity) getView();
		else if (getView() instanceof Fragment)
			activity= ((Fragment)getView()).getActivity();
		else
			throw new RuntimeException("No View Found"+(getView()==null?"null":getView().getClass().getName()));
		return activity;
	}

	protected void onCreate(Bundle savedState) {}

	protected void onDestroy() {}

	/**
	 * Sets the view without calling onTakeView, unlike takeView; overrides must call super to keep
	 * the field set.
	 */
	protected void onCreateView(@NonNull ViewType view) {
		this.view = view;
	}

	protected void onDestroyView() {}

	protected void onResume() {}

	protected void onPause() {}

	protected void onSave(Bundle state) {}

	protected void onResult(int requestCode, int resultCode, Intent data) {}

	@NonNull
	public final ViewType getView() {
		return view;
	}

	void create(Bundle savedState) {
		onCreate(savedState);
	}

	protected void onTakeView(ViewType view) {}

	protected void onDropView() {}

	protected void onBackPressed() {}

	private ActivityLifeCycleDelegateProvider mActivityLIfeCycleDelegateProvider;
	protected void onCreateActivityDelegate(ActivityLifeCycleDelegateProvider activityLifeCycleDelegateClass) {
		mActivityLIfeCycleDelegateProvider = activityLifeCycleDelegateClass;
	}

	/**
	 * Returns null when no provider was registered or after destroy cleared it.
	 */
	protected ActivityLifeCycleDelegate preCreateActDelegate(SmartActivity act){
		return mActivityLIfeCycleDelegateProvider != null ? mActivityLIfeCycleDelegateProvider.createActivityLifeCycleDelegate(act) : null;
	}

	public void save(Bundle state) {
		onSave(state);
	}

	public void takeView(ViewType view) {
		this.view = view;
		onTakeView(view);
	}

	public void dropView() {
		// onDropView runs before the field is cleared, so overrides can still use getView.
		onDropView();
		this.view = null;
	}

	/**
	 * Copy-on-write storage lets a listener remove itself while destroy is iterating, without
	 * ConcurrentModificationException.
	 */
	private CopyOnWriteArrayList<PresenterDestroyListener> onDestroyListeners = new CopyOnWriteArrayList<>();

	public void addOnDestroyListener(PresenterDestroyListener listener) {
		onDestroyListeners.add(listener);
	}

	public void removeOnDestroyListener(PresenterDestroyListener listener) {
		onDestroyListeners.remove(listener);
	}

	/**
	 * Destroy this presenter. Notifies the destroy listeners and drops the activity delegate provider.
	 */
	public void destroy() {
		// Listeners run before the provider is cleared and before the onDestroy hook; a listener
		// added twice runs twice.
		for (PresenterDestroyListener listener : onDestroyListeners) {
			listener.onDestroy();
		}
		mActivityLIfeCycleDelegateProvider = null;
		onDestroy();
	}

	/**
	 * The view this presenter is using. May not be set if the view is not currently in use.
	 */
	ViewType view;

	String id;
}
