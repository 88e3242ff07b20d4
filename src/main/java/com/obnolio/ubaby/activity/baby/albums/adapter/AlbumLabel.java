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
    public String tagId;
    public String tagName;
    public String labelId;
    public String linkUrl;
    public String photoPath;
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
    public int spanType;
    public int style;
    public boolean deletable;
    public boolean checked;
    public boolean selected;
    public boolean enabled = true;

    @Override
    public int getStateType() {
        return type;
    }

    @Override
    public Class<? extends ItemProvider> getViewProviderClass() {
        return null;
    }
}
