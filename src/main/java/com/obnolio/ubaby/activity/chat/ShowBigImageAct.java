/*
 * Shows a swipeable full-screen gallery of the pictures passed in the launching Intent, and can
 * download the picture on screen. onCreate reads the picture list, the start index and the
 * download flag, adds one indicator image per picture, and connects ImagePagerAdapter and
 * PageChangeListener to the pager. The adapter builds one zoomable view per page and shows a
 * default placeholder in it. Glide then loads a resized copy, sized from the known dimensions or
 * from a first download of the original. A download click queues an item on the shared
 * ImageDownloadManager, which reports back through onItemChanged; the handler then turns the
 * button back on and shows the saved toast.
 */
package com.obnolio.ubaby.activity.chat;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.obnolio.controller.utils.ImageSizeUtils;
import com.obnolio.dayima.v2.model.PictureItem;
import com.obnolio.dayima.v2.view.BasePagerAdapter;
import com.obnolio.dayima.v2.view.GalleryViewPager;
import com.obnolio.libcore.cache.RecyclingImageView;
import com.obnolio.libcore.libui.TouchView.FileTouchImageView;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.text.LinkBuilder;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.skin.IndexPicItem;
import com.obnolio.ubaby.skin.ImageDownloadManager;

import java.util.ArrayList;
import java.util.List;

public class ShowBigImageAct extends Main implements ImageDownloadManager.DownloadListener2 {

    private LinearLayout pointContainer; // 引导圆点的容器
    private static String imgDownloadDir;
    /**
     * Filled from the "image_url_array" extra and indexed by pager position, both in the adapter
     * and in the download click.
     */
    ArrayList<PictureItem> pictures;
    // 图片列表
    private List<ImageView> imageViews = new ArrayList<ImageView>();

    /**
     * Page to open first; any value not below the picture count falls back to 0.
     */
    private int startIndex = 0;

    /**
     * Looked up only when showDownload is true, so it stays null otherwise; the handler checks for
     * null before touching it.
     */
    private View downloadButton;

    boolean showDownload = false;

    /**
     * Screen size read once when the activity is built and used as the bounds for the requested
     * image sizes.
     */
    final int screenWidth = MiscUtils.getScreenWidth();
    final int screenHeight = MiscUtils.getScreenHeight();

