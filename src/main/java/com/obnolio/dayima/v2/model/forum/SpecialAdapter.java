/*
 * Shows forum adverts as a list of full-width banner images. Callers fill the list through the
 * constructor, addSpecial or clearSpecials, and each getView sizes a row from the screen width and
 * loads the advert's url into it. Access to the list is synchronized on the list object itself.
 * The last-update stamp is static, so all instances share it.
 */
package com.obnolio.dayima.v2.model.forum;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.obnolio.dayima.v2.R;
import com.obnolio.dayima.v2.activity.Base;
import com.obnolio.dayima.v2.iconeffect.IconEffect;
import com.obnolio.libcore.cache.RecyclingImageView;
import com.obnolio.libcore.cache.image.ImageLoader;

import java.util.ArrayList;

/**
 * 广告适配器
 * @classname SpecialAdapter
 */
public class SpecialAdapter extends BaseAdapter {

	/**
	 * Starts as an empty list, so the no-argument constructor gives an adapter with zero rows. The
	 * list then becomes the lock for every access.
	 */
	private ArrayList<Advert> datasource = new ArrayList<Advert>();// 数据源
	/**
	 * Static and volatile, so one stamp is shared by every instance and each thread sees the
	 * latest write.
	 */
	private static volatile String lastupdate;// 最近更新时间戳

	private int screenWidth;
	private ImageLoader imageLoader;

	public SpecialAdapter() {

	}

	/**
	 * 构造方法 - 接收数据源
	 * @param specials
	 *            广告数据源
	 * @param screenWidth
	 *            屏宽度
	 */
	public SpecialAdapter(ArrayList<Advert> specials , int screenWidth) {
		// A non-null list is kept by reference, not copied, so later changes made by the caller
		// show up in this adapter. A null list keeps the empty default.
		if (null != specials) {
			this.datasource = specials;
		}
		this.screenWidth = screenWidth;
		// Only this constructor creates the ImageLoader and sets the width. With the no-argument
		// constructor, imageLoader stays null and screenWidth is 0.
		imageLoader = new ImageLoader(Base.getAppContext());
	}

	/**
	 * 添加广告
	 * @param special
	 */
	public void addSpecial(Advert special) {
		synchronized (this.datasource) {
			this.datasource.add(special);
		}
	}

	public void clearSpecials() {
		synchronized (this.datasource) {
			this.datasource.clear();
		}
	}

	/**
	 * 设定最后更新时间戳
	 * @param dateline
	 */
	public void setLastUpdate(String dateline) {
		SpecialAdapter.lastupdate = dateline;
	}

	/**
	 * 获取最后更新时间戳
	 * @return 字符串时间戳
	 */
	public String getLastUpdate() {
		return SpecialAdapter.lastupdate;
	}

	/**
	 * 获取最后一条的id，没有数据时为"0"
	 */
	public String getLastId() {
		// Returns "0" for an empty list; otherwise it returns the id of the last advert, which can
		// be null if that advert never had an id set.
		String result = "0";
		synchronized (this.datasource) {
			if (!this.datasource.isEmpty()) {
				Advert current = datasource.get(datasource.size() - 1);
				result = current.getId();
			}
		}
		return result;
	}

	@Override
	public int getCount() {
		synchronized (this.datasource) {
			return this.datasource.size();
		}
	}

	@Override
	public Advert getItem(int position) {
		synchronized (this.datasource) {
			return this.datasource.get(position);
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (null == convertView) {
			// The holder is stored as the view's tag, so a recycled convertView reuses the
			// looked-up child views.
			ViewGroup view = (ViewGroup) View.inflate(parent.getContext(), R.layout.special_item_info, null);
			SpecialHolder holder = new SpecialHolder();
			holder.special_iv = (RecyclingImageView) view.findViewById(R.id.special_item_iv);
			holder.item_parent_ll = (LinearLayout) view.findViewById(R.id.item_parent_ll);
			view.setTag(holder);
			convertView = view;
		}
		Advert special = getItem(position);
		SpecialHolder holder = (SpecialHolder) convertView.getTag();
		// The row height is 15/32 of the width, using integer division. For example, a width of
		// 1080 gives 1080*15/32 = 506.25, which is cut to 506 pixels.
		LayoutParams layoutParams = new LayoutParams(screenWidth, screenWidth * 15 / 32);
		holder.item_parent_ll.setLayoutParams(layoutParams);
		holder.special_iv.setScaleType(ImageView.ScaleType.FIT_XY);
		imageLoader.displayImage(special.getUrl(), holder.special_iv,IconEffect.AdvertIconEffect);

		return convertView;

	}

	private class SpecialHolder {
		RecyclingImageView special_iv;
		LinearLayout item_parent_ll;
	}

	protected int getScreenWidth() {
		return screenWidth;
	}

}
