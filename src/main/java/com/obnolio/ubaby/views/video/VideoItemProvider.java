/*
 * Builds and fills one list row for a video entry: a title and a banner image sized to the screen
 * width less a margin, at half that width in height. A row view is inflated once and its child
 * views are cached in a holder stored as the view's tag. Reused rows read that holder back before
 * being filled from the item.
 */
package com.obnolio.ubaby.views.video;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.controller.utils.glide.GlideImageLoader;
import com.obnolio.controller.utils.glide.ImageRequestOptions;
import com.obnolio.libcore.cache.RecyclingImageView;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.text.LinkBuilder;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.model.video.VideoBean;

public class VideoItemProvider implements ItemProvider {

    /**
     * Computed once when the provider is created. For example, if dpToPx(30.0F) returns 90 on a
     * 1080-px-wide screen, rows are 990 px wide and the image area is 495 px tall; integer
     * division drops any odd half pixel.
     */
    private int itemWidth = MiscUtils.getScreenWidth() - MiscUtils.dpToPx(30.0F);

    class ViewHolder {
        RecyclingImageView imageView;
        TextView titleView;
        RelativeLayout imageContainer;
    }

    @Override
    public View getView(View convertView, LayoutInflater inflater, int position, Object item) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.video_item_layout, null);
            viewHolder.imageView = (RecyclingImageView) convertView.findViewById(R.id.vi_image);
            viewHolder.titleView = (TextView) convertView.findViewById(R.id.vi_title);
            viewHolder.imageContainer = (RelativeLayout) convertView.findViewById(R.id.rl_image);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // A null item leaves a reused row showing whatever it held before.
        if (item != null) {
            VideoBean target = (VideoBean) item;
            viewHolder.titleView.setText(target.title);

            String url = LinkBuilder.buildPageLink(target.imagePath, itemWidth, itemWidth / 2);
            viewHolder.imageContainer.setLayoutParams(new RelativeLayout.LayoutParams(itemWidth, itemWidth / 2));

            // An empty link skips loading and shows a local drawable. Otherwise the loader gets
            // the shared default options, with one drawable used as both placeholder and error
            // image.
            if (!url.equals("")) {
                ImageRequestOptions builder = ImageRequestOptions.toBuilder(GlideImageLoader.defaultOptions).error(Integer.valueOf(R.drawable.comm_icon_pic_groupbanner)).placeholder(Integer.valueOf(R.drawable.comm_icon_pic_groupbanner)).build();
                GlideImageLoader.load(ApplicationManager.getContext(), viewHolder.imageView, url, builder, null);
            } else {
                viewHolder.imageView.setImageResource(R.drawable.feeding_sleep_bg);
            }
        }
        return convertView;
    }

    @Override
    public int getViewType() {
        return 2;
    }

}
