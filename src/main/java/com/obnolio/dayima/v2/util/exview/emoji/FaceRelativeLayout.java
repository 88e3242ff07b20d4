/*
 * Builds a paged emoji picker inside an inflated layout that must already contain the pager, dot
 * container, panel and divider views looked up by id. setFaces takes one list of EmojiItem per
 * page and runs skinning, page building, dot building and pager setup in that order, since the
 * dots follow the page list and the skin step chooses the dot drawables. Each page is a GridView
 * with its own FaceAdapter, with a blank view added at both ends; landing on a blank page bounces
 * back to the nearest real one. currentPage is the pager position minus one and picks which
 * adapter a grid tap reads from.
 */
package com.obnolio.dayima.v2.util.exview.emoji;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obnolio.controller.skin.SkinResolver;
import com.obnolio.dayima.v2.R;
import com.obnolio.dayima.v2.util.exview.action.EmojiItem;
import com.obnolio.libcore.util.MiscUtils;

import java.util.ArrayList;
import java.util.List;

public class FaceRelativeLayout extends RelativeLayout implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	public static interface OnCorpusSelectedListener {

		void onCorpusSelected(EmojiItem emoji);
	}

	private Context context;
	private ArrayList<View> views;
	private ViewPager viewPager;
	private ArrayList<ImageView> indicators;
	private LinearLayout indicatorContainer;
	private OnCorpusSelectedListener listener;
	/**
	 * Index into adapters, equal to the pager position minus one; it is briefly -1 while the pager
	 * bounces off the leading blank page.
	 */
	private int currentPage = 0;
	private List<FaceAdapter> adapters;
	private List<List<EmojiItem>> dataLists;
	private List<FaceAdapter> pageAdapters;
	private int columns = 4;
	private View facePanel;
	/** 未选中的点的id */
	protected int unselectedPointRes = R.drawable.forum_bg_not_selectorigin_normal;
	/** 选中的点的id */
	protected int selectedPointRes = R.drawable.forum_bg_selectorigin_normal;
	/** 是否是暗色皮肤 */
	private boolean isDark = true;
	/** 是否在底部显示页码 */
	protected boolean displayPoint = true;

	private AdapterView.OnItemClickListener pageItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			EmojiItem corpus = (EmojiItem) pageAdapters.get(currentPage).getItem(position);
			if (!TextUtils.isEmpty(corpus.getText()) && listener != null) {
				listener.onCorpusSelected(corpus);
			}
		}
	};

	public FaceRelativeLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FaceRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		// This constructor (also reached from the two-argument one) reads page_columns_num from
		// XML. The single-argument one keeps the default of 4 unless setPage_columns_num is
		// called before setFaces.
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.BaseFace);
		columns = a.getInt(R.styleable.BaseFace_page_columns_num, 4);
		a.recycle();
	}

	public FaceRelativeLayout(Context context) {
		super(context);
		this.context = context;
	}

	public void setPage_columns_num(int page_columns_num) {
		this.columns = page_columns_num;
	}

	public void setIsDark(Boolean isDark) {
		// Read only when setFaces runs, so set it beforehand.
		this.isDark = isDark;
	}

	public void setOnCorpusSelectedListener(OnCorpusSelectedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	public void setFaces(List<List<EmojiItem>> dataLists) {
		this.dataLists = dataLists;
		setupViews();
	}

	private void setupViews() {
		applySkin();
		buildPages();
		buildIndicators();
		setupPager();
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * 
	 * @Title: applySkin
	 * @Description: 应用皮肤和布局设置
	 */
	private void applySkin() {
		viewPager = (ViewPager) findViewById(R.id.vp_contains);
		indicatorContainer = (LinearLayout) findViewById(R.id.iv_image);

		// Skin
		facePanel = findViewById(R.id.ll_facechoose);
		// Dark mode takes colors and dot drawables from the forum skin, and a style that is
		// neither NORMAL nor DARK keeps the current dot ids; otherwise fixed white and light grey
		// colors are used. In every other case dot ids set through the setters are replaced here.
		if (isDark) {
			SkinResolver.applyBackgroundColor(facePanel,
					SkinResolver.SkinTarget.FORUM_SKIN,
					"forum_reply_btn_rl_bg");
			SkinResolver.applyBackgroundColor(
					findViewById(R.id.tv_face_divider),
					SkinResolver.SkinTarget.FORUM_SKIN, "forum_divider_gray");

			if (SkinResolver.getForumSkinStyle().equals(
					SkinResolver.SkinStyle.NORMAL.getStyleName())) {
				unselectedPointRes = R.drawable.forum_bg_not_selectorigin_normal;
				selectedPointRes = R.drawable.forum_bg_selectorigin_normal;
			} else if (SkinResolver.getForumSkinStyle().equals(
					SkinResolver.SkinStyle.DARK.getStyleName())) {
				unselectedPointRes = R.drawable.dark_forum_bg_not_selectorigin_normal;
				selectedPointRes = R.drawable.dark_forum_bg_selectorigin_normal;
			}
		} else {
			facePanel.setBackgroundColor(0xffffffff);
			findViewById(R.id.tv_face_divider).setBackgroundColor(0xffeaeaea);
			unselectedPointRes = R.drawable.forum_bg_not_selectorigin_normal;
			selectedPointRes = R.drawable.forum_bg_selectorigin_normal;
		}

	}

	private void buildPages() {
		views = new ArrayList<View>();
		View gv0 = new View(context);
		gv0.setBackgroundColor(Color.TRANSPARENT);
		views.add(gv0);

		adapters = new ArrayList<FaceAdapter>();
		for (int i = 0; i < dataLists.size(); i++) {
			GridView gv = new GridView(context);
			FaceAdapter adapter;
			// Any column count other than 4 switches to the variant-1 cell layout, which resolves
			// images by name and leaves labels unset.
			if (columns != 4) {
				adapter = new FaceAdapter(context, dataLists.get(i), 1);
			} else {
				adapter = new FaceAdapter(context, dataLists.get(i));
			}
			// Labels get skin colors only in dark mode; otherwise FaceAdapter uses its fixed grey.
			adapter.setShowDesc(this.isDark);
			// All grids share this layout's onItemClick, which finds the tapped adapter through
			// currentPage rather than the clicked grid.
			gv.setOnItemClickListener(this);
			gv.setNumColumns(columns);

			gv.setBackgroundColor(Color.TRANSPARENT);
			gv.setVerticalSpacing(MiscUtils.dpToPx(9.333333333));
			gv.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
			gv.setCacheColorHint(0);
			gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
			gv.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT));
			gv.setGravity(Gravity.CENTER);
			gv.setAdapter(adapter);

			adapters.add(adapter);

			views.add(gv);
		}

		View gv1 = new View(context);
		gv1.setBackgroundColor(Color.TRANSPARENT);
		views.add(gv1);
	}

	private void buildIndicators() {
		if (indicators == null) {
			indicators = new ArrayList<ImageView>();
		} else {
			indicators.clear();
		}
		// One dot per pager page, blanks included, so dot indices match pager positions; the two
		// end dots are hidden and dot 1 starts selected, e.g. 3 data lists give 5 dots with dots 0
		// and 4 gone.
		for (int i = 0; i < views.size(); i++) {
			ImageView pointView = new ImageView(context);
			pointView.setBackgroundResource(unselectedPointRes);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT));
			params.leftMargin = MiscUtils.dpToPx(4.666666667);
			params.rightMargin = MiscUtils.dpToPx(4.666666667);
			params.width = MiscUtils.dpToPx(6.666666667);
			params.height = MiscUtils.dpToPx(6.666666667);
			indicatorContainer.addView(pointView, params);
			if (i == 0 || i == views.size() - 1) {
				pointView.setVisibility(View.GONE);
			}
			if (i == 1) {
				pointView.setBackgroundResource(selectedPointRes);
			}
			indicators.add(pointView);
		}
	}

	private void setupPager() {
		viewPager.setAdapter(new ViewPagerAdapter(views));
		// Position 1 is the first real page; this runs before the listener is attached, so
		// currentPage is set by hand.
		viewPager.setCurrentItem(1);
		currentPage = 0;
		// Keeps up to five pages on each side of the current one alive instead of rebuilding their
		// grids.
		viewPager.setOffscreenPageLimit(5);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				currentPage = position - 1;
				updateIndicators(position);
				// With 3 data lists the positions are 0 to 4: selecting 4 sets currentPage to 3,
				// then jumps back to 3 and currentPage becomes 2; selecting 0 jumps to 1, which
				// runs this callback again.
				if (position == indicators.size() - 1 || position == 0) {
					if (position == 0) {
						viewPager.setCurrentItem(position + 1);// 第二屏 会再次实现该回调方法实现跳转.
						if (displayPoint) {
							((ImageView) indicators.get(1))
									.setBackgroundResource(selectedPointRes);
						}
					} else {
						viewPager.setCurrentItem(position - 1);// 倒数第二屏
						if (displayPoint) {
							((ImageView) indicators.get(position - 1))
									.setBackgroundResource(selectedPointRes);
						}
					}
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	public void updateIndicators(int index) {
		// Starts at 1 because dot 0 is hidden; an index of 0 therefore leaves every visible dot
		// unselected.
		for (int i = 1; i < indicators.size(); i++) {
			if (index == i) {
				indicators.get(i).setBackgroundResource(selectedPointRes);
			} else {
				indicators.get(i).setBackgroundResource(unselectedPointRes);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		EmojiItem corpus = (EmojiItem) adapters.get(currentPage).getItem(position);
		// Taps on items with empty text are ignored.
		if (!TextUtils.isEmpty(corpus.getText())) {
			if (listener != null) {
				listener.onCorpusSelected(corpus);
			}
		}
	}

	public void setUnSelectedPointResId(int unSelectedPointResId) {
		this.unselectedPointRes = unSelectedPointResId;
	}

	public void setSelectedPointResId(int selectedPointResId) {
		this.selectedPointRes = selectedPointResId;
	}

	public void setDisplayPoint(boolean displayPoint) {
		this.displayPoint = displayPoint;
	}

	protected void setDataLists(List<List<EmojiItem>> dataLists) {
		this.dataLists = dataLists;
	}

}
