/*
 * Callback contract through which DoctorApi and DoctorPresenter pass loaded details, failures and
 * follow-up results upward.
 */
package com.obnolio.ubaby.activity.doctor;

import org.json.JSONObject;

public interface DoctorApiCallback {

    public void onDetailLoaded(JSONObject result);

    public void onLoadFailed(JSONObject result);

    public void onFollowSent(Object o);
}
