/*
 * Lets the user pick images from a fixed DCIM subfolder in a grid and returns the picks to the
 * caller. At startup it checks the phone-state and storage permissions, and once both are granted
 * loadGifs starts a MediaStore cursor loader. The loader callbacks turn each row into an ImageInfo
 * flagged as GIF and pass the list to the sectioned adapter. Item taps update two parallel lists,
 * selectedPaths and selectedImages, capped at maxSelectCount, and each change refreshes the done
 * label in the top bar. pendingLoad and returnedFromSettings carry permission state from the
 * permission callbacks over to onResume.
 */
package com.obnolio.ubaby.activity.baby.albums;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import com.obnolio.controller.dialog.ConfirmDialog;
import com.obnolio.controller.photochoser.adapter.SectionedImageAdapter;
import com.obnolio.controller.photochoser.model.ImageConfig;
import com.obnolio.controller.photochoser.model.ImageInfo;
import com.obnolio.controller.photochoser.permission.PermissionManager;
import com.obnolio.controller.photochoser.permission.PermissionUtils;
import com.obnolio.controller.photochoser.views.TrustyGridGridView;
import com.obnolio.controller.topbar.MultipleTopBar;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;

import java.util.ArrayList;
import java.util.List;

public class ShowTimeSelectedGifActivity extends Main {
    /**
     * Read from the "image_config" extra and may be null, in which case the loader query adds no
     * width, height, size or MIME conditions.
     */
    private ImageConfig imageConfig;
    private SectionedImageAdapter adapter;
    /**
     * Cap on how many images can be selected, from the "max_select_count" extra with a default of
     * 9.
     */
    private int maxSelectCount;

    private MultipleTopBar topBar;
    private TrustyGridGridView gridView;
    /**
     * Paths in the order they were selected. handleItemSelection uses this list for membership and
     * the cap, bindCursor uses it to restore checkmarks, and updateDoneButton uses its size in the
     * label.
     */
    private ArrayList<String> selectedPaths = new ArrayList<>();

    /**
     * Callbacks shared by loader ids 0 and 1. Only id 1 is started in this class, by loadGifs.
     */
    private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks() {

        // Column order matters: index 0 (path) is used in the LIKE filter and index 2 (date added)
        // is used for the descending sort.
        private final String[] columns = {
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.DATE_ADDED,
                MediaStore.Images.ImageColumns._ID};

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // 构造图片选择条件，主要包括最小宽度，最小高度，最小尺寸，图片类型
            StringBuilder selection = new StringBuilder();
            // Builds an SQL where clause from the config. For example, minWidth 100, minHeight 0,
            // minSize 0 and mimeType {"image/gif"} give "width >= 100 and (mime_type =
            // 'image/gif')".
            if (imageConfig != null) {
                // 最小宽度
                if (imageConfig.minWidth != 0) {
                    selection.append(MediaStore.Images.Media.WIDTH + " >= " + imageConfig.minWidth);
                }

                // 最小高度
                if (imageConfig.minHeight != 0) {
                    // The empty check decides whether a joining " and " is needed, so the first
                    // clause never starts with "and".
                    selection.append("".equals(selection.toString()) ? "" : " and ");
                    selection.append(MediaStore.Images.Media.HEIGHT + " >= " + imageConfig.minHeight);
                }

                // 最小尺寸
                if (imageConfig.minSize != 0f) {
                    selection.append("".equals(selection.toString()) ? "" : " and ");
                    selection.append(MediaStore.Images.Media.SIZE + " >= " + imageConfig.minSize);
                }

                // 图片类型
                if (imageConfig.mimeType != null) {
                    // The MIME alternatives are wrapped in parentheses so their ORs do not bind
                    // with the preceding ANDs.
                    selection.append("".equals(selection.toString()) ? "(" : " and (");
                    for (int index = 0, size = imageConfig.mimeType.length; index < size; index++) {
                        String filter = imageConfig.mimeType[index];
                        if (index != 0) {
                            selection.append(" or ");
                        }
                        selection.append(MediaStore.Images.Media.MIME_TYPE + " = '" + filter + "'");
                    }
                    selection.append(")");
                }
            }

            CursorLoader loader = null;
            // Id 0 uses the config clause alone, id 1 prefixes a path LIKE clause, and any other
            // id returns a null loader.
            switch (id) {
                case 0:
                    loader = new CursorLoader(
                            ShowTimeSelectedGifActivity.this,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            columns,
                            selection.toString(), null,
                            columns[2] + " DESC");
                    break;
                case 1:
                    // For id 1, args must carry "path". The config clause is joined with " and "
                    // only when it is non-empty, for example "_data like '%/…/uu_gifs/%' and width
                    // >= 100".
                    String paramStr = selection.toString();
                    if (!"".equals(paramStr)) {
                        paramStr = " and " + paramStr;
                    }
                    loader = new CursorLoader(
                            ShowTimeSelectedGifActivity.this,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            columns,
                            columns[0] + " like '%" + args.getString("path") + "%'" + paramStr,
                            null,
                            columns[2] + " DESC");
                    break;
            }
            return loader;
        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            // The callbacks object is raw-typed, so the data arrives as Object and is cast back to
            // a Cursor here.
            bindCursor(loader, (Cursor) data);
        }

