/*
 * Renders one row of a live broadcast chat list, showing a posted message together with the reply
 * to it. getItemView inflates the row once and caches its child views in a ViewHolder stored as
 * the view's tag. On each bind it loads the poster's avatar and the optional time header, then
 * calls initContent twice: first for the post into the "send" widgets, then for the reply into the
 * "reply" widgets. initContent hides all three content widgets of its slot and shows only the one
 * matching the message type. Voice bubbles route playback through the SoundPlayerManager singleton
 * and toggle a frame animation with startAnimation and stopAnimation.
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

public class SendReplyViewProvider implements IViewProvider {

    /**
     * These fields are reassigned on every bind, so they hold only the most recently bound row.
     * Click listeners therefore capture final locals (broadcastId, rowPostUserInfo, viewHolder)
     * rather than reading these fields.
     */
    BroadcastRoomModel broadcastRoomModel;
    LiveMessageInfo postMessageInfo;
    LiveMessageInfo replyMessageInfo;
    ChatUserInfo postUserInfo;
    ChatUserInfo replyUserInfo;

    /**
     * Minimum voice bubble width in pixels; voiceMaxWidth caps the bubble at the screen width
     * minus 90dp. Both are used by initVoiceLayoutParams.
     */
    int voiceWidth = Misc.dip2px(80);
    int voiceMaxWidth = Misc.getScreenWidth() - Misc.dip2px(90);
    /**
     * These mode values are compared with LiveMessageInfo.messageType in initContent and in the
     * voice click listeners. A type that matches none of them leaves all widgets of that slot
     * hidden.
     */
    final int MESSAGE_MODE_TEXT = 1;// 文字
    final int MESSAGE_MODE_IMAGE = 2;// 图片
    final int MESSAGE_MODE_EXPRESSION = 3; // 表情
    final int MESSAGE_MODE_URL = 4;// 链接
    final int MESSAGE_MODE_VOICE = 5;// 语音
    final int MESSAGE_MODE_TEXT_IMAGE = 6;// 文字+图片

    @Override
    public int getStateType() {
        return 0;
    }

    @Override
    public View getItemView(View convertView, LayoutInflater inflater, final int position, Object item) {
        if (convertView == null) {

            // Child lookup runs only for a newly inflated row. The holder is saved as the view's
            // tag so recycled rows skip findViewById.
            final ViewHolder viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.send_message_view_provider, null);

            viewHolder.sendContent = (TextView) convertView.findViewById(R.id.sendContent);
            viewHolder.replyNick = (TextView) convertView.findViewById(R.id.reply_name);
            viewHolder.timer = (TextView) convertView.findViewById(R.id.time);
            viewHolder.replyContent = (TextView) convertView.findViewById(R.id.reply_content);

            viewHolder.userIcon = (RecyclingImageView) convertView.findViewById(R.id.userIcon);
            viewHolder.timerLivePicker = convertView.findViewById(R.id.timerLivePicker);
            // sendTime is searched inside the timerLivePicker container, not the whole row.
            viewHolder.sendTime = (TextView) viewHolder.timerLivePicker.findViewById(R.id.timerPicker);

            viewHolder.reply_timer = (TextView) convertView.findViewById(R.id.timePicker);

            viewHolder.reply_Img = (RecyclingImageView) convertView.findViewById(R.id.reply_Img);
            viewHolder.relative_content = (RelativeLayout) convertView.findViewById(R.id.relative_content);
            viewHolder.sendTypeImg = (RecyclingImageView) convertView.findViewById(R.id.sendTypeImg);

            viewHolder.sendVoiceType=convertView.findViewById(R.id.sendVoiceType);
            viewHolder.replyVoiceType=convertView.findViewById(R.id.replyVoiceType);

            // Both voice containers use the same child ids (voiceSound, voiceReplyTime), so each
            // child is looked up inside its own container to get two separate widgets.
            viewHolder.sendVoice = (ImageView) viewHolder.sendVoiceType.findViewById(R.id.voiceSound);
            viewHolder.replyVoice = (ImageView) viewHolder.replyVoiceType.findViewById(R.id.voiceSound);

            viewHolder.voiceReplyTimer=(TextView)viewHolder.replyVoiceType.findViewById(R.id.voiceReplyTime);
            viewHolder.voiceSendTimer=(TextView)viewHolder.sendVoiceType.findViewById(R.id.voiceReplyTime);
            convertView.setTag(viewHolder);
        }
        // Read back from the tag for both fresh and recycled rows, so the code below works the
        // same either way.
        final ViewHolder viewHolder = (ViewHolder) convertView.getTag();

        // With a null item the view is returned unchanged, still showing whatever it last
        // displayed.
        if (item != null) {
            // Unchecked cast: item must be a BroadcastRoomModel. Both message infos and both user
            // infos are dereferenced below without null checks, so the model must supply all four.
            broadcastRoomModel = (BroadcastRoomModel) item;
            // Kept as a final local so the voice listeners of this row pass this row's broadcast
            // id, whatever the fields hold later.
            final String broadcastId=broadcastRoomModel.broadcastId;
            postMessageInfo = broadcastRoomModel.postMessageInfo;
            replyMessageInfo = broadcastRoomModel.replyMessageInfo;

            postUserInfo = broadcastRoomModel.postUserInfo;
            replyUserInfo = broadcastRoomModel.replyUserInfo;

            // Loads the avatar cropped to a circle, showing the default avatar image while the
            // load is pending.
            Glide.with(ApplicationManager.getContext()).load(postUserInfo.userAvatar)
                    .placeholder(R.drawable.user_default_avatar)
                    .transform(new GlideCircleTransform(ApplicationManager.getContext()))
                    .into(viewHolder.userIcon);


            // Background is set on every bind, so recycled rows always get the send bubble
            // background.
            viewHolder.relative_content.setBackgroundResource(R.drawable.live_send_bg);

            //首次评论才显示时间
            if (broadcastRoomModel.isShowTime) {
                // GONE rather than INVISIBLE, so rows without a time header take no space for it.
                viewHolder.timerLivePicker.setVisibility(View.VISIBLE);
                viewHolder.sendTime.setText(broadcastRoomModel.datelineStr);
            } else {
                viewHolder.timerLivePicker.setVisibility(View.GONE);
            }

            // Post content goes to the send widgets (isReply false). The reply's nick and time are
            // then set, followed by the reply content in the reply widgets.
            initContent(viewHolder,postMessageInfo.messageType,postMessageInfo.messageContent,postMessageInfo.mVoiceDuration,postMessageInfo.picInfo,false);

            viewHolder.replyNick.setText(replyUserInfo.userNick);
            viewHolder.reply_timer.setText(replyMessageInfo.dateline);

            initContent(viewHolder,replyMessageInfo.messageType,replyMessageInfo.messageContent,replyMessageInfo.mVoiceDuration,replyMessageInfo.picInfo,true);



            // The tag carries the message into the click listener below, which reads it back with
            // getTag.
            if(postMessageInfo!=null && !TextUtils.isEmpty(postMessageInfo.voiceUrl)){
                viewHolder.sendVoiceType.setTag(postMessageInfo);
            }

            if(replyMessageInfo!=null&&!TextUtils.isEmpty(replyMessageInfo.voiceUrl)){
                viewHolder.replyVoiceType.setTag(replyMessageInfo);
            }
            // Resets this row's voice icon to the static frame, because a recycled row may still
            // be showing a running animation.
            stopAnimation(viewHolder.sendVoice);
            // On click the listener re-reads the message from the tag and acts only for voice
            // messages. It passes this row's broadcastId as the player's unique path and registers
            // a listener that animates this holder's icon. It then plays the voice URL, with the
            // message id parsed to a long and 0 passed as the fallback.
            viewHolder.sendVoiceType.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LiveMessageInfo info = (LiveMessageInfo) v.getTag();
                    if (info != null && info.messageType == MESSAGE_MODE_VOICE) {
                        SoundPlayerManager.getInstance().setUniquePath(broadcastId);
                        // Play callbacks update only the send icon: onStart starts the animation,
                        // while onStop and onError both restore the static icon.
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

                        SoundPlayerManager.getInstance().playMsg(info.voiceUrl, Misc.parseLong(info.messageId,0L));
                    }
                }
            });

            // Same reset and click handling as the send bubble, but driving the reply bubble's
            // icon.
            stopAnimation(viewHolder.replyVoice);
            viewHolder.replyVoiceType.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LiveMessageInfo info = (LiveMessageInfo) v.getTag();
                    if (info != null && info.messageType == MESSAGE_MODE_VOICE) {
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

                        SoundPlayerManager.getInstance().playMsg(info.voiceUrl, Misc.parseLong(info.messageId,0L));
                    }
                }
            });


            // Final copy so the avatar click opens the profile of this row's poster, not whichever
            // row was bound last.
            final ChatUserInfo rowPostUserInfo = postUserInfo;
            viewHolder.userIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the poster's zone screen, passing the nick and uid as extras.
                    Intent intent = new Intent(ApplicationManager.getContext(), SelfZoneTabActivity.class);
                    intent.putExtra(ForumParams.USER_NICK, rowPostUserInfo.userNick);
                    intent.putExtra(ForumParams.IM_CGAT_RECEIVER_UID, rowPostUserInfo.userUid);

                    Misc.startActivity(intent);
                }
            });
        }
        return convertView;
    }

    /**
     * Each call first hides the voice, text and image widgets of one slot, then makes visible only
     * the one matching the type. For example, type 5 with isReply true hides replyVoiceType,
     * replyContent and reply_Img, then shows replyVoiceType with the text "12s" for a 12-second
     * clip and sizes it by duration.
     */
    public void initContent(ViewHolder viewHolder,int type,String content,long mVoiceDuration,Piclist picInfo,boolean isReply) {
        if(isReply == false){
            viewHolder.sendVoiceType.setVisibility(View.GONE);
            viewHolder.sendContent.setVisibility(View.GONE);
            viewHolder.sendTypeImg.setVisibility(View.GONE);
        }
        if(isReply==true){
            viewHolder.replyVoiceType.setVisibility(View.GONE);
            viewHolder.replyContent.setVisibility(View.GONE);;
            viewHolder.reply_Img.setVisibility(View.GONE);
        }

        if (type == MESSAGE_MODE_TEXT) {//纯文字正常显示
            if(isReply==false){
                viewHolder.sendContent.setVisibility(View.VISIBLE);
                // Concatenating with "" turns a null content into the text "null" instead of
                // throwing.
                viewHolder.sendContent.setText("" + content);
            }else{
                viewHolder.replyContent.setVisibility(View.VISIBLE);
                viewHolder.replyContent.setText("" + content);
            }
        }else if (type == MESSAGE_MODE_IMAGE) {//纯图片，跳转显示图片
            // picInfo is dereferenced for image messages, so it must be non-null. With an empty
            // oriPic the image view is shown but nothing is loaded and no click listener is set.
            if(isReply==false){
                viewHolder.sendTypeImg.setVisibility(View.VISIBLE);

                if (!TextUtils.isEmpty(picInfo.oriPic)) {
                    // Requests a thumbnail clipped to 130×160dp, converted to pixels; the click
                    // handler passes the original URL instead.
                    String picurl = PICOSSUtils.getZoomClipThumbUrl(picInfo.oriPic, Misc.dip2px(130), Misc.dip2px(160), true);

                    Glide.with(ApplicationManager.getContext()).load(picurl)
                            .error(R.drawable.comm_bottom_popupbox_bg)
                            .into(viewHolder.sendTypeImg);

                    // The sender's image opens ShowBigImageAct with a one-item list and the
                    // download option enabled.
                    viewHolder.sendTypeImg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(ApplicationManager.getContext(), ShowBigImageAct.class);
                            ArrayList<PictureItem> piclist = new ArrayList<PictureItem>();
                            PictureItem item = new PictureItem();
                            item.originalPic = picInfo.oriPic;
                            piclist.add(item);
                            intent.putExtra("image_url_array", piclist);
                            intent.putExtra("showDownload", true);
                            Misc.startActivity(intent);
                        }
                    });


                }

            }else{
                viewHolder.reply_Img.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(picInfo.oriPic)) {

                    String picurl = PICOSSUtils.getZoomClipThumbUrl(picInfo.oriPic, Misc.dip2px(130), Misc.dip2px(160), true);

                    Glide.with(ApplicationManager.getContext()).load(picurl)
                            .error(R.drawable.comm_bottom_popupbox_bg)
                            .into(viewHolder.reply_Img);

                    // The reply image opens DisplayImageActivity with a one-item list positioned
                    // at index 0.
                    viewHolder.reply_Img.setOnClickListener(new View.OnClickListener() {

                        public void onClick(View v) {
                            ArrayList<PictureItem> piclist = new ArrayList<PictureItem>();
                            PictureItem item = new PictureItem();
                            item.originalPic = picInfo.oriPic;
                            piclist.add(item);

                            Intent mintent = new Intent(ApplicationManager.getContext(), DisplayImageActivity.class);
                            mintent.putExtra("image_url_array", piclist);
                            mintent.putExtra("image_list_index", 0);
                            Misc.startActivity(mintent);
                        }
                    });


                }
            }

        }else if (type == MESSAGE_MODE_URL) {//URL，跳转显示链接

            if(isReply==false){
                viewHolder.sendContent.setVisibility(View.VISIBLE);
                // BBCode is converted to HTML and then parsed into styled text, and
                // LinkMovementMethod makes its links clickable. When DealWithExtensibleLink
                // returns a builder, that builder replaces the text and touch-mode focus is turned
                // off.
                CharSequence s = Html.fromHtml(BBCodeUtil.bbcode(content));
                viewHolder.sendContent.setText(s);
                viewHolder.sendContent.setMovementMethod(LinkMovementMethod.getInstance());
                SpannableStringBuilder builder = TopicLogic.DealWithExtensibleLink(s, ApplicationManager.getContext());
                if (builder != null) {
                    viewHolder.sendContent.setText(builder);
                    viewHolder.sendContent.setFocusableInTouchMode(false);
                }
            }else{
                viewHolder.replyContent.setVisibility(View.VISIBLE);
                CharSequence s = Html.fromHtml(BBCodeUtil.bbcode(content));
                viewHolder.replyContent.setText(s);
                viewHolder.replyContent.setMovementMethod(LinkMovementMethod.getInstance());

                SpannableStringBuilder builder = TopicLogic.DealWithExtensibleLink(s, ApplicationManager.getContext());
                if (builder != null) {
                    viewHolder.replyContent.setText(builder);
                    viewHolder.replyContent.setFocusableInTouchMode(false);
                }
            }


        }else if(type == MESSAGE_MODE_VOICE){
            if(isReply==false){
                viewHolder.sendVoiceType.setVisibility(View.VISIBLE);
                // Duration is shown as whole seconds followed by "s", and the bubble width is
                // scaled by initVoiceLayoutParams.
                viewHolder.voiceSendTimer.setText(mVoiceDuration+"s");
                initVoiceLayoutParams(viewHolder.sendVoiceType,mVoiceDuration);

            }else{
                viewHolder.replyVoiceType.setVisibility(View.VISIBLE);
                viewHolder.voiceReplyTimer.setText(mVoiceDuration+"s");
                initVoiceLayoutParams(viewHolder.replyVoiceType,mVoiceDuration);
            }
        }else if(type == MESSAGE_MODE_EXPRESSION || type == MESSAGE_MODE_TEXT_IMAGE){//表情

            //直接当作文字显示

            if(isReply==false){
                viewHolder.sendContent.setVisibility(View.VISIBLE);
                CharSequence s = Html.fromHtml(BBCodeUtil.bbcode(content));
                viewHolder.sendContent.setText(s);
                viewHolder.sendContent.setMovementMethod(LinkMovementMethod.getInstance());
                SpannableStringBuilder builder = TopicLogic.DealWithExtensibleLink(s, ApplicationManager.getContext());
                if (builder != null) {
                    viewHolder.sendContent.setText(builder);
                    viewHolder.sendContent.setFocusableInTouchMode(false);
                }
            }else{
                viewHolder.replyContent.setVisibility(View.VISIBLE);
                CharSequence s = Html.fromHtml(BBCodeUtil.bbcode(content));
                viewHolder.replyContent.setText(s);
                viewHolder.replyContent.setMovementMethod(LinkMovementMethod.getInstance());

                SpannableStringBuilder builder = TopicLogic.DealWithExtensibleLink(s, ApplicationManager.getContext());
                if (builder != null) {
                    viewHolder.replyContent.setText(builder);
                    viewHolder.replyContent.setFocusableInTouchMode(false);
                }
            }

        }
    }

    /**
     * 设置语音的宽高
     * @param view
     * @param second 秒
     */
    public void initVoiceLayoutParams(View view, long second) {
        // Clips of 1 second or less, including zero or negative durations, get the minimum width.
        // Otherwise the width is voiceMaxWidth × seconds/60 + voiceWidth, capped at voiceMaxWidth.
        // Example at 3× density on a 1080px screen: voiceWidth is 240 and voiceMaxWidth is 810. A
        // 15 s clip gives 202 + 240 = 442px, while a 60 s clip gives 1050, which is capped to 810.
        int maxWidth = voiceWidth;
        if (second <= 1) {
        } else {
            int width = (int) (voiceMaxWidth * ((float) second / 60));
            maxWidth = width + voiceWidth;
            maxWidth = maxWidth > voiceMaxWidth ? voiceMaxWidth : maxWidth;
        }
        //设置与容器宽高
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        params.width = maxWidth;
    }

    /**
     * Caches one row's child views; send-side and reply-side widgets are paired so initContent can
     * switch between them with isReply.
     */
    class ViewHolder {
        TextView sendContent;
        TextView replyNick;
        TextView replyContent;
        TextView timer;
        private RecyclingImageView userIcon;
        View timerLivePicker;
        TextView sendTime;
        TextView reply_timer;
        private RecyclingImageView reply_Img;
        private RecyclingImageView sendTypeImg;

        ImageView sendVoice;
        ImageView replyVoice;
        RelativeLayout relative_content;
        TextView voiceSendTimer;
        TextView voiceReplyTimer;

        View sendVoiceType;
        View replyVoiceType;
    }

    /**
     * Installs the voice animation drawable as the background and starts it when the drawable is
     * an AnimationDrawable; a null view is ignored.
     */
    public void startAnimation(ImageView view) {
        if (view != null) {
            view.setBackgroundResource(R.drawable.anim_live_voice_play);
            final Drawable data = view.getBackground();
            if (data instanceof AnimationDrawable) {
                final AnimationDrawable ani = (AnimationDrawable) data;
                ani.start();
            }
        }
    }

    /**
     * Acts only when the current background is an AnimationDrawable: it stops the animation and
     * swaps in the static voice icon. Views that never animated keep their background.
     */
    public void stopAnimation(ImageView view) {
        AnimationDrawable ani;
        if (view != null) {
            Drawable data = view.getBackground();
            if (data instanceof AnimationDrawable) {
                ani = (AnimationDrawable) data;
                if (ani != null) {
                    ani.stop();
                }
                view.setBackgroundResource(R.drawable.live_voice_icon_3);
            }
        }
    }

}
