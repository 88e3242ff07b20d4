/*
 * Builds the list row for a forum topic and binds a topic bean into it. getView inflates the row
 * layout once per recycled view and caches its child views in a TopicViewHolder stored as the
 * view's tag. It reapplies forum skin colours only when the skin style name has changed since that
 * holder was last skinned. It then picks a binding from the topic's settop value: a normal topic,
 * a pinned topic, or a notice that shows only its title. Normal and pinned rows fill badges,
 * group, sender, time, counts, category and title, then show either the text content or a grid of
 * up to four thumbnails fed by PictureAdapter.
 */
package com.obnolio.dayima.v2.provider.impl.view;

import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.controller.skin.SkinResolver;
import com.obnolio.controller.utils.AppResources;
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

public class GroupTopicItem implements ItemProvider {

    /**
     * Side of one square thumbnail cell: the screen width minus three dp margins, split into four
     * columns, computed once per provider. At density 3 the margins are about 64, 76 and 72 px, so
     * a 1080 px wide screen gives roughly (1080 - 212) / 4 = 217 px.
     */
    private int itemSize = (MiscUtils.getScreenWidth() - MiscUtils.dpToPx(Double.valueOf(21.33333333333334)) - MiscUtils.dpToPx(Double.valueOf(25.333333334)) - MiscUtils.dpToPx(24.0F)) / 4;
    /**
     * A single loader created in the constructor with the application context; every
     * PictureAdapter of this provider loads its thumbnails through it.
     */
    private ImageLoader imageLoader;

    public GroupTopicItem() {
        imageLoader = new ImageLoader(ApplicationManager.getContext());
    }

    /**
     * Views of one inflated row, stored as the row's tag so recycled rows skip findViewById.
     * appliedSkin holds the skin style last applied to this row; it starts empty, so a style name
     * that differs from it makes getView skin the row.
     */
    private class TopicViewHolder {
        TextView groupName; // 圈子名
        TextView sender; // 用户名
        TextView postTime; // 发帖时间
        TextView replies; // 回复量
        TextView title; // 标题
        TextView views; // 浏览量
        TextView content; // 内容
        TextView medicalIcon; // 医
        TextView essenceIcon; // 精
        TextView eventIcon; // 活动
        TextView topIcon; // 顶
        TextView dividSquare; // divid_square
        TextView categoryLabel; // 分类标签
        AddImgGridView imageGrid; // 图片显示
        RelativeLayout iconRoot; // 帖子图标
        RelativeLayout infoRoot; // 标题内容
        View bottomRoot; // 回复量等
        View itemLine; // 分隔线
        View itemLine2; // 分隔线
        View itemLine3; // 分隔线
        View itemLine4; // 分隔线
        String appliedSkin = "";
    }

    /**
     * bindPictures runs after bindTopicDetails because it sets the final visibility of the content
     * view, overriding what setTextOrHtml chose.
     */
    private void bindNormal(final TopicViewHolder holder, TopicBean bean) {
        if (holder == null) {
            return;
        }
        bindTopicDetails(holder, bean);
        bindPictures(holder, bean);
    }

    /**
     * 公告帖，只显示标题
     */
    private void bindNotice(final TopicViewHolder holder, TopicBean bean, Drawable bg) {
        // A recycled row may still show the grid, content, info and badges of a normal topic, so
        // all of them are hidden before the title is set.
        if (holder == null) {
            return;
        }

        holder.imageGrid.setVisibility(View.GONE);
        holder.imageGrid.setVisibility(View.GONE);
        holder.content.setVisibility(View.GONE);
        holder.infoRoot.setVisibility(View.GONE);
        holder.iconRoot.setVisibility(View.GONE);
        holder.title.setText(bean.title);
    }

