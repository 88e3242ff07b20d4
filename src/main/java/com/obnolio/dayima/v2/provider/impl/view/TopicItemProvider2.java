/*
 * Renders a forum topic row from a TopicBean, including a grid of up to four square picture
 * thumbnails. getView inflates the row and caches a holder, and re-skins the row only when the
 * forum skin style has changed since the holder was last skinned. It then picks a binding from the
 * bean's settop value: a normal topic, a pinned topic, or a notice that shows only its title.
 * bindDetails fills in the text, icon flags, labels and counts. bindPictures chooses between the
 * content text and a picture grid backed by PictureGridAdapter, which loads thumbnails through the
 * provider's single ImageLoader.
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

public class TopicItemProvider2 implements ItemProvider {
    /**
     * Side length of one thumbnail: screen width minus three dp insets, split four ways. If dpToPx
     * scales by 3 on a 1080-pixel screen, this is (1080 - 64 - 76 - 72) / 4 = 868 / 4 = 217
     * pixels.
     */
    private int itemWidth = (MiscUtils.getScreenWidth() - MiscUtils.dpToPx(Double.valueOf(21.33333333333334D))
            - MiscUtils.dpToPx(Double.valueOf(25.333333334D)) - MiscUtils.dpToPx(24.0F))/4;

    private class TopicViewHolder {
        TextView groupTitle;
        TextView sender;
        TextView postTime;
        TextView replies;
        TextView topicTitle;
        TextView firstBrowse;
        TextView content;
        TextView medicalIcon;
        TextView essenceIcon;
        TextView eventIcon;
        TextView promoteIcon;
        TextView dividSquare;
        AddImgGridView picGrid;
        TextView topLabel;
        RelativeLayout iconRoot;
        RelativeLayout infoRoot;

        View bottomRoot;
        View line1;
        View line2;
        View line3;
        /**
         * Skin style last applied to this row, checked against the current style on every bind.
         */
        String skinName = "";
    }

    private class PictureViewHolder {
        RecyclingImageView image;
        TextView clickText;
        RelativeLayout root;
    }

    /**
     * One loader per provider, shared by every picture adapter it creates.
     */
    private ImageLoader imageLoader  = new ImageLoader(ApplicationManager.getContext());
    @Override
    public int getViewType() {
        return 0;
    }

    @Override
    public View getView(View convertView, LayoutInflater inflater, int position, Object data) {
        TopicViewHolder holder = null;
        if (convertView == null) {
            // Only the first bind of a row inflates the layout and looks up its views; later binds
            // reuse the holder stored as the tag.
            convertView = inflater.inflate(R.layout.group_topic_list_item, null);
            holder = new TopicViewHolder();
            holder.groupTitle = (TextView) convertView.findViewById(R.id.group_title);
            holder.sender = (TextView) convertView.findViewById(R.id.group_topic_sender);
            holder.postTime = (TextView) convertView.findViewById(R.id.group_topic_post_time);
            holder.replies = (TextView) convertView.findViewById(R.id.group_topic_replies);
            holder.firstBrowse = (TextView) convertView.findViewById(R.id.group_topic_first_browse);
            holder.topicTitle = (TextView) convertView.findViewById(R.id.group_topic_topic_title);
            holder.content = (TextView) convertView.findViewById(R.id.topic_content);
            holder.picGrid = (AddImgGridView) convertView.findViewById(R.id.topic_list_img_grid);
            holder.infoRoot = (RelativeLayout) convertView.findViewById(R.id.re_topic_info_list);
            holder.iconRoot = (RelativeLayout) convertView.findViewById(R.id.topic_icon_root);
            holder.dividSquare = (TextView) convertView.findViewById(R.id.divid_square);
            holder.promoteIcon = (TextView) convertView.findViewById(R.id.iv_promote_topic);
            holder.topLabel = (TextView) convertView.findViewById(R.id.iv_top_topic);
            holder.medicalIcon = (TextView) convertView.findViewById(R.id.iv_doc_topic);
            holder.essenceIcon = (TextView) convertView.findViewById(R.id.iv_ess_topic);
            holder.eventIcon = (TextView) convertView.findViewById(R.id.iv_ac_topic);
            holder.line1 = convertView.findViewById(R.id.itemline);
            holder.line2 = convertView.findViewById(R.id.itemline2);
            holder.line3 = convertView.findViewById(R.id.itemline3);
            holder.bottomRoot = convertView.findViewById(R.id.bottomRoot);
            convertView.setTag(holder);
        }
        holder = (TopicViewHolder) convertView.getTag();

        // Skinning is skipped for recycled rows already colored with the current style; after a
        // style switch, each row is recolored the next time it is bound.
        if(!SkinResolver.getForumSkinStyle().equals(holder.skinName)){
            applySkin(convertView,holder);
            holder.skinName = SkinResolver.getForumSkinStyle();
        }
        final TopicBean bean = (TopicBean) data;
        if (bean != null) {
            // "0".endsWith(x) is true only for "0" and the empty string, so this branch takes
            // both, and a null settop throws. Values other than these three bind nothing, so a
            // recycled row keeps its earlier content.
            if ("0".endsWith(bean.settop) || "".equals(bean.settop)) {
                bindTopic(holder, bean);
            } else if ("1".endsWith(bean.settop)) {

                // Pinned topics bind like normal ones. iconRoot is hidden first, but bindDetails
                // sets it visible again when any flag is set.
                bindTopTopic(holder, bean, null);
            } else if ("2".endsWith(bean.settop)) {

                bindNotice(holder, bean, AppResources.getDrawable(R.drawable.forum_tblock_notice));
            }
        }
        return convertView;
    }

    private void bindTopic(TopicViewHolder holder, TopicBean data) {
        if (holder == null) {
            return;
        }
        bindDetails(holder, data);
        bindPictures(holder, data);
    }

    /**
     * Hides the picture grid, content, info row and icon row so only the title remains. Nothing
     * here makes them visible again; on later binds, bindDetails and bindPictures do that.
     */
    private void bindNotice(TopicViewHolder holder, TopicBean data, Drawable iconDrawable) {
        if (holder == null) {
            return;
        }
        holder.picGrid.setVisibility(View.GONE);
        holder.picGrid.setVisibility(View.GONE);
        holder.content.setVisibility(View.GONE);
        holder.infoRoot.setVisibility(View.GONE);
        holder.iconRoot.setVisibility(View.GONE);
        holder.topicTitle.setText(data.title);
    }

    private void bindTopTopic(TopicViewHolder holder, TopicBean data, Drawable iconDrawable) {
        if (holder == null) {
            return;
        }
        holder.iconRoot.setVisibility(View.GONE);
        bindDetails(holder, data);
        bindPictures(holder, data);
    }

    private void bindDetails(TopicViewHolder holder, TopicBean data) {
        if (holder == null) {
            return;
        }
        // Restored here because bindNotice may have hidden these views on this recycled row.
        holder.infoRoot.setVisibility(View.VISIBLE);
        holder.content.setVisibility(View.VISIBLE);
        // 是否显示帖子的附加信息
        if (data.ismedical||data.isessence||data.isevent||data.isTop) {
            holder.iconRoot.setVisibility(View.VISIBLE);
            if (data.ismedical) {
                holder.medicalIcon.setVisibility(View.VISIBLE);
            } else {
                holder.medicalIcon.setVisibility(View.GONE);
            }
            if (data.isessence) {
                holder.essenceIcon.setVisibility(View.VISIBLE);
            } else {
                holder.essenceIcon.setVisibility(View.GONE);
            }
            if (data.isevent) {
                holder.eventIcon.setVisibility(View.VISIBLE);
            } else {
                holder.eventIcon.setVisibility(View.GONE);
            }
            if (data.isTop) {
                holder.promoteIcon.setVisibility(View.VISIBLE);
            } else {
                holder.promoteIcon.setVisibility(View.GONE);
            }
        }else{
            holder.iconRoot.setVisibility(View.GONE);
        }
        TextView nickTV = holder.sender;
        if (!TextUtils.isEmpty(data.groupTitle)) {
            holder.groupTitle.setVisibility(View.VISIBLE);
            Drawable icon = AppResources.getDrawable(R.drawable.community_group);
            // setCompoundDrawables draws with the drawable's current bounds, so they are set to
            // its minimum size first; with empty bounds the icon would not appear.
            icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
            holder.groupTitle.setCompoundDrawables(icon, null, null, null);
            holder.groupTitle.setText(data.groupTitle);
        } else {
            holder.groupTitle.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(data.nick)) {
            Drawable icon = AppResources.getDrawable(R.drawable.community_user);
            icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
            nickTV.setCompoundDrawables(icon, null, null, null);
            nickTV.setText(data.nick);
            nickTV.setMaxWidth(MiscUtils.dpToPx(150.0F));
        } else {
            // An empty nick clears both the icon and the text, so a recycled row shows no stale
            // sender.
            nickTV.setCompoundDrawables(null, null, null, null);
            nickTV.setText("");
        }

        // Without a divider, the square and the first line are hidden; a positive bgColor turns
        // the square white instead.
        if(!data.showDivid){
            holder.dividSquare.setVisibility(View.GONE);
            holder.line1.setVisibility(View.GONE);
        }else if(data.bgColor>0){
            holder.dividSquare.setBackgroundColor(0xffffffff);
        }

        holder.content.setText(data.content);
        // Overwrites the plain text just set. isOnWhitelist decides whether the content is parsed
        // as HTML, and empty content hides the view.
        setTextOrHtml(holder.content, data.isOnWhitelist, data.content);
        TextView timestampTV = holder.postTime;
        if (TextUtils.isEmpty(data.dateline)) {
            timestampTV.setVisibility(View.GONE);
        } else {
            timestampTV.setVisibility(View.VISIBLE);
            // Both the dateline string and the timestamp go to BaseProvider.formatTimeAgo; an
            // empty dateline hides the time view instead.
            timestampTV.setText(BaseProvider.formatTimeAgo(data.dateline, data.timestamp));
        }
        // Reply and view counts are shown as given and hidden when empty.
        if (StringUtils.isEmpty(data.replynum)) {
            holder.replies.setVisibility(View.GONE);
        } else {
            holder.replies.setVisibility(View.VISIBLE);
            holder.replies.setText(data.replynum);
        }
        if (StringUtils.isEmpty(data.viewnum)) {
            holder.firstBrowse.setVisibility(View.GONE);
        } else {
            holder.firstBrowse.setVisibility(View.VISIBLE);
            holder.firstBrowse.setText(data.viewnum);
        }
        // topicCategoryId 缺省为 0，此时标签置为空字符串
        int topCategoryId = MiscUtils.parseIntOr(data.topicCategoryId, 0);
        // Only ids 6, 7 and 11 get a label; 0, 8 and any other id clear it. For example, "7"
        // parses to 7 and shows the experience label.
        if (topCategoryId == 0 || 8 == topCategoryId) {
            holder.topLabel.setText("");
        } else if (topCategoryId == 6) {
            holder.topLabel.setText(R.string.topic_label_type_ask);
        } else if (topCategoryId == 7) {
            holder.topLabel.setText(R.string.topic_label_type_experience);
        } else if (topCategoryId == 11) {
            holder.topLabel.setText(R.string.topic_vote_type);
        } else {
            holder.topLabel.setText("");
        }
        holder.topicTitle.setText(data.title);
    }

    private void bindPictures(TopicViewHolder holder, TopicBean data) {
        // With the no-image browse preference on and no Wi-Fi, pictures are skipped and the
        // content text shows instead, just as for a topic without pictures.
        if (PrefsHelper.getBoolean("key_group_without_map_browse_mode") && !NetworkUtils.isWifiConnected(Base.getAppContext())) {
            holder.picGrid.setVisibility(View.GONE);
            holder.picGrid.setVisibility(View.GONE);
            holder.content.setVisibility(View.VISIBLE);
        } else if (data.pictures.size() < 1) {
            holder.picGrid.setVisibility(View.GONE);
            holder.picGrid.setVisibility(View.GONE);
            holder.content.setVisibility(View.VISIBLE);
        } else {
            // Content text and grid are exclusive, so a topic with pictures shows only the grid. A
            // new adapter is made on each bind, holding the bean's own picture list.
            holder.content.setVisibility(View.GONE);
            holder.picGrid.setVisibility(View.VISIBLE);
            holder.picGrid.setVisibility(View.VISIBLE);
            holder.picGrid.setAdapter(new PictureGridAdapter(data.pictures));
        }
    }

    class PictureGridAdapter extends BaseAdapter {
        private ArrayList<PictureItem> pictures;
        public PictureGridAdapter(ArrayList<PictureItem> pictures) {
            this.pictures = pictures;
        }

        @Override
        public int getCount() {
            // Caps the grid at four cells: 2 pictures give 2 cells, and 6 pictures give 4.
            int count = this.pictures.size();
            if (count > 3) {
                return 4;
            } else {
                return count;
            }
        }

        @Override
        public Object getItem(int position) {
            // Indexes the full list; because of the cap, positions never go past 3.
            return this.pictures.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PictureViewHolder holder = null;
            if (convertView == null) {
                convertView = MiscUtils.inflateView(R.layout.topic_pic_list_item);
                holder = new PictureViewHolder();
                holder.image = (RecyclingImageView) convertView.findViewById(R.id.pic_area_img);
                holder.clickText = (TextView) convertView.findViewById(R.id.topic_pic_area_txt_click);
                holder.root = (RelativeLayout) convertView.findViewById(R.id.relate_root);
                // Both the image and the cell root are itemWidth square. The root is the view
                // handed back to the grid, so it gets AbsListView.LayoutParams.
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(itemWidth, itemWidth);
                holder.image.setLayoutParams(lp);
                AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(itemWidth, itemWidth);
                holder.root.setLayoutParams(layoutParams);
                convertView.setTag(holder);
            }
            holder = (PictureViewHolder) convertView.getTag();
            // The fourth cell also carries the total count, so 6 pictures read "共6张" over the
            // fourth thumbnail. That cell exists only when there are at least four pictures, so
            // the size check below always passes.
            if (position == 3) {
                holder.clickText.setVisibility(View.VISIBLE);
                holder.clickText.setText("共" + this.pictures.size() + "张  ");
                if(pictures.size()>3){
                    // Thumbnails are requested at the cell size through LinkBuilder and drawn with
                    // the topic photo effect.
                    imageLoader.displayImage(LinkBuilder.buildSizedUrl(this.pictures.get(3).thumbnail,itemWidth,itemWidth,80,1,1), holder.image, IconEffect.TopicPhotoEffect);
                }

            } else {
                // Hidden again here because a recycled cell may previously have been the fourth
                // one.
                holder.clickText.setVisibility(View.GONE);
                imageLoader.displayImage(LinkBuilder.buildSizedUrl(this.pictures.get(position).thumbnail,itemWidth,itemWidth,80,1,1), holder.image, IconEffect.TopicPhotoEffect);
            }
            return convertView;
        }
    }

    private void applySkin(View convertView,TopicViewHolder holder){
        // Maps each view to a named color or drawable of the forum skin; the row's root selector
        // is looked up by id on every call.
        SkinResolver.applyBackgroundColor(convertView, SkinResolver.SkinTarget.FORUM_SKIN, "forum_contents_txt");
        SkinResolver.applyBackgroundColor((View) holder.dividSquare, SkinResolver.SkinTarget.FORUM_SKIN, "forum_group_topic_divid_square");
        SkinResolver.applyTextColor(holder.topicTitle, SkinResolver.SkinTarget.FORUM_SKIN, "forum_group_topic_title");
        SkinResolver.applyTextColor(holder.content, SkinResolver.SkinTarget.FORUM_SKIN, "forum_group_topic_content");
        SkinResolver.applyTextColor(holder.postTime, SkinResolver.SkinTarget.FORUM_SKIN, "forum_group_topic_bottom");
        SkinResolver.applyTextColor(holder.replies, SkinResolver.SkinTarget.FORUM_SKIN, "forum_group_topic_bottom");
        SkinResolver.applyTextColor(holder.sender, SkinResolver.SkinTarget.FORUM_SKIN, "forum_group_topic_bottom");
        SkinResolver.applyTextColor(holder.groupTitle, SkinResolver.SkinTarget.FORUM_SKIN, "forum_group_topic_bottom");
        SkinResolver.applyBackgroundColor(holder.line1, SkinResolver.SkinTarget.FORUM_SKIN, "forum_divider_gray");
        SkinResolver.applyBackgroundColor(holder.line2, SkinResolver.SkinTarget.FORUM_SKIN, "forum_divider_gray");
        SkinResolver.applyBackgroundColor(holder.line3, SkinResolver.SkinTarget.FORUM_SKIN, "forum_divider_gray");
        SkinResolver.applyBackgroundDrawable(convertView.findViewById(R.id.ll_root), SkinResolver.SkinTarget.FORUM_SKIN, "forum_item_selector");
    }
    protected void setTextOrHtml(TextView textView, boolean isHtml, String text) {
        // Visibility follows the text: null or empty hides the view, anything else shows it.
        if(!TextUtils.isEmpty(text)){
            textView.setVisibility(View.VISIBLE);
        }else{
            textView.setVisibility(View.GONE);
        }

        if (isHtml) {
            // Html.fromHtml turns the markup into styled text; on the plain path the string is
            // shown as is.
            textView.setText(Html.fromHtml(text));
        } else {
            textView.setText(text);
        }
    }
}
