/*
 * Builds and binds one list row for a product comment from a ReplyBean. The row shows the author's
 * avatar and nick, owner tag, floor and time, the body text and an optional quoted reply cut to
 * 100 characters. It can also show the first attached picture, an emotion image and an honor
 * badge. getView inflates a row once and keeps its children in a ViewHolder stored as the row's
 * tag. Each call then resets every part's visibility and listeners from the bean, because rows are
 * reused for other beans. Picture boxes follow the screen-based limits computed in the
 * constructor. Taps open the author's zone page, the picture viewer or, through
 * setReplyClickListener, the comment composer, sending users with no nick to login first.
 */
package com.obnolio.ubaby.activity.shopmall.adapter;

import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.controller.utils.glide.GlideImageLoader;
import com.obnolio.controller.utils.glide.ImageRequestOptions;
import com.obnolio.dayima.v2.activity.forum.DisplayImageActivity;
import com.obnolio.dayima.v2.activity.topic.util.PostUtil;
import com.obnolio.dayima.v2.iconeffect.IconEffect;
import com.obnolio.dayima.v2.model.PictureItem;
import com.obnolio.dayima.v2.model.impl.ReplyBean;
import com.obnolio.dayima.v2.util.exview.emoji.EmojiMap;
import com.obnolio.libcore.cache.RecyclingImageView;
import com.obnolio.libcore.cache.image.ImageLoader;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.NetworkUtils;
import com.obnolio.libcore.util.text.StringUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.shopmall.productdetail.PublishProductCommentAct;
import com.obnolio.ubaby.activity.user.LoginAndReg;

import java.util.ArrayList;

public class ProductCommentAdapter implements ItemProvider {

    /**
     * Loads comment pictures and emotion images; avatars are loaded through GlideImageLoader
     * instead.
     */
    private ImageLoader imageLoader;

    private int maxPictureWidth;
    private int maxPictureHeight;

    /**
     * The default Glide options with circle crop and the default head drawable as placeholder,
     * built once for each provider instance.
     */
    private ImageRequestOptions avatarOptions = ImageRequestOptions.toBuilder(GlideImageLoader.defaultOptions).circleCrop(true).placeholder(R.drawable.forum_acquiesce_head).build();

    public ProductCommentAdapter() {

        imageLoader = new ImageLoader(ApplicationManager.getContext());
        // The width cap for a picture is the screen width minus 67.2dp, or 258dp when that
        // difference is negative.
        maxPictureWidth = (MiscUtils.getScreenWidth() - MiscUtils.dpToPx(67.2D) < 0) ? MiscUtils.dpToPx(258.0F) : MiscUtils.getScreenWidth() - MiscUtils.dpToPx(67.2D);
        // In low-data mode the picture box is a square with this side, a third of the screen
        // width, so 1080px gives 360px. If that third is not positive, 106.67dp is used.
        maxPictureHeight = (MiscUtils.getScreenWidth() / 3 > 0) ? MiscUtils.getScreenWidth() / 3 : MiscUtils.dpToPx(106.666666667D);
    }

    /**
     * Reports the fixed type id 2 for every row this provider builds.
     */
    @Override
    public int getViewType() {
        return 2;
    }


