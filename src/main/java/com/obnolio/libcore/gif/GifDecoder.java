/*
 * Splits a GIF into frames with Glide's decoder, writes each frame as a PNG into a per-URL cache
 * directory and keeps the decoded bitmaps in frames. readCache later rebuilds path-and-delay
 * entries from those file names without decoding anything. The file name is the only place a
 * cached frame's delay is kept. frames and cacheFrames are separate results that reset clears
 * together.
 */
package com.obnolio.libcore.gif;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.gifdecoder.GifHeaderParser;
import com.obnolio.libcore.util.MiscUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * gif解码：把gif拆成逐帧图片，并把各帧存到缓存目录（文件名为“序号_延时.png”），下次可由readCache直接读取
 */
public class GifDecoder {

	public static class GifFrame {
		public Bitmap bitmap;
		public String path;
		public int delay;

		public GifFrame(Bitmap bitmap, String path, int delay) {
			this.bitmap = bitmap;
			this.path = path;
			this.delay = delay;
		}
	}

	private final ArrayList<GifFrame> frames = new ArrayList<GifFrame>();
	/**
	 * Filled only by readCache. Entries have a null bitmap, a path and a delay.
	 */
	private GifFrame[] cacheFrames = new GifFrame[0];

	public void reset() {
		frames.clear();
		cacheFrames = new GifFrame[0];
	}

	public ArrayList<GifFrame> getFrames() {
		return frames;
	}

	public GifFrame[] getCacheFrames() {
		return cacheFrames;
	}

	private static File cacheDir(Context context, String url) {
		// The directory name is the hex of url.hashCode(), so two URLs with equal hash codes share
		// one directory.
		return new File(context.getCacheDir(), "gif/" + Integer.toHexString(url.hashCode()));
	}

	/**
	 * 下载并解码网络gif
	 */
	public void read(Context context, String url) {
		InputStream in = null;
		try {
			URLConnection connection = new URL(url).openConnection();
			// Connecting times out after 15 s and reading after 30 s. IOExceptions are only
			// printed, so the caller sees no error and must check getFrames.
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			in = connection.getInputStream();
			read(context, url, in);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * 从流中解码gif，各帧存入url对应的缓存目录
	 */
	public void read(Context context, String url, InputStream in) throws IOException {
		// The whole GIF is buffered first, because both the header parser and the decoder take the
		// full byte array.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		byte[] data = out.toByteArray();

		com.bumptech.glide.gifdecoder.GifDecoder decoder = new com.bumptech.glide.gifdecoder.GifDecoder(new com.bumptech.glide.gifdecoder.GifDecoder.BitmapProvider() {
			@Override
			public Bitmap obtain(int width, int height, Bitmap.Config config) {
				// Every frame gets a newly allocated bitmap, and release does nothing, so bitmaps
				// are left to the garbage collector.
				return Bitmap.createBitmap(width, height, config);
			}

			@Override
			public void release(Bitmap bitmap) {
			}
		});
		decoder.setData(new GifHeaderParser().setData(data).parseHeader(), data);
		File dir = cacheDir(context, url);
		dir.mkdirs();
		// Old frames are dropped only after the stream has been read completely, so a failed read
		// keeps the previous list.
		frames.clear();
		for (int i = 0; i < decoder.getFrameCount(); i++) {
			// advance moves the decoder onto frame i before getNextFrame. A null frame is skipped,
			// so it has neither a file nor a list entry.
			decoder.advance();
			Bitmap frame = decoder.getNextFrame();
			if (frame == null) {
				continue;
			}
			Bitmap bitmap = frame.copy(Bitmap.Config.ARGB_8888, false);
			int delay = decoder.getDelay(i);
			// The name encodes the index and the delay. For example, frame 3 with an 80 ms delay
			// becomes 3_80.png, and readCache parses it back.
			File file = new File(dir, i + "_" + delay + ".png");
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(file);
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (fos != null) {
					// A failure to open the file is only printed, and the frame is still added
					// with this path. A failure to close leaves read with an IOException.
					fos.close();
				}
			}
			frames.add(new GifFrame(bitmap, file.getAbsolutePath(), delay));
		}
		decoder.clear();
	}

	/**
	 * 读取缓存的帧（只有路径与延时），有缓存时返回true
	 */
	public boolean readCache(Context context, String url) {
		File[] files = cacheDir(context, url).listFiles();
		if (files == null || files.length == 0) {
			cacheFrames = new GifFrame[0];
			return false;
		}
		// Sorts by the number before the underscore, so 10_x comes after 9_x, which plain name
		// order would not give.
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				return index(a) - index(b);
			}
		});
		ArrayList<GifFrame> list = new ArrayList<GifFrame>();
		for (File file : files) {
			// For example, 12_70.png splits into 12 and 70. Names that do not split into exactly
			// two parts are skipped, and 100 is passed as the fallback delay to parseIntOr.
			String[] parts = file.getName().replace(".png", "").split("_");
			if (parts.length == 2) {
				list.add(new GifFrame(null, file.getAbsolutePath(), MiscUtils.parseIntOr(parts[1], 100)));
			}
		}
		cacheFrames = list.toArray(new GifFrame[list.size()]);
		// True only if at least one file matched the name pattern.
		return cacheFrames.length > 0;
	}

	private static int index(File file) {
		// The index is the part before the first underscore, with 0 passed as the fallback.
		return MiscUtils.parseIntOr(file.getName().split("_")[0], 0);
	}
}
