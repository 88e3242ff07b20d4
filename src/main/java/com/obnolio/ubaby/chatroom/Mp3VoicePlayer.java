/*
 * Plays one MP3 voice clip at a time through a single shared MediaPlayer and caches remote clips
 * under baseDir. It follows the same request flow as the AMR player: playVoiceWithSwitch tracks
 * the id, and playFromUrl plays a local path, a cached copy, or records the url and downloads it.
 * Downloads go through ApiClient with a FileDownloadCallback that targets getVoiceDir and the
 * built file name. On success, the clip is played only if its url is still currentUrl. stopPlayer,
 * handleError and release reset the shared state; the listener has no loading callback.
 */
package com.obnolio.ubaby.chatroom;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;

import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.api.FileDownloadCallback;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.util.MiscUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Call;

public class Mp3VoicePlayer implements MediaPlayer.OnCompletionListener {

    private MediaPlayer player;

    private AtomicBoolean playing = new AtomicBoolean(false);

    private Mp3PlaybackListener listener;

    /**
     * 当前播放的资源地址
     */
    private String currentUrl = "";

    private Handler handler = new Handler();

    /**
     * Root of the cache; each cacheSubdir gets its own folder named by hashHex, and findLocalFile
     * and getVoiceDir build the same path.
     */
    final String baseDir = Environment.getExternalStorageDirectory() + "/hym" + "/download/voice";

    /**
     * 当前播放语音的id
     */
    private long currentId = 0;

    private ExecutorService executor;

    // 正在下载中的资源地址
    private final Set<String> downloadingUrls = new HashSet<>();

    // 添加子目录地址，获取区分
    private String cacheSubdir;

    private static Mp3VoicePlayer instance;

    private Mp3VoicePlayer() {
    }

    public static Mp3VoicePlayer getInstance() {
        if (null == instance) {
            synchronized (AmrVoicePlayer.class) {
                if (null == instance) {
                    instance = new Mp3VoicePlayer();
                }
            }

        }
        return instance;
    }

