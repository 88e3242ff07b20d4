/*
 * Binds one baby entry into a recycler row: its name, its formatted birthday and a cached, sized
 * avatar whose placeholder depends on sex. The adapter calls isForViewType to pick this delegate,
 * getItemViewLayoutId to inflate the row, then convert to fill it.
 */
package com.obnolio.ubaby.activity.user.baby;

import android.widget.ImageView;
import android.widget.TextView;

import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.controller.pulltorecycer.ItemDelegate;
import com.obnolio.controller.pulltorecycer.RecyclerViewHolder;
import com.obnolio.controller.utils.glide.GlideImageLoader;
import com.obnolio.controller.utils.glide.ImageRequestOptions;
import com.obnolio.dayima.v2.util.DateUtil;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.text.LinkBuilder;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.model.event.BabyInfoModel;

public class BabyItemDelegate implements ItemDelegate {

	/**
	 * Images load only from the cache, so an avatar that is not cached shows this drawable as both
	 * placeholder and error image.
	 */
	ImageRequestOptions boyOptions = ImageRequestOptions.toBuilder(GlideImageLoader.defaultOptions).setOnlyRetrieveFromCache(true).placeholder(R.drawable.add_icon_boy).error(R.drawable.add_icon_boy).build();

	ImageRequestOptions girlOptions = ImageRequestOptions.toBuilder(GlideImageLoader.defaultOptions).setOnlyRetrieveFromCache(true).placeholder(R.drawable.add_icon_girl).error(R.drawable.add_icon_girl).build();

	@Override
	public void convert(RecyclerViewHolder holder, Object item, int position) {
		bindBaby(holder, (ViewStateProvider) item, position);
	}

	@Override
	public boolean isForViewType(Object item, int position) {
		// The cast assumes every item in the list is a ViewStateProvider; any other item type
		// throws ClassCastException here.
		return matchesBabyType((ViewStateProvider) item, position);
	}

	@Override
	public int getItemViewLayoutId() {
		return R.layout.babyitemview;
	}

	public boolean matchesBabyType(ViewStateProvider item, int position) {
		// Only items whose state type equals 17 are claimed by this delegate.
		return item.getStateType() == 17;
	}

	public void bindBaby(RecyclerViewHolder holder, ViewStateProvider item, int position) {
		// Items that pass matchesBabyType must really be BabyInfoModel instances, or this cast
		// fails.
		BabyInfoModel model = (BabyInfoModel) item;
		((TextView) holder.getView(R.id.babyName)).setText(model.babyName);
		((TextView) holder.getView(R.id.babyBirthday)).setText(DateUtil.formatDate(model.babyBirthday, ""));
		// Asks for an image URL sized to 54dp square in pixels; a babySex of 0 selects the boy
		// options and every other value selects the girl options.
		GlideImageLoader.load((ImageView) holder.getView(R.id.babyIcon), LinkBuilder.buildSizedUrl(model.headIcon, MiscUtils.dpToPx(54.0F), MiscUtils.dpToPx(54.0F), 100, 1, 1),
				model.babySex == 0 ? boyOptions : girlOptions, null);
	}

	@Override
	public void onCreateView(RecyclerViewHolder holder) {

	}
}
