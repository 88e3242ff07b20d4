/*
 * Binds rows of a hot-topic list. getItemView inflates a row only when no recycled view is given,
 * caches its child views in a TopicHolder kept as the view tag, and picks a layout from the
 * topic's settop value on every bind. Normal and group-pinned topics pass through
 * setTopicsAdditionalInfo for badges, author, counts and type label, then through setImgsOfTopic,
 * which shows either the text content or a grid of at most four thumbnails fed by PicAdapter.
 * Global-pinned topics collapse to the title alone. Because rows are recycled, each path sets
 * visibilities explicitly.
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

import com.obnolio.controller.apinew.manager.UserAPIManager;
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
 * 热门话题帖列表
 */
public class HotTopicParkViewProvider implements IViewProvider {
    
    /**
     * Width of one thumbnail cell: the screen width minus three dp margins, split into four
     * columns. For example, a 1080 px screen whose margins convert to 64, 76 and 72 px gives (1080
     * - 212) / 4 = 217 px. It is computed once, when the provider is created.
     */
    private int imgWidth = (Misc.getScreenWidth() - Misc.dip2px(21.33333333333334) - Misc.dip2px(25.333333334) - Misc.dip2px(24f)) / 4;
    
    /**
     * A single loader is shared by every PicAdapter this provider creates, so all thumbnail loads
     * go through one instance.
     */
    private ImageLoader imageLoader = new ImageLoader(ApplicationManager.getContext());
    
    @Override
    public int getStateType() {
        return 0;
    }
    
    @Override
    public View getItemView(View convertView, LayoutInflater inflater, int position, Object data) {
        
        // Child lookups happen only when a new row is inflated. Recycled rows reuse the holder
        // stored in the tag.
        if (convertView == null) {
            ViewGroup item = (ViewGroup) inflater.inflate(R.layout.group_hot_topic_list_item, null);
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
            holder.subTitle = (TextView) item.findViewById(R.id.iv_top_topic);
            holder.iv_doc_topic = (TextView) item.findViewById(R.id.iv_doc_topic);
            holder.iv_ess_topic = (TextView) item.findViewById(R.id.iv_ess_topic);
            holder.iv_ac_topic = (TextView) item.findViewById(R.id.iv_ac_topic);
            holder.iv_promote_topic = (TextView) item.findViewById(R.id.iv_promote_topic);
            holder.line = item.findViewById(R.id.itemline);
            holder.line2 = item.findViewById(R.id.itemline2);
            holder.line3 = item.findViewById(R.id.itemline3);
            holder.bottomRoot = item.findViewById(R.id.bottomRoot);
            item.setTag(holder);
            convertView = item;
        }
        // When data is null, the recycled row is returned exactly as it was last bound.
        TopicHolder holder = (TopicHolder) convertView.getTag();
        if (data != null) {
            // settop is tested as "0".endsWith(settop), so both "0" and the empty string choose
            // the normal layout. "1" chooses the group-pinned layout and "2" the global-pinned
            // one, which is also handed the notice drawable.
            TopicBean topic = (TopicBean) data;
            //settop为0或空时是普通帖，1为小组置顶，2为全局置顶
            if ("0".endsWith(topic.settop) || "".equals(topic.settop)) {
                setNormalTopicLayout(holder, topic);
            } else if ("1".endsWith(topic.settop)) {
                setTeamsTopicLayout(holder, topic, null);
            } else if ("2".endsWith(topic.settop)) {
                setGloableTopicLayout(holder, topic, AppResources.getDrawable(R.drawable.forum_tblock_notice));
            }
        }
        return convertView;
    }
    
    /**
     * Order matters here. setImgsOfTopic runs second and overrides the content visibility that
     * setTopicsAdditionalInfo set.
     */
    private void setNormalTopicLayout(TopicHolder holder, TopicBean mtopic) {
        if (holder != null) {
            setTopicsAdditionalInfo(holder, mtopic);
            setImgsOfTopic(holder, mtopic);
        }
    }
    
