/*
 * Builds the header of a special-topic detail list. The header shows either a video player or a
 * picture half the screen width tall, then three text fields and, when the item carries a user, an
 * author strip with a round avatar. getView inflates the header once and caches its views in a
 * SpecialDetailHeaderHolder, and the holder's player is also kept in the videoPlayer field.
 * Tapping the picture opens item.price as a web page when it is non-empty, and tapping the author
 * strip opens that user's zone page. releaseVideo is static and releases players through
 * YMVideoPlayerStandard.releaseAllVideos.
 */
package com.obnolio.ubaby.activity.shopmall.adapter;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.controller.analytics.PageTracker;
import com.obnolio.controller.apinew.httpresult.forum.Piclist;
import com.obnolio.controller.apinew.httpresult.user.ChatUserInfo;
import com.obnolio.controller.medialib.YMVideoPlayerStandard;
import com.obnolio.controller.utils.bitmap.CircleCrop;
import com.obnolio.controller.utils.glide.GlideImageLoader;
import com.obnolio.controller.utils.glide.ImageRequestOptions;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.text.LinkBuilder;
import com.obnolio.ubaby.Base;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.chat.SelfZoneTabActivity;
import com.obnolio.ubaby.activity.shopmall.special.SpecialItem;
import com.obnolio.ubaby.activity.web.WebIntent;

/**
 * 专题详情页头部item.
 */
public class SpecialDetailHeaderItem implements ItemProvider {
    /**
     * Held by this provider. It is reassigned whenever a new header view is inflated, so it
     * points only at the most recently created player.
     */
    private YMVideoPlayerStandard videoPlayer;
    /**
     * 屏幕宽度.
     */
    private int screenWidth = MiscUtils.getScreenWidth();

    /**
     * 大图数据加载.
     */
    ImageRequestOptions imageOptions = ImageRequestOptions.toBuilder(GlideImageLoader.defaultOptions)
            .setSize(new ImageRequestOptions.ImageSize(screenWidth, screenWidth / 2))
            .placeholder(R.drawable.comm_icon_pic_party)
            .error(R.drawable.comm_icon_pic_party)
            .build();

    /**
     * 用户信息.
     */
    private ChatUserInfo userInfo;
    @Override
    public int getViewType() {
        return 0;
    }

