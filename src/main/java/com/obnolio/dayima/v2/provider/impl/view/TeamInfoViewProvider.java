/*
 * Binds a GroupBean into an item_team_info list row. getView inflates the layout and tags it with
 * a holder on first use, then bindTeamInfo loads the group picture with Glide and writes the title
 * plus the member, post and leader counts as labelled text.
 */
package com.obnolio.dayima.v2.provider.impl.view;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.dayima.v2.R;
import com.obnolio.dayima.v2.model.impl.GroupBean;
import com.obnolio.libcore.cache.RecyclingImageView;
import com.obnolio.libcore.context.ApplicationManager;

public class TeamInfoViewProvider implements ItemProvider {
    @Override
    public View getView(View view, LayoutInflater layoutInflater, int position, Object o) {
        // Only a fresh inflation builds the holder; a recycled view already carries one in its
        // tag.
        if( view==null ){
            view = layoutInflater.inflate(R.layout.item_team_info, null);
            TeamInfoHolder teamInfoHolder = new TeamInfoHolder();
            teamInfoHolder.nickName = (TextView) view.findViewById(R.id.txtNick);
            teamInfoHolder.headIcon = (RecyclingImageView) view.findViewById(R.id.readingindexHead);
            teamInfoHolder.memberCount = (TextView) view.findViewById(R.id.tv_num_member);
            teamInfoHolder.topicCount = (TextView) view.findViewById(R.id.tv_num_topic);
            teamInfoHolder.leaderLabel = (TextView) view.findViewById(R.id.tv_num_headman);
            view.setTag(teamInfoHolder);
        }
        TeamInfoHolder teamInfoHolder = (TeamInfoHolder)view.getTag();
        // A null item returns the row unchanged, keeping any earlier binding.
        if (o != null) {
            GroupBean groupBean = (GroupBean)o;
            bindTeamInfo(teamInfoHolder,groupBean);
        }
        return view;
    }
    private void bindTeamInfo(TeamInfoHolder holder,GroupBean teamInfo){
        // 图片
        Glide.with(ApplicationManager.getContext()).load(teamInfo.pic).diskCacheStrategy(DiskCacheStrategy.ALL).error(R.drawable.forum_photo_default).into(holder.headIcon);
        holder.nickName.setText(teamInfo.title);
        // Example: a membernum of 25 is shown as 成员:25.
        holder.memberCount.setText("成员:"+teamInfo.membernum);
        holder.topicCount.setText("帖子:"+teamInfo.topic_num);
        holder.leaderLabel.setText("小组长:"+teamInfo.leader_num);
    }

    private class TeamInfoHolder{
        /** 标题 */
        public TextView nickName;
        /** 头像 */
        public RecyclingImageView headIcon;
        /** 组员数 */
        public TextView memberCount;
        /** 帖子数 */
        public TextView topicCount;
        /** 小组长 */
        public TextView leaderLabel;
    }

    /**
     * Returns 6, unlike the 0 returned by the other two providers here.
     */
    @Override
    public int getViewType() {
        return 6;
    }
}