    /**
     * Hides the image grid, content, info bar and badge row, and sets only the title. The other
     * layouts make the info bar and content visible again, so a recycled row recovers from this
     * state.
     */
    private void setGloableTopicLayout(TopicHolder holder, TopicBean mtopic, Drawable drawable) {
        if (holder != null) {
            holder.imgGrid.setVisibility(View.GONE);
            holder.imgGrid.setVisibility(View.GONE);
            holder.content.setVisibility(View.GONE);
            holder.re_topic_info_list.setVisibility(View.GONE);
            holder.topic_icon_root.setVisibility(View.GONE);
            holder.title.setText(mtopic.title);
        }
    }
    
    private void setTeamsTopicLayout(TopicHolder holder, TopicBean mtopic, Drawable drawable) {
        if (holder != null) {
            // setTopicsAdditionalInfo sets this row's visibility again from the topic flags. As a
            // result, a group-pinned topic with any badge flag still shows the badge row.
            holder.topic_icon_root.setVisibility(View.GONE);
            setTopicsAdditionalInfo(holder, mtopic);
            setImgsOfTopic(holder, mtopic);
        }
    }
    
    
    /**
     * 设置话题小标题等
     */
    private void setTopicsAdditionalInfo(TopicHolder holder, TopicBean mtopic) {
        if (holder != null) {
            // These are made visible again because a global-pinned bind may have hidden them on
            // this recycled row.
            holder.re_topic_info_list.setVisibility(View.VISIBLE);
            holder.content.setVisibility(View.VISIBLE);
            
            
            //医生专区精华活动固定置顶
            if (mtopic.ismedical || mtopic.isessence || mtopic.isevent || mtopic.isTop) {
                // The badge row appears when any of the four flags is set, and then each badge is
                // switched on its own. For example, a topic with only isessence set shows just
                // iv_ess_topic.
                holder.topic_icon_root.setVisibility(View.VISIBLE);
                if (mtopic.ismedical) {
                    holder.iv_doc_topic.setVisibility(View.VISIBLE);
                } else {
                    holder.iv_doc_topic.setVisibility(View.GONE);
                }
                if (mtopic.isessence) {
                    holder.iv_ess_topic.setVisibility(View.VISIBLE);
                } else {
                    holder.iv_ess_topic.setVisibility(View.GONE);
                }
                if (mtopic.isevent) {
                    holder.iv_ac_topic.setVisibility(View.VISIBLE);
                } else {
                    holder.iv_ac_topic.setVisibility(View.GONE);
                }
                if (mtopic.isTop) {
                    holder.iv_promote_topic.setVisibility(View.VISIBLE);
                } else {
                    holder.iv_promote_topic.setVisibility(View.GONE);
                }
            } else {
                holder.topic_icon_root.setVisibility(View.GONE);
            }
            
            // Banned topics lose the bottom bar.
            if (mtopic.isBan) {
                holder.bottomRoot.setVisibility(View.GONE);
            } else {
                holder.bottomRoot.setVisibility(View.VISIBLE);
            }
            
            
            TextView sender = holder.sender;
            // 列表显示小区
            if (!TextUtils.isEmpty(mtopic.groupTitle)) {
                // setCompoundDrawables draws a drawable at its bounds, so the bounds are set to
                // the minimum size first. Without this the icon would not be sized.
                holder.group_title.setVisibility(View.VISIBLE);
                Drawable persondrawable = AppResources.getDrawable(R.drawable.community_group);
                persondrawable.setBounds(0, 0, persondrawable.getMinimumWidth(), persondrawable.getMinimumHeight()); // 设置最小界限
                holder.group_title.setCompoundDrawables(persondrawable, null, null, null);
                
                holder.group_title.setText(mtopic.groupTitle);
            } else {
                holder.group_title.setVisibility(View.GONE);
            }
            
            // 列表显示用户昵称
            if (!TextUtils.isEmpty(mtopic.nick)) {
                // The nickname gets the user icon and is capped at 150 dp wide.
                sender.setVisibility(View.VISIBLE);
                Drawable persondrawable = AppResources.getDrawable(R.drawable.community_user);
                persondrawable.setBounds(0, 0, persondrawable.getMinimumWidth(), persondrawable.getMinimumHeight()); // 设置最小界限
                sender.setCompoundDrawables(persondrawable, null, null, null);
                sender.setText(mtopic.nick);
                sender.setMaxWidth(Misc.dip2px(150f));
            } else {
                sender.setVisibility(View.GONE);
            }
            
            // 底部分割方块
            if (!mtopic.showDivid) {
                // The divider square and the line are shown or hidden together.
                holder.divid_square.setVisibility(View.GONE);
                holder.line.setVisibility(View.GONE);
            } else {
                holder.divid_square.setVisibility(View.VISIBLE);
                holder.line.setVisibility(View.VISIBLE);
                // 区域帖子bgcolor要统一改成白色
                if (mtopic.bgColor > 0) {
                    // Any bgColor above 0 forces a white divider square. A value of 0 or below
                    // leaves its current background as it is.
                    holder.divid_square.setBackgroundColor(0xffffffff);
                }
            }
            
            // 内容
            holder.content.setText(mtopic.content);
            // changeTextViewStyle sets the text again, hides the view when the content is empty,
            // and renders HTML only for whitelisted topics. setImgsOfTopic may later override this
            // visibility.
            changeTextViewStyle(holder.content, mtopic.isOnWhitelist, mtopic.content);
            
            // 发布时间
            TextView posttime = holder.posttime;
            // The shown time is built from both dateline and timestamp by
            // BaseDataProvider.getDisplayTime.
            posttime.setText(BaseDataProvider.getDisplayTime(mtopic.dateline, mtopic.timestamp));
            
            // 回复数
            if (StringsUtils.isEmpty(mtopic.replynum)) {
                // Empty reply or view counts hide their views instead of showing blank text.
                holder.replies.setVisibility(View.GONE);
            } else {
                holder.replies.setVisibility(View.VISIBLE);
                holder.replies.setText(mtopic.replynum);
            }
            
            // 热度
            if (StringsUtils.isEmpty(mtopic.viewnum)) {
                holder.firstbrowse.setVisibility(View.GONE);
            } else {
                holder.firstbrowse.setVisibility(View.VISIBLE);
                holder.firstbrowse.setText(mtopic.viewnum);
            }
            
            // 帖子类型
            int topicCategoryId = Misc.parseInt(mtopic.topicCategoryId, 0);
            // topicCategoryId is parsed with 0 as the fallback. 6 shows the ask label, 7 the
            // experience label and 11 the vote label. 0, 8 and every other value clear the label,
            // so a recycled row never keeps an old one.
            if (topicCategoryId != 0 && 8 != topicCategoryId) {
                if (topicCategoryId == 6) {
                    holder.subTitle.setText(R.string.topic_label_type_ask);
                } else if (topicCategoryId == 7) {
                    holder.subTitle.setText(R.string.topic_label_type_experience);
                } else if (topicCategoryId == 11) {
                    holder.subTitle.setText(R.string.topic_vote_type);
                } else {
                    holder.subTitle.setText("");
                }
            } else {
                holder.subTitle.setText("");
            }
            
            holder.title.setText(mtopic.title);
            if (!TextUtils.isEmpty(mtopic.groupTitle2)) {
                // A statistics event tagged "AE" is sent each time a row with a non-empty
                // groupTitle2 is bound, including rebinds while scrolling.
                UserAPIManager.getInstance().addSelfNormalStatistics(mtopic.groupTitle2, "AE");
            }
        }
    }
    
