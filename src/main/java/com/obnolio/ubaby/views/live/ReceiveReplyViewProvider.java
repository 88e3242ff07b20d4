/*
 * Builds one list row for a live broadcast room that shows a posted message together with a reply
 * to it, reusing recycled views through a ViewHolder kept in the view's tag. getItemView fills the
 * poster's avatar, nick, label and optional time header, then calls initContent twice: first for
 * the post (isReply false), then for the reply (isReply true). Each call hides that half's text,
 * image and voice widgets and shows only the one that matches the message type. Voice bubbles
 * carry their LiveMessageInfo as a view tag, and a click hands its URL to the shared
 * SoundPlayerManager singleton, whose listener calls startAnimation and stopAnimation on that
 * row's speaker icon. The model fields are overwritten on every bind, so they always reflect the
 * row bound most recently, not the row being clicked.
 */
package com.obnolio.ubaby.views.live;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obnolio.controller.apinew.httpresult.forum.Piclist;
import com.obnolio.controller.apinew.httpresult.forum.chatroom.BroadcastRoomModel;
import com.obnolio.controller.apinew.httpresult.forum.chatroom.LiveMessageInfo;
import com.obnolio.controller.apinew.httpresult.user.ChatUserInfo;
import com.obnolio.controller.utils.bitmap.GlideCircleTransform;
import com.obnolio.controller.viewprovider.IViewProvider;
import com.obnolio.dayima.v2.activity.forum.ForumParams;
import com.obnolio.dayima.v2.activity.forum.DisplayImageActivity;
import com.obnolio.dayima.v2.activity.topic.logic.TopicLogic;
import com.obnolio.dayima.v2.model.PictureItem;
import com.obnolio.libcore.cache.RecyclingImageView;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.util.Misc;
import com.obnolio.libcore.util.bbcode.BBCodeUtil;
import com.obnolio.libcore.util.strings.PICOSSUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.chat.SelfZoneTabActivity;
import com.obnolio.ubaby.activity.chat.ShowBigImageAct;
import com.obnolio.ubaby.chatroom.SoundPlayerManager;

import java.util.ArrayList;

public class ReceiveReplyViewProvider implements IViewProvider {

	/**
	 * Reassigned on each bind with non-null data and shared by every row; the click listeners
	 * capture the local viewHolder and broadcastId instead, so they stay tied to their own row.
	 */
	BroadcastRoomModel broadcastRoomModel;
	LiveMessageInfo postMessageInfo;
	LiveMessageInfo replyMessageInfo;
	ChatUserInfo postUserInfo;
	ChatUserInfo replyUserInfo;

	/**
	 * Shortest voice bubble width (80dp in pixels), used for clips of one second or less and added
	 * to every longer width.
	 */
	int voiceWidth = Misc.dip2px(80);
	/**
	 * Upper bound on voice bubble width: screen width minus 90dp, computed once when the provider
	 * is constructed.
	 */
	int voiceMaxWidth = (int) (Misc.getScreenWidth() - Misc.dip2px(90));

	/**
	 * Codes compared against LiveMessageInfo.messageType in initContent; the voice click handlers
	 * test the literal 5, which is the same value as MESSAGE_MODE_VOICE.
	 */
	final int MESSAGE_MODE_TEXT = 1;// 文本消息
	final int MESSAGE_MODE_IMAGE = 2;// 图片消息
	final int MESSAGE_MODE_EXPRESSION = 3;// 表情特殊符号消息
	final int MESSAGE_MODE_URL = 4;// 链接消息
	final int MESSAGE_MODE_VOICE = 5;// 语音消息
	final int MESSAGE_MODE_TEXT_IMAGE = 6; // 键盘表情消息

	public ReceiveReplyViewProvider() {}

	/**
	 * Returns the same constant for every item, whatever data is passed.
	 */
	@Override
	public int getStateType() {
		return 0;
	}

