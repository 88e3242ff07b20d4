/*
 * Runs a hold-to-record camera screen that turns a short clip into a GIF with a logo overlay and
 * then opens SendSmallVideoActivity to send it. onCreate checks runtime permissions, loads the
 * FFmpeg binary, sets the storage paths, reads the recording limits and wires the views. The
 * recorder is built in onResume, or through handler message 100 once a permission request is
 * granted. Pressing the record button starts or resumes a MediaObject part, and a chain of 30 ms
 * handler messages redraws the progress views. Releasing after minTime, or reaching maxTime,
 * clicks the next button. That leads through finishRecording to the a/b/c callbacks, then to
 * convertToGif and runFfmpeg.
 */
package com.obnolio.dayima.v2.activity.video;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.mabeijianxi.smallvideorecord2.ProgressView;
import com.mabeijianxi.smallvideorecord2.b_2;
import com.mabeijianxi.smallvideorecord2.f;
import com.mabeijianxi.smallvideorecord2.g;
import com.mabeijianxi.smallvideorecord2.h;
import com.mabeijianxi.smallvideorecord2.i;
import com.mabeijianxi.smallvideorecord2.model.MediaObject;
import com.mabeijianxi.smallvideorecord2.model.MediaRecorderConfig;
import com.obnolio.controller.dialog.ConfirmDialog;
import com.obnolio.controller.loading.LoadingDialog;
import com.obnolio.controller.photochoser.permission.PermissionUtils;
import com.obnolio.controller.utils.bitmap.BitmapUtils;
import com.obnolio.controller.views.progressbar.MagicProgressCircle;
import com.obnolio.dayima.v2.R;
import com.obnolio.dayima.v2.activity.Base;
import com.obnolio.libcore.util.MiscUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CircleRecordVideoActivity extends Base implements View.OnClickListener, g.a_2, g.b_2, g.c_2 {


    /**
     * readConfig always overwrites these two limits from the intent or default config, so these
     * initial values only hold until onCreate reaches readConfig.
     */
    private int minTime = 1500;// 视频最小录制时间
    private int maxTime = 6000;// 视频最大录制时间
    private String screenshotPath;
    private String outputPath;

    private RelativeLayout titleLayout; // 标题布局

    MagicProgressCircle progressCircle;
    private RelativeLayout bottomLayout; // 底部布局
    private CheckedTextView deleteView; // 删除按钮
    private CheckBox cameraSwitcher, ledCheckBox; // 前后摄像头切换按钮,灯光控制
    private ImageView logoView;

    private g recorder;
    private MediaObject mediaObject;
    /**
     * Volatile; written by startProgress and stopRecording, and read by handler message 0 to
     * decide whether to schedule the next 30 ms redraw.
     */
    private volatile boolean recording; // 是否正在录制
    /**
     * Forwarded unchanged to SendSmallVideoActivity as the "go_home" extra.
     */
    private boolean goHome; // 是否返回主页
    /**
     * Chooses between the two branches of updateLayout.
     */
    private boolean fullScreen = false; // 是否是全屏拍摄
    private SurfaceView previewSurface; // 预览控件
    private RecordedButton recordButton;
    private TextView controllerView; // 控制按钮
    /**
     * False until the first press; later presses build a new media part instead of calling
     * startRecording.
     */
    private boolean started;
    private View recordDescView;


    /**
     * 权限检测
     */

    private final int requestCode=65;
    /**
     * onRequestPermissionsResult reads entries by index: 0 for the camera and 3 for write storage.
     * Reordering this array changes which denials end the screen.
     */
    private static final String[] PERMISSIONS = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE

    };

    /**
     * Refilled by collectDeniedPermissions on every hasPermissions call; checkPermissions reads it
     * right after that call.
     */
    private ArrayList<String> deniedPermissions=new ArrayList<String>();

    /**
     * Gates recorder creation in onResume. It is set true when all permissions are already held,
     * or when camera and write storage are granted by the request.
     */
    private boolean permissionsGranted=false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // checkPermissions runs before readConfig and initViews. If everything is already granted,
        // it only sets the flag, and onResume (which runs after onCreate) builds the recorder once
        // the views exist.
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // 保持屏幕高亮
        // An open_source of 2 hides the LED checkbox in initViews; the value is also forwarded to
        // SendSmallVideoActivity.
        openSource = getIntent().getIntExtra("open_source", 1);
        setTitleBarVisible(false);

        // 权限检测
        checkPermissions();


        initFfmpeg(this);
        initStoragePaths();

        // Must run before initViews, because initViews passes maxTime and minTime to the record
        // button and progress view.
        readConfig();
        initViews();
    }



    /**
     * 读取配置文件
     */
    private void readConfig() {
        // Falls back to createDefaultConfig when the intent carries no config, so the limits below
        // are always set.
        MediaRecorderConfig intentConfig = getIntent().getParcelableExtra("media_recorder_config_key");
        MediaRecorderConfig config;
        if (intentConfig == null) {
            config = createDefaultConfig();
        } else {
            config = intentConfig;
        }
        fullScreen = config.getFullScreen();
        maxTime = config.getRecordTimeMax();
        minTime = config.getRecordTimeMin();

        // These are static fields on g, so the values are shared by every instance in the process,
        // not just this activity.
        g.d = config.getMaxFrameRate();
        g.a = fullScreen;
        g.e = config.getMinFrameRate();
        g.b = config.getSmallVideoHeight();
        g.c = config.getSmallVideoWidth();
        g.r = config.getVideoBitrate();
        g.f = config.getCaptureThumbnailsTime();
        // 录制完成后是否返回主页
        goHome = config.isGO_HOME();
    }



    int openSource = 1;

    /**
     * 初始化控件
     */
    @SuppressWarnings("deprecation")
    private void initViews() {
        logoView = (ImageView) findViewById(R.id.imgLogoIV);
        int screenWidth = MiscUtils.getScreenWidth();
        // Integer math scales the logo to the screen width. For example, a 1080 px screen with
        // dpToPx(240) = 720 gives 1080*128/720 = 192 px wide and 1080*52/720 = 78 px high.
        logoView.getLayoutParams().width = screenWidth*128 / MiscUtils.dpToPx(240.0F);
        logoView.getLayoutParams().height = screenWidth*52 / MiscUtils.dpToPx(240.0F);
		/*录制按钮*/
        recordButton = (RecordedButton) findViewById(R.id.mRecordedButton);
        recordButton.setMax(maxTime);
        progressCircle= (MagicProgressCircle)findViewById(R.id.mMagicProgressCircle);
        progressCircle.updateAppearance(0.0F, MiscUtils.dpToPx(4.0F), 0xff3cd3db, 0xff3cd3db, 0xffffffff);
        progressCircle.setPercent(0.0F);
        recordDescView=findViewById(R.id.recordBtnDescTxt);

        /*预览surface*/
        previewSurface = (SurfaceView) findViewById(R.id.record_preview);
        titleLayout = (RelativeLayout) findViewById(R.id.title_layout);
        cameraSwitcher = (CheckBox) findViewById(R.id.record_camera_switcher);
        nextButton = (ImageView) findViewById(R.id.title_next);
        progressView = (ProgressView) findViewById(R.id.record_progress);
        deleteView = (CheckedTextView) findViewById(R.id.record_delete);
        controllerView = (TextView) findViewById(R.id.record_controller);
        bottomLayout = (RelativeLayout) findViewById(R.id.bottom_layout);
        ledCheckBox = (CheckBox) findViewById(R.id.record_camera_led);

        nextButton.setOnClickListener(this);
        findViewById(R.id.title_back).setOnClickListener(this);


        // 是否可切换前后摄像头,如果没有前置，则不可切换
        if (g.c()) {
            cameraSwitcher.setOnClickListener(this);
        } else {
            cameraSwitcher.setVisibility(View.GONE);
        }

        // Source 2 always hides the LED checkbox; otherwise it only shows when b_2.a reports true
        // for the package manager.
        if(openSource == 2){
            ledCheckBox.setVisibility(View.GONE);
        }else{
            // 是否有闪光灯，如果没有，则不显示灯光控制
            if (b_2.a(getPackageManager())) {
                ledCheckBox.setOnClickListener(this);
            } else {
                ledCheckBox.setVisibility(View.GONE);
            }
        }

        // progressView takes its limits here and its MediaObject later, through setData.
        progressView.setMaxDuration(maxTime);// 设置进度的最大时间
        progressView.setMinTime(minTime);

        /*开始录制，按住时操作*/
        recordButton.setOnGestureListener(new RecordedButton.OnGestureListener() {
            // A press is ignored once the recorded duration has reached maxTime. If the current
            // part is marked for removal, the press only clears that mark.
            @Override
            public void onPressStart() {
                /*开始录制*/
                if (mediaObject.getDuration() < maxTime) {
                    // 如果最后有录制部件被标记为删除,则去掉标记,并且不开始录制
                    if (!removeMarkedPart()) {
                        // The first press goes through startRecording, which can return early when
                        // recorder.a() is null. Later presses open a new part with recorder.q and
                        // restart the progress messages directly.
                        if (!started) {
                            started = true;
                            startRecording();
                        } else {
                            mediaObject.buildMediaPart(recorder.q);
                            progressView.setData(mediaObject);
                            startProgress();
                            recorder.a(true);
                        }
                        recordDescView.setVisibility(View.GONE);
                        recordButton.setSplit();
                        // Starts the message-10 chain, which redraws the record button's progress
                        // every 30 ms while the duration stays below maxTime.
                        handler.sendEmptyMessageDelayed(10, 50); // 开始录制
                    }

                }
            }
            @Override
            public void onClick() {
            }

            @Override
            public void onPressEnd() {
                recorder.a(false);// 这行代码放在最前面
                // Because the check uses <=, a press is discarded when its total reaches exactly
                // minTime. With a minTime of 2000, clips of 1500 ms and 2000 ms are both dropped,
                // while 2001 ms proceeds to the next button.
                if (mediaObject.getDuration() < maxTime && mediaObject.getDuration() <= minTime) {
                    recorder.h(); // 记时长度不够时删除
                    if (mediaObject != null) {
                        // Passing the current part removes the segment just recorded, so the next
                        // press starts again from the previous total.
                        mediaObject.removePart(mediaObject.getCurrentPart(), true); // 删除缓存中已经录制的部件
                    }
                    recordButton.undoSplit();
                    recordButton.setProgress(mediaObject.getDuration());
                    MiscUtils.logMessage("录制时间有些短哦，请重新录制！");

                    cameraSwitcher.setEnabled(true);
                    ledCheckBox.setEnabled(true);
                } else {
                    // A long enough clip ends recording through the same path as tapping next:
                    // onClick, then finishRecording.
                    nextButton.performClick();
                }
            }

            @Override
            public void onCancel() {
                // Removing message 10 stops the 30 ms button-progress chain started on press.
                recordButton.reset();
                handler.removeMessages(10);
            }

        });
    }


    /**
     * Called from d() once the preview is ready. Full screen clears the margins; otherwise the
     * preview and the bottom bar are sized from the screen width and the video's width/height
     * ratio.
     */
    private void updateLayout() {
        if (fullScreen) {
            bottomLayout.setBackgroundColor(0x00000000);
            titleLayout.setBackgroundColor(0x41000000);

            // 更新预览控件的边距
            FrameLayout.LayoutParams surfaceParams = (FrameLayout.LayoutParams) previewSurface.getLayoutParams();
            surfaceParams.setMargins(0, 0, 0, 0);
            previewSurface.setLayoutParams(surfaceParams);

            progressView.setBackgroundColor(0x50000000);

        } else {
            int screenWidth = b_2.a(this);

            // 更新底部布局边距
            RelativeLayout.LayoutParams bottomParams = (RelativeLayout.LayoutParams) bottomLayout.getLayoutParams();
            // g.b holds the configured height and g.c the width, so this equals
            // screenWidth*width/height. With the default square config (width = height = screen
            // width), topMargin is screenWidth, which places the bottom bar just below a square
            // preview.
            bottomParams.topMargin = (int) (screenWidth / (g.b / (float) g.c));

            // 更新预览控件的边距
            int surfaceHeight = (int) (screenWidth * ((float) g.s / (float) g.b));
            FrameLayout.LayoutParams surfaceParams = (FrameLayout.LayoutParams) previewSurface.getLayoutParams();
            surfaceParams.width = screenWidth;
            surfaceParams.height = surfaceHeight;
            previewSurface.setLayoutParams(surfaceParams);
        }
    }


    /**
     * 创建视频录制对象
     */
    private void createRecorder() {

        // Registers this activity for all three listener interfaces before the output directory
        // and MediaObject are created.
        recorder = new h();
        recorder.a((g.b_2) this);
        recorder.a((g.a_2) this);
        recorder.a((g.c_2) this);
        File fileDir = new File(f.a());
        if (!com.mabeijianxi.smallvideorecord2.d_2.a(fileDir)) {
            fileDir.mkdirs();
        }

        // The current time in milliseconds serves as the media name and as the suffix of its
        // directory under f.a(), so each recorder gets a fresh folder.
        String key = String.valueOf(System.currentTimeMillis());
        // 创建视频录制对象
        mediaObject = recorder.a(key, f.a() + key);

        recorder.a(previewSurface.getHolder());
        recorder.f();

        // Syncs the record button with the MediaObject's duration (zero for a new object) and
        // clears any split marks.
        recordButton.setProgress(mediaObject.getDuration());
        recordButton.undoSplit();
    }



    /**
     * 开始录制
     */
    private void startRecording() {
        // When recorder.a() returns null, the method returns before startProgress, so no progress
        // messages or recording flag are set. A null recorder skips only the setData step.
        if (recorder != null) {// 设置进度条状态
            if (recorder.a() == null) {
                return;
            }
            progressView.setData(mediaObject);
        }
        startProgress();
    }

    /**
     * 开始进度条
     */
    private void startProgress() {

        // Sets the flag before queueing message 0, so the first redraw reschedules itself.
        recording = true;
        if (handler != null) {
            handler.removeMessages(MEDIA_VIDEO_0);
            handler.sendEmptyMessage(MEDIA_VIDEO_0);// 开始录制后不断发送进度更新的消息
            handler.removeMessages(MEDIA_VIDEO_1);
            // Queues message 1 for the time left before the limit. For example, maxTime 5000 with
            // 1200 ms already recorded fires after 3800 ms; stopRecording and every onClick remove
            // it.
            handler.sendEmptyMessageDelayed(MEDIA_VIDEO_1, maxTime - mediaObject.getDuration());

            handler.sendEmptyMessageDelayed(10, 30);
        }
        // Camera switching and the LED toggle stay disabled while a part is recording;
        // stopRecording and the short-press branch re-enable them.
        cameraSwitcher.setEnabled(false);
        ledCheckBox.setEnabled(false);
    }

    @Override
    public void onBackPressed() {
        // Any recorded duration above 1 ms asks for confirmation. Only the positive button deletes
        // the media and closes the screen; the negative listener does nothing.
        if (mediaObject != null && mediaObject.getDuration() > 1) {
            //提示
            ConfirmDialog dialog = new ConfirmDialog(this, "是否放弃这段视频？", "放弃", "取消", "温馨提示", false);
            dialog.setNegativeListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            dialog.setPositiveListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mediaObject.delete();
                    finish();
                }
            });
            dialog.show();
        } else {
            // With nothing recorded, the MediaObject (if any) is deleted without asking before the
            // screen closes.
            if (mediaObject != null) {
                mediaObject.delete();
            }
            finish();
        }
    }

    /**
     * 完成录制
     */
    private void finishRecording() {
        // recorder.g() is called before stopRecording resets the flag and re-enables the controls.
        if (recorder != null) {
            recorder.g(); // 完成录制
        }
        stopRecording();
    }

    /**
     * 停止录制
     */
    private void stopRecording() {
        recording = false;

        cameraSwitcher.setEnabled(true);
        ledCheckBox.setEnabled(true);
        // Removing message 1 cancels the pending max-time timer queued by startProgress.
        handler.removeMessages(MEDIA_VIDEO_1);
        updateDeleteVisibility(); // 停止后，主要是处理界面的显示效果
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        // Every click cancels the pending max-time message.
        if (handler.hasMessages(MEDIA_VIDEO_1)) {
            handler.removeMessages(MEDIA_VIDEO_1);
        }

        // A click on anything other than delete first clears a pending removal mark on the current
        // part, so a half-finished delete is cancelled by other actions.
        if (viewId != R.id.record_delete && mediaObject != null) {
            MediaObject.MediaPart part = mediaObject.getCurrentPart();

            if (mediaObject != null && part != null && part.remove) {
                part.remove = !part.remove;
                if (progressView != null) {
                    progressView.invalidate();
                }
            }
        }

        if (viewId == R.id.title_back) {
            onBackPressed();
        } else if (viewId == R.id.record_camera_switcher) {
            switchCamera();
        } else if (viewId == R.id.record_camera_led) {
            // The LED checkbox opens ConvertedGifListActivity and closes this screen, rather than
            // changing the camera light.
            startActivity(new Intent(this, ConvertedGifListActivity.class));
            finish();
        } else if (viewId == R.id.title_next) {
            finishRecording();
        } else if (viewId == R.id.record_delete) {
            // Delete works in two steps: the first tap marks the current part, and the second tap
            // on the marked part clears the mark and removes the part from the MediaObject.
            if (mediaObject != null) {
                MediaObject.MediaPart part = mediaObject.getCurrentPart();
                if (part != null) {
                    if (part.remove) {
                        part.remove = false;
                        mediaObject.removePart(part, true); //  删除一个视频片段
                    } else {
                        part.remove = true;
                    }
                }
                if (progressView != null) {
                    progressView.invalidate();
                }

                updateDeleteVisibility();
            }
        }
    }

    /**
     * 切换摄像头
     */
    private void switchCamera() {
        if (recorder != null) {
            recorder.d();
        }
    }

    /**
     * 如果当前片段被标记为删除，则取消标记
     */
    private boolean removeMarkedPart() {
        if (mediaObject != null) {
            MediaObject.MediaPart part = mediaObject.getCurrentPart();
            if (part != null && part.remove) {
                part.remove = !part.remove;
                if (progressView != null) {
                    progressView.invalidate();
                }

                return true;
            }
        }

        return false;
    }

    private static final int MEDIA_VIDEO_0 = 0;
    private static final int MEDIA_VIDEO_1 = 1;

    /**
     * A touch variant of the record-button gesture listener. It returns true only while a recorder
     * exists, and it ignores actions other than down and up.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            boolean handled = false;
            if (recorder != null) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Once the maximum duration is reached, a down event is consumed without
                        // recording.
                        if (mediaObject.getDuration() >= maxTime) {
                            return true;
                        }
                        // 如果最后有录制部件被标记为删除,则去掉标记,并且不开始录制
                        if (removeMarkedPart()) {
                            return true;
                        }
                        if (!started) {
                            started = true;
                            startRecording();
                        } else {
                            mediaObject.buildMediaPart(recorder.q);
                            progressView.setData(mediaObject);
                            startProgress();
                            recorder.a(true);
                        }
                        recordDescView.setVisibility(View.GONE);
                        recordButton.setVisibility(View.VISIBLE);
                        recordButton.setSplit();
                        handler.sendEmptyMessageDelayed(10, 50);
                        break;
                    case MotionEvent.ACTION_UP:
                        recorder.a(false);
                        // On a short release, this path calls recorder.h() and stopRecording but
                        // leaves the part in the MediaObject; longer releases click next.
                        if (mediaObject.getDuration() < maxTime && mediaObject.getDuration() <= minTime) {
                            recorder.h(); // 记时长度不够时删除
                            stopRecording();
                            break;
                        }
                        nextButton.performClick();
                        break;
                    default:
                        break;
                }
                handled = true;
            }
            return handled;
        }
    };

    /**
     * A handler created with the no-argument constructor runs on the thread that builds the
     * activity. It drives progress redraws (0), button progress (10), post-permission recorder
     * setup (100) and a delayed recorder call pair (200).
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MEDIA_VIDEO_0:
                    // Each periodic branch stops once the recorder is gone or the activity is
                    // finishing, which ends its self-rescheduling chain.
                    if (recorder == null || isFinishing()) {
                        return;
                    }
                    // Reaching maxTime during a redraw ends the recording through the next button,
                    // the same way a long press does.
                    if (mediaObject != null && mediaObject.getMedaParts() != null
                            && mediaObject.getDuration() >= maxTime) {
                        nextButton.performClick();
                        return;
                    }

                    if (progressView != null) {
                        progressView.invalidate();
                    }

                    /*每隔30ms刷新一次进度*/
                    if (recording) {
                        // Reschedules only while recording is true, so stopRecording ends this
                        // chain after at most one more redraw.
                        this.sendEmptyMessageDelayed(MEDIA_VIDEO_0, 30);
                    }
                    break;
                case 10:
                    if (recorder == null || isFinishing()) {
                        return;
                    }
                    // Reschedules itself every 30 ms until the duration reaches maxTime; onCancel
                    // is the other place that removes it.
                    if (mediaObject == null || mediaObject.getMedaParts() == null || mediaObject.getDuration() < maxTime) {
                        int duration=mediaObject.getDuration();
                        recordButton.setProgress(duration);
                        this.sendEmptyMessageDelayed(10, 30); // 每隔30毫秒更新一次录制按钮进度
                    }
                    break;
                // Sent 100 ms after the permission request succeeds. It calls d() to fix the
                // layout, builds the recorder or restarts the existing one, then queues message
                // 200 for one second later.
                case 100:
                    //权限申请引导步骤
                    permissionsGranted=true;
                    CircleRecordVideoActivity.this.d();
                    if (recorder == null) {
                        createRecorder();
                    } else {
                        recorder.f();
                        progressView.setData(mediaObject); // 初始化进度条数据
                    }
                    // The one-second delay puts recorder.m() and recorder.j() after the f() call
                    // made above; onResume uses the same delay.
                    handler.sendEmptyMessageDelayed(200,1000);
                    break;
                case 200:
                    recorder.m();
                    recorder.j();
                    break;
                default:
                    break;
            }
        };
    };

    private ImageView nextButton;

    /**
     * 底部按钮显示和隐藏的控制
     */
    private int updateDeleteVisibility() {

        if (isFinishing() || mediaObject == null) {
            return 0;
        }
        int duration = mediaObject.getDuration();
        if (duration < minTime) {
            if (duration == 0) {
                cameraSwitcher.setVisibility(View.VISIBLE);
            } else {
                cameraSwitcher.setVisibility(View.GONE);
            }
        }
        return 0;
    }

    /**
     * 转码开始
     */
    @Override
    public void a() {
        // Setting pendingFinish makes onStop finish the activity once it leaves the screen, for
        // example after runFfmpeg starts SendSmallVideoActivity.
        pendingFinish=true;
        showProgress("正在生成gif...","");
    }

    /**
     * 转码成功
     */
    @Override
    public void b() {
        // Hands the temporary transcoded video path to the GIF conversion step.
        convertToGif(mediaObject.getOutputTempTranscodingVideoPath());
    }

    /**
     * 转码失败
     */
    @Override
    public void c() {
        // Closes the loading dialog and the screen; the recorded media is left as it is.
        dismissProgress();
        MiscUtils.logMessage("视频转码失，请重新录制");
        finish();
    }

    @Override
    public void a(int what, int data) {
        String desc = "请检查相机权限是否已经打开！";
        MiscUtils.logMessage(desc);
    }

    @Override
    public void a(int what, String data) {


    }

    /**
     * 预览准备就绪
     */
    @Override
    public void d() {
        // Recalculates the preview and bottom-bar layout from the values readConfig stored.
        updateLayout(); // 预览准备就绪后修正样式
    }

    /**
     * 显示dialog
     */
    public LoadingDialog showProgress(String msg, String hint) {
        // A theme of -1 makes the three-argument overload use LoadingDialog's default constructor.
        return showProgress(msg, hint, -1);
    }

    protected LoadingDialog progressDialog;

    /**
     * 显示dialog
     *
     * @param theme 自定义样式
     */
    public LoadingDialog showProgress(String msg, String hint, int theme) {
        // The dialog is built once and reused, and it cannot be dismissed by touch or back. onStop
        // sets the field to null, so the next call builds a new dialog.
        if (progressDialog == null) {
            if (theme > 0) {
                progressDialog = new LoadingDialog(this, theme);
            } else {
                progressDialog = new LoadingDialog(this);
            }
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
        }
        // The message is only replaced when i.a(msg) returns false; otherwise the dialog keeps its
        // previous text.
        if (!i.a(msg)) {
            progressDialog.setMessage(msg);
        }

        progressDialog.show();
        return progressDialog;
    }

    public void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Before permissions are granted, resume does nothing; message 100 builds the recorder
        // later. Returning to the screen later reuses the existing recorder.
        if(permissionsGranted){
            if (recorder == null) {
                createRecorder();
            } else {
                // Unchecks the LED box and calls p() and f() on the existing recorder, then
                // rebinds the progress view to the same MediaObject.
                ledCheckBox.setChecked(false);
                if (recorder instanceof h) {
                    ((h) recorder).p();
                }
                recorder.f();
                progressView.setData(mediaObject); // 初始化进度条数据
                handler.sendEmptyMessageDelayed(200,1000);

            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (recorder != null) {
            recorder.n();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        //确保相机使用后及时关闭
        if (recorder instanceof h) {
            ((h) recorder).o();
        }
        dismissProgress();
        progressDialog=null;
        // Set by a(), so an activity that left the screen during conversion is closed here.
        if(pendingFinish){
            finish();
        }
    }


    /**
     * 配置录制机的默认参数
     */
    private MediaRecorderConfig createDefaultConfig() {
        // The default is a square video at the screen width, lasting 2000 to 5000 ms at 12 fps and
        // 600000 bps.
        int width = MiscUtils.getScreenWidth();
        int height = width;
        return new MediaRecorderConfig.Buidler()
                .fullScreen(false) // 是否全屏拍摄
                .smallVideoWidth(width) // 视频的宽度
                .smallVideoHeight(height) // 视频的高度
                .recordTimeMax(5000) // 录制最大时间
                .recordTimeMin(2000) // 录制最小时间
                .maxFrameRate(12)
                .videoBitrate(600000) // 码率
                .captureThumbnailsTime(1) // 缩略图的获取时间
                .build();
    }


    public void initStoragePaths() {
        File dcimFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);

        // When b_2.c() is true and the DCIM folder is missing, the path is rewritten from
        // "/sdcard/" to "/sdcard-ext/". In every other case, the video folder sits directly under
        // DCIM.
        if (b_2.c()) {
            if (dcimFile.exists()) {
                f.a(dcimFile + "/ubaby_video/");
            } else {
                f.a(dcimFile.getPath().replace("/sdcard/", "/sdcard-ext/") + "/ubaby_video/");
            }
        } else {
            f.a(dcimFile + "/ubaby_video/");
        }

        f.a(false, null);

    }


    /**
     * Loads the FFmpeg binary in the background with empty callbacks. An unsupported device only
     * prints the stack trace, and a later execute call then runs without a loaded binary.
     */
    public void initFfmpeg(Context context){
        //获取实例
        FFmpeg fFmpeg = FFmpeg.getInstance(context);
        //尝试加载
        try {
            fFmpeg.loadBinary(new LoadBinaryResponseHandler() {
                @Override
                public void onStart() {

                }

                @Override
                public void onFailure() {

                }

                @Override
                public void onSuccess() {
                }

                @Override
                public void onFinish() {

                }
            });
        } catch (FFmpegNotSupportedException ex) {
            ex.printStackTrace();
        }
    }


    /**
     *
     * @param command 命令
     * @param context
     * @param progressDialog 进度 （可以为空）
     */

    public void runFfmpeg(String[] command, Context context, ProgressDialog progressDialog) {

        // FFmpeg.getInstance returns the shared instance that initFfmpeg loaded. If a command is
        // already running, execute throws, and the catch block only closes the dialog.
        FFmpeg ffmpeg = FFmpeg.getInstance(context);
        try {
            ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {

                @Override
                public void onStart() {

                }

                @Override
                public void onProgress(String message) {
                }

                // 执行失败
                @Override
                public void onFailure(String message) {
                    // On failure, the dialog closes, the record button goes back to zero, and the
                    // MediaObject and its whole output directory are deleted, so the user records
                    // from scratch.
                    dismissProgress();
                    MiscUtils.logMessage("制作失败，请重试！");
                    recordButton.reset();
                    recordButton.setProgress(0.0F);

                    if (mediaObject != null) {
                        mediaObject.delete();
                        com.mabeijianxi.smallvideorecord2.d_2.a(mediaObject.getOutputDirectory());
                    }
                }

                // 执行成功
                @Override
                public void onSuccess(String message) {
                    // On success, the MediaObject, the temporary video path, the GIF path (in
                    // screenshotPath), goHome and openSource are passed to SendSmallVideoActivity,
                    // and this screen is finished.
                    Intent intent = new Intent(CircleRecordVideoActivity.this, SendSmallVideoActivity.class);
                    intent.putExtra("output_directory", mediaObject.getOutputDirectory());
                    intent.putExtra("video_uri", mediaObject.getOutputTempTranscodingVideoPath());
                    intent.putExtra("video_screenshot", screenshotPath);
                    intent.putExtra("video_output_path", outputPath);
                    intent.putExtra("media_recorder_config_key", mediaObject);
                    intent.putExtra("go_home", goHome);
                    intent.putExtra("open_source", openSource);
                    startActivity(intent);
                    finish();
                }

                // 执行结束
                @Override
                public void onFinish() {
                    dismissProgress();
                }
            });
        } catch (FFmpegCommandAlreadyRunningException ex) {
            ex.printStackTrace();
            dismissProgress();
        }
    }



    /**
     * Saves a snapshot of logoView as <millis>.png inside the media's output directory, creating
     * the directory if needed, and returns its absolute path for the FFmpeg overlay input.
     */
    private String createCoverImage(){

        String filename = String.valueOf(System.currentTimeMillis())+".png";
        String coverPath=mediaObject.getOutputDirectory();
        File coverImageDir=new File(coverPath);
        if(!coverImageDir.exists()){
            coverImageDir.mkdirs();
        }
        File coverImage=new File(coverPath,filename);
        BitmapUtils.saveViewToFile(logoView,coverImage);

        return coverImage.getAbsolutePath();
    }

    private boolean pendingFinish=false;

    /**
     * 转为gif
     */
    private void convertToGif(String pathFrom){
        // Array elements are evaluated left to right, so the cover image is written before the GIF
        // path is made. The last element also stores that GIF path in screenshotPath for the
        // success intent. "-loop 1" repeats the still logo image as an input, and the overlay
        // places it 15 px from the right and top edges. The output is scaled to 240x240 and
        // overwritten with "-y".
        String cmd[] = new String[]{
                //输入
                "-i", pathFrom,
                "-loop", "1",
                "-i",createCoverImage(),
                //滤镜
                "-filter_complex","overlay=main_w-overlay_w-15:15:1",
                //音频设置
                "-codec:a", "copy",

                //视频尺寸
                "-s","240x240",

                //覆盖输出
                "-y",
                //输出路径
                screenshotPath=createGifPath()};

        runFfmpeg(cmd,this,null);
    }


    /**
     * 创建gif图存放地址
     */
    private String createGifPath() {
        // Uses the same DCIM and "/sdcard-ext/" rules as initStoragePaths but with the uu_gifs
        // folder. It creates the folder and returns a <millis>.gif path inside it.
        File fileDir = null;
        String filename = String.valueOf(System.currentTimeMillis()) + ".gif";
        File dcimFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        String path_string;
        if (b_2.c()) {
            if (dcimFile.exists()) {
                path_string = dcimFile + "/uu_gifs/";
            } else {
                path_string = dcimFile.getPath().replace("/sdcard/", "/sdcard-ext/") + "/uu_gifs/";
            }
        } else {
            path_string = dcimFile + "/uu_gifs/";
        }

        fileDir = new File(path_string);

        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        return path_string + filename;
    }


    /**
     * 权限检测
     */

    private void checkPermissions(){
        // hasPermissions must run first, because it refills deniedPermissions, which both branches
        // read.
        if (!hasPermissions(PERMISSIONS)) {
            permissionsGranted=false;
            // With showRational true, the filter keeps only denied permissions for which Android
            // would show a rationale. It returns null if a permission check throws, and then the
            // request branch runs.
            List<String> showRationale = filterPermissions(this, deniedPermissions.toArray(new String[deniedPermissions.size()]), true);
            // The settings dialog is shown only when every denied permission has a rationale flag.
            // For example, if camera and audio are denied but only camera has the flag, the sizes
            // differ (1 vs 2) and the system request is made instead.
            if(showRationale != null && showRationale.size() == deniedPermissions.size()){
                showPermissionDialog(true,"没有读取SD卡和摄像机的权限，请在权限管理中开启");
            }else{
                ActivityCompat.requestPermissions(this,deniedPermissions.toArray(new String[deniedPermissions.size()]), requestCode);
            }
        }else{
            permissionsGranted=true;
        }
    }


    //这个方法不会弹出权限的框

    public boolean hasPermissions(String[] permissions) {
        if (!needsRuntimePermission()) {
            return true;
        }
        return collectDeniedPermissions(permissions);
    }


    /**
     * Returns true only when deniedPermissions ends up empty, so an empty input array counts as
     * fully granted.
     */
    private boolean collectDeniedPermissions(String[] permissions) {
        boolean hasAllPermissions = true;
        deniedPermissions.clear();
        for (String permission : permissions) {
            boolean hasPermission = (ActivityCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED);
            if (!hasPermission) {
                deniedPermissions.add(permission);
            }
        }
        if (deniedPermissions.size() != 0) {
            hasAllPermissions = false;
        }
        return hasAllPermissions;
    }


    private boolean needsRuntimePermission() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode){
            case 65:
            boolean p_state=true;
            boolean camera_state= true;

            // Only two entries count: write storage (PERMISSIONS[3]) and camera (PERMISSIONS[0]).
            // Denying audio or read storage still reaches the granted branch.
            for(int i=0;i<permissions.length;i++){
                if(grantResults[i]!=PackageManager.PERMISSION_GRANTED){
                    if(PERMISSIONS[3].equals(permissions[i])){
                        p_state=false;
                    }else if(PERMISSIONS[0].equals(permissions[i])){
                        camera_state=false;
                    }

                }
            }

            // One denial shows a message and closes the screen, both denials open the settings
            // dialog, and no denial of these two sets the flag and sends message 100 after 100 ms.
            if(!p_state&&camera_state){
                MiscUtils.logMessage("没有使用SD卡的权限，请在权限管理中开启",true);
                finish();
            }else if(p_state&&!camera_state){
                MiscUtils.logMessage("没有开启摄像机的权限，请在权限管理中开启",true);
                finish();
            }else if(!p_state&&!camera_state){
                showPermissionDialog(true,"没有使用摄像机和SD卡的权限，请在权限管理中开启");

            }else{
                permissionsGranted=true;
                handler.sendEmptyMessageDelayed(100,100);
            }
                break;
            default:
                break;
        }

    }


    /**
     * Cancel closes the screen. Confirm either opens the permission settings and closes the
     * screen, or, when goToSettings is false, runs checkPermissions again.
     */
    private void showPermissionDialog(final boolean goToSettings, String message){
        final ConfirmDialog dialog=new ConfirmDialog(this, message, "去设置", "取消", "温馨提示", false);
        dialog.setNegativeListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                finish();
            }
        });
        dialog.setPositiveListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if(goToSettings) {
                    PermissionUtils.gotoPermissionSetting();
                    finish();
                }else{
                    checkPermissions();
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    /**
     * Returns the denied permissions whose rationale flag equals showRational. Granted permissions
     * are never included, and the whole result is null if any permission check throws a
     * RuntimeException.
     */
    public ArrayList<String> filterPermissions(Activity activity, String[] permissions, boolean showRational) {
        ArrayList<String> filteredPermissions = new ArrayList<>();

        for(int i = 0; i < permissions.length; ++i) {
            String perm = permissions[i];

            int rs;
            try {
                rs = ActivityCompat.checkSelfPermission(activity, perm);
            } catch (RuntimeException ex) {
                return null;
            }

            if (rs != PackageManager.PERMISSION_GRANTED) {
                // When showRational is true, only denied permissions with a rationale flag are
                // kept; when it is false, only those without one are kept.
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, perm)) {
                    if (showRational) {
                        filteredPermissions.add(perm);
                    }
                } else if (!showRational) {
                    filteredPermissions.add(perm);
                }
            }
        }

        return filteredPermissions;
    }





    private ProgressView progressView;
    long lastTime = 0L;

}
