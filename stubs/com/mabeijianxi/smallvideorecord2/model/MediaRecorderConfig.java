/*
 * Stand-in for small-video-record2's MediaRecorderConfig (small-video-record2 is not on Maven Central): the size, length, frame
 * rate and bit rate a recording is made with.
 */
package com.mabeijianxi.smallvideorecord2.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Holds the size, length, frame rate and bit rate for a recording. writeToParcel and
 * createFromParcel must keep one field order, with booleans sent as 1 or 0. A new Buidler starts
 * at 20 and 8 fps, 10000 and 1500 ms, bit rate 580000 and a thumbnail at second 1. Width, height,
 * fullScreen and goHome start at zero or false, and minFrameRate and goHome have no setter.
 */
public class MediaRecorderConfig implements Parcelable {
	private boolean fullScreen;
	private int smallVideoWidth;
	private int smallVideoHeight;
	private int recordTimeMax;
	private int recordTimeMin;
	private int maxFrameRate;
	private int minFrameRate;
	private int videoBitrate;
	private int captureThumbnailsTime;
	private boolean goHome;

	private MediaRecorderConfig() {
	}

	public boolean getFullScreen() {
		return fullScreen;
	}

	public int getSmallVideoWidth() {
		return smallVideoWidth;
	}

	public int getSmallVideoHeight() {
		return smallVideoHeight;
	}

	public int getRecordTimeMax() {
		return recordTimeMax;
	}

	public int getRecordTimeMin() {
		return recordTimeMin;
	}

	public int getMaxFrameRate() {
		return maxFrameRate;
	}

	public int getMinFrameRate() {
		return minFrameRate;
	}

	public int getVideoBitrate() {
		return videoBitrate;
	}

	public int getCaptureThumbnailsTime() {
		return captureThumbnailsTime;
	}

	public boolean isGO_HOME() {
		return goHome;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(fullScreen ? 1 : 0);
		dest.writeInt(smallVideoWidth);
		dest.writeInt(smallVideoHeight);
		dest.writeInt(recordTimeMax);
		dest.writeInt(recordTimeMin);
		dest.writeInt(maxFrameRate);
		dest.writeInt(minFrameRate);
		dest.writeInt(videoBitrate);
		dest.writeInt(captureThumbnailsTime);
		dest.writeInt(goHome ? 1 : 0);
	}

	public static final Creator<MediaRecorderConfig> CREATOR = new Creator<MediaRecorderConfig>() {
		@Override
		public MediaRecorderConfig createFromParcel(Parcel in) {
			MediaRecorderConfig config = new MediaRecorderConfig();
			config.fullScreen = in.readInt() == 1;
			config.smallVideoWidth = in.readInt();
			config.smallVideoHeight = in.readInt();
			config.recordTimeMax = in.readInt();
			config.recordTimeMin = in.readInt();
			config.maxFrameRate = in.readInt();
			config.minFrameRate = in.readInt();
			config.videoBitrate = in.readInt();
			config.captureThumbnailsTime = in.readInt();
			config.goHome = in.readInt() == 1;
			return config;
		}

		@Override
		public MediaRecorderConfig[] newArray(int size) {
			return new MediaRecorderConfig[size];
		}
	};

	public static class Buidler {
		private final MediaRecorderConfig config = new MediaRecorderConfig();

		public Buidler() {
			config.maxFrameRate = 20;
			config.minFrameRate = 8;
			config.recordTimeMax = 10000;
			config.recordTimeMin = 1500;
			config.videoBitrate = 580000;
			config.captureThumbnailsTime = 1;
		}

		public Buidler fullScreen(boolean fullScreen) {
			config.fullScreen = fullScreen;
			return this;
		}

		public Buidler smallVideoWidth(int width) {
			config.smallVideoWidth = width;
			return this;
		}

		public Buidler smallVideoHeight(int height) {
			config.smallVideoHeight = height;
			return this;
		}

		public Buidler recordTimeMax(int max) {
			config.recordTimeMax = max;
			return this;
		}

		public Buidler recordTimeMin(int min) {
			config.recordTimeMin = min;
			return this;
		}

		public Buidler maxFrameRate(int rate) {
			config.maxFrameRate = rate;
			return this;
		}

		public Buidler videoBitrate(int bitrate) {
			config.videoBitrate = bitrate;
			return this;
		}

		public Buidler captureThumbnailsTime(int seconds) {
			config.captureThumbnailsTime = seconds;
			return this;
		}

		public MediaRecorderConfig build() {
			return config;
		}
	}
}
