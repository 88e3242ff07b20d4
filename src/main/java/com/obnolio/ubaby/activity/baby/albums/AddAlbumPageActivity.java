/*
 * Collects images from three sources (camera captures, gallery picks and recorded GIFs) into one
 * path-keyed map, groups them by calendar day into AlbumInfo rows shown in a RecyclerView, and
 * lets each day carry a description and labels before posting. Picker callbacks (takeSuccess and
 * the TopicTag event) update selectedImages and the per-source lists, and refreshList then
 * rebuilds every row, reapplying per-day text from descriptionMap and labels from labelMap so
 * edits survive a rebuild. The post button first runs uploadAlbum. On success, UploadSubscriber
 * either finishes or hands its already compressed files to postTopic. The screen holds one request
 * subscription at a time, unsubscribing the old one before each new request and in onDestroy.
 */
package com.obnolio.ubaby.activity.baby.albums;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.Time;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import rx.Subscriber;

import com.obnolio.controller.apinew.remote.KnowledgeService;
import com.obnolio.controller.apinew.remote.TopicService;
import com.obnolio.controller.dialog.HtmlDialog;
import com.obnolio.controller.loading.LoadingDialog;
import com.obnolio.controller.photochoser.model.ImageInfo;
import com.obnolio.controller.photochoser.model.ImgSelectorResult;
import com.obnolio.controller.photochoser.model.InvokeParam;
import com.obnolio.controller.photochoser.permission.InvokeListener;
import com.obnolio.controller.photochoser.permission.PermissionManager;
import com.obnolio.controller.photochoser.permission.TakePhotoInvocationHandler;
import com.obnolio.controller.photochoser.takephoto.ITakePhoto;
import com.obnolio.controller.photochoser.takephoto.MContextWrap;
import com.obnolio.controller.photochoser.takephoto.TakePhotoConfig;
import com.obnolio.controller.photochoser.takephoto.TakePhotoResultCallback;
import com.obnolio.controller.pulltorecycer.ItemClickListener;
import com.obnolio.controller.pulltorecycer.decoration.ListDividerDecoration;
import com.obnolio.controller.utils.AppResources;
import com.obnolio.controller.utils.glide.FileUriUtils;
import com.obnolio.dayima.v2.activity.Base;
import com.obnolio.dayima.v2.activity.topic.model.TopicTag;
import com.obnolio.dayima.v2.activity.video.CircleRecordVideoActivity;
import com.obnolio.dayima.v2.model.PictureItem;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.net.NetRequest;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.baby.albums.adapter.AlbumInfo;
import com.obnolio.ubaby.activity.baby.albums.adapter.AlbumItemAdapter;
import com.obnolio.ubaby.activity.baby.albums.adapter.AlbumLabel;
import com.obnolio.ubaby.activity.baby.albums.adapter.LabelClickEvent;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20;
import com.obnolio.ubaby.model.User;
import com.obnolio.ubaby.utils.BabyDateUtils;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener, permission InvokeListener and take-photo result
 * callback, so getTakePhoto can pass `this` for both roles and the picker results come back to
 * takeSuccess.
 */
public class AddAlbumPageActivity extends Main implements View.OnClickListener, InvokeListener, TakePhotoResultCallback {
    private ITakePhoto takePhoto;
    private View popMenuView, displayView;
    private RecyclerView recyclerView;
    private CheckedTextView settingSwitch;
    private View editorRootView;
    private RelativeLayout addArea;
    private EditText contentEdit;
    private TextView sendButton, postButton;
    /**
     * Set in onCreate when no album label is passed, and consumed once in onWindowFocusChanged, so
     * the picker menu opens by itself the first time the window gains focus rather than from
     * onCreate.
     */
    private boolean showPopOnFocus = false;
    private AlbumItemAdapter adapter;
    /**
     * One row per calendar day. refreshList and loadInitialImages clear and refill it, then sort
     * it with Collections.sort using AlbumInfo's own ordering.
     */
    private List<AlbumInfo> items = new ArrayList<>();
    /**
     * Index of the row whose description is open in the editor bar, or -1 when none. The send
     * handler ignores clicks while it is negative.
     */
    private int selectedPosition = -1;
    /**
     * Post-button state. topicPosted starts true, so a later click does nothing for the topic
     * until a topic request has failed (onError or a non-zero errno sets it false), which makes
     * the next click retry postTopic(null).
     */
    private boolean albumPosted = false, topicPosted = true;
    private String startTime, babyId, babyBirthDay, albumLabelId, albumLabelTitle;
    /**
     * The single in-flight request. Whatever it holds is unsubscribed before a new request
     * replaces it, so an earlier response cannot act on this screen.
     */
    Subscriber<JSONObject> subscription;
    protected LoadingDialog loadingDialog;
    InputMethodManager inputMethodManager;
    /**
     * Every selected image keyed by its path, so picking the same path twice keeps one entry.
     * Insertion order decides the walk order during grouping, and the size is the total shown on
     * the post button and checked against the nine-image limit.
     */
    LinkedHashMap<String, ImageInfo> selectedImages = new LinkedHashMap<>();
    /**
     * Day start in millis mapped to the description typed for that day, letting refreshList put
     * descriptions back onto freshly built rows.
     */
    HashMap<Long, String> descriptionMap = new HashMap<>();
    /**
     * Label lists keyed by the row's dayKey as a string. It is written in onActivityResult and the
     * LabelClickEvent handler, and read back by refreshList.
     */
    HashMap<String, ArrayList<AlbumLabel>> labelMap = new HashMap<>();
    /**
     * Row that opened the label picker. It is read when request 121 returns with result 128.
     */
    private int pendingPosition = -1;
    private final String imageDir = Environment.getExternalStorageDirectory() + "/obnolio/ubaby/important/imgs/";
    /**
     * Target of the last camera launch. After a successful capture it is broadcast to the media
     * scanner.
     */
    private Uri captureUri = null;
    private PopupWindow popupWindow = null;
    /**
     * Current gallery selection. It is handed to the picker as the default list, so reopening the
     * gallery shows these pre-checked and the picker returns the whole selection again.
     */
    ArrayList<ImageInfo> pickedPhotos = new ArrayList<>();
    ArrayList<ImageInfo> pickedGifs = new ArrayList<>();
    ArrayList<ImageInfo> capturedPhotos = new ArrayList<>();
    /**
     * These two flags tell takeSuccess which source a result came from. The popup menu handlers
     * set them before launching a picker.
     */
    private boolean isCapturing = false;
    private boolean isGifPicking = false;
    /**
     * Saved only when the permission check answers WAIT, so onRequestPermissionsResult can resume
     * the pending picker call.
     */
    private InvokeParam invokeParam;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupTitle(true, "编辑相册");
        // 获取传递过来的参数
        Intent intent = getIntent();
        startTime = intent.getStringExtra("startTime");
        babyId = intent.getStringExtra("babyId");
        babyBirthDay = intent.getStringExtra("babyBirthDay");
        albumLabelId = intent.getStringExtra("albumLabelId");
        albumLabelTitle = getIntent().getStringExtra("albumLabelTitle");

