/*
 * Callbacks a data provider uses to report matching progress, a finished match with its pictures
 * and texts, or an error.
 */
package com.obnolio.ubaby.activity.doctor;

import com.obnolio.dayima.v2.model.PictureItem;

import java.util.ArrayList;
import java.util.List;

public interface PToMInterface {
    void onCompletingSuccess(List<MDoctorModel> result);
    void onError(Object error);
    void onMatchComplete(List<MDoctorModel> result, ArrayList<PictureItem> picList,String noneContent,String questionContent);
}
