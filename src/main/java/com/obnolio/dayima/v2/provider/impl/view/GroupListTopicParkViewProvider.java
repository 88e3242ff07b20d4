/*
 * Binds one topic row in a group's topic list, choosing among three layouts from the topic's
 * settop value. getItemView inflates the row once and caches its views in a TopicHolder. It
 * reapplies forum skin colors when the skin style changes, then dispatches: team-pinned and normal
 * topics get the full layout, and global-pinned topics show only the title. The full layout runs
 * setTopicsAdditionalInfo first, which fills tags, group, author, time, counts, category label,
 * title and text. setImgsOfTopic runs second and either keeps the text or replaces it with a grid
 * of at most four thumbnails served by PicAdapter. Thumbnail cells are square and sized from the
 * screen width.
 */
package com.obnolio.dayima.v2.provider.impl.view;

import android.graphics.Color;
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

import com.obnolio.controller.skin.SkinManager;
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
import com.obnolio.libcore.util.strings.PICOSSUtils;
import com.obnolio.libcore.util.strings.StringsUtils;

import java.util.ArrayList;

/**
 * 小组话题列表界面
 */
public class GroupListTopicParkViewProvider implements IViewProvider {
    /**
     * One loader per provider instance, shared by every PicAdapter this provider creates for
     * thumbnail loading.
     */
    private ImageLoader imageLoader = new ImageLoader(ApplicationManager.getContext());

    // 图片的宽度
    private int imgWidth = (Misc.getScreenWidth() - Misc.dip2px(Double.valueOf(21.33333333333334)) - Misc.dip2px(Double.valueOf(25.333333334)) - Misc.dip2px(24f)) / 4;

    @Override
    public int getStateType() {
        // Returns 0, whereas the group row provider returns 1.
        return 0;
    }

    // 普通话题
    private void setNormalTopicLayout(TopicHolder topicHolder, TopicBean mtopic) {
        // A null holder skips binding entirely. Tag visibility is left to setTopicsAdditionalInfo,
        // which decides it from the topic's four flags.
        if (topicHolder != null) {
            setTopicsAdditionalInfo(topicHolder, mtopic);
            setImgsOfTopic(topicHolder, mtopic);
        }
    }

    // 全局置顶话题
    private void setGloableTopicLayout(TopicHolder topicHolder, TopicBean mtopic, Drawable drawable) {
        // Hides the image grid, text, info row and tag strip, and shows only the title. The
        // drawable argument is not used here.
        if (topicHolder != null) {
            topicHolder.imgGrid.setVisibility(View.GONE);
            topicHolder.imgGrid.setVisibility(View.GONE);
            topicHolder.content.setVisibility(View.GONE);
            topicHolder.re_topic_info_list.setVisibility(View.GONE);
            topicHolder.topic_icon_root.setVisibility(View.GONE);
            // 设置标题
            topicHolder.title.setText(mtopic.title);
        }
    }

    // 小组置顶话题
    private void setTeamsTopicLayout(TopicHolder topicHolder, TopicBean mtopic, Drawable drawable) {
        if (topicHolder != null) {
            // The tag strip hidden here is shown again by setTopicsAdditionalInfo when any of the
            // four tag flags is set.
            topicHolder.topic_icon_root.setVisibility(View.GONE);
            setTopicsAdditionalInfo(topicHolder, mtopic);
            setImgsOfTopic(topicHolder, mtopic);
        }
    }

