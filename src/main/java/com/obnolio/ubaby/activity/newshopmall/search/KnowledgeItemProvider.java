/*
 * Binds one knowledge search result (a KnowledgeModel) to a recycled list row. A row is inflated
 * once, its child views are kept in an ItemHolder stored as the view's tag, and each bind fills
 * the title, first image, channel text and price, then sets a click that opens the item's URL
 * through a WebIntent in a new task. Because rows are reused, every bind sets each text and
 * visibility it touches instead of relying on the layout's defaults.
 */
package com.obnolio.ubaby.activity.newshopmall.search;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnolio.controller.viewprovider.IViewProvider;
import com.obnolio.controller.utils.glide.GlideImageLoader;
import com.obnolio.controller.utils.glide.ImageRequestOptions;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.web.WebIntent;
import com.obnolio.ubaby.model.knowledge.KnowledgeModel;

/**
 * 结果页适配器
 *
 */

public class KnowledgeItemProvider implements IViewProvider {

    /**
     * Caches the row's child views so findViewById runs only when a row is first created; later
     * binds get the holder back through the root view's tag.
     */
    private class ItemHolder {

        View rootView;
        TextView titleText;
        TextView channelText;
        TextView firstBrowseText;
        TextView priceText;
        TextView freeShippingText;
        View typeTitleView;
        View spaceView;
        ImageView imageView;

        public ItemHolder(ViewGroup viewGroup) {
            // Inflates through the application context with attachToRoot false; getItemView passes
            // a null parent, so no parent layout params are applied at inflation.
            LayoutInflater inflater = LayoutInflater.from(ApplicationManager.getContext());
            rootView = inflater.inflate(R.layout.nspecial_tab_viewprovider, viewGroup, false);
            titleText = (TextView) rootView.findViewById(R.id.titleTxt);
            imageView = (ImageView) rootView.findViewById(R.id.rootImage);
            priceText = (TextView) rootView.findViewById(R.id.productPriceTxt);
            channelText = (TextView) rootView.findViewById(R.id.product_channel_txt);
            firstBrowseText = (TextView) rootView.findViewById(R.id.group_topic_first_browse);
            freeShippingText = (TextView) rootView.findViewById(R.id.freeShippTxt);
            typeTitleView = rootView.findViewById(R.id.typeTitle);
            spaceView = rootView.findViewById(R.id.spaceIV);
        }

        public View getRootView() {
            return rootView;
        }
    }

    /**
     * Image requests use a 108dp square size, with the same drawable as both placeholder and error
     * image.
     */
    int itemWidthPx = MiscUtils.dpToPx(108);
    ImageRequestOptions imageRequest = ImageRequestOptions.toBuilder(GlideImageLoader.defaultOptions)
            .placeholder(
                    R.drawable.comm_icon_pic_party)
            .error(R.drawable.comm_icon_pic_party)
            .setSize(new ImageRequestOptions.ImageSize(itemWidthPx, itemWidthPx))
            .build();


    @Override
    public int getStateType() {
        return 2;
    }

    @Override
    public View getItemView(View convertView, LayoutInflater layoutInflater, int type, Object data) {
        ItemHolder holder = null;
        // A new row gets a new holder stored in its tag, and a reused row is cast back to that
        // holder, so convertView must be a row that this method created.
        if (convertView == null) {
            holder = new ItemHolder(null);
            convertView = holder.getRootView();
            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }
        if (data != null) {
            final KnowledgeModel knowledgeModel = (KnowledgeModel) data;
            final String url = knowledgeModel.getUrl();
            holder.titleText.setText(knowledgeModel.getTitle());

            // Only the first path is shown. A null list, an empty list or an empty first entry all
            // fall back to a load with an empty path, so every bind still issues a load with this
            // provider's options.
            if (knowledgeModel.path != null && !knowledgeModel.path.isEmpty() && !TextUtils.isEmpty(knowledgeModel.path.get(0))) {
                GlideImageLoader.load(ApplicationManager.getContext(), holder.imageView, knowledgeModel.path.get(0), imageRequest, null);
            } else {
                GlideImageLoader.load(ApplicationManager.getContext(), holder.imageView, "", imageRequest, null);
            }
            // The listener is replaced on each bind and captures this item's url, so a recycled
            // row opens the URL of the item it currently shows.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WebIntent intent = new WebIntent(ApplicationManager.getContext());
                    intent.setTagUrl(url);
                    MiscUtils.startNewTask(intent);
                }
            });


            // 频道名称
            if (TextUtils.isEmpty(knowledgeModel.getContent())) {
                // Set explicitly to empty so a reused row does not keep the previous item's
                // channel text.
                holder.channelText.setText("");
            } else {
                holder.channelText.setText(knowledgeModel.getContent());
            }
            holder.typeTitleView.setVisibility(View.GONE);
            holder.firstBrowseText.setVisibility(View.GONE);
            // With freeFlag above zero, the price string goes into the free-shipping text and the
            // price text is emptied; otherwise the price goes to the price text and the
            // free-shipping text is hidden. For example, freeFlag 1 and price "￥9" show "￥9" only
            // in freeShippingText.
            if (knowledgeModel.freeFlag > 0) {
                holder.priceText.setText("");
                holder.freeShippingText.setText(knowledgeModel.price);
                holder.freeShippingText.setVisibility(View.VISIBLE);
            } else {
                holder.priceText.setText(knowledgeModel.price);
                holder.freeShippingText.setVisibility(View.GONE);
            }
            holder.spaceView.setVisibility(View.VISIBLE);
        }
        return convertView;
    }


}
