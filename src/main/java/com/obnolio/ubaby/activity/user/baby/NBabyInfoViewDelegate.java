/*
 * Renders one baby entry in a recycler list: items with state type 17 get the baby item layout,
 * and convert fills in the name, the dash-formatted birthday and a circular avatar thumbnail whose
 * placeholder depends on sex.
 */
package com.obnolio.ubaby.activity.user.baby;

import android.widget.ImageView;
import android.widget.TextView;

import com.obnolio.controller.apinew.httpresult.IBaseBean;
import com.obnolio.controller.pulltorecycer.IRecycleItemView;
import com.obnolio.controller.pulltorecycer.RecycleViewHolder;
import com.obnolio.controller.utils.glide.GlideLoadConfig;
import com.obnolio.controller.utils.glide.GlideUtils;
import com.obnolio.dayima.v2.util.BaseBabyUtil;
import com.obnolio.libcore.util.Misc;
import com.obnolio.libcore.util.strings.PICOSSUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.model.event.BabyInfoModel;

public class NBabyInfoViewDelegate implements IRecycleItemView<IBaseBean> {
    /**
     * Each config is built once per delegate and reused for every row; cropping is circular, and
     * the placeholder and error image share one drawable.
     */
    GlideLoadConfig boyconfig =  GlideLoadConfig.parseBuilder(GlideUtils.defConfig).setCropCircle(true).setPlaceHolderResId(R.drawable.add_icon_boy).setErrorResId(R.drawable.add_icon_boy).build();
    GlideLoadConfig girlconfig =  GlideLoadConfig.parseBuilder(GlideUtils.defConfig).setCropCircle(true).setPlaceHolderResId(R.drawable.add_icon_girl).setErrorResId(R.drawable.add_icon_girl).build();
    @Override
    public int getItemViewLayoutId() {
        return R.layout.babyitemview;
    }





    @Override
    public boolean isForViewType(IBaseBean item, int position) {
        // convert casts each matched bean to BabyInfoModel, so state type 17 must only be used by
        // that model.
        return item.getStateType()==17;
    }


    @Override
    public void convert(RecycleViewHolder holder, IBaseBean iBaseBean, int position) {
        BabyInfoModel babyInfo = (BabyInfoModel) iBaseBean;
        ((TextView) holder.getView(R.id.babyName)).setText(babyInfo.babyName);
        ((TextView) holder.getView(R.id.babyBirthday)).setText(BaseBabyUtil.dateFormat(babyInfo.babyBirthday, "-"));
        // Requests a thumbnail sized to 54 dp, converted to pixels, for both width and height.
        String url = PICOSSUtils.getThumbUrl(babyInfo.headIcon, Misc.dip2px(54), Misc.dip2px(54), 100, 1, 1);

        // Only babySex 0 gets the boy images; any other value uses the girl config.
        GlideUtils.loadStringRes((ImageView) holder.getView(R.id.babyIcon),url,babyInfo.babySex == 0 ? boyconfig:girlconfig,null);
    }

    /**
     * Needs no per-holder setup, since all binding happens in convert.
     */
    @Override
    public void onCreateView(RecycleViewHolder holder) {

    }
}
