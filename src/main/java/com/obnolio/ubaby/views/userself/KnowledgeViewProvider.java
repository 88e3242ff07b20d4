/*
 * Binds a KnowledgeBean to a list row inflated from the self-knowledge layout, keeping the row's
 * child views in a holder stored as the view's tag so that recycled rows skip the lookups. When
 * the bean has an index picture, the row shows a banner image almost as wide as the screen at a
 * 2:1 ratio and hides the description. Otherwise it shows the description and hides the image. The
 * view count, favorite count and a time string from BaseProvider.formatTimeAgo fill the row's
 * footer.
 */
package com.obnolio.ubaby.views.userself;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.controller.utils.glide.GlideImageLoader;
import com.obnolio.controller.utils.glide.ImageRequestOptions;
import com.obnolio.dayima.v2.provider.BaseProvider;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.R;

/**
 * 通用数据viewprovider
 */

public class KnowledgeViewProvider implements ItemProvider {

    @Override
    public int getViewType() {
        // Fixed type number handed to the adapter; the other providers here return 1
        // (ProductViewProvider) and 10 (ToolViewProvider).
        return 11;
    }

    /**
     * Computed once for each provider instance as screen width minus 30dp. For example, a 1080px
     * screen at density 3 gives 1080 - 90 = 990px, and the image height below becomes 495px.
     */
    int imageWidth = MiscUtils.getScreenWidth() - MiscUtils.dpToPx(30.0F);

    @Override
    public View getView(View convertView, LayoutInflater inflater, int position, final Object data) {
        KnowledgeViewHolder viewHolder = null;
        // Only a freshly inflated row looks up its children; a recycled convertView reuses the
        // holder from its tag, so every row this provider returns must carry a KnowledgeViewHolder
        // tag.
        if (convertView == null) {
            viewHolder = new KnowledgeViewHolder();
            convertView = inflater.inflate(R.layout.selfknowledgeviewprovider, null);
            viewHolder.typeTitle = (TextView) convertView.findViewById(R.id.typeTitle);
            viewHolder.title = (TextView) convertView.findViewById(R.id.title);
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.img_icon);
            viewHolder.browseCount = (TextView) convertView.findViewById(R.id.group_topic_first_browse);
            viewHolder.replyCount = (TextView) convertView.findViewById(R.id.group_topic_replies);
            viewHolder.postTime = (TextView) convertView.findViewById(R.id.group_topic_post_time);
            viewHolder.content = (TextView) convertView.findViewById(R.id.content);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (KnowledgeViewHolder) convertView.getTag();
        }

        if (data != null) {
            // The cast assumes only KnowledgeBean items reach this provider; any other type throws
            // ClassCastException.
            KnowledgeBean bean = (KnowledgeBean) data;

            viewHolder.title.setText(bean.title);

            if (!TextUtils.isEmpty(bean.indexPic)) {
                // The cast requires the image to stay a direct child of a RelativeLayout in the
                // layout; the params are changed in place and take effect when the view is made
                // visible and loaded.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder.icon.getLayoutParams();
                layoutParams.height = imageWidth / 2;
                layoutParams.width = imageWidth;
                viewHolder.icon.setVisibility(View.VISIBLE);
                // Each branch sets both visibilities because a recycled row may still show the
                // other mode from its previous item.
                viewHolder.content.setVisibility(View.GONE);
                ImageRequestOptions imageOptions = ImageRequestOptions.toBuilder(GlideImageLoader.defaultOptions)
                        .placeholder(R.drawable.comm_icon_pic_groupbanner)
                        .build();
                GlideImageLoader.load(viewHolder.icon, bean.indexPic, imageOptions, null);
            } else {
                viewHolder.content.setVisibility(View.VISIBLE);
                viewHolder.icon.setVisibility(View.GONE);
                viewHolder.content.setText(bean.des);
            }
            viewHolder.browseCount.setText(bean.lookNum);
            viewHolder.replyCount.setText(bean.favNum);
            viewHolder.postTime.setText(BaseProvider.formatTimeAgo(bean.updateTime, bean.timestamp));
        }
        return convertView;
    }


    class KnowledgeViewHolder {
        TextView typeTitle;
        TextView title;
        ImageView icon;
        TextView browseCount;
        TextView replyCount;
        TextView postTime;
        TextView content;
    }
}