        // Walks the cursor from the first row to the last, building one ImageInfo per row with
        // path, display name and date added, and marks every row as GIF whatever its MIME type. A
        // null or empty cursor leaves the adapter's current list untouched.
        public void bindCursor(Loader<Cursor> loader, Cursor data) {
            if (data != null) {
                List<ImageInfo> imageList = new ArrayList<>();

                if (0 < data.getCount()) {
                    data.moveToFirst();

                    do {
                        String imgPath = data.getString(data.getColumnIndexOrThrow(columns[0]));
                        String imgName = data.getString(data.getColumnIndexOrThrow(columns[1]));
                        long time = data.getLong(data.getColumnIndexOrThrow(columns[2]));

                        ImageInfo image = new ImageInfo(imgPath);
                        image.dateTime = time;
                        image.photoName = imgName;
                        image.isGif = true;
                        imageList.add(image);
                    } while (data.moveToNext());

                    adapter.setImages(imageList);

                    // The current selection is applied after the new list is set, so checkmarks
                    // come back after a reload.
                    if (selectedPaths != null && selectedPaths.size() > 0) {
                        adapter.setSelectedPaths(selectedPaths);
                    }
                }
            }
        }

        @Override
        public void onLoaderReset(Loader loader) {

        }
    };
    /**
     * Parallel to selectedPaths but holds the ImageInfo objects. This is what the done button
     * returns.
     */
    ArrayList<ImageInfo> selectedImages = new ArrayList<>();
    /**
     * Filled by collectMissingPermissions and read right after by requestPermissionsIfNeeded.
     */
    private ArrayList<String> missingPermissions = new ArrayList<>();
    /**
     * Set to true once both permissions are known to be granted. While it is true, onResume calls
     * loadGifs.
     */
    private boolean pendingLoad = false;
    /**
     * Holds the result of gotoPermissionSetting. When it is true, onResume repeats the permission
     * check.
     */
    private boolean returnedFromSettings = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Views are bound first because updateDoneButton skips its work when topBar is null and
        // setupGridView needs gridView.
        initViews();

        // 检查权限
        ArrayList<String> permission_list = new ArrayList<>();
        permission_list.add(Manifest.permission.READ_PHONE_STATE);
        permission_list.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // If the permissions are already granted this only sets pendingLoad, and the onResume that
        // follows onCreate then starts the loader.
        requestPermissionsIfNeeded(permission_list, 3300);

        imageConfig = getIntent().getParcelableExtra("image_config");
        // 最大可选图片数量
        maxSelectCount = getIntent().getIntExtra("max_select_count", 9);

        // Optional preselection: every entry seeds both the path list and the image list before
        // the grid is built.
        ArrayList<ImageInfo> select_res = (ArrayList<ImageInfo>) getIntent().getSerializableExtra("default_result");

        if (select_res != null && 0 < select_res.size()) {
            for (ImageInfo path : select_res) {
                selectedPaths.add(path.imagePath);
            }

            selectedImages.addAll(select_res);

            updateDoneButton();
        }

        // Mode 1 means multi-select with checkmarks. Mode 0 would finish on the first tap.
        int type = 1;

        setupGridView(type);
    }

    /**
     * initLoader with id 1 reuses the existing loader on later calls, so repeated onResume calls
     * do not start a second query.
     */
    private void loadGifs() {
        // 可以选择本地已经收藏的表情包
        String imgDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/uu_gifs/";
        Bundle data = new Bundle();
        data.putString("path", imgDir);

        getSupportLoaderManager().initLoader(1, data, loaderCallbacks);
    }

    /**
     * Creates the adapter with a computed cell width and wires taps. entry controls both checkmark
     * visibility and the selection mode passed on.
     */
    private void setupGridView(final int entry) {
        //图标大小
        int width = computeItemWidth();
        this.adapter = new SectionedImageAdapter(this, false, width);
        if (entry == 1) {
            adapter.setShowCheckmark(true);
        } else {
            adapter.setShowCheckmark(false);
        }
        gridView.setAdapter(adapter);
        gridView.setNumColumns(computeColumnCount());
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // When the adapter shows a camera cell at position 0, that cell never reaches
                // handleItemSelection. Every other position is read as an ImageInfo from the
                // adapter.
                if (adapter.isShowCamera()) {
                    if (position == 0) {
                        if (entry == 1) {
                            if (maxSelectCount == (selectedPaths.size() - 1)) {
                                MiscUtils.logMessage("已经达到最大选择数量了!!!");
                            }
                        }

                    } else {
                        ImageInfo image = (ImageInfo) parent.getAdapter().getItem(position);
                        //获取到位置，用于选择状态
                        handleItemSelection(image, entry);
                    }
                } else {
                    ImageInfo image = (ImageInfo) parent.getAdapter().getItem(position);
                    //获取到位置，用于选择状态
                    handleItemSelection(image, entry);
                }
            }
        });
    }

    /**
     * In mode 1 a tap on a selected path removes it, and a tap on an unselected one adds it unless
     * the cap is reached. For example, with max 9 and 9 already selected, a tenth tap logs a
     * message and returns before the adapter is toggled. Removal is allowed even at the cap.
     */
    private void handleItemSelection(ImageInfo image, int mode) {
        if (image == null) return;
        if (mode == 1) {
            if (selectedPaths.contains(image.imagePath)) {
                selectedPaths.remove(image.imagePath);
                selectedImages.remove(image);
                // The path is already gone at this point, so this call mainly refreshes the done
                // label. The same holds for addSelectedPath below.
                removeSelectedPath(image.imagePath);
            } else {
                //如果超过最大值了，则直接提醒
                int count = maxSelectCount;
                if (count == selectedPaths.size()) {
                    MiscUtils.logMessage("已经达到最大选择数量了!!!");
                    return;
                }
                selectedPaths.add(image.imagePath);
                selectedImages.add(image);
                addSelectedPath(image.imagePath);
            }
            // The adapter is toggled only after both lists are updated, and never on the cap early
            // return.
            adapter.toggleSelection(image);
        } else if (mode == 0) { //单张选择直接完成
            finishWithResult(image.imagePath);
        }
    }

    /**
     * Returns the paths as a string list under "select_result". returnSelectedImages uses the same
     * key for a list of ImageInfo objects.
     */
    public void finishWithResult(String imagePath) {

        Intent resultIntent = new Intent();
        selectedPaths.add(imagePath);
        resultIntent.putStringArrayListExtra("select_result", selectedPaths);
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }

    public void addSelectedPath(String path) {
        if (!selectedPaths.contains(path)) {
            selectedPaths.add(path);
        }

        updateDoneButton();
    }

    public void removeSelectedPath(String path) {
        if (selectedPaths.contains(path)) {
            selectedPaths.remove(path);
        }

        updateDoneButton();
    }

    /**
     * Drops the "newpicflag" marker before counting, so it never counts toward the label. With 3
     * of 9 selected, the label comes from the done_with_count string with 3 and 9; with none
     * selected it shows fixed text.
     */
    private void updateDoneButton() {
        if (null != topBar) {
            if (selectedPaths.contains("newpicflag")) {
                selectedPaths.remove("newpicflag");
            }
            boolean enable = selectedPaths.size() > 0;

            if (enable) {
                String title = getString(R.string.done_with_count,
                        selectedPaths.size(), maxSelectCount);
                topBar.getRightTxtView().setText(title);
            } else {
                topBar.getRightTxtView().setText("确定");
            }
        }
    }

    /**
     * Screen width minus the gaps between columns, divided evenly. For example, with width 1080,
     * space_size 8 and 3 columns, the gaps total 16 and the result is (1080 - 16) / 3 = 354.
     */
    private int computeItemWidth() {
        int columCount = computeColumnCount();
        int realWidth = getResources().getDisplayMetrics().widthPixels;
        int interval = getResources().getDimensionPixelOffset(R.dimen.space_size) * (columCount - 1);
        return (realWidth - interval) / columCount;
    }

    /**
     * Width in pixels divided by densityDpi gives whole inches, with a floor of 3 columns. For
     * example, 1080 / 480 = 2, which becomes 3, while 2560 / 320 = 8.
     */
    private int computeColumnCount() {
        int realWidth = getResources().getDisplayMetrics().widthPixels;
        int screenHdpi = getResources().getDisplayMetrics().densityDpi;
        int colums = realWidth / screenHdpi;
        return colums >= 3 ? colums : 3;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void returnSelectedImages() {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("select_result", selectedImages);
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Columns and cell size are recomputed for the new screen width. This relies on the
        // adapter that onCreate created.
        gridView.setNumColumns(computeColumnCount());
        adapter.setItemSize(computeItemWidth());
        super.onConfigurationChanged(newConfig);
    }

    private void initViews() {
        topBar = (MultipleTopBar) findViewById(R.id.multipleTopBar);
        gridView = (TrustyGridGridView) findViewById(R.id.grid);

        topBar.getTitleView().setText("表情包");
        topBar.getLeftView().setVisibility(View.VISIBLE);
        topBar.getLeftView().setBackgroundResource(R.drawable.common_back);
        topBar.getLeftView().setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // Back finishes with RESULT_OK but no intent, so the caller receives null
                        // data.
                        setResult(RESULT_OK);
                        finish();

                    }
                }
        );
        // The right text view doubles as the done button.
        topBar.getRightTxtView().setTextColor(Color.parseColor("#3CD3DB"));
        topBar.getRightTxtView().setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        returnSelectedImages();
                    }
                }
        );
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set either by an immediate grant in onCreate or by the permission callback. Because
        // initLoader reuses loader 1, repeated resumes do not requery.
        if (pendingLoad) {
            loadGifs();
        }
        //如果是从系统设置页面返回，则重新检测权限获取情况
        if (returnedFromSettings) {
            // 检查权限
            ArrayList<String> permission_list = new ArrayList<>();
            permission_list.add(Manifest.permission.READ_PHONE_STATE);
            permission_list.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // Once returnedFromSettings is set it stays set, so every later resume repeats this
            // check.
            requestPermissionsIfNeeded(permission_list, 3300);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //如果任何权限被拒绝，提示说明并退出
        if (requestCode == 3300) {
            // rslt tracks storage and phoneRslt tracks phone state. Denied permissions that match
            // neither leave both flags unchanged.
            boolean rslt = true;
            boolean phoneRslt = true;
            for (int index = 0, len = permissions.length; index < len; index++) {
                if (grantResults[index] != PackageManager.PERMISSION_GRANTED) {
                    //如果是手机权限拒绝了，则提示说明
                    if (TextUtils.equals(PermissionManager.TPermission.READ_PHONE_STATE.stringValue(), permissions[index])) {
                        phoneRslt = false;
                    } else if (TextUtils.equals(PermissionManager.TPermission.STORAGE.stringValue(), permissions[index])) {
                        rslt = false;
                    }
                }
            }
            //如果只有SD卡的权限被拒绝则提示说明并退出
            if (!rslt && phoneRslt) {
                MiscUtils.logWithFlag("没有使用SD卡的权限，请在权限管理中开启", true);
                finish();
            }
            //如果只有手机设备的权限被拒绝则提示说明并退出
            else if (!phoneRslt && rslt) {
                MiscUtils.logWithFlag("没有读取手机设备的权限，请在权限管理中开启", true);
                finish();
            }
            //如果都被拒绝，则弹出对话框提示说明
            else if (!phoneRslt && !rslt) {
                showPermissionDialog(true, "没有读取手机设备和SD卡的权限，请在权限管理中开启");
            }
            //如果都给权限了，则记录数据并且继续
            else {
                pendingLoad = true;
                loadGifs();
            }
        }
    }

    //权限询问
    public boolean checkPermissions(ArrayList<String> permissions) {
        // Below Android M permissions are granted at install time, so the check passes without
        // looking at missingPermissions.
        return !needsRuntimePermission() || collectMissingPermissions(permissions);
    }

    /**
     * Side effect: leaves missingPermissions holding exactly the ungranted entries from the given
     * list.
     */
    private boolean collectMissingPermissions(ArrayList<String> permissions) {
        missingPermissions.clear();
        for (String permission : permissions) {
            boolean granted = ActivityCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
            if (!granted) {
                missingPermissions.add(permission);
            }
        }
        return missingPermissions.size() == 0;
    }

    //SDK版本号是否23以上
    private boolean needsRuntimePermission() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    //请求未被授权的权限
    private void requestPermissionsIfNeeded(ArrayList<String> permission_list, int requestCode) {
        // With anything missing, loading is held back. If every missing permission wants a
        // rationale, the user is sent to the settings dialog; otherwise the system prompt is
        // shown, with its answer arriving in onRequestPermissionsResult. For example, with both
        // missing and one rationale, 1 ≠ 2, so the prompt is shown. A null list also leads to the
        // prompt.
        if (!checkPermissions(permission_list)) {
            pendingLoad = false;
            List<String> denyPermissions = getDeniedPermissions(this,
                    missingPermissions.toArray(new String[missingPermissions.size()]), true);
            //所有缺少的权限都需要显示说明时，引导去设置页面
            if (denyPermissions != null && denyPermissions.size() == missingPermissions.size()) {
                showPermissionDialog(true, "没有读取手机设备和SD卡的权限，请在权限管理中开启");
            } else {
                ActivityCompat.requestPermissions(this, missingPermissions.toArray(new String[missingPermissions.size()]), requestCode);
            }
        } else {
            pendingLoad = true;
        }
    }

    /**
     * 显示没有读取SD卡权限的对话框
     */
    private void showPermissionDialog(final boolean openSettings, String msg) {
        // The listener passed to setNegativeListener finishes the activity. The one passed to
        // setPositiveListener opens permission settings or asks again, depending on openSettings.
        final ConfirmDialog dialog = new ConfirmDialog(this, msg, "去设置", "取消", "温馨提示", false);
        dialog.setNegativeListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int which) {
                finish();
            }
        });
        dialog.setPositiveListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int which) {
                if (openSettings) {
                    // The activity finishes right after the settings screen opens, and the dialog
                    // is dismissed afterwards.
                    returnedFromSettings = PermissionUtils.gotoPermissionSetting();
                    finish();
                } else {
                    ArrayList<String> permission_list = new ArrayList<>();
                    permission_list.add(Manifest.permission.READ_PHONE_STATE);
                    permission_list.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    requestPermissionsIfNeeded(permission_list, 3300);
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Return the denied permissions from the requested permissions array.
     *
     * @param rationale Set this to true to return only the denied permissions for which a rationale
     *                  should be shown; set it to false to return only those for which no rationale
     *                  should be shown.
     * @return List of denied permissions, or null if checking a permission failed.
     */
    public ArrayList<String> getDeniedPermissions(Activity activity, String[] requestedPermissions, boolean rationale) {
        ArrayList<String> result = new ArrayList<>();

        // A permission is added only when it is ungranted and its rationale flag equals the
        // argument. A RuntimeException during the check aborts the loop with null.
        for (int i = 0; i < requestedPermissions.length; i++) {
            boolean denied;
            String permission = requestedPermissions[i];

            try {
                denied = ActivityCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED;
            } catch (RuntimeException re) {
                return null;
            }

            if (denied) {
                boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
                if (showRationale) {
                    if (rationale) {
                        result.add(permission);
                    }
                } else {
                    if (!rationale) {
                        result.add(permission);
                    }
                }
            }
        }
        return result;
    }
}
