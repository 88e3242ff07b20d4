/*
 * Fills one row of a group topic list from a TopicBean, keeping the child views in a holder stored
 * as the row's tag. getView first shows or hides the advert view from the bean, then dispatches on
 * the settop string. Plain topics get text only with the picture grid hidden, settop "1" topics
 * get text plus a picture grid, and settop "2" notices get just a title. Content is passed through
 * SpecialCharFilter and then always rendered as HTML. Grids use an inner adapter that shows at
 * most four square thumbnails sized by imageSize.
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
import com.obnolio.libcore.util.filter.SpecialCharFilter;
import com.obnolio.libcore.util.text.LinkBuilder;
import com.obnolio.libcore.util.text.StringUtils;

import java.util.ArrayList;

public class GroupTopicItemProvider implements ItemProvider {

    /**
     * Thumbnail side in pixels: the screen width minus three fixed dp margins, divided over four
     * columns. On a 1080 px screen with dip2px scaling by a density of 3, this is (1080 - 64 - 76
     * - 72) / 4 = 217 px.
     */
    private int imageSize = (MiscUtils.getScreenWidth() - MiscUtils
            .dip2px(Double.valueOf(21.33333333333334)) - MiscUtils
            .dip2px(Double.valueOf(25.333333334))
            - MiscUtils.dip2px(24.0F)) / 4;

    /**
     * One loader, shared by every picture adapter this provider creates.
     */
    private ImageLoader imageLoader = new ImageLoader(
            ApplicationManager.getContext());

    /**
     * Child views of one row, looked up once at inflation and kept as the row's tag.
     */
    private class GroupTopicHolder {
        TextView senderText;
        TextView postTimeText;
        TextView repliesText;
        TextView titleText;
        TextView browseText;
        TextView contentText;
        TextView categoryLabel;
        AddImgGridView imageGrid;
        RelativeLayout infoLayout;
        View itemLine;
        View itemLine2;
        View dividSquare;
        View advertView;
    }

    /**
     * Views of one grid cell, kept as the cell's tag.
     */
    private class GroupTopicPictureHolder {
        RecyclingImageView image;

        TextView countText;

        RelativeLayout root;
    }

    /**
     * In this provider, plain topics (settop "0" or empty) show no pictures: the grid is hidden
     * and only the text is bound.
     */
    private void bindTopic(GroupTopicHolder h, TopicBean t) {
        if (h == null) {
            return;
        }
        h.imageGrid.setVisibility(View.GONE);
        bindTopicContent(h, t);
    }

    /**
     * Notice rows show only the title; the grid, content and info blocks are hidden in case a
     * recycled row still shows them. Advert visibility has already been set in getView.
     */
    private void bindNoticeTopic(GroupTopicHolder h, TopicBean t, Drawable notice) {
        if (h == null) {
            return;
        }
        //屏蔽不需要显示的元素
        h.imageGrid.setVisibility(View.GONE);
        h.imageGrid.setVisibility(View.GONE);
        h.contentText.setVisibility(View.GONE);
        h.infoLayout.setVisibility(View.GONE);
        //显示标题
        h.titleText.setText(t.title);
    }

    /**
     * Pinned topics (settop "1") are the only rows here that get a picture grid. Pictures are
     * bound after the text so bindPictures decides the content text's final visibility.
     */
    private void bindSettopTopic(GroupTopicHolder h, TopicBean t,
                                 Drawable setTop) {
        if (h == null) {
            return;
        }
        bindTopicContent(h, t);
        bindPictures(h, t);
    }

    /**
     * 绑定外层ListView 帖子内容
     *
     * @param h
     * @param bean
     */
    private void bindTopicContent(GroupTopicHolder h, TopicBean bean) {
        if (h == null) {
            return;
        }
        //回复 ,查看，日期都为空 就不显示，否则显示
        if (StringUtils.isEmpty(bean.replynum) && StringUtils.isEmpty(bean.viewnum)
                && StringUtils.isEmpty(bean.dateline)) {
            // Reached only when reply count, view count and dateline are all empty; any one of
            // them keeps the info row visible.
            h.infoLayout.setVisibility(View.GONE);
        } else {
            h.infoLayout.setVisibility(View.VISIBLE);
        }

        //设置条签(话题标签)
        int categoryId = MiscUtils.parseInt(bean.topicCategoryId, 0);
        // Ids 6, 7 and 11 get their own string; any other id clears the label.
        if (categoryId == 0 || 8 == categoryId) {
            h.categoryLabel.setText("");
        } else if (categoryId == 6) {
            h.categoryLabel.setText(R.string.topic_label_type_ask);
        } else if (categoryId == 7) {
            h.categoryLabel.setText(R.string.topic_label_type_experience);
        } else if (categoryId == 11) {
            h.categoryLabel.setText(R.string.topic_vote_type);
        } else {
            h.categoryLabel.setText("");
        }

//		进行排版设置
        Drawable drawable = null;
        // One TextView carries either the group title or the nickname. The group title is written
        // first with the group icon, then a non-empty nick overwrites both text and icon. For
        // example, groupTitle "A" with nick "B" shows B with the user icon, and with no nick shows
        // A. When both are empty, icon and text are cleared.
        TextView setTV =h.senderText;
        String setString = bean.nick;
        if (!TextUtils.isEmpty(bean.groupTitle)) {
            drawable = AppResources.getDrawable(R.drawable.community_group);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            setTV.setCompoundDrawables(drawable, null, null, null);
            setTV.setText(bean.groupTitle);
        }
        if (!TextUtils.isEmpty(bean.nick)) {
            drawable = AppResources.getDrawable(R.drawable.community_user);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            setTV.setCompoundDrawables(drawable, null, null, null);
            setTV.setText(setString);
        } else if (TextUtils.isEmpty(bean.groupTitle)) {
            setTV.setCompoundDrawables(null, null, null, null);
            setTV.setText("");
        }
//		end


        if (!bean.showDivid) {
            // Exactly one of itemLine2 and dividSquare ends up visible: the square when showDivid
            // is false, the line when it is true.
            h.itemLine2.setVisibility(View.GONE);
            h.dividSquare.setVisibility(View.VISIBLE);
        } else {
            h.itemLine2.setVisibility(View.VISIBLE);
            h.dividSquare.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(bean.content)) {
            h.contentText.setVisibility(View.VISIBLE);
            //对特殊字符进行过滤
            String s = SpecialCharFilter.filter(bean.content);
            // Unlike the hot-topic rows, content here is always parsed as HTML after filtering,
            // with no whitelist check.
            h.contentText.setText(Html.fromHtml(s));
        } else {
            h.contentText.setVisibility(View.GONE);
        }
        h.postTimeText.setText(BaseProvider.formatTimeAgo(bean.dateline, bean.timestamp));
        if (StringUtils.isEmpty(bean.replynum)) {
            h.repliesText.setVisibility(View.GONE);
        } else {
            h.repliesText.setVisibility(View.VISIBLE);
            h.repliesText.setText(bean.replynum);
        }
        if (StringUtils.isEmpty(bean.viewnum)) {
            h.browseText.setVisibility(View.GONE);
        } else {
            h.browseText.setVisibility(View.VISIBLE);
            h.browseText.setText(bean.viewnum);
        }
        h.titleText.setText(bean.title);
    }

    /**
     * 绑定外层ListView 图集
     *
     * @param holder
     * @param t
     */
    private void bindPictures(GroupTopicHolder holder, TopicBean t) {
        // WIFI 状态显示自动显示大图。
        if (PrefsHelper.getBoolean("key_group_without_map_browse_mode") && !NetworkUtils.isWifiConnected(Base.getAppContext())
                || t.pictures.size() < 1) {
            // Reached when the no-picture browsing preference is on and Wi-Fi is off (&& binds
            // before ||), or when there are no pictures. The content text is then forced visible
            // even if bindTopicContent hid it for being empty.
            holder.imageGrid.setVisibility(View.GONE);
            holder.imageGrid.setVisibility(View.GONE);
            holder.contentText.setVisibility(View.VISIBLE);
        } else {
            if (t.pictures != null && t.pictures.size() > 0) {
                // Pictures take the place of the content text, and a new adapter is attached on
                // each bind.
                holder.contentText.setVisibility(View.GONE);
                holder.imageGrid.setVisibility(View.VISIBLE);
                holder.imageGrid.setAdapter(new GroupTopicPictureAdapter(t.pictures));
            }
        }
    }

    @Override
    public int getViewType() {
        return 0;
    }

    @Override
    public View getView(View convertView, LayoutInflater inflater,
                            int position, Object data) {
        // Inflation and holder lookups run only for a new row; a recycled convertView already
        // carries its holder.
        if (convertView == null) {
            convertView = (ViewGroup) inflater.inflate(
                    R.layout.user_group_topic_item, null);
            GroupTopicHolder holder = new GroupTopicHolder();
            holder.senderText = (TextView) convertView.findViewById(R.id.group_topic_sender);
            holder.postTimeText = (TextView) convertView
                    .findViewById(R.id.group_topic_post_time);
            holder.repliesText = (TextView) convertView
                    .findViewById(R.id.group_topic_replies);
            holder.browseText = (TextView) convertView
                    .findViewById(R.id.group_topic_first_browse);
            holder.titleText = (TextView) convertView
                    .findViewById(R.id.group_topic_topic_title);
            holder.contentText = (TextView) convertView.findViewById(R.id.topic_content);
            holder.imageGrid = (AddImgGridView) convertView
                    .findViewById(R.id.topic_list_img_grid);
            holder.infoLayout = (RelativeLayout) convertView
                    .findViewById(R.id.re_topic_info_list);
            holder.categoryLabel = (TextView) convertView.findViewById(R.id.iv_top_topic);
            holder.itemLine = convertView.findViewById(R.id.itemline);
            holder.itemLine2 = convertView.findViewById(R.id.itemline2);
            holder.dividSquare = convertView.findViewById(R.id.divid_square);
            holder.advertView = convertView.findViewById(R.id.advertView);
            convertView.setTag(holder);
        }
        GroupTopicHolder holder = (GroupTopicHolder) convertView.getTag();


        if (data != null) {
            TopicBean t = (TopicBean) data;
            // Advert visibility is set for every non-null bean before the settop dispatch. It
            // therefore applies to notices and pinned topics alike, and it is reset on recycled
            // rows.
            if (t.advert != null) {
                holder.advertView.setVisibility(View.VISIBLE);
            } else {
                holder.advertView.setVisibility(View.GONE);
            }
            // endsWith on the literal makes "0" and "" match the first branch and "1" the second;
            // other settop values bind nothing beyond the advert view.
            if ("0".endsWith(t.settop) || "".equals(t.settop)) {
                bindTopic(holder, t);
            } else if ("1".endsWith(t.settop)) {
                bindSettopTopic(holder, t, null);
            } else if ("2".endsWith(t.settop)) {
                bindNoticeTopic(holder, t, AppResources.getDrawable(R.drawable.forum_tblock_notice));
            }
        }
        return convertView;
    }


    class GroupTopicPictureAdapter extends BaseAdapter {
        private ArrayList<PictureItem> pictures;

        public GroupTopicPictureAdapter(ArrayList<PictureItem> pics) {
            this.pictures = pics;
        }

        @Override
        public int getCount() {
            int count = pictures.size();
            // At most four cells: 3 pictures give 3 cells, and 9 pictures give 4.
            return count > 3 ? 4 : count;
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
            if (convertView == null) {
                convertView = MiscUtils
                        .inflate(R.layout.topic_pic_list_item);
                GroupTopicPictureHolder holder = new GroupTopicPictureHolder();
                holder.image = (RecyclingImageView) convertView
                        .findViewById(R.id.pic_area_img);
                holder.countText = (TextView) convertView
                        .findViewById(R.id.topic_pic_area_txt_click);
                holder.root = (RelativeLayout) convertView
                        .findViewById(R.id.relate_root);
                // Sizes are applied once at inflation, since imageSize does not change for the
                // provider.
                RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(imageSize, imageSize);
                holder.image.setLayoutParams(lps);
                AbsListView.LayoutParams rootLps = new AbsListView.LayoutParams(imageSize, imageSize);
                holder.root.setLayoutParams(rootLps);
                convertView.setTag(holder);
            }
            GroupTopicPictureHolder holder = (GroupTopicPictureHolder) convertView
                    .getTag();
            // Position 3 appears only with four or more pictures and carries the total count, for
            // example 共5张 for 5 pictures. Unlike the hot-topic adapter, the thumbnail URL here
            // gets no .webp suffix.
            if (position == 3) {
                holder.countText.setVisibility(View.VISIBLE);
                holder.countText.setText("共" + pictures.size() + "张  ");
                if (pictures.size() > 3) {
                    imageLoader.displayImage(LinkBuilder.buildThumbnailUrl(
                            pictures.get(3).thumbnail, imageSize, imageSize, 80, 1, 1),
                            holder.image, IconEffect.TopicPhotoEffect);
                }
            } else {
                holder.countText.setVisibility(View.GONE);
                imageLoader.displayImage(LinkBuilder.buildThumbnailUrl(
                        pictures.get(position).thumbnail, imageSize, imageSize,
                        80, 1, 1), holder.image, IconEffect.TopicPhotoEffect);
            }
            return convertView;
        }
    }
}
