/*
 * Binds a reply notification row and reports view type 0, using the NoticeItem held in a
 * MsgConversationItem. It loads the poster's avatar and makes it tappable to open that user's zone
 * page. It also shows a time relative to startTime, an optional left icon, the reply and content
 * texts, and the title with one string resource removed. startTime is captured once when the
 * provider is built, so every row it binds measures time from that same moment.
 */
package com.obnolio.ubaby.listitem;

import android.content.Intent;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.controller.utils.glide.GlideImageLoader;
import com.obnolio.controller.utils.glide.ImageRequestOptions;
import com.obnolio.dayima.v2.model.notify.NoticeItem;
import com.obnolio.dayima.v2.util.text.SpanUtil;
import com.obnolio.libcore.cache.RecyclingImageView;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.text.LinkBuilder;
import com.obnolio.libcore.util.text.StringUtils;
import com.obnolio.ubaby.Base;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.chat.SelfZoneTabActivity;
import com.obnolio.ubaby.model.chat.MsgConversationItem;
import com.obnolio.ubaby.utils.TimeUtils;

import java.util.Date;

public class ReplyNoticeItem implements ItemProvider {

	/**
	 * Seconds since the epoch when this provider was constructed. It is not updated later, so
	 * relative times count from construction.
	 */
	private long startTime = currentTimeSeconds();

	@Override
	public int getViewType() {
		return 0;
	}

	class ReplyNoticeHolder {
		RecyclingImageView headIcon; // 用户头像
		TextView title; // 标题
		TextView messageTime; // 消息时间
		TextView content; // 内容
		TextView replyContent; // 消息回复内容
		TextView noticeTime; // 消息时间
		View leftIcon;
	}

	@Override
	public View getView(View convertView, LayoutInflater inflater, int position, Object data) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.reply_item_info, null);

			ReplyNoticeHolder vh = new ReplyNoticeHolder();
			vh.leftIcon = convertView.findViewById(R.id.left_icon);
			vh.messageTime = (TextView) convertView.findViewById(R.id.messageTime);
			vh.content = (TextView) convertView.findViewById(R.id.content_txt);
			vh.replyContent = (TextView) convertView.findViewById(R.id.replyContent);
			vh.title = (TextView) convertView.findViewById(R.id.title_txt);
			vh.noticeTime = (TextView) convertView.findViewById(R.id.noticeTime);
			vh.headIcon = (RecyclingImageView) convertView.findViewById(R.id.head_icon);
			convertView.setTag(vh);
		}
		ReplyNoticeHolder vh = (ReplyNoticeHolder) convertView.getTag();

		if (null != data) {
			// Rows whose notice is null keep whatever a recycled view last showed.
			final NoticeItem notice = ((MsgConversationItem) data).mNoticeData;

			if (null != notice) {
				// The listener is replaced on each bind, so a recycled row opens the user of the
				// notice it now shows.
				vh.headIcon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Nothing happens when userInfo is missing or when the uid matches the
						// stored "user_id" preference, so tapping your own avatar does not
						// navigate.
						if (notice.userInfo != null && !notice.userInfo.userUid.equals(PrefsHelper.getString("user_id"))) {
							// Passes the target uid and nick as extras, then starts the activity
							// through MiscUtils.startNewTask from the app context.
							Intent intent = new Intent(Base.getAppContext(), SelfZoneTabActivity.class);
							intent.putExtra("im_receiver_uid", notice.userInfo.userUid);
							intent.putExtra("user_nick", notice.userInfo.userNick);
							MiscUtils.startNewTask(intent);
						}
					}
				});

				int width = MiscUtils.dpToPx(50);
				int height = MiscUtils.dpToPx(50);
				// The avatar is requested at 50 dp square; the fourth argument is 90 here, where
				// the other rows pass 100.
				String imgurl = LinkBuilder.buildSizedUrl(notice.userHeadIcon, width, height, 90, 1, 1);
				ImageRequestOptions options = ImageRequestOptions.toBuilder(GlideImageLoader.defaultOptions)
						.setDontAnimate(true)
						.placeholder(R.drawable.im_user_avatar_icon)
						.error(R.drawable.im_user_avatar_icon)
						.build();
				GlideImageLoader.load(ApplicationManager.getContext(), vh.headIcon, imgurl, options, null);

				// Formats the notice's datetime relative to the provider's startTime.
				vh.noticeTime.setText(TimeUtils.formatRelativeTime(notice.getDatetime(), startTime));
				
				// INVISIBLE keeps the icon's space, so text alignment stays the same whether or
				// not the icon shows.
				if (notice.getShowIcon()) {
					vh.leftIcon.setVisibility(View.VISIBLE);
				} else {
					vh.leftIcon.setVisibility(View.INVISIBLE);
				}

				SpannableString ss = new SpannableString(
						StringUtils.delete(notice.getTitle(), MiscUtils.getStringResource(R.string.message_title_9)));
				SpannableString replySpannableString = new SpannableString(notice.getReplyContent());
				SpannableString contentSpannableString = new SpannableString(notice.getContent());
				// Any exception from coloring is caught, and the texts are still set below.
				try {
					SpanUtil.addForeColorSpan(ss, Base.getAppContext().getResources().getColor(R.color.other_10), 0, 2);
					SpanUtil.addForeColorSpan(ss, Base.getAppContext().getResources().getColor(R.color.black), 2,
							ss.length());
					// The first five characters of the reply get the other_10 color and the rest
					// get black; for a 12-character reply the ranges are 0 to 5 and 5 to 12.
					SpanUtil.addForeColorSpan(replySpannableString,
							Base.getAppContext().getResources().getColor(R.color.other_10), 0, 5);
					SpanUtil.addForeColorSpan(replySpannableString,
							Base.getAppContext().getResources().getColor(R.color.black), 5,
							replySpannableString.length());
				} catch (Exception e) {
				}
				vh.replyContent.setText(replySpannableString);
				vh.content.setText(contentSpannableString);
				// The title shown is the notice title with the message_title_9 string removed by
				// StringUtils.delete.
				vh.title.setText(
						StringUtils.delete(notice.getTitle(), MiscUtils.getStringResource(R.string.message_title_9)));
			}
		}
		return convertView;
	}

	/**
	 * Integer division drops milliseconds; for example, 1500 ms gives 1 second.
	 */
	private long currentTimeSeconds() {
		Date date = new Date(System.currentTimeMillis());
		return date.getTime() / 1000;
	}

}
