/*
 * Results that UserQuestionPresenter reports after loading a question: only the matched doctors,
 * the full question with its pictures and texts, or a failure.
 */
package com.obnolio.ubaby.activity.doctor;

import com.obnolio.dayima.v2.model.PictureItem;

import java.util.ArrayList;
import java.util.List;

public interface QuestionCallback {

    public void onDoctorsLoaded(List<DoctorItem> doctors);

    public void onQuestionLoaded(List<DoctorItem> doctors, ArrayList<PictureItem> pictures, String noneMatchContent, String content);

    public void onLoadFailed(Object result);
}
