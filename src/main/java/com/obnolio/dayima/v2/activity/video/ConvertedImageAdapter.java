package com.obnolio.dayima.v2.activity.video;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.obnolio.controller.photochoser.model.ImageInfo;
import com.obnolio.controller.pulltorecycer.ItemClickListener;
import com.obnolio.dayima.v2.R;
import com.obnolio.libcore.util.MiscUtils;

import java.util.ArrayList;

/**
 * Shows ImageInfo thumbnails with a selection check. A null list gives zero items.
 */
public class ConvertedImageAdapter extends RecyclerView.Adapter {
    private Context context;
    private ArrayList<ImageInfo> images;
    /**
     * Four cells per row after 45 dp of spacing: at 1080 px and 3x density, (1080-135)/4 = 236 px.
     * This is computed once at class load, so later width changes are not seen.
     */
    static final int itemSize = (MiscUtils.getScreenWidth()- MiscUtils.dpToPx(45))/4;
    protected ItemClickListener<ImageInfo> clickListener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((ImageViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent,viewType);
    }

    public ConvertedImageAdapter(Context context, ArrayList<ImageInfo> images) {
        this.context = context;
        this.images = images;
    }

    public ImageViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_item_converted, parent, false);
        return new ImageViewHolder(view);
    }

    public void bindViewHolder(final ImageViewHolder holder, final int position) {
        ImageInfo info = images.get(position);
        String path = info.imagePath;
        // Only the height is set; the width comes from the layout.
        holder.imageView.getLayoutParams().height = itemSize;
        Glide.with(context).load(path).into(holder.imageView);
        holder.checkButton.setSelected(info.isSelected);
        // A fresh listener per bind captures the position at bind time. null is passed as the
        // third argument.
        holder.itemRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(clickListener != null) {
                    clickListener.onItemClick(v, holder, null, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return images != null ? images.size() : 0;
    }

    /**
     * While no listener is set, item clicks are ignored.
     */
    public void setOnItemClickListener(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        ImageButton checkButton;
        View itemRoot;
        public ImageViewHolder(View itemView) {
            super(itemView);
            itemRoot = itemView.findViewById(R.id.itemViewRoot);
            imageView = itemView.findViewById(R.id.converted_image);
            checkButton = itemView.findViewById(R.id.convert_check);
        }
    }
}
