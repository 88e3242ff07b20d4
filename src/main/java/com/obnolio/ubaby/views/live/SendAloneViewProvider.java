/*
 * Builds and rebinds one list row for a live chat-room message, taking a BroadcastRoomModel and
 * showing the poster's round avatar, an optional time header and a bubble whose contents depend on
 * the message type. getItemView reuses a cached ViewHolder, then hands the type-specific work to
 * initContent, which first hides every part and then shows only what that type needs. Voice
 * bubbles size their width from the duration through initVoiceLayoutParams and, when tapped, play
 * audio through one of two player singletons. The player callbacks drive startAnimation and
 * stopAnimation on the row's voice icon. Tapping the avatar or a picture opens another screen.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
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
import com.obnolio.libcore.util.strings.PICOSSUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.chat.SelfZoneTabActivity;
import com.obnolio.ubaby.chatroom.MediaPlayerManager;
import com.obnolio.ubaby.chatroom.SoundPlayerManager;

import java.util.ArrayList;

/**
 * 发送的一条消息
 */
public class SendAloneViewProvider implements IViewProvider {
    /**
     * Narrowest width of a voice bubble, also used for clips of one second or less.
     */
    final int voiceWidth = Misc.dip2px(60);// 语音框默认宽度
    /**
     * Widest a voice bubble may grow, fixed when the provider is created from the screen width
     * minus 130 dp.
     */
    final int voiceMaxWidth = Misc.getScreenWidth() - Misc.dip2px(130);
    /**
     * Values compared against LiveMessageInfo.messageType; expression and text-image messages
     * share one rendering branch in initContent.
     */
    final int MESSAGE_MODE_TEXT = 1, MESSAGE_MODE_IMAGE = 2, MESSAGE_MODE_EXPRESSION = 3, MESSAGE_MODE_URL = 4, MESSAGE_MODE_VOICE = 5, MESSAGE_MODE_TEXT_IMAGE = 6;

    @Override
    public int getStateType() {
        return 0;
    }

