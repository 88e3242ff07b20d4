/*
 * Renders one forum topic row. getItemView inflates or reuses the holder, toggles the advert
 * marker, then dispatches on the settop string. The normal path and the in-group pinned path both
 * fill the info row, label, sender and content, then call setImgsOfTopic, which may override the
 * content visibility. The global pinned path hides the grid, content and info row and sets only
 * the title. PicAdapter shows up to four square thumbnails of imgWidth, and the fourth cell
 * carries the total picture count.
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

import com.obnolio.controller.utils.AppResources;
import com.obnolio.controller.viewprovider.IViewProvider;
import com.obnolio.dayima.v2.R;
import com.obnolio.dayima.v2.activity.Base;
import com.obnolio.dayima.v2.effects.BitmapEffects;
import com.obnolio.dayima.v2.model.PictureItem;
import com.obnolio.dayima.v2.model.impl.TopicBean;
import com.obnolio.dayima.v2.provider.BaseDataProvider;
import com.obnolio.dayima.v2.view.forum.AddImgGridView;
import com.obnolio.libcore.cache.RecyclingImageView;
import com.obnolio.libcore.cache.load.ImageLoader;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.database.child.Settings;
import com.obnolio.libcore.util.Misc;
import com.obnolio.libcore.util.NetStreamUtil;
import com.obnolio.libcore.util.bbcode.BBCodeUtil;
import com.obnolio.libcore.util.strings.PICOSSUtils;
import com.obnolio.libcore.util.strings.StringsUtils;

import java.util.ArrayList;

/**
 * 小组帖子列表Provider
 */
public class GroupTopicViewProvider implements IViewProvider {

    /**
     * Side length of one thumbnail: the screen width minus margins of about 21.33, 25.33 and 24
     * dp, split four ways. At 1080 px and 3 px per dp this is 1080 − 64 − 76 − 72 = 868, giving
     * 217 px.
     */
    private int imgWidth = (Misc.getScreenWidth() - Misc.dip2px(new Double(21.33333333333334))
            - Misc.dip2px(new Double(25.333333334)) - Misc.dip2px(24.0f)) / 4;

    /**
     * One loader per provider, used by every PicAdapter this provider creates.
     */
    private ImageLoader imageLoader = new ImageLoader(ApplicationManager.getContext());

    /**
     * Cached views of one thumbnail cell; picNum is shown only on the fourth cell.
     */
    private class TopicPicHolder {
        RecyclingImageView pic;
        TextView picNum;
        RelativeLayout relate_root;

    }

    private class TopicHolder {
        TextView topicLable;
        TextView sender;
        TextView posttime;
        TextView replies;
        TextView firstbrowse;
        TextView title;
        TextView content;
        View line;
        View line2;
        View line3;
        AddImgGridView imgGrid;
        RelativeLayout re_topic_info_list;
        View advertView;
    }

    /**
     * 设置普通帖子的布局
     */
    private void setNormalTopicLayout(TopicHolder topicHolder, TopicBean mtopic) {
        if (topicHolder != null) {
            // Info must be set before images, because setImgsOfTopic overrides the content
            // visibility chosen in setTopicsAdditionalInfo.
            setTopicsAdditionalInfo(topicHolder, mtopic);
            setImgsOfTopic(topicHolder, mtopic);
        }
    }

    /**
     * 设置全局置顶的布局
     */
    private void setGloableTopicLayout(TopicHolder topicHolder, TopicBean mtopic, Drawable drawable) {
        if (topicHolder != null) {
            // Only the title is filled on this path; any fields left from a recycled row stay
            // hidden.
            topicHolder.imgGrid.setVisibility(View.GONE);
            topicHolder.imgGrid.setVisibility(View.GONE);
            topicHolder.content.setVisibility(View.GONE);
            topicHolder.re_topic_info_list.setVisibility(View.GONE);
            topicHolder.title.setText(mtopic.title);
        }
    }

