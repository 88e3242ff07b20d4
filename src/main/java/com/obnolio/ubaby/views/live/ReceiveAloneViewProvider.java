/*
 * Renders one received chat-room message as a list row: the sender's avatar, nickname and label
 * title, an optional time header, and a message body shaped by its type code. getItemView reuses a
 * recycled row through a ViewHolder kept in the view's tag and copies the model's message and user
 * into instance fields. It then calls initContent, which first hides every body part and resets
 * the bubble size, then shows only the part that fits the type. Voice rows get a tap listener that
 * plays through SoundPlayerManager or MediaPlayerManager and drives the speaker animation with
 * startAnimation and stopAnimation. Tapping the avatar frame opens the sender's zone page.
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
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnolio.controller.apinew.httpresult.forum.Piclist;
import com.obnolio.controller.apinew.httpresult.forum.chatroom.BroadcastRoomModel;
import com.obnolio.controller.apinew.httpresult.forum.chatroom.LiveMessageInfo;
import com.obnolio.controller.apinew.httpresult.user.ChatUserInfo;
import com.obnolio.controller.utils.glide.GlideLoadConfig;
import com.obnolio.controller.utils.glide.GlideUtils;
import com.obnolio.controller.viewprovider.IViewProvider;
import com.obnolio.dayima.v2.activity.forum.ForumParams;
import com.obnolio.dayima.v2.activity.forum.DisplayImageActivity;
import com.obnolio.dayima.v2.activity.topic.logic.TopicLogic;
import com.obnolio.dayima.v2.model.PictureItem;
import com.obnolio.libcore.cache.RecyclingImageView;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.util.Misc;
import com.obnolio.libcore.util.bbcode.BBCodeUtil;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.chat.SelfZoneTabActivity;
import com.obnolio.ubaby.chatroom.MediaPlayerManager;
import com.obnolio.ubaby.chatroom.SoundPlayerManager;

import java.util.ArrayList;

/**
 * Fields 42 to 44 are overwritten on every getItemView call, so they only reflect the row bound
 * most recently. The click listeners read their data from view tags instead, so each row acts on
 * its own message.
 */
public class  ReceiveAloneViewProvider   implements IViewProvider {
	BroadcastRoomModel broadcastRoomModel;
	LiveMessageInfo postMessageInfo;
	ChatUserInfo postUserInfo;
	/**
	 * Image messages load at a 130 by 160 dp override size and show the popup-box drawable on
	 * error.
	 */
	GlideLoadConfig.OverrideSize overrideSize = new GlideLoadConfig.OverrideSize(Misc.dip2px(130), Misc.dip2px(160));
	GlideLoadConfig build = GlideLoadConfig.parseBuilder(GlideUtils.defConfig).setErrorResId(R.drawable.comm_bottom_popupbox_bg).setSize(overrideSize).build();
	/**
	 * These are the voice bubble's minimum width and its cap. For example, on a 1080 px wide
	 * screen at density 3, voiceWidth is 150 px and voiceMaxWidth is 1080 - 390 = 690 px.
	 */
	int voiceWidth = Misc.dip2px(50);
	int voiceMaxWidth = Misc.getScreenWidth() - Misc.dip2px(130);
	/**
	 * These are compared against LiveMessageInfo.messageType. Codes 3 and 6 are rendered the same
	 * way in initContent.
	 */
	final int MESSAGE_MODE_TEXT = 1;
	final int MESSAGE_MODE_IMAGE = 2;
	final int MESSAGE_MODE_EXPRESSION = 3;
	final int MESSAGE_MODE_URL = 4;
	final int MESSAGE_MODE_VOICE = 5;
	final int MESSAGE_MODE_TEXT_IMAGE = 6;

