/*
 * Test screen built on the multi-photo picker base that exercises a nested pull-to-refresh layout,
 * photo capture and gallery selection, chat history sync and batch user lookups. A refresh gesture
 * ends after a fixed delay, through a Timer that posts back to the UI thread. The camera and
 * gallery actions share selectedImages and the fromCamera flag, which takeSuccess reads to decide
 * whether to preview the first image. Sync runs SyncChatHistoryModel off the main thread behind a
 * modal loading dialog, and syncUserInfos requests user info for a fixed list of ids and discards
 * the results.
 */
package com.obnolio.ubaby.testassistant;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import rx.Observable;
import rx.Subscriber;

import com.obnolio.controller.dialog.ConfirmDialog;
import com.obnolio.controller.dialog.LoadingDialog;
import com.obnolio.controller.photochoser.model.ImageInfo;
import com.obnolio.controller.photochoser.model.ImgSelectorResult;
import com.obnolio.controller.photochoser.takephoto.TakePhotoConfig;
import com.obnolio.controller.pulltorefresh.nestedscrollview.NestedRefreshLayout;
import com.obnolio.controller.utils.glide.GlideImageLoader;
import com.obnolio.controller.utils.glide.ImageRequestOptions;
import com.obnolio.dayima.v2.activity.photo.MutiPhotoPickerActvity;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.NetworkUtils;
import com.obnolio.protobuf.im.IMUserProtos;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.message.SyncChatHistoryModel;
import com.obnolio.ubaby.logic.chat.ChatSender;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class KPListActivity extends MutiPhotoPickerActvity{
    NestedRefreshLayout refreshLayout;
    ConfirmDialog syncDialog = null;

    /**
     * Set true just before takePhoto and false in openPhotoPicker, so takeSuccess previews an
     * image only for camera results.
     */
    private boolean fromCamera = false;
    ImageView imageView;

    /**
     * Holds the last non-empty picker result, which is passed back to the picker as its default
     * selection so earlier choices start out selected.
     */
    ArrayList<ImageInfo> selectedImages = new ArrayList<>();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kplist_act_layout);
        initViews();
    }

    private void initViews(){
        refreshLayout = (NestedRefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new NestedRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                finishRefreshDelayed();
            }
        });
        View openCrama = findViewById(R.id.openCamera);
        imageView = (ImageView)findViewById(R.id.picIV);
        openCrama.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fromCamera = true;
                takePhoto();
            }
        });

        findViewById(R.id.openPhotoFile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPhotoPicker();
            }
        });

        findViewById(R.id.syncIMDataBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSyncDialog();
                // showSyncDialog creates the dialog only on first use, so later taps reuse the
                // same instance and its listener.
                syncDialog.show();
            }
        });

        findViewById(R.id.syncIMUserDataBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                syncUserInfos();
            }
        });
    }

    /**
     * Each call makes a new Timer whose task runs on the Timer's own thread after 1500 ms;
     * refreshComplete is posted through runOnUiThread because views must be touched on the main
     * thread.
     */
    public void finishRefreshDelayed() {
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                KPListActivity activity = KPListActivity.this;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.refreshComplete();
                    }
                });
            }
        }, 1500);
    }

    private void openPhotoPicker(){
        fromCamera = false;
        TakePhotoConfig config = TakePhotoConfig.parseBuilder(TakePhotoConfig.getDefaultConfig())
            .setDefaultSelectedList(selectedImages).build();
        getTakePhoto().onPickMultiple(config);
    }

    @Override
    public void takeSuccess(ImgSelectorResult selectorResult) {
        ArrayList<ImageInfo> list = selectorResult.getImages();

        // A null or empty result returns early and keeps the previous selection.
        if (list == null || list.isEmpty()){
            return;
        }

        selectedImages.clear();
        selectedImages.addAll(list);

        // Only the first image of a camera result is shown in imageView.
        if (fromCamera && list.size()>0){
            ImageInfo imageInfo = list.get(0);
            loadImage(imageInfo.imagePath);
        }
    }

    private void loadImage(String path){
        // Placeholder and error use the same drawable, and the retry limit is set to 0.
        ImageRequestOptions options = ImageRequestOptions.toBuilder(GlideImageLoader.defaultOptions)
                .placeholder(Integer.valueOf(R.drawable.forum_icon_dayima))
                .error(Integer.valueOf(R.drawable.forum_icon_dayima))
                .setRetryLimit(0)
                .build();
        File file = new File(path);
        GlideImageLoader.load(imageView, file , options, null);
    }

    private void showSyncDialog(){
        if (syncDialog == null) {
            syncDialog = new ConfirmDialog(this, "将为您同步最近1年的消息，请您耐心等待～", "确定", "取消", "温馨提示", false);
            syncDialog.setPositiveListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    startSync();
                }
            });
        }
    }

    private void startSync(){
        // Without an active network, a message is shown and neither the dialog nor the sync
        // starts.
        if (!NetworkUtils.isActiveNetworkAvailable()) {
            MiscUtils.logResource(R.string.lib_core_ui_net_error_1);
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getContext());
        }
        loadingDialog.setMessage("正在同步...");
        // The loading dialog cannot be cancelled by touch or back, so it stays up until onNext or
        // onError dismisses it.
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(false);
        loadingDialog.show();

        // syncData runs on the io scheduler; the source emits one null value and does not call
        // onCompleted, so the dialog is closed and the success message shown in onNext, on the
        // main thread.
        Observable.create(new Observable.OnSubscribe() {
            @Override
            public void call(Object o) {
                runSync((Subscriber) o);
            }

            public void runSync(Subscriber<? super Object> subscriber) {
                SyncChatHistoryModel task = new SyncChatHistoryModel();
                task.syncData();

                subscriber.onNext(null);
            }
        }).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Subscriber<Object>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable throwable) {
                loadingDialog.dismiss();
            }

            @Override
            public void onNext(Object o) {
                loadingDialog.dismiss();
                MiscUtils.logMessage("同步完成");
            }
        });
    }

    private void syncUserInfos(){
        List<Long> uids = new ArrayList<>();
        uids.add(new Long(100113109));
        uids.add(new Long(134224015));
        uids.add(new Long(134224165));
        uids.add(new Long(225450335));
        uids.add(new Long(259124354));
        uids.add(new Long(268242703));
        uids.add(new Long(268897963));
        uids.add(new Long(91200105));
        uids.add(new Long(26));
        uids.add(new Long(0));

        if (uids.size() >0 ){
            // flatMap merges one getUserInfo request per id, so results can arrive in any order,
            // and an error from any request ends the stream through onError. All subscriber
            // callbacks are empty, so the fetched data is not used here.
            Observable.from(uids)
                .flatMap(new rx.functions.Func1<Long, Observable<IMUserProtos.UserInfo>>() {
                    @Override
                    public Observable<IMUserProtos.UserInfo> call(Long userId) {
                        //然后去拉取用户信息
                        return ChatSender.getInstance().getUserService().getUserInfo(userId);
                    }
                })
                .subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<IMUserProtos.UserInfo>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable throwable) {
                    }

                    @Override
                    public void onNext(IMUserProtos.UserInfo group) {
                    }
                });
        }
    }
}
