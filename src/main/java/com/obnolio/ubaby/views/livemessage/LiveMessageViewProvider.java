/*
 * Binds one row of a live broadcast chat list. Each BroadcastRoomModel carries a posted message
 * with its author and a reply message with its author, and getView shows both in one inflated
 * layout. getView keeps child views in a ViewHolder stored as the row's tag and copies the model's
 * parts into instance fields. It then calls bindMessage once for the post side and once for the
 * reply side, which picks the widget that shows each message by type. Voice messages are played
 * through the shared AmrVoicePlayer, which drives the speaker icon through startVoiceAnimation and
 * stopVoiceAnimation, and setVoiceWidth scales the voice bubble with its duration.
 */
package com.obnolio.ubaby.views.livemessage;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.controller.apinew.httpresult.forum.Piclist;
import com.obnolio.controller.apinew.httpresult.forum.chatroom.BroadcastRoomModel;
import com.obnolio.controller.apinew.httpresult.forum.chatroom.LiveMessageInfo;
import com.obnolio.controller.apinew.httpresult.user.ChatUserInfo;
import com.obnolio.controller.utils.bitmap.CircleCrop;
import com.obnolio.dayima.v2.activity.forum.UserInfoKeys;
import com.obnolio.dayima.v2.activity.forum.DisplayImageActivity;
import com.obnolio.dayima.v2.activity.topic.logic.SpanHelper;
import com.obnolio.dayima.v2.model.PictureItem;
import com.obnolio.libcore.cache.RecyclingImageView;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.markup.MarkupUtils;
import com.obnolio.libcore.util.text.LinkBuilder;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.chat.SelfZoneTabActivity;
import com.obnolio.ubaby.activity.chat.ShowBigImageAct;
import com.obnolio.ubaby.chatroom.AmrVoicePlayer;

import java.util.ArrayList;

public class LiveMessageViewProvider implements ItemProvider {

	/**
	 * Message type codes compared against messageType in bindMessage; 3 and 6 take the same HTML
	 * path, and any other code leaves that side's widgets hidden.
	 */
	final int typeText = 1;
	final int typeImage = 2;
	final int typeHtml = 3;
	final int typeLink = 4;
	final int typeVoice = 5;
	final int typeEmoticon = 6;

	/**
	 * Per-row values overwritten on every getView call, so they only hold the row bound most
	 * recently; listeners that must remember their own row copy what they need into final locals.
	 */
	BroadcastRoomModel broadcastRoom;
	LiveMessageInfo postMessage;
	LiveMessageInfo replyMessage;
	ChatUserInfo postUser;
	ChatUserInfo replyUser;

	/**
	 * Both widths are computed once, when the provider is built, from the screen width at that
	 * moment; setVoiceWidth keeps a voice bubble between defaultVoiceWidth and maxVoiceWidth.
	 */
	int defaultVoiceWidth = MiscUtils.dpToPx(80.0F);// 默认宽度
	int maxVoiceWidth = MiscUtils.getScreenWidth() - MiscUtils.dpToPx(90.0F);// 最大
																			// 宽度

	@Override
	public int getViewType() {
		// One row layout serves every item, so a single view type of 0 is reported.
		return 0;
	}

