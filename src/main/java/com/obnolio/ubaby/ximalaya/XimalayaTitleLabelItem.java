/*
 * Item delegate that claims SettingItem2 entries and inflates the ximalaya_extitle_lable layout.
 * convert binds nothing, so the row shows only what the layout itself contains.
 */
package com.obnolio.ubaby.ximalaya;

import com.obnolio.controller.pulltorecycer.ItemDelegate;
import com.obnolio.controller.pulltorecycer.RecyclerViewHolder;
import com.obnolio.controller.settingsview.item2.SettingItem2;
import com.obnolio.ubaby.R;

/**
 * 喜马拉雅列表标题项
 */
public class XimalayaTitleLabelItem  implements ItemDelegate<Object> {

    @Override
    public int getItemViewLayoutId() {
        return R.layout.ximalaya_extitle_lable;
    }

    @Override
    public boolean isForViewType(Object o, int i) {
        return o instanceof SettingItem2;
    }

    @Override
    public void convert(RecyclerViewHolder holder, Object o, int i) {
    }

    @Override
    public void onCreateView(RecyclerViewHolder recyclerViewHolder) {

    }
}
