/*
 * Plays one voice clip at a time through a single shared MediaPlayer and caches remote AMR clips
 * on external storage before playing them. playVoice and playVoiceWithSwitch track the clip by id
 * and pass its url to playFromUrl. That method plays a local path directly, plays a cached copy
 * when one exists, or records the url as current and starts download. The download task writes the
 * file on an executor thread and posts back through the Handler, which plays the file only if its
 * url is still currentUrl. stopPlayer, handleError and release reset the shared state, and the
 * last two also drop the listener.
 */
package com.obnolio.ubaby.chatroom;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;

import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.util.MiscUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public class AmrVoicePlayer implements MediaPlayer.OnCompletionListener {

	private MediaPlayer player;

	private AtomicBoolean playing = new AtomicBoolean(false);

	private AmrPlaybackListener listener;

	/**
	 * 当前播放的资源地址
	 */
	private String currentUrl = "";

	/**
	 * Created in the constructor, so it is bound to the looper of the thread that first calls
	 * getInstance; download results are posted through it.
	 */
	private Handler handler = new Handler();

	final String baseDir = Environment.getExternalStorageDirectory() + "/hym_download_voice";

	/**
	 * 当前播放语音的id
	 */
	private long currentId = 0;

	private ExecutorService executor;

	// 正在下载中的资源地址
	private final Set<String> downloadingUrls = Collections.synchronizedSet(new HashSet<String>());

	// 添加子目录地址，获取区分
	private String cacheSubdir;

	private static AmrVoicePlayer instance;

	private AmrVoicePlayer() {
	}

	public static AmrVoicePlayer getInstance() {
		if (null == instance) {
			synchronized (AmrVoicePlayer.class) {
				if (null == instance) {
					instance = new AmrVoicePlayer();
				}
			}

		}
		return instance;
	}

	/**
	 * The first call builds the player, sends its errors to handleError and selects the music
	 * stream in normal audio mode. Later calls only stop and reset the existing player so a new
	 * data source can be set. After stopPlayer nulls the player, the next call builds a fresh one.
	 */
	private void initPlayer() {
		if (null == player) {
			player = new MediaPlayer();
			player.setOnErrorListener(new MediaPlayer.OnErrorListener() {

				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					instance.handleError(what, extra);
					// Returning false lets MediaPlayer go on to call its completion listener,
					// which runs release. By then handleError has already cleared the listener and
					// the player, so that second pass only resets fields.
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
	public void playVoiceWithSwitch(String url, long id,boolean ifDownloadInbackgroundToSwitch) {
		// An id of 0 means nothing is current, so the first request is taken as it is.
		if (0 == this.currentId) {
			this.currentId = id;
			playFromUrl(url);
		} else if (this.currentId != id) {
			// With the flag set and a clip playing, the current clip keeps going and the new url
			// is only fetched into the cache. currentId is left unchanged, so the new id does not
			// start. Without the flag the current clip is stopped first.
			if(ifDownloadInbackgroundToSwitch){
				if(isPlaying()){
					File file = findLocalFile(url);
					if (file == null) {//本地没有找到，该文件 下载到本地
						if (null == executor) {
							executor = Executors.newCachedThreadPool();
						}
						download(url);
					}
					return;
				}
			}else{
				stopPlayer();
			}
			this.currentId = id;
			playFromUrl(url);
		} else {
			// The same id requested again takes no action, whether or not it is playing.
			if (isPlaying()) {
			}
		}
	}

	/**
	 * onLoading fires before the duplicate check, so a repeated request for a url that is already
	 * downloading still reports loading but starts no second task. createLocalFile returns null
	 * when the target already exists; the task then fetches nothing and only clears the url from
	 * downloadingUrls.
	 */
	private void download(final String url) {
		if (null != listener) {
			listener.onLoading();
		}
		if (!downloadingUrls.add(url)) {
			return;
		}
		if (null == executor) {
			executor = Executors.newCachedThreadPool();
		}
		executor.execute(new Runnable() {

			@Override
			public void run() {
				String loadUrl = url;
				if (!TextUtils.isEmpty(loadUrl)) {
                    File file = createLocalFile(loadUrl);
                    if(file != null) {
                        InputStream input = null;
                        FileOutputStream fos = null;
                        try {
                            input = new URL(loadUrl).openConnection().getInputStream();
                            fos = new FileOutputStream(file);
                            byte[] buffer = new byte[1024];
                            int length = 0;
                            while ((length = input.read(buffer)) != -1) {
                                if (!loadUrl.equals(url)) {
                                    break;
                                }
                                fos.write(buffer, 0, length);
                            }
                            fos.flush();

                            if (loadUrl.equals(url)) {
                                // The currentUrl check drops the result when playback has moved
                                // on. For example, if A is still downloading when B is played,
                                // currentUrl is B or B's path, so A's file is only kept in the
                                // cache.
                                handler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        if (url.equals(currentUrl)) {
                                            startPlayback(file.getAbsolutePath());
                                        }
                                    }
                                });

                            } else {
                                file.delete();
                            }

                        } catch (IOException e) {
                            e.printStackTrace();
                            // The partial file is deleted so findLocalFile will not later treat it
                            // as a complete clip; the error is reported only while this url is
                            // still current.
                            file.delete();
                            handler.post(new Runnable() {

                                @Override
                                public void run() {
                                    if (url.equals(currentUrl)) {
                                        handleError(0, 0);
                                    }
                                }
                            });
                        } finally {
                            if (null != input) {
                                try {
                                    input.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            if (null != fos) {
                                try {
                                    fos.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
				// Reached after the copy finishes or fails with an IOException. Only then can
				// findLocalFile report the cached file, or a new download of this url start.
				downloadingUrls.remove(url);
			}
		});
	}

	public void playFromUrl(String url) {
		// A local path is played directly and the method does not return. When playback started,
		// currentUrl equals url and isPlaying is true, so the block below is skipped.
		if (!isRemoteUrl(url)) {
			playFile(url);
		}
		if (!currentUrl.equals(url) || !isPlaying()) {
			File file = findLocalFile(url);
			if (null != file) {
				playFile(file.getAbsolutePath());
			} else {
				// Set before the download starts so the finished task can see that its url is
				// still wanted.
				currentUrl = url;
				if (null == executor) {
					executor = Executors.newCachedThreadPool();
				}

				download(url);

			}
		}
	}

	/**
	 * @param path
	 *            file path to the play file
	 *
	 */
	public void playFile(String path) {
		currentUrl = path;
		startPlayback(path);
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
		// Returns a newly created empty file, or null when no name can be built, the directory
		// cannot be made, the file already exists, or creating it fails. It uses the same
		// directory that findLocalFile checks.
		File file = null;
		String fileName = buildFileName(url);
		if (!TextUtils.isEmpty(fileName)) {
			File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
					+ "/21" + File.separator + MiscUtils.hashHex(cacheSubdir));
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
		// A url that is still downloading counts as missing, so a partly written file is not
		// handed to the player from here.
		if (downloadingUrls.contains(url)) {
			return null;
		}
		String fileName = buildFileName(url);
		if (!TextUtils.isEmpty(fileName)) {
			file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/21" + File.separator
					+ MiscUtils.hashHex(cacheSubdir) + File.separator + fileName);
			if (!file.exists()) {
				file = null;
			}
		}
		return file;
	}

	private String buildFileName(String url) {
		String fileName = "";
		int lastIndexUrl = url.lastIndexOf("/");
		int lastIndexAmr = url.lastIndexOf(".amr");
		if (lastIndexUrl > 0 && lastIndexAmr > 0) {
			fileName = url.substring(lastIndexUrl + 1, lastIndexAmr) + ".data";
		}
		return fileName;
	}

	private void startPlayback(String url) {
		File file = new File(url);
		// A missing file is ignored with no callback. Otherwise prepare runs synchronously on the
		// calling thread. Any failure from setting the source through starting goes to
		// handleError, and playing is set only after start returns.
		if (file.exists()) {
			initPlayer();
			try {
				player.setDataSource(url);
				player.prepare();
				player.setOnCompletionListener(AmrVoicePlayer.this);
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
		// The MediaPlayer is released and dropped rather than reset, so the next initPlayer builds
		// a new one. Clearing currentUrl also keeps pending downloads from starting playback when
		// they finish.
		playing.set(false);
		currentUrl = "";
		if (null != player) {
			player.stop();
			player.release();
			player = null;
		}
	}

	private void handleError(int what, int extra) {
		// The listener gets onError and is then dropped, so later events from this voice reach no
		// one.
		stopPlayer();
		if (null != listener) {
			listener.onError();
		}
		currentId = 0;
		listener = null;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// A clip that ends normally is reported to the listener as onStop.
		release();
	}

	/**
	 * 与调用该方法的地址关联，防止相同语音地址语音播放时区分混读。
	 * 
	 * @param cacheSubdir
	 *            缓冲识别子目录名称 {@link AmrVoicePlayer#cacheSubdir}
	 */
	public void setCacheSubdir(String cacheSubdir) {
		this.cacheSubdir = cacheSubdir;
	}

	/**
	 * 声音播放监听
	 * 
	 * @param listener
	 *            监听回调
	 */
	public void setListener(AmrPlaybackListener listener) {
		// A listener that is being replaced first gets onStop so whatever it drives can reset.
		// Passing the same listener again also triggers that onStop.
		if (null == this.listener) {
			this.listener = listener;
		} else {
			this.listener.onStop();
			this.listener = listener;
		}
	}

	public interface AmrPlaybackListener {
		public void onLoading();

		public void onStart(long id);

		public void onStop();

		public void onError();
	}

}
