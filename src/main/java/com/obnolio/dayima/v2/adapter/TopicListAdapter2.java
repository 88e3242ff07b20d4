/*
 * Binds forum topics into list rows and picks one of three layouts from each topic's settop value.
 * A plain topic shows author, time, counts and either its text or a thumbnail grid; a sticky topic
 * adds a marker icon; a notice shows only its title and icon. Row views are recycled, so each bind
 * path sets the visibility of every section it uses. Forum skin colors are applied to a row only
 * when the current skin name differs from the one recorded in its holder. Thumbnail grids use an
 * inner adapter that shares this adapter's cell size and image loader.
 */
package com.obnolio.dayima.v2.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnolio.controller.skin.SkinResolver;
import com.obnolio.controller.utils.AppResources;
import com.obnolio.dayima.v2.R;
import com.obnolio.dayima.v2.activity.Base;
import com.obnolio.dayima.v2.adapter.base.BaseListAdapter;
import com.obnolio.dayima.v2.iconeffect.IconEffect;
import com.obnolio.dayima.v2.model.PictureItem;
import com.obnolio.dayima.v2.model.forum.Topic;
import com.obnolio.dayima.v2.provider.BaseProvider;
import com.obnolio.dayima.v2.view.forum.AddImgGridView;
import com.obnolio.libcore.cache.RecyclingImageView;
import com.obnolio.libcore.cache.image.ImageLoader;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.NetworkUtils;
import com.obnolio.libcore.util.markup.MarkupUtils;
import com.obnolio.libcore.util.text.LinkBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * 贴子列表
 */
public class TopicListAdapter2 extends BaseListAdapter<Topic> {
    /**
     * Shared by every GroupPictureAdapter this adapter creates.
     */
    private ImageLoader imageLoader;
    /**
     * This flag and themeAware must both be true for applySkin to run in createItemView.
     */
    private boolean autoSkin = true;    // 自动换肤
    /**
     * Computed once in the constructor and used for the width and height of every grid cell.
     */
    private int itemSize = 0;       // 缩略图宽度，同时也是高度

    private boolean themeAware = true;  // 解决换肤后,缓存的imageview失效的问题

    public TopicListAdapter2(Context context, List<Topic> list) {
        super(context, list);

        DisplayMetrics dm = new DisplayMetrics();
        Display display = MiscUtils.getDisplay();
        display.getMetrics(dm);

        // Same formula as the picture grids, display width less three dp margins split into four
        // columns; a 1080 px display with margins of 64, 76 and 72 px gives 868 / 4 = 217.
        itemSize = (dm.widthPixels - MiscUtils
                .dpToPx(Double.valueOf(21.33333333333334))
                - MiscUtils.dpToPx(Double.valueOf(25.333333334)) - MiscUtils
                .dpToPx(24)) / 4;
        imageLoader = new ImageLoader(context);
    }

    /**
     * Inner class, so it reads the outer itemSize and imageLoader; a new instance is created each
     * time an image topic is bound.
     */
    class GroupPictureAdapter extends BaseAdapter {
        private ArrayList<PictureItem> pictures;

        public GroupPictureAdapter(ArrayList<PictureItem> pictures) {
            this.pictures = pictures;

        }

        @Override
        public int getCount() {
            // At most four cells; the fourth is the count cell.
            int count = pictures.size();
            if (count > 3) {
                count = 4;
            }
            return count;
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
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                view = MiscUtils.inflateView(R.layout.topic_pic_list_item);
                GroupPictureHolder holder = new GroupPictureHolder();
                holder.thumbnail = (RecyclingImageView) view
                        .findViewById(R.id.pic_area_img);
                holder.countText = (TextView) view
                        .findViewById(R.id.topic_pic_area_txt_click);
                holder.container = (RelativeLayout) view
                        .findViewById(R.id.relate_root);
                RelativeLayout.LayoutParams relativeLoyoutparams = new RelativeLayout.LayoutParams(itemSize, itemSize);
                holder.thumbnail.setLayoutParams(relativeLoyoutparams);

                AbsListView.LayoutParams Loyoutparams = new AbsListView.LayoutParams(itemSize, itemSize);
                holder.container.setLayoutParams(Loyoutparams);

                view.setTag(holder);
            }
            final GroupPictureHolder holder = (GroupPictureHolder) view.getTag();

            // The fourth cell only gets the total text, such as 共6张 for six pictures; no thumbnail
            // is requested for it.
            if (position == 3) {
                holder.countText.setText("共" + pictures.size() + "张" + "  ");
            } else {

                // Loads a cell-sized thumbnail through the shared loader and applies the group
                // photo effect.
                imageLoader.displayImage(LinkBuilder.buildSizedUrl(
                        pictures.get(position).thumbnail, itemSize, itemSize, 80, 1, 1),
                        holder.thumbnail, IconEffect.GroupPhotoEffect);
            }