    /**
     * The first call builds the player, sends errors to handleError and selects the music stream;
     * later calls stop and reset it so a new source can be set.
     */
    private void initPlayer() {
        if (null == player) {
            player = new MediaPlayer();
            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {

                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    instance.handleError(what, extra);
                    return false;
                }
            });
            AudioManager audioManager = (AudioManager) ApplicationManager.getContext().getSystemService(Context.AUDIO_SERVICE);
            audioManager.setMode(AudioManager.MODE_NORMAL);
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        } else {
            player.stop();
            player.reset();
        }
    }

    public void playVoice(String url, long id) {
        playVoiceWithSwitch(url, id, false);
    }

    /**
     * 播放指定id的语音，若正在播放新的语音，则取消正在播放的语音 一个页面避免同一时刻播放的语音
     */
    public void playVoiceWithSwitch(String url, long id, boolean ifDownloadInbackgroundToSwitch) {
        if (0 == this.currentId) {
            this.currentId = id;
            playFromUrl(url);
        } else if (this.currentId != id) {
            // With the flag set while a clip plays, the new url is only fetched into the cache and
            // currentId is unchanged; otherwise the current clip is stopped first.
            if (ifDownloadInbackgroundToSwitch) {
                if (isPlaying()) {
                    File file = findLocalFile(url);
                    if (file == null) {//本地没有找到，该文件 下载到本地
                        download(url);
                    }
                    return;
                }
            } else {
                stopPlayer();
            }
            this.currentId = id;
            playFromUrl(url);
        } else {
            if (isPlaying()) {
            }
        }
    }

    /**
     * An empty url does nothing. createLocalFile returns null when the target already exists or no
     * name can be built. On success the downloaded file is played while its url is current.
     */
    private void download(final String url) {
        // The set entry blocks a second concurrent download of the same url until one of the
        // callbacks removes it.
        if (TextUtils.isEmpty(url) || !downloadingUrls.add(url)) {
            return;
        }

        // Creates an empty placeholder at the cache path. Its result is used only to remove that
        // placeholder when the download reports success with no file.
        final File localFile = createLocalFile(url);


        final String fileName = buildFileName(url);

        ApiClient.getInstance().sendCallback(url, new FileDownloadCallback(getVoiceDir(), fileName) {
            @Override
            public void onError(Call call, Exception e, int id) {
                // Removes the entry before deleting, then deletes the file at the same directory
                // and name the download targeted, so no partial clip is left for findLocalFile.
                downloadingUrls.remove(url);
                new File(getVoiceDir(), fileName).delete();
                if (TextUtils.equals(url, currentUrl)) {
                    handleError(0, 0);
                }
            }

            @Override
            public void onSuccess(File response, int id) {
                // Clearing the entry first lets findLocalFile see the finished file on later
                // requests, even when this url is no longer current and is not played.
                downloadingUrls.remove(url);
                if (response != null) {
                    if (TextUtils.equals(url, currentUrl)) {
                        startPlayback(response.getAbsolutePath());
                    }
                } else {
                    if (localFile != null) {
                        localFile.delete();
                    }

                }
            }
        });


    }


    public void playFromUrl(final String url) {
        if (!isRemoteUrl(url)) {
            playFile(url);
        }
        // For a local path, playFile has already set currentUrl to url, so this block runs only if
        // that playback did not start.
        if (!currentUrl.equals(url) || !isPlaying()) {
            File file = findLocalFile(url);
            if (null != file) {
                playFile(file.getAbsolutePath());
            } else {
                currentUrl = url;
                if (null == executor) {
                    executor = Executors.newCachedThreadPool();
                }

                download(url);

            }
        }
    }


    public void playFile(String url) {
        currentUrl = url;
        startPlayback(url);
    }

    private boolean isRemoteUrl(String url) {
        return url.contains("http://") || url.contains("https://");
    }

    /**
     * 包含名称 创建新的缓冲。
     *
     * @return 创建好的本地文件
     */
    private File createLocalFile(String url) {
        File file = null;
        String fileName = buildFileName(url);
        if (!TextUtils.isEmpty(fileName)) {
            File dir = new File(baseDir + File.separator + MiscUtils.hashHex(cacheSubdir));
            if (dir.exists() || dir.mkdirs()) {
                File targetFile = new File(dir.getAbsolutePath() + File.separator + fileName);
                try {
                    if (!targetFile.exists()) {
                        file = targetFile.createNewFile() ? targetFile : null;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    handleError(0, 0);
                }
            }

        }
        return file;
    }

    /**
     * 查找本地缓冲的文件
     */
    private File findLocalFile(String url) {
        File file = null;
        // A url still downloading counts as missing, so a partial file is not handed to the player
        // from here.
        if (downloadingUrls.contains(url)) {
            return null;
        }
        String fileName = buildFileName(url);
        if (!TextUtils.isEmpty(fileName)) {
            file = new File(baseDir + File.separator + MiscUtils.hashHex(cacheSubdir) + File.separator
                    + fileName);
            if (!file.exists()) {
                file = null;
            }
        }
        return file;
    }

    private String buildFileName(String url) {
        String fileName = "";
        int lastIndexUrl = url.lastIndexOf("/");
        int lastIndexMp3 = url.lastIndexOf(".mp3");
        if (lastIndexUrl > 0 && lastIndexMp3 > 0) {
            fileName = url.substring(lastIndexUrl + 1, lastIndexMp3) + ".data";
        }
        return fileName;
    }

    /**
     * Must match the directory that createLocalFile and findLocalFile use, since the download
     * callback writes and deletes here.
     */
    private String getVoiceDir() {
        return (baseDir + File.separator + MiscUtils.hashHex(cacheSubdir));
    }

    private void startPlayback(String url) {
        File file = new File(url);
        // A missing file is ignored with no callback. prepare runs synchronously, and playing is
        // set only after start returns.
        if (file.exists()) {
            initPlayer();
            try {
                player.setDataSource(url);
                player.prepare();
                player.setOnCompletionListener(Mp3VoicePlayer.this);
                player.seekTo(0);
                player.start();
                this.playing.set(true);
                if (null != listener) {
                    listener.onStart(currentId);
                }
            } catch (Exception e) {
                handleError(1, 1);
            }
        }
    }

    /**
     * 释放资源
     */
    public void release() {
        stopPlayer();
        if (null != listener) {
            listener.onStop();
        }
        currentId = 0;
        listener = null;
    }

    public boolean isPlaying() {
        return playing.get();
    }

    private void stopPlayer() {
        playing.set(false);
        // Clearing currentUrl keeps any pending download from starting playback when it finishes.
        currentUrl = "";
        if (null != player) {
            player.stop();
            player.release();
            player = null;
        }
    }

    /**
     * what and extra are not used. The listener gets onError and is then dropped.
     */
    private void handleError(int what, int extra) {
        stopPlayer();
        if (null != listener) {
            listener.onError();
        }
        currentId = 0;
        listener = null;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        release();
    }

    /**
     * 与调用该方法的地址关联，防止相同语音地址语音播放时区分混读。
     *
     * @param cacheSubdir 缓冲识别子目录名称 {@link Mp3VoicePlayer#cacheSubdir}
     */
    public void setCacheSubdir(String cacheSubdir) {
        this.cacheSubdir = cacheSubdir;
    }

    /**
     * 声音播放监听
     *
     * @param listener 监听回调
     */
    public void setListener(Mp3PlaybackListener listener) {
        // A listener that is being replaced first gets onStop, including when the same listener is
        // passed again.
        if (null != this.listener) {
            this.listener.onStop();
        }
        this.listener = listener;
    }

    /**
     * onStart carries the current id and comes from startPlayback; onStop comes from release and
     * setListener.
     */
    public interface Mp3PlaybackListener {
        void onStart(long id);

        void onStop();

        void onError();
    }
}
