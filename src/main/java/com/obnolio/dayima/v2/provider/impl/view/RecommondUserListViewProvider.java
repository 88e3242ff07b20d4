/*
 * Binds a row that holds one card per recommended user. Every bind clears the row's container and
 * inflates a fresh card for each ChatUserInfo, filling in the nickname, label, round avatar,
 * verified badge and follow button. Tapping a card opens that user's profile through an implicit
 * intent. Tapping the follow button of an unfollowed user runs network, login and repeat-click
 * checks, and then addGroup sends the follow request and, on success, updates both the model and
 * the button.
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
import com.obnolio.controller.analystics.UbabyAnalystics;
import com.obnolio.controller.api.PeriodAPI;
import com.obnolio.controller.apinew.httpresult.user.ChatUserInfo;
import com.obnolio.controller.utils.bitmap.GlideCircleTransform;
import com.obnolio.controller.viewprovider.IViewProvider;
import com.obnolio.dayima.v2.R;
import com.obnolio.dayima.v2.activity.forum.TransitionLogic;
import com.obnolio.dayima.v2.activity.topic.util.ForumUtil;
import com.obnolio.dayima.v2.model.forum.TopicUserList;
import com.obnolio.dayima.v2.util.RepeatClickGuard;
import com.obnolio.libcore.api.ApiModel;
import com.obnolio.libcore.api.BasicNetWork;
import com.obnolio.libcore.cache.RecyclingImageView;
import com.obnolio.libcore.util.Misc;
import com.obnolio.libcore.util.NetStreamUtil;
import com.obnolio.libcore.util.strings.PICOSSUtils;
import com.obnolio.libcore.util.strings.StringsUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推荐用户列表
 */
public class RecommondUserListViewProvider implements IViewProvider {

	@Override
	public int getStateType() {
		return 0;
	}