    /**
     * 此视图下的主题附加信息（作者，时间，评论以及浏览动态等）
     */
    private void setTopicsAdditionalInfo(TopicHolder topicHolder, TopicBean mtopic) {
        if (topicHolder != null) {

            // Both views are made visible on every full bind, because a recycled row may have had
            // them hidden by the global-pinned layout.
            topicHolder.re_topic_info_list.setVisibility(View.VISIBLE);
            topicHolder.content.setVisibility(View.VISIBLE);

            /******************* 设置标签信息 START ************************/
            // 四个标签有可能都显示，所以每次都要判断四个控件的显示状态
            if (!mtopic.ismedical && !mtopic.isessence && !mtopic.isevent && !mtopic.isTop) {
                topicHolder.topic_icon_root.setVisibility(View.GONE);
            } else {
                topicHolder.topic_icon_root.setVisibility(View.VISIBLE);
                // 官方标签(医生认证)
                if (mtopic.ismedical) {
                    topicHolder.iv_doc_topic.setVisibility(View.VISIBLE);
                } else {
                    topicHolder.iv_doc_topic.setVisibility(View.GONE);
                }
                // 精华标签
                if (mtopic.isessence) {
                    topicHolder.iv_ess_topic.setVisibility(View.VISIBLE);
                } else {
                    topicHolder.iv_ess_topic.setVisibility(View.GONE);
                }
                // 活动标签
                if (mtopic.isevent) {
                    topicHolder.iv_ac_topic.setVisibility(View.VISIBLE);
                } else {
                    topicHolder.iv_ac_topic.setVisibility(View.GONE);
                }
                // 推广标签
                if (mtopic.isTop) {
                    topicHolder.iv_promote_topic.setVisibility(View.VISIBLE);
                } else {
                    topicHolder.iv_promote_topic.setVisibility(View.GONE);
                }
            }

            /******************* 设置标签信息 END ************************/
            TextView sender = topicHolder.sender;
            // 设置小组信息
            if (!TextUtils.isEmpty(mtopic.groupTitle)) {
                topicHolder.group_title.setVisibility(View.VISIBLE);
                // setCompoundDrawables uses the drawable's bounds as they are, so the bounds are
                // set to the drawable's minimum size first or the icon would not size correctly.
                Drawable persondrawable = AppResources.getDrawable(R.drawable.community_group);
                persondrawable.setBounds(0, 0, persondrawable.getMinimumWidth(), persondrawable.getMinimumHeight());
                topicHolder.group_title.setCompoundDrawables(persondrawable, null, null, null);
                topicHolder.group_title.setText(mtopic.groupTitle);
            } else {
                topicHolder.group_title.setVisibility(View.GONE);
            }
            // 设置用户信息
            if (!TextUtils.isEmpty(mtopic.nick)) {
                Drawable persondrawable = AppResources.getDrawable(R.drawable.community_user);
                persondrawable.setBounds(0, 0, persondrawable.getMinimumWidth(), persondrawable.getMinimumHeight());
                sender.setCompoundDrawables(persondrawable, null, null, null);
                sender.setText(mtopic.nick);
                sender.setMaxWidth(Misc.dip2px(150f));
            } else {
                // Clearing both the icon and the text keeps a recycled row from showing the
                // previous topic's author.
                sender.setCompoundDrawables(null, null, null, null);
                sender.setText("");
            }
            // showDivid controls the square divider and the item line together.
            if (!mtopic.showDivid) {
                topicHolder.divid_square.setVisibility(View.GONE);
                topicHolder.line.setVisibility(View.GONE);
            } else {
                topicHolder.divid_square.setVisibility(View.VISIBLE);
                topicHolder.line.setVisibility(View.VISIBLE);
                // Any positive bgColor turns the divider square white.
                if (mtopic.bgColor > 0) {
                    topicHolder.divid_square.setBackgroundColor(Color.WHITE);
                }
            }

            // 设置话题内容
            topicHolder.content.setText(mtopic.content);
            // Overrides the text set on the previous line: whitelisted content is parsed as HTML,
            // and empty content hides the view.
            changeTextViewStyle(topicHolder.content, mtopic.isOnWhitelist, mtopic.content);
            // 设置时间
            TextView posttime = topicHolder.posttime;
            // An empty dateline hides the time. Otherwise BaseDataProvider.getDisplayTime formats
            // it together with the timestamp.
            if (TextUtils.isEmpty(mtopic.dateline)) {
                posttime.setVisibility(View.GONE);
            } else {
                posttime.setVisibility(View.VISIBLE);
                posttime.setText(BaseDataProvider.getDisplayTime(mtopic.dateline, mtopic.timestamp));
            }

            // 设置回复数
            if (StringsUtils.isEmpty(mtopic.replynum)) {
                // Reply and view counts are shown as their raw strings, and an empty value hides
                // that view.
                topicHolder.replies.setVisibility(View.GONE);
            } else {
                topicHolder.replies.setVisibility(View.VISIBLE);
                topicHolder.replies.setText(mtopic.replynum);
            }

            // 设置浏览数
            if (StringsUtils.isEmpty(mtopic.viewnum)) {
                topicHolder.firstbrowse.setVisibility(View.GONE);
            } else {
                topicHolder.firstbrowse.setVisibility(View.VISIBLE);
                topicHolder.firstbrowse.setText(mtopic.viewnum);
            }
            // 设置话题类型
            int topicCategoryId = Misc.parseInt(mtopic.topicCategoryId, 0);
            // Maps the parsed category id to a label. For example, "7" gives the experience label
            // and "11" the vote label, while 0, 8 and any unlisted id, including the fallback 0
            // from Misc.parseInt, leave it blank.
            if (0 == topicCategoryId || 8 == topicCategoryId) {
                topicHolder.subTitle.setText("");
            } else if (6 == topicCategoryId) {
                topicHolder.subTitle.setText(R.string.topic_label_type_ask);
            } else if (7 == topicCategoryId) {
                topicHolder.subTitle.setText(R.string.topic_label_type_experience);
            } else if (11 == topicCategoryId) {
                topicHolder.subTitle.setText(R.string.topic_vote_type);
            } else {
                topicHolder.subTitle.setText("");
            }

            // 设置话题标题
            topicHolder.title.setText(mtopic.title);
        }
    }

