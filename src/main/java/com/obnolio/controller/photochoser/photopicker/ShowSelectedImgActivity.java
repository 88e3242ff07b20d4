/*
 * Lets the user pick device images in a grid fed by a MediaStore cursor loader, with an optional
 * camera cell and a popup for filtering by folder. onCreate reads the launch extras and starts the
 * loader, then wires the grid. onLoadFinished fills the grid and, on the first load only, groups
 * images into folders for the popup. Taps either finish at once with one path (mode 0) or toggle
 * membership in selectedPaths (mode 1), capped at maxSelectCount. Every exit path returns
 * selectedPaths under "select_result", and a camera shot is added to that list before finishing.
 */
package com.obnolio.controller.photochoser.photopicker;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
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
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.obnolio.controller.R;
import com.obnolio.controller.activity.UbabyBaseActivity;
import com.obnolio.controller.photochoser.adapter.FolderAdapter;
import com.obnolio.controller.photochoser.adapter.ImageGridAdapter;
import com.obnolio.controller.photochoser.constant.PhotoExceptionType;
import com.obnolio.controller.photochoser.exception.CameraException;
import com.obnolio.controller.photochoser.model.ImageConfig;
import com.obnolio.controller.photochoser.model.ImageInfo;
import com.obnolio.controller.photochoser.model.PhotoFolder;
import com.obnolio.controller.photochoser.takephoto.TIntentWap;
import com.obnolio.controller.topbar.MultipleTopBar;
import com.obnolio.controller.utils.glide.FileUriUtils;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.util.MiscUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShowSelectedImgActivity extends UbabyBaseActivity {
    private MultipleTopBar topBar;
    private GridView gridView;
    private RelativeLayout footerLayout;
    private Button albumButton;
    private ImageGridAdapter imageGridAdapter;
    private FolderAdapter folderAdapter;
    private ListPopupWindow folderPopupWindow;
    private ImageConfig imageConfig;

    /**
     * Holds the selection as file paths, and is returned as the result list, so duplicates and
     * marker entries must not stay in it.
     */
    private ArrayList<String> selectedPaths = new ArrayList<>();
    private ArrayList<PhotoFolder> folders = new ArrayList<>();
    /**
     * Set after the first non-empty load, so restarting the loader for the all-images view does
     * not add the same images to the folders again.
     */
    private boolean foldersLoaded = false;
    private boolean showCamera = false;
    /**
     * The output location handed to the camera app; onActivityResult resolves it to a file path,
     * then clears it so the next shot gets a fresh URI.
     */
    private Uri cameraUri = null;
    private int maxSelectCount;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selectedimg);

        // Views must exist first, because updateDoneButton below does nothing while topBar is
        // null.
        initViews();

        imageConfig = getIntent().getParcelableExtra("image_config");
        getSupportLoaderManager().initLoader(0, null, loaderCallbacks);

        // Defaults to 9 and to mode 0, which is single pick: the first tap on an image finishes
        // the activity.
        maxSelectCount = getIntent().getIntExtra("max_select_count", 9);
        int selectingMode = getIntent().getIntExtra("select_count_mode", 0);
        if (selectingMode == 1) {
            ArrayList<String> temp = getIntent().getStringArrayListExtra("default_result");
            if (temp != null && temp.size() > 0) {
                selectedPaths.addAll(temp);
                updateDoneButton();
            }
        }
        // If creating the URI fails here, it is only logged, and the camera tap tries again when
        // cameraUri is still null.
        showCamera = getIntent().getBooleanExtra("show_camera", false);
        if (showCamera) {
            try {
                cameraUri = FileUriUtils.createImageUri(this);
            } catch (CameraException e) {
                e.printStackTrace();
            }
        }
        // Creates imageGridAdapter, which onLoadFinished uses; the cursor result arrives after
        // onCreate returns, so the adapter exists by then.
        initGridView(selectingMode);
    }

    /**
     * mode is the select_count_mode extra, and it is captured by the click listener, so the grid
     * behaves the same for the life of the activity.
     */
    private void initGridView(final int mode) {
        imageGridAdapter = new ImageGridAdapter(this, showCamera, calculateColumnWidth());
        imageGridAdapter.setShowCheckmark((mode == 1));
        gridView.setAdapter(imageGridAdapter);
        folderAdapter = new FolderAdapter(this);

        albumButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The popup is built lazily on the first tap, so it is sized from the folder count
                // known at that moment.
                if(folderPopupWindow == null){
                    createFolderPopup();
                }
                if(folderPopupWindow.isShowing()){
                    folderPopupWindow.dismiss();
                } else {
                    folderPopupWindow.show();
                    int index = folderAdapter.getSelectedIndex();
                    // Scrolls so the row above the selected folder is on top, keeping the selected
                    // row in view; for example, selected index 3 scrolls to 2, and index 0 stays
                    // 0.
                    index = index == 0 ? index : index - 1;
                    folderPopupWindow.getListView().setSelection(index);
                }
            }
        });

        gridView.setNumColumns(calculateColumnCount());
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 需要判断点击的是否是相机那一项
                if (imageGridAdapter.isShowCamera()) {
                    // With the camera cell shown, position 0 is the camera rather than an image,
                    // so image positions are offset by one inside the adapter.
                    if (position == 0) {
                        // In multi-select mode the camera is refused once the cap is reached,
                        // because the new shot would be added to the selection; single mode always
                        // allows it.
                        if (mode == 1 && maxSelectCount <= selectedPaths.size()) {
                            MiscUtils.logMessage("已经达到最大选择数量了!!!");
                        } else {
                            try {
                                if (cameraUri == null) {
                                    cameraUri = FileUriUtils.createImageUri(ShowSelectedImgActivity.this);
                                }
                                // Request code 1003 must match the case in onActivityResult that
                                // reads the captured file.
                                startCameraIntent(ShowSelectedImgActivity.this, new TIntentWap(
                                        createCameraIntent(cameraUri),
                                        1003));
                            } catch (CameraException e) {
                                MiscUtils.logMessage(e.getDetailMessage());
                                e.printStackTrace();
                            }
                        }
                    } else {
                        ImageInfo imageInfo = (ImageInfo) parent.getAdapter().getItem(position);
                        toggleSelection(imageInfo, mode);
                    }
                } else {
                    ImageInfo imageInfo = (ImageInfo) parent.getAdapter().getItem(position);
                    toggleSelection(imageInfo, mode);
                }
            }

        });
    }

    /**
     * In mode 1 the path is removed from or added to the list directly; the helper calls then find
     * it already handled and just refresh the done button. When the list size equals
     * maxSelectCount, the tap is dropped before the grid checkmark changes. A null imageInfo is
     * ignored.
     */
    private void toggleSelection(ImageInfo imageInfo, int mode) {
        if (imageInfo != null) {
            if (mode == 1) {
                if(selectedPaths.contains(imageInfo.imagePath)){
                    selectedPaths.remove(imageInfo.imagePath);
                    removeSelected(imageInfo.imagePath);
                } else {
                    if(maxSelectCount == selectedPaths.size()) {
                        MiscUtils.logMessage("已经达到最大选择数量了!!!");
                        return;
                    }
                    selectedPaths.add(imageInfo.imagePath);
                    addSelected(imageInfo.imagePath);
                }
                imageGridAdapter.toggleSelection(imageInfo);
            } else if (mode == 0) {
                finishWithResult(imageInfo.imagePath);
            }
        }
    }

    /**
     * Appends the tapped path to any existing selection, so the result list holds it last.
     */
    public void finishWithResult(String path) {
        Intent data = new Intent();
        selectedPaths.add(path);
        data.putStringArrayListExtra("select_result", selectedPaths);
        setResult(RESULT_OK, data);
        finish();
    }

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
     * EXTRA_OUTPUT makes the camera app write the full image to uri instead of returning a
     * thumbnail.
     */
    public static Intent createCameraIntent(Uri uri) {
        Intent openCamera = new Intent();
        openCamera.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        openCamera.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        openCamera.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        return openCamera;
    }

    /**
     * Throws CameraException of TYPE_NO_CAMERA when no installed activity resolves the capture
     * intent, so the grid click handler logs the problem instead of starting a launch that nothing
     * can handle.
     */
    public void startCameraIntent(Activity activity, TIntentWap intentWap) throws CameraException {
        List<ResolveInfo> camOptions = activity.getPackageManager().queryIntentActivities(
                intentWap.getIntent(), PackageManager.GET_RESOLVED_FILTER);
        if(camOptions.isEmpty()){
            throw new CameraException(PhotoExceptionType.TYPE_NO_CAMERA);
        }
        startIntent(activity, intentWap);
    }

    public void startIntent(Activity activity, TIntentWap wrapper) {
        if (activity != null) {
            activity.startActivityForResult(wrapper.getIntent(), wrapper.getRequestCode());
        }
    }

    private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {

        // The column order matters: onLoadFinished and onCreateLoader refer to these by index,
        // with 0 as the file path and 2 as the date added, used for sorting.
        private final String[] PROJECTION = {
                MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.DATE_ADDED, MediaStore.Images.Media._ID, };

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            // An empty or null cursor changes nothing, so the grid keeps whatever it showed
            // before.
            if (cursor != null) {
                List<ImageInfo> temp = new ArrayList<>();
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    do {
                        String path = cursor.getString(cursor.getColumnIndexOrThrow(PROJECTION[0]));
                        String name = cursor.getString(cursor.getColumnIndexOrThrow(PROJECTION[1]));
                        long dateTime =cursor.getLong(cursor.getColumnIndexOrThrow(PROJECTION[2]));
                        ImageInfo info = new ImageInfo(path);
                        info.dateTime = dateTime;
                        info.photoName = name;
                        temp.add(info);
                        // Rows come newest first, so the first image met in a folder becomes its
                        // cover; later images from the same directory join the existing entry,
                        // found through PhotoFolder equality via contains and indexOf.
                        if (!foldersLoaded) {
                            File parentFile = new File(path).getParentFile();
                            PhotoFolder photoFolder = new PhotoFolder();
                            photoFolder.name = parentFile.getName();
                            photoFolder.path = parentFile.getAbsolutePath();
                            photoFolder.cover = info;
                            if (!folders.contains(photoFolder)) {
                                List<ImageInfo> imageList = new ArrayList<>();
                                imageList.add(info);
                                photoFolder.images = imageList;
                                folders.add(photoFolder);
                            } else {
                                PhotoFolder f = folders.get(folders.indexOf(photoFolder));
                                f.images.add(info);
                            }
                        }
                    } while (cursor.moveToNext());
                    imageGridAdapter.setImages(temp);
                    // Reapplies the selection after each reload, so checkmarks survive a switch
                    // back to all images.
                    if(selectedPaths != null && selectedPaths.size() >0){
                        imageGridAdapter.setSelectedPaths(selectedPaths);
                    }
                    folderAdapter.setFolders(folders);
                    foldersLoaded = true;
                }

            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // Builds the SQL where clause from imageConfig, joining conditions with " and ". For
            // example, minWidth 100 with mime types image/jpeg and image/png gives "width >= 100
            // and (mime_type = 'image/jpeg' or mime_type = 'image/png')". Zero or null config
            // fields add nothing, and a null config yields an empty clause.
            StringBuilder selection = new StringBuilder();
            if (imageConfig != null) {
                if (imageConfig.minWidth != 0) {
                    selection.append("width >= " + imageConfig.minWidth);
                }
                if (imageConfig.minHeight != 0) {
                    selection.append("".equals(selection.toString()) ? "" : " and ");
                    selection.append("height >= " + imageConfig.minHeight);
                }
                if (imageConfig.minSize != 0) {
                    selection.append("".equals(selection.toString()) ? "" : " and ");
                    selection.append("_size >= " + imageConfig.minSize);
                }
                if (imageConfig.mimeType != null) {
                    selection.append("".equals(selection.toString()) ? "(" : " and (");
                    int len = imageConfig.mimeType.length;
                    for (int i = 0; i < len; i++) {
                        if (i != 0) {
                            selection.append(" or ");
                        }
                        selection.append("mime_type = '" + imageConfig.mimeType[i] + "'");
                    }
                    selection.append(")");
                }
            }
            CursorLoader cursorLoader = null;
            // Id 0 queries all external images newest first; id 1 also requires the data path to
            // contain args' "path", so args must not be null for it; any other id returns null.
            if (id == 0) {
                cursorLoader = new CursorLoader(ShowSelectedImgActivity.this,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION, selection.toString(),
                        null, PROJECTION[2] + " DESC");
            } else if (id == 1) {
                // 加载指定目录图片
                String select = selection.toString();
                if(!"".equals(select)){
                    selection.append(" and").append(select);
                }
                cursorLoader = new CursorLoader(ShowSelectedImgActivity.this,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION, PROJECTION[0] + " like '%" + args.getString("path") + "%'"
                        + selection.toString(), null,
                        PROJECTION[2] + " DESC");
            }
            return cursorLoader;
        }
    };

    private void createFolderPopup(){
        folderPopupWindow = new ListPopupWindow(this);
        folderPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        folderPopupWindow.setAdapter(folderAdapter);
        folderPopupWindow.setContentWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        folderPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // Each folder row is taken as cover size plus padding on both sides. If all rows would
        // reach the screen height, the popup is capped at 60% of it; for example, on a 1920 px
        // screen it gets 1152 px. Otherwise it wraps its content.
        int totalHeight = (getResources().getDimensionPixelOffset(R.dimen.folder_cover_size)
                + getResources().getDimensionPixelOffset(R.dimen.folder_padding) +
                getResources().getDimensionPixelOffset(R.dimen.folder_padding)) * folderAdapter.getCount();
        int maxHeight = getResources().getDisplayMetrics().heightPixels;
        if(totalHeight >= maxHeight){
            folderPopupWindow.setHeight(Math.round(maxHeight * 0.6f));
        } else {
            folderPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        folderPopupWindow.setAnchorView(footerLayout);
        folderPopupWindow.setModal(true);
        folderPopupWindow.setAnimationStyle(R.style.Animation_AppCompat_DropDownUp);
        folderPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(final AdapterView<?> parent, View view, final int position, long id) {
                folderAdapter.setSelectedIndex(position);
                final Handler handler = new Handler();
                // The 100 ms delay lets the list show the new selection before the popup closes
                // and the grid content is swapped.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        folderPopupWindow.dismiss();
                        // Row 0 is the all-images entry: it reloads through the cursor and
                        // restores the camera cell as configured. Other rows show that folder's
                        // cached image list without the camera cell, so positions in the grid are
                        // not shifted.
                        if (position == 0) {
                            getSupportLoaderManager().restartLoader(0, null, loaderCallbacks);
                            albumButton.setText("全部图片");
                            imageGridAdapter.setShowCamera(showCamera);
                        } else {
                            PhotoFolder photoFolder = (PhotoFolder) parent.getAdapter().getItem(position);
                            if (null != photoFolder) {
                                imageGridAdapter.setImages(photoFolder.images);
                                albumButton.setText(photoFolder.name);
                                if(selectedPaths != null && selectedPaths.size() >0){
                                    imageGridAdapter.setSelectedPaths(selectedPaths);
                                }
                            }
                            imageGridAdapter.setShowCamera(false);
                        }
                        // 滑动至最顶部
                        gridView.smoothScrollToPosition(0);
                    }
                }, 100);

            }
        });
    }

    private void updateDoneButton() {
        if (topBar != null) {
            // Strips the "newpicflag" entry so it is neither counted in the label nor returned as
            // a path.
            if(selectedPaths.contains("newpicflag")){
                selectedPaths.remove("newpicflag");
            }
            boolean hasSelectedImage = selectedPaths.size() > 0;
            if (hasSelectedImage) {
                // The label shows the current count against the cap, e.g. 2 of 9; with nothing
                // selected it falls back to the plain confirm text.
                String doneText = getString(R.string.done_with_count, selectedPaths.size(), maxSelectCount);
                topBar.getRightTxtView().setText(doneText);
            } else {
                topBar.getRightTxtView().setText("确定");
            }
        }
    }

    /**
     * Splits the screen width among the columns after taking out the spacing between them; for
     * example, 1080 px with 3 columns and a 6 px space gives (1080 - 12) / 3 = 356 px.
     */
    private int calculateColumnWidth() {
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int columnCount = calculateColumnCount();
        int imageWidth = (screenWidth - getResources().getDimensionPixelOffset(R.dimen.space_size) *
                (columnCount - 1)) / columnCount;
        return imageWidth;
    }

    /**
     * Dividing pixel width by density gives the width in inches, one column per inch, but never
     * fewer than 3; for example, 1080 px at 480 dpi gives 2, which is raised to 3.
     */
    private int calculateColumnCount() {
        int columnCount = getResources().getDisplayMetrics().widthPixels /
                getResources().getDisplayMetrics().densityDpi;
        return columnCount >= 3 ? columnCount : 3;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera leaves cameraUri set, so the next camera tap reuses it.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1003: // 拍照完成回调
                    try {
                        if (cameraUri != null) {
                            String finalPicPath = FileUriUtils.getFilePath(cameraUri,ShowSelectedImgActivity.this);
                            // Broadcasts a media scan so the new photo shows up in MediaStore
                            // queries later.
                            scanFile(finalPicPath);
                            selectedPaths.add(finalPicPath);
                        }
                        cameraUri =null;
                        // Taking a photo always ends the activity, returning the shot together
                        // with any earlier selection.
                        finishWithSelection();
                    } catch (CameraException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    public void scanFile(String path) {
        Intent mediaScanIntent = new Intent(
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File file = new File(path);
        Uri contentUri = null;
        // Builds a content URI through FileUriUtils above API level M, and a plain file URI on
        // older versions.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.M){
             contentUri = FileUriUtils.getUriForFile(ApplicationManager.getContext(), file);
        } else {
            contentUri = Uri.fromFile(file);
        }
        mediaScanIntent.setData(contentUri);
        sendBroadcast(mediaScanIntent);
    }

    private void finishWithSelection(){
        Intent data = new Intent();
        data.putStringArrayListExtra("select_result", selectedPaths);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * The popup is dismissed and, on every configuration change, resized to 60% of the new height,
     * whatever its original sizing.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        gridView.setNumColumns(calculateColumnCount());
        imageGridAdapter.setItemSize(calculateColumnWidth());
        if(folderPopupWindow != null){
            if(folderPopupWindow.isShowing()){
                folderPopupWindow.dismiss();
            }
            int maxHeight = getResources().getDisplayMetrics().heightPixels;
            folderPopupWindow.setHeight(Math.round(maxHeight * 0.6f));
        }
        super.onConfigurationChanged(newConfig);
    }

    private void initViews() {
        topBar = (MultipleTopBar) findViewById(R.id.multipleTopBar);
        gridView = (GridView) findViewById(R.id.grid);
        footerLayout = (RelativeLayout) findViewById(R.id.photo_picker_footer);
        albumButton = (Button) findViewById(R.id.btnAlbum);

        topBar.getTitleView().setText("图片选择");
        topBar.getLeftView().setVisibility(View.VISIBLE);
        topBar.getLeftView().setBackgroundResource(R.drawable.common_back);
        topBar.getLeftView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back from the top bar reports RESULT_OK without data, so callers see no
                // "select_result" list.
                setResult(RESULT_OK);
                finish();
            }
        });
        topBar.getRightTxtView().setTextColor(0xff3cd3db);
        topBar.getRightTxtView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishWithSelection();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A back press while the folder popup is open only closes the popup and leaves the
        // activity running.
        if(keyCode == KeyEvent.KEYCODE_BACK && folderPopupWindow != null && folderPopupWindow.isShowing()){
            folderPopupWindow.dismiss();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
