package com.obnolio.ubaby.ximalaya;

import com.obnolio.controller.pulltorecycer.IRecycleItemView;
import com.obnolio.controller.pulltorecycer.RecycleViewHolder;
import com.obnolio.controller.settingsview.entity.SettingData;
import com.obnolio.ubaby.R;

/**
 * Claims SettingData items. convert binds nothing, so the row shows its layout content as
 * inflated.
 */
public class XiMalayaLableViewDelegate implements IRecycleItemView<Object> {
    @Override
    public int getItemViewLayoutId() {
        return R.layout.ximalaya_extitle_lable;
    }

    @Override
    public boolean isForViewType(Object item, int position) {
        return item instanceof SettingData;
    }

    @Override
    public void convert(RecycleViewHolder holder, Object object, int position) {
    }

    @Override
    public void onCreateView(RecycleViewHolder holder) {

    }
}
