/*
 * Shows expert videos in four swipeable pages under a tab strip, built only after the video type
 * list arrives from the server. onCreate shows a loading view and starts the asynchronous request.
 * On success the parsed types fill typeModels, then setupViews builds the pages and the tab strip,
 * and updateTabTitles renames tabs; it must come second because it calls into tabStrip, which
 * setupViews assigns. On error no pages are built: the loading view is hidden, and a network toast
 * appears only when the error carries no data.
 */
package com.obnolio.ubaby.activity.video;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.slidtab.PagerSlidTabStrip;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.model.video.VideoListTypeModel;
import com.obnolio.ubaby.views.video.VideoItemView;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExpertVideoListActivity extends Main {
	private PagerSlidTabStrip tabStrip;
	private ViewPager viewPager;
	private ExpertVideoListActivity.VideoPagerAdapter pagerAdapter;
	private String[] tabTitles = { "备孕", "孕期", "产后", "育儿" };
	private final ArrayList<View> pageViews = new ArrayList<View>();
	private ArrayList<VideoListTypeModel> typeModels = new ArrayList<VideoListTypeModel>();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleBar(true, "专家来了");
		showLoading();
		loadTypeList();
	}

	private void setupViews() {
		tabStrip = (PagerSlidTabStrip) findViewById(R.id.video_pst_tabs);
		viewPager = (ViewPager) findViewById(R.id.video_vp_pager);
		// With four pages, a limit of 4 keeps every page attached, so swiping does not destroy
		// one.
		viewPager.setOffscreenPageLimit(4);
		// Always builds four pages. When fewer than four types come back, the fourth page and any
		// page without a server type use type id 4 instead of a server id.
		for (int i = 0; i < 4; i++) {
			// E.g. two types with ids 7 and 9 give page ids 7, 9, 4, 4, and an empty list gives 4
			// on every page; with four or more types the first four ids are used and the rest are
			// ignored.
			if (typeModels.size() < 4) {
				if (i < 3 && i < typeModels.size()) {
					VideoItemView postView = new VideoItemView(this, typeModels.get(i).id + "");
					pageViews.add(postView);
				} else {
					VideoItemView postView = new VideoItemView(this, 4 + "");
					pageViews.add(postView);
				}
			} else {
				VideoItemView postView = new VideoItemView(this, typeModels.get(i).id + "");
				pageViews.add(postView);
			}
		}
		pagerAdapter = new VideoPagerAdapter(pageViews);
		viewPager.setAdapter(pagerAdapter);
		tabStrip.setTextColor(0xFF666666);
		tabStrip.setScrollOffset(30);
		tabStrip.setTabPaddingLeftRight(18);
		tabStrip.setShouldExpand(true);
		tabStrip.setIndicatorColor(0xFF40D9DF);
		tabStrip.setIndicatorHeight(4);
		tabStrip.setViewPager(viewPager);
		// Only the three listed modes pick a start tab (0, 1 or 2); any other value leaves the
		// pager on its first page.
		switch (PrefsHelper.getString("ubaby_info_mode")) {
		case "beiyun":
			viewPager.setCurrentItem(0);
			break;
		case "huaiyun":
			viewPager.setCurrentItem(1);
			break;
		case "chanhou":
			viewPager.setCurrentItem(2);
			break;
		default:
			break;
		}
	}

	class VideoPagerAdapter extends PagerAdapter {
		public List<View> pages;

		public VideoPagerAdapter(ArrayList<View> views) {
			this.pages = views;
		}

		/**
		 * Reads tabTitles on each call, so names written by updateTabTitles show once the strip is
		 * told the data changed.
		 */
		@Override
		public CharSequence getPageTitle(int position) {
			return tabTitles[position];
		}

		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) object).removeView(pages.get(position));

			super.destroyItem(container, position, object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/**
		 * Adds the page at child index 0 and returns the view itself as the page key, which
		 * isViewFromObject matches by identity.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			((ViewPager) container).addView(pages.get(position), 0);
			return pages.get(position);
		}
	}

	private void updateTabTitles() {
		// Renames at most four tabs in order; with two types, tabs 0 and 1 take the server names
		// and tabs 2 and 3 keep their built-in titles.
		for (int i = 0; i < typeModels.size() && i < tabTitles.length; i++) {
			if (typeModels != null) {
				tabTitles[i] = typeModels.get(i).typeName;
			}
		}
		tabStrip.notifyDataSetChanged();
	}

	private void loadTypeList() {
		ApiClient.getInstance().requestAsync("topic@expertVideo", "getExpertVideoTypeList", new NetConfig.JsonCallback() {

			@Override
			public void onSuccess(JSONObject data) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException,
					IllegalAccessException, InvocationTargetException {
				// A missing or empty list still falls through to setupViews, giving four pages
				// with type id 4.
				if (data.has("expertVideoTypeList")) {
					JSONArray list = data.getJSONArray("expertVideoTypeList");
					if (list.length() > 0) {
						for (int i = 0; i < list.length(); i++) {
							JSONObject obj = list.getJSONObject(i);
							VideoListTypeModel model = new VideoListTypeModel();
							model.id = obj.getInt("id");
							model.typeName = obj.getString("typeName");
							typeModels.add(model);
						}
					}
				}
				setupViews();
				updateTabTitles();
				hideLoading();
			}

			@Override
			public void onError(JSONObject data, ErrorInfo error) {
				if (data == null) {
					MiscUtils.showToast(MiscUtils.getStringResource(R.string.public_refresh_net_err));
				}
				hideLoading();
			}
		});
	}
}
