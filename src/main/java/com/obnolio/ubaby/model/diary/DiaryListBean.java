/*
 * Holds one diary list entry: date parts, text, pictures, a share link, and flags for first entry,
 * expanded state and title visibility. Its state type is whatever type_id holds, so one class can
 * stand for several row kinds. Its provider class is null until viewProvider is set.
 */
package com.obnolio.ubaby.model.diary;

import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.dayima.v2.model.PictureItem;

import java.util.ArrayList;

public class DiaryListBean implements ViewStateProvider {

    public String dataType;

    public int listId;

    public int type_id;

    public String year;

    public String date;

    public String week;

    public String time;

    /**
     * Starts as an empty list, so code can add pictures without a null check.
     */
    public ArrayList<PictureItem> pictures = new ArrayList<>();

    public String textContent;

    public String lastSendTime;

    public boolean isFirst;

    public String shareUrl;

    public boolean isOpen;

    public Class<? extends ItemProvider> viewProvider = null;

    public boolean isShowTitle = true;

    @Override
    public int getStateType() {
        return type_id;
    }

    @Override
    public Class<? extends ItemProvider> getViewProviderClass() {
        return viewProvider;
    }
}
