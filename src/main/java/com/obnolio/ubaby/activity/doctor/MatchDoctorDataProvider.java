/*
 * Fetches a user's question by id through the openapi@askDoctor getUserQuestionById call and turns
 * the reply into doctor rows and picture items for a PToMInterface callback. Both lists are fields
 * kept across calls and passed by reference, so a later parse changes what an earlier receiver
 * holds. Network errors go straight to onError, but a JSON parse failure is only printed and no
 * callback fires.
 */
package com.obnolio.ubaby.activity.doctor;

import com.obnolio.controller.api.PeriodAPI;
import com.obnolio.dayima.v2.model.PictureItem;
import com.obnolio.libcore.api.ApiModel;
import com.obnolio.libcore.api.BasicNetWork;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MatchDoctorDataProvider {
    private PToMInterface pToMInterface;
    private String questionContent;
    private String noneContent;
    private ArrayList<PictureItem> picList=new ArrayList<PictureItem>();
    private ArrayList<MDoctorModel> doctorList=new ArrayList<MDoctorModel>();
    public MatchDoctorDataProvider(PToMInterface pToMInterface) {
        this.pToMInterface=pToMInterface;
    }

    public void loadData(String id){
        List<BasicNameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("id", id));
        PeriodAPI.getInstance().apiAsync("openapi@askDoctor", "getUserQuestionById", params, new BasicNetWork.JsonCallBack() {
            @Override
            public void onSuccess(JSONObject json) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
                parseJson(json);
            }
            @Override
            public void onError(JSONObject json, ApiModel err) {
                pToMInterface.onError(json);
            }
        });
    }
    public void parseJson(JSONObject json){
        try {
            String searchStatus=json.getString("searchStatus");//1：匹配完成
            questionContent=json.getString("content");
            // Without the key, noneContent keeps the value from an earlier reply.
            if(json.has("noneMatchContent"))
                noneContent=json.getString("noneMatchContent");
            JSONArray imageArray=json.getJSONArray("imageList");
            int picSize= imageArray.length();
            int listSize=picList.size();
            // Pictures are taken only from the first reply that has any, so repeated loads do not
            // add the same images again.
            if(picSize>0&&listSize==0) {
                picList.clear();
                PictureItem pictureItem;
                JSONObject imgJson;
                for(int i=0;i<picSize;i++){
                    imgJson=imageArray.getJSONObject(i);
                    pictureItem=new PictureItem();
                    pictureItem.originalPic=imgJson.getString("path");
                    picList.add(pictureItem);
                }
            }
            JSONArray doctorArray=json.getJSONArray("doctorList");
            int docSize=doctorArray.length();
            // A reply with no doctors leaves the earlier rows in place instead of emptying the
            // list.
            if(docSize>0){
                doctorList.clear();
                JSONObject doctorJson;
                MDoctorModel mDoctorModel;
                for(int i=0;i<docSize;i++){
                    doctorJson=doctorArray.getJSONObject(i);
                    mDoctorModel=new MDoctorModel();
                    mDoctorModel.docName=doctorJson.getString("doctorName");
                    mDoctorModel.docId=doctorJson.getString("doctorId");
                    mDoctorModel.docStatus=doctorJson.getString("doctorTitle");
                    mDoctorModel.conversationId=doctorJson.getString("conversationId");
                    mDoctorModel.matchId=doctorJson.getString("matchId");
                    mDoctorModel.docImgUrl=doctorJson.getString("doctorImage");
                    // Every row is rebuilt, so animation and message flags reset on each reload.
                    mDoctorModel.startAni=true;
                    mDoctorModel.isShowMessage=false;
                    mDoctorModel.isMessageAni=false;
                    doctorList.add(mDoctorModel);
                }
            }

            // Only "1" means the match is finished, and only then are the pictures and question
            // texts sent.
            if(searchStatus!=null&&searchStatus.equals("1")){
                //匹配完成
                pToMInterface.onMatchComplete(doctorList,picList,noneContent,questionContent);
            }else{
                // For example, status "0" with two doctors sends just those two rows as a match
                // still in progress.
                pToMInterface.onCompletingSuccess(doctorList);
            }
        } catch (JSONException e) {
            // A missing required key such as imageList or doctorList stops the whole parse before
            // any callback.
            e.printStackTrace();
        }
    }
}
