/*
 * Adapter for the shopping-guide topic list: each row shows a banner image, a title, a "new" tag,
 * a favourite checkbox and a favourite count, all bound from a list of HomeGuideListBean that the
 * creator also holds. Ticking the checkbox sends an asynchronous "fav" request for the row's id.
 * On success the registered FavourChangeListener receives the row position and the server's new
 * count, and the adapter then redraws. On failure the checkbox is flipped back and a message is
 * logged.
 */
package com.obnolio.ubaby.activity.shoppingguide;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obnolio.controller.api.ApiClient;
import com.obnolio.libcore.cache.RecyclingImageView;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.text.LinkBuilder;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.model.shoppingguide.HomeGuideListBean;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购物指南首页专题列表
 */
public class HomeGuideListAdapter extends BaseAdapter {
	Context context;
	/**
	 * The constructor replaces this initial list with its argument, so the adapter and its creator
	 * share one list, and changes the creator makes appear after notifyDataSetChanged.
	 */
	ArrayList<HomeGuideListBean> items = new ArrayList<HomeGuideListBean>();
	public FavourChangeListener listener = null;
	/**
	 * Row image width in pixels: screen width less 20dp of margin. For example, a 1080px screen
	 * where 20dp is 60px gives 1020.
	 */
	private int itemWidth = MiscUtils.getScreenWidth()
			- MiscUtils.dpToPx(20.0F);

	public HomeGuideListAdapter(Context context,
			ArrayList<HomeGuideListBean> items) {
		this.items = items;
		this.context = context;
	}

	public void setFavourChangeListener(FavourChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// A recycled row keeps its ViewHolder in the view tag, so the lookups are done only when a
		// new row is inflated.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.shopping_guide_home_subject_item, null);
			holder.image = (RecyclingImageView) convertView.findViewById(R.id.iv_image);
			holder.title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.newTag = (TextView) convertView.findViewById(R.id.tv_New);
			holder.favourBox = (CheckBox) convertView.findViewById(R.id.cb_favour);
			holder.favourCount = (TextView) convertView.findViewById(R.id.tv_favour_count);
			holder.container = (RelativeLayout) convertView.findViewById(R.id.relative_contain);
			holder.topLine = convertView.findViewById(R.id.topLine);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		final HomeGuideListBean bean = items.get(position);
		if (bean.isNew) {
			holder.newTag.setVisibility(View.VISIBLE);
		} else {
			holder.newTag.setVisibility(View.GONE);
		}
		// The activity sets position to -1 only on the first row of a freshly reloaded page, so
		// only that row shows the top divider.
		if (bean.position == -1) {//第一行的
			holder.topLine.setVisibility(View.VISIBLE);
		} else {
			holder.topLine.setVisibility(View.GONE);
		}
		if (bean.isClickFavour) {
			holder.favourBox.setChecked(true);
		} else {
			holder.favourBox.setChecked(false);
		}
		holder.favourCount.setText(bean.favourCount + "");
		holder.title.setText(bean.title);
		// The image is requested at a 2:1 size, for example 1020 by 510, to match the container
		// height set below.
		String url = LinkBuilder.buildImageUrl(bean.picture.originalPic, itemWidth, itemWidth/2, true);
		Glide.with(convertView.getContext())
		.load(url)
		.placeholder(R.drawable.comm_icon_pic_groupbanner)
		.error(R.drawable.comm_icon_pic_groupbanner)
		.into(holder.image);
		// Fixes the row height at half of itemWidth so the 2:1 image fills it whatever the layout
		// file says.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, itemWidth/2);
		holder.container.setLayoutParams(params);
		// A new listener is set on every bind, so a recycled checkbox always acts on the bean and
		// position it currently shows.
		holder.favourBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final String subject_id = bean.id;
				// By the time onClick runs, the checkbox has already toggled, so isChecked is the
				// state being requested: 1 asks to add a favourite, 0 asks to remove it.
				final boolean isFav = holder.favourBox.isChecked();
				final int addFav = isFav ? 1 : 0;
				ArrayList<BasicNameValuePair> brandParamsArrayList = new ArrayList<BasicNameValuePair>();
				brandParamsArrayList.add(new BasicNameValuePair("subject_id",
						subject_id));
				brandParamsArrayList.add(new BasicNameValuePair("isfav",
						addFav+""));
				
				ApiClient.getInstance().requestAsync("topic@subject", "fav", brandParamsArrayList,new NetConfig.JsonCallback() {
					
					@Override
					public void onSuccess(JSONObject jsonObject) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
						// The listener updates the bean before notifyDataSetChanged rebinds the
						// rows, so the redraw shows the new checked state and count.
						if (listener != null) {
							listener.onFavourChanged(position, jsonObject.getString("fav_num"));
						}
						notifyDataSetChanged();
					}
					
					@Override
					public void onError(JSONObject jsonObject, ErrorInfo errorInfo) {
						// Reverts the toggle made by the click, since the server did not accept
						// the change.
						holder.favourBox
                        .setChecked(!holder.favourBox.isChecked());
						// With no JSON body, the message depends on the action that failed.
						// Otherwise the server's errdesc is shown.
						if (jsonObject == null) {
					        if (isFav) {
                        MiscUtils.logObjectDetail(MiscUtils
                                .getStringResource(R.string.product_fav_cancle_net_err));
                        } else {
                        MiscUtils
                                .logObjectDetail(MiscUtils
                                        .getStringResource(R.string.product_fav_selected_net_err));
                        }
						} else {
							try {
								MiscUtils.logObjectDetail(jsonObject.getString("errdesc"));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
			}
		});
		return convertView;
	}

	public interface FavourChangeListener {
		void onFavourChanged(int position, String favourCount);
	}

	class ViewHolder {
		RecyclingImageView image;
		TextView title;
		TextView favourCount; // 收藏数量
		TextView newTag;//新品标签
		CheckBox favourBox; // 收藏按钮
		RelativeLayout container;
		View topLine;
	}
}
