/*
 * Binds forum topics to rows of a list. Each row gets one of three layouts, chosen by the topic's
 * settop value: pinned with an icon, a global notice that shows only its title, or a normal topic.
 * Full rows show the author, time, reply and view counts, then either the description or a grid of
 * up to three thumbnails from the inner PicAdapter, which uses the imgWidth and imageLoader fields
 * set up in the constructor. Forum skin colours are reapplied to a row only when the global style
 * has changed since that row was last skinned. add, clear and last-id all lock on the inherited
 * items list.
 */
package com.obnolio.dayima.v2.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnolio.controller.skin.SkinManager;
import com.obnolio.controller.utils.AppResources;
import com.obnolio.dayima.v2.R;
import com.obnolio.dayima.v2.activity.Base;
import com.obnolio.dayima.v2.adapter.base.BaseListAdapter;
import com.obnolio.dayima.v2.effects.BitmapEffects;
import com.obnolio.dayima.v2.model.PictureItem;
import com.obnolio.dayima.v2.model.forum.Topic;
import com.obnolio.dayima.v2.provider.BaseDataProvider;
import com.obnolio.dayima.v2.view.forum.AddImgGridView;
import com.obnolio.libcore.cache.RecyclingImageView;
import com.obnolio.libcore.cache.load.ImageLoader;
import com.obnolio.libcore.database.child.Settings;
import com.obnolio.libcore.util.Misc;
import com.obnolio.libcore.util.NetStreamUtil;

import java.util.ArrayList;
import java.util.List;

public class TopicParkAdapter extends BaseListAdapter<Topic> {
    /**
     * One third of the screen width less fixed dp margins, set in the constructor and used as the
     * side of every PicAdapter cell.
     */
    private int imgWidth = 0;
    /**
     * When false, createItemView never applies skin colours to rows.
     */
    private boolean isStartDarkStyle = true;
    /**
     * One loader per adapter, created from the constructor's context and shared by every
     * PicAdapter this adapter creates.
     */
    private  ImageLoader imageLoader;
    public void setStartDarkStyle(boolean isStartDarkStyle) {
        this.isStartDarkStyle = isStartDarkStyle;
    }

    public TopicParkAdapter(Context context, List<Topic> list) {
        super(context, list);
        DisplayMetrics dm = new DisplayMetrics();
        Misc.getDisplay().getMetrics(dm);
        imgWidth = (dm.widthPixels - Misc.dip2px(21.33333333333334) - Misc.dip2px(5.333333334)) / 3;
        imageLoader = new ImageLoader(context);
    }

    /**
     * Uses Base.getAppContext() as the context for inflating views and loading images.
     */
    public TopicParkAdapter(List<Topic> list) {
        this(Base.getAppContext(), list);
    }

    /**
     * Reuses the holder stored in the view's tag when a recycled row is passed in; otherwise it
     * inflates the row and looks up every child view once.
     */
    public View createItemView(int position, View convertView, ViewGroup parent) {
        TopicHolder holder = null;
        if (convertView == null) {
            // Inflated with no parent, so layout attributes on the row's root element are not
            // resolved against the list.
            convertView = (ViewGroup) inflater.inflate(R.layout.interestgroup_item, null);
            holder = new TopicHolder();
            holder.sender = (TextView) convertView.findViewById(R.id.group_topic_sender);
            holder.posttime = (TextView) convertView.findViewById(R.id.group_topic_post_time);
            holder.replies = (TextView) convertView.findViewById(R.id.group_topic_replies);
            holder.firstbrowse = (TextView) convertView.findViewById(R.id.group_topic_first_browse);
            holder.title = (TextView) convertView.findViewById(R.id.group_topic_topic_title);
            holder.content = (TextView) convertView.findViewById(R.id.topic_content);
            holder.imgGrid = (AddImgGridView) convertView.findViewById(R.id.topic_list_img_grid);
            holder.re_topic_info_list = (RelativeLayout) convertView.findViewById(R.id.re_topic_info_list);
            holder.topic_icon_root = (RelativeLayout) convertView.findViewById(R.id.topic_icon_root);
            holder.topImg = (ImageView) convertView.findViewById(R.id.iv_top_topic);
            holder.iv_doc_topic = (TextView) convertView.findViewById(R.id.iv_doc_topic);
            holder.iv_ess_topic = (TextView) convertView.findViewById(R.id.iv_ess_topic);
            holder.iv_ac_topic = (TextView) convertView.findViewById(R.id.iv_ac_topic);
            convertView.setTag(holder);
        } else {
            holder = (TopicHolder) convertView.getTag();
        }
        Topic topic = (Topic) this.getItem(position);
        //设置主题
        if (!SkinManager.getForumStyle().equals(holder.currendtStyle) && isStartDarkStyle) {
            setSkin(convertView, holder);
            holder.currendtStyle = SkinManager.getForumStyle();
        }
        // For these one-character values endsWith behaves like equality. "1" gives the pinned
        // layout, "2" the global notice layout, and "0" or "" the normal layout. Any other value,
        // such as "3", runs none of them, so the row keeps whatever the recycled view last showed.
        if (!"0".endsWith(topic.settop) && !"".equals(topic.settop)) {
            if ("1".endsWith(topic.settop)) {
                setTeamsTopicLayout(holder, topic, AppResources.getDrawable(R.drawable.forum_tblock_stick));
            } else if ("2".endsWith(topic.settop)) {
                setGloableTopicLayout(holder, topic, AppResources.getDrawable(R.drawable.forum_tblock_notice));
            }
        } else {
            setNormalTopicLayout(holder, topic);
        }
        return convertView;
    }