    /**
     * 设置帖子图片列表
     */
    private void setImgsOfTopic(TopicHolder holder, TopicBean mtopic) {
        // The grid is hidden and the text shown when the no-image browse setting is on without
        // Wi-Fi, or when the topic has no pictures. Otherwise the text is hidden and the grid
        // replaces it.
        if ((Settings.getBoolean("key_group_without_map_browse_mode") && !NetStreamUtil.isWifiConnected(Base.getAppContext()))
                || mtopic.pictures.size() < 1) {
            holder.imgGrid.setVisibility(View.GONE);
            holder.imgGrid.setVisibility(View.GONE);
            holder.content.setVisibility(View.VISIBLE);
        } else {
            holder.content.setVisibility(View.GONE);
            holder.imgGrid.setVisibility(View.VISIBLE);
            holder.imgGrid.setVisibility(View.VISIBLE);
            // Each bind installs a new adapter over the topic's own picture list.
            holder.imgGrid.setAdapter(new PicAdapter(mtopic.pictures));
        }
    }
    
    /**
     * Feeds the thumbnail grid of one topic. All cells are imgWidth square.
     */
    class PicAdapter extends BaseAdapter {
        private ArrayList<PictureItem> pics;
        
        public PicAdapter(ArrayList<PictureItem> pics) {
            super();
            this.pics = pics;
        }
        
