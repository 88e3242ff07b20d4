/*
 * Binds one message center conversation row and reports view type 0. From a MsgConversationItem it
 * sets the content text, parsed as HTML when isBBcode is set, along with the time and an unread
 * badge capped at "99+". It then picks the title and avatar by item.tag. Tags 1, 5 and 6 use the
 * attached user info, tags 2 to 4 use fixed icons, and any other tag uses a fixed title and the
 * default avatar. Two image option objects are built lazily on the first row that needs them and
 * reused after that.
 */
package com.obnolio.ubaby.listitem;

import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.controller.apinew.httpresult.user.ChatUserInfo;
import com.obnolio.controller.utils.glide.GlideImageLoader;
import com.obnolio.controller.utils.glide.ImageRequestOptions;
import com.obnolio.libcore.cache.RecyclingImageView;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.text.LinkBuilder;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.model.chat.MsgConversationItem;

public class MessageCenterNoticeItem implements ItemProvider {

	@Override
	public int getViewType() {
		return 0;
	}

	class MessageNoticeHolder {
		RecyclingImageView headIcon;
		TextView groupTitle;
		TextView countPerson;
		TextView rightText;
		TextView unreadText; // 未读消息数
	}

	@Override
	public View getView(View convertView, LayoutInflater inflater, int position, Object data) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.message_center_notice_item, null);

			MessageNoticeHolder vh = new MessageNoticeHolder();
			vh.headIcon = (RecyclingImageView) convertView.findViewById(R.id.head_icon);
			vh.groupTitle = (TextView) convertView.findViewById(R.id.group_titile);
			vh.countPerson = (TextView) convertView.findViewById(R.id.count_person);
			vh.rightText = (TextView) convertView.findViewById(R.id.right_text);
			vh.unreadText = (TextView) convertView.findViewById(R.id.unreadTxt);
			convertView.setTag(vh);
		}
		MessageNoticeHolder vh = (MessageNoticeHolder) convertView.getTag();
		if (null != data) {
			MsgConversationItem item = (MsgConversationItem) data;

			//消息内容
			if (item.isBBcode) {
				// Html.fromHtml turns the content's markup into styled spans.
				Spanned spanned = Html.fromHtml(item.content);
				vh.countPerson.setText(spanned);
			} else {
				vh.countPerson.setText(item.content);
			}

			//消息时间
			vh.rightText.setText(item.createdAt);
			
			//消息未读提醒
			if (item.unReadCount > 0) {
				vh.unreadText.setVisibility(View.VISIBLE);
				// For example, a count of 150 shows "99+" and a count of 7 shows "7".
				if(item.unReadCount > 99){
					vh.unreadText.setText(99+ "+");
				}else{
					vh.unreadText.setText(item.unReadCount + "");
				}
			} else {
				vh.unreadText.setVisibility(View.INVISIBLE);
			}

			//设置列表单元格头像和头像右侧的文本信息
			if (1 == item.tag || 5 == item.tag || 6 == item.tag) {
				vh.groupTitle.setText(item.title);

				if (item.userInfo != null) {
					ChatUserInfo userInfo = item.userInfo;
					vh.groupTitle.setText(userInfo.userNick);
					// Clears the background and image of a recycled row before the new avatar
					// loads or is set.
					vh.headIcon.setBackgroundResource(0);
					vh.headIcon.setImageDrawable(null);
					if (6 == item.tag) {
						String imgurl = userInfo.userAvatar;
						if (!TextUtils.isEmpty(imgurl)) {
							// Built once for each provider instance, with the medical icon as both
							// placeholder and error image.
							if (medicalOptions == null) {
								medicalOptions = ImageRequestOptions.toBuilder(GlideImageLoader.defaultOptions)
										.setDontAnimate(true)
										.placeholder(R.drawable.msg_tool_medical)
										.error(R.drawable.msg_tool_medical)
										.build();
							}
							GlideImageLoader.load(ApplicationManager.getContext(), vh.headIcon, imgurl, medicalOptions, null);
						} else {
							// With no avatar URL, tag 6 shows the medical icon directly.
							vh.headIcon.setImageResource(R.drawable.msg_tool_medical);
						}
					} else {
						int width = MiscUtils.dpToPx(54);
						int height = MiscUtils.dpToPx(54);
						// Requests the avatar sized to 54 dp square; if LinkBuilder returns an
						// empty string, the default avatar is set instead.
						String imgurl = LinkBuilder.buildSizedUrl(userInfo.userAvatar, width, height, 100, 1, 1);
						if (!TextUtils.isEmpty(imgurl)) {
							if (avatarOptions == null) {
								avatarOptions = ImageRequestOptions.toBuilder(GlideImageLoader.defaultOptions)
										.setDontAnimate(true)
										.error(R.drawable.im_user_avatar_icon)
										.build();
							}
							GlideImageLoader.load(ApplicationManager.getContext(), vh.headIcon, imgurl, avatarOptions, null);
						} else {
							vh.headIcon.setImageResource(R.drawable.im_user_avatar_icon);
						}
					}
				} else {
					// Without userInfo, the row falls back to the item title and the default
					// avatar.
					vh.groupTitle.setText(item.title);
					vh.headIcon.setBackgroundResource(0);
					vh.headIcon.setImageDrawable(null);
					vh.headIcon.setImageResource(R.drawable.im_user_avatar_icon);
				}
			} else if (2 == item.tag) {
				vh.groupTitle.setText(item.title);
				vh.headIcon.setBackgroundResource(0);
				vh.headIcon.setImageDrawable(null);
				vh.headIcon.setImageResource(R.drawable.remind_messagelist_icon_notice);
			} else if (3 == item.tag) {
				vh.groupTitle.setText(item.title);
				vh.headIcon.setBackgroundResource(0);
				vh.headIcon.setImageDrawable(null);
				vh.headIcon.setImageResource(R.drawable.remind_messagelist_icon_reply);
			} else if (4 == item.tag) {
				vh.groupTitle.setText(item.title);
				vh.headIcon.setBackgroundResource(0);
				vh.headIcon.setImageDrawable(null);
				vh.headIcon.setImageResource(R.drawable.remind_messagelist_icon_praise);
			} else {
				// Rows with an unlisted tag get this fixed title literal in place of item.title.
				vh.groupTitle.setText("\u597d\u5b55\u5988--\u751f\u7684\u6f02\u4eae");
				vh.headIcon.setBackgroundResource(0);
				vh.headIcon.setImageDrawable(null);
				vh.headIcon.setImageResource(R.drawable.im_user_avatar_icon);
			}
		}

		return convertView;
	}

	// 选项只创建一次，之后复用
	private ImageRequestOptions medicalOptions;
	/**
	 * avatarOptions is used for tags 1 and 5 and medicalOptions for tag 6. Both stay null until
	 * the first such row is bound.
	 */
	private ImageRequestOptions avatarOptions;
}