	@Override
	public View getItemView(View convertView, LayoutInflater inflater, final int position, Object data) {

		// Views are looked up only when a fresh layout is inflated; recycled rows reuse the holder
		// stored in their tag.
		if (convertView == null) {
			final ViewHolder viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.receive_message_view_provider, null);

			viewHolder.nick = (TextView) convertView.findViewById(R.id.nick);
			viewHolder.status = (TextView) convertView.findViewById(R.id.userStatus);
			viewHolder.sendContent = (TextView) convertView.findViewById(R.id.sendContent);
			viewHolder.replyNick = (TextView) convertView.findViewById(R.id.reply_name);
			viewHolder.timer = (TextView) convertView.findViewById(R.id.time);
			viewHolder.replyContent = (TextView) convertView.findViewById(R.id.reply_content);
			viewHolder.userIcon = (RecyclingImageView) convertView.findViewById(R.id.userIcon);
			viewHolder.timerLivePicker = convertView.findViewById(R.id.timerLivePicker);
			viewHolder.sendTime = (TextView) viewHolder.timerLivePicker.findViewById(R.id.timerPicker);
			viewHolder.reply_timer = (TextView) convertView.findViewById(R.id.timePicker);
			viewHolder.reply_Img = (RecyclingImageView) convertView.findViewById(R.id.reply_Img);
			viewHolder.relative_content = (RelativeLayout) convertView.findViewById(R.id.relative_content);
			viewHolder.sendTypeImg = (RecyclingImageView) convertView.findViewById(R.id.sendTypeImg);

			viewHolder.sendVoiceType = convertView.findViewById(R.id.sendVoiceType);
			viewHolder.replyVoiceType = convertView.findViewById(R.id.replyVoiceType);
			// Both voice icons share the id voiceSound, so each lookup is scoped to its own
			// container to tell the post's icon from the reply's.
			viewHolder.sendVoice = (ImageView) viewHolder.sendVoiceType.findViewById(R.id.voiceSound);
			viewHolder.replyVoice = (ImageView) viewHolder.replyVoiceType.findViewById(R.id.voiceSound);
			// The two duration labels also share one id and are told apart the same way, by
			// searching inside sendVoiceType or replyVoiceType.
			viewHolder.voiceSendTimer = (TextView) viewHolder.sendVoiceType.findViewById(R.id.voiceReplyTime);
			viewHolder.voiceReplyTimer = (TextView) viewHolder.replyVoiceType.findViewById(R.id.voiceReplyTime);
			viewHolder.frameIcon = (FrameLayout) convertView.findViewById(R.id.frameIcon);

			convertView.setTag(viewHolder);

		}

		final ViewHolder viewHolder = (ViewHolder) convertView.getTag();

