/*
 * Backs an image picker grid with an optional camera cell at position 0, and image cells that show
 * a checkmark and mask when selected. Callers set images first with setImages, which clears the
 * selection, then may restore a selection with setSelectedPaths or change it cell by cell with
 * toggleSelection. getView uses two view types and recycles image cells through a holder kept in
 * the view tag. It forces every cell to a square of itemSize pixels. Thumbnails load through
 * GlideImageLoader with one options object sized to the constructor's itemSize.
 */
package com.obnolio.controller.photochoser.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.obnolio.controller.R;
import com.obnolio.controller.photochoser.model.ImageInfo;
import com.obnolio.controller.utils.glide.GlideImageLoader;
import com.obnolio.controller.utils.glide.ImageRequestOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageGridAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * When true, every image position is shifted by one to make room for the camera cell.
     */
    private boolean showCamera = true;
    private boolean showCheckmark = true;
    private List<ImageInfo> images = new ArrayList<>();
    /**
     * Holds entries of images; membership is tested through contains, so it follows ImageInfo
     * equality.
     */
    private List<ImageInfo> selectedImages = new ArrayList<>();
    ImageRequestOptions imageOptions = null;
    /**
     * Side length in pixels of every cell; layoutParams is rebuilt whenever it changes.
     */
    private int itemSize;
    private AbsListView.LayoutParams layoutParams;

    public ImageGridAdapter(Context context, boolean showCamera, int itemSize) {
        this.context = context;
        imageOptions = ImageRequestOptions.toBuilder(GlideImageLoader.defaultOptions)
                .setWidth(Integer.valueOf(R.drawable.forum_icon_dayima))
                .setHeight(Integer.valueOf(R.drawable.forum_icon_dayima))
                .setSize(new ImageRequestOptions.ImageSize(itemSize, itemSize))
                .setRetryLimit(0)
                .build();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.showCamera = showCamera;
        this.itemSize = itemSize;
        layoutParams = new AbsListView.LayoutParams(this.itemSize, this.itemSize);
    }

    /**
     * Triggers no redraw, so the change shows when cells are next bound.
     */
    public void setShowCheckmark(boolean showCheckmark) {
        this.showCheckmark = showCheckmark;
    }

    public void setShowCamera(boolean b) {
        // Returns early when nothing changes, avoiding a needless redraw.
        if (showCamera == b) return;

        showCamera = b;
        notifyDataSetChanged();
    }

    public boolean isShowCamera() {
        return showCamera;
    }

    /**
     * Adds the image if absent, removes it if present, then redraws so its checkmark and mask
     * update.
     */
    public void toggleSelection(ImageInfo image) {
        if (selectedImages.contains(image)) {
            selectedImages.remove(image);
        } else {
            selectedImages.add(image);
        }
        notifyDataSetChanged();
    }

    /**
     * Paths are matched case-insensitively against the current images, and paths with no match are
     * dropped; call this after setImages, since setImages clears the selection.
     */
    public void setSelectedPaths(ArrayList<String> list) {
        selectedImages.clear();
        for (String path : list) {
            ImageInfo i = findImageByPath(path);
            if (i != null) {
                selectedImages.add(i);
            }
        }
        notifyDataSetChanged();
    }

    private ImageInfo findImageByPath(String path) {
        if (images != null && images.size() > 0) {
            for (ImageInfo i : images) {
                if (i.imagePath.equalsIgnoreCase(path)) {
                    return i;
                }
            }
        }
        return null;
    }

    public void setImages(List<ImageInfo> images) {
        // The selection is cleared because it refers to entries of the old list; a non-empty list
        // is then kept by reference, while null or empty clears the current list.
        selectedImages.clear();
        if (images != null && images.size() > 0) {
            this.images = images;
        } else {
            this.images.clear();
        }
        notifyDataSetChanged();
    }

    public void setItemSize(int size) {
        if (itemSize == size) return;
        itemSize = size;
        layoutParams = new AbsListView.LayoutParams(this.itemSize, this.itemSize);
        notifyDataSetChanged();
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is the camera cell, which exists only at position 0 while showCamera is on; every
        // other cell is type 1.
        return showCamera && position == 0 ? 0 : 1;
    }

    @Override
    public int getCount() {
        // E.g. 3 images give 4 cells with the camera and 3 without it.
        return showCamera ? images.size() + 1 : images.size();
    }

    public ImageInfo getImage(int i) {
        // With the camera, position 0 maps to null and position 2 gives images.get(1); without it,
        // positions map directly.
        if (showCamera) {
            if (i == 0) return null;
            return images.get(i - 1);
        } else {
            return images.get(i);
        }
    }

    @Override
    public Object getItem(int i) {
        return getImage(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        int type = getItemViewType(i);
        if (type == 0) {
            // The camera cell is inflated fresh each time, and its null tag marks it: if it later
            // comes back as the recycled view for an image cell, the branch below finds no holder
            // and inflates a proper image cell.
            view = inflater.inflate(R.layout.photo_item_camera, viewGroup, false);
            view.setTag(null);
        } else if (type == 1) {
            GridImageViewHolder holder;
            if (view == null) {
                view = inflater.inflate(R.layout.photo_item_select_image, viewGroup, false);
                holder = new GridImageViewHolder(view);
            } else {
                holder = (GridImageViewHolder) view.getTag();
                if (holder == null) {
                    view = inflater.inflate(R.layout.photo_item_select_image, viewGroup, false);
                    holder = new GridImageViewHolder(view);
                }
            }
            if (holder != null) {
                holder.bind(getImage(i));
            }
        }
        // Every cell, camera included, is forced to an itemSize square; comparing the height skips
        // views already sized and picks up a new size after setItemSize.
        AbsListView.LayoutParams params = (AbsListView.LayoutParams) view.getLayoutParams();
        if (params.height != itemSize) {
            view.setLayoutParams(layoutParams);
        }
        return view;
    }

    class GridImageViewHolder {
        View mask;
        ImageView image;
        ImageView checkmark;

        GridImageViewHolder(View view) {
            image = (ImageView) view.findViewById(R.id.image);
            checkmark = (ImageView) view.findViewById(R.id.checkmark);
            mask = view.findViewById(R.id.mask);
            view.setTag(this);
        }

        void bind(ImageInfo image) {
            if (image != null) {
                // With checkmarks on, a selected image shows both checkmark and mask, while an
                // unselected one hides the checkmark with INVISIBLE and the mask with GONE.
                if (showCheckmark) {
                    if (selectedImages.contains(image)) {
                        checkmark.setVisibility(View.VISIBLE);
                        mask.setVisibility(View.VISIBLE);
                    } else {
                        checkmark.setVisibility(View.INVISIBLE);
                        mask.setVisibility(View.GONE);
                    }
                } else {
                    checkmark.setVisibility(View.GONE);
                }
                File file = new File(image.imagePath);
                // No load is started while the size is zero or negative.
                if (itemSize > 0) {
                    GlideImageLoader.load(this.image, file, imageOptions, null);
                }
            }
        }
    }
}