    /**
     * BaseAdapter's observable rejects a null observer with an exception, so a null is dropped
     * here instead of being passed on.
     */
    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        if (observer != null)
            super.unregisterDataSetObserver(observer);
    }

    /**
     * Clears the pin icon's background as well as hiding it, so a recycled pinned row does not
     * carry the drawable over.
     */
    private void setNormalTopicLayout(TopicHolder topicHolder, Topic mtopic) {
        if (topicHolder != null) {
            topicHolder.topImg.setVisibility(View.GONE);
            topicHolder.topImg.setBackgroundDrawable(null);
            setTopicsAdditionalInfo(topicHolder, mtopic);
            setImgsOfTopic(topicHolder, mtopic);
        }
    }

    /**
     * Hides the grid, description and info bar; setTopicsAdditionalInfo makes the description and
     * info bar visible again when the row is later reused for a full topic.
     */
    private void setGloableTopicLayout(TopicHolder topicHolder, Topic mtopic, Drawable drawable) {
        if (topicHolder != null) {
            topicHolder.imgGrid.setVisibility(View.GONE);//帖子中的图片
            topicHolder.imgGrid.setVisibility(View.GONE);//帖子中的图片
            topicHolder.content.setVisibility(View.GONE);//帖子的内容
            topicHolder.re_topic_info_list.setVisibility(View.GONE);//帖子的附加信息层
            topicHolder.topImg.setVisibility(View.VISIBLE);//帖子的置顶标签
            topicHolder.topImg.setBackgroundDrawable(drawable);
            topicHolder.title.setText(mtopic.title);
        }

    }

    private void setTeamsTopicLayout(TopicHolder topicHolder, Topic mtopic, Drawable drawable) {
        if (topicHolder != null) {
            topicHolder.topImg.setVisibility(View.VISIBLE);
            topicHolder.topImg.setBackgroundDrawable(drawable);
            setTopicsAdditionalInfo(topicHolder, mtopic);
            setImgsOfTopic(topicHolder, mtopic);
        }
    }

    /**
     * Fills every text field of a full row and first makes the info bar and description visible.
     * setImgsOfTopic runs after it and may hide the description again, so this call must come
     * first.
     */
    private void setTopicsAdditionalInfo(TopicHolder topicHolder, Topic mtopic) {
        if (topicHolder != null) {
            topicHolder.re_topic_info_list.setVisibility(View.VISIBLE);//帖子的附加信息层
            topicHolder.content.setVisibility(View.VISIBLE);//帖子的内容
            TextView sender = topicHolder.sender;
            String groupTitle = mtopic.nick;
            // A null or empty nick is shown as an empty author name.
            if (TextUtils.isEmpty(mtopic.nick)) {
                groupTitle = "";
            }
            Drawable persondrawable = AppResources.getDrawable(R.drawable.community_user);
            persondrawable.setBounds(0, 0, persondrawable.getMinimumWidth(),
                    persondrawable.getMinimumHeight());//注意必须设置图片大小，否则不显示
            sender.setCompoundDrawables(persondrawable, null, null, null);
            sender.setText(groupTitle);
            TextView content = topicHolder.content;
            content.setText(mtopic.desc);
            TextView posttime = topicHolder.posttime;
            posttime.setText(BaseDataProvider.getDisplayTime(mtopic.dateline, mtopic.timestamp));
            TextView replies = topicHolder.replies;
            // Counts are shown as the raw field followed by a localized suffix. An empty or null
            // viewnum is shown as "0" with the browse suffix.
            replies.setText(mtopic.replynum + Misc.getStrValue(R.string.message_menu_0));
            if (mtopic.viewnum != null && !mtopic.viewnum.equals("")) {
                topicHolder.firstbrowse.setText(mtopic.viewnum + Misc.getStrValue(R.string.forum_browse));
            } else {
                topicHolder.firstbrowse.setText("0" + Misc.getStrValue(R.string.forum_browse));
            }
            TextView title = topicHolder.title;
            title.setText(mtopic.title);
        }
    }

    /**
     * Falls back to the description when the no-image browse setting is on and Wi-Fi is off, or
     * when the topic has no pictures. Otherwise the grid replaces the description.
     */
    private void setImgsOfTopic(TopicHolder topicHolder, Topic mtopic) {
        if (
                (Settings.getBoolean("key_group_without_map_browse_mode") && !NetStreamUtil
                        .isWifiConnected(Base
                                .getAppContext()))
                        || mtopic.pictures.size() < 1) {
            topicHolder.imgGrid.setVisibility(View.GONE);//帖子中的图片
            topicHolder.imgGrid.setVisibility(View.GONE);//帖子中的图片
            topicHolder.content.setVisibility(View.VISIBLE);//帖子的内容
        } else {
            topicHolder.content.setVisibility(View.GONE);//帖子的内容
            topicHolder.imgGrid.setVisibility(View.VISIBLE);//帖子中的图片
            topicHolder.imgGrid.setVisibility(View.VISIBLE);//帖子中的图片
            // A new PicAdapter is created on every bind, holding the topic's own picture list.
            topicHolder.imgGrid.setAdapter(new PicAdapter(mtopic.pictures));
        }
    }

    /**
     * Maps each row view to a key in the forum skin. The row root's drawable comes from the
     * "forum_item_selector" key.
     */
    private void setSkin(View convertView, TopicHolder holder) {
        SkinManager.setSkinColor(convertView, SkinManager.SKIN_TYPE.FORUM_SKIN, "forum_contents_txt");
        SkinManager.setSkinTextColor(holder.title, SkinManager.SKIN_TYPE.FORUM_SKIN, "forum_group_topic_title");
        SkinManager.setSkinTextColor(holder.content, SkinManager.SKIN_TYPE.FORUM_SKIN, "forum_group_topic_content");
        SkinManager.setSkinTextColor(holder.posttime, SkinManager.SKIN_TYPE.FORUM_SKIN, "forum_group_topic_bottom");
        SkinManager.setSkinTextColor(holder.replies, SkinManager.SKIN_TYPE.FORUM_SKIN, "forum_group_topic_bottom");
        SkinManager.setSkinTextColor(holder.sender, SkinManager.SKIN_TYPE.FORUM_SKIN, "forum_group_topic_bottom");
        SkinManager.setSkinColor(holder.line, SkinManager.SKIN_TYPE.FORUM_SKIN, "forum_divider_gray");
        View ll_root = convertView.findViewById(R.id.ll_root);
        SkinManager.setSkinDrawable(ll_root, SkinManager.SKIN_TYPE.FORUM_SKIN, "forum_item_selector");
    }

    private class TopicHolder {
        TextView sender;
        TextView posttime;
        TextView replies;
        TextView firstbrowse;
        TextView title;
        TextView content;
        AddImgGridView imgGrid;
        View line;
        RelativeLayout topic_icon_root;
        ImageView topImg;
        /**
         * The forum style last applied to this row; "" means the row has not been skinned yet.
         */
        String currendtStyle = "";
        RelativeLayout re_topic_info_list;
        TextView iv_doc_topic;
        TextView iv_ess_topic;
        TextView iv_ac_topic;
    }

    /**
     * Only changes the list, under its lock; no change notification is sent from here.
     */
    public void addTopic(Topic topic) {
        synchronized (items) {
            items.add(topic);
        }
    }

    public void clearTopics() {
        synchronized (items) {
            items.clear();
        }
    }


    /**
     * Static, so a value set through any adapter instance is returned by getLastUpdate on every
     * instance.
     */
    private static volatile String lastupdate;// 静态变量，所有实例共用一份
    public void setLastUpdate(String update) {
        lastupdate = update;
    }

    public String getLastUpdate() {
        return lastupdate;
    }

    /**
     * Returns the id of the last topic in the list, or "0" when the list is empty; the read is
     * done under the list's lock.
     */
    public String getLastId() {
        synchronized (items) {
            if (!items.isEmpty()) {
                return items.get(items.size() - 1).id;
            }
        }
        return "0";
    }

    /**
     * Shows at most three pictures; with five pictures getCount returns 3 and only the first three
     * thumbnails are bound.
     */
    class PicAdapter extends BaseAdapter {
        private ArrayList<PictureItem> pics;

        public PicAdapter(ArrayList<PictureItem> pics) {
            this.pics = pics;
        }

        @Override
        public int getCount() {
            int count = pics.size();
            if (count >= 3) {
                count = 3;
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
                // Cells are built in code rather than inflated: a square imgWidth image view that
                // shows a default picture until the loader fills it.
                RecyclingImageView iv = new RecyclingImageView(parent.getContext());
                iv.setImageResource(R.drawable.comm_icon_pic_party);
                AbsListView.LayoutParams lp = new AbsListView.LayoutParams(imgWidth, imgWidth);
                iv.setLayoutParams(lp);
                convertView = iv;
            }
            // Runs on every bind, including for recycled cells, so the cell always shows the
            // thumbnail for its current position, drawn with the group photo effect.
            imageLoader.loadImage(pics.get(position).thumbnail, (RecyclingImageView) convertView, BitmapEffects.GroupPhotoEffect);
            return convertView;
        }
    }
}