	@Override
	public View getView(View convertView, LayoutInflater inflater, final int groupPosition, Object object) {
		// Views are looked up only when a new row is inflated; a recycled convertView already
		// carries its ViewHolder as its tag, which is read back just below.
		if (convertView == null) {
			ViewHolder viewHolder = new ViewHolder();
			convertView = inflater.inflate(com.obnolio.ubaby.R.layout.send_message_view_provider, null);
			viewHolder.sendContent = (TextView) convertView.findViewById(R.id.sendContent);
			viewHolder.replyName = (TextView) convertView.findViewById(R.id.reply_name);
			viewHolder.time = (TextView) convertView.findViewById(R.id.time);
			viewHolder.replyContent = (TextView) convertView.findViewById(R.id.reply_content);
			viewHolder.userIcon = (RecyclingImageView) convertView.findViewById(R.id.userIcon);
			viewHolder.timerLivePicker = convertView.findViewById(R.id.timerLivePicker);
			// The timer text sits inside the timer container, so it is looked up from there.
			viewHolder.timerPicker = (TextView) viewHolder.timerLivePicker.findViewById(R.id.timerPicker);
			viewHolder.timePicker = (TextView) convertView.findViewById(R.id.timePicker);
			viewHolder.replyImg = (RecyclingImageView) convertView.findViewById(R.id.reply_Img);
			viewHolder.relativeContent = (RelativeLayout) convertView.findViewById(R.id.relative_content);
			viewHolder.sendTypeImg = (RecyclingImageView) convertView.findViewById(R.id.sendTypeImg);
			viewHolder.sendVoiceType = convertView.findViewById(R.id.sendVoiceType);
			viewHolder.replyVoiceType = convertView.findViewById(R.id.replyVoiceType);
			// Both voice containers hold children with the same ids, so each lookup is scoped to
			// its own container to get the send and reply widgets separately.
			viewHolder.sendVoiceSound = (ImageView) viewHolder.sendVoiceType.findViewById(R.id.voiceSound);
			viewHolder.replyVoiceSound = (ImageView) viewHolder.replyVoiceType.findViewById(R.id.voiceSound);
			viewHolder.replyVoiceTime = (TextView) viewHolder.replyVoiceType.findViewById(R.id.voiceReplyTime);
			viewHolder.sendVoiceTime = (TextView) viewHolder.sendVoiceType.findViewById(R.id.voiceReplyTime);
			convertView.setTag(viewHolder);
		}
		final ViewHolder holder = (ViewHolder) convertView.getTag();
		// With a null item the recycled row is returned as it was, without rebinding.
		if (object != null) {// message
			broadcastRoom = (BroadcastRoomModel) object;
			// broadId is effectively final and is captured by the click listeners below, where it
			// becomes the player's cache subdirectory.
			String broadId = broadcastRoom.broadcastId;
			postMessage = broadcastRoom.postMessageInfo;
			replyMessage = broadcastRoom.replyMessageInfo;
			postUser = broadcastRoom.postUserInfo;
			replyUser = broadcastRoom.replyUserInfo;
			// The avatar loads through Glide with a circular crop and shows user_default_avatar
			// until the image arrives.
			Glide.with(ApplicationManager.getContext()).load(postUser.userAvatar).placeholder(R.drawable.user_default_avatar).transform(new CircleCrop(ApplicationManager.getContext())).into(holder.userIcon);

			holder.relativeContent.setBackgroundResource(R.drawable.live_send_bg);

			// The date header shows only when the model asks for it; GONE rather than INVISIBLE
			// removes its space from the row.
			if (broadcastRoom.isShowTime) {
				holder.timerLivePicker.setVisibility(View.VISIBLE);
				holder.timerPicker.setText(broadcastRoom.datelineStr);
			} else {
				holder.timerLivePicker.setVisibility(View.GONE);
			}
			// The post goes to the send widgets with isReply false and the reply to the reply
			// widgets; each call resets only its own side before showing a widget.
			bindMessage(holder, postMessage.messageType, postMessage.messageContent, postMessage.mVoiceDuration, postMessage.picInfo, false);

			holder.replyName.setText(replyUser.userNick);
			holder.timePicker.setText(replyMessage.dateline);
			bindMessage(holder, replyMessage.messageType, replyMessage.messageContent, replyMessage.mVoiceDuration, replyMessage.picInfo, true);

			// The tag is what the click listener reads to decide what to play, so it is set only
			// for messages that have a voice URL.
			if (null != postMessage && !TextUtils.isEmpty(postMessage.voiceUrl)) {
				holder.sendVoiceType.setTag(postMessage);
			}
			if (null != replyMessage && !TextUtils.isEmpty(replyMessage.voiceUrl)) {
				holder.replyVoiceType.setTag(replyMessage);
			}

			// A recycled row may still show a running animation from an earlier item, so the icon
			// is reset before the new listener is attached.
			stopVoiceAnimation(holder.sendVoiceSound);

			holder.sendVoiceType.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					LiveMessageInfo liveMessage = (LiveMessageInfo) v.getTag();
					// 5 equals typeVoice, so only voice messages start playback.
					if (null != liveMessage && liveMessage.messageType == 5) {
						// Each click sets the player's cache subdirectory to this room's id and
						// installs a listener tied to this row's icon, then plays the URL. A
						// messageId that does not parse as a long is passed as 0.
						AmrVoicePlayer.getInstance().setCacheSubdir(broadId);
						AmrVoicePlayer.getInstance().setListener(new AmrVoicePlayer.AmrPlaybackListener() {

							@Override
							public void onLoading() {}

							@Override
							public void onStart(long duration) {
								startVoiceAnimation(holder.sendVoiceSound);
							}

							@Override
							public void onStop() {
								stopVoiceAnimation(holder.sendVoiceSound);
							}

							@Override
							public void onError() {
								stopVoiceAnimation(holder.sendVoiceSound);
							}

						});
						AmrVoicePlayer.getInstance().playVoice(liveMessage.voiceUrl, MiscUtils.parseLongOr(liveMessage.messageId, 0L));
					}
				}
			});

			// Same reset and playback wiring as the send side, but it drives the reply icon.
			stopVoiceAnimation(holder.replyVoiceSound);

			holder.replyVoiceType.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					LiveMessageInfo liveMessage = (LiveMessageInfo) v.getTag();
					if (null != liveMessage && liveMessage.messageType == 5) {
						AmrVoicePlayer.getInstance().setCacheSubdir(broadId);
						AmrVoicePlayer.getInstance().setListener(new AmrVoicePlayer.AmrPlaybackListener() {

							@Override
							public void onLoading() {}

							@Override
							public void onStart(long duration) {
								startVoiceAnimation(holder.replyVoiceSound);
							}

							@Override
							public void onStop() {
								stopVoiceAnimation(holder.replyVoiceSound);
							}

							@Override
							public void onError() {
								stopVoiceAnimation(holder.replyVoiceSound);
							}

						});
						AmrVoicePlayer.getInstance().playVoice(liveMessage.voiceUrl, MiscUtils.parseLongOr(liveMessage.messageId, 0L));
					}
				}
			});

			// Copied into a final local because the postUser field will point at whichever row was
			// bound last by the time the avatar is tapped.
			final ChatUserInfo rowPostUser = postUser;
			holder.userIcon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Opens the poster's profile, passing nick and uid under the UserInfoKeys
					// names.
					Intent intent = new Intent(ApplicationManager.getContext(), SelfZoneTabActivity.class);
					intent.putExtra(UserInfoKeys.userNickKey, rowPostUser.userNick);
					intent.putExtra(UserInfoKeys.receiverUidKey, rowPostUser.userUid);
					MiscUtils.startNewTask(intent);
				}
			});
		}

		return convertView;
	}

	/**
	 * 根据不同类型 来绑定 视图
	 * 
	 * @param messageType
	 * @param messageContent
	 */
	public void bindMessage(ViewHolder holder, final int messageType, String messageContent, long duration, final Piclist picInfo, boolean isReply) {

		// All three widgets of the chosen side are hidden first, so a recycled row never keeps a
		// widget from its previous message type; the type branches below then make at most one of
		// them visible.
		if (!isReply) {
			holder.sendVoiceType.setVisibility(View.GONE);
			holder.sendContent.setVisibility(View.GONE);
			holder.sendTypeImg.setVisibility(View.GONE);
		}
		if (isReply) {
			holder.replyVoiceType.setVisibility(View.GONE);
			holder.replyContent.setVisibility(View.GONE);
			holder.replyImg.setVisibility(View.GONE);
		}

		if (messageType == typeText) {
			if (!isReply) {
				holder.sendContent.setVisibility(View.VISIBLE);
				holder.sendContent.setText("" + messageContent);
			} else {
				holder.replyContent.setVisibility(View.VISIBLE);
				holder.replyContent.setText("" + messageContent);
			}
		} else if (messageType == typeImage) {
			if (!isReply) {
				holder.sendTypeImg.setVisibility(View.VISIBLE);
				// With an empty oriPic the image view is shown, but nothing is loaded and no tap
				// handler is set.
				if (!TextUtils.isEmpty(picInfo.oriPic)) {
					// Asks LinkBuilder for a URL sized to 130 by 160 dp converted to pixels; if
					// loading fails, Glide shows the comm_bottom_popupbox_bg drawable.
					String url = LinkBuilder.buildImageUrlPlain(picInfo.oriPic, MiscUtils.dpToPx(130.0F), MiscUtils.dpToPx(160.0F), true);
					Glide.with(ApplicationManager.getContext()).load(url).error(R.drawable.comm_bottom_popupbox_bg).into(holder.sendTypeImg);
					holder.sendTypeImg.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Send-side images open ShowBigImageAct with a one-item list that
							// holds the original picture, with the download option turned on.
							Intent intent = new Intent(ApplicationManager.getContext(), ShowBigImageAct.class);
							ArrayList<PictureItem> list = new ArrayList<PictureItem>();
							PictureItem pictureItem = new PictureItem();
							pictureItem.originalPic = picInfo.oriPic;
							list.add(pictureItem);
							intent.putExtra("image_url_array", list);
							intent.putExtra("showDownload", true);
							MiscUtils.startNewTask(intent);
						}
					});
				}

			} else {
				holder.replyImg.setVisibility(View.VISIBLE);

				if (!TextUtils.isEmpty(picInfo.oriPic)) {
					String url = LinkBuilder.buildImageUrlPlain(picInfo.oriPic, MiscUtils.dpToPx(130.0F), MiscUtils.dpToPx(160.0F), true);
					Glide.with(ApplicationManager.getContext()).load(url).error(R.drawable.comm_bottom_popupbox_bg).into(holder.replyImg);
					holder.replyImg.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Reply-side images open DisplayImageActivity instead, with the same
							// one-item list and a starting index of 0.
							ArrayList<PictureItem> list = new ArrayList<PictureItem>();
							PictureItem pictureItem = new PictureItem();
							pictureItem.originalPic = picInfo.oriPic;
							list.add(pictureItem);
							Intent intent = new Intent(ApplicationManager.getContext(), DisplayImageActivity.class);
							intent.putExtra("image_url_array", list);
							intent.putExtra("image_list_index", 0);
							MiscUtils.startNewTask(intent);
						}
					});
				}

			}

		} else if (messageType == typeLink) {
			if (!isReply) {
				holder.sendContent.setVisibility(View.VISIBLE);
				// Markup is converted to HTML and parsed into spans; LinkMovementMethod makes link
				// spans respond to taps.
				Spanned spanned = Html.fromHtml(MarkupUtils.toHtml(messageContent));

				holder.sendContent.setText(spanned);
				holder.sendContent.setMovementMethod(LinkMovementMethod.getInstance());
				// SpanHelper may return a rewritten copy of the spans. When it does, the copy
				// replaces the text; when it returns null, the parsed HTML stays.
				SpannableStringBuilder copy = SpanHelper.replaceUrlSpans(spanned, ApplicationManager.getContext());
				if (copy != null) {
					holder.sendContent.setText(copy);
					holder.sendContent.setFocusableInTouchMode(false);
				}
			} else {
				holder.replyContent.setVisibility(View.VISIBLE);
				Spanned spanned = Html.fromHtml(MarkupUtils.toHtml(messageContent));
				holder.replyContent.setText(spanned);
				holder.replyContent.setMovementMethod(LinkMovementMethod.getInstance());
				SpannableStringBuilder copy = SpanHelper.replaceUrlSpans(spanned, ApplicationManager.getContext());
				if (copy != null) {
					holder.replyContent.setText(copy);
					holder.replyContent.setFocusableInTouchMode(false);
				}
			}
		} else if (messageType == typeVoice) {
			if (!isReply) {
				holder.sendVoiceType.setVisibility(View.VISIBLE);
				// The duration is shown in whole seconds with an s suffix, for example 12s, and
				// also sets the bubble width.
				holder.sendVoiceTime.setText(duration + "s");
				setVoiceWidth(holder.sendVoiceType, duration);

			} else {
				holder.replyVoiceType.setVisibility(View.VISIBLE);
				holder.replyVoiceTime.setText(duration + "s");
				setVoiceWidth(holder.replyVoiceType, duration);
			}
		} else if (messageType == typeHtml || messageType == typeEmoticon) {
			if (!isReply) {
				holder.sendContent.setVisibility(View.VISIBLE);
				Spanned spanned = Html.fromHtml(MarkupUtils.toHtml(messageContent));

				holder.sendContent.setText(spanned);
				holder.sendContent.setMovementMethod(LinkMovementMethod.getInstance());
				SpannableStringBuilder copy = SpanHelper.replaceUrlSpans(spanned, ApplicationManager.getContext());
				if (copy != null) {
					holder.sendContent.setText(copy);
					holder.sendContent.setFocusableInTouchMode(false);
				}
			} else {
				holder.replyContent.setVisibility(View.VISIBLE);
				Spanned spanned = Html.fromHtml(MarkupUtils.toHtml(messageContent));
				holder.replyContent.setText(spanned);
				holder.replyContent.setMovementMethod(LinkMovementMethod.getInstance());
				SpannableStringBuilder copy = SpanHelper.replaceUrlSpans(spanned, ApplicationManager.getContext());
				if (copy != null) {
					holder.replyContent.setText(copy);
					holder.replyContent.setFocusableInTouchMode(false);
				}
			}
		}

	}

	/**
	 * 设置 声音 视图的宽度
	 * 
	 * @param liveVoicePricker
	 * @param voiceDuration
	 */
	public void setVoiceWidth(View liveVoicePricker, long voiceDuration) {

		// Durations of 0 or 1 keep the default width. Longer ones add duration/60 of maxVoiceWidth
		// and are then clamped. With defaultVoiceWidth 240 px and maxVoiceWidth 810 px, 10 s gives
		// 240 + 135 = 375 px, and 60 s gives 1050, clamped to 810.
		int currentVoiceWidth = defaultVoiceWidth;
		if (voiceDuration > 1) {
			float ga = (float) voiceDuration / 60f;
			int required = (int) (ga * maxVoiceWidth);
			currentVoiceWidth += required;
			currentVoiceWidth = currentVoiceWidth > maxVoiceWidth ? maxVoiceWidth : currentVoiceWidth;
		}

		// The existing params object is edited in place; the cast requires the voice container's
		// parent to be a RelativeLayout, and any other parent's params would throw a
		// ClassCastException.
		android.widget.RelativeLayout.LayoutParams pams = (android.widget.RelativeLayout.LayoutParams) liveVoicePricker.getLayoutParams();
		pams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
		pams.width = currentVoiceWidth;

	}

	/**
	 * Holds the looked-up child views of one row so recycled rows skip findViewById; send and
	 * reply widgets come in pairs that match bindMessage's isReply flag.
	 */
	class ViewHolder {
		RecyclingImageView userIcon, replyImg;
		TextView replyName, time, replyVoiceTime, timePicker;
		TextView sendContent;
		RelativeLayout relativeContent;
		RecyclingImageView sendTypeImg;
		View timerLivePicker;
		View sendVoiceType, replyVoiceType;
		ImageView sendVoiceSound, replyVoiceSound;// voiceSound
		TextView timerPicker, sendVoiceTime;// 时间标识,语音的时间

		TextView replyContent;
	}

	/**
	 * 开启动画
	 * 
	 * @param iv
	 */
	public void startVoiceAnimation(ImageView iv) {

		// Sets the animated background and starts it only if the resource inflated to an
		// AnimationDrawable; a null view is ignored.
		if (null != iv) {
			iv.setBackgroundResource(R.drawable.anim_live_voice_play);
			Drawable d = iv.getBackground();
			if (d instanceof AnimationDrawable) {
				((AnimationDrawable) d).start();
			}
		}

	}

	/**
	 * 停止动画
	 * 
	 * @param iv
	 */
	public void stopVoiceAnimation(ImageView iv) {

		if (null != iv) {
			// Only an icon whose background is an AnimationDrawable is stopped and switched to the
			// static live_voice_icon_3 image; any other background is left as it is, so calling
			// this on a freshly inflated row changes nothing.
			Drawable d = iv.getBackground();
			if (d instanceof AnimationDrawable) {
				AnimationDrawable animation = (AnimationDrawable) d;
				if (null != animation) {
					animation.stop();
				}
				iv.setBackgroundResource(R.drawable.live_voice_icon_3);
			}
		}

	}
}
