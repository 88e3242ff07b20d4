/*
 * Builds and binds the list row for a live-chat message sent by the current user, showing it as
 * plain text, an image, HTML or rich text with clickable links, or a voice clip. getView inflates
 * the row once and caches its child views in a ViewHolder kept as the row's tag, then bindContent
 * hides every child before showing only the views the message type needs, so recycled rows do not
 * keep earlier content. Voice rows get a click listener that sends playback to an AMR or MP3
 * player singleton, and that player's callbacks start and stop a frame animation on the row's
 * icon. Voice bubble width grows with clip length between two fixed pixel bounds.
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
import com.obnolio.libcore.util.text.LinkBuilder;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.chat.SelfZoneTabActivity;
import com.obnolio.ubaby.chatroom.AmrVoicePlayer;
import com.obnolio.ubaby.chatroom.Mp3VoicePlayer;

import java.util.ArrayList;

/**
 * 自己发送的消息气泡
 */

public class SendAloneViewProvider implements ItemProvider {

    /**
     * Pixel bounds for voice bubbles, computed once per provider instance; because the fields are
     * final, the screen width read here is not updated later.
     */
    final int minBubbleWidth = MiscUtils.dpToPx(60.0f);
    final int maxBubbleWidth = MiscUtils.getScreenWidth() - MiscUtils.dpToPx(130.0f);


    /**
     * Codes compared against LiveMessageInfo.messageType in bindContent; getView tests the literal
     * 5, which equals voiceType.
     */
    final int textType = 1;//普通文本
    final int picType = 2;//普通图片
    final int htmlType = 3;
    final int richType = 4;
    final int voiceType = 5;//语音
    final int linkType = 6;

    /**
     * One holder is created per inflated row and stored with setTag, so later binds skip the
     * findViewById lookups.
     */
    class ViewHolder {
        TextView contentView;
        TextView voiceTimeView;

        TextView timerView;
        View timerContainer;
        RecyclingImageView avatarView;
        RecyclingImageView imageView;
        RecyclingImageView typeImageView;
        ImageView voiceTypeView;

        RelativeLayout contentContainer;
    }

    /**
     * Holds the most recently started animation; each startVoiceAnimation call overwrites it, and
     * stopVoiceAnimation reads the drawable from the view instead of this field.
     */
    AnimationDrawable voiceAnimation;

    @Override
    public int getViewType() {
        // Every row from this provider reports view type 0 to the adapter.
        return 0;
    }