    /**
     * Bound to the looper of the thread that builds the activity, so download events from the
     * manager reach views and toasts only as messages handled on that thread.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // Message 1 makes the download button clickable again after a download finishes or
            // fails; message 4 is sent only on success.
            if (msg.what == 1) {
                if (downloadButton != null) {
                    downloadButton.setClickable(true);
                }
            } else if (msg.what == 4) {
                // 图片已保存
                MiscUtils.showLongToast("已经保存到hym/download/pics目录下");
            }
            // Returning false lets the Handler's own handleMessage run as well.
            return false;
        }
    });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imgDownloadDir = Environment.getExternalStorageDirectory() + "/obnolio/ubaby/imgDownload/";
        setTitleBarVisible(false);
        Intent getIntent = getIntent();
        Object obj = getIntent.getSerializableExtra("image_url_array");
        // A missing or non-list extra finishes the activity at once, while an empty list returns
        // before the pager gets an adapter.
        if (obj != null && obj instanceof ArrayList) {
            pictures = (ArrayList<PictureItem>) obj;
            startIndex = getIntent.getIntExtra("image_list_index", 0);
            showDownload = getIntent.getBooleanExtra("showDownload", false);
            if (pictures == null || pictures.size() == 0) {
                return;
            }
            int viewSize = pictures.size();
            pointContainer = (LinearLayout) findViewById(R.id.forum_welcome_point_ll);
            LinearLayout.LayoutParams params;
            for (int i = 0; i < viewSize; i++) {
                // One indicator view per picture, with 6 px side and 8 px top and bottom padding,
                // so imageViews.size() equals pictures.size().
                ImageView imageView = new RecyclingImageView(this);
                params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                imageView.setLayoutParams(params);
                imageView.setPadding(6, 8, 6, 8);
                pointContainer.addView(imageView);
                imageViews.add(imageView);
            }
            final GalleryViewPager galleryPager = (GalleryViewPager) findViewById(R.id.display_viewpager);
            galleryPager.setAdapter(new ImagePagerAdapter());
            galleryPager.setOnPageChangeListener(new PageChangeListener());
            // For example, startIndex 5 with 3 pictures opens page 0.
            galleryPager.setCurrentItem(startIndex < viewSize ? startIndex : 0);

            if (showDownload) {
                downloadButton = findViewById(R.id.downloadIcon);
                downloadButton.setVisibility(View.VISIBLE);
                downloadButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Stays unclickable until onItemChanged reports state 4 or 5 for any item,
                        // so one click queues one download.
                        downloadButton.setClickable(false);
                        int position = galleryPager.getCurrentItem();
                        if (position < 0 || position > pictures.size()) {
                            return;
                        }
                        PictureItem pitem = pictures.get(position);
                        IndexPicItem item = new IndexPicItem();
                        item.picUrl = pitem.originalPic;

                        // For ".../a/photo.jpg", downloadName becomes "photo.jpg" and fileSuffix
                        // becomes "jpg"; with no dot, lastDotIndex is -1 and the suffix is the
                        // whole URL.
                        int beginIndex = item.picUrl.lastIndexOf("/");
                        int lastDotIndex = item.picUrl.lastIndexOf(".");
                        int strLength = item.picUrl.length();
                        String downloadName = item.picUrl.substring(beginIndex + 1, strLength);
                        String fileSuffix = item.picUrl.substring(lastDotIndex + 1, strLength);
                        item.fileName = downloadName;
                        item.extension = fileSuffix;

                        // Integer division of the current time in milliseconds by 1000000000, so
                        // the value changes only about every 11.6 days; it is also appended to the
                        // memo to form the title.
                        item.numericId = (int) (System.currentTimeMillis() / 1000000000);
                        item.title = pitem.memo + item.numericId;
                        item.progress = 100;
                        item.downloadState = 0;
                        ImageDownloadManager.getInstance(getAppContext()).setStorageDir("hym/download/pics/");
                        ImageDownloadManager.getInstance(getAppContext()).enqueue(item);
                    }
                });
            }
        } else {
            finish();
        }

    }

    @Override
    protected View applyNightModeToView(View convertView) {
        // Ignores the incoming convertView and inflates displayimageactivity instead, which holds
        // the pager, the indicator container and the download icon that onCreate looks up.
        convertView = super.applyNightModeToView(MiscUtils.inflateView(R.layout.displayimageactivity));
        return convertView;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with removeListener in onDestroy; while it is registered, the manager's item
        // changes reach onItemChanged.
        ImageDownloadManager.getInstance(this).addListener(this);
    }

    @Override
    public void finish() {
        super.finish();
        // Zero for both animations removes the exit transition.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ImageDownloadManager.getInstance(this).removeListener(this);
    }

    @Override
    public void onItemSelected(IndexPicItem item) {

    }

    @Override
    public void onItemChanged(IndexPicItem item) {
        if (item == null) {
            return;
        }

        // 4: 下载已完成, 5: 下载失败
        if (item.downloadState == 4) {
            handler.sendEmptyMessage(4);
        }
        // Finished and failed downloads both make the button clickable again, but only a finished
        // one shows the toast; all other states are ignored.
        if (item.downloadState == 4 || item.downloadState == 5) {
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * 图片适配器
     */
    class ImagePagerAdapter extends BasePagerAdapter {

        @Override
        public int getCount() {
            return pictures.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            // Each page object is the FileTouchImageView that instantiateItem returns, so identity
            // comparison is enough.
            return view == (View) obj;
        }