	@Override
	public View getItemView(View convertView, LayoutInflater inflater, final int position, Object data) {

		// Only the container is cached. Cards are rebuilt on every bind.
		if (convertView == null) {
			ViewGroup item = (ViewGroup) inflater.inflate(R.layout.hottopic_recommond_user_scrollview, null);
			TopicHolder holder = new TopicHolder();
			holder.rootLinear = (LinearLayout) item.findViewById(R.id.rl_root);
			item.setTag(holder);
			convertView = item;
		}
		final TopicHolder holder = (TopicHolder) convertView.getTag();
		if (null != data) {
			TopicUserList mTopicUserList = (TopicUserList) data;
			View view;
			// Clearing first stops cards from a previous bind piling up in a recycled row. Because
			// cards are freshly inflated, they carry no listeners from earlier binds.
			holder.rootLinear.removeAllViews();
			int size = mTopicUserList.userList.size();
			for (int i = 0; i < size; i++) {
				view = Misc.inflate(R.layout.hottopic_user_item_layout);
				GroupHolder groupholder = new GroupHolder();
				groupholder.grouptitle = ((TextView) view.findViewById(R.id.group_titile));
				groupholder.groupDesc = ((TextView) view.findViewById(R.id.group_desc));
				groupholder.joinview = ((ImageView) view.findViewById(R.id.right_icon));
				groupholder.rightText = ((TextView) view.findViewById(R.id.group_right_text));
				groupholder.headicon = ((RecyclingImageView) view.findViewById(R.id.head_icon));
				groupholder.iv_levelIcon = ((ImageView) view.findViewById(R.id.iv_levelIcon));
				ChatUserInfo userInfo = mTopicUserList.userList.get(i);
				// The badge is shown only when isAuth is exactly 1.
				if (userInfo.isAuth == 1) {
					groupholder.iv_levelIcon.setVisibility(View.VISIBLE);
				} else {
					groupholder.iv_levelIcon.setVisibility(View.GONE);
				}
				// userLabelTitle is preferred, and userLabel is the fallback when the title is
				// empty.
				if (TextUtils.isEmpty(userInfo.userLabelTitle)) {
					groupholder.groupDesc.setText(userInfo.userLabel);
				} else {
					groupholder.groupDesc.setText(userInfo.userLabelTitle);
				}
				// A userRole of 0 (not followed) marks the button selected.
				if (userInfo.userRole == 0) {
					groupholder.rightText.setSelected(true);
				} else {
					groupholder.rightText.setSelected(false);
				}

				groupholder.grouptitle.setText(userInfo.userNick);

				// The avatar is requested as a 50 dp square thumbnail, cropped to a circle, with a
				// default head shown when loading fails.
				String iconUrl = PICOSSUtils.getThumbUrl(userInfo.userAvatar, Misc.dip2px(50f), Misc.dip2px(50f), 90, 1, 1);

				Glide.with(view.getContext()).load(iconUrl).transform(new GlideCircleTransform(view.getContext())).error(R.drawable.forum_acquiesce_head).into(groupholder.headicon);
				setDiffType(groupholder.rightText, groupholder.joinview, userInfo.userRole, groupholder, userInfo);

				// The user is stored as the card's tag, so the click handler reads the tapped
				// card's user and not a captured loop variable.
				view.findViewById(R.id.ll_root).setTag(userInfo);
				view.findViewById(R.id.ll_root).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Object tag = view.getTag();
						if (tag != null) {
							ChatUserInfo group = (ChatUserInfo) tag;
							Intent intent = new Intent();
							intent.putExtra("im_receiver_uid", group.userUid);
							intent.putExtra("user_nick", group.userNick);
							intent.setAction("com.obnolio.ubaby.activity.chat.SelfZoneTabActivity");
							intent.addCategory(Intent.CATEGORY_DEFAULT);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							Misc.startActivity(intent);
						}
					}
				});
				holder.rootLinear.addView(view);
			}
		}
		return convertView;
	}

	private class TopicHolder {
		LinearLayout rootLinear;
	}

	public class GroupHolder {
		TextView grouptitle;
		TextView topic_num;
		RecyclingImageView headicon;
		ImageView joinview, iv_levelIcon;
		TextView rightText;
		TextView divid_square;
		TextView topline;
		TextView groupDesc;
		TextView personcount;
	}

	/**
	 * A positive type means the user is already followed: the button shows the followed text and
	 * gets no click handler. Anything else gets the "+ 关注" text and a follow handler.
	 */
	private void setDiffType(TextView rightText, ImageView joinview, int type, final GroupHolder holder, final ChatUserInfo groupItem) {
		if (type > 0) {
			rightText.setVisibility(View.VISIBLE);
			rightText.setText("已关注");
			rightText.setBackgroundResource(R.drawable.shape_frum_user_text_bg);
		} else {
			// 未关注时点击添加关注
			rightText.setText("+ 关注");
			rightText.setBackgroundResource(R.drawable.shape_frum_user_text_bg2);
			rightText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// With no network, a message is logged and nothing is sent.
					if (!NetStreamUtil.isNetworkConnected()) {
						Misc.logResource(R.string.public_refresh_net_err);
						return;
					}
					// 匿名用户
					if (ForumUtil.isAnonymouse()) {
						TransitionLogic.openLoginAndRegPage();
						return;
					}

					// Rapid repeat taps are dropped, so one follow request and one analytics event
					// go out per accepted tap.
					if (!RepeatClickGuard.isRepeatClick()) {
						UbabyAnalystics.getInstance().sendEvent(new String[] { "FriendsItemViewProvider", UbabyAnalystics.KEY_EVENT.Forum_MyFollow_AddAttention.getTotalEvent() });
						addGroup(groupItem, holder);
					}
				}
			});
		}
	}

	/**
	 * 关注用户
	 */
	private void addGroup(final ChatUserInfo groupItem, final GroupHolder holder) {
		// The request names the target user's id together with fixed opt and optSource values.
		List<BasicNameValuePair> arrayList = new ArrayList<BasicNameValuePair>();
		arrayList.add(new BasicNameValuePair("target_openid", groupItem.userUid));
		arrayList.add(new BasicNameValuePair("opt", "1"));
		arrayList.add(new BasicNameValuePair("optSource", "1"));

		// The request runs asynchronously. The callback changes the button captured when the
		// handler was created.
		PeriodAPI.getInstance().apiAsync("user@im", "relation", arrayList, new BasicNetWork.JsonCallBack() {
			@Override
			public void onSuccess(JSONObject json) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException,
					InvocationTargetException {
				String errno = json.getString("errno");
				if ("0".equals(errno)) {
					// On errno "0", userRole is set to 1 so the next bind draws the card as
					// followed. The button is switched to its followed state right away and a
					// toast confirms it. Errnos 2001 and 2002 change nothing on screen.
					groupItem.userRole = 1;
					holder.rightText.setVisibility(View.VISIBLE);
					holder.rightText.setText("已关注");
					holder.rightText.setSelected(false);
					holder.rightText.setBackgroundResource(R.drawable.shape_frum_user_text_bg);
					Misc.alert("添加关注成功~~");
				} else if ("2001".equals(errno)) {
				} else if ("2002".equals(errno)) {
				}
			}

			@Override
			public void onError(JSONObject json, ApiModel err) {
				// Errors show the server's description only when it is present and non-empty.
				if (err != null && StringsUtils.isNotEmpty(err.errdesc)) {
					Misc.alert(err.errdesc);
				}
			}
		});
	}

}