		// With null data the view comes back as it is, still showing whatever it was last bound
		// to.
		if (data != null) {
			broadcastRoomModel = ((BroadcastRoomModel) data);
			final String broadcastId = broadcastRoomModel.broadcastId;
			postMessageInfo = broadcastRoomModel.postMessageInfo;
			replyMessageInfo = broadcastRoomModel.replyMessageInfo;
			postUserInfo = broadcastRoomModel.postUserInfo;
			replyUserInfo = broadcastRoomModel.replyUserInfo;

			// Loads the poster's avatar as a circle, showing the default avatar until the image
			// arrives.
			Glide.with(ApplicationManager.getContext()).load(postUserInfo.userAvatar).placeholder(R.drawable.user_default_avatar)
					.transform(new GlideCircleTransform(ApplicationManager.getContext())).into(viewHolder.userIcon);
			viewHolder.nick.setText(postUserInfo.userNick);
			// An empty label title hides the status badge and uses the plain bubble background; a
			// non-empty one shows the badge on the status background.
			if (TextUtils.isEmpty(postUserInfo.userLabelTitle)) {
				viewHolder.status.setVisibility(View.GONE);
				viewHolder.relative_content.setBackgroundResource(R.drawable.live_receive_bg);
			} else {
				viewHolder.relative_content.setBackgroundResource(R.drawable.live_receive_status_bg);
				viewHolder.status.setVisibility(View.VISIBLE);
				viewHolder.status.setText(postUserInfo.userLabelTitle);
			}

			// isShowTime decides whether the date header above the row is shown, using the
			// preformatted datelineStr.
			if (broadcastRoomModel.isShowTime) {
				viewHolder.timerLivePicker.setVisibility(View.VISIBLE);
				viewHolder.sendTime.setText(broadcastRoomModel.datelineStr);
			} else {
				viewHolder.timerLivePicker.setVisibility(View.GONE);
			}

			// The post half is filled first and the reply half second; each call resets only its
			// own widgets, so the order does not affect the result.
			initContent(viewHolder, postMessageInfo.messageType, postMessageInfo.messageContent, postMessageInfo.mVoiceDuration, postMessageInfo.picInfo, false);

			viewHolder.replyNick.setText(replyUserInfo.userNick);
			viewHolder.reply_timer.setText(replyMessageInfo.dateline);

			initContent(viewHolder, replyMessageInfo.messageType, replyMessageInfo.messageContent, replyMessageInfo.mVoiceDuration, replyMessageInfo.picInfo, true);

			// The voice click handler reads this tag to find the clip URL and message id to play.
			if (postMessageInfo != null && !TextUtils.isEmpty(postMessageInfo.voiceUrl)) {
				viewHolder.sendVoiceType.setTag(postMessageInfo);
			}

			if (replyMessageInfo != null && !TextUtils.isEmpty(replyMessageInfo.voiceUrl)) {
				viewHolder.replyVoiceType.setTag(replyMessageInfo);
			}

			// Resets the speaker icon before binding, so a recycled row does not keep an animation
			// started for the message it showed before.
			stopAnimation(viewHolder.sendVoice);
			viewHolder.sendVoiceType.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					LiveMessageInfo info = (LiveMessageInfo) view.getTag();
					// Plays only when the tagged message is of the voice type.
					if (info != null && info.messageType == 5) {
						// Each click installs a listener bound to this row's holder, so playback
						// start, stop and error events animate or reset this row's post icon.
						SoundPlayerManager.getInstance().setUniquePath(broadcastId);
						SoundPlayerManager.getInstance().setPlayListener(new SoundPlayerManager.onPlayListener() {
							@Override
							public void onLoad() {

							}

							@Override
							public void onStart(long duration) {
								startAnimation(viewHolder.sendVoice);
							}

							@Override
							public void onStop() {
								stopAnimation(viewHolder.sendVoice);
							}

							@Override
							public void onError() {
								stopAnimation(viewHolder.sendVoice);

							}
						});
						// 播放语音
						SoundPlayerManager.getInstance().playMsg(info.voiceUrl, Misc.parseLong(info.messageId, 0));

					}
				}
			});

			// Same reset as for the post icon, applied to the reply's speaker icon.
			stopAnimation(viewHolder.replyVoice);
			viewHolder.replyVoiceType.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					LiveMessageInfo info = (LiveMessageInfo) view.getTag();
					if (info != null && info.messageType == 5) {

						// Mirrors the post handler but drives the reply icon, using the
						// broadcastId captured at bind time.
						SoundPlayerManager.getInstance().setUniquePath(broadcastId);
						SoundPlayerManager.getInstance().setPlayListener(new SoundPlayerManager.onPlayListener() {
							@Override
							public void onLoad() {

							}

							@Override
							public void onStart(long duration) {
								startAnimation(viewHolder.replyVoice);
							}

							@Override
							public void onStop() {
								stopAnimation(viewHolder.replyVoice);
							}

							@Override
							public void onError() {
								stopAnimation(viewHolder.replyVoice);

							}
						});
						// 播放语音
						SoundPlayerManager.getInstance().playMsg(info.voiceUrl, Misc.parseLong(info.messageId, 0));

					}
				}
			});

			// The avatar frame carries the poster's ChatUserInfo; a click opens
			// SelfZoneTabActivity with that user's nick and uid.
			viewHolder.frameIcon.setTag(postUserInfo);
			viewHolder.frameIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					ChatUserInfo userInfo = (ChatUserInfo) v.getTag();

					if (userInfo != null) {
						Intent intent = new Intent(ApplicationManager.getContext(), SelfZoneTabActivity.class);
						intent.putExtra(ForumParams.USER_NICK, userInfo.userNick);
						intent.putExtra(ForumParams.IM_CGAT_RECEIVER_UID, userInfo.userUid);
						Misc.startActivity(intent);
					}
				}
			});
		}
		return convertView;
	}

	/**
	 * Shows at most one of the text, image or voice widgets for the chosen half. A type outside 1
	 * to 6 leaves all three hidden, and so does a text message with empty content.
	 */
	public void initContent(final ViewHolder viewHolder, int messageType, String content, long mVoiceDuration, final Piclist picList, boolean isReply) {
		if (!isReply) {
			viewHolder.sendVoiceType.setVisibility(View.GONE);
			viewHolder.sendContent.setVisibility(View.GONE);
			viewHolder.sendTypeImg.setVisibility(View.GONE);
		}

		if (isReply) {
			viewHolder.replyVoiceType.setVisibility(View.GONE);
			viewHolder.replyContent.setVisibility(View.GONE);
			viewHolder.reply_Img.setVisibility(View.GONE);
		}

		// Plain text is set as it is, with no BBCode or HTML parsing, unlike the URL and
		// expression types.
		if (messageType == MESSAGE_MODE_TEXT) {
			if (!TextUtils.isEmpty(content)) {
				if (!isReply) {
					viewHolder.sendContent.setVisibility(View.VISIBLE);
					viewHolder.sendContent.setText(content);
				} else {
					viewHolder.replyContent.setVisibility(View.VISIBLE);
					viewHolder.replyContent.setText(content);
				}
			}

		} else if (messageType == MESSAGE_MODE_IMAGE) {
			if (!isReply) {
				// The thumbnail is requested through PICOSSUtils at 130 by 160 dp, and
				// comm_bottom_popupbox_bg is shown if loading fails. A click opens the full
				// original picture in ShowBigImageAct with the download option on.
				if (!TextUtils.isEmpty(picList.oriPic)) {
					viewHolder.sendTypeImg.setVisibility(View.VISIBLE);
					String picurl = PICOSSUtils.getZoomClipThumbUrl(picList.oriPic, Misc.dip2px(130), Misc.dip2px(160), true);

					Glide.with(ApplicationManager.getContext()).load(picurl).error(R.drawable.comm_bottom_popupbox_bg).into(viewHolder.sendTypeImg);
					viewHolder.sendTypeImg.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(ApplicationManager.getContext(), ShowBigImageAct.class);
							ArrayList<PictureItem> piclist = new ArrayList<>();
							PictureItem item = new PictureItem();
							item.originalPic = picList.oriPic;
							piclist.add(item);
							intent.putExtra("image_url_array", piclist);
							intent.putExtra("showDownload", true);
							Misc.startActivity(intent);

						}
					});
				}
			} else {
				// The reply image uses the same thumbnail size, but a click opens
				// DisplayImageActivity at index 0 of a one-item list rather than ShowBigImageAct.
				if (!TextUtils.isEmpty(picList.oriPic)) {
					viewHolder.reply_Img.setVisibility(View.VISIBLE);
					String picurl = PICOSSUtils.getZoomClipThumbUrl(picList.oriPic, Misc.dip2px(130), Misc.dip2px(160), true);

					Glide.with(ApplicationManager.getContext()).load(picurl).error(R.drawable.comm_bottom_popupbox_bg).into(viewHolder.reply_Img);
					viewHolder.reply_Img.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ArrayList<PictureItem> piclist = new ArrayList<>();
							PictureItem item = new PictureItem();
							item.originalPic = picList.oriPic;
							piclist.add(item);
							Intent mintent = new Intent(ApplicationManager.getContext(), DisplayImageActivity.class);
							mintent.putExtra("image_url_array", piclist);
							mintent.putExtra("image_list_index", 0);
							Misc.startActivity(mintent);
						}
					});
				}
			}

		} else if (messageType == MESSAGE_MODE_URL) {
			if (!isReply) {
				viewHolder.sendContent.setVisibility(View.VISIBLE);
				CharSequence cSequence;
				// The content is converted from BBCode to HTML and then to styled text;
				// LinkMovementMethod makes its link spans respond to taps.
				cSequence = Html.fromHtml(BBCodeUtil.bbcode(content));
				viewHolder.sendContent.setText(cSequence);
				viewHolder.sendContent.setMovementMethod(LinkMovementMethod.getInstance());
				// When DealWithExtensibleLink returns styled text, it replaces the plain HTML
				// result, and touch-mode focus is turned off on the view.
				SpannableStringBuilder style = TopicLogic.DealWithExtensibleLink(cSequence,
						ApplicationManager.getContext());
				if (style != null) {
					viewHolder.sendContent.setText(style);
					viewHolder.sendContent.setFocusableInTouchMode(false);
				}
			} else {
				viewHolder.replyContent.setVisibility(View.VISIBLE);
				CharSequence cSequence;
				cSequence = Html.fromHtml(BBCodeUtil.bbcode(content));
				viewHolder.replyContent.setText(cSequence);
				viewHolder.replyContent.setMovementMethod(LinkMovementMethod.getInstance());
				SpannableStringBuilder style = TopicLogic.DealWithExtensibleLink(cSequence,
						ApplicationManager.getContext());
				if (style != null) {
					viewHolder.replyContent.setText(style);
					viewHolder.replyContent.setFocusableInTouchMode(false);
				}
			}

		} else if (messageType == MESSAGE_MODE_VOICE) {
			if (!isReply) {
				viewHolder.sendVoiceType.setVisibility(View.VISIBLE);
				// The duration is shown as whole seconds with an "s" suffix, e.g. 12 gives "12s",
				// and the bubble width then grows with the same value.
				viewHolder.voiceSendTimer.setText(mVoiceDuration + "s");
				initVoiceLayoutParams(viewHolder.sendVoiceType, mVoiceDuration);
			} else {
				viewHolder.replyVoiceType.setVisibility(View.VISIBLE);
				viewHolder.voiceReplyTimer.setText(mVoiceDuration + "s");
				initVoiceLayoutParams(viewHolder.replyVoiceType, mVoiceDuration);

			}

		} else if (messageType == MESSAGE_MODE_EXPRESSION || messageType == MESSAGE_MODE_TEXT_IMAGE) {
			if (!isReply) {
				viewHolder.sendContent.setVisibility(View.VISIBLE);
				CharSequence cSequence;
				cSequence = Html.fromHtml(BBCodeUtil.bbcode(content));
				viewHolder.sendContent.setText(cSequence);
				viewHolder.sendContent.setMovementMethod(LinkMovementMethod.getInstance());
				SpannableStringBuilder style = TopicLogic.DealWithExtensibleLink(cSequence,
						ApplicationManager.getContext());
				if (style != null) {
					viewHolder.sendContent.setText(style);
					viewHolder.sendContent.setFocusableInTouchMode(false);
				}
			} else {
				viewHolder.replyContent.setVisibility(View.VISIBLE);
				CharSequence cSequence;
				cSequence = Html.fromHtml(BBCodeUtil.bbcode(content));
				viewHolder.replyContent.setText(cSequence);
				viewHolder.replyContent.setMovementMethod(LinkMovementMethod.getInstance());
				SpannableStringBuilder style = TopicLogic.DealWithExtensibleLink(cSequence,
						ApplicationManager.getContext());
				if (style != null) {
					viewHolder.replyContent.setText(style);
					viewHolder.replyContent.setFocusableInTouchMode(false);
				}
			}

		}
	}

	/**
	 * Width grows linearly with duration and is clamped to voiceMaxWidth. With dip2px(80) = 240
	 * and a max of 810: time 1 gives 240; time 10 gives (int)(810 × 10/60) + 240 = 135 + 240 =
	 * 375; time 60 gives 1050, clamped to 810. The clamp applies once duration passes 60 × (1 −
	 * 240/810), about 42 seconds.
	 */
	public void initVoiceLayoutParams(View view, long time) {
		int voiceLengthWidth;

		if (time <= 1) {
			voiceLengthWidth = voiceWidth;
		} else {
			float num = (float) time / 60;
			voiceLengthWidth = (int) (voiceMaxWidth * num) + voiceWidth;
			if (voiceLengthWidth > voiceMaxWidth) {
				voiceLengthWidth = voiceMaxWidth;
			}
		}

		// The cast requires the voice container to sit inside a RelativeLayout. The existing
		// params object is modified in place rather than replaced.
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
		layoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
		layoutParams.width = voiceLengthWidth;
	}

	/**
	 * Sets the animated speaker background and starts it only if the resource loads as an
	 * AnimationDrawable.
	 */
	public void startAnimation(ImageView view) {
		if (view != null) {
			view.setBackgroundResource(R.drawable.anim_live_voice_play);
			Drawable drawable = view.getBackground();
			if (drawable instanceof AnimationDrawable) {
				AnimationDrawable animationDrawable = (AnimationDrawable) drawable;
				animationDrawable.start();
			}
		}
	}

	/**
	 * Acts only when the current background is an AnimationDrawable: it stops the animation and
	 * restores the static live_voice_icon_3 icon. Any other background is left as it is.
	 */
	public void stopAnimation(ImageView view) {
		if (view != null) {
			Drawable drawable = view.getBackground();
			if (drawable instanceof AnimationDrawable) {
				AnimationDrawable animationDrawable = (AnimationDrawable) drawable;
				if (animationDrawable != null) {
					animationDrawable.stop();
				}
				view.setBackgroundResource(R.drawable.live_voice_icon_3);
			}
		}
	}

	/**
	 * Caches one row's child views. Fields prefixed send or named sendTypeImg belong to the posted
	 * message, and reply fields belong to the reply, so initContent can address either half with
	 * the same holder.
	 */
	class ViewHolder {
		RecyclingImageView userIcon;
		TextView nick;
		TextView status;
		TextView timer;
		RelativeLayout relative_content;
		TextView sendContent;
		TextView sendTime;
		TextView reply_timer;
		RecyclingImageView reply_Img;
		TextView voiceSendTimer;
		TextView voiceReplyTimer;
		TextView replyNick;
		TextView replyContent;
		View timerLivePicker;
		RecyclingImageView sendTypeImg;

		ImageView sendVoice;
		ImageView replyVoice;
		View sendVoiceType;
		View replyVoiceType;
		FrameLayout frameIcon;

	}

}
