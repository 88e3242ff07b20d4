/*
 * Builds and binds circle topic rows for a list. getItemView inflates a row only when no recycled
 * view is given, caches its child views in a TopicHolder stored as the view's tag, and then binds
 * a TopicBean according to its settop value. A settop of "0" or empty uses the normal layout, "1"
 * the team layout and "2" the global layout. The normal and team layouts both run
 * setTopicsAdditionalInfo for author, badges, counts and labels, and then setImgsOfTopic for the
 * picture grid. Because rows are reused, the bind steps set a view to visible in one branch and
 * gone in the other, rather than relying on the layout's defaults.
 */
package com.obnolio.ubaby.testassistant.providers;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnolio.controller.utils.AppResources;
import com.obnolio.controller.utils.glide.GlideLoadConfig;
import com.obnolio.controller.utils.glide.GlideUtils;
import com.obnolio.controller.viewprovider.IViewProvider;
import com.obnolio.dayima.v2.activity.Base;
import com.obnolio.dayima.v2.adapter.topic.PicListGridView;
import com.obnolio.dayima.v2.adapter.topic.PictureAdapter;
import com.obnolio.dayima.v2.model.impl.TopicBean;
import com.obnolio.dayima.v2.provider.BaseDataProvider;
import com.obnolio.libcore.cache.RecyclingImageView;
import com.obnolio.libcore.database.child.Settings;
import com.obnolio.libcore.util.Misc;
import com.obnolio.libcore.util.NetStreamUtil;
import com.obnolio.libcore.util.strings.PICOSSUtils;
import com.obnolio.libcore.util.strings.StringsUtils;
import com.obnolio.ubaby.R;

public class CircleTopicItemViewProvider implements IViewProvider {
    /**
     * Avatar load settings shared by every row: circular crop, with the same avatar drawable used
     * while loading and on error.
     */
    private GlideLoadConfig userIconConfig = GlideLoadConfig.parseBuilder(GlideUtils.defConfig).setCropCircle(true)
            .setPlaceHolderResId(R.drawable.im_user_avatar_icon).setErrorResId(R.drawable.im_user_avatar_icon).build();


    /**
     * setImgsOfTopic must run after setTopicsAdditionalInfo. The info step makes content visible,
     * and the image step then hides content whenever the picture grid is shown.
     */
    private void setNormalTopicLayout(TopicHolder topicHolder, TopicBean mtopic) {
        if (topicHolder != null) {
            setTopicsAdditionalInfo(topicHolder, mtopic);
            setImgsOfTopic(topicHolder, mtopic);
        }
    }

    // 全局话题
    @SuppressWarnings("deprecation")
    private void setGloableTopicLayout(TopicHolder topicHolder, TopicBean mtopic, Drawable resd) {

        // Only the title is bound here; the grid, content, info row and badge row are all hidden.
        if (topicHolder != null) {
            topicHolder.mPicListGridView.setVisibility(View.GONE);
            topicHolder.content.setVisibility(View.GONE);
            topicHolder.re_topic_info_list.setVisibility(View.GONE);
            topicHolder.topic_icon_root.setVisibility(View.GONE);
            topicHolder.title.setText(mtopic.title);
        }
    }

    /**
     * The badge row is hidden first, but setTopicsAdditionalInfo shows it again when any of the
     * medical, essence, event or top flags is set.
     */
    private void setTeamsTopicLayout(TopicHolder topicHolder, TopicBean mtopic,
                                     Drawable resd) {
        if (topicHolder != null) {
            topicHolder.topic_icon_root.setVisibility(View.GONE);
            setTopicsAdditionalInfo(topicHolder, mtopic);
            setImgsOfTopic(topicHolder, mtopic);
        }
    }

