/*
 * Connects the match-doctor view to MatchDoctorDataProvider: loads start from the view or from
 * incoming conversations, and in-progress, finished and error results are forwarded to
 * VToPInterface unchanged.
 */
package com.obnolio.ubaby.activity.doctor;

import com.obnolio.dayima.v2.model.PictureItem;
import com.obnolio.protobuf.im.ConversationProtos;

import java.util.ArrayList;
import java.util.List;

public class MatchDoctorPresenter implements PToMInterface {
    public VToPInterface vToPInterface;
    public MatchDoctorDataProvider dataProvider;
    public List<MDoctorModel> beanList=new ArrayList<MDoctorModel>();
    public MatchDoctorPresenter(VToPInterface vToPInterface) {
        this.vToPInterface=vToPInterface;
        initView();
    }
    public void initView() {
        dataProvider = new MatchDoctorDataProvider(this);
    }

    /**
     * Starts one reload for each conversation with tag 6, so two such conversations in one list
     * send two requests; a null or empty list does nothing.
     */
    public void parseConversation(List<ConversationProtos.Conversation> conversations,String questionId){
        if(conversations!=null){
            int size=conversations.size();
            if(size>0){
                for(int i=0;i<size;i++){
                    ConversationProtos.Conversation conversation= conversations.get(i);
                    int tag=conversation.getTag();
                    if(tag==6){
                       loadData(questionId);
                    }
                }
            }
        }
    }
    public void loadData(String id){
        dataProvider.loadData(id);
    }

    @Override
    public void onCompletingSuccess(List<MDoctorModel> result) {//匹配进行中
        vToPInterface.notifyDataChanged(result);
    }

    @Override
    public void onMatchComplete(List<MDoctorModel> result,ArrayList<PictureItem> picList,String noneContent,String questionContent) {
        vToPInterface.matchIsComplete(result,picList,noneContent,questionContent);
    }

    @Override
    public void onError(Object resultJson) {
        vToPInterface.onError(resultJson);
    }
}