        @Override
        public void startUpdate(View container) {
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            // A new zoomable view is built for every page, and the default drawable shows until
            // Glide delivers an image.
            final FileTouchImageView touchView = new FileTouchImageView(getAppContext());
            final PictureItem picture = pictures.get(position);
            touchView.setBitmap(((BitmapDrawable) getResources().getDrawable(R.drawable.forum_photo_default)).getBitmap());
            float width = picture.width;
            float height = picture.height;
            // When both stored dimensions are at least 1, they are used directly; when either is
            // below 1 (e.g. 0), the original is downloaded first to learn its size.
            if (!(width < 1.0F) && !(height < 1.0F)) {
                // 已知原图尺寸时直接按屏幕大小请求缩放后的图片
                int[] size = ImageSizeUtils.fitSize(width, height, screenWidth - MiscUtils.dip2px(160.0F),
                        screenHeight - MiscUtils.dip2px(60.0F));
                // The requested size fits the picture inside the screen less 160 dp in width and
                // 60 dp in height.
                String sizedUrl = LinkBuilder.buildSizedUrl(picture.originalPic, size[0], size[1], 70, 1, 1);
                ImageView iv = touchView.getImageView();
                if (iv != null) {
                    // MATRIX scale type lets the touch view's own image matrix control zoom and
                    // pan.
                    iv.setScaleType(ImageView.ScaleType.MATRIX);
                    Glide.with(ShowBigImageAct.this).load(sizedUrl).diskCacheStrategy(DiskCacheStrategy.ALL).error(R.drawable.forum_photo_default).into(iv);
                }
            } else {
                // The full original is loaded as a bitmap; its size decides whether a smaller copy
                // is requested or the bitmap is shown as it is.
                Glide.with(ShowBigImageAct.this).load(picture.originalPic).asBitmap().diskCacheStrategy(DiskCacheStrategy.ALL).into(new SimpleTarget<Bitmap>() {

                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        if (resource != null) {
                            int w = screenWidth;// 宽
                            int r_width = resource.getWidth();// 原图真实的宽度
                            int r_height = resource.getHeight();

                            // For example, on a 1080 px screen at density 3, a 2000x1500 original
                            // gives w = 1080 - 480 = 600 and h = 600 * 0.75 = 450. An original no
                            // wider than the screen is shown directly.
                            if (r_width > w) {
                                w -= MiscUtils.dip2px(160.0F);
                                int h = (int) (w * (r_height / (r_width * 1.0f)));
                                final String tgUrl = LinkBuilder.buildSizedUrl(picture.originalPic, w, h, 70, 1, 1);
                                ImageView iv = touchView.getImageView();
                                if (iv != null) {
                                    iv.setScaleType(ImageView.ScaleType.MATRIX);
                                    Glide.with(ShowBigImageAct.this).load(tgUrl).diskCacheStrategy(DiskCacheStrategy.ALL).error(R.drawable.forum_photo_default).into(iv);
                                }
                            } else {
                                touchView.setBitmap(resource);
                            }
                        }
                    }
                });
            }
            touchView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // Added at index 0 of the pager's children.
            container.addView(touchView, 0);
            return touchView;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            if (object != null) {
                // The page's images are released through MiscUtils.recycleView before the view is
                // removed from the pager.
                MiscUtils.recycleView((View) object);
                ((ViewPager) container).removeView((View) object);
            }
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public Parcelable saveState() {
            // Returning null means the adapter keeps no page state when the activity is recreated.
            return null;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager drop and rebuild each page on notifyDataSetChanged.
            return POSITION_NONE;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            GalleryViewPager pager = (GalleryViewPager) container;
            // Each time a page becomes primary, its ImageView is stored in the pager's imageView
            // field and given a click listener that closes the gallery.
            pager.imageView = ((FileTouchImageView) object).getImageView();
            pager.imageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    /**
     * 页卡改变事件处理
     */
    class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int offsetPosition, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            if (imageViews == null || imageViews.size() <= position) {
                return;
            }
            for (int i = 0; i < imageViews.size(); i++) {
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }
}