    /**
     * 置顶帖
     */
    private void bindSettopTopic(final TopicViewHolder holder, TopicBean bean, Drawable drawable1) {
        if (holder == null) {
            return;
        }
        // bindTopicDetails sets iconRoot's visibility again from the four badge flags, so the
        // final state follows those flags.
        holder.iconRoot.setVisibility(View.GONE);
        bindTopicDetails(holder, bean);
        bindPictures(holder, bean);
    }

    /* 帖子详情 */
    private void bindTopicDetails(final TopicViewHolder holder, TopicBean bean) {
        if (holder == null) {
            return;
        }
        holder.infoRoot.setVisibility(View.VISIBLE);
        holder.content.setVisibility(View.VISIBLE);
        // The badge container is hidden when no flag is set. Otherwise each badge is set visible
        // or gone on its own, so a recycled row never keeps a badge from the previous topic.
        if (!bean.ismedical && !bean.isessence && !bean.isevent && !bean.isTop) {
            holder.iconRoot.setVisibility(View.GONE);
        } else {
            holder.iconRoot.setVisibility(View.VISIBLE);
            if (bean.ismedical) {
                holder.medicalIcon.setVisibility(View.VISIBLE);
            } else {
                holder.medicalIcon.setVisibility(View.GONE);
            }

            if (bean.isessence) {
                holder.essenceIcon.setVisibility(View.VISIBLE);
            } else {
                holder.essenceIcon.setVisibility(View.GONE);
            }

            if (bean.isevent) {
                holder.eventIcon.setVisibility(View.VISIBLE);
            } else {
                holder.eventIcon.setVisibility(View.GONE);
            }

            if (bean.isTop) {
                holder.topIcon.setVisibility(View.VISIBLE);
            } else {
                holder.topIcon.setVisibility(View.GONE);
            }
        }

        final TextView nickView = holder.sender;
        if (!TextUtils.isEmpty(bean.groupTitle)) {
            holder.groupName.setVisibility(View.VISIBLE);
            // setCompoundDrawables draws a drawable using its own bounds, so the bounds are set to
            // its minimum size first; without this the icon would not appear.
            Drawable drawable = AppResources.getDrawable(R.drawable.community_group);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            holder.groupName.setCompoundDrawables(drawable, null, null, null);
            holder.groupName.setText(bean.groupTitle);
        } else {
            holder.groupName.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(bean.nick)) {
            Drawable drawable = AppResources.getDrawable(R.drawable.community_user);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            nickView.setCompoundDrawables(drawable, null, null, null);
            nickView.setText(bean.nick);
            nickView.setMaxWidth(MiscUtils.dpToPx(150.0F));
        } else {
            // The icon and text are cleared so that a recycled row does not keep the previous
            // topic's user name.
            nickView.setCompoundDrawables(null, null, null, null);
            nickView.setText("");
        }
        // When showDivid is false, the square and the line are hidden. When it is true, their
        // visibility is left unchanged, and only a positive bgColor paints the square white.
        if (!bean.showDivid) {
            holder.dividSquare.setVisibility(View.GONE);
            holder.itemLine.setVisibility(View.GONE);
        } else {
            if (bean.bgColor > 0) {
                holder.dividSquare.setBackgroundColor(0xffffffff);// -1为白色
            }
        }
        final String content = bean.content;
        holder.content.setText(bean.content);
        // setTextOrHtml replaces the text set just above. Whitelisted topics render their content
        // as HTML, others as plain text, and empty content hides the view until bindPictures runs.
        setTextOrHtml(holder.content, bean.isOnWhitelist, content);

        TextView timeView = holder.postTime;
        if (TextUtils.isEmpty(bean.dateline)) {
            timeView.setVisibility(View.GONE);
        } else {
            timeView.setVisibility(View.VISIBLE);
            // Shown only when dateline is non-empty; the text comes from formatTimeAgo using both
            // the dateline and the timestamp.
            final String formatTimeAgo = BaseProvider.formatTimeAgo(bean.dateline, bean.timestamp);
            timeView.setText(formatTimeAgo);
        }
        // Reply and view counts are shown as the raw strings from the bean; an empty string hides
        // the matching view.
        if (StringUtils.isEmpty((CharSequence) bean.replynum)) {
            holder.replies.setVisibility(View.GONE);
        } else {
            holder.replies.setVisibility(View.VISIBLE);
            holder.replies.setText(bean.replynum);
        }
        if (StringUtils.isEmpty((CharSequence) bean.viewnum)) {
            holder.views.setVisibility(View.GONE);
        } else {
            holder.views.setVisibility(View.VISIBLE);
            holder.views.setText(bean.viewnum);
        }
        // A missing or unparsable category id becomes 0. Ids 6, 7 and 11 set a label, and every
        // other id clears it.
        int tid = MiscUtils.parseIntOr(bean.topicCategoryId, 0);
        if (tid == 0 || 8 == tid) {
            holder.categoryLabel.setText("");
        } else if (tid == 6) {
            holder.categoryLabel.setText(R.string.topic_label_type_ask);
        } else if (tid == 7) {
            holder.categoryLabel.setText(R.string.topic_label_type_experience);
        } else if (tid == 11) {
            holder.categoryLabel.setText(R.string.topic_vote_type);
        } else {
            holder.categoryLabel.setText("");
        }
        // 标题
        holder.title.setText(bean.title);
    }

