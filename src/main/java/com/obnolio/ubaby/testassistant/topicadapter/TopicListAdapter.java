/*
 * Builds and fills circle topic list rows, with one layout and one view type. getView inflates a
 * row once, caches its subviews in a ViewHolder stored as the row's tag, and then picks a binder
 * from the topic's settop value. The full and notice binders run bindTopicDetails and then
 * bindPictures, so the picture step has the last word on whether the content text shows. The
 * title-only binder hides everything but the title. The shared imageOptions field gives each
 * avatar a circle crop and uses the default avatar icon as placeholder and on error.
 */
package com.obnolio.ubaby.testassistant.topicadapter;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.controller.utils.AppResources;
import com.obnolio.controller.utils.glide.GlideImageLoader;
import com.obnolio.controller.utils.glide.ImageRequestOptions;
import com.obnolio.dayima.v2.activity.Base;
import com.obnolio.dayima.v2.adapter.topic.PicListGridView;
import com.obnolio.dayima.v2.adapter.topic.PictureAdapter;
import com.obnolio.dayima.v2.model.impl.TopicBean;
import com.obnolio.dayima.v2.provider.BaseProvider;
import com.obnolio.libcore.cache.RecyclingImageView;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.NetworkUtils;
import com.obnolio.libcore.util.text.LinkBuilder;
import com.obnolio.libcore.util.text.StringUtils;
import com.obnolio.ubaby.R;

public class TopicListAdapter implements ItemProvider {
    private ImageRequestOptions imageOptions = ImageRequestOptions.toBuilder(GlideImageLoader.defaultOptions).circleCrop(true).placeholder(Integer.valueOf(R.drawable.im_user_avatar_icon)).error(Integer.valueOf(R.drawable.im_user_avatar_icon)).build();


    /**
     * Used for settop "0" or empty. Details are bound before pictures because bindPictures
     * overrides the content visibility that bindTopicDetails sets.
     */
    private void bindTopicCommon(ViewHolder holder, TopicBean data) {
        if (holder != null) {
            bindTopicDetails(holder, data);
            bindPictures(holder, data);
        }
    }


    /**
     * Used for settop "2". Only the title is written; the grid, content, info row and badge row
     * are hidden, and author, time and count views are not touched.
     */
    private void bindTitleOnly(ViewHolder holder, TopicBean data, Drawable drawable) {
        if (holder != null) {
            holder.nineGrid.setVisibility(View.GONE);
            holder.content.setVisibility(View.GONE);
            holder.infoList.setVisibility(View.GONE);
            holder.iconRoot.setVisibility(View.GONE);
            holder.topicTitle.setText(data.title);
        }
    }

    /**
     * Used for settop "1"; it runs the same detail and picture steps as a normal topic.
     */
    private void bindNoticeTopic(ViewHolder holder, TopicBean data, Drawable drawable) {
        if (holder != null) {
            holder.iconRoot.setVisibility(View.GONE);
            bindTopicDetails(holder, data);
            bindPictures(holder, data);
        }
    }


