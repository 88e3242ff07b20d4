/*
 * Lays out up to maxCount picture thumbnails, 4 by default, as child ImageViews supplied by a
 * PictureAdapter. setAdapter trims the list, computes rows and columns, adds or removes children
 * to match, updates the extra-count badge on the last wrapper, stores the list and requests
 * layout. onMeasure then sizes the cells, with special sizes for one or two pictures when
 * useSingleImageLayout is on, and onLayout places each child and starts its image load. Child
 * views are cached by index in imageViews and reused across setAdapter calls.
 */
package com.obnolio.dayima.v2.adapter.topic;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obnolio.controller.utils.glide.GlideImageLoader;
import com.obnolio.controller.utils.glide.ImageRequestOptions;
import com.obnolio.dayima.v2.R;
import com.obnolio.dayima.v2.model.PictureItem;
import com.obnolio.libcore.util.MiscUtils;

import java.util.ArrayList;
import java.util.List;

public class PicListGridView extends ViewGroup {

    /**
     * Computed once at construction from the screen width minus 30dp; the two-picture cell width
     * and the default single-image width derive from it.
     */
    private int gridWidth = MiscUtils.getScreenWidth() - MiscUtils.dpToPx(30.0F);

    final int fixedColumns = 3;// 默认3列
    private int columnCount;// 列数
    private int rowCount;// 行数
    private int defaultItemWidth = gridWidth / fixedColumns;

    private int singleImageWidth = gridWidth;
    private float singleImageRatio = 1.0f;
    private boolean useSingleImageLayout = true;

    private int maxCount = 4;// 最大数量
    private int spacing = 3;// 间隔宽度

    private PictureAdapter adapter;// 数据源
    /**
     * Only when this is 1 and exactly four pictures are shown does setAdapter switch to a 2x2
     * grid.
     */
    private int layoutMode = 0;

    /**
     * Shared options reused for every picture whose appSize is not 999.
     */
    private ImageRequestOptions placeholderOptions = ImageRequestOptions.toBuilder(GlideImageLoader.defaultOptions)
            .placeholder(R.drawable.forum_icon_dayima)
            .error(R.drawable.forum_icon_dayima)
            .build();

    public PicListGridView(Context context) {
        this(context, null);
    }

    public PicListGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PicListGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int viewWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int viewHeight = 0;
        int viewRealWidth = MeasureSpec.getSize(widthMeasureSpec);
        if (pictures != null && pictures.size() > 0) {

            // Example: singleImageWidth 600, content width 700, ratio 0.5 gives width 600 and
            // height 1200; that exceeds 600, so width becomes (600/1200)*600 = 300 and height 600.
            if (pictures.size() == 1 && useSingleImageLayout) { // 单图片需要适配原始图，不进行裁切
                itemWidth = (singleImageWidth <= viewWidth ? singleImageWidth : viewWidth);
                itemHeight = (int) (itemWidth / singleImageRatio);
                if (itemHeight > singleImageWidth) {
                    itemWidth = (int) ((singleImageWidth * 1.0f / itemHeight) * itemWidth);
                    itemHeight = singleImageWidth;
                }
            } else if (pictures.size() == 2 && useSingleImageLayout) { // 2张图片不进行裁切
                // Each of two cells is half of gridWidth minus spacing, capped at the content
                // width, with height from the same ratio.
                itemWidth = (gridWidth / 2 - spacing <= viewWidth ? gridWidth / 2 - spacing : viewWidth);
                itemHeight = (int) (itemWidth / singleImageRatio);
            } else {
                // Square cells: content width 330 with spacing 3 gives (330 - 6) / 3 = 108.
                itemWidth = itemHeight = (viewWidth - spacing * (fixedColumns - 1)) / fixedColumns;
            }
            // Width uses columnCount, which is 3 unless the 2x2 mode is on; in the single-image
            // layout one or two pictures use only as many columns as there are pictures.
            int usedColumns = (useSingleImageLayout && pictures.size() < columnCount) ? pictures.size() : columnCount;
            viewRealWidth = itemWidth * usedColumns + spacing * (usedColumns - 1) + getPaddingLeft() + getPaddingRight();
            // rowCount comes from setAdapter; four pictures in 3 columns give 2 rows, so 2 * 108 +
            // 3 plus vertical padding.
            viewHeight = itemHeight * rowCount + spacing * (rowCount - 1) + getPaddingTop() + getPaddingBottom();
        }
        // With no pictures the height stays 0 and the width is the full spec size.
        setMeasuredDimension(viewRealWidth, viewHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (pictures == null)
            return;
        int size = pictures.size();
        // Child i shows picture i at row i / columnCount and column i % columnCount; with 3
        // columns index 4 sits at row 1, column 1.
        for (int i = 0; i < size; i++) {
            ImageView imageView = (ImageView) getChildAt(i);
            // Images are requested again on every layout pass.
            if (pictures != null && pictures.size() > 0)
                loadImage(getContext(), imageView, pictures.get(i));
            int lineIndex = i / columnCount;
            int horizontalIndex = i % columnCount;
            int x = horizontalIndex * (itemWidth + spacing) + getPaddingLeft();
            int y = lineIndex * (itemHeight + spacing) + getPaddingTop();
            imageView.layout(x, y, x + itemWidth, y + itemHeight);
        }
    }