    /**
     * The grid is hidden and the text shown when the topic has no pictures, or when the no-image
     * browse preference is on and Wi-Fi is not connected; && binds tighter than ||. For example,
     * with the preference on, mobile data and three pictures, the grid is hidden. With the
     * preference off, pictures must be non-null, because size() is always called.
     */
    private void bindPictures(final TopicViewHolder holder, TopicBean bean) {
        // 网络控制加载图片
        boolean enableControl = PrefsHelper.getBoolean("key_group_without_map_browse_mode");
        if (enableControl && !NetworkUtils.isWifiConnected(Base.getAppContext()) || bean.pictures.size() < 1) {
            holder.imageGrid.setVisibility(View.GONE);
            holder.imageGrid.setVisibility(View.GONE);
            holder.content.setVisibility(View.VISIBLE);
        } else {
            holder.content.setVisibility(View.GONE);
            holder.imageGrid.setVisibility(View.VISIBLE);
            holder.imageGrid.setVisibility(View.VISIBLE);
            // A new adapter is created on every bind, so the grid always reflects the current
            // bean's picture list.
            PictureAdapter adapter = new PictureAdapter(bean.pictures);
            holder.imageGrid.setAdapter(adapter);
        }
    }

    /**
     * Shows the view only for non-empty data. isOnWhitelist decides whether the data is parsed
     * with Html.fromHtml or set as plain text.
     */
    protected void setTextOrHtml(final TextView txtv, boolean isOnWhitelist, String data) {
        boolean hasText = !TextUtils.isEmpty(data);
        if (hasText) {
            txtv.setVisibility(View.VISIBLE);
        } else {
            txtv.setVisibility(View.GONE);
        }
        if (isOnWhitelist) {
            txtv.setText(Html.fromHtml(data));
        } else {
            txtv.setText(data);
        }
    }

