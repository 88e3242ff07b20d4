/*
 * Builds the header row of a subject detail list, showing either a video player or a
 * half-screen-width banner image, then the title, browse and collect counts and an optional author
 * block. getItemView inflates the layout only for a null convertView and keeps its children in a
 * TopicHolder stored as the view's tag. The player from the most recent inflation is also kept in
 * a static field, so the static releaseAllVideos and onPausePlay act on it without an instance,
 * and they rely on getItemView having run first.
 */
package com.obnolio.ubaby.activity.shopmall.providers;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obnolio.controller.analystics.UbabyAnalystics;
import com.obnolio.controller.apinew.httpresult.forum.Piclist;
import com.obnolio.controller.apinew.httpresult.user.ChatUserInfo;
import com.obnolio.controller.medialib.YMVideoPlayerStandard;
import com.obnolio.controller.utils.bitmap.GlideCircleTransform;
import com.obnolio.controller.utils.glide.GlideLoadConfig;
import com.obnolio.controller.utils.glide.GlideUtils;
import com.obnolio.controller.viewprovider.IViewProvider;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.util.Misc;
import com.obnolio.libcore.util.strings.PICOSSUtils;
import com.obnolio.ubaby.Base;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.chat.SelfZoneTabActivity;
import com.obnolio.ubaby.activity.shopmall.special.SubjectInfoDTO;
import com.obnolio.ubaby.activity.web.WebIntent;

public class SpecialHeaderViewProvider implements IViewProvider{

    /**
     * Shared by every instance and assigned only when a new row is inflated, so it refers to the
     * last player created; releaseAllVideos sets it back to null.
     */
    private static YMVideoPlayerStandard mYMVideoPlayerStandard;
    private int screenWidth = Misc.getScreenWidth();
    /**
     * Written each time a bean with user info is bound and read by the author-block listener at
     * click time, so a tap uses the author of the last such bean this instance bound.
     */
    private ChatUserInfo userInfo;
    /**
     * Image requests are resized to the banner slot of full width by half width, for example 1080
     * by 540 pixels on a 1080-pixel-wide screen, with the same drawable shown while loading and on
     * failure.
     */
    GlideLoadConfig config = GlideLoadConfig.parseBuilder(GlideUtils.defConfig)
            .setSize(new GlideLoadConfig.OverrideSize(screenWidth, screenWidth/2))
            .setPlaceHolderResId(R.drawable.comm_icon_pic_party)
            .setErrorResId(R.drawable.comm_icon_pic_party).build();

    @Override
    public int getStateType() {
        return 0;
    }

