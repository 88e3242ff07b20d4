/*
 * Horizontal strip of topic tiles, added as a list header on the guide home screen. setSubjects
 * rebuilds all the tiles from the given list, each with an optional title, an image loaded through
 * GlideImageLoader, and its list index stored as the view tag. Tapping a tile records an analytics
 * event and opens NSpecialListActivity with that topic's title and id.
 */
package com.obnolio.ubaby.activity.shoppingguide;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnolio.controller.analytics.PageTracker;
import com.obnolio.controller.utils.glide.ImageRequestOptions;
import com.obnolio.controller.utils.glide.GlideImageLoader;
import com.obnolio.libcore.cache.RecyclingImageView;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.newshopmall.NSpecialListActivity;
import com.obnolio.ubaby.model.shoppingguide.HomeGuideSubjectTitleBean;

import java.util.ArrayList;

/**
 * @说明: 购物指南首页 横向滑动列表
 *
 */
public class ShoppingGuideHomeSubjectScrollView extends LinearLayout implements View.OnClickListener {
	private Context context;
	private LinearLayout rootLayout;
	private TextView titleView;
	private ArrayList<HomeGuideSubjectTitleBean> subjects = new ArrayList<>();
	
	public ShoppingGuideHomeSubjectScrollView(Context context) {
		super(context);
		this.context = context;
		LayoutInflater.from(this.context).inflate(R.layout.shopping_guide_home_subject_scrollview, this, true);
		findViews();
		initState();
		initData();
	}
	
	private void findViews() {
		rootLayout = (LinearLayout) findViewById(R.id.rl_root);
	}
	
	private void initState() {
		
	}

	/**
	 * Each call clears the old tiles first, so repeated responses replace the strip rather than
	 * extend it. The list is kept by reference and read when a tile is tapped, so a caller that
	 * refills the same list object changes what later taps resolve to.
	 */
	public void setSubjects(final ArrayList<HomeGuideSubjectTitleBean> subjectTitles) {
		rootLayout.removeAllViews();
		for (int i = 0; i < subjectTitles.size(); i++) {
			View view = LayoutInflater.from(context).inflate(R.layout.shopping_guide_home_subject_scrollview_item, null, false);
			titleView = (TextView) view.findViewById(R.id.tv_title);
			
			HomeGuideSubjectTitleBean subjectTitleBean = subjectTitles.get(i);
			// A null or empty title hides the label, leaving only the image.
			if (!TextUtils.isEmpty(subjectTitleBean.title)) {
				titleView.setVisibility(View.VISIBLE);
				titleView.setText(subjectTitleBean.title);
			} else {
				titleView.setVisibility(View.GONE);
			}
			
			// The tile's index is stored in its tag so the click handler can find its bean.
			view.setTag(Integer.valueOf(i));
			RecyclingImageView iv_subject = (RecyclingImageView) view.findViewById(R.id.iv_subject);
			iv_subject.getLayoutParams();
			String url = subjectTitleBean.pic;
			ImageRequestOptions options = ImageRequestOptions.toBuilder(GlideImageLoader.defaultOptions)
					.placeholder(Integer.valueOf(R.drawable.comm_icon_pic_groupbanner))
					.error(Integer.valueOf(R.drawable.comm_icon_pic_groupbanner))
					.build();
			GlideImageLoader.load(ApplicationManager.getContext(), iv_subject, url, options, null);
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// 埋点
					PageTracker.getInstance().trackEvent(new String[]{getContext().getClass().getSimpleName(),
							PageTracker.TrackEvent.Tools_ShoppingGuide_SpecialTopic.toKey()});
					int position = ((Integer) v.getTag()).intValue();
					
					HomeGuideSubjectTitleBean homeGuideSubjectTitleBean = subjectTitles.get(position);
					int specialId = homeGuideSubjectTitleBean.id;
					Intent intent = new Intent(getContext(), NSpecialListActivity.class);
					intent.putExtra("title", homeGuideSubjectTitleBean.title);
					// The numeric id is passed as a String extra.
					intent.putExtra("specialId", specialId + "");
					MiscUtils.startNewTask(intent);
					
				}
			});
			rootLayout.addView(view);
		}
	}
	
	private void initData() {
		
	}

	@Override
	public void onClick(View v) {
		
	}
}