    private void bindTopicDetails(ViewHolder holder, TopicBean bean) {
        if (holder != null) {
            ImageRequestOptions opt = imageOptions;

            // The avatar URL asks for a 50dp square image, converted to pixels for the screen's
            // density.
            String url = LinkBuilder.buildPageUrl(bean.user_icon, MiscUtils.dpToPx(50.0F), MiscUtils.dpToPx(50.0F), 90);

            GlideImageLoader.load(holder.headIcon.getContext(), holder.headIcon, url, opt, null);

            // The listener is set again on every bind, so a reused row opens the profile of the
            // topic it now shows.
            setAuthorClick(holder, bean);


            String auth_info = bean.auth_info;
            // When auth_info is present, an is_show_auth of "1" (after trimming) shows the auth
            // text and any other value shows the step text. With no auth_info the step text is
            // shown and the level icon is hidden.
            if (!TextUtils.isEmpty(auth_info)) {
                if ("1".equals(bean.is_show_auth.trim())) {
                    holder.authDesc.setText(bean.auth_info);
                } else {
                    holder.authDesc.setText(bean.step_info);
                }
                // In this branch auth_info is non-empty, so the length test passes and the level
                // icon is shown.
                holder.levelIcon.setVisibility(auth_info.length() > 0 ? View.VISIBLE : View.GONE);
            } else {
                holder.authDesc.setText(bean.step_info);
                holder.levelIcon.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(bean.nick)) {
                holder.userInfo.setVisibility(View.VISIBLE);
                /**
                 * 如果用户匿名，更换视图
                 */
                if ("匿名用户".equals(bean.nick)) {
                    holder.groupSender.setVisibility(View.GONE);
                    holder.authDesc.setVisibility(View.GONE);
                    holder.groupSender2.setVisibility(View.VISIBLE);
                    holder.groupSender2.setText("匿名用户");
                } else {
                    holder.groupSender.setVisibility(View.VISIBLE);
                    holder.authDesc.setVisibility(View.VISIBLE);
                    holder.groupSender2.setVisibility(View.GONE);
                    holder.groupSender.setText(bean.nick);
                }
                // The name is capped at 150dp in pixels, even while groupSender is hidden.
                holder.groupSender.setMaxWidth(MiscUtils.dpToPx(150.0F));
            } else {
                holder.userInfo.setVisibility(View.GONE);
            }

            // Shown here on every bind because bindTitleOnly hides them, and a reused row may come
            // from that binder.
            holder.infoList.setVisibility(View.VISIBLE);
            holder.content.setVisibility(View.VISIBLE);


            // The badge row shows when at least one of the four flags is set, and each badge then
            // follows its own flag. For example, isessence true with the others false shows the
            // row with only essTopic visible.
            if (!bean.ismedical && !bean.isessence && !bean.isevent && !bean.isTop) {
                holder.iconRoot.setVisibility(View.GONE);
            } else {
                holder.iconRoot.setVisibility(View.VISIBLE);


                if (bean.ismedical) {
                    holder.docTopic.setVisibility(View.VISIBLE);
                } else {
                    holder.docTopic.setVisibility(View.GONE);
                }

                if (bean.isessence) {
                    holder.essTopic.setVisibility(View.VISIBLE);
                } else {
                    holder.essTopic.setVisibility(View.GONE);
                }

                if (bean.isevent) {
                    holder.acTopic.setVisibility(View.VISIBLE);
                } else {
                    holder.acTopic.setVisibility(View.GONE);
                }

                if (bean.isTop) {
                    holder.promoteTopic.setVisibility(View.VISIBLE);
                } else {
                    holder.promoteTopic.setVisibility(View.GONE);
                }

            }

            if (!TextUtils.isEmpty(bean.groupTitle)) {
                holder.groupTitle.setVisibility(View.VISIBLE);
                // setCompoundDrawables draws nothing for a drawable without bounds, so the bounds
                // are set to its minimum size before it is attached on the left.
                Drawable drawable = AppResources.getDrawable(R.drawable.community_group);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                holder.groupTitle.setCompoundDrawables(drawable, null, null, null);
                holder.groupTitle.setText(bean.groupTitle);
            } else {
                holder.groupTitle.setVisibility(View.GONE);
            }

            // Divider views follow showDivid. Only a positive bgColor repaints the divider white;
            // zero or a negative value keeps its current background.
            if (!bean.showDivid) {
                holder.dividSquare.setVisibility(View.GONE);
                holder.itemLine.setVisibility(View.GONE);
            } else {
                holder.dividSquare.setVisibility(View.VISIBLE);
                holder.itemLine.setVisibility(View.VISIBLE);

                /**
                 * 背景色设置
                 */
                if (bean.bgColor > 0) {
                    holder.dividSquare.setBackgroundColor(Color.WHITE);
                }
            }


            holder.content.setText(bean.content);


            // This replaces the plain text set on the line above. Whitelisted content is parsed as
            // HTML, and empty content hides the view.
            setHtmlText(holder.content, bean.isOnWhitelist, bean.content);

            TextView postTime = holder.postTime;
            // The time is hidden when dateline is empty; otherwise BaseProvider formats it from
            // dateline and timestamp.
            if (TextUtils.isEmpty(bean.dateline)) {
                postTime.setVisibility(View.GONE);
            } else {
                postTime.setVisibility(View.VISIBLE);
                postTime.setText(BaseProvider.formatTimeAgo(bean.dateline, bean.timestamp));
            }

            // Reply and view counts are shown as their raw strings and hidden when empty.
            if (StringUtils.isEmpty(bean.replynum)) {
                holder.replies.setVisibility(View.GONE);
            } else {
                holder.replies.setVisibility(View.VISIBLE);
                holder.replies.setText(bean.replynum);
            }
            if (StringUtils.isEmpty(bean.viewnum)) {
                holder.firstBrowse.setVisibility(View.GONE);
            } else {
                holder.firstBrowse.setVisibility(View.VISIBLE);
                holder.firstBrowse.setText(bean.viewnum);
            }
            // A missing or unparsable category counts as 0. For example, 6 is ask, 7 is experience
            // and 11 is vote. Other ids clear the label.
            int categoryId = MiscUtils.parseIntOr(bean.topicCategoryId, 0);
            // 8 clears the label just as 0 does.
            if (categoryId == 0 || 8 == categoryId) {

                holder.topTopic.setText("");
            } else if (categoryId == 6) {

                holder.topTopic.setText(R.string.topic_label_type_ask);
            } else if (categoryId == 7) {
                holder.topTopic.setText(R.string.topic_label_type_experience);
            } else if (categoryId == 11) {
                holder.topTopic.setText(R.string.topic_vote_type);
            } else {
                holder.topTopic.setText("");
            }
            holder.topicTitle.setText(bean.title);
        }
    }