    /**
     * 设置本圈置顶的布局
     */
    private void setTeamsTopicLayout(TopicHolder topicHolder, TopicBean mtopic, Drawable drawable) {
        if (topicHolder != null) {
            // Same steps and order as the normal path.
            setTopicsAdditionalInfo(topicHolder, mtopic);
            setImgsOfTopic(topicHolder, mtopic);
        }
    }

    /**
     * 处理普通置顶帖和本圈置顶帖的额外信息
     */
    private void setTopicsAdditionalInfo(TopicHolder topicHolder, TopicBean mtopic) {
        if (topicHolder != null) {
            // The info row is hidden only when reply count, view count and date are all empty; any
            // one of them makes it visible.
            if (StringsUtils.isEmpty(mtopic.replynum) && StringsUtils.isEmpty(mtopic.viewnum)
                    && StringsUtils.isEmpty(mtopic.dateline)) {
                topicHolder.re_topic_info_list.setVisibility(View.GONE);
            } else {
                topicHolder.re_topic_info_list.setVisibility(View.VISIBLE);
            }

            // 0 is the fallback passed to parseInt. Ids 6, 7 and 11 set a label; every other id
            // clears it.
            int topicId = Misc.parseInt(mtopic.topicCategoryId, 0);

            if (topicId == 0 || 8 == topicId) {
                topicHolder.topicLable.setText("");
            } else if (topicId == 6) {
                topicHolder.topicLable.setText(R.string.topic_label_type_ask);
            } else if (topicId == 7) {
                topicHolder.topicLable.setText(R.string.topic_label_type_experience);
            } else if (topicId == 11) {
                topicHolder.topicLable.setText(R.string.topic_vote_type);
            } else {
                topicHolder.topicLable.setText("");
            }

            TextView sender = topicHolder.sender;
            String nickStr = mtopic.nick;
            // If both groupTitle and nick are set, the nick branch runs second and wins. For
            // example, groupTitle "A" with nick "B" shows B with the user icon. With neither set,
            // the icon and text are cleared so a recycled row shows nothing stale.
            if (!TextUtils.isEmpty(mtopic.groupTitle)) {
                Drawable persondrawable = AppResources.getDrawable(R.drawable.community_group);
                // setCompoundDrawables draws a drawable only within bounds set beforehand, so the
                // bounds are set to its minimum size.
                persondrawable.setBounds(0, 0, persondrawable.getMinimumWidth(), persondrawable.getMinimumHeight());
                sender.setCompoundDrawables(persondrawable, null, null, null);
                sender.setText(mtopic.groupTitle);
            }
            if (!TextUtils.isEmpty(mtopic.nick)) {
                Drawable persondrawable = AppResources.getDrawable(R.drawable.community_user);
                persondrawable.setBounds(0, 0, persondrawable.getMinimumWidth(), persondrawable.getMinimumHeight());
                sender.setCompoundDrawables(persondrawable, null, null, null);
                sender.setText(nickStr);
            } else if (TextUtils.isEmpty(mtopic.groupTitle)) {
                sender.setCompoundDrawables(null, null, null, null);
                sender.setText("");
            }

            // showDivid picks which separator appears; exactly one of line2 and line3 is visible
            // afterwards.
            if (!mtopic.showDivid) {
                topicHolder.line2.setVisibility(View.GONE);
                topicHolder.line3.setVisibility(View.VISIBLE);
            } else {
                topicHolder.line2.setVisibility(View.VISIBLE);
                topicHolder.line3.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(mtopic.content)) {
                topicHolder.content.setVisibility(View.VISIBLE);
                // The content is converted from BBCode to HTML, then parsed into styled text.
                String bbcode = BBCodeUtil.bbcode(mtopic.content);
                topicHolder.content.setText(Html.fromHtml(bbcode));
            } else {
                topicHolder.content.setVisibility(View.GONE);
            }

            TextView posttime = topicHolder.posttime;
            posttime.setText(BaseDataProvider.getDisplayTime(mtopic.dateline, mtopic.timestamp));

            // The counts are shown as raw strings, and an empty one hides its view.
            if (StringsUtils.isEmpty(mtopic.replynum)) {
                topicHolder.replies.setVisibility(View.GONE);
            } else {
                topicHolder.replies.setVisibility(View.VISIBLE);
                topicHolder.replies.setText(mtopic.replynum);
            }
            if (StringsUtils.isEmpty(mtopic.viewnum)) {
                topicHolder.firstbrowse.setVisibility(View.GONE);
            } else {
                topicHolder.firstbrowse.setVisibility(View.VISIBLE);
                topicHolder.firstbrowse.setText(mtopic.viewnum);
            }

            topicHolder.title.setText(mtopic.title);
        }
    }