    @Override
    public View getItemView(View convertView, LayoutInflater inflater, int position, Object data) {
        // A new row is inflated once and its child views are cached in a ViewHolder stored as the
        // root's tag, so later binds of a recycled row skip the lookups.
        if (convertView == null) {
            ViewHolder viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.send_alone_view_provider, null);
            viewHolder.content = (TextView) convertView.findViewById(R.id.content);
            viewHolder.userIcon = (RecyclingImageView) convertView.findViewById(R.id.userIcon);
            viewHolder.timerLivePicker = convertView.findViewById(R.id.timerLivePicker);
            viewHolder.sendTime = (TextView) viewHolder.timerLivePicker.findViewById(R.id.timerPicker);
            viewHolder.sendImg = (RecyclingImageView) convertView.findViewById(R.id.sendImg);
            viewHolder.relative_content = (RelativeLayout) convertView.findViewById(R.id.relative_content);
            viewHolder.sendTypeImg = (RecyclingImageView) convertView.findViewById(R.id.sendTypeImg);
            viewHolder.sendVoiceType = (ImageView) convertView.findViewById(R.id.sendVoiceType);
            viewHolder.voiceSendTimer = (TextView) convertView.findViewById(R.id.voiceAloneTime);
            convertView.setTag(viewHolder);
        }
        final ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        if (data != null) {
            final BroadcastRoomModel broadcastRoomModel = (BroadcastRoomModel) data;
            final LiveMessageInfo postMessageInfo = broadcastRoomModel.postMessageInfo;
            final ChatUserInfo postUserInfo = broadcastRoomModel.postUserInfo;
            final String broadcastId = broadcastRoomModel.broadcastId;

            // The avatar starts from the shared default Glide config, cropped to a circle, with
            // the default avatar shown until the image loads.
            GlideLoadConfig glideLoadConfig = GlideLoadConfig.parseBuilder(GlideUtils.defConfig).setPlaceHolderResId(R.drawable.user_default_avatar).setCropCircle(true).build();
            GlideUtils.loadStringRes(viewHolder.userIcon, postUserInfo.userAvatar, glideLoadConfig, null);

            // Voice messages get their own bubble background; every other type uses the normal
            // send background.
            if (postMessageInfo.messageType == MESSAGE_MODE_VOICE) {
                viewHolder.relative_content.setBackgroundResource(R.drawable.live_send_voice);
            } else {
                viewHolder.relative_content.setBackgroundResource(R.drawable.live_send_bg);
            }

            // GONE rather than INVISIBLE, so rows without a time header take no space for it.
            if (broadcastRoomModel.isShowTime) {
                viewHolder.timerLivePicker.setVisibility(View.VISIBLE);
                viewHolder.sendTime.setText(broadcastRoomModel.datelineStr);
            } else {
                viewHolder.timerLivePicker.setVisibility(View.GONE);
            }
            // Must run on every bind because a recycled row may still show the views and width
            // left by the message it held before.
            initContent(viewHolder, postMessageInfo.messageType, postMessageInfo.messageContent, postMessageInfo.mVoiceDuration, postMessageInfo.picInfo);
            // Clears any playback animation a recycled row may still be running before the row
            // shows a new message.
            stopAnimation(viewHolder.sendVoiceType);
            viewHolder.sendVoiceType.setTag(postMessageInfo.id);
            // With no voice URL the bubble's tag is cleared; any click listener left from an
            // earlier bind then finds a null tag and does nothing.
            if (postMessageInfo == null || TextUtils.isEmpty(postMessageInfo.voiceUrl)) {
                viewHolder.relative_content.setTag(null);
            } else {
                viewHolder.relative_content.setTag(postMessageInfo);
                // Returning false leaves the long press unconsumed, so the event is not treated as
                // handled here.
                viewHolder.relative_content.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        return false;
                    }
                });
                viewHolder.relative_content.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The message is read back from the view's tag, so the click acts on
                        // whatever message the bubble was last bound to, and only voice messages
                        // start playback.
                        LiveMessageInfo tag = (LiveMessageInfo) view.getTag();
                        if (tag != null && tag.messageType == MESSAGE_MODE_VOICE) {
                            // audioIsMp3 chooses the player: non-MP3 audio goes to
                            // SoundPlayerManager and MP3 to MediaPlayerManager. Both paths follow
                            // the same order: set the broadcast id, register the listener, then
                            // play.
                            if (!tag.audioIsMp3) {
                                SoundPlayerManager.getInstance().setUniquePath(broadcastId);
                                SoundPlayerManager.getInstance().setPlayListener(new SoundPlayerManager.onPlayListener() {
                                    @Override
                                    public void onLoad() {

                                    }

                                    @Override
                                    public void onStart(long id) {
                                        View v = viewHolder.sendVoiceType;
                                        if (v != null) {
                                            ImageView iv = (ImageView) v;
                                            SendAloneViewProvider.this.startAnimation(iv);
                                        }
                                    }

                                    @Override
                                    public void onStop() {
                                        View v = viewHolder.sendVoiceType;
                                        if (v != null) {
                                            ImageView iv = (ImageView) v;
                                            SendAloneViewProvider.this.stopAnimation(iv);
                                        }
                                    }

                                    @Override
                                    public void onError() {
                                        View v = viewHolder.sendVoiceType;
                                        if (v != null) {
                                            ImageView iv = (ImageView) v;
                                            SendAloneViewProvider.this.stopAnimation(iv);
                                        }
                                    }
                                });
                                // The message id is parsed as a long, and 0 is passed when it
                                // cannot be parsed.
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
            }

            viewHolder.userIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Users whose role equals 4 get no profile screen; everyone else opens
                    // SelfZoneTabActivity with their nickname and uid.
                    if (postUserInfo.userRole != 4) {
                        Intent intent = new Intent(ApplicationManager.getContext(), SelfZoneTabActivity.class);
                        intent.putExtra(ForumParams.USER_NICK, postUserInfo.userNick);
                        intent.putExtra(ForumParams.IM_CGAT_RECEIVER_UID, postUserInfo.userUid);
                        Misc.startActivity(intent);
                    }
                }
            });
        }
        return convertView;
    }

    /**
     * 填充内容
     */
    public void initContent(ViewHolder viewHolder, int type, String content, long mVoiceDuration, final Piclist picList) {
        // Every optional part is hidden and the bubble is reset to wrap its content before the
        // branch for the type shows what it needs. Without this reset a recycled row would keep a
        // picture, voice icon or fixed voice width from its old message.
        viewHolder.sendImg.setVisibility(View.GONE);
        viewHolder.sendVoiceType.setVisibility(View.GONE);
        viewHolder.content.setVisibility(View.GONE);
        viewHolder.relative_content.setVisibility(View.VISIBLE);
        viewHolder.voiceSendTimer.setVisibility(View.GONE);
        initVoiceLayoutParams(viewHolder.relative_content, 0, false);

        if (type == MESSAGE_MODE_TEXT) {
            viewHolder.content.setVisibility(View.VISIBLE);
            // Appending an empty string turns a null content into the text "null" rather than
            // passing null to setText.
            viewHolder.content.setText(content + "");

        } else if (type == MESSAGE_MODE_IMAGE) {
            // Picture messages hide the bubble completely and show only the thumbnail. If oriPic
            // is empty nothing is shown, leaving just the avatar and optional time.
            viewHolder.relative_content.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(picList.oriPic)) {
                viewHolder.sendImg.setVisibility(View.VISIBLE);
                // Asks for a thumbnail URL sized to 130 by 160 dp; Glide shows the popup-box
                // drawable if loading fails.
                String picurl = PICOSSUtils.getZoomClipThumbUrl(picList.oriPic, Misc.dip2px(130), Misc.dip2px(160), true);
                Glide.with(ApplicationManager.getContext()).load(picurl).error(R.drawable.comm_bottom_popupbox_bg).into(viewHolder.sendImg);
                viewHolder.sendImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The viewer gets a one-item list holding the original picture and starts
                        // at index 0.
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
            // BBCode is converted to HTML and then to styled text, and the movement method makes
            // its links clickable.
            CharSequence spanned = Html.fromHtml(BBCodeUtil.bbcode(content));
            viewHolder.content.setText(spanned);
            viewHolder.content.setMovementMethod(LinkMovementMethod.getInstance());// 开启超链接点击
            // DealWithExtensibleLink may return a rebuilt text; when it does, that text replaces
            // the HTML result and touch-mode focus is switched off. When it returns null the HTML
            // text stays.
            SpannableStringBuilder style = TopicLogic.DealWithExtensibleLink(spanned, ApplicationManager.getContext());
            if (style != null) {
                viewHolder.content.setText(style);
                viewHolder.content.setFocusableInTouchMode(false);
            }
        } else if (type == MESSAGE_MODE_VOICE) {
            viewHolder.sendVoiceType.setVisibility(View.VISIBLE);
            viewHolder.voiceSendTimer.setVisibility(View.VISIBLE);
            // The seconds label is only written for positive durations.
            if (mVoiceDuration > 0) {
                viewHolder.voiceSendTimer.setText(mVoiceDuration + "s");
            }
            // Runs after the reset in the opening lines so the voice width replaces the
            // wrap-content width set there.
            initVoiceLayoutParams(viewHolder.relative_content, mVoiceDuration, true);
        } else if (MESSAGE_MODE_EXPRESSION == type || MESSAGE_MODE_TEXT_IMAGE == type) {
            viewHolder.content.setVisibility(View.VISIBLE);
            CharSequence cSequence = Html.fromHtml(BBCodeUtil.bbcode(content));
            viewHolder.content.setText(cSequence);
            viewHolder.content.setMovementMethod(LinkMovementMethod.getInstance());// 开启超链接点击
            SpannableStringBuilder style = TopicLogic.DealWithExtensibleLink(cSequence, ApplicationManager.getContext());
            if (style != null) {
                viewHolder.content.setText(style);
                viewHolder.content.setFocusableInTouchMode(false);
            }
        }
    }

    /**
     * 初始化语音框的参数
     */
    public void initVoiceLayoutParams(View view, long time, boolean isVoice) {
        RelativeLayout.LayoutParams layoutParams;
        // Width grows linearly with duration and is capped. For example, with voiceMaxWidth 800 px
        // and voiceWidth 180 px, 30 s gives a scale of 0.5 and a width of 400 + 180 = 580. A 60 s
        // clip gives 980, which is capped to 800. Zero, negative or one-second times take the
        // minimum width.
        if (isVoice) {
            int voiceLengthWidth = 0;
            if (time <= 1) {
                voiceLengthWidth = voiceWidth;
            } else {
                float scale = time / (float) 60;
                voiceLengthWidth = (int) (voiceMaxWidth * scale) + voiceWidth;
                if (voiceLengthWidth > voiceMaxWidth) {
                    voiceLengthWidth = voiceMaxWidth;
                }
            }

            // Changes the params object the view already holds, in place, and assumes the bubble's
            // parent is a RelativeLayout, or the cast fails.
            layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
            layoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            layoutParams.width = voiceLengthWidth;
        } else {
            // Non-voice messages go back to wrapping their content in both directions.
            layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
            layoutParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
            layoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        }
    }

    //语音播放动画
    AnimationDrawable drawable;

    /**
     * Sets the animation-list background, then starts the AnimationDrawable it produces. The field
     * keeps the last animation started by this provider.
     */
    public void startAnimation(ImageView view) {
        view.setBackgroundResource(R.drawable.live_user_send_voice_list);
        drawable = (AnimationDrawable) view.getBackground();
        drawable.start();
    }

    /**
     * Does nothing for a null view or a background that is not animating. Otherwise it stops the
     * frames and puts back the static voice icon.
     */
    public void stopAnimation(ImageView view) {
        if (view != null) {
            Drawable background = view.getBackground();
            if (background instanceof AnimationDrawable) {
                AnimationDrawable animationDrawable = (AnimationDrawable) background;
                animationDrawable.stop();
                view.setBackgroundResource(R.drawable.live_user_voice_icon_3);
            }
        }
    }

    /**
     * Cached child views of one row, kept on the row's tag so a recycled row can be rebound
     * without new lookups.
     */
    class ViewHolder {
        RecyclingImageView userIcon;
        // 时间
        TextView timer;
        RecyclingImageView sendTypeImg;
        // 内容
        TextView content;
        //发送图片
        RecyclingImageView sendImg;
        //发送语音
        RelativeLayout relative_content;
        /**
         * Text inside the timerLivePicker header that shows the message's date string.
         */
        TextView sendTime;
        View timerLivePicker;
        /**
         * Voice icon that is animated during playback; getItemView tags it with the message id.
         */
        ImageView sendVoiceType;
        /**
         * Label showing the voice duration in seconds.
         */
        TextView voiceSendTimer;
    }
}
