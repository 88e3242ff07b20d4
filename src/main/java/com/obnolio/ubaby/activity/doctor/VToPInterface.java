/*
 * Callback contract reporting a finished doctor match with its pictures, text and tags, an error,
 * or a changed doctor list.
 */
package com.obnolio.ubaby.activity.doctor;

import com.obnolio.dayima.v2.model.PictureItem;

import java.util.ArrayList;
import java.util.List;

public interface VToPInterface {
    abstract void matchIsComplete(List<MDoctorModel> listModel,ArrayList<PictureItem> pictureItems,String content,String askTags);
    abstract void onError(Object args);
    abstract void notifyDataChanged(List<MDoctorModel> listModel);
}
