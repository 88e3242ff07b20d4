package com.obnolio.ubaby.ximalaya;

import com.obnolio.controller.pulltorecycer.IRecycleItemView;
import com.obnolio.controller.pulltorecycer.RecycleViewHolder;
import com.obnolio.controller.settingsview.item2.SettingItem2;
import com.obnolio.ubaby.R;

/**
 * Claims SettingItem2 (label) items. convert binds nothing, so the row shows its layout content as
 * inflated.
 */
public class XiMalayaLableViewDelegate implements IRecycleItemView<Object> {
    @Override
    public int getItemViewLayoutId() {
        return R.layout.ximalaya_extitle_lable;
    }

    @Override
    public boolean isForViewType(Object item, int position) {
        return item instanceof SettingItem2;
    }

    @Override
    public void convert(RecycleViewHolder holder, Object object, int position) {
    }

    @Override
    public void onCreateView(RecycleViewHolder holder) {

    }
}
