/*
 * Binds the personal profile row: certification text, an optional introduction and an optional set
 * of keyword tags. getItemView inflates self_identify_item and stores a TitleHolder only when
 * there is no view to reuse. Whether an introduction and keywords exist decides which layout
 * sections and separator lines are visible. Tapping a tag sends an analytics event and opens
 * SimilarUserActivity for that tag.
 */
package com.obnolio.ubaby.views.service;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnolio.controller.analystics.UbabyAnalystics;
import com.obnolio.controller.viewprovider.IViewProvider;
import com.obnolio.dayima.v2.view.vote.KnowledgePointModel;
import com.obnolio.dayima.v2.view.vote.MultiLineVoteViewGroup;
import com.obnolio.dayima.v2.view.vote.VoteItem;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.util.Misc;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.self.IdenInfoBean;
import com.obnolio.ubaby.similar_user.SimilarUserActivity;
import com.obnolio.ubaby.views.userself.MultiLineSelfKeyGroup;

import java.util.ArrayList;

/**
 * @description 个人简介相关的内容
 */
public class SelfZoneIdentityViewProvider implements IViewProvider{

    /**
     * Holds the profile row's views, including the keyword group and the three separator lines
     * whose visibility depends on the bean's content.
     */
    class TitleHolder {
        ImageView level;
        TextView information, des;  //个人简介
        RelativeLayout relative_support , relative_key, relative_des;
        LinearLayout line_secondShort, lineSecond, lineThird;
        MultiLineSelfKeyGroup viewGroup;
    }
    @Override
    public int getStateType() {
        // Returns the fixed state type 7 that this provider reports through IViewProvider.
        return 7;
    }
    @Override
    public View getItemView(View convertview, LayoutInflater inflater, int position, Object data) {

        TitleHolder holder;
        if (convertview == null) {
            ViewGroup item = (ViewGroup) inflater.inflate(R.layout.self_identify_item, null);
            holder = new TitleHolder();
            holder.level = (ImageView) item.findViewById(R.id.iv_level);
            holder.information = (TextView) item.findViewById(R.id.information);
            holder.des = (TextView) item.findViewById(R.id.information_des);
            holder.viewGroup = (MultiLineSelfKeyGroup) item.findViewById(R.id.identify_mark);
            holder.relative_support = (RelativeLayout) item.findViewById(R.id.relative_approve);
            holder.relative_des = (RelativeLayout) item.findViewById(R.id.relative_des);
            holder.relative_key = (RelativeLayout) item.findViewById(R.id.relative_key);
            holder.line_secondShort = (LinearLayout) item.findViewById(R.id.line_secondShort);
            holder.lineSecond = (LinearLayout) item.findViewById(R.id.line_second);
            holder.lineThird = (LinearLayout) item.findViewById(R.id.line_third);
            item.setTag(holder);
            convertview = item;
        }
        // The tag is read back on both paths, so a reused row uses the holder stored when it was
        // first inflated.
        holder = (TitleHolder) convertview.getTag();

        if (data != null && holder != null) {
            final IdenInfoBean titleItem = (IdenInfoBean)data;
            holder.information.setText(titleItem.information);
            if (!TextUtils.isEmpty(titleItem.introduction)) {
                holder.des.setText(titleItem.introduction);
                holder.relative_des.setVisibility(View.VISIBLE);

                // With an introduction, the short separator is shown when keywords follow and the
                // full-width one when they do not, so an introduction with two keywords shows
                // line_secondShort and hides lineSecond.
                if (titleItem.keyWords != null && titleItem.keyWords.size() > 0) {
                    holder.line_secondShort.setVisibility(View.VISIBLE);
                    holder.lineSecond.setVisibility(View.GONE);
                } else {
                    holder.line_secondShort.setVisibility(View.GONE);
                    holder.lineSecond.setVisibility(View.VISIBLE);
                }

            } else {
                // Without an introduction both second separators are hidden together with the
                // description section, whatever the keywords are.
                holder.relative_des.setVisibility(View.GONE);
                holder.lineSecond.setVisibility(View.GONE);
                holder.line_secondShort.setVisibility(View.GONE);
            }

            if (titleItem.keyWords != null && titleItem.keyWords.size() > 0) {
                holder.relative_key.setVisibility(View.VISIBLE);
                // The key group shows VoteItems, so each keyword's content becomes an item title.
                ArrayList<VoteItem> keyItems = new ArrayList<VoteItem>();
                // Items are added in the same order as keyWords, so a clicked position in the
                // group is also the index of that keyword in keyWords.
                for (KnowledgePointModel point : titleItem.keyWords) {
                    VoteItem keyItem = new VoteItem();
                    keyItem.title = point.content;
                    keyItems.add(keyItem);
                }
                // The key group is only filled when there are keywords; when there are none its
                // section is hidden and its items are left as they were.
                holder.viewGroup.setData(keyItems);
                holder.lineThird.setVisibility(View.VISIBLE);

            } else {
                holder.relative_key.setVisibility(View.GONE);
                holder.lineThird.setVisibility(View.GONE);
            }

            // A new listener is set on every bind, so it captures the bean of the current binding
            // and a reused row never opens the tag of its previous data.
            holder.viewGroup.setOnItemClickListener(new MultiLineVoteViewGroup.OnItemClickListener() {
                @Override
                public void onItemClick(int poi) {
                    ArrayList<KnowledgePointModel> keyWords = titleItem.keyWords;
                    // The null and size checks keep a click on a row without keywords from sending
                    // the event or indexing the list.
                    if (null == keyWords)
                        return;
                    if (keyWords.size() > 0) {
                        UbabyAnalystics.getInstance().sendEvent(new String[]{"SelfZoneTabActivity", UbabyAnalystics.KEY_EVENT.MeZone_Profile_Tag.getTotalEvent() });
                        // poi is used directly as the index, which works because the group's items
                        // were built from keyWords one to one and in order.
                        KnowledgePointModel pointModel = keyWords.get(poi);
                        Intent intent = new Intent(ApplicationManager.getContext(), SimilarUserActivity.class);
                        if (pointModel != null) {
                            // The tagName extra is only added when the keyword model is not null,
                            // but the activity is started either way.
                            intent.putExtra("tagName", pointModel.content);
                        }
                        Misc.startActivity(intent);
                    }
                }

                @Override
                public void onItemRemove(int poi) {

                }
            });

        }

        return convertview;
    }
}