            return view;
        }
    }

    /**
     * Cached on each grid cell as its tag.
     */
    private class GroupPictureHolder {
        RecyclingImageView thumbnail;

        TextView countText;

        RelativeLayout container;

    }

    @Override
    public View createItemView(final int position, View view, ViewGroup parent) {
        TopicHolder holder = null;
        if (view == null) {
            view = (ViewGroup) inflater.inflate(R.layout.interestgroup_item, null);
            holder = new TopicHolder();
            holder.sender = (TextView) view
                    .findViewById(R.id.group_topic_sender);
            holder.postTime = (TextView) view
                    .findViewById(R.id.group_topic_post_time);
            holder.replies = (TextView) view
                    .findViewById(R.id.group_topic_replies);
            holder.divider = view.findViewById(R.id.itemline);
            holder.viewCount = (TextView) view
                    .findViewById(R.id.group_topic_first_browse);
            holder.title = (TextView) view
                    .findViewById(R.id.group_topic_topic_title);
            holder.content = (TextView) view.findViewById(R.id.topic_content);
            holder.imageGrid = (AddImgGridView) view
                    .findViewById(R.id.topic_list_img_grid);
            holder.imageContainer = (RelativeLayout) view
                    .findViewById(R.id.topic_list_img_show);
            holder.infoContainer = (RelativeLayout) view
                    .findViewById(R.id.re_topic_info_list);
            holder.imageCount = (TextView) view
                    .findViewById(R.id.topic_list_show_img_num);

            holder.topIcon = (ImageView) view.findViewById(R.id.iv_top_topic);
            view.setTag(holder);
        }
        // Reads the holder from the tag for both new and recycled rows.
        holder = (TopicHolder) view.getTag();
        //判断版式是否改变
        // 换肤功能
        Topic mtopic = (Topic) getItem(position);
        // A new holder's lastSkin starts empty, so a new row is skinned on its first bind with any
        // non-empty skin name; after that, a row is restyled only when the name changes.
        final String curSkin = SkinResolver.getForumSkinStyle();
        if (!curSkin.equals(holder.lastSkin) && themeAware && autoSkin) {
            applySkin(view, holder);
            holder.lastSkin = curSkin;
        }

        // "0".endsWith(settop) is true only for "0" and "", so those give a plain topic, "1" gives
        // a sticky topic and "2" a notice; other values skip binding, and settop must not be null.
        if ("0".endsWith(mtopic.settop) || "".equals(mtopic.settop)) {
            bindTextTopic(holder, mtopic);
        } else if ("1".endsWith(mtopic.settop)) {
            bindStickyTopic(holder, mtopic,
                    AppResources.getDrawable(R.drawable.forum_tblock_stick));
        } else if ("2".endsWith(mtopic.settop)) {
            bindTopTopic(holder, mtopic,
                    AppResources.getDrawable(R.drawable.forum_tblock_notice));
        }

        return view;
    }


    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        if (observer != null) {
            super.unregisterDataSetObserver(observer);
        }
    }



    /**
     * Plain topic: clears the marker icon that a recycled sticky or notice row may have set, then
     * binds the info and images.
     */
    private void bindTextTopic(TopicHolder holder, final Topic topic) {
        if (holder == null) {
            return;
        }

        holder.topIcon.setVisibility(View.GONE);
        holder.topIcon.setBackgroundDrawable(null);
        bindTopicInfo(holder, topic);
        bindImages(holder, topic);
    }

    /**
     * Notice layout: hides every section except the title and the marker icon; bindTopicInfo and
     * bindImages show those sections again when the row is reused for another kind of topic.
     */
    private void bindTopTopic(TopicHolder holder, Topic topic,
                              Drawable backgroundDrawable) {

        if (holder == null) {
            return;
        }

        holder.imageContainer.setVisibility(View.GONE);
        holder.imageCount.setVisibility(View.GONE);
        holder.imageGrid.setVisibility(View.GONE);
        holder.content.setVisibility(View.GONE);
        holder.infoContainer.setVisibility(View.GONE);

        holder.topIcon.setVisibility(View.VISIBLE);
        holder.topIcon.setBackgroundDrawable(backgroundDrawable);

        holder.title.setText(topic.title);
    }

    /**
     * Same as a plain topic, plus the sticky marker icon.
     */
    private void bindStickyTopic(TopicHolder holder, Topic topic,
                                 Drawable backgroundDrawable) {
        if (holder == null) {
            return;
        }

        holder.topIcon.setVisibility(View.VISIBLE);
        holder.topIcon.setBackgroundDrawable(backgroundDrawable);

        bindTopicInfo(holder, topic);
        bindImages(holder, topic);
    }

    private void bindTopicInfo(TopicHolder holder, Topic topic) {
        if (holder == null) {
            return;
        }

        // Shown again because bindTopTopic hides them on recycled rows.
        holder.infoContainer.setVisibility(View.VISIBLE);
        holder.content.setVisibility(View.VISIBLE);

        TextView sender = holder.sender;
        String senderName;
        senderName = topic.groupTitle;

        // A null or empty group title is shown as empty text.
        if (TextUtils.isEmpty(topic.groupTitle)) {
            senderName = "";
        }

        Drawable db = AppResources.getDrawable(R.drawable.community_user);
        // setCompoundDrawables needs bounds already set on the drawable; here they are its minimum
        // size.
        db.setBounds(0, 0, db.getMinimumWidth(), db.getMinimumHeight());
        sender.setCompoundDrawables(db, null, null, null);
        sender.setText(senderName);
        TextView tvContent = holder.content;
        // Only whitelisted topics have their markup converted to HTML and rendered; other topics
        // show desc as plain text.
        if (topic.isOnWhitelist) {
            tvContent.setText(Html.fromHtml(MarkupUtils.toHtml(topic.desc)));
        } else {
            tvContent.setText(topic.desc);
        }

        // BaseProvider formats the relative time from both dateline and timestamp.
        holder.postTime.setText(BaseProvider.formatTimeAgo(topic.dateline, topic.timestamp));
        TextView tv = holder.replies;
        // An empty reply count hides the field; otherwise "12" shows as 12 followed by the reply
        // label.
        if (!TextUtils.isEmpty(topic.replynum)) {
            tv.setVisibility(View.VISIBLE);
            tv.setText(topic.replynum + MiscUtils.getStringResource(R.string.message_menu_0));
        } else {
            tv.setVisibility(View.GONE);
        }

        // An empty view count blanks the text but leaves the view visible.
        if (TextUtils.isEmpty(topic.viewnum)) {
            holder.viewCount.setText("");
        } else {
            holder.viewCount.setText(topic.viewnum + MiscUtils.getStringResource(R.string.forum_browse));
        }
        holder.title.setText(topic.title);
    }

    private void bindImages(TopicHolder holder, Topic topic) {
        Log.d("TAG 图片帖2：", "mtopic: " + topic.toString());
        // Shows text only when the no-image browse preference is on and Wi-Fi is not connected, or
        // when the topic has no pictures; otherwise the content text gives way to a thumbnail
        // grid. topic.pictures must not be null.
        if ((PrefsHelper.getBoolean("key_group_without_map_browse_mode") == true && !NetworkUtils
                .isWifiConnected(Base.getAppContext()))
                || topic.pictures.size() < 1) {
            holder.imageCount.setVisibility(View.GONE);
            holder.imageGrid.setVisibility(View.GONE);
            holder.imageContainer.setVisibility(View.GONE);
            holder.content.setVisibility(View.VISIBLE);
        } else {
            holder.content.setVisibility(View.GONE);
            holder.imageContainer.setVisibility(View.VISIBLE);
            holder.imageGrid.setVisibility(View.VISIBLE);
            // A new adapter on each bind, so the grid reflects this topic's pictures.
            holder.imageGrid.setAdapter(new GroupPictureAdapter(topic.pictures));
            holder.imageCount.setVisibility(View.GONE);
        }
    }

    /**
     * Colors the row, title, content, footer texts and divider and sets the row selector from the
     * forum skin; createItemView calls it only when the skin changes.
     */
    private void applySkin(View view, TopicHolder holder) {
        SkinResolver.applyBackgroundColor(view, SkinResolver.SkinTarget.FORUM_SKIN, "forum_contents_txt");

        SkinResolver.applyTextColor(holder.title, SkinResolver.SkinTarget.FORUM_SKIN, "forum_group_topic_title");
        SkinResolver.applyTextColor(holder.content, SkinResolver.SkinTarget.FORUM_SKIN, "forum_group_topic_content");

        SkinResolver.applyTextColor(holder.postTime, SkinResolver.SkinTarget.FORUM_SKIN, "forum_group_topic_bottom");
        SkinResolver.applyTextColor(holder.replies, SkinResolver.SkinTarget.FORUM_SKIN, "forum_group_topic_bottom");
        SkinResolver.applyTextColor(holder.sender, SkinResolver.SkinTarget.FORUM_SKIN, "forum_group_topic_bottom");

        SkinResolver.applyBackgroundColor(holder.divider, SkinResolver.SkinTarget.FORUM_SKIN, "forum_divider_gray");
        SkinResolver.applyBackgroundDrawable(view.findViewById(R.id.ll_root),
              SkinResolver.SkinTarget.FORUM_SKIN, "forum_item_selector");
    }

    /**
     * 视图持有对象
     */
    private class TopicHolder {
        TextView sender;

        TextView postTime;

        TextView replies;

        View divider;

        TextView viewCount;

        TextView title;

        TextView content;

        AddImgGridView imageGrid;

        TextView imageCount;

        RelativeLayout imageContainer;

        RelativeLayout infoContainer;

        ImageView topIcon;

        /**
         * Name of the skin last applied to this row; empty until the first applySkin.
         */
        String lastSkin = "";
    }
}
