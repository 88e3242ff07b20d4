/*
 * Plays voice messages one at a time through a single MediaPlayer that is created lazily. Remote
 * urls are downloaded into a folder named by a hash of unique and played from there, while local
 * paths play directly. playMsg uses the message id to decide whether to start, switch or only
 * prefetch. Download callbacks play the file only if its url still equals mUrl. The onPlayListener
 * hears onStart, onStop and onError, and it is dropped whenever playback ends or fails, so later
 * plays notify nobody until a listener is set again.
 */
package com.obnolio.ubaby.chatroom;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.obnolio.controller.api.FileDownloadCallback;
import com.obnolio.controller.api.PeriodAPI;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.util.Misc;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Call;

/**
 * 音频播放（使用该播放器）
 */
public class MediaPlayerManager implements IVoicePlay, MediaPlayer.OnCompletionListener {

    private static MediaPlayerManager INSTANCE;
    /**
     * True from a successful start until onStop; it gates the same-url return and the prefetch
     * branch of playMsg.
     */
    private AtomicBoolean isPlaying = new AtomicBoolean(false);
    private MediaPlayer mMediaPlayer;
    /**
     * Url or path of the audio being played or awaited. Download callbacks compare against it, and
     * onStop resets it to an empty string.
     */
    private String mUrl = "";
    private Handler mHandler = new Handler();
    private ExecutorService mThreadPool;
    /**
     * Each download goes into a subfolder named by Misc.md5s(unique), so the location depends on
     * the value passed to setUniquePath.
     */
    final String filedir = Environment.getExternalStorageDirectory() + "/hym/download/voice";
    private onPlayListener mPlayListener;
    private String unique;

    // 当前播放的语音消息
    private long currentMessageId = 0L;

    // 正在下载中的资源地址
    private final Set<String> downloadingUrls = new HashSet<>();

    private MediaPlayerManager() {
    }