    /**
     * 图片展示方式：四宫格
     */
    private void setImgsOfTopic(TopicHolder topicHolder, TopicBean mtopic) {
        // Because && binds tighter than ||, the grid is hidden when the no-image browsing setting
        // is on and Wi-Fi is off, or when the topic has no pictures.
        if (Settings.getBoolean("key_group_without_map_browse_mode") && !NetStreamUtil.isWifiConnected(Base.getAppContext()) || mtopic.pictures.size() < 1) {
            topicHolder.imgGrid.setVisibility(View.GONE);
            topicHolder.imgGrid.setVisibility(View.GONE);
            // Forces the text visible even if changeTextViewStyle hid it for empty content,
            // because this runs after setTopicsAdditionalInfo.
            topicHolder.content.setVisibility(View.VISIBLE);
        } else {
            // Showing the grid hides the text view. This works only because this method runs after
            // setTopicsAdditionalInfo, which would otherwise make the text visible again.
            topicHolder.content.setVisibility(View.GONE);
            topicHolder.imgGrid.setVisibility(View.VISIBLE);
            topicHolder.imgGrid.setVisibility(View.VISIBLE);
            // A fresh adapter is created on each bind, so the grid always reflects this topic's
            // picture list.
            topicHolder.imgGrid.setAdapter(new PicAdapter(mtopic.pictures));
        }
    }

