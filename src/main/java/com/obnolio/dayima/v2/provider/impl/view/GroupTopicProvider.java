/*
 * Renders one forum topic row in a list and picks a binding path from the topic's settop value. A
 * value of "0" or empty gets the full header, badges, content and thumbnail grid. A value of "1"
 * goes through bindTopTopic, which ends in the same details-then-pictures binding. A value of "2"
 * shows only the title. getView inflates each row once, caches its views in a TopicViewHolder
 * stored as the view's tag, and every bind resets the fields it handles because rows are recycled.
 * Thumbnails come from a nested PictureAdapter, which shares this provider's imageLoader and
 * imageSize.
 */
package com.obnolio.dayima.v2.provider.impl.view;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.controller.utils.AppResources;
import com.obnolio.controller.utils.glide.GlideImageLoader;
import com.obnolio.dayima.v2.R;
import com.obnolio.dayima.v2.activity.Base;
import com.obnolio.dayima.v2.iconeffect.IconEffect;
import com.obnolio.dayima.v2.model.PictureItem;
import com.obnolio.dayima.v2.model.impl.TopicBean;
import com.obnolio.dayima.v2.provider.BaseProvider;
import com.obnolio.dayima.v2.view.forum.AddImgGridView;
import com.obnolio.libcore.cache.RecyclingImageView;
import com.obnolio.libcore.cache.image.ImageLoader;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.NetworkUtils;
import com.obnolio.libcore.util.text.LinkBuilder;
import com.obnolio.libcore.util.text.StringUtils;

import java.util.ArrayList;

public class GroupTopicProvider implements ItemProvider {


    /**
     * Side length of one square thumbnail in pixels. It is the screen width minus three dp margins
     * (about 21.3, 25.3 and 24 dp), split four ways so that four cells fit in a row. For example,
     * on a 1080 px screen at density 3 that is roughly (1080 - 64 - 76 - 72) / 4 = 217 px. The
     * value is computed once for each provider instance.
     */
    private int imageSize = (MiscUtils.getScreenWidth() - MiscUtils.dpToPx(21.33333333333334) - MiscUtils.dpToPx(25.333333334) - MiscUtils.dpToPx(24.0F)) / 4;

    /**
     * Loads both the avatar and the grid thumbnails. It is created in the constructor from the
     * application context.
     */
    private ImageLoader imageLoader;

    /**
     * Views looked up once per inflated row, so later binds skip findViewById. The holder is kept
     * as the row's tag.
     */
    private class TopicViewHolder {
        public TextView vipNickText;

        TextView authDesc;
        RecyclingImageView headIcon;
        TextView groupTitle;
        TextView senderName;//普通用户

        TextView anonSenderName;//匿名用户

        TextView postTime;

        TextView repliesCount;
        TextView titleText;
        TextView browseCount;

        TextView contentText;
        AddImgGridView picGrid;

        // 置顶推广精华
        RelativeLayout infoRoot, iconRoot;
        // 分割带
        TextView dividerSquare;

        // icon区域
        TextView promoteIcon, topLabel, docIcon, essenceIcon, eventIcon;

        // 间隔线
        View itemLine;
        // 间隔线
        View itemLine2;
        // 间隔线
        View itemLine3;
        // 底部padding
        View bottomRoot;

        // 等级图标
        ImageView levelIcon;

        // 等级边框图
        ImageView levelFrameIcon;

        // 等级边框容器
        View iconFrameView;

        RelativeLayout userInfoLayout;

        String emptyText = "";
    }

    /**
     * Per-cell views for the thumbnail grid, stored as the cell's tag by PictureAdapter.getView.
     */
    private class PictureViewHolder {
        RecyclingImageView image;
        TextView countText;
        RelativeLayout root;
    }

    public GroupTopicProvider() {
        imageLoader = new ImageLoader(ApplicationManager.getContext());
    }