    @Override
    public View getItemView(View convertView, LayoutInflater vi, int position, Object data) {
        TopicHolder holder = null;
        // A null convertView means there is nothing to reuse, so the layout is inflated and its
        // children looked up once; otherwise the cached holder comes from the tag.
        if (convertView == null) {
            ViewGroup item = (ViewGroup) vi.inflate(R.layout.shop_mall_special_detail_header_item_layout, null);
            holder = new TopicHolder();
            holder.headerTitleTxt = (TextView) item.findViewById(R.id.headerTitleTxt);
            holder.pic_area_img = (ImageView) item.findViewById(R.id.pic_area_img);
            holder.browseTxt = (TextView) item.findViewById(R.id.subject_details_browse_txt);
            holder.collectTxt = (TextView) item.findViewById(R.id.subject_details_collect_txt);
            //用户信息
            holder.userNickTxt =  (TextView) item.findViewById(R.id.tv_topic_nick);
            holder.userAppendInfoTxt =  (TextView) item.findViewById(R.id.tv_user_stepinfo);
            holder.timeTxt = (TextView)item.findViewById(R.id.userinfo_right_txt);
            holder.userIconIV = (ImageView) item.findViewById(R.id.custom_topic_avatar);
            holder.userInfoRoot = item.findViewById(R.id.subjectUserInfo);
            holder.topMarginView = item.findViewById(R.id.userinfoTopDivid);
            holder.mYMVideoPlayerStandard = (YMVideoPlayerStandard) item.findViewById(R.id.videoplayer);
            mYMVideoPlayerStandard = holder.mYMVideoPlayerStandard;
            item.setTag(holder);
            convertView = item;
        }else {
            holder = (TopicHolder) convertView.getTag();
        }
        final SubjectInfoDTO adBean = (SubjectInfoDTO) data;
        if(adBean != null) {
            // In video mode the image view is hidden and the player is set up from the bean's URL,
            // title and thumbnail.
            if(adBean.isVideo){
                holder.pic_area_img.setVisibility(View.GONE);
                holder.mYMVideoPlayerStandard.setUp(adBean.videoUrl, 0, adBean.videoTitle);
                holder.mYMVideoPlayerStandard.setThumbImage(adBean.thumbImage);

            }else {
                holder.mYMVideoPlayerStandard.setVisibility(View.GONE);
                final Piclist picInfo = adBean.picInfo;
                // The image height is set to half the screen width so the view matches the size
                // requested from the thumbnail service and the Glide override.
                LinearLayout.LayoutParams picparams = (LinearLayout.LayoutParams) holder.pic_area_img.getLayoutParams();
                picparams.height = screenWidth/2;
                holder.pic_area_img.setLayoutParams(picparams);
                GlideUtils.loadStringRes(ApplicationManager.getContext(), holder.pic_area_img, PICOSSUtils.getThumbUrl(picInfo.oriPic, screenWidth, screenWidth / 2, true),
                        config, null);
                // The click-through is attached only when a link exists; an empty or null linkUrl
                // leaves the image without a listener here.
                if(!TextUtils.isEmpty(adBean.linkUrl)) {
                    holder.pic_area_img.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            WebIntent webIntent = new WebIntent(view.getContext());
                            webIntent.setTagUrl(adBean.linkUrl);
                            Misc.startActivity(webIntent);
                        }
                    });
                }
            }

            holder.headerTitleTxt.setText(adBean.title);
            holder.browseTxt.setText(adBean.browseNum);
            holder.collectTxt.setText(adBean.collectNum);
            if (adBean.userInfo == null) {
                holder.userInfoRoot.setVisibility(View.GONE);
            }else {
                holder.topMarginView.setVisibility(View.VISIBLE);
                userInfo = adBean.userInfo;
                // The avatar is requested as a square thumbnail of 50 dp per side and cropped to a
                // circle, falling back to the default head drawable on error.
                String iconUrl = PICOSSUtils.getThumbUrl(userInfo.userAvatar, Misc.dip2px(50),
                        Misc.dip2px(50), 100);
                Glide.with(ApplicationManager.getContext()).load(iconUrl).transform(new GlideCircleTransform(ApplicationManager.getContext()))
                        .error(R.drawable.forum_acquiesce_head)
                        .into(holder.userIconIV);
                holder.userNickTxt.setText(userInfo.userNick);
                holder.userAppendInfoTxt.setText(userInfo.userLabelTitle);
                holder.timeTxt.setText(userInfo.userLabel);
            }
            // The listener is attached whether or not author data exists; the null check inside
            // means a tap does nothing until a bean with user info has been bound.
            holder.userInfoRoot.setOnClickListener((new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (userInfo != null) {
                        UbabyAnalystics.getInstance().sendEvent(new String[]{"ShowSubjectActivity", UbabyAnalystics.KEY_EVENT.Tools_ShoppingGuide_Username.getTotalEvent()});
                        // The intent is built on Base.getInstance() instead of the tapped view's
                        // context, and the new-task flag lets it launch from a context that is not
                        // an activity; the extras carry the author's uid and nickname.
                        Intent intent = new Intent(Base.getInstance(), SelfZoneTabActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("im_receiver_uid", userInfo.userUid);
                        intent.putExtra("user_nick", userInfo.userNick);
                        Misc.startActivity(intent);
                    }

                }
            }));
        }
        return convertView;
    }

    /**
     * Releases playback through the stored player and drops the reference; a second call does
     * nothing because of the null check.
     */
    public static void releaseAllVideos() {
        if (mYMVideoPlayerStandard != null) {
            mYMVideoPlayerStandard.releaseAllVideos();
            mYMVideoPlayerStandard = null;
        }
    }

    /**
     * Forwards to the stored player's backPress; the field is used directly, so getItemView must
     * have inflated a player and releaseAllVideos must not have cleared it since.
     */
    public static void onPausePlay() {
        if (mYMVideoPlayerStandard.backPress()) {
            return;
        }
    }

    private class TopicHolder{
        ImageView pic_area_img;
        TextView headerTitleTxt;
        TextView browseTxt;
        TextView collectTxt;
        TextView userNickTxt;
        TextView userAppendInfoTxt;
        TextView timeTxt;
        ImageView userIconIV;
        View userInfoRoot;
        View topMarginView;
        YMVideoPlayerStandard mYMVideoPlayerStandard;
    }
}
