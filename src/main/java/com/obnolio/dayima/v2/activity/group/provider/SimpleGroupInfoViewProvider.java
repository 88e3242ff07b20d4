/*
 * Builds and recycles list rows that show a group's title and a marker for whether it is checked.
 * Child views are looked up once and cached in a holder stored as the row's tag. Forum skin colors
 * are applied again only when the current forum style differs from the style recorded in that
 * holder.
 */
package com.obnolio.dayima.v2.activity.group.provider;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.obnolio.controller.apinew.httpresult.forum.group.GroupInfoBean;
import com.obnolio.controller.apinew.httpresult.forum.group.TopicDetailGroupBean;
import com.obnolio.controller.skin.SkinManager;
import com.obnolio.controller.viewprovider.IViewProvider;
import com.obnolio.dayima.v2.R;

public class SimpleGroupInfoViewProvider implements IViewProvider {
    public class GroupHolder {
        TextView grouptitle;
        View line;
        View checkGroupTxt;
        /**
         * Starts as an empty string, so the first bind applies the skin unless the forum style
         * itself is empty.
         */
        String currendtStyle="";
    }

    @Override
    public int getStateType() {
        return 0;
    }

    @Override
    public View getItemView(View convertView, LayoutInflater inflater, final int position, Object data) {
        // A new row is inflated only when no recycled view is passed in; recycled rows reuse the
        // holder from their tag.
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.item_group_transfer_simple_info, null);
            GroupHolder holder = new GroupHolder();
            holder.grouptitle = (TextView) convertView.findViewById(R.id.group_titile);
            holder.checkGroupTxt = convertView.findViewById(R.id.checkGroupTxt);
            holder.line = convertView.findViewById(R.id.item_long_line);
            convertView.setTag(holder);
        }

        GroupHolder holder = (GroupHolder) convertView.getTag();
        if(data!=null && holder!=null){
            // The data must be a TopicDetailGroupBean; any other type fails this cast with a
            // ClassCastException.
            TopicDetailGroupBean bean=(TopicDetailGroupBean)data;
            GroupInfoBean groupInfo=bean.groupInfo;

            holder.grouptitle.setText(groupInfo.title);
            // Both branches set visibility because a recycled row keeps whatever state its
            // previous item left behind.
            if(bean.isChecked){
                holder.checkGroupTxt.setVisibility(View.VISIBLE);
            }else{
                holder.checkGroupTxt.setVisibility(View.GONE);
            }
        }

        // Comparing against the holder's stored style means recoloring happens only after a style
        // change, not on every scroll.
        if(!SkinManager.getForumStyle().equals(holder.currendtStyle)){
            setSkin(convertView, holder);
            holder.currendtStyle = SkinManager.getForumStyle();
        }

        return convertView;
    }

    private void setSkin(View convertView, GroupHolder holder){
        SkinManager.setSkinColor(convertView, SkinManager.SKIN_TYPE.FORUM_SKIN, "forum_contents_txt");
        SkinManager.setSkinTextColor(holder.grouptitle, SkinManager.SKIN_TYPE.FORUM_SKIN, "forum_group_topic_title");
        SkinManager.setSkinColor(holder.line, SkinManager.SKIN_TYPE.FORUM_SKIN, "forum_divider_gray");
    }
}
