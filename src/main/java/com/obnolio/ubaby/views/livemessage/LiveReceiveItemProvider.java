/*
 * Builds and binds list rows for chat-room broadcast messages from other users. getView inflates a
 * row, caches its child views in an ItemViewHolder tag, and then fills nickname, label, timestamp
 * and avatar from the BroadcastRoomModel. It hands the message body to bindMessageContent by type
 * code and wires up clicks. A voice row plays its audio through the AMR or MP3 player singleton,
 * animating the speaker icon from the player callbacks, and the avatar opens the sender's profile.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.controller.apinew.httpresult.forum.Piclist;
import com.obnolio.controller.apinew.httpresult.forum.chatroom.BroadcastRoomModel;
import com.obnolio.controller.apinew.httpresult.forum.chatroom.LiveMessageInfo;
import com.obnolio.controller.apinew.httpresult.user.ChatUserInfo;
import com.obnolio.controller.utils.glide.GlideImageLoader;
import com.obnolio.controller.utils.glide.ImageRequestOptions;
import com.obnolio.dayima.v2.activity.forum.UserInfoKeys;
import com.obnolio.dayima.v2.activity.forum.DisplayImageActivity;
import com.obnolio.dayima.v2.activity.topic.logic.SpanHelper;
import com.obnolio.dayima.v2.model.PictureItem;
import com.obnolio.libcore.cache.RecyclingImageView;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.markup.MarkupUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.chat.SelfZoneTabActivity;
import com.obnolio.ubaby.chatroom.AmrVoicePlayer;
import com.obnolio.ubaby.chatroom.Mp3VoicePlayer;

import java.util.ArrayList;

public class LiveReceiveItemProvider implements ItemProvider {
	/**
	 * Each getView call with a non-null item overwrites these fields, so they hold only the most
	 * recently bound row; the click handlers read each row's data from view tags instead.
	 */
	BroadcastRoomModel broadcastRoom;
	LiveMessageInfo liveMessage;
	ChatUserInfo chatUser;
	
	/**
	 * Thumbnails for image messages are requested at 130 by 160 dp, with a fallback drawable shown
	 * if loading fails.
	 */
	ImageRequestOptions.ImageSize thumbnailSize = new ImageRequestOptions.ImageSize(
			MiscUtils.dpToPx(130), 
			MiscUtils.dpToPx(160));
    ImageRequestOptions imageOptions = ImageRequestOptions.toBuilder(GlideImageLoader.defaultOptions).error(R.drawable.comm_bottom_popupbox_bg).setSize(thumbnailSize).build();
    /**
     * Voice bubbles range from 50 dp wide up to the screen width less 130 dp; see setVoiceWidth.
     */
    int voiceMinWidth = MiscUtils.dpToPx(50);
    int voiceMaxWidth = MiscUtils.getScreenWidth() - MiscUtils.dpToPx(130);
	/**
	 * Only one row layout exists, so every item reports view type 0.
	 */
	@Override
	public int getViewType() {
		return 0;
	}

	@Override
	public View getView(View view, LayoutInflater inflater, int position, Object obj) {
		final ItemViewHolder holder;
		// A new row is inflated, and its child lookups cached in the tag, only when no recycled
		// view is passed; otherwise the cached holder is reused.
		if (null == view) {
			holder = new ItemViewHolder();
			view = inflater.inflate(R.layout.receive_alone_view_provider, null);
			holder.nickView = (TextView) view.findViewById(R.id.nick);
			holder.statusView = (TextView) view.findViewById(R.id.userStatus);
			holder.contentView = (TextView) view.findViewById(R.id.content);
			holder.userIconView = (RecyclingImageView) view.findViewById(R.id.userIcon);
			holder.timerContainer = view.findViewById(R.id.timerLivePicker);
			holder.timerView = (TextView)holder.timerContainer.findViewById(R.id.timerPicker);
			holder.sendImageView = (RecyclingImageView) view.findViewById(R.id.sendImg);
			holder.contentLayout = (RelativeLayout) view.findViewById(R.id.relative_content);
			holder.sendTypeView = (RecyclingImageView) view.findViewById(R.id.sendTypeImg);
			holder.sendVoiceTypeView = (ImageView) view.findViewById(R.id.sendVoiceType);
			holder.voiceTimeView = (TextView) view.findViewById(R.id.voiceAloneTime);
			holder.iconFrame = (FrameLayout) view.findViewById(R.id.frameIcon);
			
			view.setTag(holder);
		} else {
			holder = (ItemViewHolder) view.getTag();
		}
		// With a null item the row is returned unchanged and still shows whatever it was last
		// bound to.
		if (obj != null) {
			broadcastRoom = ((BroadcastRoomModel) obj);
			// Final so the voice click handler can later use it as the cache subdirectory.
			final String broadcastId = broadcastRoom.broadcastId;
			liveMessage = broadcastRoom.postMessageInfo;
			chatUser = broadcastRoom.postUserInfo;

			ImageRequestOptions avatarOptions = ImageRequestOptions.toBuilder(GlideImageLoader.defaultOptions)
					.placeholder(R.drawable.user_default_avatar).circleCrop(true).build();
			GlideImageLoader.load(holder.userIconView, chatUser.userAvatar, avatarOptions , null);

			if (TextUtils.isEmpty(chatUser.userNick)) {
				holder.nickView.setVisibility(View.GONE);
			} else {
				holder.nickView.setVisibility(View.VISIBLE);
				holder.nickView.setText(chatUser.userNick);
			}
			if (TextUtils.isEmpty(chatUser.userLabelTitle)) {
				holder.statusView.setVisibility(View.GONE);
				holder.contentLayout.setBackgroundResource(R.drawable.live_receive_bg);
			} else {
				holder.contentLayout.setBackgroundResource(R.drawable.live_receive_status_bg);
				holder.statusView.setVisibility(View.VISIBLE);
				holder.statusView.setText(chatUser.userLabelTitle);
			}
			// Type 5 is a voice message and overrides whichever background was chosen above.
			if (liveMessage.messageType == 5) {
				holder.contentLayout.setBackgroundResource(R.drawable.live_receive_voice_down);
			}

			if (broadcastRoom.isShowTime) {
				holder.timerContainer.setVisibility(View.VISIBLE);
				holder.timerView.setText(broadcastRoom.datelineStr);
			} else {
				holder.timerContainer.setVisibility(View.GONE);
			}
			//处理消息内容
			bindMessageContent(holder, liveMessage.messageType, liveMessage.messageContent, liveMessage.mVoiceDuration, liveMessage.picInfo);
			//停止语音动画，恢复图标
			stopVoiceAnimation(holder.sendVoiceTypeView);
			//有语音地址时，点击内容区域播放语音
			if (liveMessage != null && !TextUtils.isEmpty(liveMessage.voiceUrl)) {
				// The message itself goes into the tag, so the click handler plays the message
				// bound to this row at click time rather than the liveMessage field, which later
				// binds overwrite.
				holder.contentLayout.setTag(liveMessage);
				// Returning false leaves long presses unconsumed.
				holder.contentLayout.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						return false;
					}
				});
				holder.contentLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						LiveMessageInfo info = (LiveMessageInfo) view.getTag();
						// Only type 5 starts playback. audioIsMp3 selects the MP3 or the AMR
						// player singleton, and both get the broadcast id as cache subdirectory.
						if (null != info && 5 == info.messageType) {
							if (!info.audioIsMp3) {
								AmrVoicePlayer.getInstance().setCacheSubdir(broadcastId);
								// The listener captures this row's holder, so start animates this
								// row's speaker icon and stop or error resets it.
								AmrVoicePlayer.getInstance().setListener(new AmrVoicePlayer.AmrPlaybackListener() {
									@Override
									public void onError() {
										stopVoiceAnimation(holder.sendVoiceTypeView);
									}

									@Override
									public void onLoading() {
									}

									@Override
									public void onStart(long startTime) {
										startVoiceAnimation(holder.sendVoiceTypeView);
									}

									@Override
									public void onStop() {
										stopVoiceAnimation(holder.sendVoiceTypeView);
									}
								});
								AmrVoicePlayer.getInstance().playVoice(info.voiceUrl, MiscUtils.parseLongOr(info.messageId, 0L));
							} else {
								Mp3VoicePlayer.getInstance().setCacheSubdir(broadcastId);
								Mp3VoicePlayer.getInstance().setListener(new Mp3VoicePlayer.Mp3PlaybackListener() {
									@Override
									public void onError() {
										stopVoiceAnimation(holder.sendVoiceTypeView);
									}

									@Override
									public void onStart(long startTime) {
										startVoiceAnimation(holder.sendVoiceTypeView);
									}

									@Override
									public void onStop() {
										stopVoiceAnimation(holder.sendVoiceTypeView);
									}
								});
								Mp3VoicePlayer.getInstance().playVoice(info.voiceUrl, MiscUtils.parseLongOr(info.messageId, 0L));
							}
						}
					}
				});
			} else {
				// Without this, a recycled row that used to hold a voice message would keep its
				// old tag and play that audio on click.
				holder.contentLayout.setTag(null);
				holder.contentLayout.setOnClickListener(null);
			}
			//点击头像
			holder.iconFrame.setTag(chatUser);
			holder.iconFrame.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					ChatUserInfo chatUser = (ChatUserInfo) view.getTag();
					if (null != chatUser && 4 != chatUser.userRole) {
						Intent intent = new Intent(ApplicationManager.getContext(), SelfZoneTabActivity.class);
						intent.putExtra(UserInfoKeys.userNickKey, chatUser.userNick);
						intent.putExtra(UserInfoKeys.receiverUidKey, chatUser.userUid);
						MiscUtils.startNewTask(intent);
					}
				}
			});
		}
		return view;
	}

	/**
	 * Resets every body view first because rows are recycled: images, voice icon, text and
	 * duration are hidden, and the bubble is shown at wrap_content size. It then reveals only what
	 * messageType needs, so an unrecognized type leaves an empty visible bubble. picInfo must be
	 * non-null for image messages.
	 */
	public void bindMessageContent(ItemViewHolder holder, int messageType, String content, long mSoundDuration, final Piclist picInfo) {
		holder.sendImageView.setVisibility(View.GONE);
		holder.sendVoiceTypeView.setVisibility(View.GONE);
		holder.contentView.setVisibility(View.GONE);
		holder.contentLayout.setVisibility(View.VISIBLE);
		holder.voiceTimeView.setVisibility(View.GONE);
		setVoiceWidth(holder.contentLayout, 0, false);
		// Text with empty content shows an empty bubble, since contentView stays hidden.
		if (MESSAGE_TYPE_TEXT == messageType) {
			if(!TextUtils.isEmpty(content)) {
				holder.contentView.setVisibility(View.VISIBLE);
				holder.contentView.setText(content);
			}
		}else if (MESSAGE_TYPE_IMAGE == messageType) {//图片消息
			// Image messages hide the bubble and show only the thumbnail, so an empty oriPic
			// leaves the row with neither.
			holder.contentLayout.setVisibility(View.GONE);
			if (!TextUtils.isEmpty(picInfo.oriPic)) {
				holder.sendImageView.setVisibility(View.VISIBLE);
				GlideImageLoader.load(holder.sendImageView, picInfo.oriPic, imageOptions, null);
				// A tap opens DisplayImageActivity with a one-item picture list positioned at
				// index 0.
				holder.sendImageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						ArrayList<PictureItem> pictureArray= new ArrayList<>();
						PictureItem pic = new PictureItem();
						pic.originalPic = picInfo.oriPic;
						pictureArray.add(pic);
						Intent intent = new Intent(ApplicationManager.getContext(), DisplayImageActivity.class);
						intent.putExtra("image_url_array", pictureArray);
						intent.putExtra("image_list_index", 0);

						MiscUtils.startNewTask(intent);
					}
				});
				holder.sendImageView.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						return false;
					}
				});
			}
		} else if (MESSAGE_TYPE_LINK == messageType) {
			holder.contentView.setVisibility(View.VISIBLE);
			// Markup is converted to HTML, parsed into spans and shown with LinkMovementMethod so
			// links respond to taps. When SpanHelper returns a rewritten span set, it replaces the
			// text and focus in touch mode is turned off.
			Spanned spanned = Html.fromHtml(MarkupUtils.toHtml(content));
			holder.contentView.setText(spanned);
			holder.contentView.setMovementMethod(LinkMovementMethod.getInstance());
			SpannableStringBuilder linkContent = SpanHelper.replaceUrlSpans(
					spanned, ApplicationManager.getContext());
			if (linkContent != null){
				holder.contentView.setText(linkContent); 
				holder.contentView.setFocusableInTouchMode(false); 
			}
		} else if (MESSAGE_TYPE_VOICE == messageType) {
			holder.sendVoiceTypeView.setVisibility(View.VISIBLE);
			holder.voiceTimeView.setVisibility(View.VISIBLE);
			// A negative duration prints no text but still sizes the bubble as 5 seconds; see
			// setVoiceWidth.
			if (mSoundDuration >= 0){
				holder.voiceTimeView.setText(mSoundDuration + "s");
			}
			setVoiceWidth(holder.contentLayout, mSoundDuration, true);
		} else if(MESSAGE_TYPE_RICH_TEXT == messageType || MESSAGE_TYPE_EMOJI == messageType) {
			holder.contentView.setVisibility(View.VISIBLE);
			Spanned spanned = Html.fromHtml(MarkupUtils.toHtml(content));
			holder.contentView.setText(spanned);
			holder.contentView.setMovementMethod(LinkMovementMethod.getInstance());
			SpannableStringBuilder linkContent = SpanHelper.replaceUrlSpans(spanned, 
					ApplicationManager.getContext());
			if (linkContent != null){ 
				//重新设置文本  
				holder.contentView.setText(linkContent); 
				holder.contentView.setFocusableInTouchMode(false); 
			} 
		}
	}
	/**
	 * Type codes compared against messageType; getView and the voice click handler use the literal
	 * 5 for MESSAGE_TYPE_VOICE.
	 */
	final int MESSAGE_TYPE_TEXT = 1;//文本
	final int MESSAGE_TYPE_IMAGE = 2;//图片
	final int MESSAGE_TYPE_RICH_TEXT = 3;//图文
	final int MESSAGE_TYPE_LINK = 4;//分享的链接
	final int MESSAGE_TYPE_VOICE = 5;//声音
	final int MESSAGE_TYPE_EMOJI = 6;//动态表情
	/**
	 * With isSet false the bubble reverts to wrap_content. Otherwise the width adds the full
	 * voiceMaxWidth per 60 s to voiceMinWidth, capped at voiceMaxWidth. With a max of 690 px and a
	 * min of 150 px: 1 s gives 150; 30 s gives 345 + 150 = 495; 60 s caps at 690; a negative
	 * duration counts as 5 s, giving 57 + 150 = 207; and 0 s gives width 0. The view's params must
	 * be RelativeLayout.LayoutParams, and they are changed in place.
	 */
	public void setVoiceWidth(View mContentLayout, long soundTime, boolean isSet){
		if (isSet){
			int width = 0;
			if (soundTime <=1 && soundTime > 0){
				width = voiceMinWidth;
			} else if (soundTime > 1){
				width = (int)(soundTime/60.0f*voiceMaxWidth) + voiceMinWidth;
				if (width > voiceMaxWidth){
					width = voiceMaxWidth;
				}
			} else if (soundTime < 0){
				width = (int)(5/60.0f*voiceMaxWidth) + voiceMinWidth;
				if (width > voiceMaxWidth){
					width = voiceMaxWidth;
				}
			}
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mContentLayout.getLayoutParams();
			layoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
			layoutParams.width = width;
		} else {
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mContentLayout.getLayoutParams();
			layoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
			layoutParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
		}
	}
	//动画播放
	public void startVoiceAnimation(ImageView mSendVoiceTypeView){
		if (null != mSendVoiceTypeView){
			mSendVoiceTypeView.setBackgroundResource(R.drawable.anim_live_voice_play);
			Drawable drawableAnim = mSendVoiceTypeView.getBackground();
			if (drawableAnim instanceof AnimationDrawable) {
				AnimationDrawable animation = (AnimationDrawable) drawableAnim;
				animation.start();
			}
		}
	}
	//动画停止
	public void stopVoiceAnimation(ImageView sendVoiceTypeView){
		if (null != sendVoiceTypeView){
			ImageView animaIv = sendVoiceTypeView;
			Drawable drawableAnim = animaIv.getBackground();
			if (drawableAnim instanceof AnimationDrawable) {
				AnimationDrawable animation = (AnimationDrawable) drawableAnim;
				if (animation != null) {
					animation.stop();
				}
				animaIv.setBackgroundResource(R.drawable.live_voice_icon_3);
			}
		}
	}
	/**
	 * Child views of one row, looked up once at inflation and kept as the row's tag for reuse.
	 */
	class ItemViewHolder {
		TextView nickView;
		TextView statusView;
		TextView contentView;
		TextView timerView;
		TextView voiceTimeView;
		RecyclingImageView userIconView;
		RecyclingImageView sendImageView;
		RecyclingImageView sendTypeView;
		View timerContainer;
		ImageView sendVoiceTypeView;
		RelativeLayout contentLayout;
		FrameLayout iconFrame;
	}
}
