/*
 * Shows a row of recommended users, one inflated item per ChatUserInfo in a TopicUserList, each
 * with nick, label, round avatar, badge and follow button. getView inflates the outer container
 * once per recycled view, but on every bind it throws away the old items and builds new ones.
 * Tapping an item opens that user's zone screen. The follow button is set up by bindFollowButton,
 * which leads to followUser. On a successful relation response, followUser sets the ChatUserInfo's
 * userRole to 1 and restyles the same button, so the model and the view both end up showing the
 * user as followed.
 */
package com.obnolio.dayima.v2.provider.impl.view;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.controller.analytics.PageTracker;
import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.apinew.httpresult.user.ChatUserInfo;
import com.obnolio.controller.utils.bitmap.CircleCrop;
import com.obnolio.dayima.v2.R;
import com.obnolio.dayima.v2.activity.forum.LoginLauncher;
import com.obnolio.dayima.v2.activity.topic.util.PostUtil;
import com.obnolio.dayima.v2.model.forum.TopicUserList;
import com.obnolio.dayima.v2.util.RepeatClickGuard;
import com.obnolio.libcore.cache.RecyclingImageView;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.NetworkUtils;
import com.obnolio.libcore.util.text.LinkBuilder;
import com.obnolio.libcore.util.text.StringUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class HotTopicUserViewProvider implements ItemProvider {
	@Override
	public int getViewType() {
		return 0;
	}

	@Override
	public View getView(View convertView, LayoutInflater inflater, final int position, Object data) {
		// Only the outer container is inflated for a new row. Its holder is stored as the tag so
		// later binds reach rootLayout without another lookup.
		if (convertView == null) {
			ViewGroup vg = (ViewGroup) inflater.inflate(R.layout.hottopic_recommond_user_scrollview, null);
			UserListHolder holder = new UserListHolder();
			holder.rootLayout = (LinearLayout) vg.findViewById(R.id.rl_root);
			vg.setTag(holder);
			convertView = vg;
		}

		UserListHolder uHolder = (UserListHolder) convertView.getTag();
		// With null data the recycled row keeps the user items it showed before.
		if (data != null) {
			TopicUserList userList = (TopicUserList) data;
			UserItemHolder itemhodler;
			// Items are appended below, so this clearing is required. Without it a reused row
			// would show the old users followed by the new ones.
			uHolder.rootLayout.removeAllViews();
			int size = userList.userList.size();
			for (int i = 0; i < size; i++) {
				// A fresh item view and holder are made for every user on every bind; nothing from
				// the previous bind is reused.
				View view = MiscUtils.inflateView(R.layout.hottopic_user_item_layout);
				itemhodler = new UserItemHolder();
				itemhodler.titleText = (TextView) view.findViewById(R.id.group_titile);
				itemhodler.descText = (TextView) view.findViewById(R.id.group_desc);
				itemhodler.rightIcon = (ImageView) view.findViewById(R.id.right_icon);
				itemhodler.rightText = (TextView) view.findViewById(R.id.group_right_text);
				itemhodler.headIcon = (RecyclingImageView) view.findViewById(R.id.head_icon);
				itemhodler.levelIcon = (ImageView) view.findViewById(R.id.iv_levelIcon);
				ChatUserInfo info = userList.userList.get(i);

				// Only isAuth == 1 shows the badge; any other value hides it.
				if (info.isAuth == 1) {
					itemhodler.levelIcon.setVisibility(View.VISIBLE);
				} else {
					itemhodler.levelIcon.setVisibility(View.GONE);
				}

				// TextUtils.isEmpty is true for both null and "", so userLabel is shown whenever
				// the label title is missing or blank.
				if (TextUtils.isEmpty(info.userLabelTitle)) {
					itemhodler.descText.setText(info.userLabel);
				} else {
					itemhodler.descText.setText(info.userLabelTitle);
				}
				// Only role 0 marks the button selected. bindFollowButton uses a different split,
				// with above 0 meaning followed. For example, role -1 is not selected here, yet it
				// still gets the "+ 关注" follow button there.
				if (info.userRole==0){
					itemhodler.rightText.setSelected(true);
				}else {
					itemhodler.rightText.setSelected(false);
				}
				itemhodler.titleText.setText(info.userNick);
				// Asks for an avatar sized 50dp by 50dp, converted to pixels. If loading fails,
				// Glide shows the default head drawable.
				String avatarUrl = LinkBuilder.buildSizedUrl(info.userAvatar, MiscUtils.dpToPx(50), MiscUtils.dpToPx(50), 90, 1, 1);
				Glide.with(view.getContext()).load(avatarUrl).transform(new CircleCrop(view.getContext())).error(R.drawable.forum_acquiesce_head).into(itemhodler.headIcon);

				/*绑定关注*/
				bindFollowButton(itemhodler.rightText, itemhodler.rightIcon, info.userRole, itemhodler, info);

				//打开用户主页
				view.findViewById(R.id.ll_root).setTag(info);
				// The user is kept in the view tag and read back at click time. The zone screen is
				// started by implicit action, with the uid and nick as extras.
				view.findViewById(R.id.ll_root).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Object o = v.getTag();
						if (o != null) {
							ChatUserInfo item = (ChatUserInfo) o;
							Intent intent = new Intent();
							intent.putExtra("im_receiver_uid", item.userUid);
							intent.putExtra("user_nick", item.userNick);
							intent.setAction("com.obnolio.ubaby.activity.chat.SelfZoneTabActivity");
							intent.addCategory(Intent.CATEGORY_DEFAULT);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							MiscUtils.startNewTask(intent);
						}
					}
				});
				// Items are added in userList order.
				uHolder.rootLayout.addView(view);
			}
		}
		return convertView;
	}

	/**
	 * 绑定关注
	 */
	private void bindFollowButton(TextView tvRight, ImageView tvRightIcon, int userRole, UserItemHolder holder, ChatUserInfo info) {
		// A followed user gets the "已关注" style and no click listener. Because item views are
		// always new, the button has no handler left over from an earlier bind.
		if (userRole > 0) {
			tvRight.setVisibility(View.VISIBLE);
			tvRight.setText("已关注");
			tvRight.setBackgroundResource(R.drawable.shape_frum_user_text_bg);
		} else {
			tvRight.setText("+ 关注");
			tvRight.setBackgroundResource(R.drawable.shape_frum_user_text_bg2);
			tvRight.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Checks run in this order: with no network an error string is shown; an empty
					// nick opens login; a repeated click is dropped. Only a click that passes all
					// three is tracked and sends the follow request.
					if (!NetworkUtils.isActiveNetworkAvailable()) {
						MiscUtils.logResource(R.string.public_refresh_net_err);
						return;
					}
					if (PostUtil.isNickEmpty()) {
						LoginLauncher.openLogin();
						return;
					}
					if (RepeatClickGuard.isRepeatClick()) {
						return;
					}
					PageTracker.getInstance().track("FriendsItemViewProvider", PageTracker.TrackEvent.Forum_MyFollow_AddAttention.toKey());
					followUser(info, holder);
				}
			});
		}
	}

	/**
	 * Posts target_openid (the user's uid) with opt and optSource both "1" to the "relation"
	 * action of "user@im". The request is asynchronous and the result arrives in the callback.
	 */
	private void followUser(final ChatUserInfo item, final UserItemHolder holder) {
		List<BasicNameValuePair> values = new ArrayList<BasicNameValuePair>();
		values.add(new BasicNameValuePair("target_openid", item.userUid));
		values.add(new BasicNameValuePair("opt", "1"));
		values.add(new BasicNameValuePair("optSource", "1"));

		ApiClient.getInstance().requestAsync("user@im", "relation", values, new NetConfig.JsonCallback() {
			@Override
			public void onSuccess(JSONObject obj) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
				// getString throws JSONException if errno is missing, and that exception leaves
				// onSuccess. The model is updated before the view, so a later rebind also shows
				// the user as followed. Every errno other than "0", including 2001 and 2002,
				// leaves both unchanged.
				String errno = obj.getString("errno");
				if ("0".equals(errno)) {
					item.userRole = 1;
					holder.rightText.setVisibility(View.VISIBLE);
					holder.rightText.setText("已关注");
					// Unselected matches how getView draws a role that is not 0.
					holder.rightText.setSelected(false);
					holder.rightText.setBackgroundResource(R.drawable.shape_frum_user_text_bg);
					MiscUtils.logMessage("添加关注成功~~");
				} else if ("2001".equals(errno)) {
				} else if ("2002".equals(errno)) {
				}
			}

			@Override
			public void onError(JSONObject obj, ErrorInfo error) {
				// Only a non-empty error message is shown; any other failure is silent.
				if (error != null && StringUtils.isNotEmpty(error.message)) {
					MiscUtils.logMessage(error.message);
					return;
				}
			}
		});
	}

	private class UserListHolder {
		LinearLayout rootLayout;
	}

	/**
	 * The follow callback captures this holder, so the response restyles the exact button whose
	 * click sent the request.
	 */
	public class UserItemHolder {
		TextView titleText, descText, rightText;
		ImageView rightIcon, levelIcon;
		RecyclingImageView headIcon;
	}
}
