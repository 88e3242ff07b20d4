/*
 * Stand-in for small-video-record2's recorder (small-video-record2 is not on Maven Central; names
 * as the app calls them). It previews and records with Android's Camera and MediaRecorder, one
 * MP4 file per part, and at the end joins the kept parts into the recording's one video with
 * MediaExtractor and MediaMuxer.
 */
package com.mabeijianxi.smallvideorecord2;

import android.hardware.Camera;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import com.mabeijianxi.smallvideorecord2.model.MediaObject;

import java.io.File;
import java.nio.ByteBuffer;

public abstract class g {
	/** Full-screen recording. */
	public static boolean a;
	/** Video height and width. */
	public static int b = 480;
	public static int c = 480;
	/** Highest and lowest frame rate. */
	public static int d = 20;
	public static int e = 8;
	/** Second of the video the thumbnail is taken at. */
	public static int f = 1;
	/** Video bit rate. */
	public static int r = 580000;
	/** Long side of the camera preview. */
	public static int s = 640;

	/** Errors: what went wrong, with a number or a message. */
	public interface a_2 {
		void a(int what, int extra);

		void a(int what, String message);
	}

	/** Joining the parts: started, done, failed. */
	public interface b_2 {
		void a();

		void b();

		void c();
	}

	/** The preview is ready. */
	public interface c_2 {
		void d();
	}

	/** The camera in use. */
	public int q = Camera.CameraInfo.CAMERA_FACING_BACK;

	protected Camera camera;
	protected MediaObject mediaObject;
	private final Handler main = new Handler(Looper.getMainLooper());
	private SurfaceHolder holder;
	private MediaRecorder mediaRecorder;
	private a_2 errorListener;
	private b_2 encodeListener;
	private c_2 preparedListener;

	public void a(a_2 listener) {
		errorListener = listener;
	}

	public void a(b_2 listener) {
		encodeListener = listener;
	}

	public void a(c_2 listener) {
		preparedListener = listener;
	}

	public void a(SurfaceHolder holder) {
		this.holder = holder;
	}

	/** Starts a recording kept in the given folder. */
	public MediaObject a(String key, String path) {
		new File(path).mkdirs();
		mediaObject = new MediaObject(key, path);
		return mediaObject;
	}

	/** Whether there is a front camera to switch to. */
	public static boolean c() {
		return Camera.getNumberOfCameras() > 1;
	}

	/** Opens the camera and starts the preview. */
	public void f() {
		try {
			if (camera == null) {
				camera = Camera.open(q);
			}
			camera.setDisplayOrientation(90);
			Camera.Parameters parameters = camera.getParameters();
			Camera.Size size = parameters.getPreviewSize();
			if (size != null) {
				s = size.width;
			}
			if (holder != null) {
				camera.setPreviewDisplay(holder);
			}
			camera.startPreview();
			if (preparedListener != null) {
				preparedListener.d();
			}
		} catch (Exception e) {
			n();
			if (errorListener != null) {
				errorListener.a(1, 0);
			}
		}
	}

	/** Starts a new part; null when it can't be recorded. */
	public MediaObject.MediaPart a() {
		if (mediaObject == null || camera == null) {
			return null;
		}
		MediaObject.MediaPart part = mediaObject.buildMediaPart(q);
		if (!startPart(part)) {
			mediaObject.removePart(part, true);
			return null;
		}
		return part;
	}

	/** Records into the current part, or stops recording it. */
	public void a(boolean record) {
		MediaObject.MediaPart part = mediaObject == null ? null : mediaObject.getCurrentPart();
		if (part == null) {
			return;
		}
		if (record) {
			if (!startPart(part)) {
				mediaObject.removePart(part, true);
			}
		} else {
			stopPart(part);
		}
	}

	/** Stops recording. */
	public void h() {
		if (mediaObject != null && mediaObject.getCurrentPart() != null) {
			stopPart(mediaObject.getCurrentPart());
		}
	}

	/** Switches between the back and the front camera. */
	public void d() {
		if (!c()) {
			return;
		}
		closeCamera();
		q = q == Camera.CameraInfo.CAMERA_FACING_BACK ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
		f();
	}

	/** Focuses the camera. */
	public void m() {
		try {
			if (camera != null) {
				camera.autoFocus(null);
			}
		} catch (RuntimeException e) {
			// the camera may not focus
		}
	}