        @Override
        public int getCount() {
            // Caps the grid at four cells. For example, 7 pictures give 4 cells and 2 pictures
            // give 2.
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
                TopicPicHolder h = new TopicPicHolder();
                h.pic = (RecyclingImageView) convertView.findViewById(R.id.pic_area_img);
                h.picNum = (TextView) convertView.findViewById(R.id.topic_pic_area_txt_click);
                h.relate_root = (RelativeLayout) convertView.findViewById(R.id.relate_root);
                // The image and its cell root both get the square imgWidth size. The root uses
                // AbsListView params because it sits in the grid.
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(imgWidth, imgWidth);
                h.pic.setLayoutParams(lp);
                AbsListView.LayoutParams rlp = new AbsListView.LayoutParams(imgWidth, imgWidth);
                h.relate_root.setLayoutParams(rlp);
                convertView.setTag(h);
            }
            TopicPicHolder h = (TopicPicHolder) convertView.getTag();
            // Position 3 exists only when there are at least four pictures. That cell shows the
            // fourth picture with a "共N张" overlay giving the full count, e.g. "共7张" for seven
            // pictures.
            if (position == 3) {
                h.picNum.setVisibility(View.VISIBLE);
                h.picNum.setText("共" + pics.size() + "张  ");
                if (pics.size() > 3) {
                    imageLoader.loadImage(PICOSSUtils.getThumbUrl(pics.get(3).thumbnail, imgWidth, imgWidth, 80, 1, 1) + ".webp",
                            h.pic, BitmapEffects.TopicPhotoEffect);
                }
            } else {
                h.picNum.setVisibility(View.GONE);
                // Cells 0 to 2 hide the overlay and load a square thumbnail, sized to the cell,
                // with ".webp" appended to the URL.
                imageLoader.loadImage(PICOSSUtils.getThumbUrl(pics.get(position).thumbnail, imgWidth, imgWidth, 80, 1, 1) + ".webp",
                        h.pic, BitmapEffects.TopicPhotoEffect);
            }
            return convertView;
        }
    }
    
    private class TopicPicHolder {
        RelativeLayout relate_root;
        RecyclingImageView pic;
        TextView picNum;
    }
    
    
    /**
     * Caches the row's child views so rebinding avoids findViewById.
     */
    private class TopicHolder {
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
        TextView subTitle, iv_doc_topic, iv_ess_topic, iv_ac_topic, iv_promote_topic;
        View line, line2, line3;
        View bottomRoot;
    }
    
    
    /**
     * 给textview设置不同的字体样式
     */
    protected void changeTextViewStyle(TextView tv_content, boolean flag, String content) {
        // An empty or null content hides the view. A flag set with non-null content renders the
        // text through Html.fromHtml. Otherwise it is set as plain text.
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
}
