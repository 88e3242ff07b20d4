/*
 * Binds one product comment (a ReplyBean) into a list row. A row is inflated only once, with its
 * child views cached in a ViewHolder tag, and each bind sets the row's texts, visibilities and
 * listeners from the bean. The row shows the author's avatar, nick, badges, time and floor, the
 * comment text, an optional quoted reply cut at 100 characters, the first attached picture sized
 * to the screen, and an emotion GIF. Tapping the avatar or nick opens the author's profile screen,
 * and tapping the more arrow's parent opens the reply composer. Tapping the picture either loads
 * it on demand or opens a full-screen viewer, and layout margins are chosen last from the
 * visibilities set earlier.
 */
package com.obnolio.ubaby.activity.shopmall.providers;

import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnolio.controller.utils.glide.GlideLoadConfig;
import com.obnolio.controller.utils.glide.GlideUtils;
import com.obnolio.controller.viewprovider.IViewProvider;
import com.obnolio.dayima.v2.activity.forum.DisplayImageActivity;
import com.obnolio.dayima.v2.activity.topic.util.ForumUtil;
import com.obnolio.dayima.v2.effects.BitmapEffects;
import com.obnolio.dayima.v2.model.PictureItem;
import com.obnolio.dayima.v2.model.impl.ReplyBean;
import com.obnolio.dayima.v2.util.exview.emoji.Expressions;
import com.obnolio.libcore.cache.RecyclingImageView;
import com.obnolio.libcore.cache.effect.BitmapEffect;
import com.obnolio.libcore.cache.load.ImageLoader;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.database.child.Settings;
import com.obnolio.libcore.util.Misc;
import com.obnolio.libcore.util.NetStreamUtil;
import com.obnolio.libcore.util.strings.StringsUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.shopmall.productdetail.PublishProductCommentAct;
import com.obnolio.ubaby.activity.user.LoginAndReg;

import java.util.ArrayList;

public class ProductCommentViewProvider implements IViewProvider{
    private ImageLoader imageLoader = new ImageLoader(ApplicationManager.getContext());
    /**
     * Widest a picture may be drawn: screen width less 67.2 dp, or 258 dp if that difference is
     * negative; if 67.2 dp is 202 px on a 1080-px screen, the limit is 878 px.
     */
    private int picMaxWidth = Misc.getScreenWidth() - Misc.dip2px(67.2) < 0 ? Misc.dip2px(258) : Misc.getScreenWidth() - Misc.dip2px(67.2);
    /**
     * Side of the square box used when pictures are not loaded: a third of the screen width (360
     * px on a 1080-px screen), or 320/3 dp if that third is zero.
     */
    private int defaultImgWidth = Misc.getScreenWidth() / 3 > 0 ? Misc.getScreenWidth() / 3 : Misc.dip2px(320 / 3.0);
    /**
     * Avatar load settings: a copy of GlideUtils.defConfig that crops to a circle and shows the
     * default head drawable when loading fails.
     */
    private GlideLoadConfig imgConfig = GlideLoadConfig.parseBuilder(GlideUtils.defConfig).setCropCircle(true).setErrorResId(R.drawable.forum_acquiesce_head).build();

    @Override
    public int getStateType() {
        return 2;
    }

