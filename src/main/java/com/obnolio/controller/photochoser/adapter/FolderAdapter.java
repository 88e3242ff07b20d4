/*
 * Backs a list of photo folders with one extra leading row that stands for all images combined, so
 * adapter positions run one ahead of the folder list. Callers supply folders through setFolders
 * and mark one row with setSelectedIndex, and each change triggers a redraw. getView fills
 * recycled rows through a view holder kept as the row's tag. Every cover loads through
 * GlideImageLoader with one options object, sized to the folder_cover_size dimension, built once
 * in the constructor and shared by all rows.
 */
package com.obnolio.controller.photochoser.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnolio.controller.R;
import com.obnolio.controller.photochoser.model.PhotoFolder;
import com.obnolio.controller.utils.glide.GlideImageLoader;
import com.obnolio.controller.utils.glide.ImageRequestOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FolderAdapter extends BaseAdapter {

    ImageRequestOptions imageOptions = null;

    private Context context;
    private LayoutInflater inflater;

    /**
     * Starts empty rather than null, so getCount and countAllImages work before setFolders is ever
     * called.
     */
    private List<PhotoFolder> folders = new ArrayList<>();
    /**
     * Adapter position of the highlighted row: 0 is the combined row, and folder k of the list
     * sits at position k + 1.
     */
    int selectedIndex = 0;

    int thumbSize;

    public FolderAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Cover size in pixels, used for both sides of the requested thumbnail size.
        thumbSize = context.getResources().getDimensionPixelOffset(R.dimen.folder_cover_size);
        imageOptions = ImageRequestOptions.toBuilder(GlideImageLoader.defaultOptions)
                .setWidth(Integer.valueOf(R.drawable.forum_icon_dayima))
                .setHeight(Integer.valueOf(R.drawable.forum_icon_dayima))
                .setSize(new ImageRequestOptions.ImageSize(thumbSize, thumbSize))
                .setRetryLimit(0)
                .build();
    }

    public void setFolders(List<PhotoFolder> folders) {
        // A non-empty list is kept by reference, not copied, so later changes to it appear at the
        // next redraw; null or empty clears the current list, leaving only the combined row.
        if (folders != null && folders.size() > 0) {
            this.folders = folders;
        } else {
            this.folders.clear();
        }
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        // One more than the folder count for the combined row, so with no folders the count is 1.
        return folders.size() + 1;
    }

    public PhotoFolder getFolder(int i) {
        // Position 0 has no folder of its own; other positions shift down by one, e.g. position 3
        // gives folders.get(2).
        if (i == 0) return null;
        return folders.get(i - 1);
    }

    @Override
    public Object getItem(int i) {
        return getFolder(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        FolderViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.photo_item_folder, viewGroup, false);
            holder = new FolderViewHolder(view);
        } else {
            // A recycled row carries the holder set as its tag by the holder constructor.
            holder = (FolderViewHolder) view.getTag();
        }
        if (holder != null) {
            if (i == 0) {
                holder.name.setText("全部图片");
                holder.size.setText(countAllImages() + "张");
                // The combined row borrows the first folder's cover; with no folders no cover is
                // requested.
                if (folders.size() > 0) {
                    PhotoFolder f = folders.get(0);
                    GlideImageLoader.load(holder.cover, new File(f.cover.imagePath), imageOptions,null);
                }
            } else {
                holder.bind(getFolder(i));
            }
            // Only the row at selectedIndex shows the indicator; INVISIBLE keeps the indicator's
            // layout space on the other rows.
            if (selectedIndex == i) {
                holder.indicator.setVisibility(View.VISIBLE);
            } else {
                holder.indicator.setVisibility(View.INVISIBLE);
            }
        }
        return view;
    }

    class FolderViewHolder {
        ImageView cover;
        TextView name;
        TextView size;
        ImageView indicator;

        FolderViewHolder(View view) {
            cover = (ImageView) view.findViewById(R.id.cover);
            name = (TextView) view.findViewById(R.id.name);
            size = (TextView) view.findViewById(R.id.size);
            indicator = (ImageView) view.findViewById(R.id.indicator);
            // Storing the holder as the tag is what lets getView reuse it for a recycled row.
            view.setTag(this);
        }

        void bind(PhotoFolder folder) {
            name.setText(folder.name);
            size.setText(folder.images.size() + "张");
            GlideImageLoader.load(cover , new File(folder.cover.imagePath),imageOptions,null);
        }
    }

    /**
     * Sums image counts over all folders for the combined row, e.g. folders with 3 and 5 images
     * give 8.
     */
    private int countAllImages() {
        int count = 0;
        if (folders != null && folders.size() > 0) {
            for (PhotoFolder f : folders) {
                count += f.images.size();
            }
        }
        return count;
    }

    public void setSelectedIndex(int i) {
        // Redraws only when the index actually changes.
        if (selectedIndex != i) {
            selectedIndex = i;
            notifyDataSetChanged();
        }
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }
}
