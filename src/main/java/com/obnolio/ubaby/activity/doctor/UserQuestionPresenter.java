/*
 * Loads a user's question by id from the "openapi@askDoctor" service and parses it into content
 * text, pictures and doctor items, which it keeps in fields across loads. After a successful parse
 * it reports either the whole question or only the doctors to its QuestionCallback, depending on
 * the response's searchStatus. Request failures pass the raw error body on.
 */
package com.obnolio.ubaby.activity.doctor;

import com.obnolio.dayima.v2.model.PictureItem;
import com.obnolio.controller.api.ApiClient;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig.JsonCallback;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserQuestionPresenter {

    private QuestionCallback callback;

    private String content;
    private String noneMatchContent;
    /**
     * These lists are reused across loads, and the same instances are handed to the callback, so
     * the receiver sees later changes to them.
     */
    private ArrayList<PictureItem> pictures =new ArrayList<PictureItem>();
    private ArrayList<DoctorItem> doctors = new ArrayList<DoctorItem>();

    public UserQuestionPresenter(QuestionCallback callback) {
        this.callback = callback;
    }

    public void loadUserQuestion(String id) {

        List<BasicNameValuePair> paramNet = new ArrayList<BasicNameValuePair>();

        paramNet.add(new BasicNameValuePair("id", id));
        ApiClient.getInstance().requestAsync("openapi@askDoctor", "getUserQuestionById", paramNet, new JsonCallback() {

            @Override
            public void onSuccess(JSONObject resultJson) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
                parseQuestion(resultJson);
            }

            @Override
            public void onError(JSONObject resultJson, ErrorInfo errorInfo) {
                callback.onLoadFailed(resultJson);
            }

        });
    }

    /**
     * A missing required key, such as "content", "imageList" or "doctorList", throws; the
     * exception is only printed and no callback is made. Fields parsed before the failing key keep
     * their new values.
     */
    public void parseQuestion(JSONObject json) {

        try {

            String searchStatus = json.getString("searchStatus");

            content = json.getString("content");
            // Without this key, noneMatchContent keeps whatever an earlier load stored, or null on
            // the first load.
            if (json.has("noneMatchContent")) {
                noneMatchContent = json.getString("noneMatchContent");
            }

            JSONArray imageList = json.getJSONArray("imageList");
            int imageCount = imageList.length();
            // Pictures are filled only while the list is still empty, so once a load has added
            // pictures, later loads keep those first pictures and ignore new image lists.
            if (imageCount > 0 && pictures.size() == 0) {

                pictures.clear();
                for (int i = 0; i < imageCount; i++) {

                    JSONObject picture = imageList.getJSONObject(i);
                    PictureItem image = new PictureItem();
                    image.originalPic = picture.getString("path");
                    pictures.add(image);
                }
            }

            JSONArray doctorList = json.getJSONArray("doctorList");
            int doctorCount = doctorList.length();
            // An empty doctorList leaves the doctors of the previous load in place. A non-empty
            // one replaces them all, and each new item starts available, unselected and collapsed.
            if (doctorCount > 0) {

                this.doctors.clear();

                for (int j = 0; j < doctorCount; j++) {

                    JSONObject doctor = doctorList.getJSONObject(j);
                    DoctorItem doctorItem = new DoctorItem();

                    doctorItem.name = doctor.getString("doctorName");
                    doctorItem.doctorId = doctor.getString("doctorId");
                    doctorItem.title = doctor.getString("doctorTitle");
                    doctorItem.conversationId = doctor.getString("conversationId");
                    doctorItem.matchId = doctor.getString("matchId");
                    doctorItem.image = doctor.getString("doctorImage");
                    doctorItem.available = true;
                    doctorItem.selected = false;
                    doctorItem.expanded = false;
                    this.doctors.add(doctorItem);
                }
            }

            // Only searchStatus "1" reports the full question; any other value, e.g. "0", reports
            // just the doctor list.
            if (searchStatus != null && searchStatus.equals("1")) {
                callback.onQuestionLoaded(doctors, pictures, noneMatchContent, content);
            } else {
                callback.onDoctorsLoaded(doctors);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

}
