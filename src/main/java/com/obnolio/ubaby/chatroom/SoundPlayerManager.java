/*
 * Plays chat voice messages one at a time through a single MediaPlayer owned by this singleton and
 * created lazily. playMsg chooses by message id whether to start, switch to, or only prefetch a
 * voice. Remote addresses are cached as files in a directory derived from the value given to
 * setUniquePath. They are downloaded on a cached thread pool, and the result is posted back
 * through mHandler. currentMessageId, mUrl and isPlaying are shared state that onStop, stopPlay
 * and onError reset. The listener is told onLoad, onStart, onStop and onError as these steps
 * happen.
 */
package com.obnolio.ubaby.chatroom;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.util.Misc;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public class SoundPlayerManager implements IVoicePlay
		, MediaPlayer.OnCompletionListener {
	/**
	 * Set to true only after start() succeeds in play, and cleared by onStop.
	 */
	private AtomicBoolean isPlaying = new AtomicBoolean(false);
	private String mUrl = "";
	private ExecutorService mThreadPool;
	private Handler mHandler = new Handler();
	final String filedir = Environment.getExternalStorageDirectory() + "/hym_download_voice";
	private MediaPlayer mMediaPlayer;
	private onPlayListener mPlayListener;
	private String unique;
	//当前正在播放的消息
	private long currentMessageId = 0;
	// 正在下载中的资源地址
	private final Set<String> downloadingUrls = Collections.synchronizedSet(new HashSet<String>());
	
	private static SoundPlayerManager INSTANCE;
	
	private SoundPlayerManager() {
	
	}
	
	/**
	 * The first call creates the instance under the class lock, and later calls return that same
	 * object.
	 */
	public static SoundPlayerManager getInstance() {
		if (INSTANCE == null) {
			synchronized (SoundPlayerManager.class){
				if (INSTANCE == null) {
					INSTANCE = new SoundPlayerManager();
				}
			}
		}
		return INSTANCE;
	}
	
	/**
	 * An existing player is stopped and reset back to idle so setDataSource can be called again.
	 * Otherwise a new one is built with errors routed to onError, normal audio mode and the music
	 * stream. Returning false from onError lets MediaPlayer also fire its completion listener.
	 */
	private void prepare() {
		if (mMediaPlayer == null) {
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					INSTANCE.onError(what, extra);
					return false;
				}
			});
			AudioManager audiomanage = (AudioManager) ApplicationManager.getContext().getSystemService(Context.AUDIO_SERVICE);
			audiomanage.setMode(AudioManager.MODE_NORMAL);
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		} else {
			mMediaPlayer.stop();
			mMediaPlayer.reset();
		}
	}
	
	public void playMsg(String voiceUrl, long messageId) {
		playMsg(voiceUrl, messageId, false);
	}
	
	/**
	 * Example: current id 5, call with id 7. If goOn is true and a voice is playing, 7 is only
	 * prefetched and the current id stays 5. Otherwise the current voice is stopped (when goOn is
	 * false), the id becomes 7 and 7 plays. A repeated id never restarts playback.
	 */
	public void playMsg(String voiceUrl, long messageId, boolean goOn){
		if (0 == currentMessageId) {
			currentMessageId = messageId;
			playMsg(voiceUrl);
		} else if (currentMessageId != messageId) {
			if (goOn) {
				if (isPlaying()) {
					File file = hasFile(voiceUrl);
					if (null == file) {
						if (mThreadPool == null) {
							mThreadPool = Executors.newCachedThreadPool();
						}
						downloadVoice(voiceUrl);
					}
					return;
				}
			} else {
				onStop();
			}
			currentMessageId = messageId;
			playMsg(voiceUrl);
		} else if (isPlaying()) {
			return;
		}
	}
	
	/**
	 * onLoad fires before the duplicate check, so a request for a URL already in flight still
	 * notifies the listener. Set.add returns false for such a URL, which keeps it to one download
	 * at a time.
	 */
	private void downloadVoice(final String voiceUrl) {
		if (mPlayListener != null) {
			mPlayListener.onLoad();
		}
		if (!downloadingUrls.add(voiceUrl)) {
			return;
		}
		if (mThreadPool == null) {
			mThreadPool = Executors.newCachedThreadPool();
		}
		
		
		mThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				String temp = voiceUrl;
				if (TextUtils.isEmpty(temp))
					return;
				// getFile returns null when no name can be derived, when the directory can't be
				// made, or when the file already exists, so a cached file is never overwritten.
				final File file = getFile(temp);
				if (null == file) {
					downloadingUrls.remove(voiceUrl);
					return;
				}
				InputStream is = null;
				FileOutputStream outStream = null;
				try {
					URL url = new URL(voiceUrl);
					final URLConnection conn = url.openConnection();
					is = conn.getInputStream();
					outStream = new FileOutputStream(file);
					// Copies the response in 1 KB chunks into the cache file.
					byte[] buf = new byte[1024];
					while (true) {
						int numread = is.read(buf);
						if (numread == -1)
							break;
						if (!temp.equals(voiceUrl))
							break;
						outStream.write(buf, 0, numread);
					}
					outStream.flush();
					if (temp.equals(voiceUrl)) {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								// Playback is posted through mHandler, so MediaPlayer runs on the
								// looper of the thread that first created the singleton, not on
								// the download thread. A download that is no longer the current
								// voice only stays in the cache.
								if (voiceUrl.equals(mUrl)) {
									play(file.getAbsolutePath());
								}
							}
						});
					} else {
						// Removing the file here and on failure stops hasFile from later treating
						// a partial file as cached.
						file.delete();
					}
				} catch (IOException e) {
					e.printStackTrace();
					file.delete();
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							// The error is reported only if this URL is still the one requested; a
							// superseded download fails silently.
							if (voiceUrl.equals(mUrl)) {
								onError(0, 0);
							}
						}
					});
				} finally {
					// Cleared in finally on every path, so hasFile can see the file again and a
					// failed URL can be retried.
					downloadingUrls.remove(voiceUrl);
					if (null != is) {
						try {
							is.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (null != outStream) {
						try {
							outStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		});
	}
	
    @Override
    public void playMsg(String voiceUrl) {
        // Any address without an http or https scheme is played as a local path.
        if(! isUrl(voiceUrl)){
            playLocalMsg(voiceUrl);
        }
        if (mUrl.equals(voiceUrl) && isPlaying()) {
            return;
        }
        File file = hasFile(voiceUrl);
        if (null != file) {
            playLocalMsg(file.getAbsolutePath());
        } else {
            // mUrl records the pending address, so the download's completion plays only if no
            // later call or stop has changed it.
            mUrl = voiceUrl;
            if (mThreadPool == null) {
                mThreadPool = Executors.newCachedThreadPool();
            }
            downloadVoice(voiceUrl);
        }
    }

    @Override
    public void playLocalMsg(String localPath) {
        mUrl = localPath;
        play(localPath);
    }
	
	private boolean isUrl(String url) {
		return (url.contains("http://") || url.contains("https://")  );
	}

	/**
	 * Builds external storage /21/md5(unique)/name. hasFile builds the same path, so the two must
	 * stay in step.
	 */
	private File getFile(String address) {
		String fileName = getFileName(address);
		if (TextUtils.isEmpty(fileName))
			return null;
		File tmpFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/21" + File.separator + Misc.md5s(unique));
		if (!tmpFile.exists()) {
			if (!tmpFile.mkdirs()) {
				return null;
			}
		}
		File file = new File(tmpFile.getAbsolutePath() + File.separator + fileName);
		try {
			if (!file.exists()) {
				if (!file.createNewFile()) {
					return null;
				}
			} else {
				return null;
			}
		} catch (IOException e) {
			e.printStackTrace();
			onError(0, 0);
			return null;
		}
		return file;
	}
	
	/**
	 * While the URL is downloading this returns null, so a half-written file is never played. The
	 * caller then reaches downloadVoice, which drops the duplicate.
	 */
	private File hasFile(String address) {
		if (downloadingUrls.contains(address)) {
			return null;
		}
		String fileName = getFileName(address);
		if (TextUtils.isEmpty(fileName))
			return null;
		File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/21" + File.separator +
				Misc.md5s(unique) + File.separator + fileName);
		if (file.exists()) {
			return file;
		} else {
			return null;
		}
	}
	
	/**
	 * Example: ".../voice/x123.amr" gives "x123.data". Without ".amr", or with its only slash at
	 * index 0, the result is "" and the voice is not cached.
	 */
	private String getFileName(String address) {
		int begin = address.lastIndexOf("/");
		int end = address.lastIndexOf(".amr");
		if (begin > 0 && end > 0) {
			return address.substring(begin + 1, end) + ".data";
		} else {
			return "";
		}
	}
	
	
	/**
	 * A missing file returns silently. Any exception from setDataSource, prepare or start goes to
	 * onError(1, 1). The completion listener is set on each call because prepare may have created
	 * a new player.
	 */
	private void play(String filePath) {
		File file = new File(filePath);
		if (!file.exists()) {
			return;
		}
		prepare();
		try {
			mMediaPlayer.setDataSource(filePath);
			mMediaPlayer.prepare();
			mMediaPlayer.setOnCompletionListener(this);
			mMediaPlayer.seekTo(0);
			mMediaPlayer.start();
			isPlaying.set(true);
			if (mPlayListener != null) {
				mPlayListener.onStart(currentMessageId);
			}
		} catch (Exception e) {
			onError(1, 1);
		}
	}
	
	/**
	 * Unlike justStop, this also notifies the listener, forgets it and clears currentMessageId.
	 */
	@Override
	public void stopPlay() {
		onStop();
		if (mPlayListener != null) {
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
		onStop();
	}
	
	/**
	 * Releases the player, so the next prepare builds a new one.
	 */
	private void onStop() {
		isPlaying.set(false);
		mUrl = "";
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}
	
	/**
	 * The listener is dropped after onError, so a later failure is not reported to it again.
	 */
	private void onError(int what, int extra) {
		onStop();
		if (null != mPlayListener) {
			mPlayListener.onError();
		}
		currentMessageId = 0;
		mPlayListener = null;
	}
	
	@Override
	public void onCompletion(MediaPlayer mp) {
		stopPlay();
	}
	
	/**
	 * shutdownNow interrupts running downloads, and setPlayListener(null) still sends onStop to
	 * the old listener.
	 */
	@Override
	public void release() {
		onStop();
		if (mThreadPool != null) {
			mThreadPool.shutdownNow();
			mThreadPool = null;
		}
		setPlayListener(null);
	}
	
	@Override
	public void setUniquePath(String unique) {
		this.unique = unique;
	}
	
    /**
     * Children are deleted before their directory because File.delete fails on a non-empty
     * directory. Failures are ignored.
     */
    public static void deleteAllFiles(File root) {
        if (root.exists() && root.isDirectory()) {
            File files[] = root.listFiles();
            if (files != null)
                for (File f : files) {
                    try {
                        if (f.isDirectory()) {
                            deleteAllFiles(f);
                            f.delete();
                        } else if (f.exists()) {
                            f.delete();
                        }
                    } catch (Exception e) {
                        
                    }
                }
        }
    }
    
	public interface onPlayListener {
		void onStop();
		
		void onLoad();
		
		void onError();
		
		void onStart(long id);
	}
	
	/**
	 * The outgoing listener gets onStop before it is replaced.
	 */
	public void setPlayListener(onPlayListener listener) {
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