    @Override
    public View getView(View convertView, LayoutInflater layout, int position, final Object itemData) {
        // A new row is inflated only when there is no recycled view; otherwise the holder comes
        // back from the view's tag.
        if (convertView == null) {
            ViewHolder holder = new ViewHolder();
            convertView = layout.inflate(R.layout.send_alone_view_provider, null);

            holder.contentView = (TextView) convertView.findViewById(R.id.content);
            holder.avatarView = (RecyclingImageView) convertView.findViewById(R.id.userIcon);
            holder.timerContainer = convertView.findViewById(R.id.timerLivePicker);
            holder.timerView = (TextView) holder.timerContainer.findViewById(R.id.timerPicker);
            holder.imageView = (RecyclingImageView) convertView.findViewById(R.id.sendImg);
            holder.contentContainer = (RelativeLayout) convertView.findViewById(R.id.relative_content);

            holder.typeImageView = (RecyclingImageView) convertView.findViewById(R.id.sendTypeImg);
            holder.voiceTypeView = (ImageView) convertView.findViewById(R.id.sendVoiceType);
            holder.voiceTimeView = (TextView) convertView.findViewById(R.id.voiceAloneTime);

            convertView.setTag(holder);
        }

        final ViewHolder holder = (ViewHolder) convertView.getTag();

        // With no data the row is returned as it is, still showing whatever it was last bound to.
        if (itemData == null) return convertView;

        // The cast assumes itemData is a BroadcastRoomModel; any other type throws
        // ClassCastException.
        BroadcastRoomModel broadcastRoomModel = (BroadcastRoomModel) itemData;
        final LiveMessageInfo messageInfo = broadcastRoomModel.postMessageInfo;

        final ChatUserInfo userInfo = broadcastRoomModel.postUserInfo;
        final String broadcastId = broadcastRoomModel.broadcastId;
        // Avatar options copy the defaults and add a placeholder and a circular crop.
        ImageRequestOptions options = ImageRequestOptions.toBuilder(GlideImageLoader.defaultOptions).placeholder(R.drawable.user_default_avatar)
                .circleCrop(true).build();

        GlideImageLoader.load(holder.avatarView, userInfo.userAvatar, options, null);

        // Voice messages (type 5) use a separate bubble background from all other types.
        if (messageInfo.messageType == 5) {
            holder.contentContainer.setBackgroundResource(R.drawable.live_send_voice);
        } else {
            holder.contentContainer.setBackgroundResource(R.drawable.live_send_bg);
        }

        // The time header is set to GONE when not needed, so a recycled row does not keep the
        // previous message's time.
        if (broadcastRoomModel.isShowTime) {
            holder.timerContainer.setVisibility(View.VISIBLE);
            holder.timerView.setText(broadcastRoomModel.datelineStr);
        } else {
            holder.timerContainer.setVisibility(View.GONE);
        }
        bindContent(holder, messageInfo.messageType, messageInfo.messageContent, messageInfo.mVoiceDuration, messageInfo.picInfo);
        // Stops any animation left on a recycled row and restores the static icon, because the
        // previous message's playback callbacks may have started it.
        stopVoiceAnimation(holder.voiceTypeView);
        holder.voiceTypeView.setTag(messageInfo.id);

        // Only messages with a voice URL get the message as the container tag. Others get a null
        // tag, so a click listener left from an earlier bind returns at once.
        if (messageInfo == null || TextUtils.isEmpty(messageInfo.voiceUrl)) {
            holder.contentContainer.setTag(null);
        } else {
            holder.contentContainer.setTag(messageInfo);

            holder.contentContainer.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return false;
                }
            });

            // The message is read from the view tag at click time rather than from the bound
            // variables.
            holder.contentContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LiveMessageInfo tag = (LiveMessageInfo) v.getTag();
                    if (tag == null)
                        return;

                    // A message that has a voice URL but is not a voice type is ignored.
                    if (tag.messageType != 5) return;

                    // audioIsMp3 selects the player. Each click sets the cache subdirectory and
                    // replaces the singleton's listener before playing, so callbacks go to the row
                    // that was clicked last.
                    if (!tag.audioIsMp3) {
                        AmrVoicePlayer.getInstance().setCacheSubdir(broadcastId);
                        AmrVoicePlayer.getInstance().setListener(new AmrVoicePlayer.AmrPlaybackListener() {

                            @Override
                            public void onLoading() {
                            }

                            @Override
                            public void onStart(long id) {
                                // The holder captured at bind time supplies the icon that the
                                // playback callbacks animate.
                                ImageView voiceView = holder.voiceTypeView;
                                if (voiceView != null) {
                                    ImageView iconView = (ImageView) voiceView;
                                    startVoiceAnimation(iconView);
                                }
                            }

                            @Override
                            public void onStop() {
                                ImageView voiceView = holder.voiceTypeView;
                                if (voiceView != null) {
                                    ImageView iconView = (ImageView) voiceView;
                                    stopVoiceAnimation(iconView);
                                }
                            }

                            @Override
                            public void onError() {
                                ImageView voiceView = holder.voiceTypeView;
                                if (voiceView != null) {
                                    ImageView iconView = (ImageView) voiceView;
                                    stopVoiceAnimation(iconView);
                                }
                            }
                        });
                        // The string messageId is turned into a long, with 0L passed as the
                        // fallback value.
                        AmrVoicePlayer.getInstance().playVoice(tag.voiceUrl, MiscUtils.parseLongOr(tag.messageId, 0L));
                    } else {
                        Mp3VoicePlayer.getInstance().setCacheSubdir(broadcastId);
                        Mp3VoicePlayer.getInstance().setListener(new Mp3VoicePlayer.Mp3PlaybackListener() {
                            @Override
                            public void onStart(long id) {
                                startVoiceAnimation(holder.voiceTypeView);
                            }

                            @Override
                            public void onStop() {
                                stopVoiceAnimation(holder.voiceTypeView);
                            }

                            @Override
                            public void onError() {
                                stopVoiceAnimation(holder.voiceTypeView);
                            }
                        });
                        Mp3VoicePlayer.getInstance().playVoice(tag.voiceUrl, MiscUtils.parseLongOr(tag.messageId, 0L));
                    }
                }
            });
        }

        holder.avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view){
                // 角色 4 的用户不打开个人主页
                if (userInfo.userRole != 4) {
                    // The intent uses the application context and passes the nickname and uid
                    // under the UserInfoKeys keys.
                    Intent intent = new Intent(ApplicationManager.getContext(), SelfZoneTabActivity.class);
                    intent.putExtra(UserInfoKeys.userNickKey, userInfo.userNick);
                    intent.putExtra(UserInfoKeys.receiverUidKey, userInfo.userUid);
                    MiscUtils.startNewTask(intent);
                }
            }
        });
        return convertView;
    }


    /**
     * Sets visibility, text, image and bubble width for one message; type codes not matched by any
     * branch leave the container visible and its children hidden.
     */
    public void bindContent(final ViewHolder holder, int messageType, String messageContent, long voiceTime, final Piclist picInfo) {
        // Resets every type-specific view first, because a recycled row may have shown a different
        // type.
        holder.imageView.setVisibility(View.GONE);
        holder.voiceTypeView.setVisibility(View.GONE);
        holder.contentView.setVisibility(View.GONE);
        holder.contentContainer.setVisibility(View.VISIBLE);
        holder.voiceTimeView.setVisibility(View.GONE);


        // Returns the container to wrap_content so a width set for an earlier voice message does
        // not carry over.
        setBubbleWidth(holder.contentContainer, 0, false);

        if (messageType == textType) {
            holder.contentView.setVisibility(View.VISIBLE);
            // Appending an empty string turns a null content into the text "null" instead of
            // passing null to setText.
            holder.contentView.setText(messageContent + "");

        } else if (messageType == picType) {
            // Pictures hide the bubble and use the separate image view; if oriPic is empty,
            // nothing is visible for this message.
            holder.contentContainer.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(picInfo.oriPic)) {
                holder.imageView.setVisibility(View.VISIBLE);
                // Requests an image sized to 130 by 160 dp, with Glide showing a fallback drawable
                // when loading fails.
                String url = LinkBuilder.buildImageUrlPlain(picInfo.oriPic, MiscUtils.dpToPx(130.0f), MiscUtils.dpToPx(160.0f), true);
                Glide.with(ApplicationManager.getContext()).load(url).error(R.drawable.comm_bottom_popupbox_bg).into(holder.imageView);
                holder.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The viewer receives a single-item list, opened at index 0.
                        ArrayList<PictureItem> imageUrl = new ArrayList<PictureItem>(1);
                        PictureItem item = new PictureItem();
                        item.originalPic = picInfo.oriPic;
                        imageUrl.add(item);
                        Intent intent = new Intent(ApplicationManager.getContext(), DisplayImageActivity.class);
                        intent.putExtra("image_url_array", imageUrl);
                        intent.putExtra("image_list_index", 0);
                        MiscUtils.startNewTask(intent);
                    }
                });
                holder.imageView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        return false;
                    }
                });
            }

        } else if (messageType == richType) {
            holder.contentView.setVisibility(View.VISIBLE);
            // Markup is turned into HTML and then into a Spanned, and LinkMovementMethod makes its
            // link spans respond to taps.
            Spanned spanned = Html.fromHtml(MarkupUtils.toHtml(messageContent));
            holder.contentView.setText(spanned);
            holder.contentView.setMovementMethod(LinkMovementMethod.getInstance());

            // When replaceUrlSpans returns a builder, it replaces the text just set; when it
            // returns null, the plain Spanned stays.
            SpannableStringBuilder builder = SpanHelper.replaceUrlSpans(spanned, ApplicationManager.getContext());
            if (builder != null) {
                holder.contentView.setText(builder);
                holder.contentView.setFocusableInTouchMode(false);
            }
        } else if (messageType == voiceType) {
            holder.voiceTypeView.setVisibility(View.VISIBLE);
            holder.voiceTimeView.setVisibility(View.VISIBLE);
            // Only a positive duration sets text, such as 12 giving "12s"; for zero or less, no
            // text is set.
            if (voiceTime > 0)
                holder.voiceTimeView.setText(voiceTime + "s");
            setBubbleWidth(holder.contentContainer, voiceTime, true);

        } else if (messageType == htmlType || linkType == messageType) {

            holder.contentView.setVisibility(View.VISIBLE);
            Spanned spanned = Html.fromHtml(MarkupUtils.toHtml(messageContent));
            holder.contentView.setText(spanned);
            holder.contentView.setMovementMethod(LinkMovementMethod.getInstance());
            SpannableStringBuilder builder = SpanHelper.replaceUrlSpans(spanned, ApplicationManager.getContext());
            if (builder != null) {
                holder.contentView.setText(builder);
                holder.contentView.setFocusableInTouchMode(false);
            }
        }
    }


    /**
     * Voice width is min plus (seconds / 60) of max, capped at max. With min = 180 px and max =
     * 800 px, a 30 s clip gives 30 / 60 × 800 + 180 = 580 px, and any clip of about 48 s or more
     * hits the 800 cap. Clips of 1 s or less get min. Non-voice bubbles wrap their content.
     */
    public void setBubbleWidth(View view, long voiceTime, boolean isVoiceMsg) {
        if (isVoiceMsg) {
            int bubbleWidth;
            if (voiceTime <= 1) {
                bubbleWidth = minBubbleWidth;
            } else {
                bubbleWidth = (int) (voiceTime / 60.0f * maxBubbleWidth) + minBubbleWidth;
                if (bubbleWidth > maxBubbleWidth) {
                    bubbleWidth = maxBubbleWidth;
                }
            }
            // The cast assumes the container sits in a RelativeLayout. The params object is
            // changed in place, not passed back with setLayoutParams.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
            params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            params.width = bubbleWidth;

        } else {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
            params.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
            params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        }
    }


    /**
     * Replaces the icon background with the frame-animation list, then starts it; the cast fails
     * if that resource is not an animation list.
     */
    public void startVoiceAnimation(ImageView voiceImg) {
        voiceImg.setBackgroundResource(R.drawable.live_user_send_voice_list);
        voiceAnimation = (AnimationDrawable) voiceImg.getBackground();
        voiceAnimation.start();
    }

    /**
     * Acts only while the background is still an AnimationDrawable, then swaps in the static icon;
     * on any other background, or a null view, nothing changes.
     */
    public void stopVoiceAnimation(ImageView voiceView) {
        if (voiceView != null) {
            Drawable background = voiceView.getBackground();
            if (background instanceof AnimationDrawable) {
                ((AnimationDrawable) background).stop();
                voiceView.setBackgroundResource(R.drawable.live_user_voice_icon_3);
            }
        }
    }
}
