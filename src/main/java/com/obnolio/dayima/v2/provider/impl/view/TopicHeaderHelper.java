/*
 * Builds and fills the topic header row and remembers the last view it built. Later calls to
 * bind(TopicBean) and showEmpty use that view. Filling a topic shows its nick, title, content and
 * avatar, and hides the empty alert.
 */
package com.obnolio.dayima.v2.provider.impl.view;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.obnolio.controller.skin.SkinResolver;
import com.obnolio.controller.skin.SkinResolver.SkinTarget;
import com.obnolio.dayima.v2.R;
import com.obnolio.dayima.v2.model.impl.TopicBean;
import com.obnolio.libcore.cache.RecyclingImageView;
import com.obnolio.libcore.cache.load.ImageLoader;

/**
 * 帖子页头部（楼主头像、昵称、标题、正文）；帖子读取失败时显示空提示
 */
public class TopicHeaderHelper {

	private View headerView;

	public View createView(View convertView, LayoutInflater inflater, int position, TopicBean topic) {
		// Saved so that bind(TopicBean) and showEmpty act on the most recently created header.
		headerView = convertView != null ? convertView : inflater.inflate(R.layout.topic_list_header, null);
		bind(headerView, topic);
		return headerView;
	}

	public void bind(TopicBean topic) {
		if (headerView != null) {
			bind(headerView, topic);
		}
	}

	public void bind(View view, TopicBean topic) {
		// A null topic leaves every field and the empty alert as they were.
		if (topic == null) {
			return;
		}
		((TextView) view.findViewById(R.id.tv_topic_nick)).setText(topic.nick);
		((TextView) view.findViewById(R.id.tv_topic_title)).setText(topic.title);
		((TextView) view.findViewById(R.id.tv_topic_content)).setText(topic.content);
		RecyclingImageView avatar = (RecyclingImageView) view.findViewById(R.id.custom_topic_avatar);
		// With an empty icon no image load is started for the avatar.
		if (!TextUtils.isEmpty(topic.icon)) {
			new ImageLoader(view.getContext()).loadImage(topic.icon, avatar, null);
		}
		// Any bound topic hides the empty alert, so showEmpty(true) must come after bind to stay
		// visible.
		view.findViewById(R.id.tv_empty_alert).setVisibility(View.GONE);
	}

	public void showEmpty(boolean empty) {
		if (headerView != null) {
			headerView.findViewById(R.id.tv_empty_alert).setVisibility(empty ? View.VISIBLE : View.GONE);
		}
	}

	public void refreshSkin(View view) {
		// Only the title and content text colours follow the forum skin; the nick is left
		// untouched.
		SkinResolver.applyTextColor((TextView) view.findViewById(R.id.tv_topic_title), SkinTarget.FORUM_SKIN, "forum_color_list_item_title_txt");
		SkinResolver.applyTextColor((TextView) view.findViewById(R.id.tv_topic_content), SkinTarget.FORUM_SKIN, "forum_color_default_txt");
	}
}
