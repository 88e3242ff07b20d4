/*
 * Fills one row of a hot-topic list from a TopicBean, keeping the row's child views in a holder
 * stored as the view tag. getView picks a binding path from the bean's settop string. Plain topics
 * get text and then a picture grid, settop "1" topics get the same after the icon row is hidden,
 * and settop "2" notices get only a title. Text binding runs before picture binding, so
 * bindPictures decides last whether the content text shows. Picture grids use an inner adapter
 * that shows at most four square thumbnails, all sized from imageSize and loaded through the
 * provider's one ImageLoader.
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

import com.obnolio.controller.apinew.remote.ForumApi;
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
import com.obnolio.libcore.util.text.LinkBuilder;
import com.obnolio.libcore.util.text.StringUtils;

import java.util.ArrayList;

public class GroupHotTopicItemProvider implements ItemProvider {
    /**
     * Side length in pixels of each square thumbnail: the screen width minus three fixed dp
     * margins, split across four columns. With a 1080 px screen and dip2px scaling by a density of
     * 3, the margins are 64, 76 and 72 px, so (1080 - 212) / 4 = 217 px. It is computed once when
     * the provider is created.
     */
    private int imageSize = (MiscUtils.getScreenWidth() - MiscUtils.dip2px(Double.valueOf(21.33333333333334)) - MiscUtils.dip2px(Double.valueOf(25.333333334)) - MiscUtils.dip2px(24.0F)) / 4;

    /**
     * Every picture adapter this provider creates uses this one loader, so all thumbnail loads for
     * these rows go through the same instance.
     */
    private ImageLoader imageLoader = new ImageLoader(ApplicationManager.getContext());


    /**
     * Child views of one row. They are looked up once when the row is inflated and then kept as
     * the row's tag, so a recycled row skips findViewById.
     */
    private class GroupHotTopicHolder {
        TextView groupTitleText;//来源
        TextView senderText;//发送者
        TextView postTimeText;//时间
        TextView repliesText;//回复
        TextView titleText;//标题
        TextView browseText;//查看数
        TextView contentText;//帖子的内容
        TextView medicalIcon;
        TextView essenceIcon;//精华icon
        TextView eventIcon;//活动icon
        TextView topIcon;//置顶icon
        TextView dividSquare;
        AddImgGridView imageGrid;//帖子带的图片
        TextView categoryLabel;//话题标签
        RelativeLayout iconRoot;//hot_topic的icon
        RelativeLayout infoLayout;//hot_topic的内容
        View itemLine;//分割线1
        View itemLine2;//分割线2
        View itemLine3;
        View bottomRoot;//底部根布局
    }

    /**
     * Default path for settop "0" or empty. Text is bound before pictures because bindPictures
     * overrides the content text's visibility, hiding it when a grid is shown.
     */
    private void bindTopic(GroupHotTopicHolder h, TopicBean t) {
        if (h == null) {
            return;
        }
        bindTopicContent(h, t);
        bindPictures(h, t);
    }

    /**
     * Notice rows (settop "2") show only the title. The grid, content, info and icon blocks are
     * hidden because a recycled row may still show them from an earlier topic.
     */
    private void bindNoticeTopic(GroupHotTopicHolder h, TopicBean t, Drawable notice) {
        if (h == null) {
            return;
        }
        //屏蔽不需要显示的元素
        h.imageGrid.setVisibility(View.GONE);
        h.imageGrid.setVisibility(View.GONE);
        h.contentText.setVisibility(View.GONE);
        h.infoLayout.setVisibility(View.GONE);
        h.iconRoot.setVisibility(View.GONE);

        //显示标题
        h.titleText.setText(t.title);
    }

    private void bindSettopTopic(GroupHotTopicHolder h, TopicBean t, Drawable setTop) {
        if (h == null) {
            return;
        }
        // bindTopicContent then sets iconRoot's final visibility from the bean's four flags.
        h.iconRoot.setVisibility(View.GONE);

        bindTopicContent(h, t);
        bindPictures(h, t);
    }

    /**
     * Binds everything except pictures. Most optional views are set in both directions, VISIBLE or
     * GONE, because the row may be recycled from a topic with different data.
     */
    private void bindTopicContent(GroupHotTopicHolder h, TopicBean bean) {
        if (h == null) {
            return;
        }

        h.infoLayout.setVisibility(View.VISIBLE);
        h.contentText.setVisibility(View.VISIBLE);

        //处理标栏
        if(bean.ismedical || bean.isessence || bean.isevent || bean.isTop){
            h.iconRoot.setVisibility(View.VISIBLE);
            if (bean.ismedical) {
                h.medicalIcon.setVisibility(View.VISIBLE);
            } else {
                h.medicalIcon.setVisibility(View.GONE);
            }
            if (bean.isessence) {
                h.essenceIcon.setVisibility(View.VISIBLE);
            } else {
                h.essenceIcon.setVisibility(View.GONE);
            }
            if (bean.isevent) {
                h.eventIcon.setVisibility(View.VISIBLE);
            } else {
                h.eventIcon.setVisibility(View.GONE);
            }
            if (bean.isTop) {
                h.topIcon.setVisibility(View.VISIBLE);
            } else {
                h.topIcon.setVisibility(View.GONE);
            }

        } else {
            h.iconRoot.setVisibility(View.GONE);
        }
        //处理浏览量发贴人等等
        if(bean.isBan){
            h.bottomRoot.setVisibility(View.GONE);
        }else{
            h.bottomRoot.setVisibility(View.VISIBLE);
        }

//进行图标设置
        TextView setTV = h.senderText;
        if (!TextUtils.isEmpty(bean.groupTitle)) {
            h.groupTitleText.setVisibility(View.VISIBLE);
            Drawable drawable = AppResources.getDrawable(R.drawable.community_group);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            h.groupTitleText.setCompoundDrawables(drawable, null, null, null);
            h.groupTitleText.setText(bean.groupTitle);
        }else{
            h.groupTitleText.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(bean.nick)) {
            setTV.setVisibility(View.VISIBLE);
            Drawable drawable = AppResources.getDrawable(R.drawable.community_user);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            setTV.setCompoundDrawables(drawable, null, null, null);
            setTV.setText(bean.nick);
            setTV.setMaxWidth(MiscUtils.dip2px(150.0F));
        }else{
            setTV.setVisibility(View.GONE);
        }

//			end

        if (!bean.showDivid) {
            h.dividSquare.setVisibility(View.GONE);
            h.itemLine.setVisibility(View.GONE);
        } else {
            if (bean.bgColor > 0) {
                h.dividSquare.setBackgroundColor(0xffffffff);
            }
        }
        // setHtmlOrText below replaces this plain text: it parses HTML only for whitelisted topics
        // and also sets the view's visibility by whether the content is empty.
        h.contentText.setText(bean.content);
        setHtmlOrText(h.contentText, bean.isOnWhitelist, bean.content);
        h.postTimeText.setText(BaseProvider.formatTimeAgo(bean.dateline, bean.timestamp));
        // Reply and view counts are strings. An empty one hides its TextView instead of leaving a
        // blank.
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

        // Ids 6, 7 and 11 get their own string; any other id clears the label.
        int categoryId = MiscUtils.parseInt(bean.topicCategoryId, 0);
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

        h.titleText.setText(bean.title);

        // A non-empty groupTitle2 triggers a reportAd call tagged "AE" on every bind, including
        // each time a recycled row is rebound while the list scrolls.
        if (!TextUtils.isEmpty(bean.groupTitle2)) {
            ForumApi.getInstance().reportAd(bean.groupTitle2, "AE");
        }
    }

    /**
     * Chooses between the picture grid and the content text. Because && binds tighter than ||, the
     * grid is hidden when the key_group_without_map_browse_mode preference is on and Wi-Fi is off,
     * or when there are no pictures. In that case the content text is forced visible even if
     * setHtmlOrText hid it for being empty. Otherwise the content text is hidden and a fresh
     * adapter is attached.
     */
    private void bindPictures(GroupHotTopicHolder holder, TopicBean t) {
        // WIFI 状态显示自动显示大图。
        if (PrefsHelper.getBoolean("key_group_without_map_browse_mode") && !NetworkUtils.isWifiConnected(Base.getAppContext())
                || t.pictures.size() < 1) {
            holder.imageGrid.setVisibility(View.GONE);
            holder.imageGrid.setVisibility(View.GONE);
            holder.contentText.setVisibility(View.VISIBLE);
        } else {
            holder.contentText.setVisibility(View.GONE);
            holder.imageGrid.setVisibility(View.VISIBLE);
            holder.imageGrid.setVisibility(View.VISIBLE);
            holder.imageGrid.setAdapter(new GroupHotPictureAdapter(t.pictures));
        }
    }

    /**
     * Null or empty content hides the view. Only whitelisted content is parsed with Html.fromHtml;
     * any other content is shown literally, so markup appears as typed.
     */
    protected void setHtmlOrText(TextView tv, boolean isWhiteList, String content) {
        // ============ 处理内容文字 BEGIN =================
        if (!TextUtils.isEmpty(content)) {
            tv.setVisibility(View.VISIBLE);
        } else {
            tv.setVisibility(View.GONE);
        }
        if (isWhiteList && content != null) {
            tv.setText(Html.fromHtml(content));
        } else {
            tv.setText(content);
        }

    }

    @Override
    public int getViewType() {
        return 0;
    }

    @Override
    public View getView(View convertView, LayoutInflater inflater, int position, Object data) {
        // Inflation and the holder lookups happen only for a new row; a recycled convertView
        // already carries its holder as the tag.
        if (convertView == null) {
            convertView = (ViewGroup) inflater.inflate(R.layout.group_hot_topic_list_item, null);
            GroupHotTopicHolder holder = new GroupHotTopicHolder();
            holder.groupTitleText = (TextView) convertView.findViewById(R.id.group_title);
            holder.senderText = (TextView) convertView.findViewById(R.id.group_topic_sender);
            holder.postTimeText = (TextView) convertView.findViewById(R.id.group_topic_post_time);
            holder.repliesText = (TextView) convertView.findViewById(R.id.group_topic_replies);
            holder.browseText = (TextView) convertView.findViewById(R.id.group_topic_first_browse);
            holder.titleText = (TextView) convertView.findViewById(R.id.group_topic_topic_title);
            holder.contentText = (TextView) convertView.findViewById(R.id.topic_content);
            holder.imageGrid = (AddImgGridView) convertView.findViewById(R.id.topic_list_img_grid);
            holder.infoLayout = (RelativeLayout) convertView.findViewById(R.id.re_topic_info_list);
            holder.iconRoot = (RelativeLayout) convertView.findViewById(R.id.topic_icon_root);
            holder.dividSquare = (TextView) convertView.findViewById(R.id.divid_square);

            holder.categoryLabel = (TextView) convertView.findViewById(R.id.iv_top_topic);
            holder.medicalIcon = (TextView) convertView.findViewById(R.id.iv_doc_topic);
            holder.essenceIcon = (TextView) convertView.findViewById(R.id.iv_ess_topic);
            holder.eventIcon = (TextView) convertView.findViewById(R.id.iv_ac_topic);
            holder.topIcon = (TextView) convertView.findViewById(R.id.iv_promote_topic);
            holder.itemLine = convertView.findViewById(R.id.itemline);
            holder.itemLine2 = convertView.findViewById(R.id.itemline2);
            holder.itemLine3 = convertView.findViewById(R.id.itemline3);
            holder.bottomRoot = convertView.findViewById(R.id.bottomRoot);
            convertView.setTag(holder);
        }
        GroupHotTopicHolder holder = (GroupHotTopicHolder) convertView.getTag();
        if (data != null) {
            TopicBean t = (TopicBean) data;
            // settop is matched with endsWith on the literal, so "0".endsWith(s) is true for "0"
            // and "", and "1".endsWith(s) for "1" and "". The empty case is caught here first. Any
            // other value, such as "3", binds nothing and leaves the recycled row as it was.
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


    /**
     * Adapter for one topic's grid. It holds the topic's picture list directly and shows a
     * total-count label on the fourth cell.
     */
    class GroupHotPictureAdapter extends BaseAdapter {
        private ArrayList<PictureItem> pictures;

        public GroupHotPictureAdapter(ArrayList<PictureItem> pics) {
            this.pictures = pics;
        }

        @Override
        public int getCount() {
            int count = pictures.size();
            // Caps the grid at four cells: 2 pictures give 2 cells, and 7 pictures give 4.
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
                convertView = MiscUtils.inflate(R.layout.topic_pic_list_item);
                GroupHotPictureHolder holder = new GroupHotPictureHolder();
                holder.image = (RecyclingImageView) convertView.findViewById(R.id.pic_area_img);
                holder.countText = (TextView) convertView.findViewById(R.id.topic_pic_area_txt_click);
                holder.root = (RelativeLayout) convertView.findViewById(R.id.relate_root);
                // The image and its root both get imageSize squares once at inflation, since
                // imageSize does not change for the provider.
                RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(imageSize, imageSize);
                holder.image.setLayoutParams(lps);
                AbsListView.LayoutParams rootLps = new AbsListView.LayoutParams(imageSize, imageSize);
                holder.root.setLayoutParams(rootLps);

                convertView.setTag(holder);
            }
            GroupHotPictureHolder holder = (GroupHotPictureHolder) convertView.getTag();

            // Position 3 exists only when there are at least four pictures. That cell shows the
            // fourth thumbnail plus the total count; with 7 pictures the label reads 共7张.
            if (position == 3) {
                holder.countText.setVisibility(View.VISIBLE);
                holder.countText.setText("共" + pictures.size() + "张  ");
                if (pictures.size() > 3) {
                    imageLoader.displayImage(LinkBuilder.buildThumbnailUrl(pictures.get(3).thumbnail,
                            imageSize,
                            imageSize,
                            80, 1, 1) + ".webp",
                            holder.image, IconEffect.TopicPhotoEffect);
                }
            } else {
                holder.countText.setVisibility(View.GONE);
                imageLoader.displayImage(LinkBuilder.buildThumbnailUrl(pictures.get(position).thumbnail,
                        imageSize,
                        imageSize,
                        80, 1, 1) + ".webp",
                        holder.image, IconEffect.TopicPhotoEffect);
            }
            return convertView;
        }
    }

    /**
     * Views of one grid cell, kept as the cell's tag.
     */
    private class GroupHotPictureHolder {
        RecyclingImageView image;
        TextView countText;
        RelativeLayout root;
    }

}
