/*
 * Renders a forum group header with type, order and group labels, and forwards taps on them to a
 * single static ProviderListener. Each click handler reads the static field when it fires, so
 * setListener must be called before any tap. A type tap calls onSuccess, an order tap calls
 * onComplete, and a group tap calls onError. The first two pass the bean's id, orderSort and
 * topicType, and the group tap passes only the id.
 */
package com.obnolio.dayima.v2.provider.impl.view;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.dayima.v2.R;
import com.obnolio.dayima.v2.model.impl.ForumGroupTitleBean;
import com.obnolio.dayima.v2.provider.ProviderListener;

public class ForumGroupTitleViewProvider implements ItemProvider {

    @Override
    public int getViewType() {
        return 0;
    }

    @Override
    public View getView(View convertView, LayoutInflater inflater, int position, Object data) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.forum_group_title, null);
            ForumGroupTitleViewHolder holder = new ForumGroupTitleViewHolder();
            holder.typeText = (TextView) convertView.findViewById(R.id.all_type);
            holder.orderText = (TextView) convertView.findViewById(R.id.intelligent_order);
            holder.groupText = (TextView) convertView.findViewById(R.id.see_all_group);
            holder.typeLayout = (LinearLayout) convertView.findViewById(R.id.ll_all_type);
            holder.orderLayout = (LinearLayout) convertView.findViewById(R.id.ll_intelligent_order);
            convertView.setTag(holder);
        }

        ForumGroupTitleViewHolder holder = (ForumGroupTitleViewHolder) convertView.getTag();
        // Labels and handlers are rebound on every call with non-null data, so each handler
        // captures this row's bean and not a recycled one.
        if (data != null && holder != null) {
            final ForumGroupTitleBean bean = (ForumGroupTitleBean) data;
            holder.typeText.setText(bean.type);
            holder.orderText.setText(bean.order);
            holder.groupText.setText(bean.group);
            holder.typeLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    final int[] mLocationOnScreen = new int[2];
                    v.getLocationOnScreen(mLocationOnScreen);
                    // A type-area tap reports through onSuccess with the row's id, orderSort and
                    // topicType.
                    listener.onSuccess(bean.id, bean.orderSort, bean.topicType);
                }
            });


            holder.orderLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // An order-area tap reports the same three values through onComplete.
                    listener.onComplete(bean.id, bean.orderSort, bean.topicType);
                }
            });

            holder.groupText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A tap on the group text reports only the id, through onError.
                    listener.onError(bean.id);
                }
            });
        }
        return convertView;
    }

    class ForumGroupTitleViewHolder {
        TextView typeText;
        TextView orderText;
        TextView groupText;
        LinearLayout typeLayout;
        LinearLayout orderLayout;
    }

    /**
     * The field is static, so the most recent setListener call applies to every instance until it
     * is replaced.
     */
    private static ProviderListener listener;
    public static void setListener(ProviderListener listener) {
        ForumGroupTitleViewProvider.listener = listener;
    }
}
