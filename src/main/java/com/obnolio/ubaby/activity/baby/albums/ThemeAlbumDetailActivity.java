/*
 * Shows one themed baby album as a paged, pull-to-refresh list and lets the user add photos to it,
 * delete photos from it or delete the whole album. onCreate reads the album and baby identifiers
 * from the Intent, builds the list and starts the first load. requestPhotos sends them to the
 * "babyPhotosList" API and loadPhotos turns each response into AlbumInfo rows. The shared
 * refreshing flag and the saved lastId decide whether a response replaces the list or is appended
 * to it. Adding photos runs through a bottom popup, a permission-checked photo picker and
 * onActivityResult, and every successful change sets resultCode to 102 so the caller gets it back
 * when this screen closes.
 */
package com.obnolio.ubaby.activity.baby.albums;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.dialog.ConfirmDialog;
import com.obnolio.controller.photochoser.model.ImgSelectorResult;
import com.obnolio.controller.photochoser.model.InvokeParam;
import com.obnolio.controller.photochoser.permission.InvokeListener;
import com.obnolio.controller.photochoser.permission.PermissionManager;
import com.obnolio.controller.photochoser.permission.TakePhotoInvocationHandler;
import com.obnolio.controller.photochoser.takephoto.ITakePhoto;
import com.obnolio.controller.photochoser.takephoto.MContextWrap;
import com.obnolio.controller.photochoser.takephoto.TakePhotoConfig;
import com.obnolio.controller.photochoser.takephoto.TakePhotoResultCallback;
import com.obnolio.controller.pulltorecycer.PullToRefreshRecycleView;
import com.obnolio.controller.pulltorecycer.EmptyViewCallback;
import com.obnolio.controller.pulltorecycer.ItemClickListener;
import com.obnolio.dayima.v2.activity.topic.util.PostUtil;
import com.obnolio.dayima.v2.model.PictureItem;
import com.obnolio.dayima.v2.util.exview.TitlePopup;
import com.obnolio.dayima.v2.util.exview.action.ActionItem;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.baby.albums.adapter.AlbumInfo;
import com.obnolio.ubaby.activity.baby.albums.adapter.AlbumRecyclerAdapter;
import com.obnolio.ubaby.utils.BabyDateUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主题相册查看
 */