	@Override
	public View getItemView(View convertView, LayoutInflater inflater, int position, Object data) {
		// View lookups run only when a row is inflated. Recycled rows reuse the ViewHolder from
		// the tag, so every bind below must reset whatever an earlier row may have changed.
		if (convertView == null) {
			ViewHolder viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.receive_alone_view_provider, null);
			viewHolder.nick = (TextView) convertView.findViewById(R.id.nick);
			viewHolder.status = (TextView) convertView.findViewById(R.id.userStatus);
			viewHolder.content = (TextView) convertView.findViewById(R.id.content);
			viewHolder.userIcon = (RecyclingImageView) convertView.findViewById(R.id.userIcon);
			viewHolder.timerLivePicker = convertView.findViewById(R.id.timerLivePicker);
			// sendTime is looked up inside timerLivePicker, so hiding that container also hides
			// the time text.
			viewHolder.sendTime = (TextView) viewHolder.timerLivePicker.findViewById(R.id.timerPicker);
			viewHolder.sendImg = (RecyclingImageView) convertView.findViewById(R.id.sendImg);
			viewHolder.relative_content = (RelativeLayout) convertView.findViewById(R.id.relative_content);
			viewHolder.sendTypeImg = (RecyclingImageView) convertView.findViewById(R.id.sendTypeImg);
			viewHolder.sendVoiceType = (ImageView) convertView.findViewById(R.id.sendVoiceType);
			viewHolder.voiceSendTimer = (TextView) convertView.findViewById(R.id.voiceAloneTime);
			viewHolder.frameIcon = (FrameLayout) convertView.findViewById(R.id.frameIcon);
			convertView.setTag(viewHolder);
		}
		final ViewHolder viewHolder = (ViewHolder) convertView.getTag();
		// With null data, the row is returned unchanged and still shows whatever it last
		// displayed.
		if (data != null) {
			broadcastRoomModel = (BroadcastRoomModel) data;
			final String broadcastId = broadcastRoomModel.broadcastId;
			postMessageInfo = broadcastRoomModel.postMessageInfo;
			postUserInfo = broadcastRoomModel.postUserInfo;

			GlideLoadConfig config = GlideLoadConfig.parseBuilder(GlideUtils.defConfig).setPlaceHolderResId(R.drawable.user_default_avatar).setCropCircle(true).build();
			GlideUtils.loadStringRes(viewHolder.userIcon, postUserInfo.userAvatar, config, null);

			if (TextUtils.isEmpty(postUserInfo.userNick)) {
				viewHolder.nick.setVisibility(View.GONE);
			} else {
				viewHolder.nick.setVisibility(View.VISIBLE);
				viewHolder.nick.setText(postUserInfo.userNick);
			}

			// The bubble background depends on whether a label title exists. The voice check that
			// follows runs afterwards so it can override either background.
			if (TextUtils.isEmpty(postUserInfo.userLabelTitle)) {
				viewHolder.status.setVisibility(View.GONE);
				viewHolder.relative_content.setBackgroundResource(R.drawable.live_receive_bg);
			} else {
				viewHolder.relative_content.setBackgroundResource(R.drawable.live_receive_status_bg);
				viewHolder.status.setVisibility(View.VISIBLE);
				viewHolder.status.setText(postUserInfo.userLabelTitle);
			}

			if (postMessageInfo.messageType == MESSAGE_MODE_VOICE) {
				viewHolder.relative_content.setBackgroundResource(R.drawable.live_receive_voice_down);
			}
			if (broadcastRoomModel.isShowTime) {
				viewHolder.timerLivePicker.setVisibility(View.VISIBLE);
				viewHolder.sendTime.setText(broadcastRoomModel.datelineStr);
			} else {
				viewHolder.timerLivePicker.setVisibility(View.GONE);
			}

			// This must run on every bind, since it clears the visibility and size left over from
			// the row's previous message.
			initContent(viewHolder, postMessageInfo.messageType, postMessageInfo.messageContent, postMessageInfo.mVoiceDuration, postMessageInfo.picInfo);
			// This stops any playing animation left on a recycled row. It has an effect only if
			// the icon's background is still the animation drawable.
			stopAnimation(viewHolder.sendVoiceType);
			// The message is stored as the bubble's tag so the tap listener plays the message
			// shown at tap time, not one captured when the row was first built.
			if (postMessageInfo != null && !TextUtils.isEmpty(postMessageInfo.voiceUrl)) {
				viewHolder.relative_content.setTag(postMessageInfo);
				// Returning false leaves the long press unconsumed.
				viewHolder.relative_content.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						return false;
					}
				});
				viewHolder.relative_content.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						LiveMessageInfo tag = (LiveMessageInfo) view.getTag();
						// Playback starts only for voice-type messages. A message of another type
						// that carries a voiceUrl does nothing when tapped.
						if (tag != null && tag.messageType == MESSAGE_MODE_VOICE) {

							// Non-mp3 audio goes to SoundPlayerManager and mp3 audio to
							// MediaPlayerManager. In both cases the path and listener are set
							// before playMsg, so onStart and onStop animate this row's icon.
							if (!tag.audioIsMp3) {
								SoundPlayerManager.getInstance().setUniquePath(broadcastId);
								SoundPlayerManager.getInstance().setPlayListener(new SoundPlayerManager.onPlayListener() {
									@Override
									public void onLoad() {
									}

									@Override
									public void onStart(long id) {
										startAnimation(viewHolder.sendVoiceType);
									}

									@Override
									public void onStop() {
										stopAnimation(viewHolder.sendVoiceType);
									}

									@Override
									public void onError() {
										stopAnimation(viewHolder.sendVoiceType);
									}
								});
								// An unparsable messageId is passed as 0.
								SoundPlayerManager.getInstance().playMsg(tag.voiceUrl, Misc.parseLong(tag.messageId, 0));
							} else {
								MediaPlayerManager.getInstance().setUniquePath(broadcastId);
								MediaPlayerManager.getInstance().setPlayListener(new MediaPlayerManager.onPlayListener() {
									@Override
									public void onLoad() {
									}

									@Override
									public void onStart(long id) {
										startAnimation(viewHolder.sendVoiceType);
									}

									@Override
									public void onStop() {
										stopAnimation(viewHolder.sendVoiceType);
									}

									@Override
									public void onError() {
										stopAnimation(viewHolder.sendVoiceType);
									}
								});
								MediaPlayerManager.getInstance().playMsg(tag.voiceUrl, Misc.parseLong(tag.messageId, 0));
							}
						}
					}
				});
			} else {
				// This clears the tag and tap listener so a recycled row cannot replay a previous
				// message. Any long-click listener set earlier is left in place.
				viewHolder.relative_content.setTag(null);
				viewHolder.relative_content.setOnClickListener(null);
			}

			// The listener reads the user from the tag, so rebinding the row changes whose zone
			// page opens.
			viewHolder.frameIcon.setTag(postUserInfo);
			viewHolder.frameIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					ChatUserInfo userInfo = (ChatUserInfo) view.getTag();
					// Users with userRole 4 get no zone page. The intent carries the nickname and
					// uid as extras.
					if (userInfo != null && userInfo.userRole != 4) {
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
	 * This resets every body part to hidden and shows the bubble, then reveals only what the type
	 * needs. Unknown type codes end with an empty, visible bubble.
	 */
	public void initContent(ViewHolder viewHolder, int type, String content, long mVoiceDuration, final Piclist picList) {
		viewHolder.sendImg.setVisibility(View.GONE);
		viewHolder.sendVoiceType.setVisibility(View.GONE);
		viewHolder.content.setVisibility(View.GONE);
		viewHolder.relative_content.setVisibility(View.VISIBLE);
		viewHolder.voiceSendTimer.setVisibility(View.GONE);
		// This restores wrap_content on both axes so a width set for an earlier voice row does not
		// stick to a text row.
		initVoiceLayoutParams(viewHolder.relative_content, 0, false);
		if (type == MESSAGE_MODE_TEXT) {
			if (!TextUtils.isEmpty(content)) {
				viewHolder.content.setVisibility(View.VISIBLE);
				viewHolder.content.setText(content);
			}
		} else if (type == MESSAGE_MODE_IMAGE) {
			// Image messages hide the bubble and show only sendImg. picList must be non-null here,
			// and nothing is shown when oriPic is empty.
			viewHolder.relative_content.setVisibility(View.GONE);
			if (!TextUtils.isEmpty(picList.oriPic)) {
				viewHolder.sendImg.setVisibility(View.VISIBLE);
				GlideUtils.loadStringRes(viewHolder.sendImg, picList.oriPic, build, null);
				viewHolder.sendImg.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The viewer is handed a one-item list holding the original picture,
						// opened at index 0.
						ArrayList<PictureItem> piclist = new ArrayList<PictureItem>();
						PictureItem item = new PictureItem();
						item.originalPic = picList.oriPic;
						piclist.add(item);
						Intent mintent = new Intent(ApplicationManager.getContext(), DisplayImageActivity.class);
						mintent.putExtra("image_url_array", piclist);
						mintent.putExtra("image_list_index", 0);
						Misc.startActivity(mintent);
					}
				});
				viewHolder.sendImg.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						return false;
					}
				});
			}
		} else if (type == MESSAGE_MODE_URL) {
			viewHolder.content.setVisibility(View.VISIBLE);
			// The content is converted from BBCode to HTML and then to a Spanned.
			// LinkMovementMethod makes its links tappable. If DealWithExtensibleLink returns null,
			// the plain converted text stays.
			CharSequence cSequence = Html.fromHtml(BBCodeUtil.bbcode(content));
			viewHolder.content.setText(cSequence);
			viewHolder.content.setMovementMethod(LinkMovementMethod.getInstance());
			SpannableStringBuilder style = TopicLogic.DealWithExtensibleLink(cSequence, ApplicationManager.getContext());
			if (style != null) {
				viewHolder.content.setText(style);
				viewHolder.content.setFocusableInTouchMode(false);
			}
		} else if (type == MESSAGE_MODE_VOICE) {
			viewHolder.sendVoiceType.setVisibility(View.VISIBLE);
			viewHolder.voiceSendTimer.setVisibility(View.VISIBLE);
			// A negative duration skips setting the seconds label. Sizing below still treats it as
			// a 5 second clip.
			if (mVoiceDuration >= 0) {
				viewHolder.voiceSendTimer.setText(mVoiceDuration + "s");
			}
			initVoiceLayoutParams(viewHolder.relative_content, mVoiceDuration, true);
		} else if (MESSAGE_MODE_EXPRESSION == type || (MESSAGE_MODE_TEXT_IMAGE == type)) {
			viewHolder.content.setVisibility(View.VISIBLE);
			CharSequence cSequence = Html.fromHtml(BBCodeUtil.bbcode(content));
			viewHolder.content.setText(cSequence);
			viewHolder.content.setMovementMethod(LinkMovementMethod.getInstance());
			SpannableStringBuilder style = TopicLogic.DealWithExtensibleLink(cSequence, ApplicationManager.getContext());
			if (style != null) {
				viewHolder.content.setText(style);
				viewHolder.content.setFocusableInTouchMode(false);
			}
		}
	}

	/**
	 * Voice width grows with duration: voiceWidth plus a share of voiceMaxWidth equal to
	 * seconds/60, capped at voiceMaxWidth. Using 150 and 690: 1 s gives 150, 30 s gives 345 + 150
	 * = 495, and 50 s gives 725, capped to 690. A negative time counts as 5 s, giving 57 + 150 =
	 * 207.
	 */
	public void initVoiceLayoutParams(View view, long time, boolean isVoice) {
		if (isVoice) {
			int voiceLengthWidth = 0;
			// A duration of exactly 0 matches no branch and leaves the width at 0.
			if (time <= 1 && time > 0) {
				voiceLengthWidth = voiceWidth;
			} else if (time > 1) {
				float scale = time / 60f;
				voiceLengthWidth = (int) (voiceMaxWidth * scale) + voiceWidth;
				if (voiceLengthWidth > voiceMaxWidth) {
					voiceLengthWidth = voiceMaxWidth;
				}
			} else if (time < 0) {
				float scale = 5 / 60f;
				voiceLengthWidth = (int) (voiceMaxWidth * scale) + voiceWidth;
				if (voiceLengthWidth > voiceMaxWidth) {
					voiceLengthWidth = voiceMaxWidth;
				}
			}

			// The cast requires the bubble's parent to be a RelativeLayout. The params object is
			// changed in place rather than set again.
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
			layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			layoutParams.width = voiceLengthWidth;
		} else {
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
			layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
			layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		}
	}

	/**
	 * This sets the animation drawable as the background before starting it. start() runs only if
	 * the resource is an AnimationDrawable.
	 */
	public void startAnimation(ImageView view) {
		if (view == null) {
			return;
		}
		view.setBackgroundResource(R.drawable.anim_live_voice_play);
		Drawable backgrounds = view.getBackground();
		if (backgrounds instanceof AnimationDrawable) {
			AnimationDrawable animSpeed = (AnimationDrawable) backgrounds;
			animSpeed.start();
		}
	}

	/**
	 * The static icon is restored only when the current background is an AnimationDrawable, so a
	 * row already showing the icon is left as it is.
	 */
	public void stopAnimation(ImageView view) {
		if (view == null) {
			return;
		}
		Drawable backgrounds = view.getBackground();
		if (backgrounds instanceof AnimationDrawable) {
			AnimationDrawable animSpeed = (AnimationDrawable) backgrounds;
			if (animSpeed != null) {
				animSpeed.stop();
			}
			view.setBackgroundResource(R.drawable.live_voice_icon_3);
		}
	}

	/**
	 * This holds the view lookups for one inflated row. It is stored in the row's tag and fetched
	 * again on every bind.
	 */
	class ViewHolder {
		FrameLayout frameIcon;
		RecyclingImageView userIcon, sendImg;
		TextView status, nick, sendTime, content, voiceSendTimer;
		View timerLivePicker;
		RecyclingImageView sendTypeImg;
		ImageView sendVoiceType;
		RelativeLayout relative_content;
	}

	@Override
	public int getStateType() {
		return 0;
	}
}
