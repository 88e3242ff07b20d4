/*
 * Lists groups in a ListView and lets the user apply to join one from its row. getView inflates a
 * row once and caches its views in a Holder stored as the view tag. It then binds the GroupBean at
 * that position: icon, title, description, member count, and a join control chosen from
 * currentUserIdentify. Tapping the join image while a network is present calls addGroup, which
 * sends an apply request; on success it marks the bean and swaps the image for the text label.
 * setSkin recolors every bound row with forum skin colors.
 */
package com.obnolio.dayima.v2.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obnolio.controller.api.PeriodAPI;
import com.obnolio.controller.skin.SkinManager;
import com.obnolio.dayima.v2.R;
import com.obnolio.dayima.v2.effects.BitmapEffects;
import com.obnolio.dayima.v2.model.impl.GroupBean;
import com.obnolio.libcore.api.ApiModel;
import com.obnolio.libcore.api.BasicNetWork;
import com.obnolio.libcore.cache.RecyclingImageView;
import com.obnolio.libcore.cache.load.ImageLoader;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.util.Misc;
import com.obnolio.libcore.util.NetStreamUtil;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SpecialGroupAdapter extends BaseAdapter {
	/**
	 * Built from the application context when the adapter is created, and reused for every row's
	 * icon.
	 */
	private ImageLoader imageLoader = new ImageLoader(ApplicationManager.getContext());
	ArrayList<GroupBean> list;
	/**
	 * Keeps a reference to the caller's list rather than a copy, so later edits to it appear after
	 * notifyDataSetChanged. A null list yields zero rows.
	 */
	public SpecialGroupAdapter(ArrayList<GroupBean> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null instead of throwing when the list is null or the position is past its end;
		// getView then leaves that row unbound.
		return (list != null && list.size() > position) ? list.get(position)
				: null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// View lookups happen only when a row is first inflated; recycled rows reuse the Holder
		// stored in their tag.
		if (convertView == null) {
			convertView = Misc.inflate(R.layout.special_group_item2);
			final Holder holder = new Holder();
			holder.icon = (RecyclingImageView) convertView
					.findViewById(R.id.head_icon);
			holder.tvTitle = (TextView) convertView
					.findViewById(R.id.group_titile);
			holder.tvDes = (TextView) convertView
					.findViewById(R.id.count_person);
			holder.tvJoinView = (TextView) convertView.findViewById(R.id.join);
			holder.imgJoinView = convertView.findViewById(R.id.right_icon);
			holder.tvGroupNum = (TextView) convertView.findViewById(R.id.group_num);
			holder.line = convertView.findViewById(R.id.line);

			convertView.setTag(holder);
		}

		final GroupBean bean = (GroupBean) getItem(position);
		if (bean != null) {
			final Holder holder = (Holder) convertView.getTag();
			// 设置头像
			imageLoader.loadImage(bean.pic, holder.icon, BitmapEffects.UserIconEffect);
			holder.tvTitle.setText(bean.title);
			holder.tvDes.setText(bean.descs);
			// Builds the member label, e.g. membernum 12 gives "(12人)".
			holder.tvGroupNum.setText("(" + bean.membernum + "人)");
			// -1 means the user has not joined, so the tappable join image is shown. Both 0 and 1
			// show the text label instead.
			if (-1 == bean.currentUserIdentify) {
				holder.imgJoinView.setVisibility(View.VISIBLE);
				holder.imgJoinView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// With no network the tap only shows a message and sends no request.
						if (!NetStreamUtil.isNetworkConnected()) {
							Misc.logResource(R.string.public_refresh_net_err);
							return;
						}
						addGroup(bean, holder);
					}
				});
				holder.tvJoinView.setVisibility(View.GONE);
			} else if (bean.currentUserIdentify == 0 || 1 == bean.currentUserIdentify) {
				holder.imgJoinView.setVisibility(View.GONE);
				holder.tvJoinView.setVisibility(View.VISIBLE);
			}
			// Skin colors are applied on every bind, whether the row is new or recycled.
			setSkin(holder,convertView);
		}
		return convertView;
	}
	/**
	 * Sends the apply request for one group. The image is made unclickable first, so repeated taps
	 * cannot send duplicate requests while one is pending; both callbacks make it clickable again.
	 */
	private void addGroup(final GroupBean groupItem , final Holder holder){
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("group_id", groupItem.id));
		holder.imgJoinView.setClickable(false);
		PeriodAPI.getInstance().apiAsync("group/group","apply",params, new BasicNetWork.JsonCallBack(){
		@Override
			public void onSuccess(JSONObject json) throws JSONException,SecurityException, IllegalArgumentException,
					NoSuchMethodException, InstantiationException,IllegalAccessException,InvocationTargetException {
				Misc.logResource(R.string.other_1054);
				// Changing the bean keeps the new state when this row is rebound later, because
				// getView reads currentUserIdentify to choose the join control.
				groupItem.currentUserIdentify = 0;
				holder.tvJoinView.setVisibility(View.VISIBLE);
				holder.imgJoinView.setVisibility(View.GONE);
				holder.imgJoinView.setClickable(true);
			}

			@Override
			public void onError(JSONObject json, ApiModel err) {
				// On failure only clickability is restored; the join image stays visible so the
				// user can try again.
				holder.imgJoinView.setClickable(true);
			}
		});
	}
	/**
	 * Colors the row background, the four text views and the separator line from the forum skin.
	 */
	private void setSkin(Holder holder,View bgView){
		SkinManager.setSkinColor(bgView, SkinManager.SKIN_TYPE.FORUM_SKIN, "forum_contents_txt");
		SkinManager.setSkinTextColor(holder.tvTitle, SkinManager.SKIN_TYPE.FORUM_SKIN,"forum_item_title_txt");
		SkinManager.setSkinTextColor(holder.tvDes, SkinManager.SKIN_TYPE.FORUM_SKIN,"forum_item_nick_txt");
		SkinManager.setSkinTextColor(holder.tvGroupNum, SkinManager.SKIN_TYPE.FORUM_SKIN,"forum_item_nick_txt");
		SkinManager.setSkinTextColor(holder.tvJoinView, SkinManager.SKIN_TYPE.FORUM_SKIN,"forum_item_nick_txt");
		SkinManager.setSkinColor(holder.line, SkinManager.SKIN_TYPE.FORUM_SKIN, "forum_separate_line");
	}
	/**
	 * Caches a row's views so that getView avoids calling findViewById on each bind.
	 */
	class Holder {
		RecyclingImageView icon;
		TextView tvTitle;
		TextView tvDes;
		TextView tvJoinView;
		View imgJoinView;
		TextView tvGroupNum;
		View line;
	}
}