    @Override
    public View getItemView(View convertView, LayoutInflater inflater, int position,final Object data) {
        // Only a new row is inflated and has its child views looked up; a recycled convertView
        // already carries its ViewHolder in its tag.
        if (convertView == null) {
            convertView = View.inflate(ApplicationManager.getContext(), R.layout.shop_mall_product_comment_item, null);
            ViewHolder holder = new ViewHolder();
            holder.avatar = (RecyclingImageView) convertView.findViewById(R.id.custom_reply_avatar);
            holder.content = (TextView) convertView.findViewById(R.id.tv_reply_content);
            holder.nick = (TextView) convertView.findViewById(R.id.tv_reply_nick);
            holder.host = (TextView) convertView.findViewById(R.id.tv_reply_host);
            holder.nick_v_icon = (ImageView) convertView.findViewById(R.id.nick_v_icon);
            holder.floor = (TextView) convertView.findViewById(R.id.tv_reply_floor);
            holder.contentOther = (TextView) convertView.findViewById(R.id.tv_reply_content_other);
            holder.extra = (RelativeLayout) convertView.findViewById(R.id.rl_reply_extraContent);
            holder.img = (RecyclingImageView) convertView.findViewById(R.id.custom_reply_img);
            holder.more = (ImageView) convertView.findViewById(R.id.iv_reply_more);
            holder.showMore = (TextView) convertView.findViewById(R.id.tv_reply_showMore);
            holder.time = (TextView) convertView.findViewById(R.id.tv_reply_time);
            holder.stepInfo = (TextView) convertView.findViewById(R.id.tv_user_stepinfo);
            holder.container = (RelativeLayout) convertView.findViewById(R.id.ll_reply_container);
            holder.gif = (RecyclingImageView) convertView.findViewById(R.id.custom_reply_gif);
            holder.divider = (TextView) convertView.findViewById(R.id.tv_reply_endline);
            holder.picClickText = (TextView) convertView.findViewById(R.id.reply_pic_area_txt_click);
            holder.picContainer = (RelativeLayout) convertView.findViewById(R.id.rl_pic_container);
            holder.iv_pressZan = (ImageView) convertView.findViewById(R.id.iv_user_zan);
            holder.tv_zanCount = (TextView) convertView.findViewById(R.id.zan_count);
            holder.userHonor = (TextView) convertView.findViewById(R.id.tv_reply_honor);
            convertView.setTag(holder);
        }
        if (data != null) {
            final ViewHolder holder = (ViewHolder) convertView.getTag();
            final ReplyBean reply = (ReplyBean)data;
            // is_owner is compared as the string "1"; any other value, including null, hides the
            // host badge.
            if ("1".equals(reply.is_owner)) {
                holder.host.setVisibility(View.VISIBLE);
            } else {
                holder.host.setVisibility(View.GONE);
            }
            holder.stepInfo.setText(reply.stepInfo);
            final SpannableStringBuilder spanBuilder = new SpannableStringBuilder();
            // The quote is built only when extraNick is set; with no extraNick the builder stays
            // empty, so contentOther is given empty text below and the quote block is hidden.
            if (TextUtils.isEmpty(reply.extraNick)) {
                holder.extra.setVisibility(View.GONE);
            } else {
                spanBuilder.append(reply.extraNick + ": " + reply.contentExtra);
                if (!TextUtils.isEmpty(reply.replied_emotion)) {
                    // A quoted emotion is shown as "[" followed by the text after its last colon;
                    // a quoted picture is used only when there is no emotion and becomes the fixed
                    // [图片] label.
                    spanBuilder.append("[" + reply.replied_emotion.substring(reply.replied_emotion.lastIndexOf(":") + 1, reply.replied_emotion.length()));
                } else if (reply.replied_pic.size() != 0) {
                    spanBuilder.append("[图片]");
                }
                holder.extra.setVisibility(View.VISIBLE);
            }
            // Quotes over 100 characters show the first 100 plus "..." and a show-more link whose
            // click swaps in the full builder, so a 130-character quote shows 103 characters until
            // tapped. Shorter quotes are set whole, and the link is hidden so a recycled row does
            // not keep it.
            if (spanBuilder.length() > 100) {
                final SpannableStringBuilder spanMore = new SpannableStringBuilder();
                spanMore.append(spanBuilder.subSequence(0, 100) + "...");
                holder.contentOther.setText(spanMore);
                holder.showMore.setVisibility(View.VISIBLE);
                holder.showMore.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        holder.contentOther.setText(spanBuilder);
                        holder.showMore.setVisibility(View.GONE);
                    }
                });
            } else {
                holder.contentOther.setText(spanBuilder);
                holder.showMore.setVisibility(View.GONE);
            }
            holder.nick.setText(reply.nick);
            if (!TextUtils.isEmpty(reply.content)) {
                holder.content.setVisibility(View.VISIBLE);
                holder.content.setText(reply.content);
            } else {
                holder.content.setVisibility(View.GONE);
            }
            holder.time.setText(reply.dateline);
            String floorString;
            // The floor label is the floor value followed by the topic_floor string, or empty when
            // no floor is given.
            if (TextUtils.isEmpty(reply.floor)) {
                floorString = "";
            } else {
                floorString = (reply.floor + Misc.getStrValue(R.string.topic_floor));
            }
            holder.floor.setText(floorString);
            // The tap target is the parent of the more arrow, not the arrow itself; clearing its
            // listener when isShowMore is false keeps a recycled row from opening the composer for
            // an earlier reply.
            if (!reply.isShowMore) {
                holder.more.setVisibility(View.GONE);
                ((View) holder.more.getParent()).setOnClickListener(null);
            } else {
                holder.more.setVisibility(View.VISIBLE);
                setViewClickListener((View) holder.more.getParent(),reply);
            }
            // Without an icon URL the default head is set directly instead of going through Glide.
            if (!TextUtils.isEmpty(reply.icon)) {
                GlideUtils.loadStringRes(holder.avatar, reply.icon, imgConfig, null);
            } else {
                holder.avatar.setImageResource(R.drawable.forum_acquiesce_head);
            }

            // Profile taps work only for replies with isanonymous 0. The author's uid and nick are
            // attached only when uid is non-empty and differs from the stored user_id, so tapping
            // one's own avatar opens the profile screen without them.
            holder.avatar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (reply != null && reply.isanonymous == 0) {
                        String uid = Settings.get("user_id");
                        Intent intent = new Intent();
                        intent.setAction("com.obnolio.ubaby.activity.chat.SelfZoneTabActivity");
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        if (StringsUtils.isNotEmpty(reply.uid) && !StringsUtils.equals(reply.uid, uid)) {
                            intent.putExtra("im_receiver_uid", reply.uid);
                            intent.putExtra("user_nick", reply.nick);
                        }
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        Misc.startActivity(intent);
                    }
                }
            });

            // Same profile navigation as the avatar tap above.
            holder.nick.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (reply != null && reply.isanonymous == 0) {
                        String uid = Settings.get("user_id");
                        Intent intent = new Intent();
                        intent.setAction("com.obnolio.ubaby.activity.chat.SelfZoneTabActivity");
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        if (StringsUtils.isNotEmpty(reply.uid) && !StringsUtils.equals(reply.uid, uid)) {
                            intent.putExtra("im_receiver_uid", reply.uid);
                            intent.putExtra("user_nick", reply.nick);
                        }
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        Misc.startActivity(intent);
                    }
                }
            });
            // Only the first picture is displayed, though the whole list is kept in the image's
            // tag for the full-screen viewer.
            if (reply.pictures.size() != 0) {
                holder.picContainer.setVisibility(View.VISIBLE);
                final PictureItem item = reply.pictures.get(0);
                // lp is the image's own LayoutParams object; it is changed in place here and again
                // by the click handler, which captures it.
                final RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.img.getLayoutParams();
                // When the no-picture browse setting is on and WiFi is off, the picture gets a
                // square defaultImgWidth box. Otherwise a picture at least as wide as picMaxWidth
                // is scaled to it, keeping its aspect ratio (1200×900 with a limit of 878 becomes
                // 878×658), and a narrower one keeps its own size.
                if (Settings.getBoolean("key_group_without_map_browse_mode") && !NetStreamUtil.isWifiConnected(ApplicationManager.getContext())) {
                    lp.width = defaultImgWidth;
                    lp.height = defaultImgWidth;
                } else {
                    if (item.width >= picMaxWidth) {
                        lp.width = picMaxWidth;
                        lp.height = (int) (item.height / item.width * lp.width);
                    } else {
                        lp.width = (int) item.width;
                        lp.height = (int) item.height;
                    }
                }

                holder.img.setLayoutParams(lp);
                // Same condition as above: the click-to-load text is shown over the placeholder
                // background, and any image left from a previous row is cleared.
                if (Settings.getBoolean("key_group_without_map_browse_mode") && !NetStreamUtil.isWifiConnected(ApplicationManager.getContext())) {
                    holder.picClickText.setVisibility(View.VISIBLE);
                    holder.img.setImageDrawable(null);
                    holder.img.setBackgroundDrawable(ApplicationManager.getContext().getResources().getDrawable(R.drawable.comm_icon_pic_party));
                } else {
                    holder.picClickText.setVisibility(View.GONE);
                    BitmapEffect temp = BitmapEffects.PhotoIconEffect;
                    ((BitmapEffects) temp).setFlag();
                    holder.img.setBackgroundDrawable(ApplicationManager.getContext().getResources().getDrawable(R.drawable.comm_icon_pic_party));
                    // The requested URL is the picture URL with the box size appended, such as
                    // originalPic + "@878w_658h_90q", so the request carries the computed layout
                    // size.
                    imageLoader.loadImage(item.originalPic + "@" + String.valueOf(lp.width) + "w_" + String.valueOf(lp.height) + "h_90q", holder.img, temp);
                }

                // The tag carries the full picture list to the click handler.
                holder.img.setTag(reply.pictures);
                holder.img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The visibility of the click-to-load text decides the mode. While it is
                        // visible, a tap hides it, sizes the box like the normal path and loads
                        // the picture in place; once it is hidden, a tap opens
                        // DisplayImageActivity on the list at index 0.
                        if(((RelativeLayout)(view.getParent())).findViewById(R.id.reply_pic_area_txt_click).getVisibility() == View.VISIBLE){
                            holder.picClickText.setVisibility(View.GONE);
                            if (item.width >= picMaxWidth) {
                                lp.width = picMaxWidth;
                                lp.height = (int) (item.height / item.width * lp.width);
                            } else {
                                lp.width = (int) item.width;
                                lp.height = (int) item.height;
                            }
                            holder.img.setLayoutParams(lp);
                            BitmapEffect temp = BitmapEffects.PhotoIconEffect;
                            ((BitmapEffects) temp).setFlag();
                            holder.img.setBackgroundDrawable(ApplicationManager.getContext().getResources().getDrawable(R.drawable.comm_icon_pic_party));
                            imageLoader.loadImage(item.originalPic + "@" + String.valueOf(lp.width) + "w_" + String.valueOf(lp.height) + "h_90q", holder.img, temp);
                        }else{
                            Intent intent = new Intent(ApplicationManager.getInstance(), DisplayImageActivity.class);
                            intent.putExtra("image_url_array", (ArrayList<PictureItem>) (view.getTag()));
                            intent.putExtra("image_list_index", 0);
                            Misc.startActivity(intent);
                        }
                    }
                });
            } else {
                holder.picContainer.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(reply.emotion)) {
                holder.gif.setVisibility(View.VISIBLE);
                // The GIF name is the text after the last colon of emotion with its final
                // character dropped, passed through Expressions.nameToGif; when that yields no
                // name, the reply prompt drawable is shown instead.
                String gifName = Expressions.nameToGif(reply.emotion.substring(reply.emotion.lastIndexOf(":") + 1, reply.emotion.length() - 1));
                if (!TextUtils.isEmpty(gifName)) {
                    BitmapEffect temp = BitmapEffects.PhotoIconEffect;
                    ((BitmapEffects) temp).setFlag();
                    holder.img.setBackgroundDrawable(ApplicationManager.getContext().getResources().getDrawable(R.drawable.comm_icon_pic_party));
                    imageLoader.loadImage(gifName, holder.gif, BitmapEffects.PhotoIconEffect);
                } else {
                    holder.gif.setImageResource(R.drawable.forum_topic_reply_prompt);
                }
            } else {
                holder.gif.setVisibility(View.GONE);
            }
            // Margins are set after the picture, GIF and quote visibilities because they are read
            // back here. The quote sits flush at the top when neither picture nor GIF shows, and
            // 28/3 dp below them otherwise.
            if (holder.extra.getVisibility() == View.VISIBLE) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.extra.getLayoutParams();
                if (holder.picContainer.getVisibility() != View.VISIBLE && holder.gif.getVisibility() != View.VISIBLE) {
                    lp.topMargin = 0;
                } else {
                    lp.topMargin = Misc.dip2px(28 / 3.0);
                }
                holder.extra.setLayoutParams(lp);
            }
            // The divider gets a 4 dp top margin when the row has no picture, GIF or quote, and
            // 40/3 dp when any of them shows.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.divider.getLayoutParams();
            if (holder.picContainer.getVisibility() != View.VISIBLE && holder.gif.getVisibility() != View.VISIBLE && holder.extra.getVisibility() != View.VISIBLE) {
                lp.topMargin = Misc.dip2px(4f);
            } else {
                lp.topMargin = Misc.dip2px(40 / 3.0);
            }
            holder.divider.setLayoutParams(lp);
            // Only an honor value of "GL" shows the label; otherwise it is INVISIBLE, so it still
            // takes its layout space.
            if (reply.userHonor.equals("GL")) {
                holder.userHonor.setVisibility(View.VISIBLE);
            } else {
                holder.userHonor.setVisibility(View.INVISIBLE);
            }
        }
        return convertView;
    }

    /**
     * Makes the view open the reply composer for this reply, or the login screen when
     * ForumUtil.isAnonymouse() is true. The composer gets the reply's group_id as topic_id, its
     * nick and id, and is_in_group true, and it is started for a result with request code 1912.
     */
    private void setViewClickListener(View view, final ReplyBean reply) {
        view.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (ForumUtil.isAnonymouse()) {
                    Intent intent = new Intent(ApplicationManager.getContext(), LoginAndReg.class);
                    Misc.startActivity(intent);
                } else {
                    Intent intent = new Intent(ApplicationManager.getContext(), PublishProductCommentAct.class);
                    intent.putExtra("topic_id", reply.group_id);
                    intent.putExtra("reply_who", reply.nick);
                    intent.putExtra("reply_id", reply.id);
                    intent.putExtra("is_in_group", true);
                    Misc.startActivityForResult(intent,1912);
                }
            }
        });
    }

    private ReplyBean createNewReply() {
        return new ReplyBean();
    }

    /**
     * Holds the row's child views, looked up once at inflation and stored as the row's tag so
     * later binds skip findViewById.
     */
    public class ViewHolder {
        RecyclingImageView avatar, img, gif;
        TextView content, nick, time, floor, host, tv_zanCount, showMore, contentOther, divider, picClickText,
                stepInfo, userHonor;
        ImageView more, nick_v_icon, iv_pressZan;
        RelativeLayout container, extra, picContainer;
    }
}
