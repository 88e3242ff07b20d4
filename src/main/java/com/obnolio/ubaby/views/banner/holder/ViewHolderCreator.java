/*
 * Factory interface whose createHolder supplies a BannerViewHolder of type VH.
 */
package com.obnolio.ubaby.views.banner.holder;

/**
 * 对ViewHolder的实例的创建接口
 */
public interface ViewHolderCreator<VH extends BannerViewHolder> {
	VH createHolder();
}
