/*
 * A factory that returns a banner view holder of the concrete type VH.
 */
package com.obnolio.ubaby.views.banner.holder;

public interface BannerHolderCreator<VH extends BannerViewHolder> {
    VH createViewHolder();
}
