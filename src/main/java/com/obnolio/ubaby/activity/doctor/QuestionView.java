/*
 * Display side of the question screen, fed by QuestionPresenter with doctors, the full question,
 * or an error result.
 */
package com.obnolio.ubaby.activity.doctor;

import com.obnolio.dayima.v2.model.PictureItem;

import java.util.ArrayList;
import java.util.List;

public interface QuestionView {

    public void showDoctors(List<DoctorItem> doctors);

    public void showQuestion(List<DoctorItem> doctors, ArrayList<PictureItem> pictures, String noneMatchContent, String content);

    public void showError(Object result);
}