    @Override
    public View getView(View convertView, LayoutInflater parent, int position,
                         Object itemObject) {

        SpecialDetailHeaderHolder holder = null;
        // Inflation and view lookup happen only when no recycled view is given; otherwise the
        // holder comes from the view tag.
        if (null == convertView) {
            convertView = (ViewGroup) parent.inflate(R.layout.shop_mall_special_detail_header_item_layout, null);
            holder = new SpecialDetailHeaderHolder();
            holder.titleText = (TextView) convertView.findViewById(R.id.headerTitleTxt);
            holder.picImage = (ImageView) convertView.findViewById(R.id.pic_area_img);
            holder.browseText = (TextView) convertView.findViewById(R.id.subject_details_browse_txt);
            holder.collectText = (TextView) convertView.findViewById(R.id.subject_details_collect_txt);
            holder.nickText = (TextView) convertView.findViewById(R.id.tv_topic_nick);
            holder.stepInfoText = (TextView) convertView.findViewById(R.id.tv_user_stepinfo);
            holder.rightText = (TextView) convertView.findViewById(R.id.userinfo_right_txt);
            holder.avatarImage = (ImageView) convertView.findViewById(R.id.custom_topic_avatar);
            holder.userInfoArea = convertView.findViewById(R.id.subjectUserInfo);
            holder.userInfoDivider = convertView.findViewById(R.id.userinfoTopDivid);
            holder.videoPlayer = (YMVideoPlayerStandard) convertView.findViewById(R.id.videoplayer);
            videoPlayer = holder.videoPlayer;
            convertView.setTag(holder);
        } else {
            holder = (SpecialDetailHeaderHolder) convertView.getTag();
        }

        final SpecialItem item = (SpecialItem) itemObject;

        if (null != item) {

            // selected picks video mode. shareUrl is handed to setUp as the source together with
            // tag, detailUrl becomes the thumbnail, and the picture is hidden.
            if (item.selected) {//显示视频
                holder.picImage.setVisibility(View.GONE);
                holder.videoPlayer.setUp(item.shareUrl, 0, item.tag);
                holder.videoPlayer.setThumbImage(item.detailUrl);
            } else {
                // In picture mode the player is hidden and the picture height is set to half the
                // screen width. On a 1080px screen the image is 540px tall and is requested at
                // 1080x540, matching the size in imageOptions.
                holder.videoPlayer.setVisibility(View.GONE);
                Piclist _pic = item.picList;
                LinearLayout.LayoutParams layout = (LinearLayout.LayoutParams) holder.picImage.getLayoutParams();
                layout.height = screenWidth / 2;
                holder.picImage.setLayoutParams(layout);
                GlideImageLoader.load(ApplicationManager.getContext(), holder.picImage,
                        LinkBuilder.buildImageUrl(_pic.oriPic, screenWidth, screenWidth / 2, true), imageOptions, null);
                // The click listener is attached only when price is non-empty. That field is used
                // as the target URL and is opened in a new task through WebIntent.
                if (!TextUtils.isEmpty(item.price)) {//只要是链接
                    holder.picImage.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            WebIntent it = new WebIntent(v.getContext());
                            it.setTagUrl(item.price);
                            MiscUtils.startNewTask(it);
                        }
                    });
                }
            }
            // The three text views are filled from subtitle, title and imageUrl in that order.
            holder.titleText.setText(item.subtitle);
            holder.browseText.setText(item.title);
            holder.collectText.setText(item.imageUrl);
            // Without a user the author strip is hidden. With one, its divider is shown and the
            // user is kept in the userInfo field so that the click listener below can read it.
            if (null == item.user) {
                holder.userInfoArea.setVisibility(View.GONE);
            } else {
                holder.userInfoDivider.setVisibility(View.VISIBLE);
                userInfo = item.user;
                // The avatar URL is built for a 50dp square and the image is cropped to a circle,
                // falling back to the default head image on error.
                String userUrl = LinkBuilder.buildPageUrl(userInfo.userAvatar, MiscUtils.dpToPx(50.0F), MiscUtils.dpToPx(50.0F), 100);
                Glide.with(ApplicationManager.getContext()).load(userUrl).transform(new CircleCrop(ApplicationManager.getContext())).error(R.drawable.forum_acquiesce_head).into(holder.avatarImage);
                holder.nickText.setText(userInfo.userNick);
                holder.stepInfoText.setText(userInfo.userLabelTitle);
                holder.rightText.setText(userInfo.userLabel);
            }
            // The listener is attached even when the strip is hidden. It reads the userInfo field
            // at click time and does nothing while that field is null. Otherwise it logs a
            // tracking event and opens SelfZoneTabActivity with the user's uid and nick.
            holder.userInfoArea.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (null != userInfo) {
                        PageTracker.getInstance().track(new String[]{"ShowSubjectActivity", PageTracker.TrackEvent.Tools_ShoppingGuide_Username.toKey()});
                        Intent i = new Intent(Base.getAppContext(), SelfZoneTabActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        i.putExtra("im_receiver_uid", userInfo.userUid);
                        i.putExtra("user_nick", userInfo.userNick);
                        MiscUtils.startNewTask(i);
                    }
                }
            });
        }

        return convertView;
    }

    /**
     * Static and independent of any instance, it releases all players, not just the one held in
     * videoPlayer.
     */
    public static void releaseVideo() {
        YMVideoPlayerStandard.releaseAllVideos();
    }

    /**
     * Caches the header's views, including the player, and is stored as the view tag.
     */
    private class SpecialDetailHeaderHolder {
        TextView titleText;
        ImageView picImage;
        TextView browseText;
        TextView collectText;
        View userInfoArea;
        TextView nickText;
        TextView stepInfoText;
        TextView rightText;
        ImageView avatarImage;
        View userInfoDivider;
        YMVideoPlayerStandard videoPlayer;
    }
}
