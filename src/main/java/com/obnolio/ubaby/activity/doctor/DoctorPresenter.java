/*
 * Sits between a DoctorApiCallback view and a DoctorApi, forwarding requests down and relaying
 * every callback back up unchanged. It registers itself as the API's listener, so JSON results
 * flow from the API to this presenter and then to the view. Uploads instead use a Subscriber built
 * here, which reports to the same view.
 */
package com.obnolio.ubaby.activity.doctor;

import org.json.JSONObject;

import rx.Subscriber;

import com.obnolio.dayima.v2.util.ActivityHelper;

public class DoctorPresenter implements DoctorApiCallback {

    public DoctorApiCallback view;
    public DoctorApi api;

    public DoctorPresenter(DoctorApiCallback view) {
        this.view = view;
        createApi();
    }

    public void createApi() {
        api = new DoctorApi(this);
    }

    public void fetchConversationDetail(String conversationId, String questionId) {
        api.fetchConversationDetail(conversationId, questionId);
    }

    public void sendFollowMessage(String conversationId, String type, String message, String doctorId, String questionId) {
        api.sendFollowMessage(conversationId, type, message, doctorId, questionId);
    }

    public void uploadFollowMessage(String conversationId, String messageType, String imagePath, String audioPath, String messagee, String doctorId, String questionId) {

        // Any upload error is reported as onLoadFailed(null), because there is no JSON body to
        // pass on.
        Subscriber<String> subscriber = new Subscriber<String>() {

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                view.onLoadFailed(null);
            }

            @Override
            public void onNext(String t) {
                handleResult(t);
            }

            public void handleResult(String result) {

                // For message type "2" the current activity is finished before the result is
                // forwarded; other types only forward the result.
                if (messageType.equals("2")) {
                    ActivityHelper.finishActivity();
                }
                view.onFollowSent(result);
            }
        };

        api.uploadFollowMessage(subscriber, conversationId, messageType, imagePath, audioPath, messagee, doctorId, questionId);
    }

    @Override
    public void onDetailLoaded(JSONObject resultJson) {
        view.onDetailLoaded(resultJson);
    }

    @Override
    public void onLoadFailed(JSONObject resultJson) {
        view.onLoadFailed(resultJson);
    }

    @Override
    public void onFollowSent(Object result) {
        view.onFollowSent(result);
    }
}