        // 初始化视图
        initViews();

        // 没有相册标签时，显示添加按钮，并在获得焦点后弹出选图菜单
        if (TextUtils.isEmpty(albumLabelId)) {
            // Without a label the title bar gets an add button that reopens the picker menu,
            // building the popup lazily on first use.
            this.setRightButton("添加", 0, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (popupWindow == null) {
                        initPopupMenu();
                    }
                    popupWindow.showAtLocation(popMenuView, Gravity.BOTTOM, 0, 0);
                }
            });
            showPopOnFocus = true;
        } else {// 带有相册标签时，直接加载传入的图片
            // With a label id, the images arrive in the intent as an ImgSelectorResult and are
            // grouped straight away by loadInitialImages. No add button is offered in this mode.
            pickedPhotos.clear();
            ImgSelectorResult selectResult = (ImgSelectorResult) getIntent().getSerializableExtra("imgSelectorResult");
            loadInitialImages(selectResult.getImages());
        }
    }

    /**
     * 初始化页面元素
     */
    private void initViews() {
        this.popMenuView = this.findViewById(R.id.popmenu_show_view);
        displayView = findViewById(R.id.displayView1);
        postButton = (TextView) findViewById(R.id.postDataBtn);
        settingSwitch = (CheckedTextView) findViewById(R.id.setting_switch);
        editorRootView = findViewById(R.id.editorTextRootView);
        addArea = (RelativeLayout) findViewById(R.id.rl_basereply_addArea);
        recyclerView = (RecyclerView) findViewById(R.id.mRecyclerView);
        contentEdit = (EditText) findViewById(R.id.et_basereply_content);
        sendButton = (TextView) findViewById(R.id.tv_basereply_send);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setSmoothScrollbarEnabled(true);
        linearLayoutManager.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Rows are separated by a 10dp divider in colour 0xfff1f1f1.
        recyclerView.addItemDecoration(new ListDividerDecoration.Builder(getAppContext()).setColor(0xfff1f1f1).setHeight(MiscUtils.dpToPx(10.0F)).build());
        // The adapter starts on the items list. Later rebuilds push the rows in again through
        // clearItems and addItems.
        adapter = new AlbumItemAdapter(this, R.layout.babyalbum_post_list_item_layout, items);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(false);
        recyclerView.setNestedScrollingEnabled(false);
        // Tapping a row opens the editor bar with the keyboard and preloads that row's current
        // description. The position is kept in selectedPosition for the send handler.
        adapter.setOnItemClickListener(new ItemClickListener<AlbumInfo>() {
            @Override
            public void onItemClick(View v, RecyclerView.ViewHolder vh, AlbumInfo model, int position) {
                editorRootView.setVisibility(View.VISIBLE);
                addArea.setFocusable(true);
                addArea.setFocusableInTouchMode(true);
                contentEdit.setFocusable(true);
                contentEdit.setFocusableInTouchMode(true);
                contentEdit.requestFocus();
                showInput(contentEdit);
                selectedPosition = position;
                // A holder with no adapter position reports -1. In that case the editor stays
                // empty and a later send is ignored.
                if(position > -1) {
                    AlbumInfo selectedItem = items.get(selectedPosition);
                    contentEdit.setText(selectedItem.description);
                }
            }

            @Override
            public boolean onItemLongClick(View v, RecyclerView.ViewHolder vh, AlbumInfo model, int position) {
                return false;
            }
        });

        // Send is enabled only while there is text. Going past 40 characters only shows a message;
        // the text itself is not cut.
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                sendButton.setEnabled(!TextUtils.isEmpty(s));
                if(s.length() > 40) {
                    MiscUtils.logObjectDetail("相册描述最多可以输入40字哦！");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Every button below is routed to this activity's onClick, which dispatches on the view
        // id.
        sendButton.setOnClickListener(this);
        // 再添加一个背景布局，用于点击此区域时，隐藏输入框
        this.findViewById(R.id.transparent_head).setOnClickListener(this);
        settingSwitch.setOnClickListener(this);
        postButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_basereply_send) {
            // 点击输入框发送按钮，需要通过position找到对应的Item，先只更新项目说明
            if(selectedPosition >= 0) {
                items.get(selectedPosition).description = contentEdit.getText().toString();
                // 先移除原先已经存在的描述Key对象，再重新设置
                AlbumInfo selectedAlbum = items.get(selectedPosition);
                // The day's old entry is removed first and a new one is put only for non-empty
                // text, so clearing a description also forgets it for later rebuilds.
                if(descriptionMap.containsKey(selectedAlbum.dateMillis)) {
                    descriptionMap.remove(selectedAlbum.dateMillis);
                }
                if(!TextUtils.isEmpty(selectedAlbum.description)) {
                    descriptionMap.put(selectedAlbum.dateMillis, selectedAlbum.description);
                }
                adapter.notifyDataSetChanged();
                // The editor bar is closed and the selection reset, so the next row tap starts
                // from a clean field.
                hideInput(popMenuView);
                contentEdit.setText("");
                selectedPosition = -1;
            }
        } else if (id == R.id.transparent_head) {
            hideInput(popMenuView);
            adapter.notifyDataSetChanged();
        }  else if (id == R.id.setting_switch) {
            // The switch only records a choice. It is read when the album upload succeeds and on
            // later post clicks.
            settingSwitch.toggle();
        } else if (id == R.id.postDataBtn) {
            try {
                // The button is made unclickable for the request's lifetime to block double
                // submits. The error paths make it clickable again.
                if (!albumPosted) {// 首先发布上传，再看同步帖子问题
                    postButton.setClickable(false);
                    uploadAlbum();
                } else {
                    // 相册上传成功后再判断帖子同步问题
                    if (settingSwitch.isChecked()) {
                        // After the album is up with syncing on, a click retries the topic only
                        // when the last topic attempt failed.
                        if (!topicPosted) {
                            postButton.setClickable(false);
                            postTopic(null);
                        }
                    } else {
                        // Result code 85 is the one this screen sets on every successful exit,
                        // whether after the album alone or after the topic post.
                        setResult(85);
                        finish();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Keeps the compressed file requests built for the album upload, so the follow-up topic post
     * reuses them instead of compressing every image again.
     */
    private class UploadSubscriber extends Subscriber<JSONObject> {
        // 已压缩的图片，同步帖子时复用
        private final ArrayList<NetRequest> compressedImages;

        UploadSubscriber(ArrayList<NetRequest> compressedImages) {
            this.compressedImages = compressedImages;
        }

        @Override
        public void onNext(JSONObject responseData) {
            handleAlbumResponse(responseData);
        }

        @Override
        public void onCompleted() {
            dismissLoading();
        }

        @Override
        public void onError(Throwable e) {
            dismissLoading();
            albumPosted = false;
            postButton.setClickable(true);
        }

        /**
         * errno 0 marks the album posted, then either starts the topic post with the same
         * compressed files or finishes. Any other errno re-enables the button. errdesc is shown in
         * an HtmlDialog for 10013 and 10014, and passed to logObjectDetail for other codes.
         */
        public void handleAlbumResponse(JSONObject responseData) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.setMessage(R.string.add_topic_posted_text);
                loadingDialog.setIconResource(R.drawable.trade_icon_post_success);
                loadingDialog.setTextColor(getResources().getColor(R.color.loading_dialog_title_success));
            }
            try {
                if (responseData != null) {
                    int errno = responseData.getInt("errno");
                    if (errno == 0) {
                        albumPosted = true;
                        MiscUtils.logObjectDetail("相册上传成功！");
                        if(settingSwitch.isChecked()) {
                            MiscUtils.logObjectDetail("开始同步帖子，请稍等～");
                            postTopic(compressedImages);
                        } else {
                            setResult(85);
                            finish();
                        }
                    } else {
                        postButton.setClickable(true);
                        if (responseData.has("errdesc")) {
                            String errDesc = responseData.getString("errdesc");
                            if (responseData.getInt("errno") == 10014 || responseData.getInt("errno") == 10013) {
                                HtmlDialog ld = new HtmlDialog(Base.getAppContext(), MiscUtils.getStringResource(R.string.dialog_title_27),
                                        errDesc, true, false);
                                if (!isFinishing()) {
                                    ld.show();
                                }
                            } else {
                                MiscUtils.logObjectDetail(errDesc);
                            }
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    // 上传相册描述
    private void uploadAlbum() throws JSONException {
        // Builds one JSON entry per day row and one flat file list. The files follow the same row
        // order as the entries, each row's pictures in sequence.
        showLoading("相册发布中...");
        // 默认采用封装参数的方式
        HashMap<String, String> params = new HashMap<>();
        // 以相册item为基准
        int groupSize = items.size();
        JSONArray jsonArress = new JSONArray();
        ArrayList<String> paths = new ArrayList<>();
        for (int index = 0; index < groupSize; index++) {
            AlbumInfo itemInfo = items.get(index);
            JSONObject obj = new JSONObject();
            // photoDate is the row's dayKey, the yyyymmdd-style number built by dateToDayKey.
            obj.put("photoDate", String.valueOf(itemInfo.dayKey));
            obj.put("photoDesc", itemInfo.description);
            obj.put("count", itemInfo.pictures.size());
            if(itemInfo.labels.size() > 0) {
                int tagSize = itemInfo.labels.size();
                JSONArray arr = new JSONArray();
                // Placeholder labels (spanType -1) are skipped, so tagIdList holds only real label
                // ids, sent as the text of a JSON array.
                for(int t = 0; t < tagSize; t++) {
                    if(itemInfo.labels.get(t).spanType != -1) {
                        arr.put(itemInfo.labels.get(t).id);
                    }
                }
                obj.put("tagIdList", arr.toString());
            }
            jsonArress.put(obj);
            for (PictureItem item : itemInfo.pictures) {
                paths.add(item.originalPic);
            }
        }
        // babyId is sent only when present. babyBirthday is put even when the extra was absent.
        if (!TextUtils.isEmpty(babyId)) {
            params.put("babyId", babyId);
        }
        params.put("babyBirthday", babyBirthDay);
        params.put("photoInfoList", jsonArress.toString());
        // A list with no images gives null here, because compressAndWrapImages returns null when
        // it produced no requests.
        ArrayList<NetRequest> compressed = compressAndWrapImages(paths);
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }

        subscription = new UploadSubscriber(compressed);
        TopicService.getInstance().sendWithImages(subscription, params, compressed);
    }

    // 发布帖子
    private void postTopic(ArrayList<NetRequest> compressed) {
        // 默认采用封装参数的方式
        HashMap<String, String> params = new HashMap<>();
        // Each of the picture counts 1 to 9 maps to that many {{<img>}} markers, to interleave
        // text and images in the post body.
        StringBuilder contentBuilder = new StringBuilder();
        int groupSize = items.size();
        HashMap<Integer, String> countMap = new HashMap<>();
        countMap.put(1, "{{<img>}}");
        countMap.put(2, "{{<img>}}{{<img>}}");
        countMap.put(3, "{{<img>}}{{<img>}}{{<img>}}");
        countMap.put(4, "{{<img>}}{{<img>}}{{<img>}}{{<img>}}");
        countMap.put(5, "{{<img>}}{{<img>}}{{<img>}}{{<img>}}{{<img>}}");
        countMap.put(6, "{{<img>}}{{<img>}}{{<img>}}{{<img>}}{{<img>}}{{<img>}}");
        countMap.put(7, "{{<img>}}{{<img>}}{{<img>}}{{<img>}}{{<img>}}{{<img>}}{{<img>}}");
        countMap.put(8, "{{<img>}}{{<img>}}{{<img>}}{{<img>}}{{<img>}}{{<img>}}{{<img>}}{{<img>}}");
        countMap.put(9, "{{<img>}}{{<img>}}{{<img>}}{{<img>}}{{<img>}}{{<img>}}{{<img>}}{{<img>}}{{<img>}}");

        ArrayList<String> paths = new ArrayList<>();
        // Each row adds its description, then one marker per picture. For example, a row "a" with
        // two pictures followed by a row without text and one picture gives
        // "a{{<img>}}{{<img>}}{{<img>}}".
        for (int index = 0; index < groupSize; index++) {
            AlbumInfo itemInfo = items.get(index);
            if (!TextUtils.isEmpty(itemInfo.description)) {
                contentBuilder.append(itemInfo.description);
            }
            contentBuilder.append(countMap.get(itemInfo.pictures.size()));
            for (PictureItem item : itemInfo.pictures) {
                paths.add(item.originalPic);
            }
        }
        // 帖子的内容按照图文混排格式展示
        String finalContent = contentBuilder.toString();
        showLoading("帖子发布中...");
        // 是否使用匿名
        params.put("isanonymous", "0");
        // 发帖板块id
        params.put("topicgroupid", "213");
        // 如果是混合类型，即需要传递一个isMixContent = 1 的参数
        params.put("isMixContent", "1");
        // 帖子类型ID
        params.put("topicTypeId", "8");
        // 没有传入已压缩的图片时，重新压缩
        compressed = null == compressed ? compressAndWrapImages(paths) : compressed;
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }

        subscription = new RequestSubscriber();
        // 同步帖子的发布文案
        String currentTime = BabyDateUtils.formatDateline(CalendarLogic20.getTodayDateline(), null);
        String topicContent = String.format("%1s于%2s发布了新的照片哟~", User.getUserNick(), currentTime);
        KnowledgeService.getInstance().postAnswerWithImages(subscription, params, compressed, finalContent, topicContent);

    }

    /**
     * Handles the topic response. Success marks the topic posted and finishes with code 85.
     * Failure clears topicPosted and re-enables the button, so the next click retries only the
     * topic.
     */
    private class RequestSubscriber extends Subscriber<JSONObject> {
        @Override
        public void onNext(JSONObject responseData) {
            handleTopicResponse(responseData);
        }

        @Override
        public void onCompleted() {
            dismissLoading();
        }

        @Override
        public void onError(Throwable e) {
            dismissLoading();
            topicPosted = false;
            postButton.setClickable(true);
        }

        public void handleTopicResponse(JSONObject responseData) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.setMessage(R.string.add_topic_posted_text);
                loadingDialog.setIconResource(R.drawable.trade_icon_post_success);
                loadingDialog.setTextColor(getResources().getColor(R.color.loading_dialog_title_success));
            }

            try {
                if (responseData != null) {
                    int errno = responseData.getInt("errno");
                    if (errno == 0) {
                        topicPosted = true;
                        MiscUtils.logObjectDetail("帖子发布成功！");
                        setResult(85);
                        finish();
                    } else {
                        topicPosted = false;
                        postButton.setClickable(true);
                        if (responseData.has("errdesc")) {
                            String errDesc = responseData.getString("errdesc");
                            if (responseData.getInt("errno") == 10014 || responseData.getInt("errno") == 10013) {
                                HtmlDialog ld = new HtmlDialog(Base.getAppContext(), MiscUtils.getStringResource(R.string.dialog_title_27),
                                        errDesc, true, false);
                                if (!isFinishing()) {
                                    ld.show();
                                }
                            } else {
                                MiscUtils.logObjectDetail(errDesc);
                            }
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    // 针对同步帖子、上传相册共用方法
    private ArrayList<NetRequest> compressAndWrapImages(ArrayList<String> choosedPhotos) {
        // Wraps each path in a NetRequest sent as "pic[]" with file type "jpeg". Returns null
        // rather than an empty list when nothing was added, for example for an empty path list.
        int ratio = 100;
        ArrayList<NetRequest> list = new ArrayList<>();
        int num = 0;
        for (String file : choosedPhotos) {
            NetRequest item = new NetRequest();
            item.setFilePath(file);

            //判断是否是gif图，是gif就直接上传，不需要再压缩
            boolean isGif = TextUtils.equals(file.substring(file.lastIndexOf("."), file.length()).toLowerCase(), ".gif");
            if (isGif) {
                File ibf = new File(file);
                try {
                    byte[] data = null;//文件流
                    item.setData(data);
                    item.setFileName(ibf.getName());
                    item.setFileType("jpeg");
                    item.setParamName("pic[]");
                    list.add(item);
                    num++;
                } catch (OutOfMemoryError e) {
                    System.gc();
                }
            } else {
                // Other images are compressed by AppResources.compressImage with width 1600 and
                // ratio 100. The returned bytes become the request body.
                final int width = 1600;//宽
                byte[] data = AppResources.compressImage(file, width, ratio);//文件流
                // When compression returns null, the request falls back to the path alone, built
                // the same way as for a GIF.
                if (data == null) {
                    // 压缩失败时与gif相同，按原文件上传
                    item.setFileName(new File(file).getName());
                    item.setFileType("jpeg");
                    item.setParamName("pic[]");
                    list.add(item);
                    num++;
                    continue;
                }

                File ibf = new File(file);
                try {
                    if (data != null) {
                        item.setData(data);
                        item.setFileName(ibf.getName());
                        item.setFileType("jpeg");
                        item.setParamName("pic[]");
                        list.add(item);
                        num++;
                    }
                } catch (OutOfMemoryError e) {
                    System.gc();
                }
            }
        }
        return num > 0 ? list : null;
    }

    /**
     * Built on the activity and made non-cancelable, so it stays up until the request
     * ends.
     */
    protected void showLoading(String message) {
        // The dialog is created once and reused. Each call resets message and icon because the
        // response handlers switch it to the success style.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        if (loadingDialog != null) {
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setCancelable(false);
            loadingDialog.setMessage(message);
            loadingDialog.setIconResource(R.drawable.add_topic_sending);
            loadingDialog.setAnimationEnabled(false);
            // Showing a dialog while the activity is finishing is skipped.
            if (!isFinishing()) {
                loadingDialog.show();
            }
        }
    }

    protected void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public PermissionManager.TPermissionType invoke(InvokeParam invokeParam) {
        // Permission gate for the picker proxy. A WAIT answer means the system permission request
        // is pending, so the call's parameters are kept for resumption.
        PermissionManager.TPermissionType type = PermissionManager.checkPermission(MContextWrap.of(this), invokeParam.getMethod());
        if (PermissionManager.TPermissionType.WAIT.equals(type)) {
            this.invokeParam = invokeParam;
        }
        return type;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The saved invokeParam lets PermissionManager resume or abandon the picker call once the
        // user has answered.
        PermissionManager.handlePermissionsResult(this, PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults), invokeParam, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is passed to the take-photo helper first, so camera and gallery results
        // reach takeSuccess whatever the request code.
        getTakePhoto().onActivityResult(requestCode, resultCode, data);

        // 添加各项目标签结果回调
        if (requestCode == 121 && resultCode == 128) {
            if (null != data) {
                // 接下来把选择的标签补充到标签列表中
                AlbumLabel newLabel = (AlbumLabel) data.getSerializableExtra("selectedLabel");
                newLabel.selected = true;
                newLabel.spanType = 1;
                int labelSize = items.get(pendingPosition).labels.size();
                // An empty row becomes [new, placeholder]. A two-entry row [A, placeholder] gets
                // the new label inserted before the placeholder, giving [A, new, placeholder].
                if (labelSize == 0) {
                    AlbumLabel emptyLabel = new AlbumLabel();
                    emptyLabel.selected = false;
                    emptyLabel.name = "添加进相册";
                    emptyLabel.style = -1;
                    emptyLabel.spanType = -1;
                    items.get(pendingPosition).labels.add(newLabel);
                    items.get(pendingPosition).labels.add(emptyLabel);
                } else if (labelSize == 3) {
                    // 去除空项目标签，再添加
                    items.get(pendingPosition).labels.remove(labelSize - 1);
                    items.get(pendingPosition).labels.add(newLabel);
                } else {
                    items.get(pendingPosition).labels.add(labelSize - 1, newLabel);
                }
                // The row's list is stored under its dayKey, so refreshList can copy these labels
                // onto the rebuilt row.
                labelMap.put(String.valueOf(items.get(pendingPosition).dayKey), items.get(pendingPosition).labels);
                adapter.notifyItemChanged(pendingPosition);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected boolean isTitleBarEnabled() {
        return true;
    }

    // 录制完成的GIF加入已选列表
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMenuItemSelected(TopicTag event) {
        if (event != null && "create".equals(event.label) && !TextUtils.isEmpty(event.value)) {
            ImageInfo gifInfo = new ImageInfo(event.value);
            gifInfo.dateTime = System.currentTimeMillis() / 1000L;
            gifInfo.sourType = 7;
            pickedGifs.add(gifInfo);
            selectedImages.put(gifInfo.imagePath, gifInfo);
            refreshList();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Opens the picker menu only on the first focus after onCreate asked for it. The flag is
        // then cleared, so later focus changes do nothing.
        if (hasFocus && showPopOnFocus) {
            if (popupWindow == null) {
                initPopupMenu();
            }
            popupWindow.showAtLocation(popMenuView, Gravity.BOTTOM, 0, 0);
            showPopOnFocus = false;
        }
    }

    /**
     * Built once with this activity as the InvokeListener, whose invoke() performs the permission
     * check, and bound to a CustomTakePhotoImpl that reports back to this activity.
     */
    public ITakePhoto getTakePhoto() {
        if (takePhoto == null) {
            takePhoto = (ITakePhoto) TakePhotoInvocationHandler.of(this)
                    .bind(new CustomTakePhotoImpl(this, this));
        }
        return takePhoto;
    }

    @Override
    public void takeSuccess(ImgSelectorResult imgSelectorResult) {
        // Source tags used across the screen: 1 for camera, 5 for gallery, 7 for GIF.
        // filterImagesBySource relies on these tags to drop one source's images.
        ArrayList<ImageInfo> stateSelectedArrayList = imgSelectorResult.getImages();
        if (isCapturing) {// 拍照
            if (stateSelectedArrayList.size() > 0) {
                if (captureUri != null) {
                    // The media scanner broadcast makes the new capture visible to other gallery
                    // apps.
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, captureUri));
                }
                // 代表拍照成功，需要统一由本地添加到临时的拍照列表中
                ImageInfo temp = stateSelectedArrayList.get(0);
                // A capture result adds its first image to the existing selection, so repeated
                // captures accumulate.
                temp.sourType = 1;
                capturedPhotos.add(temp);
                selectedImages.put(temp.imagePath, temp);
            } else {
                // 取消了拍照需要移除历史该模式记录
                capturedPhotos.clear();
                filterImagesBySource(12);
            }
        } else {
            // 先过滤掉入选集合中代表来源gif的元素
            if (isGifPicking) {
                pickedGifs.clear();
                filterImagesBySource(6);
                if (stateSelectedArrayList.size() > 0) {
                    for (ImageInfo temp : stateSelectedArrayList) {
                        temp.sourType = 7;
                        pickedGifs.add(temp);
                        selectedImages.put(temp.imagePath, temp);
                    }
                }
            } else {// 这里的逻辑是在直接从相册选择图片返回的结果
                // The gallery returns its whole selection, because pickedPhotos was passed as the
                // default list. Old gallery entries are dropped (filter 8) and the new set is
                // appended after the kept camera and GIF images.
                pickedPhotos.clear();
                filterImagesBySource(8);
                if (stateSelectedArrayList.size() > 0) {
                    for (ImageInfo temp : stateSelectedArrayList) {
                        temp.sourType = 5;
                        pickedPhotos.add(temp);
                        selectedImages.put(temp.imagePath, temp);
                    }
                }
            }
        }
        refreshList();
    }

    private void refreshList() {
        // Rebuilds rows from selectedImages. Each image's seconds timestamp is formatted to a day
        // string and parsed back, so every image of one day gets that day's midnight in millis as
        // its key.
        items.clear();
        // 需要先将图片需要先按照拍摄时间分组，再在接下来每一组里添加对应的图片
        if (selectedImages.size() > 0) {
            ArrayList<ImageInfo> imgClassesList = new ArrayList<>();
            Iterator iter = selectedImages.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                ImageInfo val = (ImageInfo) entry.getValue();
                imgClassesList.add(val);
            }

            // maps tracks the row per day key. For example, images taken at 09:00 and 18:00 on one
            // day plus one on the next day give two rows holding two and one pictures. The remove
            // then put on a repeat day leaves the same row mapped.
            HashMap<Long, AlbumInfo> maps = new HashMap<>();
            for (ImageInfo element : imgClassesList) {
                String formatDate = formatDate(element.dateTime);
                Long timestamp = parseDateToMillis(formatDate);
                AlbumInfo mPost = maps.get(timestamp);
                PictureItem photo = new PictureItem();
                photo.originalPic = element.imagePath;
                if (mPost == null) {
                    mPost = new AlbumInfo();
                    mPost.date = formatDate;
                    mPost.dateMillis = timestamp;
                    mPost.dayKey = dateToDayKey(timestamp);
                    // Descriptions and labels are restored from the day-keyed caches, because the
                    // rows built here are new objects.
                    if (!TextUtils.isEmpty(descriptionMap.get(timestamp))) {
                        mPost.description = descriptionMap.get(timestamp);
                    }
                    // 获取最新label数据，视情况更新
                    ArrayList<AlbumLabel> labelList = labelMap.get(String.valueOf(mPost.dayKey));
                    if (labelList != null) {
                        // The cached labels are copied into the new row's own list.
                        mPost.labels.addAll(labelList);
                    }
                    items.add(mPost);
                } else {
                    maps.remove(timestamp);
                }
                mPost.pictures.add(photo);
                maps.put(timestamp, mPost);
            }
        }

        if (items.size() > 0) {
            // 按日期排序
            Collections.sort(items);
        }
        adapter.clearItems();
        adapter.addItems(items);
        if (items.size() > 0) {
            displayView.setVisibility(View.VISIBLE);
            postButton.setVisibility(View.VISIBLE);
            // The button shows the total image count across all rows, for example three images
            // give "上传(3张)".
            postButton.setText(String.format("上传(%s张)", selectedImages.size()));
        } else {
            displayView.setVisibility(View.GONE);
            postButton.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds selectedImages keeping only two of the three source tags. Type 6 keeps camera and
     * gallery, type 8 keeps camera and GIF, and type 12 keeps GIF and gallery. Insertion order of
     * kept entries is preserved.
     */
    private void filterImagesBySource(int type) {
        LinkedHashMap<String, ImageInfo> tempImages = new LinkedHashMap<>();
        if (type == 6) {// 重新选GIF时，只保留拍照和相册选择的图片
            Iterator iter = selectedImages.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                ImageInfo imgInfo = (ImageInfo) entry.getValue();
                if (imgInfo.sourType == 1 ||
                        imgInfo.sourType == 5) {
                    tempImages.put((String) entry.getKey(), (ImageInfo) entry.getValue());
                }
            }
        } else if (type == 8) {// 重新从相册选图时，只保留拍照和GIF图片
            Iterator iter = selectedImages.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                ImageInfo imgInfo = (ImageInfo) entry.getValue();
                if (imgInfo.sourType == 1 ||
                        imgInfo.sourType == 7) {
                    tempImages.put((String) entry.getKey(), (ImageInfo) entry.getValue());
                }
            }
        } else if (type == 12) {// 取消拍照时，只保留GIF和相册选择的图片
            Iterator iter = selectedImages.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                ImageInfo imgInfo = (ImageInfo) entry.getValue();
                if (imgInfo.sourType == 7 ||
                        imgInfo.sourType == 5) {
                    tempImages.put((String) entry.getKey(), (ImageInfo) entry.getValue());
                }
            }
        }
        // Either branch leaves selectedImages equal to the kept entries. Any other type keeps
        // nothing and so empties it.
        if (tempImages.size() > 0) {
            selectedImages.clear();
            selectedImages.putAll(tempImages);
        } else {
            selectedImages.clear();
        }
    }

    public String formatDate(long timestamp) {
        // Takes seconds since the epoch (hence the * 1000) and keeps only year, month and day in
        // the default time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日");
        return format.format(new Date(timestamp * 1000));
    }

    public long parseDateToMillis(String dateStr) {
        // Parses a string from formatDate back to millis. The round trip yields the start of that
        // day in the default time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日");
        Date date = null;
        try {
            date = format.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date.getTime();
    }

    /**
     * Builds year * 10000 + month * 100 + day, adding 1 because Time's month is zero-based. For
     * example, month index 2 and day 5 add 305 to the year part.
     */
    public long dateToDayKey(long millis) {
        Time today = new Time();
        today.set(millis);
        long monthKey = (today.year * 10000) + ((today.month + 1) * 100);
        return monthKey + today.monthDay;
    }


    /**
     * Failures and cancellations leave the current selection unchanged.
     */
    @Override
    public void takeFail(ImgSelectorResult imgSelectorResult, String msg) {

    }

    @Override
    public void takeCancel() {

    }

    /**
     * Runs on the posting thread. A selected label is removed from its row; an unselected one (the
     * placeholder) opens CreateAlbumActivity to pick a label for that row.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onEventMenuItemSelected(LabelClickEvent event) {
        if (event != null) {
            if (event.selected) {
                int position = event.position;
                // After a removal the placeholder is kept consistent. For example, [A, B, C] minus
                // B becomes [A, C] and gains a placeholder; [A, placeholder] minus A leaves only
                // the placeholder, so the list is emptied.
                items.get(position).labels.remove(event.index);
                // 剩余1个单位的时候，判断是否需要添加empty项目
                if (items.get(position).labels.size() == 1) {
                    // 只剩下空的标签项则需要清空所有数据
                    if (items.get(position).labels.get(0).spanType == -1) {
                        items.get(position).labels.clear();
                    }
                } else {// 第二个条目不是空项时，补充一个空项条目
                    if (items.get(position).labels.get(1).spanType != -1) {
                        AlbumLabel emptyLabel = new AlbumLabel();
                        emptyLabel.selected = false;
                        emptyLabel.name = "添加进相册";
                        emptyLabel.style = -1;
                        emptyLabel.spanType = -1;
                        items.get(position).labels.add(emptyLabel);
                    }
                }
                // 最后更新缓存的标签并刷新item对应位置的数据
                labelMap.remove(String.valueOf(items.get(position).dayKey));
                if (items.get(position).labels.size() > 0) {
                    labelMap.put(String.valueOf(items.get(position).dayKey), items.get(position).labels);
                }
                adapter.notifyItemChanged(position);
            } else {
                Intent intent = new Intent(this, CreateAlbumActivity.class);
                if (!TextUtils.isEmpty(babyId)) {
                    intent.putExtra("babyId", babyId);
                }
                if (!TextUtils.isEmpty(startTime)) {
                    intent.putExtra("startTime", startTime);
                }
                intent.putExtra("babyBirthDay", babyBirthDay);
                // 标签来源
                intent.putExtra("labelSource", 0);
                // 把已有的标签id传给下一个页面
                ArrayList<AlbumLabel> tagList = items.get(event.position).labels;
                // The ids of real labels are joined with a trailing comma each, for example ids 3
                // and 7 give "3,7,". A row holding only the placeholder sends no tagIds.
                int tagSize = tagList.size();
                if (tagSize > 0) {
                    StringBuilder sb = new StringBuilder();
                    for (int m = 0; m < tagSize; m++) {
                        if (tagList.get(m).spanType != -1) {
                            sb.append(tagList.get(m).id);
                            sb.append(",");
                        }
                    }
                    if (!TextUtils.isEmpty(sb)) {
                        intent.putExtra("tagIds", sb.toString());
                    }
                }
                // The row is remembered so onActivityResult knows which row gets the returned
                // label.
                pendingPosition = event.position;
                startActivityForResult(intent, 121);
            }
        }
    }

    private void initPopupMenu() {
        // A full-screen popup. A background drawable is set so that outside touches and back can
        // dismiss it along with the focusable flag.
        popupWindow = new PopupWindow(getAppContext());
        View showView = MiscUtils.inflateView(R.layout.babyalbum_showpic_popmenu);
        popupWindow.setWidth(RelativeLayout.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(RelativeLayout.LayoutParams.MATCH_PARENT);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setContentView(showView);

        RelativeLayout parent = (RelativeLayout) showView.findViewById(R.id.parent);
        View item_popupwindows_camera = showView.findViewById(R.id.item_popupwindows_camera);
        View item_popupwindows_Photo = showView.findViewById(R.id.item_popupwindows_Photo);
        View item_popupwindows_gif = showView.findViewById(R.id.item_popupwindows_gif);
        View item_popupwindows_cancel = showView.findViewById(R.id.item_popupwindows_cancel);

        // Tapping the dimmed area closes the menu and clears both source flags, so a stray result
        // is not treated as a camera or GIF result.
        parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                isCapturing = false;
                isGifPicking = false;
            }
        });
        item_popupwindows_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // More than eight images means nine are already selected, so a capture is refused.
                if(selectedImages.size() > 8) {
                    MiscUtils.logObjectDetail("亲，最多可以选择9张图片哦！");
                    return;
                }
                if (MiscUtils.isExternalStorageMounted()) {
                    // The flags are set before launching so takeSuccess files the result as a
                    // capture.
                    isCapturing = true;
                    isGifPicking = false;
                    captureUri = createCaptureUri();
                    getTakePhoto().onPickFromCapture(captureUri);
                } else {
                    MiscUtils.logMessage("未检测到CDcard，拍照不可用!");
                }
            }
        });

        item_popupwindows_Photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                //准备选图
                isCapturing = false;
                isGifPicking = false;
                //多选，注意这里要设置已经选择过的图片列表
                getTakePhoto().onPickMultiple(TakePhotoConfig.parseBuilder(TakePhotoConfig.getDefaultConfig())
                        .setDefaultSelectedList(pickedPhotos)
                        .setLimit(pickedPhotos.size() + 9 - selectedImages.size())//选图最大数
                        .build());
            }
        });

        item_popupwindows_gif.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                if(selectedImages.size() > 8) {
                    MiscUtils.logObjectDetail("亲，最多可以选择9张图片哦！");
                    return;
                }
                isCapturing = false;
                isGifPicking = true;
                if(isGifPicking) {// 进入GIF录制
                    Intent intent = new Intent(AddAlbumPageActivity.this, CircleRecordVideoActivity.class);
                    // The recorder is started without a request code. Its GIF comes back through
                    // the TopicTag event handled by onEventMenuItemSelected.
                    intent.putExtra("open_source", 2);
                    AddAlbumPageActivity.this.startActivity(intent);
                } else {
                    getTakePhoto().onPickMultiple(TakePhotoConfig.parseBuilder(TakePhotoConfig.getDefaultConfig())
                            .setDefaultSelectedList(pickedGifs)
                            .setLimit(pickedGifs.size() + 9 - selectedImages.size())//选图最大数
                            .setType(100)
                            .build());
                }
            }
        });

        item_popupwindows_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                isCapturing = false;
                isGifPicking = false;
            }
        });
    }

    /**
     * 构造用于拍摄照片的uri
     */
    protected Uri createCaptureUri() {
        // Returns null when the capture directory is missing and cannot be created.
        final File imageDirFile = new File(imageDir);
        if (!imageDirFile.exists() && !imageDirFile.mkdirs()) {
            return null;
        }
        final String pathRoot = imageDirFile.getPath();
        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        // The file is named by the call time to the second, with a .jpg extension.
        final String callTime = simpleDateFormat.format(new Date()); // 获取调用时间
        final File tempFile = new File(pathRoot, callTime + ".jpg");
        Uri resultUri = null;
        // From API 24 a plain file Uri handed to another app raises FileUriExposedException, so a
        // content Uri from FileUriUtils is used there instead.
        if (Build.VERSION.SDK_INT > 23) {
            resultUri = FileUriUtils.getUriForFile(ApplicationManager.getContext(), tempFile);
        } else {
            resultUri = Uri.fromFile(tempFile);
        }
        return resultUri;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Dropping the subscription stops a late response from touching the finished activity.
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
    }

    protected InputMethodManager getInputMethodManager() {
        if (null == inputMethodManager) {
            inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        }
        return inputMethodManager;
    }

    protected void hideInput(View v) {
        // Hides the editor bar and closes the keyboard using the token of the given view's window.
        editorRootView.setVisibility(View.GONE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        getInputMethodManager().hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    protected void showInput(final View v) {
        // 延迟弹出软键盘
        new Handler().postDelayed(new Runnable() {
            public void run() {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                getInputMethodManager().showSoftInput(v, InputMethodManager.SHOW_FORCED);
            }
        }, 100L);
    }

    /**
     * Same day grouping as refreshList, but it also fills selectedImages and tags each new day row
     * with the label passed in the intent. spanType 10012 is not the placeholder value, so
     * uploadAlbum sends that label's id.
     */
    private void loadInitialImages(ArrayList<ImageInfo> srcImages) {
        HashMap<Long, AlbumInfo> maps = new HashMap<>();
        for (ImageInfo element : srcImages) {
            selectedImages.put(element.imagePath, element);
            String formatDate = formatDate(element.dateTime);
            Long timestamp = parseDateToMillis(formatDate);
            AlbumInfo mPost = maps.get(timestamp);
            PictureItem photo = new PictureItem();
            photo.originalPic = element.imagePath;
            if (mPost == null) {
                mPost = new AlbumInfo();
                mPost.date = formatDate;
                mPost.dateMillis = timestamp;
                mPost.dayKey = dateToDayKey(timestamp);
                if (!TextUtils.isEmpty(descriptionMap.get(timestamp))) {
                    mPost.description = descriptionMap.get(timestamp);
                }
                // 添加传入的相册标签
                AlbumLabel albumLabel = new AlbumLabel();
                albumLabel.selected = false;
                albumLabel.name = albumLabelTitle;
                albumLabel.id = albumLabelId;
                albumLabel.spanType = 10012;
                mPost.labels.add(albumLabel);
                items.add(mPost);
            } else {
                maps.remove(timestamp);
            }
            mPost.pictures.add(photo);
            maps.put(timestamp, mPost);
        }
        // The rows are sorted, pushed to the adapter and shown unconditionally, with the button
        // showing the total image count.
        Collections.sort(items);
        adapter.clearItems();
        adapter.addItems(items);
        displayView.setVisibility(View.VISIBLE);
        postButton.setVisibility(View.VISIBLE);
        postButton.setText(String.format("上传(%s张)", selectedImages.size()));
    }
}
