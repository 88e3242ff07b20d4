/*
 * Renders a group row whose layout depends on which text the GroupBean carries. A bean with a
 * title gets a titled group layout with a square icon. A bean with only a description gets a
 * description layout with a different icon effect. Child views are cached in a GroupNewInfoHolder
 * on the row tag, and after binding, SkinResolver colors are applied again only when the forum
 * skin style differs from the one the holder recorded. bindJoinState shows a join control when
 * cat_id is empty and a check-group marker otherwise. A successful join marks the bean, updates
 * the row, then calls the static joinListener's process and onEvent in that order.
 */
package com.obnolio.dayima.v2.provider.impl.view;

import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.skin.SkinResolver;
import com.obnolio.dayima.v2.R;
import com.obnolio.dayima.v2.activity.forum.LoginLauncher;
import com.obnolio.dayima.v2.activity.topic.util.PostUtil;
import com.obnolio.dayima.v2.iconeffect.IconEffect;
import com.obnolio.dayima.v2.model.impl.GroupBean;
import com.obnolio.dayima.v2.provider.Worker;
import com.obnolio.dayima.v2.util.RepeatClickGuard;
import com.obnolio.libcore.cache.RecyclingImageView;
import com.obnolio.libcore.cache.image.ImageLoader;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.NetworkUtils;
import com.obnolio.libcore.util.text.StringUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupNewInfoProvider implements ItemProvider {
	/**
	 * Default square icon for titled groups with no picture, built on first need.
	 */
	private BitmapDrawable defaultSquareIcon;
	/**
	 * Default icon for description-only rows with no picture, built the same way as
	 * defaultSquareIcon.
	 */
	private BitmapDrawable defaultEmIcon;
	/**
	 * Static, so one listener is shared by every instance; a null value skips the notification.
	 */
	private static Worker joinListener;
	private ImageLoader imageLoader;
	private GroupBean group;

	public GroupNewInfoProvider() {
		imageLoader = new ImageLoader(ApplicationManager.getContext());
	}

	public class GroupNewInfoHolder {
		View dividerTop;
		TextView titleView;
		TextView memberCountView;
		TextView rightTextView;
		TextView descView;
		TextView topicCountView;
		View rightRoot;
		View checkGroupView;
		View rightView;
		RecyclingImageView headIcon;
		View lineView;
		/**
		 * Skin style last applied to this row; getView compares it with the current style so
		 * applySkin runs only after a change.
		 */
		String skinKey = "";
	}

	@Override
	public int getViewType() {
		return 1;
	}

	@Override
	public View getView(View convertView, LayoutInflater inflater, int position, Object item) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_group_new_info, null);
			GroupNewInfoHolder holder = new GroupNewInfoHolder();
			holder.titleView = (TextView) convertView.findViewById(R.id.group_titile);
			holder.memberCountView = (TextView) convertView.findViewById(R.id.count_person);
			holder.rightTextView = (TextView) convertView.findViewById(R.id.group_right_text);
			holder.descView = (TextView) convertView.findViewById(R.id.group_desc);
			holder.rightRoot = convertView.findViewById(R.id.rightRelativeRoot);
			holder.headIcon = (RecyclingImageView) convertView.findViewById(R.id.head_icon);
			holder.topicCountView = (TextView) convertView.findViewById(R.id.topic_num);
			holder.checkGroupView = convertView.findViewById(R.id.checkGroupTxt);
			holder.rightView = convertView.findViewById(R.id.right);
			holder.dividerTop = convertView.findViewById(R.id.item_long_line);
			holder.lineView = convertView.findViewById(R.id.item_line);
			convertView.setTag(holder);
		}
		GroupNewInfoHolder holder = (GroupNewInfoHolder) convertView.getTag();
		// A field not set in the chosen branch keeps the recycled row's previous value, e.g.
		// memberCountView when membernum is empty.
		if (item != null && holder != null) {
			this.group = (GroupBean) item;
			holder.headIcon.setTag(Integer.valueOf(position));
			GroupBean t = (GroupBean) item;
			// A title takes priority over the description. For example, title "A" with descs "B"
			// shows only "A" and clears the description view.
			if (!TextUtils.isEmpty(this.group.title)) {
				holder.titleView.setText(this.group.title);
				holder.descView.setText("");
				if (!TextUtils.isEmpty(this.group.pic)) {
					this.imageLoader.loadImage(this.group.pic, holder.headIcon, IconEffect.GroupIconSquareEffect);
				} else {
					if (defaultSquareIcon == null) {
						defaultSquareIcon = new BitmapDrawable(IconEffect.GroupIconSquareEffect.getDefaultBitmap());
					}
					holder.headIcon.setImageDrawable(defaultSquareIcon);
				}
			} else if (!TextUtils.isEmpty(this.group.descs)) {
				holder.descView.setText(this.group.descs);
				holder.titleView.setText("");
				if (!TextUtils.isEmpty(this.group.pic)) {
					this.imageLoader.loadImage(this.group.pic, holder.headIcon, IconEffect.EMMessageIconEffect);
				} else {
					if (defaultEmIcon == null) {
						defaultEmIcon = new BitmapDrawable(IconEffect.EMMessageIconEffect.getDefaultBitmap());
					}
					holder.headIcon.setImageDrawable(defaultEmIcon);
				}
			} else {
				// With neither title nor description, both texts and the icon are cleared.
				holder.titleView.setText("");
				holder.descView.setText("");
				holder.headIcon.setImageDrawable(null);
			}

			if (!TextUtils.isEmpty(this.group.membernum)) {
				// A membernum containing "来自" is shown as it is; any other value gets the "成员 :"
				// prefix, so "12" becomes "成员 :12".
				if (this.group.membernum.contains("来自")) {
					holder.memberCountView.setText(this.group.membernum);
				} else {
					holder.memberCountView.setText("成员 :" + this.group.membernum);
				}
			}

			if (!TextUtils.isEmpty(this.group.num)) {
				holder.topicCountView.setText("话题 :" + this.group.num);
			}
			// Both branches set both lines, so a reused row is fully reset, unlike the member and
			// topic counts above.
			if (this.group.showDivid) {
				holder.dividerTop.setVisibility(View.VISIBLE);
				holder.lineView.setVisibility(View.GONE);
			} else {
				holder.lineView.setVisibility(View.VISIBLE);
				holder.dividerTop.setVisibility(View.GONE);
			}
			bindJoinState(holder.rightTextView, holder.rightRoot, this.group.currentUserIdentify, holder, t);
		}

		// Runs even when the item was null. The skin key is stored only after applySkin, so each
		// row is recolored once per style change.
		if (!SkinResolver.getForumSkinStyle().equals(holder.skinKey)) {
			applySkin(convertView, holder);
			holder.skinKey = SkinResolver.getForumSkinStyle();
		}
		return convertView;
	}

	/**
	 * Sets the row background and the divider, title, description and count colors from named
	 * FORUM_SKIN keys.
	 */
	private void applySkin(View container, GroupNewInfoHolder holder) {
		SkinResolver.applyBackgroundColor(container, SkinResolver.SkinTarget.FORUM_SKIN, "forum_contents_txt");
		SkinResolver.applyTextColor(holder.titleView, SkinResolver.SkinTarget.FORUM_SKIN, "forum_group_topic_title");
		SkinResolver.applyTextColor(holder.descView, SkinResolver.SkinTarget.FORUM_SKIN, "forum_group_topic_title");
		SkinResolver.applyBackgroundColor(holder.dividerTop, SkinResolver.SkinTarget.FORUM_SKIN, "forum_divider_gray");
		SkinResolver.applyBackgroundColor(holder.lineView, SkinResolver.SkinTarget.FORUM_SKIN, "forum_divider_gray");
		SkinResolver.applyTextColor(holder.memberCountView, SkinResolver.SkinTarget.FORUM_SKIN,
				"forum_group_topic_bottom");
		SkinResolver.applyTextColor(holder.topicCountView, SkinResolver.SkinTarget.FORUM_SKIN,
				"forum_group_topic_bottom");
		SkinResolver.applyTextColor(holder.rightTextView, SkinResolver.SkinTarget.FORUM_SKIN,
				"forum_group_topic_bottom");
	}

	/**
	 * Uses cat_id to choose between the join controls and the check-group marker, and
	 * currentUserIdentify to choose between the joined label and the join button.
	 */
	private void bindJoinState(TextView rightTextView, View rightRoot, int currentUserIdentify,
			GroupNewInfoHolder holder, final GroupBean groupBean) {
		// An empty cat_id shows the join controls; a non-empty one hides the whole right area and
		// shows the check-group marker only when createorjoin is 1.
		if (TextUtils.isEmpty(groupBean.cat_id)) {
			holder.rightView.setVisibility(View.VISIBLE);
			holder.checkGroupView.setVisibility(View.GONE);
			// -1 means not a member, which shows the tappable join area; any other value shows
			// "已加入".
			if (-1 != currentUserIdentify) {
				rightRoot.setVisibility(View.GONE);
				rightTextView.setVisibility(View.VISIBLE);
				rightTextView.setText("已加入");
			} else {
				rightRoot.setVisibility(View.VISIBLE);
				rightTextView.setVisibility(View.GONE);
				// A new listener is attached on every bind, so a reused row joins the bean it
				// currently shows.
				rightRoot.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Checks run in order: network, then login when the nickname is empty,
						// then the repeat-click guard, before the request is sent.
						if (!NetworkUtils.isNetworkAvailable()) {
							MiscUtils.showToast(R.string.public_refresh_net_err);
							return;
						}
						if (PostUtil.isNickEmpty()) {
							LoginLauncher.openLogin();
							return;
						}
						if (RepeatClickGuard.isRepeatClick()) {
							return;
						}
						joinGroup(groupBean, holder);
					}
				});
			}
		} else {
			holder.rightView.setVisibility(View.GONE);
			// Any createorjoin value other than 1 hides the marker.
			if (1 == groupBean.createorjoin) {
				holder.checkGroupView.setVisibility(View.VISIBLE);
			} else {
				holder.checkGroupView.setVisibility(View.GONE);
			}
		}
	}

	private void joinGroup(final GroupBean groupBean, final GroupNewInfoHolder holder) {
		List<BasicNameValuePair> reqParams = new ArrayList<>();
		reqParams.add(new BasicNameValuePair("group_id", groupBean.id));
		// Sends the same group_id "joinGroup" request as GroupInfoProvider.
		ApiClient.getInstance().requestAsync("topic@topicGroup", "joinGroup", reqParams, new NetConfig.JsonCallback() {
			@Override
			public void onSuccess(JSONObject json) throws JSONException, SecurityException, IllegalArgumentException,
					NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
				MiscUtils.showToast(R.string.other_1054);
				// 0 (any value but -1) makes later binds of this bean take the joined branch.
				groupBean.currentUserIdentify = 0;
				holder.rightTextView.setVisibility(View.VISIBLE);
				holder.rightRoot.setVisibility(View.GONE);
				holder.rightTextView.setText("已加入");
				if (joinListener != null) {
					// process runs before onEvent, which receives the joined group's id.
					joinListener.process();
					joinListener.onEvent(groupBean.id, null);
				}
			}

			@Override
			public void onError(JSONObject json, ErrorInfo error) {
				// An error without a message is ignored.
				if ((error != null) && (StringUtils.isNotEmpty(error.message))) {
					MiscUtils.showToastText(error.message);
				}
			}
		});
	}
}
