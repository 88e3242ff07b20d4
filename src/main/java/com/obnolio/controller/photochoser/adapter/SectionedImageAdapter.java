/*
 * Backs the same picker grid as the plain image adapter, with a camera cell, selection, two view
 * types and square cells, and also supplies date section headers through SectionHeaderProvider.
 * Each position maps to a header id equal to the start of its image's day, and getHeaderView shows
 * that day's formatted string. Both go through headerImage, so they agree. Thumbnail options are
 * kept as an unbuilt builder and finished on each bind, so a per-image flag can be applied.
 * Callers set images with setImages, which clears the selection, before restoring a selection by
 * path.
 */
package com.obnolio.controller.photochoser.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnolio.controller.R;
import com.obnolio.controller.photochoser.model.ImageInfo;
import com.obnolio.controller.photochoser.views.SectionHeaderProvider;
import com.obnolio.controller.utils.glide.GlideImageLoader;
import com.obnolio.controller.utils.glide.ImageRequestOptions;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SectionedImageAdapter extends BaseAdapter implements SectionHeaderProvider {

    private Context context;
    private LayoutInflater inflater;
    private boolean showCamera = true;
    private boolean showCheckmark = true;
    private List<ImageInfo> images = new ArrayList<>();
    private List<ImageInfo> selectedImages = new ArrayList<>();
    /**
     * A builder rather than built options: each bind sets the memory-skip flag on this one shared
     * builder and then builds, so the flag stays on the builder until the next bind changes it.
     */
    ImageRequestOptions.Builder imageOptions = null;
    private int itemSize;
    private AbsListView.LayoutParams layoutParams;

    public SectionedImageAdapter(Context context, boolean showCamera, int itemSize) {
        this.context = context;
        imageOptions = ImageRequestOptions.toBuilder(GlideImageLoader.defaultOptions)
                .setWidth(Integer.valueOf(R.drawable.forum_icon_dayima))
                .setHeight(Integer.valueOf(R.drawable.forum_icon_dayima))
                .setSize(new ImageRequestOptions.ImageSize(itemSize, itemSize))
                .setRetryLimit(0);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.showCamera = showCamera;
        this.itemSize = itemSize;
        // A single params object, shared by every cell whose height differs from itemSize.
        layoutParams = new AbsListView.LayoutParams(this.itemSize, this.itemSize);
    }

    public void setShowCheckmark(boolean showCheckmark) {
        this.showCheckmark = showCheckmark;
    }

    public void setShowCamera(boolean b) {
        if (showCamera == b) return;

        showCamera = b;
        notifyDataSetChanged();
    }

    public boolean isShowCamera() {
        return showCamera;
    }

    public void toggleSelection(ImageInfo image) {
        // Adds the image if absent, removes it if present, then redraws so its checkmark and mask
        // update.
        if (selectedImages.contains(image)) {
            selectedImages.remove(image);
        } else {
            selectedImages.add(image);
        }
        notifyDataSetChanged();
    }

    /**
     * Matching is case-insensitive against the current images, and unmatched paths are dropped;
     * since setImages clears the selection, call this after it.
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
        // The selection is cleared because it refers to the old list's entries; a non-empty list
        // is kept by reference, while null or empty clears the current list.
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
        // Type 0 is the camera cell, only at position 0 while showCamera is on; every other cell
        // is type 1.
        return showCamera && position == 0 ? 0 : 1;
    }

    @Override
    public int getCount() {
        return showCamera ? images.size() + 1 : images.size();
    }

    public ImageInfo getImage(int i) {
        // With the camera, position 0 maps to null and position 2 gives images.get(1); headerImage
        // relies on that null for its fallback.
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
            // Fresh camera cell with a null tag, so if it is recycled into an image position, the
            // branch below finds no holder and inflates an image cell.
            view = inflater.inflate(R.layout.photo_item_camera, viewGroup, false);
            view.setTag(null);
        } else if (type == 1) {
            SectionImageViewHolder holder;
            if (view == null) {
                view = inflater.inflate(R.layout.photo_item_select_image, viewGroup, false);
                holder = new SectionImageViewHolder(view);
            } else {
                holder = (SectionImageViewHolder) view.getTag();
                if (holder == null) {
                    view = inflater.inflate(R.layout.photo_item_select_image, viewGroup, false);
                    holder = new SectionImageViewHolder(view);
                }
            }
            if (holder != null) {
                holder.bind(getImage(i));
            }
        }
        // Forces each cell to an itemSize square, and picks up a new size after setItemSize by
        // comparing the height.
        AbsListView.LayoutParams params = (AbsListView.LayoutParams) view.getLayoutParams();
        if (params.height != itemSize) {
            view.setLayoutParams(layoutParams);
        }
        return view;
    }

    class SectionImageViewHolder {
        View mask;
        ImageView image;
        ImageView checkmark;

        SectionImageViewHolder(View view) {
            image = (ImageView) view.findViewById(R.id.image);
            checkmark = (ImageView) view.findViewById(R.id.checkmark);
            mask = view.findViewById(R.id.mask);
            view.setTag(this);
        }

        void bind(ImageInfo image) {
            if (image != null) {
                // With checkmarks on, selection shows checkmark and mask; otherwise the checkmark
                // is INVISIBLE and the mask GONE.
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
                if (itemSize > 0) {
                    // Builds options for this image with setSkipMemory taking its isGif value,
                    // e.g. a GIF passes true; the load is skipped while itemSize is not positive.
                    GlideImageLoader.load(this.image, file, imageOptions.setSkipMemory(image.isGif).build(), null);
                }
            }
        }
    }

    /**
     * Holds the header's text view and is stored as the header view's tag for reuse.
     */
    class DateHeaderHolder {
        //日期头
        public TextView dateText;
    }

    /**
     * The header id is the start of the image's day in the default time zone: the timestamp is
     * formatted to a day string and parsed back, so every image from one day shares an id.
     * Position is shifted past the camera cell as in getImage; the camera cell takes the first
     * image's day.
     */
    @Override
    public long getHeaderId(int position) {
        ImageInfo image = null != images ? headerImage(position) : null;
        return null != image ? parseDate(formatDate(image.dateTime)) : 0;
    }

    /**
     * Falls back to the first image only when getImage returns null and the list is non-empty,
     * which happens for the camera cell; with no images it returns null, and getHeaderId then
     * gives 0.
     */
    private ImageInfo headerImage(int position) {
        ImageInfo image = getImage(position);
        return image != null || images.isEmpty() ? image : images.get(0);
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        DateHeaderHolder dateHeaderHolder;
        // Header views are inflated without a parent and reused through the holder tag.
        if (null == convertView) {
            dateHeaderHolder = new DateHeaderHolder();
            convertView = View.inflate(context, R.layout.photo_item_select_image_header, null);
            dateHeaderHolder.dateText = (TextView) convertView.findViewById(R.id.tv_time_header);

            convertView.setTag(dateHeaderHolder);
        } else {
            dateHeaderHolder = (DateHeaderHolder) convertView.getTag();
        }
        // Uses the same image lookup as getHeaderId, so text and id agree for a
        // position.
        ImageInfo image = headerImage(position);
        dateHeaderHolder.dateText.setText(image != null ? formatDate(image.dateTime) : "");
        return convertView;
    }

    /**
     * dateTime is treated as seconds and multiplied by 1000 for Date, e.g. 86400 becomes
     * 86,400,000 ms; the day string follows the default time zone, and each call uses its own
     * formatter.
     */
    public String formatDate(long time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日");
        return format.format(new Date(time * 1000));
    }

    /**
     * Parses a day string back to milliseconds at the start of that day in the default time zone,
     * e.g. images at 08:00 and 21:00 of one day both yield that day's midnight.
     */
    public long parseDate(String srcDate) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日");
        Date date = null;
        try {
            date = format.parse(srcDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date.getTime();
    }
}
