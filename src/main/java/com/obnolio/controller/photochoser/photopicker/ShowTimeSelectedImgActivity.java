/*
 * Lets the user pick one or several images from the device's MediaStore, optionally taking a new
 * photo, and returns the choice to the calling activity. onCreate reads the launch extras, starts
 * loader 0 and wires the grid. The loader callbacks query external images sorted by DATE_ADDED
 * descending, fill the grid adapter and, on the first non-empty load, group images into folders
 * for the album popup. Taps go through toggleSelection, which in single mode finishes at once and
 * in multi mode keeps selectedPaths and selectedImages in step and refreshes the done button. A
 * camera capture returns through onActivityResult with request code 1003, which appends the new
 * photo and finishes with the whole selection.
 */
package com.obnolio.controller.photochoser.photopicker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.ListPopupWindow;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.obnolio.controller.R;
import com.obnolio.controller.activity.UbabyBaseActivity;
import com.obnolio.controller.photochoser.adapter.FolderAdapter;
import com.obnolio.controller.photochoser.adapter.SectionedImageAdapter;
import com.obnolio.controller.photochoser.exception.CameraException;
import com.obnolio.controller.photochoser.constant.PhotoExceptionType;
import com.obnolio.controller.photochoser.model.ImageConfig;
import com.obnolio.controller.photochoser.model.ImageInfo;
import com.obnolio.controller.photochoser.model.PhotoFolder;
import com.obnolio.controller.photochoser.takephoto.TIntentWap;
import com.obnolio.controller.photochoser.views.TrustyGridGridView;
import com.obnolio.controller.topbar.MultipleTopBar;
import com.obnolio.controller.utils.glide.FileUriUtils;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.util.MiscUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Picker screen driven by intent extras: "image_config" (query filters), "max_select_count"
 * (default 9), "select_count_mode" (0 picks one image and finishes, 1 allows several),
 * "default_result" (images preselected in mode 1) and "show_camera" (adds a capture cell).
 */
public class ShowTimeSelectedImgActivity extends UbabyBaseActivity {
    /**
     * Upper limit on picked images in mode 1, read from "max_select_count" and shown in the done
     * button text as "count / max".
     */
    private int maxSelectCount;
    private ImageConfig imageConfig;
    private RelativeLayout footerLayout;
    private Button albumButton;
    private MultipleTopBar topBar;
    private TrustyGridGridView gridView;
    private SectionedImageAdapter gridAdapter;
    private FolderAdapter folderAdapter;
    private ListPopupWindow folderPopup;
    /**
     * Paths of the current picks; kept in step with selectedImages, and the grid adapter reads it
     * to draw the checkmarks.
     */
    private ArrayList<String> selectedPaths = new ArrayList<>();
    private ArrayList<PhotoFolder> folders = new ArrayList<>();
    /**
     * Set after the first non-empty cursor so that later reloads of loader 0 refill the grid but
     * do not append the same images to the folders again.
     */
    private boolean foldersLoaded = false;
    private boolean showCamera = false;
    /**
     * Where the camera app writes the capture; created in onCreate or lazily on the first camera
     * tap, and cleared after a capture so the next one gets a fresh URI.
     */
    private Uri cameraUri = null;


