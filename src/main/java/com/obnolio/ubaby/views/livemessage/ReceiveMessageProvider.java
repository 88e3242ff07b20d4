/*
 * Binds one live-room list row that shows a posted message together with its reply. getView reuses
 * the inflated row through a ViewHolder kept in the view tag. It copies the room model's two
 * messages and two users into fields, fills the header, then calls renderMessage once for the post
 * side and once for the reply side. renderMessage chooses text, image, markup or voice display
 * from the message type, and setVoiceWidth sizes voice bubbles by duration. Voice taps hand the
 * tagged message to the shared AmrVoicePlayer, whose callbacks start or stop the animation on that
 * row's icon.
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

public class ReceiveMessageProvider implements ItemProvider {
    /**
     * Set from the data argument on each getView call; one provider instance serves every row, so
     * these fields reflect only the most recently bound row.
     */
    BroadcastRoomModel broadcast;
    LiveMessageInfo postMessage;//发送的消息
    LiveMessageInfo replyMessage;//回复的消息
    ChatUserInfo postUser;//发送消息的用户
    ChatUserInfo replyUser;//回复消息的用户
    /**
     * Bubble width bounds in pixels, fixed when the provider is created: at least 80dp, at most
     * the screen width minus 90dp.
     */
    int minVoiceWidth = MiscUtils.dpToPx(80);
    int maxVoiceWidth = MiscUtils.getScreenWidth() - MiscUtils.dpToPx(90);

    @Override
    public View getView(View convertView, LayoutInflater inflater,
            int position, Object data) {
        
        // Inflate only when there is no view to recycle; the holder built here is stored as the
        // tag so later binds skip the findViewById lookups.
        if (convertView == null) {
            ViewHolder newHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.receive_message_view_provider, null);
            newHolder.nickView = (TextView) convertView.findViewById(R.id.nick);
            newHolder.statusView = (TextView) convertView.findViewById(R.id.userStatus);
            newHolder.sendContentView = (TextView) convertView.findViewById(R.id.sendContent);
            newHolder.replyNameView = (TextView) convertView.findViewById(R.id.reply_name);
            newHolder.timeView = (TextView) convertView.findViewById(R.id.time);
            newHolder.replyContentView = (TextView) convertView.findViewById(R.id.reply_content);
            newHolder.userIconView = (RecyclingImageView) convertView.findViewById(R.id.userIcon);
            newHolder.timerLivePickerView = convertView.findViewById(R.id.timerLivePicker);
            // Looked up inside timerLivePickerView, which is the container shown or hidden for the
            // time header.
            newHolder.timerPickerView = (TextView) newHolder.timerLivePickerView.findViewById(R.id.timerPicker);
            newHolder.timePickerView = (TextView) convertView.findViewById(R.id.timePicker);//回复时间
            newHolder.replyImageView = (RecyclingImageView) convertView.findViewById(R.id.reply_Img);
            newHolder.contentLayout = (RelativeLayout) convertView.findViewById(R.id.relative_content);
            newHolder.sendImageView = (RecyclingImageView) convertView.findViewById(R.id.sendTypeImg);//发送的图片
            newHolder.sendVoiceLayout = convertView.findViewById(R.id.sendVoiceType);
            newHolder.replyVoiceLayout = convertView.findViewById(R.id.replyVoiceType);
            // Both voice layouts contain children with the same ids, so each lookup is scoped to
            // its own layout to get distinct views.
            newHolder.sendVoiceIcon = (ImageView) newHolder.sendVoiceLayout.findViewById(R.id.voiceSound);
            newHolder.replyVoiceIcon = (ImageView) newHolder.replyVoiceLayout.findViewById(R.id.voiceSound);
            newHolder.sendVoiceTimeView = (TextView) newHolder.sendVoiceLayout.findViewById(R.id.voiceReplyTime);
            newHolder.replyVoiceTimeView = (TextView) newHolder.replyVoiceLayout.findViewById(R.id.voiceReplyTime);
            newHolder.iconFrame = (FrameLayout) convertView.findViewById(R.id.frameIcon);
            
            convertView.setTag(newHolder);
        }
        // Valid for both fresh and recycled views because every view this provider returns carries
        // a ViewHolder tag.
        final ViewHolder holder = (ViewHolder) convertView.getTag();
        
        // A null item leaves the row as it was inflated or last bound, unchanged.
        if (data == null) {
            return convertView;
        }
        // From here on postUser, replyUser, postMessage and replyMessage are dereferenced
        // directly, so the model must carry all four.
        broadcast = (BroadcastRoomModel) data;
        // Captured as final so the click listeners can later pass the room id to the player as its
        // cache subdirectory.
        final String broadcastId = broadcast.broadcastId;
        postMessage = broadcast.postMessageInfo;
        replyMessage = broadcast.replyMessageInfo;
        postUser = broadcast.postUserInfo;
        replyUser = broadcast.replyUserInfo;
        
        // Avatar is cropped to a circle, with the default avatar drawable as placeholder.
        Glide.with(ApplicationManager.getContext()).load(postUser.userAvatar).placeholder(R.drawable.user_default_avatar)
                .transform(new CircleCrop(ApplicationManager.getContext())).into(holder.userIconView);
        holder.nickView.setText(postUser.userNick);
        //status
        if (TextUtils.isEmpty(postUser.userLabelTitle)) {
            // An empty or null label hides the status line and uses the plain bubble background; a
            // non-empty label shows it with the status background.
            holder.statusView.setVisibility(View.GONE);
            holder.contentLayout.setBackgroundResource(R.drawable.live_receive_bg);
        } else {
            holder.contentLayout.setBackgroundResource(R.drawable.live_receive_status_bg);
            holder.statusView.setVisibility(View.VISIBLE);
            holder.statusView.setText(postUser.userLabelTitle);
        }
        
        //时间
        if (broadcast.isShowTime) {
            // Each branch sets visibility explicitly so a recycled row never keeps the time header
            // of a previous item.
            holder.timerLivePickerView.setVisibility(View.VISIBLE);
            holder.timerPickerView.setText(broadcast.datelineStr);
        } else {
            holder.timerLivePickerView.setVisibility(View.GONE);
        }
        
        //发送的消息相关
        renderMessage(holder, postMessage.messageType, postMessage.messageContent, postMessage.mVoiceDuration, postMessage.picInfo,
                false);
        
        //回复的消息相关
        holder.replyNameView.setText(replyUser.userNick);
        // Reply time comes from the dateline field, while the header uses datelineStr.
        holder.timePickerView.setText(replyMessage.dateline);
        // Second call fills the reply half; renderMessage only touches the views of the side
        // chosen by its last argument.
        renderMessage(holder, replyMessage.messageType, replyMessage.messageContent, replyMessage.mVoiceDuration, replyMessage.picInfo, true);
        
        // The message is stored as the layout tag only when it has a voice URL; the click handler
        // reads this tag rather than the fields, which other rows overwrite.
        if (postMessage != null && !TextUtils.isEmpty(postMessage.voiceUrl))
            holder.sendVoiceLayout.setTag(postMessage);
        if (replyMessage != null && !TextUtils.isEmpty(replyMessage.voiceUrl))
            holder.replyVoiceLayout.setTag(replyMessage);
            
        // Reset before attaching the listener so a recycled row whose icon was animating shows the
        // idle icon.
        stopVoiceAnimation(holder.sendVoiceIcon);
        holder.sendVoiceLayout.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Type 5 is typeVoice; any other type or a missing tag makes the tap do nothing.
                LiveMessageInfo messageInfo = (LiveMessageInfo) v.getTag();
                if (messageInfo != null && messageInfo.messageType == 5) {
                    // Before each playback the shared player gets the room id as cache
                    // subdirectory and a listener tied to this row's send icon, so start, stop and
                    // error toggle that icon's animation.
                    AmrVoicePlayer.getInstance().setCacheSubdir(broadcastId);
                    AmrVoicePlayer.getInstance().setListener(new AmrVoicePlayer.AmrPlaybackListener() {
                        
                        @Override
                        public void onStop() {
                            stopVoiceAnimation(holder.sendVoiceIcon);
                        }
                        
                        @Override
                        public void onStart(long duration) {
                            startVoiceAnimation(holder.sendVoiceIcon);
                        }
                        
                        @Override
                        public void onLoading() {
                        }
                        
                        @Override
                        public void onError() {
                            stopVoiceAnimation(holder.sendVoiceIcon);
                        }
                    });
                    // The message id is parsed as a long, with 0L given as the fallback, and
                    // passed along with the URL.
                    AmrVoicePlayer.getInstance().playVoice(messageInfo.voiceUrl, MiscUtils.parseLongOr(messageInfo.messageId, 0L));
                }
            }
            
        });
        
        //播放录音
        stopVoiceAnimation(holder.replyVoiceIcon);
        // Same flow as the send voice layout, using the reply message and the reply icon.
        holder.replyVoiceLayout.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                LiveMessageInfo messageInfo = (LiveMessageInfo) v.getTag();
                if (messageInfo != null && messageInfo.messageType == 5) {
                    AmrVoicePlayer.getInstance().setCacheSubdir(broadcastId);
                    AmrVoicePlayer.getInstance().setListener(new AmrVoicePlayer.AmrPlaybackListener() {
                        
                        @Override
                        public void onStop() {
                            stopVoiceAnimation(holder.replyVoiceIcon);
                        }
                        
                        @Override
                        public void onStart(long duration) {
                            startVoiceAnimation(holder.replyVoiceIcon);
                        }
                        
                        @Override
                        public void onLoading() {
                        }
                        
                        @Override
                        public void onError() {
                            stopVoiceAnimation(holder.replyVoiceIcon);
                        }
                    });
                    AmrVoicePlayer.getInstance().playVoice(messageInfo.voiceUrl, MiscUtils.parseLongOr(messageInfo.messageId, 0L));
                }
            }
            
        });
        
        //头像点击事件
        holder.iconFrame.setTag(postUser);
        // Tapping the avatar opens that user's zone with nick and uid; the tag is the post user
        // set just above, so only the poster is reachable here.
        holder.iconFrame.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                ChatUserInfo userInfo = (ChatUserInfo) v.getTag();
                if (userInfo != null) {
                    Intent selfZoneIntent = new Intent(ApplicationManager.getContext(), SelfZoneTabActivity.class);
                    selfZoneIntent.putExtra(UserInfoKeys.userNickKey, userInfo.userNick);
                    selfZoneIntent.putExtra(UserInfoKeys.receiverUidKey, userInfo.userUid);
                    MiscUtils.startNewTask(selfZoneIntent);
                }
            }
            
        });
        
        return convertView;
    }
    
    /**
     * Fills one half of the row. It first hides the voice, text and image views of that half, then
     * shows the single view matching messageType, so an unknown type or empty text leaves the half
     * blank. For typeImage, picInfo must be non-null since oriPic is read without a check.
     */
    public void renderMessage(ViewHolder holder, int messageType, String content, long duration, final Piclist picInfo, boolean isReply) {
        if (!isReply) {
            holder.sendVoiceLayout.setVisibility(View.GONE);
            holder.sendContentView.setVisibility(View.GONE);
            holder.sendImageView.setVisibility(View.GONE);
        }
        if (isReply) {
            holder.replyVoiceLayout.setVisibility(View.GONE);
            holder.replyContentView.setVisibility(View.GONE);
            holder.replyImageView.setVisibility(View.GONE);
        }
        
        // Plain text is set as is, with no markup parsing or link handling.
        if (messageType == typeText) {
            if (!TextUtils.isEmpty(content)) {
                if (!isReply) {
                    holder.sendContentView.setVisibility(View.VISIBLE);
                    holder.sendContentView.setText(content);
                } else {
                    holder.replyContentView.setVisibility(View.VISIBLE);
                    holder.replyContentView.setText(content);
                }
                
            }
            
        } else if (messageType == typeImage) {
            if (!isReply) {
                if (!TextUtils.isEmpty(picInfo.oriPic)) {
                    holder.sendImageView.setVisibility(View.VISIBLE);
                    // Requests an image sized for a 130dp by 160dp box; the tap handler still
                    // passes the original URL to the viewer.
                    String picUrl = LinkBuilder.buildImageUrl(picInfo.oriPic, MiscUtils.dpToPx(130), MiscUtils.dpToPx(160), true);
                    // On load failure the popup background drawable is shown in place of the
                    // picture.
                    Glide.with(ApplicationManager.getContext()).load(picUrl).error(R.drawable.comm_bottom_popupbox_bg).into(holder.sendImageView);
                    holder.sendImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Post images open ShowBigImageAct with a one-item list and download
                            // enabled.
                            Intent intent = new Intent(ApplicationManager.getContext(), ShowBigImageAct.class);
                            ArrayList<PictureItem> array = new ArrayList<PictureItem>();
                            PictureItem item = new PictureItem();
                            item.originalPic = picInfo.oriPic;
                            array.add(item);
                            intent.putExtra("image_url_array", array);
                            intent.putExtra("showDownload", true);
                            MiscUtils.startNewTask(intent);
                        }
                    });
                }
            } else {//回复的图片
                if (!TextUtils.isEmpty(picInfo.oriPic)) {
                    holder.replyImageView.setVisibility(View.VISIBLE);
                    String picUrl = LinkBuilder.buildImageUrl(picInfo.oriPic, MiscUtils.dpToPx(130), MiscUtils.dpToPx(160), true);
                    Glide.with(ApplicationManager.getContext()).load(picUrl).error(R.drawable.comm_bottom_popupbox_bg).into(holder.replyImageView);
                    holder.replyImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ArrayList<PictureItem> array = new ArrayList<PictureItem>();
                            PictureItem item = new PictureItem();
                            item.originalPic = picInfo.oriPic;
                            array.add(item);
                            // Reply images open DisplayImageActivity instead, starting at index 0
                            // of the one-item list.
                            Intent intent = new Intent(ApplicationManager.getContext(), DisplayImageActivity.class);
                            intent.putExtra("image_url_array", array);
                            intent.putExtra("image_list_index", 0);
                            MiscUtils.startNewTask(intent);
                        }
                    });
                }
            }
        } else if (messageType == typeHtml) {
            if (!isReply) {
                holder.sendContentView.setVisibility(View.VISIBLE);
                // Content goes through MarkupUtils.toHtml and then Html.fromHtml;
                // LinkMovementMethod makes the resulting link spans respond to taps.
                Spanned spannedContent = Html.fromHtml(MarkupUtils.toHtml(content));
                holder.sendContentView.setText(spannedContent);
                holder.sendContentView.setMovementMethod(LinkMovementMethod.getInstance());
                
                // If SpanHelper returns a rebuilt span string it replaces the text just set and
                // focus in touch mode is turned off; on null the Html result stays.
                SpannableStringBuilder emoji = SpanHelper.replaceUrlSpans(spannedContent, ApplicationManager.getContext());
                if (emoji != null) {
                    holder.sendContentView.setText(emoji);
                    holder.sendContentView.setFocusableInTouchMode(false);
                }
                
            } else {
                holder.replyContentView.setVisibility(View.VISIBLE);
                Spanned spannedContent = Html.fromHtml(MarkupUtils.toHtml(content));
                holder.replyContentView.setText(spannedContent);
                holder.replyContentView.setMovementMethod(LinkMovementMethod.getInstance());
                
                SpannableStringBuilder emoji = SpanHelper.replaceUrlSpans(spannedContent, ApplicationManager.getContext());
                if (emoji != null) {
                    holder.replyContentView.setText(emoji);
                    holder.replyContentView.setFocusableInTouchMode(false);
                }
            }
        } else if (messageType == typeVoice) {
            if (!isReply) {
                holder.sendVoiceLayout.setVisibility(View.VISIBLE);
                // Label shows the raw duration followed by s, for example 12s.
                holder.sendVoiceTimeView.setText(duration + "s");
                setVoiceWidth(holder.sendVoiceLayout, duration);
            } else {
                holder.replyVoiceLayout.setVisibility(View.VISIBLE);
                holder.replyVoiceTimeView.setText(duration + "s");
                setVoiceWidth(holder.replyVoiceLayout, duration);
            }
            
        } else if (messageType == typeLink || messageType == typeMixed) {
            // Link and mixed types use the same markup path as typeHtml.
            if (!isReply) {
                holder.sendContentView.setVisibility(View.VISIBLE);
                Spanned spannedContent = Html.fromHtml(MarkupUtils.toHtml(content));
                holder.sendContentView.setText(spannedContent);
                holder.sendContentView.setMovementMethod(LinkMovementMethod.getInstance());
                
                SpannableStringBuilder emoji = SpanHelper.replaceUrlSpans(spannedContent, ApplicationManager.getContext());
                if (emoji != null) {
                    holder.sendContentView.setText(emoji);
                    holder.sendContentView.setFocusableInTouchMode(false);
                }
                
            } else {
                holder.replyContentView.setVisibility(View.VISIBLE);
                Spanned spannedContent = Html.fromHtml(MarkupUtils.toHtml(content));
                holder.replyContentView.setText(spannedContent);
                holder.replyContentView.setMovementMethod(LinkMovementMethod.getInstance());
                
                SpannableStringBuilder emoji = SpanHelper.replaceUrlSpans(spannedContent, ApplicationManager.getContext());
                if (emoji != null) {
                    holder.replyContentView.setText(emoji);
                    holder.replyContentView.setFocusableInTouchMode(false);
                }
            }
        }
    }
    
    /**
     * Scales a voice bubble with its length. Durations of 1 or less get minVoiceWidth; longer ones
     * grow linearly, 60 units adding a full maxVoiceWidth, then are capped at maxVoiceWidth. With
     * min 240px and max 810px, duration 10 gives 10/60*810 = 135, plus 240 = 375px; duration 50
     * gives 675 + 240 = 915, capped to 810.
     */
    public void setVoiceWidth(View contanierView, long duration) {
        int width = minVoiceWidth;
        if (duration <= 1) {
            width = minVoiceWidth;
        } else {
            // Float division keeps the fraction and the cast truncates it: duration 7 with max 810
            // gives 94.5, truncated to 94 before adding the minimum.
            width = (int) ((duration / 60.000f) * maxVoiceWidth) + minVoiceWidth;
            if (width > maxVoiceWidth) {
                width = maxVoiceWidth;
            }
        }
        
        // The cast requires the container's parent to be a RelativeLayout; width and height are
        // written into the existing params object.
        RelativeLayout.LayoutParams para = (RelativeLayout.LayoutParams) contanierView.getLayoutParams();
        para.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        para.width = width;
        
    }
    
    /**
     * Sets the animated drawable as background and starts it when it is an AnimationDrawable.
     */
    public void startVoiceAnimation(ImageView animView) {
        if (animView != null) {
            animView.setBackgroundResource(R.drawable.anim_live_voice_play);
            Drawable drawable = animView.getBackground();
            if (drawable instanceof AnimationDrawable)
                ((AnimationDrawable) drawable).start();
        }
    }
    
    /**
     * Acts only while the background is an AnimationDrawable: stops it and restores the static
     * icon, so calling this on an idle icon changes nothing.
     */
    public void stopVoiceAnimation(ImageView animView) {
        if (animView != null) {
            Drawable drawable = animView.getBackground();
            if (drawable instanceof AnimationDrawable) {
                AnimationDrawable animation = (AnimationDrawable) drawable;
                if (animation != null) {
                    animation.stop();
                }
                animView.setBackgroundResource(R.drawable.live_voice_icon_3);
            }
        }
    }
    
    /**
     * Caches a row's child views; created once per inflated row and kept in its tag.
     */
    class ViewHolder {
        TextView nickView;// 昵称
        TextView statusView;// 状态
        TextView sendContentView;//发送的内容
        TextView replyNameView;// 回复的人
        TextView timeView;// 时间
        TextView replyContentView;// 内容
        /**
         * Text inside timerLivePickerView that shows the header time.
         */
        TextView timerPickerView;
        TextView timePickerView;
        TextView sendVoiceTimeView;//发送声音时间
        TextView replyVoiceTimeView;//回复声音时间
        RecyclingImageView userIconView;
        RecyclingImageView sendImageView;//发图片图片
        RecyclingImageView replyImageView;// 回复图片
        View timerLivePickerView;
        /**
         * Message bubble whose background depends on whether the poster has a status label.
         */
        RelativeLayout contentLayout;
        View sendVoiceLayout;//发送的声音Containier
        View replyVoiceLayout;//回复的声音Containier
        ImageView sendVoiceIcon;//发送的声音图标
        ImageView replyVoiceIcon;//回复的声音图标
        /**
         * Avatar frame that carries the poster as its tag and handles avatar taps.
         */
        FrameLayout iconFrame;
    }
    
    /**
     * Message type codes compared with messageType; the voice click handlers compare against the
     * literal 5, which matches typeVoice.
     */
    final int typeText = 1;
    final int typeImage = 2;
    final int typeLink = 3;
    final int typeHtml = 4;
    final int typeVoice = 5;
    final int typeMixed = 6;
    
    /**
     * Always 0, so this provider reports a single view type.
     */
    @Override
    public int getViewType() {
        return 0;
    }
    
}
