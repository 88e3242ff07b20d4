/*
 * Stand-in for the Ximalaya open SDK's XmPlayerManager (the Ximalaya open SDK is not on Maven
 * Central): plays a list of tracks through Android's MediaPlayer, from each track's play URL,
 * moving on at the end of a track as the play mode says, and tells its listeners about it. A list
 * handed again (reset, then played at the track already loaded, as a page of tracks is added)
 * leaves that track where it is, playing or paused.
 */
package com.ximalaya.ting.android.opensdk.player;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.service.IXmPlayerStatusListener;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayListControl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class XmPlayerManager {
	private static XmPlayerManager instance;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<IXmPlayerStatusListener> listeners = new ArrayList<>();
	private final List<Track> playList = new ArrayList<>();
	private final Random random = new Random();
	private XmPlayListControl.PlayMode playMode = XmPlayListControl.PlayMode.PLAY_MODEL_LIST;
	private MediaPlayer mediaPlayer;
	private int currentIndex = -1;
	/** the track loaded in the media player, or null */
	private Track sound;
	private boolean prepared;
	private boolean playing;

	private final Runnable progress = new Runnable() {
		@Override
		public void run() {
			if (playing) {
				for (IXmPlayerStatusListener listener : new ArrayList<>(listeners)) {
					listener.onPlayProgress(getPlayCurrPositon(), getDuration());
				}
				handler.postDelayed(this, 1000);
			}
		}
	};

	/**
	 * The context is ignored here, and init only builds a MediaPlayer in the app's own process;
	 * the SDK's manager uses the context to connect to its separate player service.
	 */
	public static synchronized XmPlayerManager getInstance(Context context) {
		if (instance == null) {
			instance = new XmPlayerManager();
		}
		return instance;
	}

	public void init() {
		if (mediaPlayer != null) {
			return;
		}
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				prepared = true;
				start();
			}
		});
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				playing = false;
				for (IXmPlayerStatusListener listener : new ArrayList<>(listeners)) {
					listener.onSoundPlayComplete();
				}
				if (playMode != XmPlayListControl.PlayMode.PLAY_MODEL_LIST || hasNextSound()) {
					playNext();
				}
			}
		});
		mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				stop();
				return true;
			}
		});
	}

	public void addPlayerStatusListener(IXmPlayerStatusListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void setPlayList(List<Track> tracks, int index) {
		if (tracks != playList) {
			playList.clear();
			playList.addAll(tracks);
		}
		currentIndex = index;
	}

	public void playList(List<Track> tracks, int index) {
		boolean loaded = sound != null && index >= 0 && index < tracks.size() && sound.getDataId() == tracks.get(index).getDataId()
				&& String.valueOf(sound.getPlayUrl64()).equals(tracks.get(index).getPlayUrl64());
		setPlayList(tracks, index);
		if (!loaded) {
			play(index);
		}
	}

	public List<Track> getPlayList() {
		return playList;
	}

	public int getPlayListSize() {
		return playList.size();
	}

	public int getCurrentIndex() {
		return currentIndex;
	}

	public void play() {
		if (prepared && !playing) {
			start();
		} else if (!playing) {
			play(currentIndex < 0 ? 0 : currentIndex);
		}
	}

	public void play(int index) {
		if (index < 0 || index >= playList.size()) {
			return;
		}
		init();
		stop();
		currentIndex = index;
		sound = playList.get(index);
		try {
			mediaPlayer.reset();
			mediaPlayer.setDataSource(playList.get(index).getPlayUrl64());
			mediaPlayer.prepareAsync();
		} catch (IOException | RuntimeException e) {
			stop();
		}
	}

	public void pause() {
		if (playing) {
			mediaPlayer.pause();
			playing = false;
			for (IXmPlayerStatusListener listener : new ArrayList<>(listeners)) {
				listener.onPlayPause();
			}
		}
	}

	public boolean isPlaying() {
		return playing;
	}

	public boolean hasNextSound() {
		return currentIndex + 1 < playList.size();
	}

	public boolean hasPreSound() {
		return currentIndex > 0 && currentIndex - 1 < playList.size();
	}

	public void playNext() {
		if (playList.isEmpty()) {
			return;
		}
		if (playMode == XmPlayListControl.PlayMode.PLAY_MODEL_RANDOM) {
			play(random.nextInt(playList.size()));
		} else if (hasNextSound()) {
			play(currentIndex + 1);
		} else if (playMode == XmPlayListControl.PlayMode.PLAY_MODEL_LIST_LOOP) {
			play(0);
		}
	}

	public void playPre() {
		if (hasPreSound()) {
			play(currentIndex - 1);
		} else if (playMode == XmPlayListControl.PlayMode.PLAY_MODEL_LIST_LOOP && !playList.isEmpty()) {
			play(playList.size() - 1);
		}
	}

	public int getDuration() {
		return prepared ? mediaPlayer.getDuration() : 0;
	}

	public int getPlayCurrPositon() {
		return prepared ? mediaPlayer.getCurrentPosition() : 0;
	}

	public void seekTo(int position) {
		if (prepared) {
			mediaPlayer.seekTo(position);
		}
	}

	public void setPlayMode(XmPlayListControl.PlayMode mode) {
		playMode = mode;
	}

	public XmPlayListControl.PlayMode getPlayMode() {
		return playMode;
	}

	public void resetPlayList() {
		playList.clear();
		currentIndex = -1;
	}

	public void release() {
		stop();
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	private void start() {
		mediaPlayer.start();
		playing = true;
		for (IXmPlayerStatusListener listener : new ArrayList<>(listeners)) {
			listener.onPlayStart();
		}
		handler.removeCallbacks(progress);
		handler.post(progress);
	}

	private void stop() {
		boolean wasActive = playing || prepared;
		sound = null;
		playing = false;
		prepared = false;
		handler.removeCallbacks(progress);
		if (mediaPlayer != null && wasActive) {
			mediaPlayer.reset();
			for (IXmPlayerStatusListener listener : new ArrayList<>(listeners)) {
				listener.onPlayStop();
			}
		}
	}
}
