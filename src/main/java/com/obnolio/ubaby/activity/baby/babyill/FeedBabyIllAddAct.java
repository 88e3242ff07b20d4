/*
 * Drives a form that records a new baby discomfort entry or edits an existing one, covering the
 * time, symptom tags picked in another screen, free text and up to 9 pictures. onCreate loads the
 * baby list, builds views and the picture menu, and seeds the date and time. When the intent
 * carries "ill_id" it fetches the stored entry and then downloads its pictures one at a time. That
 * download chain passes through messageHandler messages 3 and 4 and refreshPictureList, and the
 * picture tiles mirror ActivityHelper's shared selected-image list. Saving runs a blocking "add"
 * or "update" request on a worker thread, and finish() returns the outcome with result code 300
 * and clears the shared image state.
 */
package com.obnolio.ubaby.activity.baby.babyill;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.Time;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.rollingwheel.RollingWheelView;
import com.obnolio.controller.dialog.CustomViewDialog;
import com.obnolio.controller.loading.LoadingDialog;
import com.obnolio.controller.skin.SkinResolver;
import com.obnolio.controller.skin.SkinResolver.SkinTarget;
import com.obnolio.controller.ui.dialog.MessageDialog;
import com.obnolio.controller.utils.glide.FileUriUtils;
import com.obnolio.dayima.v2.activity.forum.ForumImageFoldersActivity;
import com.obnolio.dayima.v2.activity.topic.util.PostRelativeLayout;
import com.obnolio.dayima.v2.activity.topic.util.PostUtil;
import com.obnolio.dayima.v2.model.PictureItem;
import com.obnolio.dayima.v2.provider.BaseProvider;
import com.obnolio.dayima.v2.share.PictureDownloader;
import com.obnolio.dayima.v2.share.PictureDownloader.PictureListener;
import com.obnolio.dayima.v2.util.ActivityHelper;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.libui.dialog.DialogListener;
import com.obnolio.libcore.libui.rollingwheel.adapter.NumericWheelAdapter;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig.JsonCallback;
import com.obnolio.libcore.net.NetConfig.ProgressListener;
import com.obnolio.libcore.net.NetRequest;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.common.util.UriPathHelper;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.SampleBase;
import com.obnolio.ubaby.activity.baby.info.BabyInfoAdapter;
import com.obnolio.ubaby.activity.calendar.RecordFeedBackActivity;
import com.obnolio.ubaby.activity.doctor.AnimationFactory;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20;
import com.obnolio.ubaby.logic.event2.BabyStandards;
import com.obnolio.ubaby.logic.tip.TipLogic;
import com.obnolio.ubaby.model.baby.ill.FeedIllContentBean;
import com.obnolio.ubaby.model.baby.ill.FeedIllListItemData;
import com.obnolio.ubaby.model.baby.ill.FeedIllModel;
import com.obnolio.ubaby.model.event.BabyBirthdayComparator;
import com.obnolio.ubaby.model.event.BabyInfoModel;
import com.obnolio.ubaby.utils.BabyDateUtils;
import com.obnolio.ubaby.utils.extend.DateCalendar;
import com.obnolio.ubaby.utils.toast.ToastUtils;
import com.obnolio.ubaby.views.expicker.LocalDatePicker;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements PictureListener so PictureDownloader can report finished downloads through
 * onPictureChanged. The listener registered in loadIllDetail is getContext() cast to
 * PictureListener, and finish() removes this instance from the downloader.
 */
public class FeedBabyIllAddAct extends SampleBase implements PictureListener {
    private View timePickerRow;
    private TextView timeShowView;
    /**
     * Its text counts toward hasInputContent, so symptom tags alone are enough to enable saving.
     */
    private TextView illTagView; // 症状标签
    private EditText contentEditText;
    private View picButton;
    private TextView picCountView;
    private View chooseIllView;
    private View saveButton;
    private PostRelativeLayout picContainer;
    private View addArea;

    /**
     * Bottom sheet with camera, gallery and cancel buttons, built once in initPicMenu and shown
     * both from picButton and from the add tile inside picContainer.
     */
    private PopupWindow picMenuPopup = null;
    private LinearLayout popupLayout; // 弹出图片区域

    private InputMethodManager inputMethodManager;
    private CustomViewDialog datePickerDialog;
    private LocalDatePicker datePicker;
    /**
     * This initialiser runs before initViews assigns contentEditText, so the field holds null
     * until the touch listener in setupEditText stores the edit text.
     */
    protected View focusedView = contentEditText; /* 获得焦点的view */

    /* 选中的照片列表 */
    protected List<ActivityHelper.ImageItem> pictureList = new ArrayList<ActivityHelper.ImageItem>();

    /* 症状标签 */
    private ArrayList<FeedIllListItemData> selectedIllList = new ArrayList<>();

    /* 开始选择的症状标签id */
    private String illIds = "";

    /**
     * Comes from the intent's "ill_id". A non-empty value switches the screen to edit mode and
     * becomes the "id" parameter of the detail and update requests.
     */
    private String illId = "";

    /* 不舒服内容数据bean */
    private FeedIllContentBean contentBean = new FeedIllContentBean();

    /**
     * Position in contentBean.pictures of the picture being downloaded. Message 3 enqueues it,
     * message 4 reads its server id, and refreshPictureList advances it in edit mode.
     */
    protected int pictureIndex = 0;
    /**
     * Server ids of removed tiles. setupViews joins them with commas into the update request's
     * delImages.
     */
    protected List<Integer> deletedPicIds = new ArrayList<Integer>();
    protected List<Integer> addedPicIds = new ArrayList<Integer>();
    protected boolean hasUnsaved = false;
    /**
     * Written only by message 2 from pictureList's size, and one of the three conditions in
     * hasInputContent.
     */
    private boolean hasPictures;
    protected boolean isEditMode = false; /* 编辑旧的不舒服 */
    protected boolean saveSuccess = false; /* 是否保存成功 */

    /**
     * Mirrors saveButton's enabled state. The back listener uses it to choose between the confirm
     * dialog and finishing at once.
     */
    private boolean canSave = false; /* 保存按钮是否可用 */
    protected boolean picturesReady = true;

    protected MessageDialog confirmDialog;
    protected LoadingDialog loadingDialog6;
    protected LoadingDialog savingDialog;

    /**
     * Parameters of the detail request only; setupViews builds its own local list under the same
     * name.
     */
    private List<BasicNameValuePair> requestParams;//配置参数
    /**
     * Loaded entry time as "yyyy-MM-dd HH:mm", zero padded, which showIllDetail writes into
     * timeShowView.
     */
    private String dateTimeString;
    /**
     * Date packed as year * 10000 + month * 100 + day with a 1-based month, so month 3, day 5 adds
     * 305. setupViews and the picker decode it with / 10000, % 10000 / 100 and % 100.
     */
    private long dateValue;
    /**
     * Seconds since midnight; 14:30 is 14 * 3600 + 30 * 60 = 52200. setupTimeWheels and setupViews
     * split it back into hour and minute.
     */
    private long timeOfDay;
    private String dateTimeText;