    /**
     * Sets visibility from emptiness first, then the text. The flag selects HTML parsing, and a
     * null content falls back to plain setText.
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
    public View getItemView(View convertView, LayoutInflater layoutInflater, int position, Object data) {
        // Inflates only when no recycled view is given, caching every child lookup in a
        // TopicHolder stored as the view's tag.
        if (null == convertView) {
            ViewGroup item = (ViewGroup) layoutInflater.inflate(R.layout.group_topic_list_item, null);
            TopicHolder holder = new TopicHolder();
            holder.group_title = (TextView) item.findViewById(R.id.group_title);
            holder.sender = (TextView) item.findViewById(R.id.group_topic_sender);
            holder.posttime = (TextView) item.findViewById(R.id.group_topic_post_time);
            holder.replies = (TextView) item.findViewById(R.id.group_topic_replies);
            holder.firstbrowse = (TextView) item.findViewById(R.id.group_topic_first_browse);
            holder.title = (TextView) item.findViewById(R.id.group_topic_topic_title);
            holder.content = (TextView) item.findViewById(R.id.topic_content);
            holder.imgGrid = (AddImgGridView) item.findViewById(R.id.topic_list_img_grid);
            holder.re_topic_info_list = (RelativeLayout) item.findViewById(R.id.re_topic_info_list);
            holder.topic_icon_root = (RelativeLayout) item.findViewById(R.id.topic_icon_root);
            holder.divid_square = (TextView) item.findViewById(R.id.divid_square);
            holder.iv_promote_topic = (TextView) item.findViewById(R.id.iv_promote_topic);
            holder.subTitle = (TextView) item.findViewById(R.id.iv_top_topic);
            holder.iv_doc_topic = (TextView) item.findViewById(R.id.iv_doc_topic);
            holder.iv_ess_topic = (TextView) item.findViewById(R.id.iv_ess_topic);
            holder.iv_ac_topic = (TextView) item.findViewById(R.id.iv_ac_topic);
            holder.line = item.findViewById(R.id.itemline);
            holder.line2 = item.findViewById(R.id.itemline2);
            holder.line3 = item.findViewById(R.id.itemline3);
            holder.bottomRoot = item.findViewById(R.id.bottomRoot);
            item.setTag(holder);
            convertView = item;
        }
        TopicHolder holder = (TopicHolder) convertView.getTag();
        // The holder records the style it was last skinned with, so setSkin reruns only when
        // SkinManager's current forum style differs from that record.
        if (!SkinManager.getForumStyle().equals(holder.currendtStyle)) {
            setSkin(convertView, holder);
            holder.currendtStyle = SkinManager.getForumStyle();
        }

        // With null data the row keeps whatever it showed before, but its skin is still brought up
        // to date.
        if (null != data) {
            TopicBean topic = (TopicBean) data;
            // Because "0".endsWith(x) is true only for "" and "0", the pinned branch runs for any
            // other value. Inside it, "1" picks the team layout and "2" the global layout, while a
            // value such as "3" matches neither and leaves the row's previous binding in place.
            if (!("0".endsWith(topic.settop)) && !"".equals(topic.settop)) {// 1 小组置顶, 2 全局置顶
                if ("1".endsWith(topic.settop)) {
                    setTeamsTopicLayout(holder, topic, null);
                } else if ("2".endsWith(topic.settop)) {
                    setGloableTopicLayout(holder, topic, AppResources.getDrawable(R.drawable.forum_tblock_notice));
                }
            } else {
                setNormalTopicLayout(holder, topic);
            }
        }

        return convertView;
    }

    /**
     * Applies forum-skin background and text colors by key to the row, the divider square, the
     * text views and the three divider lines, and sets the root's selector drawable.
     */
    private void setSkin(View convertView, TopicHolder holder) {
        SkinManager.setSkinColor(convertView, SkinManager.SKIN_TYPE.FORUM_SKIN, "forum_contents_txt");
        SkinManager.setSkinColor(holder.divid_square, SkinManager.SKIN_TYPE.FORUM_SKIN, "forum_group_topic_divid_square");
        SkinManager.setSkinTextColor(holder.title, SkinManager.SKIN_TYPE.FORUM_SKIN, "forum_group_topic_title");
        SkinManager.setSkinTextColor(holder.content, SkinManager.SKIN_TYPE.FORUM_SKIN, "forum_group_topic_content");
        SkinManager.setSkinTextColor(holder.posttime, SkinManager.SKIN_TYPE.FORUM_SKIN, "forum_group_topic_bottom");
        SkinManager.setSkinTextColor(holder.replies, SkinManager.SKIN_TYPE.FORUM_SKIN, "forum_group_topic_bottom");
        SkinManager.setSkinTextColor(holder.sender, SkinManager.SKIN_TYPE.FORUM_SKIN, "forum_group_topic_bottom");
        SkinManager.setSkinTextColor(holder.group_title, SkinManager.SKIN_TYPE.FORUM_SKIN, "forum_group_topic_bottom");
        SkinManager.setSkinColor(holder.line, SkinManager.SKIN_TYPE.FORUM_SKIN, "forum_divider_gray");
        SkinManager.setSkinColor(holder.line2, SkinManager.SKIN_TYPE.FORUM_SKIN, "forum_divider_gray");
        SkinManager.setSkinColor(holder.line3, SkinManager.SKIN_TYPE.FORUM_SKIN, "forum_divider_gray");

        SkinManager.setSkinDrawable(convertView.findViewById(R.id.ll_root), SkinManager.SKIN_TYPE.FORUM_SKIN, "forum_item_selector");
    }