    /**
     * 根据不同条件显示不同的图片
     */
    private void setImgsOfTopic(TopicHolder topicHolder, TopicBean mtopic) {

        // && binds tighter than ||, so the grid is hidden in two cases. One is when the no-image
        // setting is on and the device is not on Wi-Fi. The other is when the topic has no
        // pictures. In either case the content is made visible, whatever the earlier step chose.
        if (Settings.getBoolean("key_group_without_map_browse_mode") && !NetStreamUtil.isWifiConnected(Base.getAppContext())
                || mtopic.pictures == null || mtopic.pictures.size() < 1) {

            topicHolder.imgGrid.setVisibility(View.GONE);
            topicHolder.imgGrid.setVisibility(View.GONE);
            topicHolder.content.setVisibility(View.VISIBLE);
        } else if (mtopic.pictures != null && mtopic.pictures.size() > 0) {
            // With pictures, the images replace the text body, and a new PicAdapter is set on
            // every bind.
            topicHolder.content.setVisibility(View.GONE);
            topicHolder.imgGrid.setVisibility(View.VISIBLE);
            topicHolder.imgGrid.setAdapter(new PicAdapter(mtopic.pictures));
        }
    }

    /**
     * Visibility follows whether content is empty. HTML parsing happens only when flag is true and
     * content is non-null; otherwise the text is set as given.
     */
    protected void changeTextViewStyle(TextView tv_content, boolean flag, String content) {
        if (!TextUtils.isEmpty(content)) {
            tv_content.setVisibility(View.VISIBLE);
        } else {
            tv_content.setVisibility(View.GONE);
        }
        if (flag && content != null) {
            CharSequence cSequence = Html.fromHtml(content);
            tv_content.setText(cSequence);
        } else {
            tv_content.setText(content);
        }
    }

    @Override
    public int getStateType() {
        return 0;
    }