    private int itemWidth;
    private int itemHeight;

    private void loadImage(Context context, ImageView imageView, PictureItem item) {
        if (imageView == null || item == null)
            return;
        int width = itemWidth;
        // Pictures with appSize 999 get a square request size of itemWidth; the rest use the
        // shared options with no explicit size.
        if(item.appSize == 999){
            ImageRequestOptions options = ImageRequestOptions.toBuilder(GlideImageLoader.defaultOptions)
                    .setSize(new ImageRequestOptions.ImageSize(width,width))
                    .placeholder(R.drawable.forum_icon_dayima)
                    .error(R.drawable.forum_icon_dayima)
                    .build();
            GlideImageLoader.load(context, imageView, item.originalPic, options, null);
        }else {
            GlideImageLoader.load(context, imageView, item.originalPic, placeholderOptions, null);
        }
    }

    private List<ImageView> imageViews = new ArrayList<>();
    private List<PictureItem> pictures;

    public void setAdapter(@NonNull PictureAdapter adapter) {
        setAdapter(adapter, true, 1);
    }

    public void setAdapter(@NonNull PictureAdapter adapter, boolean useSingleImageLayout, float singleImageRatio) {
        this.adapter = adapter;
        this.useSingleImageLayout = useSingleImageLayout;
        this.singleImageRatio = singleImageRatio;

        List<PictureItem> list = adapter.getPictures();
        // Returning here leaves pictures and the children unchanged while the view is hidden.
        if (list == null || list.isEmpty()) {
            setVisibility(View.GONE);
            return;
        } else {
            setVisibility(View.VISIBLE);
        }

        int imageSize = list.size();
        // Seven pictures with maxCount 4 keep only the first four.
        if (maxCount > 0 && imageSize > maxCount) { // 最大数量过滤
            list = list.subList(0, maxCount);
            imageSize = list.size();
        }

        // Rounds up: four pictures give 1 + 1 = 2 rows, three give 1.
        rowCount = imageSize / fixedColumns + (imageSize % fixedColumns == 0 ? 0 : 1);
        columnCount = fixedColumns;
        if (layoutMode == 1 && imageSize == 4) {
            rowCount = 2;
            columnCount = 2;
        }

        // The first call adds one child per picture; later calls compare with the previous count,
        // removing surplus children from the end or appending missing ones.
        if (pictures == null) {
            for (int i = 0; i < imageSize; i++) {
                ImageView imageView = obtainImageView(i);
                // A null view ends the method before pictures is stored or layout requested.
                if (imageView == null) {
                    return;
                }
                addView(imageView, generateDefaultLayoutParams());
            }
        } else {
            int temp = pictures.size();

            if (temp > imageSize) {
                removeViews(imageSize, temp - imageSize);
            } else if (temp < imageSize) {
                for (int i = temp; i < imageSize; i++) {
                    ImageView imageView = obtainImageView(i);
                    if (imageView == null) {
                        return;
                    }
                    addView(imageView, generateDefaultLayoutParams());
                }
            }
        }
        //设置剩余预览图数量;
        if (adapter.getPictures().size() > maxCount) {
            View child = getChildAt(maxCount - 1);
            if (child instanceof PictureGridViewWrapper) {
                PictureGridViewWrapper layeredImage = (PictureGridViewWrapper) child;
                layeredImage.setMoreNum(adapter.getPictures().size() - maxCount);
            }
        } else if (adapter.getPictures().size() == maxCount) {
            View child = getChildAt(maxCount - 1);
            if (child instanceof PictureGridViewWrapper) {
                PictureGridViewWrapper layeredImage = (PictureGridViewWrapper) child;
                layeredImage.setMoreNum(0);
            }
        }

        // Stored only after the children are adjusted, since the next call uses its size as the
        // previous count.
        pictures = list;
        requestLayout();
    }

    /**
     * A cached view at this index is reused; otherwise the adapter creates one whose click
     * listener keeps this index and opens the preview from whichever adapter is set at click time.
     * Removed children stay cached, so re-adding them reuses the same views.
     */
    private ImageView obtainImageView(final int index) {
        ImageView imageView;
        if (index < imageViews.size()) {
            imageView = imageViews.get(index);
        } else {
            imageView = adapter.createImageView(getContext());
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    performClick();
                    adapter.openPreview(getContext(), PicListGridView.this, index, adapter.getPictures());
                }
            });
            imageViews.add(imageView);
        }
        return imageView;
    }

    /**
     * @param spacing 边框间隙
     */
    public void setGridSpacing(int spacing) {
        // No layout is requested here; the new spacing applies at the next measure and layout.
        this.spacing = spacing;
    }

    /**
     * @param width 当只有一张图片的时候，可以设置ImageView的宽度
     */
    public void setSingleImageSize(int width) {
        this.singleImageWidth = width;
    }

    /**
     * @param ratio 当只有一张图片的时候，可以设置ImageView的宽高比
     */
    public void setSingleImageRatio(float ratio) {
        this.singleImageRatio = ratio;
    }

    /**
     * @param maxSize 设置Grid最大的图片数量
     */
    public void setMaxSize(int maxSize) {
        // Takes effect on the next setAdapter call, which does the trimming.
        this.maxCount = maxSize;
    }
}