	/** Restarts the preview if it stopped. */
	public void j() {
		try {
			if (camera != null) {
				camera.startPreview();
			}
		} catch (RuntimeException e) {
			// no preview surface yet
		}
	}

	/** Ends the recording: joins the kept parts into the recording's video. */
	public void g() {
		h();
		if (encodeListener != null) {
			encodeListener.a();
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				final boolean done = join();
				main.post(new Runnable() {
					@Override
					public void run() {
						if (encodeListener != null) {
							if (done) {
								encodeListener.b();
							} else {
								encodeListener.c();
							}
						}
					}
				});
			}
		}).start();
	}

	/** Lets go of the camera and the recorder. */
	public void n() {
		h();
		closeCamera();
	}

	protected void closeCamera() {
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	private boolean startPart(MediaObject.MediaPart part) {
		try {
			camera.unlock();
			mediaRecorder = new MediaRecorder();
			mediaRecorder.setCamera(camera);
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
			mediaRecorder.setVideoSize(c, b);
			mediaRecorder.setVideoFrameRate(d);
			mediaRecorder.setVideoEncodingBitRate(r);
			mediaRecorder.setOrientationHint(q == Camera.CameraInfo.CAMERA_FACING_FRONT ? 270 : 90);
			mediaRecorder.setOutputFile(part.mediaPath);
			if (holder != null) {
				mediaRecorder.setPreviewDisplay(holder.getSurface());
			}
			mediaRecorder.prepare();
			mediaRecorder.start();
			part.startTime = System.currentTimeMillis();
			part.recording = true;
			return true;
		} catch (Exception e) {
			releaseRecorder();
			part.recording = false;
			if (errorListener != null) {
				errorListener.a(2, String.valueOf(e.getMessage()));
			}
			return false;
		}
	}

	private void stopPart(MediaObject.MediaPart part) {
		if (part.recording) {
			part.recording = false;
			part.endTime = System.currentTimeMillis();
		}
		releaseRecorder();
	}

	private void releaseRecorder() {
		if (mediaRecorder == null) {
			return;
		}
		try {
			mediaRecorder.stop();
		} catch (RuntimeException e) {
			// nothing was recorded
		}
		mediaRecorder.release();
		mediaRecorder = null;
		if (camera != null) {
			camera.lock();
		}
	}

	/** Copies the kept parts' tracks one after another into the recording's video. */
	private boolean join() {
		MediaMuxer muxer = null;
		try {
			muxer = new MediaMuxer(mediaObject.getOutputTempTranscodingVideoPath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
			int[] muxerTracks = null;
			long offset = 0;
			ByteBuffer buffer = ByteBuffer.allocate(1 << 20);
			MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
			for (MediaObject.MediaPart part : mediaObject.getMedaParts()) {
				if (part.remove || !new File(part.mediaPath).exists()) {
					continue;
				}
				MediaExtractor extractor = new MediaExtractor();
				extractor.setDataSource(part.mediaPath);
				if (muxerTracks == null) {
					muxerTracks = new int[extractor.getTrackCount()];
					for (int t = 0; t < muxerTracks.length; t++) {
						muxerTracks[t] = muxer.addTrack(extractor.getTrackFormat(t));
					}
					muxer.start();
				}
				long end = offset;
				for (int t = 0; t < Math.min(muxerTracks.length, extractor.getTrackCount()); t++) {
					extractor.selectTrack(t);
					extractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
					while ((info.size = extractor.readSampleData(buffer, 0)) >= 0) {
						info.offset = 0;
						info.presentationTimeUs = offset + extractor.getSampleTime();
						info.flags = extractor.getSampleFlags();
						muxer.writeSampleData(muxerTracks[t], buffer, info);
						end = Math.max(end, info.presentationTimeUs);
						extractor.advance();
					}
					extractor.unselectTrack(t);
				}
				extractor.release();
				offset = end + 1;
			}
			if (muxerTracks == null) {
				return false;
			}
			muxer.stop();
			return true;
		} catch (Exception e) {
			return false;
		} finally {
			if (muxer != null) {
				try {
					muxer.release();
				} catch (RuntimeException e) {
					// not started
				}
			}
		}
	}
}