    private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
        // Column order here is relied on by index: 0 is the file path, 1 the display name, 2 the
        // sort key for newest-first ordering.
        private final String[] projection = new String[]{
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.DATE_ADDED,
                MediaStore.Images.Media._ID};

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            // The loader hands over the cursor; parsing it into the grid and folder list happens
            // in handleCursor.
            handleCursor(loader, cursor);
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            //过滤掉的图片格式
            StringBuilder filterImageBuilder = new StringBuilder();
            if (imageConfig != null) {
                if (imageConfig.minWidth != 0) {
                    filterImageBuilder.append("width >= " + imageConfig.minWidth);
                }
                if (imageConfig.minHeight != 0) {
                    // The separator is added only when an earlier clause already exists, so the
                    // string never starts with " and ".
                    filterImageBuilder.append("".equals(filterImageBuilder.toString()) ? "" : " and ");
                    filterImageBuilder.append("height >= " + imageConfig.minHeight);
                }
                if (imageConfig.minSize != 0) {
                    filterImageBuilder.append("".equals(filterImageBuilder.toString()) ? "" : " and ");
                    filterImageBuilder.append(MediaStore.Images.Media.SIZE + " >= " + imageConfig.minSize);
                }
                if (imageConfig.mimeType != null) {
                    filterImageBuilder.append("".equals(filterImageBuilder.toString()) ? "" : " and ");
                    filterImageBuilder.append("(");
                    for (int i = 0, length = imageConfig.mimeType.length; i < length; i++) {
                        if (i != 0) {
                            filterImageBuilder.append(" or ");
                        }
                        filterImageBuilder.append(MediaStore.Images.Media.MIME_TYPE + " = '" + imageConfig.mimeType[i] + "'");
                    }
                    filterImageBuilder.append(")");
                }
            }
            CursorLoader cursorLoader = null;
            // Id 0 lists every matching image. Id 1 narrows the list to paths containing the
            // "path" value from args, so callers of id 1 must pass that bundle. Any other id
            // yields a null loader.
            if (id == 0) {
                //全部
                cursorLoader = new CursorLoader(ShowTimeSelectedImgActivity.this, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                        filterImageBuilder.toString(), null, projection[2] + " DESC");
            } else if (id == 1) {
                String where;
                where = filterImageBuilder.toString();
                if (!"".equals(where)) {
                    where = where + " and" + where;
                }
                cursorLoader = new CursorLoader(ShowTimeSelectedImgActivity.this, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                        projection[0] + " like ?" + where,
                        new String[]{"%" + args.getString("path") + "%"}, projection[2] + " DESC");
            }
            return cursorLoader;
        }

        @Override
        public void onLoaderReset(Loader loader) {

        }

        // Walks the cursor once, building an ImageInfo per row for the grid and, on the first load
        // only, bucketing each image by its parent directory. An empty cursor leaves the grid
        // untouched and foldersLoaded false, so the folder grouping is tried again on the next
        // load.
        public void handleCursor(Loader<Cursor> loader, Cursor data) {
            if (data != null) {
                List<ImageInfo> images = new ArrayList<>();
                if (data.getCount() > 0) {
                    data.moveToFirst();
                    do {
                        String path = data.getString(data.getColumnIndexOrThrow(projection[0]));
                        String name = data.getString(data.getColumnIndexOrThrow(projection[1]));
                        long dateTime = data.getLong(data.getColumnIndexOrThrow(projection[2]));

                        ImageInfo image = new ImageInfo(path);
                        image.dateTime = dateTime;
                        image.photoName = name;
                        images.add(image);

                        // Because rows arrive newest first, the cover kept for each folder is the
                        // first image seen in that directory, i.e. its newest one. Later images
                        // from the same directory are only appended to its list.
                        if (!foldersLoaded) {
                            File folderFile = new File(path).getParentFile();
                            //去重复，并且将出现上次的图片文件夹缓存到folder中
                            PhotoFolder folder = new PhotoFolder();
                            folder.name = folderFile.getName();
                            folder.path = folderFile.getAbsolutePath();
                            folder.cover = image;
                            // Matching against existing folders uses PhotoFolder's own equality
                            // via contains and indexOf, so the throwaway folder object is
                            // discarded when a match is found.
                            if (!folders.contains(folder)) {
                                List<ImageInfo> imageList = new ArrayList<>();
                                imageList.add(image);
                                folder.images = imageList;
                                folders.add(folder);
                            } else {
                                // Update
                                PhotoFolder f = folders.get(folders.indexOf(folder));
                                f.images.add(image);
                            }
                        }
                    } while (data.moveToNext());

                    gridAdapter.setImages(images);

                    // Existing picks, such as preselected defaults, are reapplied after setImages
                    // so their checkmarks survive a reload.
                    if (selectedPaths != null && selectedPaths.size() > 0) {
                        gridAdapter.setSelectedPaths(selectedPaths);
                    }
                    folderAdapter.setFolders(folders);
                    foldersLoaded = true;
                }

            }
        }
    };


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selectedimg_whd);
        initViews();
        imageConfig = getIntent().getParcelableExtra("image_config");


        getSupportLoaderManager().initLoader(0, null, loaderCallbacks);

        int selectMode;
        maxSelectCount = getIntent().getIntExtra("max_select_count", 9);
        selectMode = getIntent().getIntExtra("select_count_mode", 0);
        // In mode 1 the preselected images seed both selectedPaths and selectedImages so that
        // toggling and the returned list start from the same state.
        if (selectMode == 1) {
            ArrayList<ImageInfo> defaultSelectedImages = (ArrayList<ImageInfo>) getIntent().getSerializableExtra("default_result");

            if (defaultSelectedImages != null && defaultSelectedImages.size() > 0) {
                for (ImageInfo s : defaultSelectedImages) {
                    selectedPaths.add(s.imagePath);
                }
                selectedImages.addAll(defaultSelectedImages);
                updateDoneButton();
            }
        }
        // Camera
        showCamera = getIntent().getBooleanExtra("show_camera", false);
        if (showCamera) {
            // A failure to create the URI is only printed here; the camera tap retries the
            // creation while cameraUri is still null.
            try {
                cameraUri = FileUriUtils.createImageUri(this);
            } catch (CameraException e) {
                e.printStackTrace();
            }
        }
        setupViews(selectMode);

    }

    /**
     * 设置 adapter的点击 事件  按钮事件等
     *
     * @param selectMode
     */
    private void setupViews(final int selectMode) {
        gridAdapter = new SectionedImageAdapter(this, showCamera, getColumnWidth());
        gridAdapter.setShowCheckmark(selectMode == 1);
        gridView.setAdapter(gridAdapter);
        // Folder
        folderAdapter = new FolderAdapter(this);
        albumButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is built on first use so that folderAdapter.getCount(), which sizes
                // the popup, reflects the folders loaded by then.
                if (folderPopup == null) {
                    createFolderPopup();
                }
                if (!folderPopup.isShowing()) {
                    folderPopup.show();

                    int index = folderAdapter.getSelectedIndex();
                    // Scrolls so the row above the selected folder is at the top, leaving it in
                    // view. For example, selected index 4 scrolls to 3; index 0 stays 0.
                    index = index == 0 ? index : index - 1;
                    folderPopup.getListView().setSelection(index);
                } else {
                    folderPopup.dismiss();
                }
            }
        });

        gridView.setNumColumns(getColumnCount());
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // When the camera cell is shown it occupies position 0 and starts a capture; every
                // other position is an image handed to toggleSelection.
                if (gridAdapter.isShowCamera()) {
                    if (position == 0) {
                        // In multi mode a capture adds one more pick, so it is refused once the
                        // limit is reached. In single mode the capture is always allowed.
                        if (selectMode == 1 && maxSelectCount <= selectedPaths.size()) {
                            MiscUtils.logMessage("已经达到最大选择数量了!!!");
                        } else {
                            try {
                                if (cameraUri == null) {
                                    cameraUri = FileUriUtils.createImageUri(ShowTimeSelectedImgActivity.this);
                                }
                                // Request code 1003 is the one onActivityResult checks to pick up
                                // the captured file.
                                startCameraIntent(ShowTimeSelectedImgActivity.this, new TIntentWap(buildCameraIntent(cameraUri), 1003));
                            } catch (CameraException e) {
                                MiscUtils.logMessage(e.getDetailMessage());
                                e.printStackTrace();
                            }
                        }
                    } else {
                        ImageInfo image = (ImageInfo) parent.getAdapter().getItem(position);
                        toggleSelection(image, selectMode);
                    }
                } else {
                    ImageInfo image = (ImageInfo) parent.getAdapter().getItem(position);
                    toggleSelection(image, selectMode);
                }
            }
        });
    }


    /**
     * Mode 0 returns the tapped image at once. Mode 1 flips it in or out of the selection. At the
     * limit an unselected image is rejected before the adapter is told, so the grid does not show
     * a checkmark the lists lack.
     */
    private void toggleSelection(ImageInfo image, int selectMode) {
        if (image != null) {
            if (selectMode == 0) {
                finishWithPath(image.imagePath);
            } else if (selectMode == 1) {
                if (selectedPaths.contains(image.imagePath)) {
                    selectedPaths.remove(image.imagePath);
                    // Removal from selectedImages relies on ImageInfo equality matching the
                    // instance that was added.
                    selectedImages.remove(image);
                    removeSelected(image.imagePath);
                } else {
                    if (maxSelectCount == selectedPaths.size()) {
                        MiscUtils.logMessage("已经达到最大选择数量了!!!");
                        return;
                    } else {
                        selectedPaths.add(image.imagePath);
                        selectedImages.add(image);
                        addSelected(image.imagePath);
                    }
                }
                gridAdapter.toggleSelection(image);
            }
        }
    }

    /**
     * Single-pick result: an ArrayList<String> of paths under "select_result". finishWithSelection
     * uses the same key for a list of ImageInfo, so the caller must know which shape each mode
     * returns.
     */
    public void finishWithPath(String path) {
        Intent intent = new Intent();
        selectedPaths.add(path);
        intent.putStringArrayListExtra("select_result", selectedPaths);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Guards against duplicates because toggleSelection has already added the path before calling
     * here; the real work is the done-button refresh.
     */
    public void addSelected(String path) {
        if (!selectedPaths.contains(path)) {
            selectedPaths.add(path);
        }
        updateDoneButton();
    }

    public void removeSelected(String path) {
        if (selectedPaths.contains(path)) {
            selectedPaths.remove(path);
        }
        updateDoneButton();
    }


    /**
     * EXTRA_OUTPUT makes the camera app write the full image to imageUri, and the read-permission
     * flag lets it use that content URI.
     */
    public static Intent buildCameraIntent(Uri imageUri) {
        Intent it = new Intent();
        it.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        it.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        it.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        return it;
    }

    /**
     * Throws CameraException with TYPE_NO_CAMERA when no installed activity resolves the capture
     * intent, rather than letting startActivityForResult fail.
     */
    public void startCameraIntent(Activity activity, TIntentWap intentWap) throws CameraException {
        if (activity.getPackageManager().queryIntentActivities(intentWap.getIntent(), 64).isEmpty()) {
            throw new CameraException(PhotoExceptionType.TYPE_NO_CAMERA);
        }
        launchIntent(activity, intentWap);
    }

    public void launchIntent(Activity activity, TIntentWap wap) {
        if (activity != null)
            activity.startActivityForResult(wap.getIntent(), wap.getRequestCode());
    }

    /**
     * Builds a full-width modal dropdown anchored to the footer. Each row is assumed to be the
     * cover size plus padding on two sides. If the rows together reach the screen height, the
     * popup is capped at 60% of it. For example, a 1920 px screen gives 1152 px; otherwise the
     * popup wraps its content.
     */
    private void createFolderPopup() {

        folderPopup = new ListPopupWindow(this);

        // Popup width
        folderPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        folderPopup.setAdapter(folderAdapter);
        folderPopup.setContentWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        folderPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);

        int folderHeightSpec = getResources().getDimensionPixelOffset(R.dimen.folder_cover_size) +
                getResources().getDimensionPixelOffset(R.dimen.folder_padding) + getResources().getDimensionPixelOffset(R.dimen.folder_padding);
        int maxHeight = folderAdapter.getCount() * (folderHeightSpec);
        int heightSize = getResources().getDisplayMetrics().heightPixels;
        if (maxHeight >= heightSize) {
            folderPopup.setHeight(Math.round(heightSize * 0.6f));
        } else {
            folderPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        folderPopup.setAnchorView(footerLayout);
        folderPopup.setModal(true);
        folderPopup.setAnimationStyle(R.style.Animation_AppCompat_DropDownUp);

        folderPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, long id) {
                folderAdapter.setSelectedIndex(position);

                // The 100 ms delay lets the tap's selected state show before the popup closes and
                // the grid is swapped.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        folderPopup.dismiss();
                        // Position 0 reloads every image through loader 0 and brings back the
                        // camera cell if it was requested. Other positions show the cached folder
                        // images without a query and always hide the camera cell, so the camera
                        // handler only sees position 0 in the full list.
                        if (position == 0) {
                            getSupportLoaderManager()
                                    .restartLoader(0, null, loaderCallbacks);
                            albumButton.setText("全部图片");
                            gridAdapter.setShowCamera(showCamera);

                        } else {
                            PhotoFolder folder = (PhotoFolder) parent.getAdapter().getItem(position);
                            if (null != folder) {
                                gridAdapter.setImages(folder.images);
                                albumButton.setText(folder.name);
                                if (selectedPaths != null && selectedPaths.size() > 0) {
                                    gridAdapter.setSelectedPaths(selectedPaths);
                                }
                            }
                            gridAdapter.setShowCamera(false);
                        }
                        // Scroll to top
                        gridView.smoothScrollToPosition(0);
                    }
                }, 100);
            }
        });
    }

    /**
     * 更新右上角确定按钮的文字
     */
    private void updateDoneButton() {

        // Drops the "newpicflag" entry before counting, so it is never included in the number
        // shown. With picks, the text comes from R.string.done_with_count with the count and
        // maximum. With none, it falls back to the plain confirm label.
        if (topBar != null) {
            if (selectedPaths.contains("newpicflag"))
                selectedPaths.remove("newpicflag");
            boolean changed = selectedPaths.size() > 0;
            if (changed) {
                String mDoneText = getString(R.string.done_with_count, selectedPaths.size(), maxSelectCount);
                topBar.getRightTxtView().setText(mDoneText);
            } else {
                topBar.getRightTxtView().setText("确定");
            }
        }
    }

    /**
     * Splits the screen width among the columns after the gaps between them. For example, 1080 px,
     * 3 columns and a 6 px gap give (1080 - 12) / 3 = 356 px.
     */
    private int getColumnWidth() {
        int columns = getColumnCount();
        return (getResources().getDisplayMetrics().widthPixels - getResources().getDimensionPixelOffset(R.dimen.space_size) * (columns - 1)) / columns;
    }

    /**
     * Width in pixels divided by dots per inch gives the screen width in whole inches, floored to
     * at least 3. For example, 1080 / 480 = 2 becomes 3.
     */
    private int getColumnCount() {
        int coloumns = getResources().getDisplayMetrics().widthPixels /
                getResources().getDisplayMetrics().densityDpi;
        if (coloumns < 3) {
            coloumns = 3;
        }
        return coloumns;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed captures are ignored, so the picker stays open with its selection
        // unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1003:
                    try {
                        // The captured file is registered with the media scanner and appended to
                        // both selection lists. The screen then finishes with the whole selection,
                        // including anything picked before the capture.
                        if (cameraUri != null) {
                            String path = FileUriUtils.getFilePath(cameraUri, this);
                            scanFile(path);
                            selectedPaths.add(path);
                            selectedImages.add(new ImageInfo(path));
                        }
                        cameraUri = null;
                        finishWithSelection();
                    } catch (CameraException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    //通知媒体库扫描新拍的照片
    public void scanFile(String path) {
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File photoFile = new File(path);
        Uri contentUri;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            contentUri = FileUriUtils.getUriForFile(ApplicationManager.getContext(), photoFile);
        } else {
            contentUri = Uri.fromFile(photoFile);
        }
        scanIntent.setData(contentUri);
        sendBroadcast(scanIntent);
    }

    /**
     * ImageInfo objects matching selectedPaths; this is the list returned by finishWithSelection.
     */
    ArrayList<ImageInfo> selectedImages = new ArrayList<>();

    private void finishWithSelection() {
        Intent intent = new Intent();
        intent.putExtra("select_result", selectedImages);
        setResult(RESULT_OK, intent);
        finish();
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Column count and cell width are recomputed from the new display metrics so the grid fits
        // the rotated screen.
        gridView.setNumColumns(getColumnCount());
        gridAdapter.setItemSize(getColumnWidth());

        // An open popup is closed, and its height is reset to 60% of the new screen height
        // regardless of how many folders there are.
        if (folderPopup != null) {
            if (folderPopup.isShowing()) {
                folderPopup.dismiss();
            }
            int screenHeight = getResources().getDisplayMetrics().heightPixels;
            folderPopup.setHeight(Math.round(screenHeight * 0.6f));
        }

        super.onConfigurationChanged(newConfig);
    }

    @SuppressLint("WrongViewCast")
    private void initViews() {
        topBar = (MultipleTopBar) findViewById(R.id.multipleTopBar);
        gridView = (TrustyGridGridView) findViewById(R.id.grid);
        footerLayout = (RelativeLayout) findViewById(R.id.photo_picker_footer);
        albumButton = (Button) findViewById(R.id.btnAlbum);
        topBar.getTitleView().setText("图片选择");
        topBar.getLeftView().setVisibility(View.VISIBLE);
        topBar.getLeftView().setBackgroundResource(R.drawable.common_back);
        topBar.getLeftView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back from the top bar returns RESULT_OK with no data intent, so callers get no
                // "select_result" extra in that case.
                setResult(RESULT_OK);
                finish();
            }
        });
        topBar.getRightTxtView().setTextColor(0xff3cd3db);
        topBar.getRightTxtView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithSelection();
            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ok = false;
        // Back first closes an open folder popup and consumes the key; only when no popup is
        // showing does the default back handling run.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && folderPopup != null && folderPopup.isShowing()) {
            folderPopup.dismiss();
            ok = true;
        } else {
            ok = super.onKeyDown(keyCode, event);
        }
        return ok;
    }


}