public class ThemeAlbumDetailActivity extends Main implements View.OnClickListener, InvokeListener,
        TakePhotoResultCallback {
    protected PullToRefreshRecycleView pullToRefreshView;
    private TitlePopup popupMenu;
    private View anchorView;
    protected RecyclerView recyclerView;
    protected AlbumRecyclerAdapter adapter;
    private TextView imageCountText;
    private PopupWindow addPopup = null;

    /**
     * The asynchronous success callback reads this field when the response arrives, not when the
     * request was sent, so it must still hold the value set by refresh() or loadMore().
     */
    private boolean refreshing = true;  // 分页所需，自下拉刷新为true
    private String babyId;
    private String startTime;
    private String babyBirthDay;
    /**
     * Paging cursor overwritten from each response's "lastid"; it is sent only by loadMore(),
     * since refresh() always sends "0".
     */
    private String lastId = "";
    private String albumLabelId;
    private String albumTitle;

    private String selectedPhotoId;
    /**
     * -1 means no row has been clicked; deletePhotos refreshes the list only when this holds a
     * real position.
     */
    private int selectedPosition = -1;
    /**
     * Value handed to setResult on every back exit; it starts at 0 and becomes 102 after photos
     * are added through request 57 or deleted.
     */
    private int resultCode = 0;
    /**
     * Held only while a permission request is pending, so onRequestPermissionsResult can resume
     * the call that was waiting.
     */
    private InvokeParam invokeParam;
    private ITakePhoto takePhoto;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitleBar(true, "");
        // The extras must be read before initViews(), which shows albumTitle, and before
        // refresh(), whose request uses them.
        babyId = getIntent().getStringExtra("babyId");
        startTime = getIntent().getStringExtra("startTime");
        babyBirthDay = getIntent().getStringExtra("babyBirthDay");
        albumTitle = getIntent().getStringExtra("albumLabelTitle");
        albumLabelId = getIntent().getStringExtra("albumLabelId");
        initViews();
        // refresh() has to follow initViews() because the response callback writes into the
        // adapter that initRecycler() creates.
        refresh();

        setRightIcon(R.drawable.titlebar_btn_more, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenu(v);
            }
        });
        // The title-bar back button and the hardware back key in onKeyDown both return the current
        // resultCode before finishing.
        setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(resultCode);
                finish();
            }
        });
    }

    /**
     * 初始化UI
     */
    private void initViews() {
        anchorView = findViewById(R.id.popmenu_show_view);
        pullToRefreshView = (PullToRefreshRecycleView) findViewById(R.id.pullToRefreshRecycleView);
        TextView tv = (TextView) findViewById(R.id.albumTitleTxt);
        if (!TextUtils.isEmpty(albumTitle)) {
            tv.setText(albumTitle);
        }
        imageCountText = (TextView) findViewById(R.id.imageCountTxt);
        findViewById(R.id.addImageBtn).setOnClickListener(this);
        // The RecyclerView comes from the pull-to-refresh wrapper, so the list view and its
        // refresh and load-more behaviour stay tied to one widget.
        recyclerView = pullToRefreshView.get();
        initRecycler();
    }

    /**
     * 刷新,下拉刷新
     */
    public void refresh() {
        refreshing = true;
        requestPhotos();
    }

    /**
     * 加载更多
     */
    public void loadMore() {
        refreshing = false;
        requestPhotos();
    }

    /**
     * 请求照片列表
     */
    private void requestPhotos() {
        // Builds the query from activity state; only lastid, babyBirthday and module are always
        // present, the rest are added when set.
        HashMap<String, String> params = new HashMap<>();
        String module = PostUtil.getUbabyMode();
        // 是否加载更多
        if (!refreshing) {
            params.put("lastid", lastId);
        } else {
            params.put("lastid", "0");
        }
        if (!TextUtils.isEmpty(babyId)) {
            params.put("babyId", babyId);
        }
        // babyBirthday is put even when the extra was absent, unlike babyId and tagId, which are
        // skipped when empty.
        params.put("babyBirthday", babyBirthDay);
        // 模式为2时带上开始时间
        if (TextUtils.equals("2", module) && !TextUtils.isEmpty(startTime)) {
            params.put("startTime", startTime);
        }
        if (!TextUtils.isEmpty(albumLabelId)) {
            params.put("tagId", albumLabelId);
        }
        params.put("module", module);
        ApiClient.getInstance().requestAsync("", "babyPhotosList", params, new NetConfig.JsonCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
                // The cursor is saved before the rows are parsed, so the next loadMore() asks for
                // the page after this one.
                saveLastId(jsonObject);
                JSONArray array = jsonObject.getJSONArray("data");
                if (array == null || array.length() < 0) {
                    adapter.addItems(null);
                } else {
                    loadPhotos(array);
                }
                // The album's total count is read only on a refresh, because later pages carry no
                // new total to display.
                if(refreshing) {
                    String counts = jsonObject.optString("counts");
                    if (!TextUtils.isEmpty(counts)) {
                        imageCountText.setText(String.format("", counts));
                    }
                }
            }

            @Override
            public void onError(JSONObject jsonObject, ErrorInfo errorInfo) {
                // An error is handled like an empty page, by handing null to the adapter, and the
                // message is logged only when one is present.
                adapter.addItems(null);
                if (null != errorInfo && !TextUtils.isEmpty(errorInfo.message)) {
                    MiscUtils.logMessage(errorInfo.message);
                }
            }
        });
    }

    /**
     * Converts one page of album entries into AlbumInfo rows, each holding its pictures, and then
     * replaces or extends the adapter's contents.
     */
    private void loadPhotos(JSONArray array) throws JSONException {
        List<AlbumInfo> dataList = new ArrayList<>();
        int count = array.length();
        // An empty page produces a null list rather than an empty one, and that null is what
        // reaches adapter.addItems.
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                JSONObject obj = array.getJSONObject(i);
                AlbumInfo data = new AlbumInfo();
                // Each row is given the fixed view type 55, which the adapter receives with every
                // item built here.
                data.viewType = 55;
                data.coverUrl = obj.optString("");
                // 0L is the fallback passed to parseLongOr, and only a positive timestamp is
                // formatted, so a row without a usable photoDate keeps an unset date.
                long photoDate = MiscUtils.parseLongOr(obj.optString("photoDate"), 0L);
                if (photoDate > 0) {
                    String date = BabyDateUtils.formatWithPattern(photoDate, "");
                    data.date = date;
                }
                data.ownerName = obj.optString("createDate");
                String subTitle = obj.optString("stepInfo");
                if (TextUtils.isEmpty(subTitle)) {
                    subTitle = "";
                }
                data.subtitle = subTitle;
                data.description = obj.optString("photosDesc");
                // 添加相册所图片
                JSONArray photoArr = obj.optJSONArray("photoList");
                for (int j = 0; j < photoArr.length(); j++) {
                    JSONObject photoObj = photoArr.getJSONObject(j);
                    PictureItem picture = new PictureItem();
                    picture.originalPic = photoObj.optString("photoPath");
                    // 判断gif图
                    final String url = picture.originalPic;
                    // The suffix is taken from the last dot and lowercased, so ".../a.GIF" yields
                    // ".gif" and marks the picture as an animated image.
                    String qz = url.substring(url.lastIndexOf("."), url.length()).toLowerCase();
                    if (TextUtils.equals(qz, ".gif")) {
                        picture.isGif = true;
                    }
                    picture.picId = photoObj.optString("");
                    picture.height = photoObj.optInt("photoHeight");
                    picture.width = photoObj.optInt("photoWidth");
                    data.pictures.add(picture);
                }
                dataList.add(data);
            }
        } else {
            dataList = null;
        }
        // On a refresh the old rows are cleared first so the first page replaces the list; on
        // load-more the new rows are appended to what is shown.
        if (refreshing) {
            adapter.clearItems();
        }
        adapter.addItems(dataList);
    }

    /**
     * 保存最后一条数据的id
     *
     * @param jsonObject JSONObject
     */
    private void saveLastId(JSONObject jsonObject) {
        if (jsonObject != null) {
            lastId = jsonObject.optString("lastid");
        }
    }

    /**
     * 初始化recyclerview
     */
    protected void initRecycler() {
        // The null check makes the setup run once, so the listeners and the adapter are never
        // registered twice.
        if (adapter == null) {
            adapter = new AlbumRecyclerAdapter(getContext());
            pullToRefreshView.setLayoutManager(new LinearLayoutManager(getContext()));
            pullToRefreshView.setLoadMoreListener(new PullToRefreshRecycleView.OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    loadMore();
                }
            });

            pullToRefreshView.setRefreshListener(new PullToRefreshRecycleView.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    refresh();
                }
            });

            // The adapter is attached through the wrapper, which also drives the loading footer
            // and the empty view configured below.
            pullToRefreshView.setAdapterWithLoading(adapter);
            pullToRefreshView.setEmptyViewCallback(new EmptyViewCallback() {
                @Override
                public void onEmptyView(final View parentView) {
                    super.onEmptyView(parentView);
                    TextView tv = (TextView) parentView.findViewById(R.id.list_empty_text);
                    parentView.findViewById(R.id.empty_supplement_view).setVisibility(View.VISIBLE);
                    //空白占位图被点击，刷新页面
                    parentView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            refresh();
                        }
                    });
                }

                public void updateEmptyView(View parentView) {
                    TextView tv = (TextView) parentView.findViewById(R.id.list_empty_text);
                }

            });

            // A click records the row's coverUrl and position; deletePhotos later checks that
            // position to decide whether to refresh.
            adapter.setOnItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(View alertView, RecyclerView.ViewHolder pCurView, Object pCurData, int position) {
                    if (null != pCurData) {
                        selectedPhotoId = ((AlbumInfo) pCurData).coverUrl;
                    }
                    selectedPosition = position;
                }

                @Override
                public boolean onItemLongClick(View alertView, RecyclerView.ViewHolder viewHolder, Object tag, int positionType) {
                    return false;
                }
            });

        }
    }

    /**
     * 添加新的图片到相册(创建的pop)
     */
    private void showAddPopup() {
        // Built once on the first tap of the add button and then reused; it fills the screen, and
        // the parent layout's click closes it.
        addPopup = new PopupWindow(getContext());
        View view = MiscUtils.inflateView(R.layout.photo_item_popupwindows);
        addPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        addPopup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // A background drawable is set together with focusable and outside-touchable so that
        // PopupWindow handles outside touches and the back key.
        addPopup.setBackgroundDrawable(new BitmapDrawable());
        addPopup.setFocusable(true);
        addPopup.setOutsideTouchable(true);
        addPopup.setContentView(view);

        RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
        Button camera = (Button) view.findViewById(R.id.item_popupwindows_camera);
        // The first button is relabelled and opens the timeline picker instead of a camera.
        camera.setText("从首页时光轴上传");
        View Photo = view.findViewById(R.id.item_popupwindows_Photo);
        View cancel = view.findViewById(R.id.item_popupwindows_cancel);
        parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addPopup.dismiss();
            }
        });
        //时光轴
        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addPopup.dismiss();
                // The picker gets the same baby and album extras this screen received and is
                // started with request code 57, whose result onActivityResult handles.
                Intent imageIntent = new Intent(ThemeAlbumDetailActivity.this, AlbumSelectedImgActivity.class);
                if (!TextUtils.isEmpty(babyId)) {
                    imageIntent.putExtra("babyId", babyId);
                }

                if (!TextUtils.isEmpty(startTime)) {
                    imageIntent.putExtra("startTime", startTime);
                }
                imageIntent.putExtra("babyBirthDay", babyBirthDay);
                imageIntent.putExtra("albumLabelId", albumLabelId);
                imageIntent.putExtra("albumLabelTitle", albumTitle);
                startActivityForResult(imageIntent, 57);
            }
        });

        //相册
        Photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addPopup.dismiss();
                //相册选择
                getTakePhoto().onPickMultiple(TakePhotoConfig.parseBuilder(TakePhotoConfig.getDefaultConfig())
                        .setLimit(9)
                        .build());
            }
        });

        //取消
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addPopup.dismiss();
            }
        });
    }

    @Override
    public PermissionManager.TPermissionType invoke(InvokeParam invokeParam) {
        PermissionManager.TPermissionType type = PermissionManager.checkPermission(MContextWrap.of(this), invokeParam.getMethod());
        if (PermissionManager.TPermissionType.WAIT.equals(type)) {
            this.invokeParam = invokeParam;
        }
        return type;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionManager.TPermissionType type = PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the stored invokeParam back, so a picker action that waited for permission can go
        // on with the same ITakePhoto and callback.
        PermissionManager.handlePermissionsResult(this, type, invokeParam, this);
    }

    @Override
    protected void onActivityResult(int requestCode, final int resultCode, final Intent data) {
        // The picker result is forwarded first, so a gallery selection reaches takeSuccess
        // whatever request code it carries.
        getTakePhoto().onActivityResult(requestCode, resultCode, data);
        // Code 57 with result 85 comes from either add flow: resultCode becomes 102 for the caller
        // and the list reloads from the first page.
        if (requestCode == 57 && resultCode == 85) {
            this.resultCode = 102;
            refresh();
        } else if (null != data && requestCode == 56 && resultCode == 99) {
            // 删除照片成功回调
            deletePhotos(data.getStringExtra("deletepicids"));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public ITakePhoto getTakePhoto() {
        // Created lazily and cached, so the instance that starts a pick is the same one that later
        // gets onActivityResult and onRequestPermissionsResult.
        if (takePhoto == null) {
            // The CustomTakePhotoImpl is wrapped by TakePhotoInvocationHandler bound to this
            // activity, and the cast relies on the bound object implementing ITakePhoto.
            takePhoto = (ITakePhoto) TakePhotoInvocationHandler.of(this).bind(new CustomTakePhotoImpl(this, this));
        }
        return takePhoto;
    }


    @Override
    public void takeSuccess(ImgSelectorResult result) {
        // Only a result with at least one image opens AddAlbumPageActivity; an empty selection
        // does nothing.
        if (result != null && result.getImages().size() > 0) {
            Intent addIntent = new Intent(this, AddAlbumPageActivity.class);
            if (!TextUtils.isEmpty(babyId)) {
                addIntent.putExtra("babyId", babyId);
            }
            if (!TextUtils.isEmpty(startTime)) {
                addIntent.putExtra("startTime", startTime);
            }
            addIntent.putExtra("babyBirthDay", babyBirthDay);
            addIntent.putExtra("albumLabelId", albumLabelId);
            addIntent.putExtra("albumLabelTitle", albumTitle);
            addIntent.putExtra("imgSelectorResult", result);
            // Uses the same request code 57 as the timeline flow, so both ways of adding photos
            // end in the same refresh and result code.
            startActivityForResult(addIntent, 57);
        }
    }

    @Override
    public void takeFail(ImgSelectorResult result, String msg) {

    }

    @Override
    public void takeCancel() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.addImageBtn:
                //添加图片到相册
                if (null == addPopup) {
                    showAddPopup();
                }
                addPopup.showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
                break;
        }
    }


    /**
     * popwindow菜单部分
     */
    private void showMenu(View anchor) {
        // Created once and reused; it is 90dp wide, and its single item opens the delete
        // confirmation.
        if (popupMenu == null) {

            popupMenu = new TitlePopup(ApplicationManager.getContext(), MiscUtils.dpToPx(90.0F), ViewGroup.LayoutParams.WRAP_CONTENT);
            ActionItem item = new ActionItem(ApplicationManager.getContext(), "");
            popupMenu.addItem(item);
            popupMenu.setOnItemSelectListener(new TitlePopup.OnItemSelectListener() {
                @Override
                public void onItemSelected(ActionItem item, int position) {
                    ConfirmDialog dialog = new ConfirmDialog(ThemeAlbumDetailActivity.this,
                            "",
                            "删除相册后,相册内的照片会被删除,且不可恢复,请三思~",
                            "", true, true);
                    // Only the positive button deletes, so cancelling the dialog leaves the album
                    // untouched.
                    dialog.setPositiveListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deleteAlbum();
                        }
                    });
                    dialog.show();
                }
            });
        }
        popupMenu.showAligned(anchor, true);
    }

    /**
     * Deletes the whole album tag; babyId and tagId are sent only when set, while babyBirthday is
     * always sent.
     */
    private void deleteAlbum() {
        HashMap<String, String> pars = new HashMap<>();
        if (!TextUtils.isEmpty(babyId)) {
            pars.put("babyId", babyId);
        }

        pars.put("babyBirthday", babyBirthDay);
        if (!TextUtils.isEmpty(albumLabelId)) {
            pars.put("tagId", albumLabelId);
        }

        ApiClient.getInstance().requestAsync("", "deletePhotoTag", pars, new NetConfig.JsonCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
                MiscUtils.logObjectDetail("删除相册成功");
                // On success this screen returns 102 directly and closes, skipping resultCode; on
                // error it only logs and stays open.
                setResult(102);
                finish();
            }

            @Override
            public void onError(JSONObject jsonObject, ErrorInfo errorInfo) {
                if (null != errorInfo && !TextUtils.isEmpty(errorInfo.message)) {
                    MiscUtils.logMessage(errorInfo.message);
                }
            }
        });
    }

    /**
     * 删除一组照片
     *
     * @param photoIds
     */
    public void deletePhotos(String photoIds) {
        HashMap<String, String> pars = new HashMap<>();
        if (!TextUtils.isEmpty(babyId)) {
            pars.put("babyId", babyId);
        }

        pars.put("babyBirthday", babyBirthDay);
        if (!TextUtils.isEmpty(albumLabelId)) {
            pars.put("tagId", albumLabelId);
        }

        pars.put("photoIdList", photoIds);
        ApiClient.getInstance().requestAsync("", "deletePhotoTag", pars, new NetConfig.JsonCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
                // The list reloads only if a row was clicked earlier; either way the position is
                // cleared and the caller will be told 102 on exit.
                if (-1 != selectedPosition) {
                    refresh();
                }
                selectedPosition = -1;
                resultCode = 102;
            }

            @Override
            public void onError(JSONObject jsonObject, ErrorInfo errorInfo) {
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 拦截返回键
        boolean result = false;
        // The back key is consumed here (true) after returning resultCode, so it behaves the same
        // as the title-bar back button; other keys go to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(resultCode);
            finish();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    public void finish() {
        super.finish();
    }
}