    private TextView titleView;
    private ImageView arrowView;
    /**
     * Set from the intent's "baby_id" with 0 passed as fallback and replaced by a choice in the
     * baby popup. It is sent as bid when adding and is returned by finish().
     */
    private int babyId;
    private String babyNick;
    private PopupWindow babyPopup;
    private RecyclerView babyRecycler;
    private BabyInfoAdapter babyAdapter;
    private View babyContainerView;
    private View popupMask;
    /**
     * Queried in onCreate and sorted by birthday when there is more than one baby, so adapter
     * positions in the popup index straight into it.
     */
    ArrayList<BabyInfoModel> babyList;

    /**
     * Created with the no-argument Handler constructor, so messages run on the looper of the
     * thread that builds the activity. Download callbacks and the timer in refreshPictureList post
     * here rather than touching views themselves.
     */
    protected Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 0 shows the picture panel and hides the keyboard, 1 does the reverse, 2 recounts
            // pictures, 3 downloads the next stored picture or ends the chain, and 4 turns a
            // downloaded file into a selected image.
            switch(msg.what) {
                case 0:
                    /* 显示图片 */
                    picContainer.setVisibility(View.VISIBLE);
                    hideKeyboard(contentEditText);
                    break;
                case 1:
                    /* 隐藏图片内容区域 */
                    picContainer.setVisibility(View.GONE);
                    showKeyboard(focusedView);
                    break;
                case 2:
                    /* 更新选中照片个数 */
                    int count = pictureList.size();
                    if(count > 0) {
                        picCountView.setVisibility(View.VISIBLE);
                        picCountView.setText(String.valueOf(count));
                        hasPictures = true;
                    } else {
                        picCountView.setVisibility(View.GONE);
                        hasPictures = false;
                    }
                    refreshSaveState();
                    updatePicButtonSkin();
                    break;
                case 3:
                    /* 下载图片 */
                    if(pictureIndex < contentBean.pictures.size()) {
                        PictureItem pictureItem = contentBean.pictures.get(pictureIndex);
                        PictureDownloader.getInstance(getContext()).enqueue(pictureItem);
                    } else {
                        dismissLoadingDialog();
                        picturesReady = true;
                    }
                    break;
                case 4:
                    /* 下载结束，更新图片列表 */
                    String imagePath = (String)msg.obj;
                    // An empty path adds nothing and sends no follow-up message, so pictureIndex
                    // stays where it is.
                    if(!TextUtils.isEmpty(imagePath)) {
                        ActivityHelper.ImageItem image = new ActivityHelper.ImageItem();
                        // Keeps the server id on the tile so that removing it later puts that id
                        // into deletedPicIds for delImages.
                        image.id = contentBean.pictures.get(pictureIndex).id;
                        addedPicIds.add(image.id);
                        image.path = imagePath;
                        image.selected = true;
                        image.thumbPath = imagePath;
                        image.originalPath = imagePath;
                        image.selected = true;
                        image.sourceType = 2;
                        // The downloaded image joins the shared selection first, because
                        // refreshPictureList copies the whole shared list into pictureList.
                        ActivityHelper.getSelectedImages().add(image);
                        refreshPictureList();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 刷新保存按钮的状态
     */
    private void refreshSaveState() {
        // Save is enabled when the tag text or the body text is not blank according to
        // PostUtil.isBlank, or when at least one picture is attached.
        if(hasInputContent()) {
            saveButton.setEnabled(true);
            canSave = true;
        } else {
            saveButton.setEnabled(false);
            canSave = false;
        }
    }

    private boolean hasInputContent() {
        return !PostUtil.isBlank(illTagView.getText().toString())
                || !PostUtil.isBlank(contentEditText.getText().toString())
                || hasPictures;
    }

    /**
     * A null or empty list counts as 0, which keeps the baby switcher out of initBabyInfo.
     */
    private int getBabyCount() {
        int count = 0;
        if (babyList==null||babyList.size()==0) {
            count = 0;
        }else {
            count = babyList.size();
        }
        return count;
    }

    /**
     * babyList must be loaded before initBabyInfo reads its size. initViews must run before
     * loadIllFromIntent, because showLoadingDialog and showIllDetail use the views it finds.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        babyList = BabyStandards.getInstance().queryBabyInfos(null);
        initBabyInfo();
        initViews();
        loadIllFromIntent();
        bindListeners();
    }

    /**
     * Sets the title and reads the baby from the intent. The switcher arrow, popup and title click
     * toggle are wired only when more than one baby exists, and the right button always gets
     * backClickListener.
     */
    private void initBabyInfo(){
        int babyCount = getBabyCount();
        //设置标题
        setTitleBar(true,"不舒服");
        //获取到ID
        babyId = MiscUtils.parseIntOr(getIntent().getStringExtra("baby_id"), 0);
        babyNick = getIntent().getStringExtra("baby_nick");
        if (babyCount > 1) { //如果宝宝数>1，初始化相关宝宝视图
            // Sorting before initBabyPopup hands the list to the adapter keeps onItemClick's
            // position aligned with babyList.
            Collections.sort(babyList,new BabyBirthdayComparator());
            arrowView = getTopBarIcon();
            titleView = getTitleTextView();
            arrowView.setImageResource(R.drawable.buy_popup_arrow);
            initBabyPopup();
            // The title toggles the baby popup, dismissing it if it is showing and opening it
            // otherwise.
            titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (babyPopup.isShowing()){
                        babyPopup.dismiss();
                    }else{
                        showBabyPopup();
                    }
                }
            });
            if(!TextUtils.isEmpty(babyNick)){
                setTitle(babyNick);
            }
        }
        setRightButtonListener(backClickListener);
    }

    /**
     * initDateTime must come after the lookups because it writes into timeShowView.
     */
    private void initViews() {
        timePickerRow = findViewById(R.id.rl_timePicker);
        timeShowView = (TextView) findViewById(R.id.tv_time_show);
        illTagView = (TextView) findViewById(R.id.tv_ill_content);
        contentEditText = (EditText) findViewById(R.id.et_baseadd_content);
        picButton = findViewById(R.id.iv_baseadd_pic);
        picCountView = (TextView) findViewById(R.id.tv_baseadd_pop);
        chooseIllView = findViewById(R.id.tv_ill_choose);
        saveButton = findViewById(R.id.tv_baseadd_save);
        picContainer = (PostRelativeLayout) findViewById(R.id.pic_content);
        addArea = findViewById(R.id.rl_baseadd_addArea);

        initPicMenu();
        initDateTime();
    }

    /**
     * getStringExtra may return null, and TextUtils.isEmpty treats that like "", so the screen
     * stays in add mode.
     */
    private void loadIllFromIntent() {
        illId = getIntent().getStringExtra("ill_id");
        if(!TextUtils.isEmpty(illId)) {
            isEditMode = true;
            loadIllDetail();
        }
    }

    /**
     * Sends the asynchronous "detail" request for illId. On success it fills contentBean and the
     * date fields from the stored record, queues its pictures for download and calls showIllDetail
     * to fill the tag and text views.
     */
    private void loadIllDetail() {
        showLoadingDialog();
        requestParams = buildDetailParams(illId);
        ApiClient.getInstance().requestAsync("user@uncomfortable", "detail", requestParams,
                new JsonCallback() {
                    @Override
                    public void onSuccess(JSONObject data) throws JSONException, SecurityException,
                            IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException,
                            InvocationTargetException {
                        // An errno of 1 returns before any fields or views change.
                        if(data.has("errno") && data.getInt("errno") == 1) {
                            return;
                        }
                        if(data != null) {
                            String timestamp = data.getString("timestamp");
                            JSONObject obj = data.getJSONObject("uncomfortable");
                            if(obj != null) {
                                contentBean.textContent = obj.getString("symptomDesc");
                                contentBean.illType = obj.getString("symptomName");
                                contentBean.isOpen = false;
                                illIds = obj.getString("symptomId");
                                String datelineTime = obj.getString("datelineTime");
                                // datelineTime is read as milliseconds: it feeds setTimeInMillis,
                                // and creatTimeStamp keeps the same number.
                                contentBean.creatTimeStamp = Long.parseLong(datelineTime);
                                contentBean.lastSendTime = "最后编辑于:" + BaseProvider.formatTimeAgo(datelineTime, timestamp);
                                Calendar calendar = Calendar.getInstance();
                                calendar.setTimeInMillis(Long.parseLong(datelineTime));
                                long beginYear = calendar.get(Calendar.YEAR);
                                long beginMonth = calendar.get(Calendar.MONTH) + 1;
                                long beginDay = calendar.get(Calendar.DAY_OF_MONTH);
                                long beginHour = calendar.get(Calendar.HOUR_OF_DAY);
                                long beginMinute = calendar.get(Calendar.MINUTE);
                                // Re-derives dateValue and timeOfDay from the stored time in the
                                // encodings used by initDateTime, so the picker and a later update
                                // start from the loaded time; 9:05 gives 9 * 3600 + 5 * 60 =
                                // 32700.
                                dateValue = beginYear * 10000 + beginMonth * 100 + beginDay;
                                timeOfDay = beginHour * 60 * 60 + beginMinute * 60;
                                dateTimeString = String.valueOf(beginYear) + "-" + String.format("%02d", beginMonth) + "-" + String.format("%02d", beginDay) + " " + String.format("%02d", beginHour) + ":" + String.format("%02d", beginMinute);

                                PictureDownloader downloader = PictureDownloader.getInstance(getContext());
                                // The listener is registered before any enqueue, so the first
                                // download result already reaches onPictureChanged.
                                downloader.addListener((PictureListener) getContext());
                                JSONArray array = obj.getJSONArray("imageList");
                                if(array != null && array.length() > 0) {
                                    for(int i = 0; i < array.length(); i++) {
                                        JSONObject object = array.getJSONObject(i);
                                        PictureItem item = new PictureItem();
                                        item.id = object.getInt("id");
                                        item.thumbnail = object.getString("imagePath");
                                        item.originalPic = object.getString("imagePath");
                                        // The last part of the memo is currentTimeMillis() divided
                                        // by 1000000, a value that changes once every 1000
                                        // seconds.
                                        item.memo = "/illPic_" + illId + "_" + item.id + "_" + System.currentTimeMillis()/1000000;
                                        // JSONObject.getString throws when the key is missing, so
                                        // each image entry must contain imageWidth and imageHeight
                                        // even though empty values are skipped.
                                        if(!TextUtils.isEmpty(object.getString("imageWidth"))) {
                                            item.width = Float.parseFloat(object.getString("imageWidth").toString());
                                        }
                                        if(!TextUtils.isEmpty(object.getString("imageHeight"))) {
                                            item.height = Float.parseFloat(object.getString("imageHeight").toString());
                                        }
                                        contentBean.pictures.add(item);
                                    }
                                    // Starts the download chain at pictureIndex, which is still 0
                                    // for a freshly opened screen.
                                    Message message = new Message();
                                    message.what = 3;
                                    messageHandler.sendMessage(message);
                                } else {
                                    dismissLoadingDialog();
                                    picturesReady = true;
                                }
                            }
                            showIllDetail();
                        }
                    }

                    @Override
                    public void onError(JSONObject data, ErrorInfo error) {
                        if(data==null){
                            MiscUtils.logResource(R.string.public_refresh_net_err);
                        }
                        dismissLoadingDialog();
                    }
                });
    }

    /**
     * Only the first argument is used. An empty or null id yields an empty list, and calling it
     * with no arguments throws ArrayIndexOutOfBoundsException.
     */
    public static List<BasicNameValuePair> buildDetailParams(String... params) {
        List<BasicNameValuePair> requestParams = new ArrayList<BasicNameValuePair>();
        if (!TextUtils.isEmpty(params[0])) {
            requestParams.add(new BasicNameValuePair("id", params[0]));
        }
        return requestParams;
    }

    /**
     * Writes the loaded time into timeShowView and turns the comma-separated symptom names into
     * tags, so "a,b" becomes " #a #b".
     */
    private void showIllDetail(){
        registerPush(dateTimeString);
        String itemString = "";
        if(!TextUtils.isEmpty(contentBean.illType)) {
            String[] itemArray = contentBean.illType.split(",");
            for(int i=0; i<itemArray.length; i++) {
                itemString += " #" + itemArray[i];
            }
        }
        illTagView.setText(itemString);
        contentEditText.setText(contentBean.textContent);
    }

    /**
     * The date row, text watcher, picture button, symptom chooser, save button and tile callbacks
     * all need the views from initViews.
     */
    private void bindListeners() {
        setupEditText(contentEditText);
        timePickerRow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                hideKeyboard(v);
                showDatePicker();
            }
        });

        contentEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Past 8000 characters this listener only shows a toast and does not trim the
                // text.
                if (s.length() > 8000) {
                    ToastUtils.showToast("已到8000字上限", ApplicationManager.getContext());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                refreshSaveState();
            }
        });

        picButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // With pictures already attached the button just reveals the panel; with none it
                // opens the camera and gallery menu.
                if (pictureList.size() > 0) {
                    /* 已经添加了照片，显示图片区域 */
                    hideKeyboard(v);
                    messageHandler.sendEmptyMessage(0);
                } else {
                    /* 选图片 */
                    hideKeyboard(contentEditText);
                    popupLayout.startAnimation(AnimationUtils.loadAnimation(
                            FeedBabyIllAddAct.this, R.anim.activity_translate_in));
                    picMenuPopup.showAtLocation(FeedBabyIllAddAct.this.addArea, Gravity.BOTTOM, 0, 0);
                }
            }
        });

        chooseIllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ApplicationManager.getContext(), FeedBabyIllChooseAct.class);
                if(isEditMode){
                    intent.putExtra("isEditAgain", isEditMode);
                    // In edit mode, until the chooser has returned a selection, it receives the
                    // server's id string instead of a list. Request code 10 pairs with the result
                    // code 10 checked in onActivityResult.
                    if (selectedIllList.size() == 0) {
                        intent.putExtra("baby_ill_content_str", illIds);
                    } else {
                        intent.putExtra("baby_ill_content", selectedIllList);
                    }
                }else {
                    intent.putExtra("baby_ill_content", selectedIllList);
                }
                MiscUtils.startActivityForResultSafe(intent, 10);
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog is shown first, and setupViews runs on a new thread because its
                // requestSync call blocks until the server answers.
                showSavingDialog();
                new Thread(new Runnable() {
                    public void run() {
                        setupViews();
                    }
                }).start();
            }
        });

        /* 图片点击事件监听器 */
        picContainer.setOnItemClickListener(new PostRelativeLayout.OnItemClickListener() {
            @Override
            public void onAddClicked(int ID, ActivityHelper.ImageItem item) {
                // Only ID 10010 opens the picture menu; other ids are ignored.
                if(ID == 10010) {
                    /* 选图片*/
                    hideKeyboard(contentEditText);
                    popupLayout.startAnimation(AnimationUtils.loadAnimation(
                            FeedBabyIllAddAct.this, R.anim.activity_translate_in));
                    picMenuPopup.showAtLocation(FeedBabyIllAddAct.this.addArea, Gravity.BOTTOM, 0, 0);
                }
            }

            @Override
            public void onPictureClicked(int position, ActivityHelper.ImageItem image) {
                // Tapping a tile removes it by recording its id in deletedPicIds and dropping the
                // same position from pictureList and the shared selection. When the last one goes,
                // the shared selection and image cache are cleared.
                if(pictureList != null && position < pictureList.size()) {
                    deletedPicIds.add(pictureList.get(position).id);
                    pictureList.remove(position);
                    picContainer.setViewList(pictureList);
                    messageHandler.sendEmptyMessage(2);
                    ActivityHelper.getSelectedImages().remove(position);
                    picContainer.refresh();
                    if(pictureList.size() == 0) {
                        ActivityHelper.clearImageCache();
                        ActivityHelper.clearSelectedImages();
                    }
                }
            }
        });
        picContainer.setup(getContext(), pictureList);
        //设置皮肤
        SkinResolver.applyBackgroundColor(
                this.picContainer.findViewById(R.id.ll_facechoose),
                SkinTarget.APP_SKIN, "forum_reply_btn_rl_bg");
    }

    /**
     * Touching the field shows the keyboard, hides the picture panel through message 1 and
     * remembers the field for later. Returning false lets the EditText still handle the touch
     * itself.
     */
    protected void setupEditText(final EditText contentText) {
        contentText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                showKeyboard(contentText);
                messageHandler.sendEmptyMessage(1);
                focusedView = contentText;
                return false;
            }
        });
        contentText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * dateValue is today's dateline or the intent's "record_dateline" (0 if unparsable), in the
     * form CalendarLogic20 uses. timeOfDay is always the seconds elapsed since today's start,
     * passed through roundToMinute, even when another day was supplied.
     */
    private void initDateTime() {
        String dateli = getIntent().getStringExtra("record_dateline");
        if (TextUtils.isEmpty(dateli)) {
            dateValue = CalendarLogic20.getTodayDateline();
            timeOfDay = BabyDateUtils.roundToMinute((System.currentTimeMillis() / 1000)
                    - CalendarLogic20.toUnixSeconds(dateValue));
        } else {
            dateValue = MiscUtils.parseLongOr(dateli, 0L);
            timeOfDay = BabyDateUtils.roundToMinute((System.currentTimeMillis() / 1000)
                    - CalendarLogic20.toUnixSeconds(CalendarLogic20.getTodayDateline()));
        }
        dateTimeText = BabyDateUtils.formatDateWithSeparator(dateValue, "-") + " " + BabyDateUtils.formatClock(timeOfDay);
        registerPush(dateTimeText);
    }

    /**
     * The dialog is built once and reused, so the picker and wheels keep whatever the user last
     * chose.
     */
    private void showDatePicker() {
        CustomViewDialog dialog = createDatePickerDialog();
        dialog.show();
    }

    /**
     * Builds the date and hour/minute dialog on first use. The OK handler checks, in order, a date
     * before the epoch, a date after today's start, and a date plus time later than now; the first
     * two reset the picker to today, and the third is handled by setPickerTime. Only input passing
     * all three updates dateValue, timeOfDay and the label.
     */
    private CustomViewDialog createDatePickerDialog() {
        if (datePickerDialog == null) {
            View dialogView = MiscUtils.inflateView(R.layout.ex_dialog_date_hs_picker);
            String ok = MiscUtils.getStringResource(R.string.other_button_ok);
            String cancel = MiscUtils.getStringResource(R.string.other_button_cancle);
            datePickerDialog = new CustomViewDialog(getContext(), dialogView, ok, cancel, "请选择结束时间:", false);

            datePicker = (LocalDatePicker)dialogView.findViewById(R.id.txtLastPeriod);
            if (dateValue != 0) {
                // The picker takes a 0-based month, so month 3 of dateValue becomes 2, while the
                // day comes from the last two digits.
                int y = (int)(dateValue / 10000);
                int m = (int)((dateValue % 10000) / 100) - 1;
                int d = (int)((dateValue % 10000) % 100);
                datePicker.setDate(y, m, d, null);
            }
            datePicker.setShowSixf(false);

            final RollingWheelView hourWheel = (RollingWheelView)dialogView.findViewById(R.id.hour);
            final RollingWheelView minuteWheel = (RollingWheelView)dialogView.findViewById(R.id.minute);
            datePickerDialog.setPositiveListener(new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Time timer = new Time();
                    int hour = hourWheel.getCurrentItem();
                    int minute = minuteWheel.getCurrentItem();
                    // android.text.format.Time.set takes (monthDay, month, year) with a 0-based
                    // month. toMillis(false) / 1000 gives local midnight of the picked day in
                    // seconds.
                    timer.set(datePicker.getDay(), datePicker.getMonth(), datePicker.getYear());
                    long dateTimeValue = timer.toMillis(false) / 1000;

                    if (dateTimeValue < 1) {
                        resetPickerTime(0);
                        MiscUtils.logMessage(MiscUtils.getStringResource(R.string.pregnant_49));
                    } else if (dateTimeValue > DateCalendar.getTodayStartTime()) {
                        resetPickerTime(0);
                        MiscUtils.logMessage(MiscUtils.getStringResource(R.string.aplacation_alert47));
                    } else if (dateTimeValue + (hour * 60 * 60 + minute * 60) > System.currentTimeMillis() / 1000) {
                        setPickerTime(0, datePicker);
                        String message = MiscUtils.getStringResource(R.string.calendar_baby_event_time_error);
                        MiscUtils.logObjectDetail(message);
                    } else {
                        timeOfDay = hour * 60 * 60 + minute * 60;
                        int year = datePicker.getYear();
                        int month = datePicker.getMonth() + 1;
                        int day = datePicker.getDay();
                        dateValue = year * 10000 +
                                month * 100 + day;
                        String smonth = (month < 10) ? "0" + month : "" + month;
                        String sday = (day < 10) ? "0" + day : "" + day;
                        MiscUtils.concatValues(year, smonth, sday);
                        String sdate = year + "-" + smonth + "-" + sday;
                        // Because the minute wheel stays within 0-59, hourTmp equals hour and
                        // minuteTmp equals minute. Hour 7 and minute 5 give "07:05" and timeOfDay
                        // 25500, and the label has two spaces between date and time.
                        int hourTmp = ((hour * 60 + minute) / 60);
                        int minuteTmp = (hour * 60 + minute) % 60;
                        timeOfDay = hour * 60 * 60 + minuteTmp * 60;
                        String stime = (hourTmp < 10 ? "0" + hourTmp : "" + hourTmp) + ":" +(minuteTmp < 10 ? "0" + minuteTmp : "" + minuteTmp);
                        registerPush(sdate + "  "+stime);
                    }
                }
            });
            // The wheels are positioned only when the dialog is first built, from the timeOfDay at
            // that moment.
            setupTimeWheels(hourWheel, minuteWheel, (int)timeOfDay);
        }
        return datePickerDialog;
    }

    /**
     * A timestamp of 0 means today's dateline, converted through toUnixSeconds into milliseconds.
     * Only the picker's date moves; dateValue, timeOfDay and the wheels stay as they are.
     */
    private void resetPickerTime(long timestamp) {
        if (0 == timestamp) {
            timestamp = CalendarLogic20.getTodayDateline();
        }
        Time timer = new Time();
        timer.set(CalendarLogic20.toUnixSeconds(timestamp) * 1000L);
        datePicker.setDate(timer.year, timer.month, timer.monthDay, null);
    }

    /**
     * Only sets timeShowView's text; every caller passes an already formatted date and time.
     */
    private void registerPush(String text) {
        timeShowView.setText(text);
    }

    /**
     * Same conversion as resetPickerTime, applied to the picker passed in rather than the field.
     */
    private void setPickerTime(long timestamp, LocalDatePicker datePicker) {
        if (0 == timestamp) {
            timestamp = CalendarLogic20.getTodayDateline();
        }
        Time timer = new Time();
        timer.set(CalendarLogic20.toUnixSeconds(timestamp) * 1000L);
        datePicker.setDate(timer.year, timer.month, timer.monthDay, null);
    }

    /**
     * Both wheels wrap around with two-digit labels. For 52200 seconds, 52200 % 3600 is 1800, so
     * the hour is 50400 / 3600 = 14 and the minute is 1800 / 60 = 30.
     */
    private void setupTimeWheels(RollingWheelView hourWheel, RollingWheelView minuteWheel, int timeOfDay) {
        hourWheel.setCyclic(true);
        NumericWheelAdapter hourAdapter = new NumericWheelAdapter(getContext(), 0, 23, "%02d");
        hourWheel.setViewAdapter(hourAdapter);
        minuteWheel.setCyclic(true);
        NumericWheelAdapter minuteAdapter = new NumericWheelAdapter(getContext(), 0, 59, "%02d");
        minuteWheel.setViewAdapter(minuteAdapter);
        hourWheel.setCurrentItem((timeOfDay - (timeOfDay % 3600)) / 3600);
        minuteWheel.setCurrentItem((timeOfDay % 3600) / 60);
    }


    /**
     * Runs on the save thread. It turns dateValue and timeOfDay into a local-time millisecond
     * recordDate, sends "update" with delImages in edit mode or "add" with bid otherwise, and then
     * either finishes or offers the confirm dialog.
     */
    protected void setupViews() {
        Calendar cal = Calendar.getInstance();
        // Calendar.set leaves MILLISECOND at the value from getInstance, so recordDate carries the
        // current millisecond of the second.
        cal.set((int)(dateValue / 10000), (int)((dateValue % 10000) / 100) - 1, (int)((dateValue % 10000) % 100),
                (int)((timeOfDay - (timeOfDay % 3600)) / 3600), (int)((timeOfDay % 3600) / 60), 0);
        cal.getTime();
        Long time = cal.getTimeInMillis();

        String action = null;
        List<BasicNameValuePair> requestParams = null;
        if(isEditMode) {
            action = "update";
            String delPicIds = new String();
            // Ids 12 and 40 join to "12,40". With no deletions the string is empty, and delImages
            // is still sent.
            for(int i = 0; i < deletedPicIds.size(); i++) {
                delPicIds += String.valueOf(deletedPicIds.get(i));
                if(i != deletedPicIds.size()-1) {
                    delPicIds += ",";
                }
            }
            requestParams = buildUpdateParams(illId, time + "", contentEditText.getText().toString(), illIds, delPicIds);
        } else {
            action = "add";
            requestParams = buildAddParams(String.valueOf(babyId), time + "", contentEditText.getText().toString(), illIds);
        }

        ArrayList<NetRequest> netRequest = PostUtil.buildUploadParts();

        try {
            JSONObject result = ApiClient.getInstance().requestSync("user@uncomfortable", action, requestParams, netRequest, new ProgressListener() {
                @Override
                public void onProgress(long current, long total) { }
            });
            saveSuccess = false;
            if (result != null) {
                if("0".equals(result.getString("errno"))) {
                    JSONArray objects = result.getJSONArray("feedbackList");
                    saveSuccess = true;
                    // A non-empty feedbackList saves the tips and opens RecordFeedBackActivity
                    // with today's dateline and the raw JSON before finishing. The isFinishing
                    // check below then prevents a second finish.
                    if(objects != null && objects.length() > 0) {
                        TipLogic.getInstance().saveTips(objects);
                        Intent intent = new Intent(this, RecordFeedBackActivity.class);
                        intent.putExtra("feed_back_dateline", CalendarLogic20.getTodayDateline() + "");
                        intent.putExtra("result_data", objects.toString());
                        startActivity(intent);
                        finish();
                    }
                } else {
                    result.getString("errdesc");
                }
            }
        } catch(Exception e) {
            saveSuccess = false;
            MiscUtils.logMessage("你的网络好像罢工了");
        }
        dismissSavingDialog();
        if(saveSuccess) {
            if(!isFinishing()) {
                finish();
            }
        } else {
            // A null result or an errno other than "0" also lands here.
            showConfirmExitDialog();
        }
    }

    protected InputMethodManager getInputMethodManager() {
        if (inputMethodManager == null) {
            inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        return inputMethodManager;
    }

    /**
     * Switches the window to ADJUST_PAN before hiding. showKeyboard acts only while the mode is
     * still exactly ADJUST_PAN, so a show does something only after a hide.
     */
    protected void hideKeyboard(View view) {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        getInputMethodManager().hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    protected void showKeyboard(View view) {
        // After a show the mode becomes ALWAYS_HIDDEN | ADJUST_RESIZE, so further show calls do
        // nothing until hideKeyboard runs again.
        if (getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            getInputMethodManager().showSoftInput(view, InputMethodManager.SHOW_FORCED);
        }
    }


    /* 设置照片添加按钮皮肤 */
    protected void updatePicButtonSkin() {
        // iv_baseadd_pic is cast to Button, so the layout must declare it as a Button. The badge
        // background is applied only while pictures exist.
        if(pictureList.size() > 0) {
            SkinResolver.applyBackgroundResource((Button)findViewById(R.id.iv_baseadd_pic),
                    SkinTarget.APP_SKIN, "forum_btn_reply_picture_normal");
            SkinResolver.applyBackgroundDrawable(findViewById(R.id.tv_baseadd_pop),
                    SkinTarget.APP_SKIN, "pop");
        } else {
            SkinResolver.applyBackgroundResource((Button)findViewById(R.id.iv_baseadd_pic),
                    SkinTarget.APP_SKIN, "forum_btn_picture_normal_unavailable");
        }
    }

    /*
     * 初始化弹出图片
     */
    private void initPicMenu() {
        picMenuPopup = new PopupWindow(this);
        View popupView = MiscUtils.inflateView(R.layout.photo_item_popupwindows);
        popupLayout = (LinearLayout)popupView.findViewById(R.id.ll_popup);
        picMenuPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        picMenuPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // An empty BitmapDrawable background together with setOutsideTouchable(true) lets touches
        // outside dismiss the popup, which PopupWindow on older platform versions does only when a
        // background is set.
        picMenuPopup.setBackgroundDrawable(new BitmapDrawable());
        picMenuPopup.setFocusable(true);
        picMenuPopup.setOutsideTouchable(true);
        picMenuPopup.setContentView(popupView);
        RelativeLayout parent = (RelativeLayout)popupView.findViewById(R.id.parent);
        Button bt1 = (Button)popupView.findViewById(R.id.item_popupwindows_camera);
        Button bt2 = (Button)popupView.findViewById(R.id.item_popupwindows_Photo);
        Button bt3 = (Button)popupView.findViewById(R.id.item_popupwindows_cancel);

        //设置皮肤
        SkinResolver.applyBackgroundColor(
                popupView.findViewById(R.id.ll_popup),
                SkinTarget.APP_SKIN, "forum_reply_bg");
        SkinResolver.applyBackgroundColor(
                popupView.findViewById(R.id.tv_line), SkinTarget.APP_SKIN,
                "forum_divider_gray");
        SkinResolver.applyBackgroundResource(bt1,
                SkinTarget.APP_SKIN, "comm_btn_bg1_selector");
        SkinResolver.applyBackgroundResource(bt2,
                SkinTarget.APP_SKIN, "comm_btn_bg1_selector");
        SkinResolver.applyBackgroundResource(bt3,
                SkinTarget.APP_SKIN, "comm_btn_bg1_selector");

        //点击外界关闭选菜单
        parent.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                picMenuPopup.dismiss();
                popupLayout.clearAnimation();
            }
        });
        //拍照
        bt1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                picMenuPopup.dismiss();
                popupLayout.clearAnimation();
                if(!MiscUtils.isExternalStorageMounted()) {
                    MiscUtils.logMessage("未检测到SDcard，拍照不可用!");
                    return;
                }
                openCamera();
            }
        });
        //从相册选择
        bt2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                picMenuPopup.dismiss();
                popupLayout.clearAnimation();
                openGallery();
            }
        });
        bt3.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                picMenuPopup.dismiss();
                popupLayout.clearAnimation();
            }
        });
    }

    /**
     * Set by createCameraUri before the camera starts and read back when request code 1 returns,
     * so they describe the most recent shot.
     */
    private Uri cameraUri = null;
    private String cameraFilePath = null;
    private String imageDirPath = null;
    private final String importantImageDir = Environment.getExternalStorageDirectory() + "/examplecorp/ubaby/important/imgs/";

    /**
     * Request code 1 is matched in onActivityResult. If createCameraUri could not create the
     * directory, the extra carries a null Uri.
     */
    public void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraUri = createCameraUri();
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        startActivityForResult(intent, 1);
    }

    protected Uri createCameraUri() {
        Uri uri = null;
        File dir = new File(importantImageDir);
        if (dir.exists() || dir.mkdirs()) {
            imageDirPath = dir.getPath();
            String stamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
            File imgFile = new File(imageDirPath, stamp + ".jpg");
            cameraFilePath = imgFile.getAbsolutePath();
            if (Build.VERSION.SDK_INT>23){
                uri = FileUriUtils.getUriForFile(ApplicationManager.getContext(), imgFile);
            }else {
                uri = Uri.fromFile(imgFile);
            }
        }
        return uri;
    }

    /**
     * Asks the folder picker for up to 9 pictures. Its result is recognised by result code 35209
     * in onActivityResult, whatever the request code.
     */
    protected void openGallery() {
        hideKeyboard(contentEditText);
        Intent intent = new Intent(getContext(), ForumImageFoldersActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("add_pic_num", 9);
        intent.putExtras(bundle);
        startActivityForResult(intent, 0);
    }

    /**
     * Copies the shared selection into pictureList. A non-empty selection shows the panel and
     * recounts; an empty one clears the tiles, recounts and hides the panel after 200 ms. In edit
     * mode every call advances pictureIndex and asks for the next download, including calls made
     * for camera and gallery results.
     */
    protected void refreshPictureList() {
        List<ActivityHelper.ImageItem> selectedItems = ActivityHelper.getSelectedImages();
        if(!(selectedItems == null || selectedItems.size() == 0)) {
            pictureList.clear();
            for(ActivityHelper.ImageItem item : selectedItems) {
                pictureList.add(item);
            }
            if(pictureList.size() > 0) {
                picContainer.setViewList(pictureList);
                picContainer.refresh();
            }
            messageHandler.sendEmptyMessage(0);
            messageHandler.sendEmptyMessage(2);
        } else {
            if(pictureList.size() > 0) {
                pictureList.clear();
                picContainer.setViewList(pictureList);
                picContainer.refresh();
            }
            messageHandler.sendEmptyMessage(2);
            // The delayed hide runs on a new Timer's thread and goes back to the UI thread before
            // posting message 1.
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            messageHandler.sendEmptyMessage(1);
                        }
                    });
                }
            }, 200);
        }
        if(isEditMode) {
            pictureIndex ++;
            Message message = new Message();
            message.what = 3;
            messageHandler.sendMessage(message);
        }
    }

    /**
     * Unsaved input asks for confirmation before leaving; an empty form closes at once.
     */
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if(canSave) {
                showConfirmExitDialog();
            } else {
                finish();
            }
        }
    };

    /**
     * Returns result code 300 with the save flag and the current baby. It clears the shared image
     * selection and cache so the next screen starts empty, and detaches from PictureDownloader.
     * The keyboard is hidden through runOnUiThread because setupViews calls finish from its worker
     * thread.
     */
    @Override
    public void finish() {
        Intent intent = new Intent();
        intent.putExtra("is_edit_success", saveSuccess);
        intent.putExtra("baby_id",String.valueOf(babyId));
        intent.putExtra("baby_nick",babyNick);
        setResult(300, intent);
        ActivityHelper.clearSelectedImages();
        ActivityHelper.clearImageCache();
        PictureDownloader.getInstance(this).removeListener(this);
        runOnUiThread(new Runnable() {
            public void run() {
                hideKeyboard(contentEditText);
            }
        });
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 35209 is the gallery's result code; refreshing here pulls its additions from the shared
        // selection.
        if(resultCode == 35209) {
            refreshPictureList();
        }
        if(requestCode == 1 && resultCode == RESULT_OK) {
            /* 拍照返回 */
            if (ActivityHelper.getSelectedImages().size() < 9 && cameraUri != null) {
                try {
                    String path = UriPathHelper.getPath(getApplicationContext(), cameraUri);
                    ActivityHelper.ImageItem image = new ActivityHelper.ImageItem();
                    image.path = cameraFilePath;
                    image.thumbPath = path;
                    image.originalPath = cameraFilePath;
                    image.selected = true;
                    ActivityHelper.getSelectedImages().add(image);
                    refreshPictureList();
                } catch (Exception e) {
                }
            }
        }
        // The chooser's result replaces selectedIllList when data is present. The summary and
        // illIds are rebuilt either way, and the save button state is updated.
        if(requestCode == 10 && resultCode == 10) {
            if(data != null){
                selectedIllList = (ArrayList<FeedIllListItemData>) data.getSerializableExtra("baby_ill_content");
            }
            illTagView.setText(buildIllSummary());// 症状标签 显示
            //处理是否可以发帖
            refreshSaveState();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Also resets and rebuilds illIds as a side effect. Checked symptoms "A" with id 3 and "B"
     * with id 7 give "#A  #B  " and "3,7", walking categories and items in list order.
     */
    public String buildIllSummary() {
        String summaryString = "";
        illIds = "";
        int idCount = 0;
        for(int i = 0; i < selectedIllList.size(); i++){
            FeedIllListItemData feedIllListItemData = selectedIllList.get(i);
            for(int j =0; j < feedIllListItemData.illContentList.size(); j++){
                FeedIllModel feedIllModel = feedIllListItemData.illContentList.get(j);
                if(feedIllModel.ischecked){
                    String itemString = feedIllModel.illName;
                    summaryString += "#" + itemString + "  ";
                    if(idCount == 0){
                        illIds += feedIllModel.illID;
                    }else{
                        illIds += "," + feedIllModel.illID;
                    }
                    idCount++;
                }
            }
        }
        return summaryString;
    }

    /**
     * Expects at least 4 arguments: baby id, record time, text and symptom ids. Empty id or time
     * are left out, while symptomDesc and symptomId are always sent, as "" when empty.
     */
    public static List<BasicNameValuePair> buildAddParams(String... params) {
        List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
        if (!TextUtils.isEmpty(params[0])) {
            nameValuePairs.add(new BasicNameValuePair("bid", params[0]));
        }
        if (!TextUtils.isEmpty(params[1])) {
            nameValuePairs.add(new BasicNameValuePair("recordDate", params[1]));
        }
        if (!TextUtils.isEmpty(params[2])) {
            nameValuePairs.add(new BasicNameValuePair("symptomDesc", params[2]));
        }else{
            nameValuePairs.add(new BasicNameValuePair("symptomDesc", ""));
        }
        if (!TextUtils.isEmpty(params[3])) {
            nameValuePairs.add(new BasicNameValuePair("symptomId", params[3]));
        }else{
            nameValuePairs.add(new BasicNameValuePair("symptomId", ""));
        }
        return nameValuePairs;
    }

    /**
     * Expects 5 arguments, the last being delImages, which is always sent. Unlike buildAddParams,
     * an empty symptomDesc is left out here, while symptomId is always present.
     */
    public static List<BasicNameValuePair> buildUpdateParams(String... params) {
        List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();

        if (!TextUtils.isEmpty(params[0])) {
            nameValuePairs.add(new BasicNameValuePair("id", params[0]));
        }
        if (!TextUtils.isEmpty(params[1])) {
            nameValuePairs.add(new BasicNameValuePair("recordDate", params[1]));
        }
        if (!TextUtils.isEmpty(params[2])) {
            nameValuePairs.add(new BasicNameValuePair("symptomDesc", params[2]));
        }
        if (!TextUtils.isEmpty(params[3])) {
            nameValuePairs.add(new BasicNameValuePair("symptomId", params[3]));
        }else{
            nameValuePairs.add(new BasicNameValuePair("symptomId", ""));
        }
        nameValuePairs.add(new BasicNameValuePair("delImages", params[4]));
        return nameValuePairs;
    }

    /**
     * Runs on the UI thread so the detail request can call it from anywhere. The dialog is created
     * lazily, can be closed with back but not by outside taps, and is not shown once the activity
     * is finishing.
     */
    public void showLoadingDialog() {
        runOnUiThread(new Runnable() {
            public void run() {
                if (loadingDialog6 == null) {
                    loadingDialog6 = new LoadingDialog(FeedBabyIllAddAct.this);
                }
                if (loadingDialog6 != null) {
                    loadingDialog6.setCanceledOnTouchOutside(false);
                    loadingDialog6.setCancelable(true);
                    loadingDialog6.setMessage("正在获取不舒服内容");
                    if (!isFinishing()) {
                        hideKeyboard(contentEditText);
                        loadingDialog6.show();
                    }
                }
            }
        });
    }

    /**
     * isShowing is checked on the calling thread, and only the dismiss itself is posted to the UI
     * thread.
     */
    protected void dismissLoadingDialog() {
        if (loadingDialog6 != null && loadingDialog6.isShowing()) {
            runOnUiThread(new Runnable() {
                public void run() {
                    loadingDialog6.dismiss();
                }
            });
        }
    }

    /**
     * Neither back nor outside taps close this dialog, so it stays up for the whole blocking save
     * request.
     */
    protected void showSavingDialog() {
        runOnUiThread(new Runnable() {
            public void run() {
                if (savingDialog == null) {
                    savingDialog = new LoadingDialog(FeedBabyIllAddAct.this);
                }
                if (savingDialog != null) {
                    savingDialog.setCanceledOnTouchOutside(false);
                    savingDialog.setCancelable(false);
                    savingDialog.setMessage("正在保存不舒服");
                    savingDialog.setIconResource(R.drawable.add_topic_sending);
                    savingDialog.setAnimationEnabled(false);
                    if (!isFinishing()) {
                        hideKeyboard(contentEditText);
                        savingDialog.show();
                    }
                }
            }
        });
    }

    protected void dismissSavingDialog() {
        if (savingDialog != null && savingDialog.isShowing()) {
            runOnUiThread(new Runnable() {
                public void run() {
                    savingDialog.cancel();
                }
            });
        }
    }

    /**
     * The dialog is created once and reused. Confirm closes the screen through finish(), cancel
     * only closes the dialog, and the negative button also closes the saving dialog.
     */
    protected void showConfirmExitDialog() {
        runOnUiThread(new Runnable() {
            public void run() {
                if (confirmDialog == null) {
                    confirmDialog = new MessageDialog(MiscUtils.getStringResource(R.string.dialog_title_27), "不舒服没有保存成功，确定要关闭页面吗？",
                            new DialogListener() {

                                @Override
                                public void onCancel() {
                                    confirmDialog.dismiss();
                                }

                                @Override
                                public void onConfirm() {
                                    confirmDialog.dismiss();
                                    finish();
                                }

                                @Override
                                public void onNegative() {
                                    confirmDialog.dismiss();
                                    dismissSavingDialog();
                                }

                                @Override
                                public View getCustomView() {
                                    return null;
                                }

                            }, 2);
                }
                confirmDialog.show();
            }
        });
    }

    /**
     * 图片下载器下载结果回调
     */
    @Override
    public void onPictureChanged(PictureItem item) {
        // Only downloadState 4 is forwarded; other states are ignored. Going through
        // messageHandler keeps the view updates on its looper.
        if (item.downloadState == 4) {
            Message message = new Message();
            message.what = 4;
            message.obj = item.localPath;
            messageHandler.sendMessage(message);
        }
    }

    /**
     * Builds the horizontal baby list popup once. Picking a baby updates babyId, babyNick and the
     * title, and closing the popup by any route fades out the mask and turns the arrow back.
     */
    private void initBabyPopup(){
        if (babyAdapter == null) {
            popupMask = findViewById(R.id.fl_popup_fc);
            View view = MiscUtils.inflateView(com.obnolio.ubaby.R.layout.babylist_popup_window);
            babyRecycler = (RecyclerView) view.findViewById(com.obnolio.ubaby.R.id.recycler_view);
            babyContainerView = view.findViewById(R.id.containerView);
            babyAdapter = new BabyInfoAdapter();
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            babyRecycler.setLayoutManager(linearLayoutManager);
            babyRecycler.setAdapter(babyAdapter);
            babyPopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            babyPopup.setFocusable(true);
            babyPopup.setBackgroundDrawable(new BitmapDrawable());
            babyPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    hideBabyPopupMask();
                }
            });
            babyContainerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    babyPopup.dismiss();
                }
            });
            babyAdapter.setOnItemClickListener(new BabyInfoAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {

                    // position indexes babyList directly, which works because the adapter was
                    // given this same sorted list.
                    babyId = babyList.get(position).bid;
                    babyNick = babyList.get(position).babyName;
                    if (!TextUtils.isEmpty(babyNick)) {
                        setTitle(babyNick);
                    }

                    babyPopup.dismiss();
                }
            });
        }
        if (babyList == null){
            babyList = BabyStandards.getInstance().queryBabyInfos(null);
        }
        babyAdapter.setItems(babyList);
    }

    /**
     * 隐藏宝宝弹出窗口时的遮罩层
     */
    private void hideBabyPopupMask() {
        // The mask goes to GONE only in onAnimationEnd, so it stays visible while the animation
        // runs.
        AlphaAnimation animation = AnimationFactory.getInstance().createAlphaAnimation(1, 0, 300, false, 0);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                popupMask.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        popupMask.startAnimation(animation);
        rotateArrow(false);
    }

    private void showBabyPopup() {
        // Marks only the baby whose bid equals babyId as selected before the adapter redraws, so
        // the current choice is highlighted.
        for (BabyInfoModel model : babyList) {
            if (model.bid == babyId) {
                model.isSelected = true;
            } else {
                model.isSelected = false;
            }
        }
        babyAdapter.notifyDataSetChanged();
        rotateArrow(true);
        babyPopup.setAnimationStyle(R.style.popup_animation);
        // The popup drops down from title_left_btn while the mask under it is made visible and
        // animated in.
        babyPopup.showAsDropDown(findViewById(R.id.title_left_btn), 0, 0);
        popupMask.setVisibility(View.VISIBLE);
        popupMask.startAnimation(AnimationFactory.getInstance()
                .createAlphaAnimation(0, 1, 500, false, 0));
    }

    private void rotateArrow(boolean up) {
        RotateAnimation animation;
        if (up) {
            // Up turns 0 to 180 and down turns 180 to 360, so each open and close pair ends at the
            // starting orientation.
            animation = AnimationFactory.getInstance().createRotateAnimation(0, 180, 300, true, 0);
            arrowView.startAnimation(animation);
        } else {
            animation = AnimationFactory.getInstance().createRotateAnimation(180, 360, 300, true, 0);
            arrowView.startAnimation(animation);
        }
    }



}
