package com.obnolio.ubaby.activity.baby.albums.adapter;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.controller.apinew.httpresult.ViewStateProvider;

/**
 * 相册标签：主题相册列表的条目、照片上的标签和创建相册时可选的标签。
 */
public class AlbumLabel implements ViewStateProvider {
    public String id;
    public String name;
    public String title;
    public String labelId;
    public String linkUrl;
    public String photoPath;
    public String iconUrl;
    public String photoCountText;
    public int imageResId;
    /**
     * 10 is a theme album entry.
     */
    public int type;
    /**
     * -1 marks the entry without a label text.
     */
    public int state;
    public int viewType;
    /**
     * Tab of the label page the label came from.
     */
    public int tabPosition;
    public int spanType;
    public int style;
    /**
     * Whether the label can still be picked; cleared for labels already used.
     */
    public boolean checked = true;
    public boolean selected;

    @Override
    public int getStateType() {
        return type;
    }

    @Override
    public Class<? extends ItemProvider> getViewProviderClass() {
        return null;
    }
}