    /**
     * Order matters here: bindTopicDetails makes the content text visible when it is non-empty,
     * and bindPictures then hides it again whenever the grid is shown.
     */
    private void bindTopic(TopicViewHolder viewHolder, final TopicBean bean) {
        if (viewHolder != null) {
            bindTopicDetails(viewHolder, bean);
            bindPictures(viewHolder, bean);
        }
    }

    /**
     * Notice rows hide the grid, the content, the info row and the badge row, and set only the
     * title.
     */
    private void bindNoticeTopic(TopicViewHolder viewHolder, final TopicBean bean, Drawable drawable) {
        if (viewHolder != null) {
            viewHolder.picGrid.setVisibility(View.GONE);
            viewHolder.picGrid.setVisibility(View.GONE);
            viewHolder.contentText.setVisibility(View.GONE);
            viewHolder.infoRoot.setVisibility(View.GONE);
            viewHolder.iconRoot.setVisibility(View.GONE);
            viewHolder.titleText.setText(bean.title);
        }
    }

    /**
     * Hides the badge row, then runs the same binding as bindTopic. bindTopicDetails then decides
     * that row's visibility again from the bean's flags.
     */
    private void bindTopTopic(TopicViewHolder viewHolder, final TopicBean bean, Drawable drawable) {
        if (viewHolder != null) {
            viewHolder.iconRoot.setVisibility(View.GONE);
            bindTopicDetails(viewHolder, bean);
            bindPictures(viewHolder, bean);
        }
    }

