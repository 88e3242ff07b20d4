package com.obnolio.dayima.v2.activity.video;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.mabeijianxi.smallvideorecord2.i;
import com.mabeijianxi.smallvideorecord2.model.MediaObject;
import com.obnolio.controller.loading.LoadingDialog;
import com.obnolio.controller.share.ShareHelper;
import com.obnolio.controller.utils.bitmap.BitmapUtils;
import com.obnolio.controller.utils.glide.FileUriUtils;
import com.obnolio.controller.utils.glide.GlideImageLoader;
import com.obnolio.controller.utils.glide.ImageRequestOptions;
import com.obnolio.dayima.v2.R;
import com.obnolio.dayima.v2.activity.Base;
import com.obnolio.dayima.v2.activity.topic.model.TopicTag;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.util.MiscUtils;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

/**
 * Screen shown after a small video is recorded. The user may type a caption. Saving with a caption
 * burns the caption and a logo into a GIF through FFmpeg. Saving without one registers the
 * existing screenshot file with the media scanner. openSource 1 returns to
 * CircleRecordVideoActivity on exit; openSource 2 posts a "create" TopicTag with screenshotPath
 * and finishes right after a save.
 */
public class SendSmallVideoActivity extends Base implements View.OnClickListener {
    private String videoUri;
    private TextView saveTextView;
    private View saveButton;
    private String outputDirectory;
    private String screenshotPath;
    private String pendingScreenshotPath;
    private ImageView screenshotView;
    MediaObject mediaObject;
    private ImageView logoView;
    private EditText inputEditText;
    private StrokeTextView strokeText;
    private StrokeTextView addTextHint;
    private int openSource = 1;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleBarVisible(false);
        // findViews must run first, because loadIntentData and updateActionBarColor both use
        // screenshotView.
        findViews();
        loadIntentData();
        updateActionBarColor();
        // The FFmpeg binary is loaded at creation, before any save tap can reach composeGif. Its
        // callbacks are empty, and FFmpegNotSupportedException is only printed.
        loadFfmpeg(SendSmallVideoActivity.this);
    }


    private void updateActionBarColor(){
        screenshotView.setOnClickListener(this);
        findViewById(R.id.backBtn).setOnClickListener(this);
        saveButton = findViewById(R.id.saveGifBtn);
        saveButton.setOnClickListener(this);
        findViewById(R.id.shareGifBtn).setOnClickListener(this);
        saveTextView = (TextView) findViewById(R.id.saveTxt);

        logoView = (ImageView) this.findViewById(R.id.imgLogoIV);
        int width = MiscUtils.getScreenWidth();
        // The logo is 128x52 at a 240 dp wide screen and scales with width. For 1080 px at 3x
        // density, 128*1080/720 = 192 and 52*1080/720 = 78 px.
        logoView.getLayoutParams().width  = 128 * width / MiscUtils.dpToPx(240);
        logoView.getLayoutParams().height = 52 * width / MiscUtils.dpToPx(240);

        strokeText = (StrokeTextView) findViewById(R.id.mStrokTextView);
        addTextHint = (StrokeTextView) findViewById(R.id.mStrokTextView2);
        inputEditText = (EditText) findViewById(R.id.mWrapEditTextView);
        inputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s)) {
                    addTextHint.setText("");
                }else{
                    addTextHint.setText("点击添加文字");
                }
                strokeText.setText(s);
                // Typing re-enables save after a save disabled it. Clearing the text never
                // disables it again.
                if (!TextUtils.isEmpty(s) && !saveButton.isEnabled()) {
                    saveButton.setEnabled(true);
                    saveTextView.setSelected(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void loadIntentData(){
        ImageRequestOptions options = ImageRequestOptions.toBuilder(GlideImageLoader.defaultOptions)
                .placeholder(com.obnolio.controller.R.drawable.forum_icon_dayima)
                .error(com.obnolio.controller.R.drawable.forum_icon_dayima)
                .setRetryLimit(0)
                .setCrossFade(true)
                .build();
        Intent intent = getIntent();
        // outputDirectory is set only when the "media_recorder_config_key" extra is present.
        mediaObject = (MediaObject) intent.getSerializableExtra("media_recorder_config_key");
        openSource = intent.getIntExtra("open_source", 1);
        if(mediaObject != null) {
            outputDirectory = mediaObject.getOutputDirectory();
        }
        videoUri = intent.getStringExtra("video_uri");
        screenshotPath = intent.getStringExtra("video_screenshot");
        pendingScreenshotPath = screenshotPath;
        // The "video_screenshot" extra is required, since new File(null) throws
        // NullPointerException.
        GlideImageLoader.load(screenshotView, new File(screenshotPath), options, null);
    }

    private void findViews() {
        saveTextView = (TextView) findViewById(R.id.saveTxt);
        screenshotView = (ImageView) findViewById(R.id.iv_video_screenshot);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                exitActivity();
                break;
            case R.id.saveGifBtn:
                // A caption leads to the asynchronous GIF path, and the progress dialog stays up
                // until a callback dismisses it. With no caption, the screenshot is kept only if
                // it has not been already.
                if(!TextUtils.isEmpty(strokeText.getText())){
                    showProgressDialog("正在保存...","");
                    composeGif(captureView(1), captureView(2));
                }else if(!TextUtils.isEmpty(pendingScreenshotPath)){
                    Uri uri;
                    if(Build.VERSION.SDK_INT > 23){
                        uri = FileUriUtils.getUriForFile(ApplicationManager.getContext(), new File(screenshotPath));
                    }else{
                        uri = Uri.fromFile(new File(screenshotPath));
                    }
                    if(uri != null) {
                        Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", uri);
                        sendBroadcast(intent);
                    }
                    // Clearing pendingScreenshotPath marks the screenshot as kept. A later tap
                    // falls through to the "已经保存！" branch, and finish() no longer passes this file
                    // to d_2.b.
                    pendingScreenshotPath = null;
                    saveButton.setEnabled(false);
                    saveTextView.setSelected(true);
                    postResultAndFinish();
                }else{
                    MiscUtils.logMessage("已经保存！");
                }
                break;
            case R.id.shareGifBtn:
                String videoThumbPath = mediaObject == null ? "" : mediaObject.getOutputVideoThumbPath();
                ShareHelper.shareEmoji(this,screenshotPath,videoThumbPath);
                break;
        }
    }

    /**
     * Type 1 renders strokeText and any other value renders logoView. The PNG is named by the
     * current millis, written into outputDirectory (or the cache directory when that is unset,
     * created if missing), and its absolute path is returned.
     */
    private String captureView(int type){
        String filename = String.valueOf(System.currentTimeMillis())+".png";
        String directory = outputDirectory != null ? outputDirectory : getCacheDir().getAbsolutePath();
        File fileFolder = new File(directory);
        if(!fileFolder.exists()) {
            fileFolder.mkdirs();
        }
        File file = new File(directory, filename);
        if(type == 1) {
            // The caption is read before rendering and set back onto strokeText afterwards.
            String text = strokeText.getText().toString();
            BitmapUtils.saveViewToFile(strokeText,file);
            inputEditText.requestFocus();
            strokeText.setText(text);
        }else{
            BitmapUtils.saveViewToFile(logoView,file);
        }
        return file.getAbsolutePath();
    }
    /**
     * 加载视频处理库
     */
    public void loadFfmpeg(Context context){
        FFmpeg ffmpeg = FFmpeg.getInstance(context);
        try {
            ffmpeg.loadBinary(new LoadBinaryResponseHandler() {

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
        } catch (FFmpegNotSupportedException e) {
            // Handle if Fmpg is not supported by device
            e.printStackTrace();
        }
    }

    private void composeGif(String frame,String logo){
        FFmpeg ffmpeg = FFmpeg.getInstance(this);
        // The GIF is written beside the current screenshot and named by the current millis.
        final String outputPath = new File(screenshotPath).getParent()+"/"+System.currentTimeMillis()+".gif";
        // Input 0 is the video, input 1 the caption PNG looped by "-loop 1", and input 2 the logo.
        // The first overlay centres the caption horizontally, 30 px above the bottom edge: a 480
        // px frame with a 300 px caption gives x = (480-300)/2 = 90. The second overlay puts the
        // logo 15 px from the top and right edges. The output is forced to 240x240, and "-y"
        // overwrites an existing file.
        String[] cmd = {"-i", videoUri, "-loop", "1", "-i", frame, "-i", logo,"-filter_complex",
                "overlay=(main_w-overlay_w)/2:main_h-overlay_h-30:1,overlay=main_w-overlay_w-15:15",
                "-s","240x240","-y",outputPath};

        try {
            ffmpeg.execute(cmd, new ExecuteBinaryResponseHandler() {
                @Override
                public void onStart() {

                }

                @Override
                public void onProgress(String s) {

                }

                // Dismisses the progress dialog and logs the retry message. The caption and save
                // button are left as they were, so the user can tap save again.
                @Override
                public void onFailure(String s) {
                    MiscUtils.logMessage("保存失败，请重试！");
                    updateStatusBarColor();
                }

                // screenshotPath now points at the GIF, so sharing and the "create" tag use it.
                // Save stays disabled until new text is typed. Clearing inputEditText fires
                // onTextChanged, which restores the hint.
                @Override
                public void onSuccess(String s) {
                    updateStatusBarColor();
                    if(!TextUtils.isEmpty(pendingScreenshotPath)){
                        com.mabeijianxi.smallvideorecord2.d_2.b(new File(pendingScreenshotPath));
                    }
                    screenshotPath = outputPath;
                    saveButton.setEnabled(false);
                    saveTextView.setSelected(true);
                    strokeText.setText("");
                    inputEditText.setText("");

                    Uri uri;
                    if(Build.VERSION.SDK_INT > 23) {
                        uri = FileUriUtils.getUriForFile(ApplicationManager.getContext(), new File(screenshotPath));
                    }else{
                        uri = Uri.fromFile(new File(screenshotPath));
                    }
                    if(uri != null) {
                        Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", uri);
                        sendBroadcast(intent);
                    }
                    postResultAndFinish();
                }

                @Override
                public void onFinish() {

                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        exitActivity();
    }

    /**
     * For openSource other than 1, the "create" tag is posted only while save is disabled, which
     * the save paths here do after saving.
     */
    private void exitActivity(){
        if(openSource == 1){
            Intent intent = new Intent(this,CircleRecordVideoActivity.class);
            startActivity(intent);
        }else {
            if(!saveButton.isEnabled()){
                TopicTag tag = new TopicTag("create");
                tag.value = screenshotPath;
                EventBus.getDefault().post(tag);
            }
        }
        com.mabeijianxi.smallvideorecord2.d_2.a(outputDirectory);
        finish();
    }

    /**
     * Only openSource 2 leaves after a save. With 1 the user stays on this screen.
     */
    private void postResultAndFinish(){
        if(openSource == 2){
            TopicTag tag = new TopicTag("create");
            tag.value = screenshotPath;
            EventBus.getDefault().post(tag);
            com.mabeijianxi.smallvideorecord2.d_2.a(outputDirectory);
            finish();
        }
    }

    /**
     * Runs on every exit path. A screenshot still unsaved is passed to d_2.b, and mediaObject is
     * deleted when present.
     */
    @Override
    public void finish() {
        super.finish();
        if(!TextUtils.isEmpty(pendingScreenshotPath)) {
            com.mabeijianxi.smallvideorecord2.d_2.b(new File(pendingScreenshotPath));
        }
        if(mediaObject != null) {
            mediaObject.delete();
        }
    }
    /**
     * 显示加加载中dialog
     */
    protected LoadingDialog progressDialog;
    public LoadingDialog showProgressDialog(String dialogContent, String cancelMin) {
        return showProgressDialog(dialogContent, cancelMin, -1);
    }
    /**
     * The dialog is built once and reused. themeId > 0 picks a theme only on that first build. It
     * cannot be cancelled, so only updateStatusBarColor closes it.
     */
    public LoadingDialog showProgressDialog(String dialogContent, String cancelMin, int themeId) {
        if (progressDialog == null){
            if (themeId > 0){
                progressDialog = new LoadingDialog(this, themeId);
            } else{
                progressDialog = new LoadingDialog(this);
            }
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
        }
        if (!i.a(dialogContent)) {
            progressDialog.setMessage(dialogContent);
        }
        progressDialog.show();
        return progressDialog;
    }
    /**
     * Does nothing when no dialog was ever shown.
     */
    public void updateStatusBarColor() {
        if (progressDialog != null){
            progressDialog.dismiss();
        }
    }
}
