/*
 * Shows the files found in a "uu_gifs" folder under the public DCIM directory in a four-column
 * grid, and behaves according to the "open_source" extra. With 1, the default, taps toggle a
 * multi-selection kept in selectedPositions, and a confirmed delete removes the chosen files from
 * disk and from the list. With any other value, a tap returns the tapped file's path with result
 * code 37008 and closes the screen, and a create button opens CircleRecordVideoActivity.
 * loadGifFiles must run before the grid is built, because onCreate reads gifFiles to choose
 * between the empty-state text and the grid. TopicTag events labelled "create" add a new path at
 * the top.
 */
package com.obnolio.dayima.v2.activity.video;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.mabeijianxi.smallvideorecord2.b_2;
import com.obnolio.controller.dialog.ConfirmDialog;
import com.obnolio.controller.photochoser.model.ImageInfo;
import com.obnolio.controller.photochoser.model.ImgSelectorResult;
import com.obnolio.controller.photochoser.model.InvokeParam;
import com.obnolio.controller.photochoser.permission.InvokeListener;
import com.obnolio.controller.photochoser.permission.PermissionManager;
import com.obnolio.controller.photochoser.takephoto.MContextWrap;
import com.obnolio.controller.photochoser.takephoto.TakePhotoResultCallback;
import com.obnolio.controller.pulltorecycer.ItemClickListener;
import com.obnolio.dayima.v2.R;
import com.obnolio.dayima.v2.activity.Base;
import com.obnolio.dayima.v2.activity.topic.model.TopicTag;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.file.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ConvertedGifListActivity extends Base implements View.OnClickListener, InvokeListener, TakePhotoResultCallback {

    TextView noVideosText;
    View createNewButton;
    View deleteButton;
    /**
     * Each file is inserted at index 0, so this list is in reverse of the directory listing order,
     * and the keys in selectedPositions are indexes into it.
     */
    ArrayList<ImageInfo> gifImages = new ArrayList<>();
    /**
     * Stays null when the folder is not a directory, and onCreate treats null and an empty array
     * alike.
     */
    File[] gifFiles;
    /**
     * Created only when files were found at start, so it stays null on the empty-state path.
     */
    ConvertedImageAdapter gifAdapter;
    /**
     * 全部视频
     */
    private RecyclerView recyclerView;
    private GridLayoutManager gridLayoutManager;

    /**
     * 权限
     */
    private InvokeParam pendingInvokeParam;
    //标记从哪里打开的
    private int openSource = 1;
    /**
     * Index of the single highlighted item when openSource is not 1, or -1 for none.
     */
    private int selectedPosition = -1;
    /**
     * Key and value are both the item position; only whether a key is present is used.
     */
    private HashMap<Integer, Integer> selectedPositions = new HashMap<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        openSource = getIntent().getIntExtra("open_source", 1);
        this.setTitleBarVisible(false);
        loadGifFiles();
        initViews();
        // On the empty path no layout manager or adapter is set, so later code that updates the
        // grid must check gifAdapter for null.
        if (gifFiles == null || gifFiles.length == 0) {
            noVideosText.setVisibility(View.VISIBLE);
        } else {
            //初始化视频列表
            gridLayoutManager = new GridLayoutManager(ConvertedGifListActivity.this, 4);
            recyclerView.setLayoutManager(gridLayoutManager);
            recyclerView.setHasFixedSize(true);
            gifAdapter = new ConvertedImageAdapter(this, gifImages);
            recyclerView.setAdapter(gifAdapter);
            gifAdapter.setOnItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(View view, RecyclerView.ViewHolder viewHolder, Object item, int position) {
                    if (openSource == 1) {
                        // Values are positions, which are never below 0, so the second test is
                        // true whenever the key is present and this branch is a plain deselect.
                        if (selectedPositions.get(position) != null && selectedPositions.get(position) > -1) {
                            selectedPositions.remove(position);
                            gifImages.get(position).isSelected = false;
                            gifAdapter.notifyItemChanged(position);
                        } else {
                            gifImages.get(position).isSelected = true;
                            gifAdapter.notifyItemChanged(position);
                            selectedPositions.put(position, position);
                        }

                        // The delete button is shown only while at least one item is selected.
                        if (selectedPositions.size() > 0) {
                            deleteButton.setVisibility(View.VISIBLE);
                        } else {
                            deleteButton.setVisibility(View.GONE);
                        }
                    } else {
                        // Tapping the highlighted item again clears it, but both branches still go
                        // on to return that item's path and finish.
                        if (position == selectedPosition) {
                            gifImages.get(position).isSelected = false;
                            gifAdapter.notifyItemChanged(position);
                            selectedPosition = -1;
                        } else {
                            // Moves the highlight: with selectedPosition 2 and a tap on 5, item 2
                            // is cleared and redrawn before item 5 is set.
                            if (selectedPosition > -1) {
                                gifImages.get(selectedPosition).isSelected = false;
                                gifAdapter.notifyItemChanged(selectedPosition);
                            }

                            gifImages.get(position).isSelected = true;
                            gifAdapter.notifyItemChanged(position);
                            selectedPosition = position;
                        }
                        Intent intent = new Intent();
                        intent.putExtra("gif_path", gifImages.get(position).imagePath);
                        setResult(37008, intent);
                        ConvertedGifListActivity.this.finish();
                    }
                }

                @Override
                public boolean onItemLongClick(View view, RecyclerView.ViewHolder viewHolder, Object item, int position) {
                    return false;
                }
            });
        }
    }

    private void initViews() {
        //初始化控件
        noVideosText = (TextView) findViewById(R.id.noVideos);
        createNewButton = findViewById(R.id.createNewEmBtn);
        deleteButton = findViewById(R.id.deleteBtn);
        recyclerView = (RecyclerView) findViewById(R.id.rv_converted);
        findViewById(R.id.backBtn).setOnClickListener(this);
        createNewButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        // The create button stays hidden in the default mode 1.
        createNewButton.setVisibility(openSource == 1 ? View.GONE : View.VISIBLE);
        // initViews runs only from onCreate, where selectedPositions is still empty, so the delete
        // button always starts hidden.
        if (selectedPositions.size() > 0) {
            deleteButton.setVisibility(View.VISIBLE);
        } else {
            deleteButton.setVisibility(View.GONE);
        }

    }

    public void loadGifFiles() {
        //获取所有gif文件
        File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        String path = "";
        // When b_2.c() is true and DCIM does not exist, "/sdcard/" in the path is swapped for
        // "/sdcard-ext/"; in every other case the DCIM path is used unchanged.
        if (b_2.c()) {
            if (file.exists()) {
                path = file + "/uu_gifs/";
            } else {
                path = file.getPath().replace("/sdcard/", "/sdcard-ext/") + "/uu_gifs/";
            }
        } else {
            path = file + "/uu_gifs/";
        }
        File files = new File(path);
        if (files.isDirectory()) {
            // Every entry in the folder is listed, with no filter on the file extension.
            gifFiles = files.listFiles();
            for (int i = 0; i < gifFiles.length; i++) {
                ImageInfo gif = new ImageInfo(gifFiles[i].getAbsolutePath());
                // For a listing A, B, C the list ends up as C, B, A.
                gifImages.add(0, gif);//插入开头
            }
        }
    }

    private void showDeleteDialog() {
        final ConfirmDialog dialog = new ConfirmDialog(this,
                "确定需要删除选中的文件么？", "确定", "取消", "温馨提示", false);
        // Cancelling does nothing here, and the selection is kept.
        dialog.setNegativeListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        // The confirming delete action is attached to the positive button.
        dialog.setPositiveListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog1, int which) {
                // Files are deleted from disk first, while positions still match the list.
                for (Map.Entry<Integer, Integer> set : selectedPositions.entrySet()) {
                    int position = set.getKey();
                    FileUtils.deleteFile(new File(gifImages.get(position).imagePath));

                }

                // Items are collected first and removed together, because removing by index one at
                // a time would shift the positions of the items still waiting to be removed.
                ArrayList<ImageInfo> temp = new ArrayList<>();//删除对应的对象
                for (Map.Entry<Integer, Integer> set : selectedPositions.entrySet()) {
                    int position = set.getKey();
                    temp.add(gifImages.get(position));
                }
                gifImages.removeAll(temp);
                // The old positions no longer match the shortened list, so the selection is reset
                // and the button hidden.
                selectedPositions.clear();
                gifAdapter.notifyDataSetChanged();
                dialog.dismiss();
                deleteButton.setVisibility(View.GONE);
            }
        });
        dialog.show();

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backBtn://返回
                goBack();
                break;
            case R.id.createNewEmBtn://制作新表情
                // The recorder is opened with open_source 0 and request code 102.
                Intent intent = new Intent(this, CircleRecordVideoActivity.class);
                intent.putExtra("open_source", 0);
                startActivityForResult(intent, 102);
                break;
            case R.id.deleteBtn:
                showDeleteDialog();
                break;
        }
    }

    private void goBack() {
        // In mode 1 backing out reopens the recorder before closing; in other modes it closes with
        // no result set, so the caller does not get 37008.
        if (openSource == 1) {
            Intent intent = new Intent(this, CircleRecordVideoActivity.class);
            startActivity(intent);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    /**
     * Runs on the main thread because it changes the list and the adapter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)//不设置参数默认为POSTING
    public void onEventMenuItemSelected(TopicTag event) {
        // Only events with label "create" and a non-empty path in value are used.
        if (event != null && "create".equals(event.label) && !TextUtils.isEmpty(event.value)) {
            ImageInfo gif = new ImageInfo(event.value);
            gifImages.add(0, gif);//插入开头
            // If the folder was empty at start there is no adapter, so the item is only stored in
            // the list and the grid is not shown.
            if (gifAdapter != null) {
                gifAdapter.notifyDataSetChanged();
            }
        }

    }

    protected boolean canGoBack() {
        return true;
    }

    /**
     * 检测权限
     */
    @Override
    public PermissionManager.TPermissionType invoke(InvokeParam invokeParam) {
        PermissionManager.TPermissionType permissionType = PermissionManager.checkPermission(MContextWrap.of(this), invokeParam.getMethod());
        if (PermissionManager.TPermissionType.WAIT.equals(permissionType)) {
            // WAIT means the user has not answered yet, so the request is kept for
            // onRequestPermissionsResult to resume.
            this.pendingInvokeParam = invokeParam;
        }
        return permissionType;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 3300) {
            boolean flag = true;
            int i = 0;
            // The flag goes false only when READ_PHONE_STATE appears among the returned permission
            // names; grantResults is not read in this loop.
            for (int len = permissions.length; i < len; ++i) {
                if (TextUtils.equals(PermissionManager.TPermission.READ_PHONE_STATE.stringValue(), permissions[i])) {
                    flag = false;
                }
            }
            if (flag) {
                MiscUtils.logMessage("没有读取手机设备的权限，请在权限管理中开启");
            }
        }
        PermissionManager.TPermissionType permissionType = PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the outcome together with the request saved in invoke, which is null if invoke
        // never returned WAIT.
        PermissionManager.handlePermissionsResult(this, permissionType, this.pendingInvokeParam, this);
    }

    /**
     * The photo-taking callbacks are implemented with empty bodies, so their results are ignored.
     */
    @Override
    public void takeSuccess(ImgSelectorResult imgSelectorResult) {

    }


    @Override
    public void takeFail(ImgSelectorResult imgSelectorResult, String s) {

    }

    @Override
    public void takeCancel() {

    }
}
