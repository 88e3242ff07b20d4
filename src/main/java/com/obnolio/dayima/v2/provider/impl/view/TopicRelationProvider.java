/*
 * Renders a related-content row with a bracketed type label and the reply's text. Tapping it opens
 * the linked URL in a web page activity. getView creates or reuses the row's holder, reapplies the
 * forum skin colors on every call, and then fills the row from a ReplyBean.
 */
package com.obnolio.dayima.v2.provider.impl.view;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.controller.analytics.PageTracker;
import com.obnolio.controller.skin.SkinResolver;
import com.obnolio.dayima.v2.R;
import com.obnolio.dayima.v2.model.impl.ReplyBean;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.util.MiscUtils;

public class TopicRelationProvider implements ItemProvider {

    @Override
    public View getView(View convertView, LayoutInflater inflater, int position, Object bean) {
        RelationViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new RelationViewHolder();
            convertView = LayoutInflater.from(ApplicationManager.getContext()).inflate(R.layout.topicrelationprovider, null);
            viewHolder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
            viewHolder.contentView = (TextView) convertView.findViewById(R.id.tv_content);
            viewHolder.longLine = (LinearLayout) convertView.findViewById(R.id.long_line);
            viewHolder.clickArea = (RelativeLayout) convertView.findViewById(R.id.relative);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (RelationViewHolder) convertView.getTag();
        }

        // Skin colors are applied before the null check, so even an empty row gets the current
        // forum skin.
        SkinResolver.applyBackgroundColor(viewHolder.clickArea, SkinResolver.SkinTarget.FORUM_SKIN, "forum_reply_btn_rl_bg");
        SkinResolver.applyBackgroundColor(viewHolder.longLine, SkinResolver.SkinTarget.FORUM_SKIN, "forum_divider_gray");
        SkinResolver.applyTextColor(viewHolder.contentView, SkinResolver.SkinTarget.FORUM_SKIN, "forum_topic_header_content");

        // With no bean, the row keeps whatever title, text and click handler it had from earlier
        // use.
        if (null == bean) {
            return convertView;
        }

        final ReplyBean reply = (ReplyBean) bean;
        // The label comes from objType, and groupType is the fallback for unrecognized types.
        viewHolder.titleView.setText(getTypeLabel(reply.objType, reply.groupType));
        // The concatenation turns a null content into the text "null" instead of throwing.
        viewHolder.contentView.setText("" + reply.content);

        // A tap records a tracking event, then opens the web page activity through an implicit
        // action with the reply's linkUrl, banner id "-1" and an empty from-type extra.
        viewHolder.clickArea.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PageTracker.getInstance().track(new String[]{getClass().getSimpleName(), PageTracker.TrackEvent.Topic_Topic_RecommendContent.toKey()});
                Intent myIntent = new Intent();
                myIntent.setAction("com.obnolio.ubaby.activity.web.PubWebActivity");
                myIntent.addCategory(Intent.CATEGORY_DEFAULT);
                myIntent.putExtra("banner_id", "-1");
                myIntent.putExtra("tag_url", reply.linkUrl);
                myIntent.putExtra("com.obnolio.dayima.action.from_type", "");
                myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MiscUtils.startNewTask(myIntent);
            }
        });
        return convertView;
    }

    class RelationViewHolder {
        TextView titleView;
        TextView contentView;
        LinearLayout longLine;
        RelativeLayout clickArea;
    }

    @Override
    public int getViewType() {
        return 0;
    }

    // 根据类型返回标签，未知类型返回默认值
    public String getTypeLabel(String objType, String def) {
        // Maps objType "1" to "8" to fixed bracketed labels and returns def for anything else. For
        // example, "3" gives "[经验]" and "9" gives def unchanged. objType must be non-null because
        // equals is called on it.
        String resutl = def;
        if (objType.equals("1")) {
            // 知识
            resutl = "[知识]";
        } else if (objType.equals("2")) {
            // 问答
            resutl = "[问答]";
        } else if (objType.equals("3")) {
            // 经验
            resutl = "[经验]";
        } else if (objType.equals("4")) {
            // 话题
            resutl = "[话题]";
        } else if (objType.equals("5")) {
            // 投票
            resutl = "[投票]";
        } else if (objType.equals("6")) {
            // 工具
            resutl = "[工具]";
        } else if (objType.equals("7")) {
            // 专题
            resutl = "[专题]";
        } else if (objType.equals("8")) {
            // 商品
            resutl = "[商品]";
        }

        return resutl;
    }
}