    @Override
    public View getItemView(View convertView, LayoutInflater layoutInflater, int position, Object object) {
        TopicHolder holder = null;
        // Views are cached in a TopicHolder tag on inflate, and a recycled convertView is assumed
        // to carry that tag.
        if (convertView == null) {
            ViewGroup item = (ViewGroup) layoutInflater.inflate(R.layout.user_group_topic_item, null);
            holder = new TopicHolder();
            holder.sender = (TextView) item.findViewById(R.id.group_topic_sender);
            holder.posttime = (TextView) item.findViewById(R.id.group_topic_post_time);
            holder.replies = (TextView) item.findViewById(R.id.group_topic_replies);
            holder.firstbrowse = (TextView) item.findViewById(R.id.group_topic_first_browse);
            holder.title = (TextView) item.findViewById(R.id.group_topic_topic_title);
            holder.content = (TextView) item.findViewById(R.id.topic_content);
            holder.imgGrid = (AddImgGridView) item.findViewById(R.id.topic_list_img_grid);
            holder.re_topic_info_list = (RelativeLayout) item.findViewById(R.id.re_topic_info_list);
            holder.topicLable = (TextView) item.findViewById(R.id.iv_top_topic);
            holder.line = item.findViewById(R.id.itemline);
            holder.line2 = item.findViewById(R.id.itemline2);
            holder.line3 = item.findViewById(R.id.divid_square);
            holder.advertView = item.findViewById(R.id.advertView);
            item.setTag(holder);
            convertView = item;
        }

        holder = (TopicHolder) convertView.getTag();

        // A null object leaves the row as it was. The dispatch below calls endsWith on the
        // literal, so settop matches when it is a suffix of that literal: "0" or "" take the
        // normal path, "1" the in-group pinned path, and "2" the global pinned path. Any other
        // value sets nothing, so a recycled row keeps its previous content. A null settop throws
        // NullPointerException.
        if (object != null) {
            TopicBean mtopic = (TopicBean) object;

            if (mtopic.advert != null) {
                holder.advertView.setVisibility(View.VISIBLE);
            } else {
                holder.advertView.setVisibility(View.GONE);
            }

            //判断是否是置顶帖
            if ("0".endsWith(mtopic.settop) || "".equals(mtopic.settop)) {
                setNormalTopicLayout(holder, mtopic);
            } else if ("1".endsWith(mtopic.settop)) {
                setTeamsTopicLayout(holder, mtopic, null);
            } else if ("2".endsWith(mtopic.settop)) {
                Drawable drawable = AppResources.getDrawable(R.drawable.forum_tblock_notice);
                setGloableTopicLayout(holder, mtopic, drawable);
            }
        }

        return convertView;

    }

    /**
     * Wraps the topic's picture list as passed in and shows at most four cells.
     */
    class PicAdapter extends BaseAdapter {
        private ArrayList<PictureItem> pics;

        public PicAdapter(ArrayList<PictureItem> pics) {
            this.pics = pics;
        }

        @Override
        public int getCount() {
            // Caps the cell count at four: 2 pictures give 2 cells, and 7 give 4.
            int count = pics.size();
            if (count > 3) {
                count = 4;
            }
            return count;
        }

        @Override
        public Object getItem(int position) {
            return pics.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = Misc.inflate(R.layout.topic_pic_list_item);
                TopicPicHolder holder = new TopicPicHolder();
                holder.pic = (RecyclingImageView) convertView.findViewById(R.id.pic_area_img);
                holder.picNum = (TextView) convertView.findViewById(R.id.topic_pic_area_txt_click);
                holder.relate_root = (RelativeLayout) convertView.findViewById(R.id.relate_root);
                // Each cell and its image are sized to a square of imgWidth, but only when first
                // inflated.
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(imgWidth, imgWidth);
                holder.pic.setLayoutParams(lp);
                AbsListView.LayoutParams rlp = new AbsListView.LayoutParams(imgWidth, imgWidth);
                holder.relate_root.setLayoutParams(rlp);
                convertView.setTag(holder);
            }

            TopicPicHolder holder = (TopicPicHolder) convertView.getTag();
            // The fourth cell doubles as the overflow marker. With 7 pictures it shows the fourth
            // thumbnail labelled with the total of 7. getCount reaches position 3 only when there
            // are at least four pictures, so size > 3 holds here.
            if (position == 3) {
                holder.picNum.setVisibility(View.VISIBLE);
                holder.picNum.setText("共" + pics.size() + "张  ");
                if (pics.size() > 3) {
                    imageLoader.loadImage(PICOSSUtils.getThumbUrl(pics.get(3).thumbnail, imgWidth, imgWidth, 80, 1, 1),
                            holder.pic, BitmapEffects.TopicPhotoEffect);
                }
            } else {
                // Other cells hide the label that a recycled fourth cell may still be showing.
                holder.picNum.setVisibility(View.GONE);
                imageLoader.loadImage(PICOSSUtils.getThumbUrl(pics.get(position).thumbnail, imgWidth, imgWidth, 80, 1,
                        1), holder.pic, BitmapEffects.TopicPhotoEffect);
            }

            return convertView;

        }
    }

}