    /**
     * Colours are looked up by key in the forum skin. Text colours cover title, content, time,
     * replies, sender and group name, while the four divider lines share one grey key. The row
     * root also gets a selector background, so pressed-state feedback follows the skin.
     */
    private void applySkin(View parent, TopicViewHolder holder) {
        SkinResolver.applyBackgroundColor(parent, SkinResolver.SkinTarget.FORUM_SKIN, "forum_contents_txt");

        // 分隔线
        SkinResolver.applyBackgroundColor((View) holder.dividSquare, SkinResolver.SkinTarget.FORUM_SKIN, "forum_group_topic_divid_square");

        SkinResolver.applyTextColor(holder.title, SkinResolver.SkinTarget.FORUM_SKIN, "forum_group_topic_title"); // title
        SkinResolver.applyTextColor(holder.content, SkinResolver.SkinTarget.FORUM_SKIN, "forum_group_topic_content");
        SkinResolver.applyTextColor(holder.postTime, SkinResolver.SkinTarget.FORUM_SKIN, "forum_group_topic_bottom");
        SkinResolver.applyTextColor(holder.replies, SkinResolver.SkinTarget.FORUM_SKIN, "forum_group_topic_bottom");
        SkinResolver.applyTextColor(holder.sender, SkinResolver.SkinTarget.FORUM_SKIN, "forum_group_topic_bottom");
        SkinResolver.applyTextColor(holder.groupName, SkinResolver.SkinTarget.FORUM_SKIN, "forum_group_topic_bottom");

        SkinResolver.applyBackgroundColor(holder.itemLine, SkinResolver.SkinTarget.FORUM_SKIN, "forum_divider_gray");
        SkinResolver.applyBackgroundColor(holder.itemLine2, SkinResolver.SkinTarget.FORUM_SKIN, "forum_divider_gray");
        SkinResolver.applyBackgroundColor(holder.itemLine3, SkinResolver.SkinTarget.FORUM_SKIN, "forum_divider_gray");
        SkinResolver.applyBackgroundColor(holder.itemLine4, SkinResolver.SkinTarget.FORUM_SKIN, "forum_divider_gray");
        SkinResolver.applyBackgroundDrawable(parent.findViewById(R.id.ll_root), SkinResolver.SkinTarget.FORUM_SKIN, "forum_item_selector");
    }

    @Override
    public int getViewType() {
        return 0;
    }

    @Override
    public View getView(View convertView, LayoutInflater layoutInflater, int position, Object data) {
        View v = convertView;
        if (v == null) {
            v = (ViewGroup)layoutInflater.inflate(R.layout.group_user_part_topic_item, null);
            TopicViewHolder tvh = new TopicViewHolder();
            tvh.groupName = (TextView)v.findViewById(R.id.group_title);
            tvh.sender = (TextView)v.findViewById(R.id.group_topic_sender);
            tvh.postTime = (TextView)v.findViewById(R.id.group_topic_post_time);
            tvh.replies = (TextView)v.findViewById(R.id.group_topic_replies);
            tvh.views = (TextView)v.findViewById(R.id.group_topic_first_browse);
            tvh.title = (TextView)v.findViewById(R.id.group_topic_topic_title);
            tvh.content = (TextView)v.findViewById(R.id.topic_content);
            tvh.imageGrid = (AddImgGridView)v.findViewById(R.id.topic_list_img_grid);
            tvh.infoRoot = (RelativeLayout)v.findViewById(R.id.re_topic_info_list);
            tvh.iconRoot = (RelativeLayout)v.findViewById(R.id.topic_icon_root);
            tvh.dividSquare = (TextView)v.findViewById(R.id.divid_square);
            tvh.topIcon = (TextView)v.findViewById(R.id.iv_promote_topic); // 顶
            tvh.categoryLabel = (TextView)v.findViewById(R.id.iv_top_topic); // 分类标签
            tvh.medicalIcon = (TextView)v.findViewById(R.id.iv_doc_topic);
            tvh.essenceIcon = (TextView)v.findViewById(R.id.iv_ess_topic); // 精
            tvh.eventIcon = (TextView)v.findViewById(R.id.iv_ac_topic); // 活动
            tvh.itemLine = v.findViewById(R.id.itemline);
            tvh.itemLine2 = v.findViewById(R.id.itemline2);
            tvh.itemLine3 = v.findViewById(R.id.itemline3);
            tvh.itemLine4 = v.findViewById(R.id.itemline4);
            tvh.bottomRoot = v.findViewById(R.id.bottomRoot);
            v.setTag(tvh);
        }
        final TopicViewHolder tvh = (TopicViewHolder)v.getTag();
        // The style name is read again after applySkin and stored, so the next bind skips skinning
        // unless the style changes.
        String skinName = SkinResolver.getForumSkinStyle();
        if (!skinName.equals(tvh.appliedSkin)) {
            applySkin(v, tvh);
            tvh.appliedSkin = SkinResolver.getForumSkinStyle();
        }
        // With null data, the row is returned skinned but otherwise unchanged from its last bind.
        if (null == data) {
            return v;
        }
        TopicBean topic = (TopicBean)data;
        // "0".endsWith(settop) is true only for "0" or "", so "0" and empty settop go to the
        // normal binding, "1" to the pinned binding and "2" to the notice binding. Any other value
        // binds nothing and leaves the row's previous content. A null settop throws from endsWith.
        if ("0".endsWith(topic.settop) || "".equals(topic.settop)) {
            bindNormal(tvh, topic);
        } else if ("1".endsWith(topic.settop)) { // 置顶
            bindSettopTopic(tvh, topic, null);
        } else if ("2".endsWith(topic.settop)) {
            Drawable d = AppResources.getDrawable(R.drawable.forum_tblock_notice);
            bindNotice(tvh, topic, d);
        }
        return v;
    }

