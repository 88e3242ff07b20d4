/*
 * Shows up to nine images as a three-column grid on the middle page of a three-page ViewPager; its
 * blank outer pages snap back to the middle. setup copies the list, appends an add tile when there
 * is room, finds the child views and builds the pager. refresh later re-adds the add tile and
 * pushes the items to the adapter, but does nothing until setup has created that adapter. Taps
 * come back through innerCallback and are split into add clicks and picture clicks for the
 * listener.
 */
package com.obnolio.dayima.v2.activity.topic.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.obnolio.controller.skin.SkinResolver;
import com.obnolio.dayima.v2.R;
import com.obnolio.dayima.v2.util.ActivityHelper;
import com.obnolio.dayima.v2.util.ActivityHelper.ImageItem;
import com.obnolio.dayima.v2.util.ImageManager;
import com.obnolio.dayima.v2.util.exview.emoji.ViewPagerAdapter;
import com.obnolio.libcore.context.ApplicationManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 配图 RelativeLayout
 * 
 */
public class PostRelativeLayout extends RelativeLayout implements View.OnClickListener {
	/**
	 * Given to PostPicAdapter so it can report a tapped tile back to this layout.
	 */
	public static interface ItemCallback{
		public void onAction(int position, ImageItem item);
	}
	/**
	 * PictureAdapter reports a tapped tile with its position and image.
	 */
	public static interface OnItemClickResult {
		void onResult(int position, ImageManager.ImageInfo item);
	}
	public static interface OnItemClickListener {
		/**
		 * 图片点击回调
		 * 
		 * @param position
		 * @param item
		 */
		void onPictureClicked(int position, ImageItem item);
		/**
		 * 添加按钮点击回调
		 * 
		 * @param position
		 * @param item
		 */
		void onAddClicked(int position, ImageItem item);
	}
	
	/** 布局容器 */
	private ViewPager viewPager;
	/** 承载的view */
	private ArrayList<View> pageViews;
	/** 图片填充的adapter */
	private PostPicAdapter adapter;
	/** 监听 */
	private OnItemClickListener itemClickListener;
	/** 当前环境 */
	private Context context;
	
	
	/** 显示的图片列表，少于9个时末尾包含添加按钮。 */
	private List<ImageItem> items = new ArrayList<ActivityHelper.ImageItem>();

	public PostRelativeLayout(Context context) {
		this(context, null);
	}

	public PostRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PostRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.itemClickListener = listener;
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}
	
	/**
	 * 设置View要展示的图片列表,不要传入大于9个的图片，图片列表不要传入添加按钮
	 * 
	 * @param list 
	 */
	public void setup(Context context, List<ImageItem> list) {
		// The steps run in this order because buildGridPages hands items to the adapter and
		// setupPager needs the viewPager that bindViews finds. Items are copied, so later changes
		// to the caller's list are not seen.
		this.context = context;
		this.items.clear();
		this.items.addAll(list);
		ensureAddButton();
		bindViews();
		buildGridPages();
		setupPager();
	}
	
	/**
	 * 只是更新adapter的list,不刷新界面
	 * 
	 * @param list
	 */
	public synchronized void setViewList(List<ImageItem> list){
		items.clear();
		items.addAll(list);
	}
	/**
	 * 刷新界面
	 */
	public synchronized void refresh(){
		if(adapter != null) {
			// The add tile is checked again here because setViewList may have put in a list
			// without one.
			ensureAddButton();
			adapter.updateItems(items);
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 确保有一个添加按钮在列表中。如果列表中本身包含一个类型为“”的，则不做任何处理。
	 * 
	 * 否则首先判断items数量，应该少于等于8个。将一个添加按钮添加到列表尾部。
	 */
	private void ensureAddButton() {
		// Examples: three images become four entries, with the add tile last. Nine images get no
		// add tile. A list that already holds a type "" item is left as it is.
		if (items.size() < 9) {
			boolean hasInsert = false;
			for (int i = 0; i < items.size(); i++) {
				if ("".equals(items.get(i).type)) {
					hasInsert = true;
					break;
				}
			}
			if (!hasInsert) {
				items.add(createAddItem()); 
			}
		}
	}
	
	/**
	 * 创建一个类型为“”的图片
	 */
	private ImageItem createAddItem() {
		ImageItem item = new  ImageItem();
		// 10010 is the position that innerCallback checks to tell the add tile from a picture.
		item.id = 10010;
		item.position = 10010;
		item.type = "";
		return item;
	}
	
	/**
	 * 获取引用
	 */
	private void bindViews() {
		// Both ids are looked up among this layout's own children, so setup must run after
		// inflation or viewPager is null.
		viewPager = (ViewPager) findViewById(R.id.vp_contains);
		
		View facechoose = findViewById(R.id.ll_facechoose);

		SkinResolver.applyBackgroundColor(facechoose, SkinResolver.SkinTarget.FORUM_SKIN, "forum_reply_btn_rl_bg");
	}
	
	/**
	 * 将items转换为页面需要的两边的gridview列表
	 */
	private void buildGridPages() {
		Context c = ApplicationManager.getContext();
		// The pages are a blank view, the grid and another blank view; the grid's adapter is given
		// items and innerCallback.
		pageViews = new ArrayList<View>();
		View nullView1 = new View(ApplicationManager.getContext());
		nullView1.setBackgroundColor(Color.TRANSPARENT);
		pageViews.add(nullView1);

		GridView gridGridView = new GridView(c);
		adapter = new  PostPicAdapter(context, items, innerCallback);
		gridGridView.setAdapter(adapter);

		gridGridView.setNumColumns(3);
		gridGridView.setBackgroundColor(Color.TRANSPARENT);
		gridGridView.setHorizontalSpacing(1);
		gridGridView.setVerticalSpacing(1);
		gridGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		gridGridView.setCacheColorHint(0);
		gridGridView.setPadding(5, 0, 5, 0);
		gridGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridGridView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, 0));
		gridGridView.setGravity(Gravity.CENTER);
		pageViews.add(gridGridView);

		View nullView2 = new View(c);
		nullView2.setBackgroundColor(Color.TRANSPARENT);
		pageViews.add(nullView2);
	}
	
	/**
	 * 配置页面滚动的
	 */
	private void setupPager() {
		viewPager.setAdapter(new ViewPagerAdapter(pageViews));
		viewPager.setCurrentItem(1);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				// Selecting an outer page jumps back. With three pages, page 0 goes to 1 and page
				// 2 goes to 2 - 1 = 1. The repeated callback for page 1 matches neither branch, so
				// it does not loop.
				if (arg0 == pageViews.size() - 1 || arg0 == 0) {
					if (arg0 == 0) {
						viewPager.setCurrentItem(arg0 + 1);// 第二屏 会再次实现该回调方法实现跳转.
					} else {
						viewPager.setCurrentItem(arg0 - 1);// 倒数第二屏
					}
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}

	/**
	 * Created along with the object, so it already exists when buildGridPages hands it to the
	 * adapter.
	 */
	private ItemCallback innerCallback = new ItemCallback() {
		@Override
		public void onAction(int position, ImageItem item) {
			if (itemClickListener != null) {
				// Position 10010, set by createAddItem, means the add tile, and any other position
				// means a picture. With no listener, taps are dropped.
				if (position == 10010) {
					itemClickListener.onAddClicked(position, item);
				} else {
					itemClickListener.onPictureClicked(position, item);
				}
			}
		}
	};

	@Override
	public void onClick(View v) {

	}
}