    /**
     * Fills the author line, badges, group title, divider, content, post time, counts, category
     * label and title. The avatar click handler is attached on every bind, replacing the one from
     * a previous topic.
     */
    @SuppressWarnings("deprecation")
    private void setTopicsAdditionalInfo(TopicHolder topicHolder, final TopicBean mtopic) {
        if (topicHolder != null) {
            // The avatar is 50dp square, converted to pixels so the requested thumbnail matches
            // the view size.
            final int authorImgWidth = Misc.dip2px(50.0F);
            final int authorImgHeight = Misc.dip2px(50.0F);
            GlideLoadConfig config = userIconConfig;
            String iconurl = PICOSSUtils.getThumbUrl(mtopic.user_icon, authorImgWidth, authorImgHeight, 90);
            GlideUtils.loadStringRes(topicHolder.head_icon.getContext(), topicHolder.head_icon, iconurl, config, null);

            // 头像点击跳转
            clickIntoUserPage(topicHolder, mtopic);
            // The author line shows auth_info when is_show_auth trims to "1", and step_info
            // otherwise. When auth_info is empty, step_info is shown and the level icon is hidden.
            String authInfo = mtopic.auth_info;
            if (!TextUtils.isEmpty(authInfo)) {
                if ("1".equals(mtopic.is_show_auth.trim()))
                    topicHolder.auth_info.setText(mtopic.auth_info);
                else
                    topicHolder.auth_info.setText(mtopic.step_info);
                // Inside this branch authInfo is non-empty, so this always makes the level icon
                // visible.
                topicHolder.iv_levelIcon.setVisibility(authInfo.length() > 0 ? View.VISIBLE : View.GONE);
            } else {
                topicHolder.auth_info.setText(mtopic.step_info);
                topicHolder.iv_levelIcon.setVisibility(View.GONE);
            }

            // An empty nick hides the whole user info block. A non-empty nick shows it and picks
            // between the normal and the anonymous sender view.
            if (!TextUtils.isEmpty(mtopic.nick)) {
                topicHolder.userInfoRelative.setVisibility(View.VISIBLE);
                // The anonymous nick hides the name and auth views and shows the fixed label in
                // sender2 instead.
                if ("匿名用户".equals(mtopic.nick)) {
                    topicHolder.sender.setVisibility(View.GONE);
                    topicHolder.auth_info.setVisibility(View.GONE);
                    topicHolder.sender2.setVisibility(View.VISIBLE);
                    topicHolder.sender2.setText("匿名用户");
                } else {
                    topicHolder.sender.setVisibility(View.VISIBLE);
                    topicHolder.auth_info.setVisibility(View.VISIBLE);
                    topicHolder.sender2.setVisibility(View.GONE);
                    topicHolder.sender.setText(mtopic.nick);
                }
                // Applied in both nick branches, even when sender is hidden.
                topicHolder.sender.setMaxWidth(Misc.dip2px(150.0F));
            } else {
                topicHolder.userInfoRelative.setVisibility(View.GONE);
            }
            // Restored on each bind because the global layout hides these views, and the row may
            // be reused for a normal topic.
            topicHolder.re_topic_info_list.setVisibility(View.VISIBLE);
            topicHolder.content.setVisibility(View.VISIBLE);
            // The badge row shows when at least one flag is set, and each badge is then toggled on
            // its own. For example, ismedical and isTop true with the others false shows the
            // doctor and promote badges and hides the essence and event ones.
            if (mtopic.ismedical || mtopic.isessence || mtopic.isevent
                    || mtopic.isTop) {
                topicHolder.topic_icon_root.setVisibility(View.VISIBLE);
                if (mtopic.ismedical) {
                    topicHolder.iv_doc_topic.setVisibility(View.VISIBLE);
                } else {
                    topicHolder.iv_doc_topic.setVisibility(View.GONE);
                }
                if (mtopic.isessence) {
                    topicHolder.iv_ess_topic.setVisibility(View.VISIBLE);
                } else {
                    topicHolder.iv_ess_topic.setVisibility(View.GONE);
                }
                if (mtopic.isevent) {
                    topicHolder.iv_ac_topic.setVisibility(View.VISIBLE);
                } else {
                    topicHolder.iv_ac_topic.setVisibility(View.GONE);
                }
                if (mtopic.isTop) {
                    topicHolder.iv_promote_topic.setVisibility(View.VISIBLE);
                } else {
                    topicHolder.iv_promote_topic.setVisibility(View.GONE);
                }
            } else {
                topicHolder.topic_icon_root.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(mtopic.groupTitle)) {
                topicHolder.group_title.setVisibility(View.VISIBLE);
                Drawable persondrawable = AppResources
                        .getDrawable(R.drawable.community_group);
                // setCompoundDrawables draws using the drawable's bounds, so they are set here to
                // its minimum size; without bounds the icon would not appear.
                persondrawable.setBounds(0, 0,
                        persondrawable.getMinimumWidth(),
                        persondrawable.getMinimumHeight());
                topicHolder.group_title.setCompoundDrawables(persondrawable, null,
                        null, null);
                topicHolder.group_title.setText(mtopic.groupTitle);
            } else {
                topicHolder.group_title.setVisibility(View.GONE);
            }
            // When showDivid is true, a positive bgColor paints the divider block white; any other
            // bgColor leaves its background as it is.
            if (!mtopic.showDivid) {
                topicHolder.divid_square.setVisibility(View.GONE);
                topicHolder.line.setVisibility(View.GONE);
            } else {
                topicHolder.divid_square.setVisibility(View.VISIBLE);
                topicHolder.line.setVisibility(View.VISIBLE);
                if (mtopic.bgColor > 0) {
                    topicHolder.divid_square.setBackgroundColor(Color.WHITE);
                }
            }
            topicHolder.content.setText(mtopic.content);
            // Overwrites the text just set, and also decides the content's visibility from whether
            // the text is empty.
            changeTextViewStyle(topicHolder.content, mtopic.isOnWhitelist,
                    mtopic.content);

            TextView posttime = topicHolder.posttime;
            // An empty dateline hides the time. Otherwise BaseDataProvider.getDisplayTime formats
            // it together with the timestamp.
            if (TextUtils.isEmpty(mtopic.dateline)) {
                posttime.setVisibility(View.GONE);
            } else {
                posttime.setVisibility(View.VISIBLE);
                posttime.setText(BaseDataProvider.getDisplayTime(mtopic.dateline,
                        mtopic.timestamp));
            }

            // Empty reply or view counts hide their views; otherwise the raw string is shown.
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

            // 6 is ask, 7 is experience, 11 is vote. Any other id clears the label.
            int topicCategoryId = Misc.parseInt(mtopic.topicCategoryId, 0);

            // Covers 0, which is also the fallback given to Misc.parseInt, and 8. Both clear the
            // label, just as the final else does.
            if (topicCategoryId == 0 || 8 == topicCategoryId) {
                topicHolder.subTitle.setText("");
            } else if (topicCategoryId == 6) {
                topicHolder.subTitle.setText(R.string.topic_label_type_ask);
            } else if (topicCategoryId == 7) {
                topicHolder.subTitle.setText(R.string.topic_label_type_experience);
            } else if (topicCategoryId == 11) {
                topicHolder.subTitle.setText(R.string.topic_vote_type);
            } else {
                topicHolder.subTitle.setText("");
            }

            topicHolder.title.setText(mtopic.title);
        }
    }