    /**
     * Cached views of one grid cell: the thumbnail, the count caption and the cell root.
     */
    private class PictureViewHolder {
        RecyclingImageView image;
        TextView countText;
        RelativeLayout root;
    }

    /* 帖子图片列表，最多显示4张 */
    class PictureAdapter extends BaseAdapter {

        /**
         * Held as passed in; getCount and getView read the same list, so changes to it show on the
         * next layout.
         */
        private ArrayList<PictureItem> pictures;

        public PictureAdapter(ArrayList<PictureItem> pictures) {
            this.pictures = pictures;
        }

        @Override
        public int getCount() {
            int imgSize = pictures.size();
            if (imgSize > 3) {
                return 4;
            } else {
                return imgSize;
            }
        }

        @Override
        public Object getItem(int position) {
            return pictures.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            PictureViewHolder imgViewHolder = null;
            if (view == null) {
                view = MiscUtils.inflateView(R.layout.topic_pic_list_item);
                imgViewHolder = new PictureViewHolder();
                imgViewHolder.image = (RecyclingImageView)view.findViewById(R.id.pic_area_img);

                imgViewHolder.countText = (TextView)view.findViewById(R.id.topic_pic_area_txt_click);
                imgViewHolder.root = (RelativeLayout)view.findViewById(R.id.relate_root);

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(itemSize, itemSize);
                imgViewHolder.image.setLayoutParams(params);

                AbsListView.LayoutParams parama = new AbsListView.LayoutParams(itemSize, itemSize);
                imgViewHolder.root.setLayoutParams(parama);
                view.setTag(imgViewHolder);
            }

            imgViewHolder = (PictureViewHolder)view.getTag();
            // The fourth cell (position 3) also shows the total picture count. With 7 pictures it
            // reads "共7张  " over the fourth thumbnail, and the remaining three are not shown. The
            // size check always passes here, because a fourth cell exists only when there are more
            // than three pictures.
            if (position == 3) {
                imgViewHolder.countText.setVisibility(View.VISIBLE);
                imgViewHolder.countText.setText("共" + this.pictures.size() + "张  ");
                if (pictures.size() > 3) {
                    imageLoader.displayImage(LinkBuilder.buildSizedUrl(pictures.get(3).thumbnail, itemSize, itemSize, 80, 1, 1), imgViewHolder.image, IconEffect.TopicPhotoEffect);
                }
            } else {
                imgViewHolder.countText.setVisibility(View.GONE);
                // The caption is hidden on recycled cells, and the thumbnail URL is built for an
                // itemSize square before being loaded with the topic photo effect.
                imageLoader.displayImage(LinkBuilder.buildSizedUrl(pictures.get(position).thumbnail, itemSize, itemSize, 80, 1, 1), imgViewHolder.image, IconEffect.TopicPhotoEffect);
            }
            return view;
        }
    }
}