    /**
     * When o is null the row, whether fresh or recycled, is returned without any binding.
     */
    @Override
    public View getView(View view, LayoutInflater layoutInflater, int i, Object o) {

        // Only a missing row is inflated. A recycled row reuses the ViewHolder in its tag, so the
        // passed view must be one built by this method.
        if (view == null) {
            View convertView = View.inflate(ApplicationManager.getContext(), R.layout.shop_mall_product_comment_item, null);
            ViewHolder holder = new ViewHolder();
            holder.avatar = (RecyclingImageView) convertView.findViewById(R.id.custom_reply_avatar);
            holder.content = (TextView) convertView.findViewById(R.id.tv_reply_content);
            holder.nick = (TextView) convertView.findViewById(R.id.tv_reply_nick);
            holder.hostTag = (TextView) convertView.findViewById(R.id.tv_reply_host);
            holder.vipIcon = (ImageView) convertView.findViewById(R.id.nick_v_icon);
            holder.floor = (TextView) convertView.findViewById(R.id.tv_reply_floor);
            holder.contentOther = (TextView) convertView.findViewById(R.id.tv_reply_content_other);
            holder.extraContent = (RelativeLayout) convertView.findViewById(R.id.rl_reply_extraContent);
            holder.picture = (RecyclingImageView) convertView.findViewById(R.id.custom_reply_img);
            holder.moreIcon = (ImageView) convertView.findViewById(R.id.iv_reply_more);
            holder.showMore = (TextView) convertView.findViewById(R.id.tv_reply_showMore);
            holder.time = (TextView) convertView.findViewById(R.id.tv_reply_time);
            holder.stepInfo = (TextView) convertView.findViewById(R.id.tv_user_stepinfo);
            holder.container = (RelativeLayout) convertView.findViewById(R.id.ll_reply_container);
            holder.gifImage = (RecyclingImageView) convertView.findViewById(R.id.custom_reply_gif);
            holder.endLine = (TextView) convertView.findViewById(R.id.tv_reply_endline);
            holder.picAreaText = (TextView) convertView.findViewById(R.id.reply_pic_area_txt_click);
            holder.picContainer = (RelativeLayout) convertView.findViewById(R.id.rl_pic_container);
            holder.zanIcon = (ImageView) convertView.findViewById(R.id.iv_user_zan);
            holder.zanCount = (TextView) convertView.findViewById(R.id.zan_count);
            holder.honor = (TextView) convertView.findViewById(R.id.tv_reply_honor);
            convertView.setTag(holder);
            view = convertView;
        }
        if (o != null) {
            ViewHolder holder = (ViewHolder) view.getTag();
            // o must be a ReplyBean; any other type throws ClassCastException.
            final ReplyBean bean = (ReplyBean) o;
            // Each part below is set both to shown and to hidden because a reused row may still
            // show the previous bean's state. A new field must be reset the same way.
            if ("1".equals(bean.is_owner)) {
                holder.hostTag.setVisibility(View.VISIBLE);
            } else {
                holder.hostTag.setVisibility(View.GONE);
            }

            holder.stepInfo.setText(bean.stepInfo);

            // Holds the quoted reply. It stays empty when extraNick is empty, so the length check
            // below then sets empty text and hides showMore.
            final SpannableStringBuilder contentBuilder = new SpannableStringBuilder();
            if (TextUtils.isEmpty(bean.extraNick)) {
                holder.extraContent.setVisibility(View.GONE);
            } else {
                contentBuilder.append(bean.extraNick + ": "
                        + bean.contentExtra);
                if (!TextUtils.isEmpty(bean.replied_emotion)) {
                    // Appends "[" plus everything after the last ':' of replied_emotion, so "a:b]"
                    // gives "[b]". With no ':', lastIndexOf returns -1 and the whole value is
                    // appended.
                    contentBuilder.append("["
                            + bean.replied_emotion.substring(
                            bean.replied_emotion.lastIndexOf(":") + 1,
                            bean.replied_emotion.length()));
                } else if (bean.replied_pic.size() != 0) {
                    // Reached only when there is no quoted emotion. A quoted picture adds this
                    // text marker, and replied_pic must not be null for the size check.
                    contentBuilder.append("[图片]");
                }
                holder.extraContent.setVisibility(View.VISIBLE);
            }
            // A 130-character quote shows its first 100 characters plus "..." and a showMore link.
            // Tapping the link puts in the full builder and hides the link.
            if (contentBuilder.length() > 100) {
                SpannableStringBuilder newBuilder = new SpannableStringBuilder();
                newBuilder.append(contentBuilder.subSequence(0, 100) + "...");
                holder.contentOther.setText(newBuilder);
                holder.showMore.setVisibility(View.VISIBLE);
                holder.showMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        holder.contentOther.setText(contentBuilder);
                        holder.showMore.setVisibility(View.GONE);
                    }
                });
            } else {
                holder.contentOther.setText(contentBuilder);
                holder.showMore.setVisibility(View.GONE);

            }

            holder.nick.setText(bean.nick);

            if (!TextUtils.isEmpty(bean.content)) {
                holder.content.setVisibility(View.VISIBLE);
                holder.content.setText(bean.content);
            } else {
                holder.content.setVisibility(View.GONE);
            }

            holder.time.setText(bean.dateline);
            String sfloor = "";
            // An empty floor gives no text; otherwise the floor value is followed by the
            // topic_floor string resource.
            if (TextUtils.isEmpty(bean.floor)) {
                sfloor = "";
            } else {
                sfloor = bean.floor
                        + MiscUtils.getStringResource(R.string.topic_floor);
            }

            holder.floor.setText(sfloor);

            // The tap target is the more icon's parent. It is cleared when isShowMore is false so
            // a reused row does not keep an action bound to an earlier bean.
            if (!bean.isShowMore) {
                holder.moreIcon.setVisibility(View.GONE);
                ((View) holder.moreIcon.getParent()).setOnClickListener(null);
            } else {
                holder.moreIcon.setVisibility(View.VISIBLE);
                setReplyClickListener((View) holder.moreIcon.getParent(), bean);
            }

            // Without an icon URL the default head drawable is set directly, replacing whatever
            // the reused row showed.
            if (!TextUtils.isEmpty(bean.icon)) {
                GlideImageLoader.load(holder.avatar, bean.icon, avatarOptions, null);
            } else {
                holder.avatar.setImageResource(R.drawable.forum_acquiesce_head);
            }
            // 头像
            holder.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only non-anonymous authors open the zone page. The uid and nick extras are
                    // added only when uid is set and differs from the stored user_id, so the
                    // user's own avatar opens the page without them.
                    if (bean != null && bean.isanonymous == 0) {
                        String user_id = PrefsHelper.getString("user_id");
                        Intent intent = new Intent();
                        intent.setAction("com.obnolio.ubaby.activity.chat.SelfZoneTabActivity");
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        if (StringUtils.isNotEmpty(bean.uid) && !StringUtils.equalsSafe(bean.uid, user_id)) {
                            intent.putExtra("im_receiver_uid", bean.uid);
                            intent.putExtra("user_nick", bean.nick);
                        }
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        MiscUtils.startNewTask(intent);
                    }
                }
            });
            // 昵称
            holder.nick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Behaves the same as the avatar tap above.
                    if (bean != null && bean.isanonymous == 0) {
                        String user_id = PrefsHelper.getString("user_id");
                        Intent intent = new Intent();
                        intent.setAction("com.obnolio.ubaby.activity.chat.SelfZoneTabActivity");
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        if (StringUtils.isNotEmpty(bean.uid) && !StringUtils.equalsSafe(bean.uid, user_id)) {
                            intent.putExtra("im_receiver_uid", bean.uid);
                            intent.putExtra("user_nick", bean.nick);
                        }
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        MiscUtils.startNewTask(intent);
                    }
                }
            });
            // Only the first entry is shown, and pictures must not be null.
            if (bean.pictures.size() != 0) {
                holder.picContainer.setVisibility(View.VISIBLE);
                final PictureItem item = bean.pictures.get(0);
                final RelativeLayout.LayoutParams picParams = (RelativeLayout.LayoutParams) holder.picture.getLayoutParams();
                // Low-data mode means the browse-mode preference is on and Wi-Fi is not connected.
                // The box is then a maxPictureHeight square.
                if (PrefsHelper.getBoolean("key_group_without_map_browse_mode") && !NetworkUtils.isWifiConnected(ApplicationManager.getContext())) {
                    picParams.width = maxPictureHeight;
                    picParams.height = maxPictureHeight;
                } else {
                    // Pictures at least maxPictureWidth wide are narrowed to it, with height set
                    // to item.height / item.width times that width. Narrower pictures keep their
                    // own size, and height is never capped.
                    if (item.width >= maxPictureWidth) {
                        picParams.width = maxPictureWidth;
                        picParams.height = (int) ((item.height / item.width) * picParams.width);
                    } else {
                        picParams.width = (int) item.width;
                        picParams.height = (int) item.height;
                    }
                }


                // picParams is the picture's own LayoutParams object, and the click listener below
                // changes it again.
                holder.picture.setLayoutParams(picParams);
                // Same low-data check as above: only a placeholder background and the tap hint are
                // shown, and nothing is fetched.
                if (PrefsHelper.getBoolean("key_group_without_map_browse_mode") && !NetworkUtils.isWifiConnected(ApplicationManager.getContext())) {
                    holder.picAreaText.setVisibility(View.VISIBLE);
                    holder.picture.setImageDrawable(null);
                    holder.picture.setBackgroundDrawable(ApplicationManager.getContext().getResources().getDrawable(R.drawable.comm_icon_pic_party));

                } else {
                    holder.picAreaText.setVisibility(View.GONE);
                    // PhotoIconEffect is reached through a static field, so its state is reset
                    // before each load.
                    IconEffect iconEffect = IconEffect.PhotoIconEffect;
                    iconEffect.resetState();
                    holder.picture.setBackgroundDrawable(ApplicationManager.getContext().getResources().getDrawable(R.drawable.comm_icon_pic_party));
                    // The request is originalPic followed by "@", width, "w_", height and "h_90q",
                    // so a 300 by 200 box asks for originalPic@300w_200h_90q.
                    imageLoader.displayImage(item.originalPic + "@" + String.valueOf(picParams.width) + "w_" + String.valueOf(picParams.height) + "h_90q", holder.picture, iconEffect);

                }

                // The tag carries the whole picture list for the viewer, and the cast on tap needs
                // it to be an ArrayList.
                holder.picture.setTag(bean.pictures);
                holder.picture.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A visible hint means the placeholder is showing. The first tap sizes and
                        // loads the real picture and hides the hint, and only a later tap opens
                        // DisplayImageActivity at index 0.
                        if (((RelativeLayout) v.getParent()).findViewById(R.id.reply_pic_area_txt_click).getVisibility() == View.VISIBLE) {
                            holder.picAreaText.setVisibility(View.GONE);

                            if (item.width >= maxPictureWidth) {
                                picParams.width = maxPictureWidth;
                                picParams.height = (int) ((item.height / item.width) * picParams.width);
                            } else {
                                picParams.width = (int) item.width;
                                picParams.height = (int) item.height;
                            }

                            holder.picture.setLayoutParams(picParams);

                            IconEffect iconEffect = IconEffect.PhotoIconEffect;
                            iconEffect.resetState();
                            holder.picture.setBackgroundDrawable(ApplicationManager.getContext().getResources().getDrawable(R.drawable.comm_icon_pic_party));

                            imageLoader.displayImage(item.originalPic + "@" + String.valueOf(picParams.width) + "w_" + String.valueOf(picParams.height) + "h_90q", holder.picture, iconEffect);
                        } else {
                            Intent intent = new Intent(ApplicationManager.getInstance(), DisplayImageActivity.class);
                            intent.putExtra("image_url_array", (ArrayList<PictureItem>) v.getTag());
                            intent.putExtra("image_list_index", 0);
                            MiscUtils.startNewTask(intent);
                        }
                    }
                });
            } else {
                holder.picContainer.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(bean.emotion)) {
                holder.gifImage.setVisibility(View.VISIBLE);
                // Looks up the text between the last ':' and the final character, so "a:b]" gives
                // "b". The last ':' must not be the final character, or substring throws.
                String replyback = EmojiMap.getFaceFile(bean.emotion.substring(bean.emotion.lastIndexOf(":") + 1,
                        bean.emotion.length() - 1));

                // If EmojiMap has no file for the name, the gif view shows the reply prompt
                // drawable instead.
                if (!TextUtils.isEmpty(replyback)) {
                    IconEffect.PhotoIconEffect.resetState();
                    holder.picture.setBackgroundDrawable(ApplicationManager.getContext().getResources().getDrawable(R.drawable.comm_icon_pic_party));
                    imageLoader.displayImage(replyback, holder.gifImage, IconEffect.PhotoIconEffect);
                } else {
                    holder.gifImage.setImageResource(R.drawable.forum_topic_reply_prompt);
                }
            } else {
                holder.gifImage.setVisibility(View.GONE);
            }
            // Margins are set last because they depend on the visibility chosen above. The quote
            // gets 9.33dp above it only when a picture or emotion image shows.
            if (holder.extraContent.getVisibility() == View.VISIBLE) {


                // The cast requires extraContent to sit inside a LinearLayout.
                LinearLayout.LayoutParams setting = (LinearLayout.LayoutParams) holder.extraContent
                        .getLayoutParams();

                if (holder.picContainer.getVisibility() == View.VISIBLE
                        || holder.gifImage.getVisibility() == View.VISIBLE) {
                    setting.topMargin = MiscUtils.dpToPx(9.333333333D);
                } else {
                    setting.topMargin = 0;
                }
                holder.extraContent.setLayoutParams(setting);

            }


            // The end line gets 13.33dp above it when a picture, emotion image or quote is shown,
            // otherwise 4dp. Its parent must be a RelativeLayout.
            RelativeLayout.LayoutParams truth_params = (RelativeLayout.LayoutParams) holder.endLine.getLayoutParams();
            if (holder.picContainer.getVisibility() == View.VISIBLE
                    || holder.gifImage.getVisibility() == View.VISIBLE
                    || holder.extraContent.getVisibility() == View.VISIBLE
                    ) {
                truth_params.topMargin = MiscUtils.dpToPx(13.333333333D);
            } else {
                truth_params.topMargin = MiscUtils.dpToPx(4.0F);
            }
            holder.endLine.setLayoutParams(truth_params);




            // userHonor must not be null. Only "GL" shows the badge, and INVISIBLE keeps the
            // badge's space in every other case.
            if(bean.userHonor.equals("GL")){
                holder.honor.setVisibility(View.VISIBLE);
            }else {
                holder.honor.setVisibility(View.INVISIBLE);
            }

        }
        return view;
    }

    /**
     * Children of one inflated row, looked up once and then read back from the row's tag on reuse.
     */
    public class ViewHolder
    {
        RecyclingImageView avatar;
        TextView nick;
        ImageView vipIcon;
        TextView hostTag;
        TextView floor;
        TextView time;
        TextView contentOther;
        TextView showMore;
        RelativeLayout extraContent;
        TextView content;
        RelativeLayout picContainer;// 真实显示的图片的根布局
        RecyclingImageView picture;
        ImageView zanIcon;
        TextView zanCount;
        RelativeLayout container;
        RecyclingImageView gifImage;
        ImageView moreIcon;
        TextView stepInfo;// 杯数，孕期等信息
        TextView endLine;// 末尾的那条白色划线
        TextView picAreaText;// 点击查看图片区域
        TextView honor;//荣誉
    }

    /**
     * If PostUtil.isNickEmpty() is true, the tap opens LoginAndReg. Otherwise it opens
     * PublishProductCommentAct with the reply's group_id as topic_id, its nick and id, and
     * is_in_group set to true, started for result with request code 1912.
     */
    private void setReplyClickListener(View view, final ReplyBean reply) {
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (PostUtil.isNickEmpty()) {
                    Intent intent = new Intent(ApplicationManager.getContext(), LoginAndReg.class);
                    MiscUtils.startNewTask(intent);

                } else {
                    Intent intent = new Intent(ApplicationManager.getContext(), PublishProductCommentAct.class);
                    intent.putExtra("topic_id", reply.group_id);
                    intent.putExtra("reply_who", reply.nick);
                    intent.putExtra("reply_id", reply.id);
                    intent.putExtra("is_in_group", true);
                    MiscUtils.startActivityForResultSafe(intent, 1912);
                }
            }
        });
    }

}
