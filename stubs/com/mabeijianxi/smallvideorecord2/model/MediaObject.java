/*
 * Stand-in for small-video-record2's MediaObject (small-video-record2 is not on Maven Central; names as the app calls them): one recording, kept as the parts
 * (clips) recorded between presses, in its own folder.
 */
package com.mabeijianxi.smallvideorecord2.model;

import com.mabeijianxi.smallvideorecord2.d_2;

import java.io.File;
import java.io.Serializable;
import java.util.LinkedList;

public class MediaObject implements Serializable {
	private final String key;
	private final String outputDirectory;
	private final LinkedList<MediaPart> mediaParts = new LinkedList<>();

	public MediaObject(String key, String outputDirectory) {
		this.key = key;
		this.outputDirectory = outputDirectory;
	}

	public String getOutputDirectory() {
		return outputDirectory;
	}

	/** The recording joined into one video. */
	public String getOutputTempTranscodingVideoPath() {
		return outputDirectory + File.separator + key + ".mp4";
	}

	public String getOutputVideoThumbPath() {
		return outputDirectory + File.separator + key + ".jpg";
	}

	public LinkedList<MediaPart> getMedaParts() {
		return mediaParts;
	}

	public MediaPart getCurrentPart() {
		return mediaParts.isEmpty() ? null : mediaParts.getLast();
	}

	/** Starts a new part, recorded with the given camera. */
	public MediaPart buildMediaPart(int cameraId) {
		MediaPart part = new MediaPart();
		part.index = mediaParts.size();
		part.cameraId = cameraId;
		part.mediaPath = outputDirectory + File.separator + key + "_" + part.index + ".mp4";
		part.startTime = System.currentTimeMillis();
		part.recording = true;
		mediaParts.add(part);
		return part;
	}

	public void removePart(MediaPart part, boolean deleteFile) {
		if (part != null && mediaParts.remove(part) && deleteFile) {
			new File(part.mediaPath).delete();
		}
	}

	/** The recorded time in milliseconds, the part being recorded counted up to now. */
	public int getDuration() {
		int duration = 0;
		for (MediaPart part : mediaParts) {
			duration += part.getDuration();
		}
		return duration;
	}

	/** Deletes the recording's folder. */
	public void delete() {
		mediaParts.clear();
		d_2.a(outputDirectory);
	}

	public static class MediaPart implements Serializable {
		public int index;
		public int cameraId;
		public String mediaPath;
		public long startTime;
		public long endTime;
		public boolean recording;
		public boolean remove;

		public int getDuration() {
			return (int) ((recording ? System.currentTimeMillis() : endTime) - startTime);
		}
	}
}
