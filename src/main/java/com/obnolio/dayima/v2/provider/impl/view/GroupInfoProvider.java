/*
 * Renders one group row for an adapter-driven list. getView inflates a row once, keeps its child
 * views in a GroupInfoHolder stored as the row's tag, and fills in title, member and topic counts,
 * description and icon from a GroupBean. bindJoinState then shows either a joined label or a
 * tappable join area. A tap passes network, nickname and repeat-click checks before joinGroup
 * sends an asynchronous join request. On success, the callback updates the bean and that holder's
 * views, then notifies the static joinListener.
 */
package com.obnolio.dayima.v2.provider.impl.view;

import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.controller.api.ApiClient;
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

public class GroupInfoProvider implements ItemProvider {
	/**
	 * Default icon for groups with no picture, built on first need and reused by later rows of
	 * this instance.
	 */
	private BitmapDrawable defaultSquareIcon;
	/**
	 * Static, so one listener is shared by every instance and the last setJoinListener call wins;
	 * while it is null, successful joins notify nobody.
	 */
	private static Worker joinListener;
	private ImageLoader imageLoader;
	/**
	 * Overwritten on every getView call, so it holds the most recently bound item rather than a
	 * per-row value.
	 */
	private GroupBean group;

	public GroupInfoProvider() {
		imageLoader = new ImageLoader(ApplicationManager.getContext());
	}

	public static void setJoinListener(Worker listener) {
		joinListener = listener;
	}

	/**
	 * Per-row view cache, so findViewById runs only when a row is first inflated, not on each
	 * reuse.
	 */
	public class GroupInfoHolder {
		TextView topLine;
		TextView titleView;
		TextView memberCountView;
		TextView rightTextView;
		TextView descView;
		TextView topicCountView;
		TextView dividerView;
		View rightRoot;
		RecyclingImageView headIcon;
	}

	@Override
	public int getViewType() {
		// Returns 1, the same as GroupNewInfoProvider, while TopicItemProvider returns 0.
		return 1;
	}

	@Override
	public View getView(View convertView, LayoutInflater inflater, int position, Object item) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_group_info, null);
			GroupInfoHolder holder = new GroupInfoHolder();
			holder.topLine = (TextView) convertView.findViewById(R.id.item_top_line);
			holder.titleView = (TextView) convertView.findViewById(R.id.group_titile);
			holder.memberCountView = (TextView) convertView.findViewById(R.id.count_person);
			holder.rightTextView = (TextView) convertView.findViewById(R.id.group_right_text);
			holder.descView = (TextView) convertView.findViewById(R.id.group_desc);
			holder.rightRoot = convertView.findViewById(R.id.rightRelativeRoot);
			holder.headIcon = (RecyclingImageView) convertView.findViewById(R.id.head_icon);
			holder.topicCountView = (TextView) convertView.findViewById(R.id.topic_num);
			holder.dividerView = (TextView) convertView.findViewById(R.id.divid_square);
			convertView.setTag(holder);
		}
		GroupInfoHolder holder = (GroupInfoHolder) convertView.getTag();
		// A null item or a row without a holder is returned as it is, still showing whatever it
		// was last bound to.
		if (item == null || holder == null) {
			return convertView;
		}
		this.group = (GroupBean) item;
		GroupBean t = (GroupBean) item;
		holder.titleView.setText(this.group.title);
		holder.memberCountView.setText("成员 :" + this.group.membernum);
		holder.headIcon.setTag(Integer.valueOf(position));

		holder.descView.setText(this.group.descs);
		holder.topicCountView.setText("话题 :" + this.group.num);
		bindJoinState(holder.rightTextView, holder.rightRoot, this.group.currentUserIdentify, holder, t);

		// Loads a remote picture when one is set; otherwise the shared default drawable is shown.
		if (!TextUtils.isEmpty(this.group.pic)) {
			this.imageLoader.loadImage(this.group.pic, holder.headIcon, IconEffect.GroupIconSquareEffect);
		} else {
			if (defaultSquareIcon == null) {
				defaultSquareIcon = new BitmapDrawable(IconEffect.GroupIconSquareEffect.getDefaultBitmap());
			}
			holder.headIcon.setImageDrawable(defaultSquareIcon);
		}

		// Visibility is only set to GONE here, so a reused row keeps whatever divider visibility
		// its earlier binding left.
		if (!this.group.showDivid) {
			holder.dividerView.setVisibility(View.GONE);
			holder.topLine.setVisibility(View.GONE);
		}
		return convertView;
	}

	private void bindJoinState(TextView rightTextView, View rightRoot, int currentUserIdentify, GroupInfoHolder holder,
			final GroupBean groupBean) {
		// -1 means the current user is not a member; any other value shows the "已加入" (joined)
		// label instead of the join area.
		if (-1 != currentUserIdentify) {
			rightRoot.setVisibility(View.GONE);
			rightTextView.setVisibility(View.VISIBLE);
			rightTextView.setText("已加入");
		} else {
			rightRoot.setVisibility(View.VISIBLE);
			rightTextView.setVisibility(View.GONE);
			// A new listener is attached on every bind, replacing the old one, so a reused row
			// joins the bean it now shows.
			rightRoot.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Checks run in order: no network shows a toast, an empty nickname opens
					// login, and a repeat click is dropped; only then is the request sent.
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
	}

	/**
	 * Posts group_id to the "joinGroup" action of "topic@topicGroup" asynchronously; the row
	 * changes only inside the callbacks.
	 */
	private void joinGroup(final GroupBean groupBean, final GroupInfoHolder holder) {
		List<BasicNameValuePair> reqParams = new ArrayList<>();
		reqParams.add(new BasicNameValuePair("group_id", groupBean.id));
		ApiClient.getInstance().requestAsync("topic@topicGroup", "joinGroup", reqParams, new NetConfig.JsonCallback() {
			@Override
			public void onSuccess(JSONObject json) throws JSONException, SecurityException, IllegalArgumentException,
					NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
				MiscUtils.showToast(R.string.other_1054);
				// Any value other than -1 counts as joined, so a later bind of this bean takes the
				// joined branch.
				groupBean.currentUserIdentify = 0;
				holder.rightTextView.setVisibility(View.VISIBLE);
				holder.rightRoot.setVisibility(View.GONE);
				holder.rightTextView.setText("已加入");
				// The listener is optional, and it receives the joined group's id.
				if (joinListener != null) {
					joinListener.onEvent(groupBean.id, null);
				}
			}

			@Override
			public void onError(JSONObject json, ErrorInfo error) {
				// Errors without a message are dropped silently, with no toast.
				if ((error != null) && (StringUtils.isNotEmpty(error.message))) {
					MiscUtils.showToastText(error.message);
				}
			}
		});
	}
}