    /**
     * 点击头像跳转到用户个人中心
     *
     * @param topicHolder
     */
    private void clickIntoUserPage(TopicHolder topicHolder, final TopicBean mtopic) {

        // The listener captures this row's topic, so a reused row opens the profile of the topic
        // bound most recently.
        topicHolder.head_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a non-anonymous nick opens the profile, carrying the topic's uid and nick
                // as extras.
                if (mtopic != null && !"匿名用户".equals(mtopic.nick.trim())) {
                    Intent intent = new Intent();
                    intent.putExtra("im_receiver_uid", mtopic.uid);
                    intent.putExtra("user_nick", mtopic.nick);
                    // The target is resolved by this action string with the default category, not
                    // by a class reference.
                    intent.setAction("com.obnolio.ubaby.activity.chat.SelfZoneTabActivity");
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    // NEW_TASK is required by Android when an activity is started from a context
                    // that is not an activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Misc.startActivity(intent);

                }
            }
        });

    }

    // 设置话题图片，无图模式且非wifi时或没有图片时只显示内容
    private void setImgsOfTopic(TopicHolder topicHolder, TopicBean mtopic) {
        // Pictures are skipped when the no-image browse setting is on and Wi-Fi is not connected,
        // or when the topic has no pictures; in that case content text is shown instead. For
        // example, with the setting on, Wi-Fi connected and 3 pictures, the grid shows 3 pictures
        // and content is hidden. pictures must not be null.
        if ((Settings.getBoolean("key_group_without_map_browse_mode") && !NetStreamUtil
                .isWifiConnected(Base.getAppContext())) || mtopic.pictures.size() < 1) {
            topicHolder.mPicListGridView.setVisibility(View.GONE);
            topicHolder.content.setVisibility(View.VISIBLE);
        } else {
            topicHolder.content.setVisibility(View.GONE);
            topicHolder.mPicListGridView.setVisibility(View.VISIBLE);
            // A new PictureAdapter is built on every bind, using the row's context.
            topicHolder.mPicListGridView.setAdapter(new PictureAdapter(topicHolder.content.getContext(), mtopic.pictures));
        }
    }


    /**
     * Visibility follows whether content is empty. When flag is set and content is non-null, the
     * text is parsed as HTML. For example, "<b>hi</b>" shows a bold "hi" with flag true, and the
     * literal tags with flag false.
     */
    protected void changeTextViewStyle(TextView tv_content, boolean flag,
                                       String content) {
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

    /**
     * Caches one row's child views so reused rows skip findViewById. One holder is created per
     * inflated row and kept in its tag.
     */
    private class TopicHolder {
        // 话题还是投票区分
        TextView subTitle;
        // 移动端推广和标题
        TextView title;
        // 内容显示
        TextView content;
        // 用户姓名
        TextView sender;
        // 匿名用户
        TextView sender2;
        // 用户信息内容布局
        RelativeLayout re_topic_info_list;
        // 回答次数
        TextView replies;
        // 阅读次数
        TextView firstbrowse;

        // 问医生
        TextView iv_doc_topic;
        // 精华
        TextView iv_ess_topic;
        // 活动
        TextView iv_ac_topic;
        // 话题头像
        RecyclingImageView head_icon;
        // 认证信息
        TextView auth_info;

        // 话题列表显示推广标签
        TextView iv_promote_topic;
        // 显示话题用户位阶信息
        ImageView iv_levelIcon;
        // 标签图标显示区
        RelativeLayout topic_icon_root;
        // 话题分割线
        View line;
        View line2;
        View line3;

        View divid_square;

        PicListGridView mPicListGridView;
        TextView group_title;
        TextView posttime;
        View bottomRoot;
        RelativeLayout userInfoRelative;
    }

    /**
     * Returns the same constant 0 for every item.
     */
    @Override
    public int getStateType() {
        return 0;
    }

    @Override
    public View getItemView(View convertView, LayoutInflater inflater, int position, Object data) {
        // Only newly inflated rows look up their views. Any non-null convertView passed in must
        // carry a TopicHolder tag, so it must have been created here.
        if (convertView == null) {
            convertView = (ViewGroup) inflater.inflate(R.layout.test_circle_topic_list_item, null);
            TopicHolder holder = new TopicHolder();
            holder.group_title = (TextView) convertView.findViewById(R.id.group_title);
            holder.iv_levelIcon = (ImageView) convertView.findViewById(R.id.iv_levelIcon);
            holder.head_icon = (RecyclingImageView) convertView.findViewById(R.id.head_icon);
            // Some field names differ from their view ids: auth_info reads auth_desc, subTitle
            // reads iv_top_topic, line reads itemline and mPicListGridView reads nineGrid.
            holder.auth_info = (TextView) convertView.findViewById(R.id.auth_desc);
            holder.sender = (TextView) convertView.findViewById(R.id.group_topic_sender);
            holder.sender2 = (TextView) convertView.findViewById(R.id.group_topic_sender2);
            holder.posttime = (TextView) convertView.findViewById(R.id.group_topic_post_time);
            holder.replies = (TextView) convertView.findViewById(R.id.group_topic_replies);
            holder.firstbrowse = (TextView) convertView.findViewById(R.id.group_topic_first_browse);
            holder.title = (TextView) convertView.findViewById(R.id.group_topic_topic_title);
            holder.content = (TextView) convertView.findViewById(R.id.topic_content);
            holder.re_topic_info_list = (RelativeLayout) convertView.findViewById(R.id.re_topic_info_list);
            holder.topic_icon_root = (RelativeLayout) convertView.findViewById(R.id.topic_icon_root);
            holder.divid_square = convertView.findViewById(R.id.divid_square);
            holder.iv_promote_topic = (TextView) convertView.findViewById(R.id.iv_promote_topic);
            holder.subTitle = (TextView) convertView.findViewById(R.id.iv_top_topic);
            holder.iv_doc_topic = (TextView) convertView.findViewById(R.id.iv_doc_topic);
            holder.iv_ess_topic = (TextView) convertView.findViewById(R.id.iv_ess_topic);
            holder.iv_ac_topic = (TextView) convertView.findViewById(R.id.iv_ac_topic);
            holder.line = convertView.findViewById(R.id.itemline);
            holder.line2 = convertView.findViewById(R.id.itemline2);
            holder.line3 = convertView.findViewById(R.id.itemline3);
            holder.bottomRoot = convertView.findViewById(R.id.bottomRoot);
            holder.userInfoRelative = (RelativeLayout) convertView.findViewById(R.id.userInfoRelative);
            holder.mPicListGridView = (PicListGridView) convertView.findViewById(R.id.nineGrid);
            convertView.setTag(holder);
        }
        // Works for both new and reused rows, since both carry the holder in their tag.
        TopicHolder holder = (TopicHolder) convertView.getTag();

        // A null data item returns the row without binding anything.
        if (data != null) {
            TopicBean topic = (TopicBean) data;
            // "0".endsWith(settop) is true for "0" and for "", so both go to the normal layout.
            // "1" and "2" pick the team and global layouts. Any other value takes neither inner
            // branch, and nothing is bound.
            if (!"0".endsWith(topic.settop) && !"".equals(topic.settop)) {
                if ("1".endsWith(topic.settop)) {
                    //圈内话题不显示推荐
                    setTeamsTopicLayout(holder, topic, null);
                } else if ("2".endsWith(topic.settop)) {
                    //区置顶显示推荐
                    Drawable drawable = AppResources
                            .getDrawable(R.drawable.forum_tblock_notice);
                    setGloableTopicLayout(holder, topic, drawable);
                }
            } else {
                setNormalTopicLayout(holder, topic);
            }
        }

        return convertView;
    }
}