    /**
     * Sets every header, badge, counter and text field for an ordinary or pinned topic, so a
     * recycled row shows nothing from its previous topic in these fields.
     */
    private void bindTopicDetails(TopicViewHolder viewHolder, final TopicBean bean) {
        if (viewHolder != null) {
            if (!TextUtils.isEmpty(bean.user_icon)) {
                // Requests the avatar sized to 50 dp square; with no icon URL, the else branch
                // shows the bitmap that IconEffect supplies.
                String headUrl = LinkBuilder.buildPageUrl(bean.user_icon, MiscUtils.dpToPx(50.0F), MiscUtils.dpToPx(50.0F), 90);
                imageLoader.displayImage(headUrl, viewHolder.headIcon, IconEffect.EMMessageIconEffect);
            } else {
                viewHolder.headIcon.setImageDrawable(new BitmapDrawable(IconEffect.EMMessageIconEffect.getBitmap()));
            }
            // The click listener is attached on every bind so that it captures the current bean
            // instead of the one from the row's previous use.
            bindAvatarClick(viewHolder,bean);

            String authInfo = bean.auth_info;
            if (!TextUtils.isEmpty(authInfo)) {

                // Shows auth_info only when is_show_auth trims to "1", and otherwise shows
                // step_info. is_show_auth must be non-null whenever auth_info is non-empty, or
                // trim() throws.
                if ("1".equals(bean.is_show_auth.trim())) {
                    viewHolder.authDesc.setText(bean.auth_info);
                } else {
                    viewHolder.authDesc.setText(bean.step_info);
                }
                viewHolder.levelIcon.setVisibility(authInfo.length() > 0 ? View.VISIBLE : View.GONE);
            } else {
                viewHolder.authDesc.setText(bean.step_info);
                viewHolder.levelIcon.setVisibility(View.GONE);
            }

            // The whole user block is hidden when there is no nickname or when userGroupId is 100.
            // The same id also switches the group icon further down.
            if (TextUtils.isEmpty(bean.nick) || 100 == bean.userGroupId) {
                viewHolder.userInfoLayout.setVisibility(View.GONE);
            } else {
                viewHolder.userInfoLayout.setVisibility(View.VISIBLE);
                // Anonymous posters show their nick only in anonSenderName, with the normal name,
                // auth text and VIP name hidden. Taps on their avatar are also ignored in
                // bindAvatarClick.
                if (1 == bean.isanonymous) {//用户昵称
                    viewHolder.senderName.setVisibility(View.GONE);
                    viewHolder.authDesc.setVisibility(View.GONE);
                    viewHolder.anonSenderName.setVisibility(View.VISIBLE);
                    viewHolder.anonSenderName.setText(bean.nick);
                    viewHolder.vipNickText.setVisibility(View.GONE);
                } else {
                    viewHolder.senderName.setVisibility(View.VISIBLE);
                    viewHolder.authDesc.setVisibility(View.VISIBLE);

                    viewHolder.anonSenderName.setVisibility(View.GONE);

                    if (bean.isVip) {
                        viewHolder.vipNickText.setVisibility(View.VISIBLE);
                        viewHolder.vipNickText.setText(bean.nick);
                        // A VIP nick is shown in vipNickText, and senderName is blanked so the
                        // name does not appear twice.
                        viewHolder.senderName.setText("");
                    } else {
                        viewHolder.vipNickText.setVisibility(View.GONE);
                        viewHolder.senderName.setText(bean.nick);//用户名
                    }
                }
                viewHolder.senderName.setMaxWidth(MiscUtils.dpToPx(150.0F));

                // The level frame appears only when a frame URL is present. The URL is built for a
                // 31×21 dp image with the file's simple name as suffix and is loaded through
                // Glide.
                if (TextUtils.isEmpty(bean.userFrameIconUrl)) {
                    viewHolder.iconFrameView.setVisibility(View.GONE);
                } else {
                    viewHolder.iconFrameView.setVisibility(View.VISIBLE);
                    String imageName = StringUtils.getSimpleName(bean.userFrameIconUrl);
                    String url = LinkBuilder.buildPageUrlWithSuffix(bean.userFrameIconUrl, MiscUtils.dpToPx(31.0F), MiscUtils.dpToPx(21.0F), 100, imageName);
                    GlideImageLoader.load(viewHolder.levelFrameIcon, url, null, null);
                }
            }

            // Forced visible on every bind because bindNoticeTopic hides both views, and a
            // recycled notice row may land here.
            viewHolder.infoRoot.setVisibility(View.VISIBLE);
            viewHolder.contentText.setVisibility(View.VISIBLE);
            // The badge row shows when at least one of the four flags is set, and each badge is
            // then toggled on its own. isTop drives promoteIcon, while topLabel gets the category
            // text set below.
            if (!bean.ismedical && !bean.isessence && !bean.isevent && !bean.isTop) {
                viewHolder.iconRoot.setVisibility(View.GONE);
            } else {
                viewHolder.iconRoot.setVisibility(View.VISIBLE);
                if (bean.ismedical) {
                    viewHolder.docIcon.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.docIcon.setVisibility(View.GONE);
                }
                if (bean.isessence) {
                    viewHolder.essenceIcon.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.essenceIcon.setVisibility(View.GONE);
                }

                if (bean.isevent) {
                    viewHolder.eventIcon.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.eventIcon.setVisibility(View.GONE);
                }

                // 置顶
                if (bean.isTop) {
                    viewHolder.promoteIcon.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.promoteIcon.setVisibility(View.GONE);
                }
            }

            if (TextUtils.isEmpty(bean.groupTitle)) {
                viewHolder.groupTitle.setVisibility(View.GONE);
            } else {
                viewHolder.groupTitle.setVisibility(View.VISIBLE);
                Drawable drawable = AppResources.getDrawable(R.drawable.community_group);
                if (100 == bean.userGroupId) {
                    drawable = AppResources.getDrawable(R.drawable.community_user);
                }

                // setCompoundDrawables uses the drawable's current bounds, so they are set from
                // its minimum size first. Without them the icon would draw at zero size.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                viewHolder.groupTitle.setCompoundDrawables(drawable, null, null, null);
                viewHolder.groupTitle.setText(bean.groupTitle);
            }

            // 是否显示分割带
            if (!bean.showDivid) {
                viewHolder.dividerSquare.setVisibility(View.GONE);
                viewHolder.itemLine.setVisibility(View.GONE);
            } else {
                viewHolder.dividerSquare.setVisibility(View.VISIBLE);
                viewHolder.itemLine.setVisibility(View.VISIBLE);
                if (bean.bgColor > 0) {
                    viewHolder.dividerSquare.setBackgroundColor(Color.WHITE);
                }
            }
            viewHolder.contentText.setText(bean.content);

            // Overwrites the plain text set just above and decides visibility from whether the
            // content is empty.
            setHtmlText(viewHolder.contentText, bean.isOnWhitelist, bean.content);

            TextView timeText = viewHolder.postTime;
            if (TextUtils.isEmpty(bean.dateline)) {
                timeText.setVisibility(View.GONE);
            } else {
                timeText.setVisibility(View.VISIBLE);
                // Only reached with a non-empty dateline; BaseProvider.formatTimeAgo turns it and
                // the timestamp into the relative time text.
                String msgTime = BaseProvider.formatTimeAgo(bean.dateline, bean.timestamp);
                timeText.setText(msgTime);
            }

            // Reply and view counts are shown exactly as the bean's strings and are hidden when
            // empty.
            if (StringUtils.isEmpty((CharSequence) bean.replynum)) {
                viewHolder.repliesCount.setVisibility(View.GONE);
            } else {
                viewHolder.repliesCount.setVisibility(View.VISIBLE);
                viewHolder.repliesCount.setText(bean.replynum);
            }

            if (StringUtils.isEmpty((CharSequence) bean.viewnum)) {
                viewHolder.browseCount.setVisibility(View.GONE);
            } else {
                viewHolder.browseCount.setVisibility(View.VISIBLE);
                viewHolder.browseCount.setText(bean.viewnum);
            }

            // A non-numeric or missing category id falls back to 0. Only 6, 7 and 11 map to a
            // label; 0, 8 and any other id clear it. For example, "7" gives the experience label
            // and "abc" gives an empty label.
            int cid = MiscUtils.parseIntOr(bean.topicCategoryId, 0);
            if (cid == 0 || 8 == cid) {
                viewHolder.topLabel.setText("");
            } else if (cid == 6) {
                viewHolder.topLabel.setText(R.string.topic_label_type_ask);
            } else if (cid == 7) {
                viewHolder.topLabel.setText(R.string.topic_label_type_experience);
            } else if (cid == 11) {
                viewHolder.topLabel.setText(R.string.topic_vote_type);
            } else {
                viewHolder.topLabel.setText("");
            }

            viewHolder.titleText.setText(bean.title);
        }
    }

