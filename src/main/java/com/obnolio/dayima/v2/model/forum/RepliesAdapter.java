/*
 * Binds a list of forum replies to rows, and each row shows the author, time, floor, reply text
 * and an optional quoted block (nick plus extra content) cut to 100 characters. A subclass
 * supplies the group and poster values through the abstract getters. The constructors read those
 * values once through setParams, and getView uses them only when building the Intent for the
 * per-row menu. The new-reply highlight follows a static flag shared by every instance, and From
 * decides whether the menu button is shown at all.
 */
package com.obnolio.dayima.v2.model.forum;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnolio.controller.prefs.Prefs;
import com.obnolio.controller.skin.SkinManager;
import com.obnolio.dayima.v2.R;
import com.obnolio.dayima.v2.activity.Base;
import com.obnolio.dayima.v2.activity.topic.TopicListActivity;
import com.obnolio.dayima.v2.iconeffect.IconEffect;
import com.obnolio.dayima.v2.view.forum.TopicPopMenu;
import com.obnolio.libcore.cache.RecyclingImageView;
import com.obnolio.libcore.cache.load.ImageLoader;
import com.obnolio.libcore.util.Misc;

import java.util.ArrayList;
import java.util.List;

/**
 * 话题回复列表
 */

public abstract class RepliesAdapter extends BaseAdapter {

    /**
     * Backing list. The constructors keep this empty list when given null, so getCount never sees
     * null from them.
     */
    List<Reply> list = new ArrayList<Reply>();

    /**
     * Value 2 hides the more button in getView; any other value wires the menu click.
     */
    int From = 1;  //1默认来自话题详情 2 来自元宝商城的话题详情

    String groupIdentity = "-1";
    String groupType = "0";
    String group_id = "";

    ImageLoader imageLoader = new ImageLoader(Base.getAppContext());

    Context context;

    /**
     * Both constructors call setParams, which calls the abstract getters before subclass field
     * initializers run, so implementations must not depend on their own instance fields.
     */
    public RepliesAdapter(Context context, List<Reply> list) {
        if (null != list)
            this.list = list;
        this.context = context;
        setParams();
    }

    public RepliesAdapter(Context context, List<Reply> list, int from) {
        if (null != list)
            this.list = list;
        this.context = context;
        From = from;
        setParams();
    }