    public static MediaPlayerManager getInstance() {
        if (null == INSTANCE) {
            synchronized (SoundPlayerManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new MediaPlayerManager();
                }
            }
        }
        return INSTANCE;
    }

    private void prepare() {
        // The first call builds the player and routes its errors to onError. Later calls stop and
        // reset the existing player so a new data source can be set. onStop releases and nulls the
        // player, so after any stop the next call builds a fresh one.
        if (null == mMediaPlayer) {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    INSTANCE.onError(what, extra);
                    return false;
                }
            });

            AudioManager audioManager = (AudioManager) ApplicationManager.getContext().getSystemService(Context.AUDIO_SERVICE);
            audioManager.setMode(AudioManager.MODE_NORMAL);
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        } else {
            mMediaPlayer.stop();
            mMediaPlayer.reset();
        }

    }

    // 播放器状态监听
    public interface onPlayListener {

        void onLoad();

        void onStart(long messageId);

        void onStop();

        void onError();
    }

    /**
     * 播放在线语音
     *
     * @param url 播放url
     */
    public void playMsg(final String url, long messageId) {
        playMsg(url, messageId, false);
    }

    public void playMsg(final String url, long messageId, boolean isGoOn) {
        // 0 means no current message; stopPlay and onError reset it to 0.
        if (0 == currentMessageId) {
            // 当前无播放消息，直接播放
            currentMessageId = messageId;
            playMsg(url);
        } else if (currentMessageId != messageId) {
            // 不相同，切换
            if (isGoOn) {
                // 只有播放，切换为去下载
                if (isPlaying()) {
                    // 切换都去下载
                    File hasFile = hasFile(url);
                    // Nothing is fetched when the file is already cached or its download is still
                    // running.
                    if (null == hasFile) {
                        downloadVoiceFile(url);
                    }
                    return;
                }
            } else {
                // 非继续播放，需要停止播放
                onStop();
            }
            // With isGoOn but nothing playing, control falls through to here and switches as
            // usual.
            currentMessageId = messageId;
            playMsg(url);
        } else {
            // 相同
            if(isPlaying()) {
                // 正在播放，不做处理
            } else {
                // 非播放状态，不做处理
            }

        }
    }

    /**
     * getFile creates an empty target file up front, and it is deleted when no file comes back. A
     * successful download plays immediately only if its url is still the current one.
     */
    private void downloadVoiceFile(final String voiceUrl) {
        // Set.add returns false for a url that is already downloading, so a second request for it
        // is dropped.
        if(TextUtils.isEmpty(voiceUrl) || !downloadingUrls.add(voiceUrl)) {
            return;
        }
        final File file = getFile(voiceUrl);
        String fileName = getFileName(voiceUrl);
        PeriodAPI.getInstance().downLoadFile(voiceUrl, new FileDownloadCallback(getFileAbsolutePath(), fileName) {
            @Override
            public void onError(Call call, Exception e, int id) {
                downloadingUrls.remove(voiceUrl);
                if (null != file) {
                    file.delete();
                }
                // An error is reported only for the url still awaited, so a failed prefetch does
                // not touch other playback.
                if (TextUtils.equals(voiceUrl, mUrl)) {
                    MediaPlayerManager.this.onError(0, 0);
                }
            }

            @Override
            public void onSuccess(File response, int id) {
                downloadingUrls.remove(voiceUrl);
                // A file whose url is no longer current stays on disk, and hasFile finds it when
                // that message is played.
                if (null != response && TextUtils.equals(voiceUrl, mUrl)) {
                    MediaPlayerManager.this.play(response.getAbsolutePath());
                } else if (null == response) {
                    if(null != file) {
                        file.delete();
                    }
                }
            }
        });
    }

    @Override
    public void playMsg(final String url) {
        // 本地地址
        if (!isUrl(url)) {
            playLocalMsg(url);
        }
        // A request for the url that is already playing is ignored.
        if (mUrl.equals(url) && isPlaying()) {
            return;
        }

        // 是否已经下载
        File hasFile = hasFile(url);
        if (null != hasFile) {
            // 播放本地
            playLocalMsg(hasFile.getAbsolutePath());
        } else {
            // mUrl is set before the download starts so that onSuccess recognises the result as
            // current.
            mUrl = url;
            // The pool is created only here and is shut down in release.
            if (null == mThreadPool) {
                mThreadPool = Executors.newCachedThreadPool();
            }

            downloadVoiceFile(url);
        }
    }

    /**
     * 播放本地音频
     */
    @Override
    public void playLocalMsg(final String local) {
        mUrl = local;
        play(local);
    }

    private boolean isUrl(String url) {
        return url.contains("http://") || url.contains("https://");
    }

    /**
     * Creates the folder if needed and an empty file for the url. Returns null when the name is
     * empty, the folder cannot be made, the file already exists or creation fails; a failure also
     * goes to onError.
     */
    private File getFile(String url) {
        String fileName = getFileName(url);
        if (!TextUtils.isEmpty(fileName)) {
            File file = new File(filedir + File.separator + Misc.md5s(unique));
            if (file.exists() || file.mkdirs()) {
                file = new File(file.getAbsolutePath() + File.separator + fileName);
                try {
                    if (!file.exists() && file.createNewFile()) {
                        return file;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    onError(0, 0);
                }
            }
        }

        return null;
    }

    private File hasFile(String url) {
        // A url that is still downloading counts as absent, so a partly written file is not picked
        // up here.
        if (downloadingUrls.contains(url)) {
            return null;
        }
        String fileName = getFileName(url);
        if (!TextUtils.isEmpty(fileName)) {
            File file = new File(filedir + File.separator + Misc.md5s(unique) + File.separator + fileName);
            if (file.exists()) {
                return file;
            }
        }
        return null;
    }

    private String getFileName(String url) {
        // The name is the text between the last slash and the last .mp3, plus .data:
        // .../voice/abc.mp3 gives abc.data. Both indices must be above 0; otherwise the name is
        // empty and neither getFile nor hasFile returns a file.
        int start = url.lastIndexOf("/");
        int end = url.lastIndexOf(".mp3");
        if (start > 0 && end > 0) {
            return url.substring(start + 1, end) + ".data";
        } else {
            return "";
        }
    }

    private String getFileAbsolutePath() {
        return filedir + File.separator + Misc.md5s(unique);
    }

    private void play(final String path) {
        File file = new File(path);
        // A missing file is skipped with no listener call.
        if (file.exists()) {
            prepare();
            try {
                mMediaPlayer.setDataSource(path);
                // The synchronous prepare blocks the calling thread until the file is ready.
                mMediaPlayer.prepare();// 缓冲

                mMediaPlayer.setOnCompletionListener(MediaPlayerManager.this);
                mMediaPlayer.seekTo(0);
                mMediaPlayer.start();

                isPlaying.set(true);
                if (null != mPlayListener) {
                    // onStart reports currentMessageId, which playMsg set before the play or
                    // download began.
                    mPlayListener.onStart(currentMessageId);
                }
            } catch (Exception e) {
                onError(1, 1);
            }
        }
    }

    @Override
    public void stopPlay() {
        // Releases the player, notifies the listener, then clears the current message and the
        // listener.
        onStop();
        if (null != mPlayListener) {
            mPlayListener.onStop();
        }
        currentMessageId = 0;
        mPlayListener = null;
    }

    @Override
    public boolean isPlaying() {
        return isPlaying.get();
    }

    @Override
    public void justStop() {
        // Unlike stopPlay, this keeps currentMessageId and the listener and sends no notification.
        // A later playMsg with the same id therefore takes the same-message branch and does
        // nothing.
        onStop();
    }

    private void onStop() {
        isPlaying.set(false);
        mUrl = "";
        if (null != mMediaPlayer) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    private void onError(int what, int extra) {
        // Any error ends playback, notifies the listener, and clears the current message and the
        // listener.
        onStop();
        if (null != mPlayListener) {
            mPlayListener.onError();
        }
        currentMessageId = 0;
        mPlayListener = null;
    }

    /**
     * When playback ends naturally it goes through stopPlay, so the listener gets onStop and is
     * then dropped.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        // 播放完成
        stopPlay();
    }

    @Override
    public void release() {
        onStop();
        if (null != mThreadPool) {
            mThreadPool.shutdownNow();
            mThreadPool = null;
        }

        // setPlayListener(null) also sends onStop to a listener that is still registered.
        setPlayListener(null);
    }

    @Override
    public void setUniquePath(String unique) {
        this.unique = unique;
    }

    /**
     * 删除目录下的全部文件
     */
    public static void deleteAllFiles(File root) {
        // Removes everything beneath root, recursing into subfolders, but keeps root itself. A
        // failure on one entry is swallowed so the other entries are still tried.
        if (!root.exists() || !root.isDirectory()) {
            return;
        }
        File files[] = root.listFiles();
        if (files != null)
            for (File f : files) {
                try {
                    if (f.isDirectory()) {
                        // 判断是否为文件夹
                        deleteAllFiles(f);
                        f.delete();
                    } else {
                        if (f.exists()) { // 判断是否存在
                            f.delete();
                        }
                    }
                } catch (Exception e) {

                }
            }
    }

    /**
     * 设置语音播放监听
     */
    public void setPlayListener(onPlayListener listener) {
        // The outgoing listener receives onStop before it is replaced.
        if (null != mPlayListener) {
            mPlayListener.onStop();
        }
        mPlayListener = listener;
    }

    @Nullable
    public onPlayListener getPlayListener() {
        return mPlayListener;
    }
}