    /**
     * Replaces any earlier listener on the avatar. A tap opens the poster's zone page through an
     * implicit intent action, passing the uid and nick, unless the bean is null or anonymous.
     */
    private void bindAvatarClick(final TopicViewHolder viewHolder, final TopicBean bean) {
        viewHolder.headIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null == bean || 1 == bean.isanonymous) {
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("im_receiver_uid", bean.uid);
                intent.putExtra("user_nick", bean.nick);
                intent.setAction("com.obnolio.ubaby.activity.chat.SelfZoneTabActivity");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MiscUtils.startNewTask(intent);
            }
        });

    }

    private void bindPictures(TopicViewHolder viewHolder, final TopicBean bean) {
        // Because && binds tighter than ||, the grid is hidden when the no-picture browse setting
        // is on and Wi-Fi is off, or when the topic has no pictures. bean.pictures must be
        // non-null. Showing the grid hides the content text and sets a fresh adapter for this
        // topic.
        if (PrefsHelper.getBoolean("key_group_without_map_browse_mode") && !NetworkUtils.isWifiConnected(Base.getAppContext()) || bean.pictures.size() < 1) {
            viewHolder.picGrid.setVisibility(View.GONE);
            viewHolder.contentText.setVisibility(View.VISIBLE);
        } else {
            viewHolder.contentText.setVisibility(View.GONE);
            viewHolder.picGrid.setVisibility(View.VISIBLE);
            viewHolder.picGrid.setAdapter(new PictureAdapter(bean.pictures));
        }
    }

    /**
     * Feeds at most four thumbnail cells into the row's grid. The fourth cell carries the total
     * picture count.
     */
    class PictureAdapter extends BaseAdapter {

        private ArrayList<PictureItem> pictures;

        public PictureAdapter(ArrayList<PictureItem> pictures) {
            this.pictures = pictures;
        }

        @Override
        public int getCount() {
            // Caps the grid at four cells. For example, 2 pictures give 2 cells and 9 pictures
            // give 4.
            return this.pictures.size() > 3 ? 4 : this.pictures.size();
        }

        @Override
        public Object getItem(int position) {
            return this.pictures.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each new cell is inflated once and sized to an imageSize square. The image takes
            // RelativeLayout params for its parent, and the root takes AbsListView params because
            // it is the grid's direct child.
            if (convertView == null) {
                convertView = MiscUtils.inflateView(R.layout.topic_pic_list_item);
                PictureViewHolder holder = new PictureViewHolder();
                holder.image = (RecyclingImageView) convertView.findViewById(R.id.pic_area_img);
                holder.countText = (TextView) convertView.findViewById(R.id.topic_pic_area_txt_click);
                holder.root = (RelativeLayout) convertView.findViewById(R.id.relate_root);

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(imageSize, imageSize);
                holder.image.setLayoutParams(params);
                AbsListView.LayoutParams params2 = new AbsListView.LayoutParams(imageSize, imageSize);
                holder.root.setLayoutParams(params2);
                convertView.setTag(holder);
            }
            PictureViewHolder holder = (PictureViewHolder) convertView.getTag();
            // The fourth cell overlays the total count, so 9 pictures show "共9张" over the fourth
            // picture's thumbnail.
            if (position == 3) {
                holder.countText.setVisibility(View.VISIBLE);
                holder.countText.setText("共" + this.pictures.size() + "张  ");
                if (this.pictures.size() > 3) {
                    imageLoader.displayImage(LinkBuilder.buildSizedUrl(this.pictures.get(3).thumbnail, imageSize, imageSize, 80, 1, 1), holder.image,
                            IconEffect.TopicPhotoEffect);
                }
            } else {
                // The overlay is hidden on the other cells because a recycled cell may have been
                // the fourth one before.
                holder.countText.setVisibility(View.GONE);
                imageLoader.displayImage(LinkBuilder.buildSizedUrl(this.pictures.get(position).thumbnail, imageSize, imageSize, 80, 1, 1), holder.image,
                        IconEffect.TopicPhotoEffect);
            }
            return convertView;
        }

    }

    /**
     * The view is shown only for non-empty text. Whitelisted content is parsed with Html.fromHtml;
     * other content is set as is, so any markup shows as literal characters.
     */
    protected void setHtmlText(TextView contentText, boolean onWhitelist, String html_content) {
        boolean str_null_html = TextUtils.isEmpty(html_content);
        if (!str_null_html) {
            contentText.setVisibility(View.VISIBLE);
        } else {
            contentText.setVisibility(View.GONE);
        }

        if (onWhitelist && html_content != null) {
            contentText.setText(Html.fromHtml(html_content));
        } else {
            contentText.setText(html_content);

        }
    }

    /**
     * Builds the row on first use, then reuses its holder and binds the topic. A null bean leaves
     * the row as it was.
     */
    @Override
    public View getView(View convertView, LayoutInflater inflater, int position, Object bean) {
        if (convertView == null) {
            // Inflated without a parent, so layout_ attributes on the XML root are not applied.
            ViewGroup newView = (ViewGroup) inflater.inflate(R.layout.group_topic_list_item2, null);
            TopicViewHolder viewHolder = new TopicViewHolder();

            viewHolder.groupTitle = (TextView) newView.findViewById(R.id.group_title);
            viewHolder.vipNickText = (TextView) newView.findViewById(R.id.userVipTxtNick);
            viewHolder.levelIcon = (ImageView) newView.findViewById(R.id.iv_levelIcon);
            viewHolder.headIcon = (RecyclingImageView) newView.findViewById(R.id.head_icon);
            viewHolder.authDesc = (TextView) newView.findViewById(R.id.auth_desc);
            viewHolder.senderName = (TextView) newView.findViewById(R.id.group_topic_sender);
            viewHolder.anonSenderName = (TextView) newView.findViewById(R.id.group_topic_sender2);
            viewHolder.postTime = (TextView) newView.findViewById(R.id.group_topic_post_time);
            viewHolder.repliesCount = (TextView) newView.findViewById(R.id.group_topic_replies);
            viewHolder.browseCount = (TextView) newView.findViewById(R.id.group_topic_first_browse);
            viewHolder.titleText = (TextView) newView.findViewById(R.id.group_topic_topic_title);
            viewHolder.contentText = (TextView) newView.findViewById(R.id.topic_content);
            viewHolder.picGrid = (AddImgGridView) newView.findViewById(R.id.topic_list_img_grid);
            viewHolder.infoRoot = (RelativeLayout) newView.findViewById(R.id.re_topic_info_list);
            viewHolder.iconRoot = (RelativeLayout) newView.findViewById(R.id.topic_icon_root);
            viewHolder.dividerSquare = (TextView) newView.findViewById(R.id.divid_square);
            viewHolder.promoteIcon = (TextView) newView.findViewById(R.id.iv_promote_topic);
            viewHolder.topLabel = (TextView) newView.findViewById(R.id.iv_top_topic);
            viewHolder.docIcon = (TextView) newView.findViewById(R.id.iv_doc_topic);
            viewHolder.essenceIcon = (TextView) newView.findViewById(R.id.iv_ess_topic);
            viewHolder.eventIcon = (TextView) newView.findViewById(R.id.iv_ac_topic);
            viewHolder.itemLine = newView.findViewById(R.id.itemline);
            viewHolder.itemLine2 = newView.findViewById(R.id.itemline2);
            viewHolder.itemLine3 = newView.findViewById(R.id.itemline3);
            viewHolder.bottomRoot = newView.findViewById(R.id.bottomRoot);
            viewHolder.userInfoLayout = (RelativeLayout) newView.findViewById(R.id.userInfoRelative);
            viewHolder.levelFrameIcon = (ImageView) newView.findViewById(R.id.iv_levelFrameIcon);
            viewHolder.iconFrameView = newView.findViewById(R.id.iconFrameView);

            newView.setTag(viewHolder);

            convertView = newView;
        }
        // convertView must have come from this provider, since its tag is cast to TopicViewHolder.
        TopicViewHolder handler = (TopicViewHolder) convertView.getTag();

        if (bean != null) {

            TopicBean model = (TopicBean) bean;

            // "0".endsWith(x) holds only for "0" and "", so those values take the plain path.
            // settop must be non-null, and any value other than "0", "1", "2" or "" skips binding,
            // so the recycled row keeps its old content.
            if ("0".endsWith(model.settop) || "".equals(model.settop)) {
                bindTopic(handler, model);
            } else if ("1".endsWith(model.settop)) {
                bindTopTopic(handler, model, null);
            } else if ("2".endsWith(model.settop)) {
                bindNoticeTopic(handler, model, AppResources.getDrawable(R.drawable.forum_tblock_notice));
            }

        }
        return convertView;
    }

    /**
     * The fixed view type 0 is this provider's only view type.
     */
    @Override
    public int getViewType() {
        return 0;
    }
}