    /**
     * An empty or null getter result falls back to "-1" for identity and "0" for type and id; the
     * values are cached and not read again later.
     */
    private void setParams() {
        groupIdentity = TextUtils.isEmpty(getGroupIdentity()) ? "-1" : getGroupIdentity();
        groupType = TextUtils.isEmpty(getGroupType()) ? "0" : getGroupType();
        group_id = TextUtils.isEmpty(getGroupId()) ? "0" : getGroupId();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Static, so toggling it affects every RepliesAdapter instance; it takes effect on the next
     * getView.
     */
    private static boolean is_show_new_icon = false; // 是否显示new icon

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Views are inflated and their holder built only once; recycled views reuse the Holder
        // stored in the tag.
        if (null == view) {
            view = View.inflate(parent.getContext(), R.layout.topic_replies_item, null);
            Holder holder = new Holder();
            holder.root = (LinearLayout) view.findViewById(R.id.reply_item_root);
            holder.nick = (TextView) view.findViewById(R.id.nick);
            holder.time = (TextView) view.findViewById(R.id.reply_time);
            holder.content = (TextView) view.findViewById(R.id.reply_content);
            holder.floor = (TextView) view.findViewById(R.id.floor);
            holder.contentExtra = (TextView) view.findViewById(R.id.reply_content_other);
            holder.showMore = (TextView) view.findViewById(R.id.reply_more);
            holder.contentExtraContain=(RelativeLayout)view.findViewById(R.id.content_extra_contain);
            holder.newsReplyView = (RelativeLayout) view.findViewById(R.id.news_reply_rl);

            view.setTag(holder);
        }
        final Reply reply = (Reply) list.get(position);
        final Holder holder = (Holder) view.getTag();
        // A reply marked "1" gets the skin highlight only while the static flag is on. The else
        // branch resets the selector background so a recycled row does not keep a highlight.
        if ("1".equals(reply.isNewReply) && isIs_show_new_icon()) {
            holder.newsReplyView.setVisibility(View.GONE);
            SkinManager.setSkinColor(holder.root, SkinManager.SKIN_TYPE.FORUM_SKIN,"forum_topic_new_reply_bg_color");
        } else {
            holder.root.setBackgroundResource(R.drawable.forum_item_selector);
            holder.newsReplyView.setVisibility(View.GONE);
        }
        final String tempAll;
        // With no extraNick the quote block is hidden and tempAll stays empty, so the length check
        // below takes the short branch.
        if(TextUtils.isEmpty(reply.extraNick)){
            tempAll="";
            holder.contentExtraContain.setVisibility(View.GONE);
        }else{
            tempAll=reply.extraNick+": "+reply.contentExtra;
            holder.contentExtraContain.setVisibility(View.VISIBLE);
        }

        // dateline is seconds as a decimal string, scaled to milliseconds, e.g. "1500000000"
        // becomes 1500000000000. A null or non-numeric value makes parseLong throw.
        holder.time.setText(Misc.formatTime(Long.parseLong(reply.dateline) * 1000, null));
        holder.content.setText(reply.content);

        // For example, a 3-letter nick plus ": " plus 120 characters gives 125, so the first 100
        // characters and "..." are shown. Tapping show-more puts back the full text and hides the
        // button.
        if (tempAll.length() > 100) {
            holder.contentExtra.setText(tempAll.substring(0, 100) + "...");
            holder.showMore.setVisibility(View.VISIBLE);
            holder.showMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.contentExtra.setText(tempAll);
                    holder.showMore.setVisibility(View.GONE);
                }
            });
        } else {
            // The short branch also hides showMore, so a recycled row that was truncated before
            // does not keep the button.
            holder.contentExtra.setText(tempAll);
            holder.showMore.setVisibility(View.GONE);
        }


        holder.nick.setText(reply.nick);

        // Floor "3" shows as "3" followed by the topic_floor string; an empty floor shows nothing.
        String floorTxt = TextUtils.isEmpty(reply.floor) ? "" : reply.floor + Misc.getString(R.string.topic_floor);
        holder.floor.setText(floorTxt);
        TopicListActivity.setVIcon(context, (ImageView) view.findViewById(R.id.nick_v_icon), reply.userGroupId);  //设置v标志

        // 获取更多按钮View
        final ImageView moreView = (ImageView) view.findViewById(R.id.more);

        // Skin colours are applied again only when the forum style differs from the one cached in
        // the holder. The holder starts at "init", so a new row is skinned on first bind.
        if (!SkinManager.getForumStyle().equals(holder.skinType)) {
            SkinManager.setSkinTextColor(holder.content, SkinManager.SKIN_TYPE.FORUM_SKIN, "forum_item_title_txt");
            SkinManager.setSkinTextColor(holder.time, SkinManager.SKIN_TYPE.FORUM_SKIN, "forum_item_nick_txt");
            SkinManager.setSkinTextColor(holder.nick, SkinManager.SKIN_TYPE.FORUM_SKIN, "forum_item_title_txt");

            SkinManager.setSkinTextColor(holder.floor, SkinManager.SKIN_TYPE.FORUM_SKIN, "forum_item_nick_txt");
            SkinManager.setSkinTextColor(holder.contentExtra, SkinManager.SKIN_TYPE.FORUM_SKIN, "forum_item_title_txt");
            SkinManager.setSkinTextColor(holder.showMore, SkinManager.SKIN_TYPE.FORUM_SKIN, "forum_red2");
            SkinManager.setSkinResource(moreView, SkinManager.SKIN_TYPE.FORUM_SKIN, "forum_topic_moreoption_btn");
            SkinManager.setSkinColor(view.findViewById(R.id.reply_line), SkinManager.SKIN_TYPE.FORUM_SKIN, "forum_separate_line");

            SkinManager.setSkinDrawable(holder.contentExtraContain, SkinManager.SKIN_TYPE.FORUM_SKIN,"addition_bg1");

            SkinManager.setSkinColor(view, SkinManager.SKIN_TYPE.FORUM_SKIN,"forum_contents_txt");
            holder.skinType = SkinManager.getForumStyle();
        }
        // The mall variant hides the button, and the parent gets no listener.
        if (From == 2) {//来自商城的话题详情
            moreView.setVisibility(View.GONE);
        } else {
            ((View) moreView.getParent()).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Opens the TopicPopMenu activity with the reply's identifiers and the group
                    // values cached by setParams.
                    Intent intent = new Intent(context, TopicPopMenu.class);
                    intent.putExtra("reply_id", reply.id);
                    intent.putExtra("topic_id", reply.topic_id);
                    intent.putExtra("group_id", group_id);
                    intent.putExtra("reply_tag_id", 1);
                    intent.putExtra("nick", reply.nick);
                    intent.putExtra("is_from_reply", true); // 是否来自回复
                    intent.putExtra("is_ban", reply.isBan);// 回复是否禁用
                    intent.putExtra("reply_floor", reply.floor);// 回复楼层
                    intent.putExtra("interest_group_identity", groupIdentity);
                    intent.putExtra("group_type", groupType);

                    String nick_uid = reply.uid;// 被回复人Uid
                    intent.putExtra("nick_uid", nick_uid);

                    // isOriginalPoster is true only when getUid is non-empty and equals the stored
                    // user_id.
                    String originalPosterId = getUid(); // 该话题的发表人Uid
                    String visitUserId = Prefs.getString("user_id"); // 当前用户Uid
                    boolean isOriginalPoster = false;
                    if (!TextUtils.isEmpty(originalPosterId)) {
                        isOriginalPoster = originalPosterId.equals(visitUserId); // 是否为原帖人
                    }

                    intent.putExtra("original_poster", isOriginalPoster);
                    ((Base) context).startActivity(intent);
                }
            });
        }
        RecyclingImageView headView = (RecyclingImageView) view.findViewById(R.id.head_icon);
        headView.setTag(Integer.valueOf(position));

        imageLoader.display(reply.icon, headView, IconEffect.UserIconEffect);

        return view;
    }

    /**
     * Per-row view cache. skinType records which forum style the row was last coloured with.
     */
    class Holder {
        LinearLayout root;    //item根部局

        TextView nick;        //用户昵称

        TextView time;        //回复时间

        TextView content;     //回复内容

        TextView floor;       //楼层

        TextView contentExtra;//"回复某==超过100个字,需将其独立显示在下方"

        TextView showMore;    //"超过100个字,需将其独立显示在下方"

        public String skinType = "init";

        RelativeLayout contentExtraContain;    //rl "回复某==超过100个字的这部分区域"

        RelativeLayout newsReplyView;

    }

    /**
     * 是否是回复话题
     */
    public abstract boolean isReplyTopic();

    public abstract String getGroupId();

    public abstract String getGroupIdentity();

    public abstract String getGroupType();

    public abstract String getUid();

    /**
     * Replaces the list reference without notifying, and unlike the constructors it does not guard
     * against null, which getCount would then dereference.
     */
    public void setData(List<Reply> li) {
        list = li;
    }

    public static boolean isIs_show_new_icon() {
        return is_show_new_icon;
    }

    public static void setIs_show_new_icon(boolean is_show_new_icon) {
        RepliesAdapter.is_show_new_icon = is_show_new_icon;
    }
}
