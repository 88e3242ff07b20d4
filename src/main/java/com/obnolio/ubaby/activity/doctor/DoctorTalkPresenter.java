/*
 * Relays a doctor-chat screen's requests to a DoctorTalkDataProvider and passes results back to
 * the interface given at construction. The presenter passes itself to the provider, and the
 * successResult, errorResult and messageSuccessResult calls it receives go to that interface
 * unchanged. Image and audio sends instead use an RxJava Subscriber built for each call.
 */
package com.obnolio.ubaby.activity.doctor;

import com.obnolio.dayima.v2.util.ImageManager;

import org.json.JSONObject;

import rx.Subscriber;

public class DoctorTalkPresenter implements TalkVToPInterface{
    public TalkVToPInterface pToMInterface;
    public DoctorTalkDataProvider dataProvider;
    public DoctorTalkPresenter(TalkVToPInterface vToPInterface){
        this.pToMInterface=vToPInterface;
        initView();
    }
    public void initView() {
        dataProvider = new DoctorTalkDataProvider(this);
    }
    public void loadTitleData(String matchId,String questionId){
        dataProvider.loadDoctorData(matchId,questionId);
    }
    public void sendTextMessage(String conversationId,String type,String content,String doctorId,String questionId){
        dataProvider.sendTextMessage(conversationId,type,content,doctorId,questionId);
    }
    public void sendImgVideoMessage(String conversationId, final String type, String picPath, String audioPath, String duration, String doctorId, String questionId){
        Subscriber<String> subscriber=new Subscriber<String>() {
            @Override
            public void onCompleted() {

            }
            @Override
            public void onError(Throwable e) {
                // The throwable is dropped, so the view gets an empty JSON object with no error
                // detail.
                pToMInterface.errorResult(new JSONObject());
            }
            @Override
            public void onNext(String str) {
                // Checked images are cleared only after a type "2" send succeeds, so a failed send
                // keeps the user's selection.
                if(type.equals("2"))
                    ImageManager.clearCheckedImages();
                // A value from onNext reaches the view as a success; onError reports a failure and
                // onCompleted passes nothing on.
                pToMInterface.messageSuccessResult(str);
            }
        };
        dataProvider.sendImgMessage(subscriber,conversationId,type,picPath,audioPath,duration,doctorId,questionId);
    }

    @Override
    public void successResult(JSONObject jsonObject) {
        pToMInterface.successResult(jsonObject);
    }

    @Override
    public void errorResult(JSONObject errorJson) {
        pToMInterface.errorResult(errorJson);
    }

    @Override
    public void messageSuccessResult(Object bean) {
        pToMInterface.messageSuccessResult(bean);
    }
}