    /**
     * currendtStyle starts empty, so a new holder is skinned on first bind whenever the forum
     * style is any non-empty value.
     */
    private class TopicHolder {
        TextView subTitle;
        TextView group_title;
        TextView sender;
        TextView posttime;
        TextView replies;
        TextView firstbrowse;
        TextView title;
        TextView content;
        AddImgGridView imgGrid;
        RelativeLayout re_topic_info_list;
        RelativeLayout topic_icon_root;
        TextView divid_square;
        TextView iv_promote_topic;
        TextView iv_doc_topic;
        TextView iv_ess_topic;
        TextView iv_ac_topic;
        View line;
        View line2;
        View line3;
        View bottomRoot;
        String currendtStyle = "";
    }

    /**
     * Serves the topic's thumbnails to the four-column grid, showing at most four cells.
     */
    class PicAdapter extends BaseAdapter {
        private ArrayList<PictureItem> pics;

        public PicAdapter(ArrayList<PictureItem> pictures) {
            this.pics = pictures;
        }

        /**
         * Caps the cell count at four. For example, 7 pictures give 4 cells, 2 pictures give 2.
         */
        public int getCount() {
            int count = pics.size();
            if (count > 3) {
                count = 4;
            }
            return count;
        }

        public Object getItem(int position) {
            return pics.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            if (null == convertView) {
                convertView = Misc.inflate(R.layout.topic_pic_list_item);
                TopicPicHolder holder = new TopicPicHolder();
                holder.pic = (RecyclingImageView) convertView.findViewById(R.id.pic_area_img);
                holder.picNum = (TextView) convertView.findViewById(R.id.topic_pic_area_txt_click);
                holder.relate_root = (RelativeLayout) convertView.findViewById(R.id.relate_root);
                // Each cell is sized once, at inflation, to imgWidth square. That width is the
                // screen width minus three fixed margins, divided by four: for example, if the
                // margins total 212 px on a 1080 px screen, each cell is 217 px.
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(imgWidth, imgWidth);
                holder.pic.setLayoutParams(lp);
                AbsListView.LayoutParams rlp = new AbsListView.LayoutParams(imgWidth, imgWidth);
                holder.relate_root.setLayoutParams(rlp);
                convertView.setTag(holder);

            }
            TopicPicHolder holder = (TopicPicHolder) convertView.getTag();
            // Cell index 3 exists only when there are more than three pictures. It shows the
            // fourth thumbnail with the total count overlaid, for example the total-of-7 label for
            // seven pictures.
            if (position == 3) {
                // 显示总的图片数
                holder.picNum.setVisibility(View.VISIBLE);
                holder.picNum.setText("共" + pics.size() + "张  ");
                if (pics.size() > 3) {
                    imageLoader.loadImage(PICOSSUtils.getThumbUrl(pics.get(3).thumbnail, imgWidth, imgWidth, 80, 1, 1), holder.pic, BitmapEffects.TopicPhotoEffect);
                }
            } else {
                holder.picNum.setVisibility(View.GONE);
                imageLoader.loadImage(PICOSSUtils.getThumbUrl(pics.get(position).thumbnail, imgWidth, imgWidth, 80, 1, 1), holder.pic, BitmapEffects.TopicPhotoEffect);
            }

            return convertView;
        }

    }

    /**
     * Caches the thumbnail image, the count overlay and the cell's root layout for a grid cell.
     */
    private class TopicPicHolder {
        RecyclingImageView pic;
        TextView picNum;
        RelativeLayout relate_root;
    }

}