    private void setAuthorClick(ViewHolder holder, final TopicBean bean) {
        holder.headIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Anonymous authors (nick "匿名用户" after trimming) get no profile screen. For anyone
                // else, an implicit intent with that action and the default category carries the
                // uid and nick, with the new-task flag set, and MiscUtils.startNewTask starts it.
                if (bean != null && !"匿名用户".equals(bean.nick.trim())) {
                    Intent intentGoLook = new Intent();
                    intentGoLook.putExtra("im_receiver_uid", bean.uid);
                    intentGoLook.putExtra("user_nick", bean.nick);
                    intentGoLook.setAction("com.obnolio.ubaby.activity.chat.SelfZoneTabActivity");
                    intentGoLook.addCategory(Intent.CATEGORY_DEFAULT);
                    intentGoLook.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    MiscUtils.startNewTask(intentGoLook);
                }
            }
        });
    }


    private void bindPictures(ViewHolder holder, TopicBean data) {
        // && binds tighter than ||, so the grid is hidden when there are no pictures, whatever the
        // network. It is also hidden when the saved boolean under that key is on and Wi-Fi is not
        // connected. When pictures do show, the content text is hidden in their place.
        if (PrefsHelper.getBoolean("key_group_without_map_browse_mode") && !NetworkUtils.isWifiConnected(Base.getAppContext()) || data.pictures.size() < 1) {
            holder.nineGrid.setVisibility(View.GONE);
            holder.content.setVisibility(View.VISIBLE);
        } else {
            holder.content.setVisibility(View.GONE);
            holder.nineGrid.setVisibility(View.VISIBLE);
            // A new PictureAdapter is made on every bind, using the content view's context.
            holder.nineGrid.setAdapter(new PictureAdapter(holder.content.getContext(), data.pictures));
        }
    }

    /**
     * Visibility depends only on whether text is empty. HTML is parsed only when isHtml is true
     * and text is non-null; for example, isHtml true with null text falls through to a plain
     * setText(null).
     */
    protected void setHtmlText(TextView vw, boolean isHtml, String text) {
        if (!TextUtils.isEmpty(text)) {
            vw.setVisibility(View.VISIBLE);
        } else {
            vw.setVisibility(View.GONE);
        }
        if (isHtml && text != null) {
            vw.setText(Html.fromHtml(text));
        } else {
            vw.setText(text);
        }
    }

    @Override
    public int getViewType() {
        // Every row from this provider reports view type 0.
        return 0;
    }

    @Override
    public View getView(View convertView, LayoutInflater inflater, int position, Object item) {
        // Subviews are looked up once, on the first inflation. Reused views get their holder back
        // from the tag set below.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.test_circle_topic_list_item, null);
            ViewHolder holder = new ViewHolder();
            holder.groupTitle = (TextView) convertView.findViewById(R.id.group_title);
            holder.levelIcon = (ImageView) convertView.findViewById(R.id.iv_levelIcon);
            holder.headIcon = (RecyclingImageView) convertView.findViewById(R.id.head_icon);
            holder.authDesc = (TextView) convertView.findViewById(R.id.auth_desc);
            holder.groupSender = (TextView) convertView.findViewById(R.id.group_topic_sender);
            holder.groupSender2 = (TextView) convertView.findViewById(R.id.group_topic_sender2);
            holder.postTime = (TextView) convertView.findViewById(R.id.group_topic_post_time);
            holder.replies = (TextView) convertView.findViewById(R.id.group_topic_replies);
            holder.firstBrowse = (TextView) convertView.findViewById(R.id.group_topic_first_browse);
            holder.topicTitle = (TextView) convertView.findViewById(R.id.group_topic_topic_title);
            holder.content = (TextView) convertView.findViewById(R.id.topic_content);
            holder.infoList = (RelativeLayout) convertView.findViewById(R.id.re_topic_info_list);
            holder.iconRoot = (RelativeLayout) convertView.findViewById(R.id.topic_icon_root);
            holder.dividSquare = convertView.findViewById(R.id.divid_square);
            holder.promoteTopic = (TextView) convertView.findViewById(R.id.iv_promote_topic);
            holder.topTopic = (TextView) convertView.findViewById(R.id.iv_top_topic);
            holder.docTopic = (TextView) convertView.findViewById(R.id.iv_doc_topic);
            holder.essTopic = (TextView) convertView.findViewById(R.id.iv_ess_topic);
            holder.acTopic = (TextView) convertView.findViewById(R.id.iv_ac_topic);
            holder.itemLine = convertView.findViewById(R.id.itemline);
            holder.itemLine2 = convertView.findViewById(R.id.itemline2);
            holder.itemLine3 = convertView.findViewById(R.id.itemline3);
            holder.bottomRoot = convertView.findViewById(R.id.bottomRoot);

            holder.userInfo = (RelativeLayout) convertView.findViewById(R.id.userInfoRelative);
            holder.nineGrid = (PicListGridView) convertView.findViewById(R.id.nineGrid);
            convertView.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        // A null item returns the row with no new data bound.
        if (item != null) {
            TopicBean data = (TopicBean) item;

            //置顶标记
            if ("0".endsWith(data.settop) || "".equals(data.settop)) {
                bindTopicCommon(holder, data);
            } else if ("1".endsWith(data.settop)) {
                bindNoticeTopic(holder, data, null);
            } else if ("2".endsWith(data.settop)) {
                bindTitleOnly(holder, data, AppResources.getDrawable(R.drawable.forum_tblock_notice));
            }

        }
        return convertView;
    }

    /**
     * Per-row cache of subview lookups, kept as the row view's tag so that reused rows skip
     * findViewById.
     */
    private class ViewHolder {
        TextView groupTitle;
        ImageView levelIcon;
        RecyclingImageView headIcon;
        TextView authDesc;
        TextView groupSender;
        TextView groupSender2;
        TextView postTime;
        TextView replies;
        TextView topicTitle;
        TextView firstBrowse;
        RelativeLayout infoList;
        TextView content;
        RelativeLayout iconRoot;
        TextView docTopic, promoteTopic, topTopic, essTopic, acTopic;
        View itemLine, itemLine2, itemLine3;
        View dividSquare;
        View bottomRoot;
        RelativeLayout userInfo;
        PicListGridView nineGrid;
    }
}
