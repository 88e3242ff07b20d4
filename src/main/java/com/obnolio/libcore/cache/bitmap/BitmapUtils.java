/*
 * Helpers for the image cache that size drawables in bytes, name cache files by URL and decode
 * images downsampled to a requested size. Each decode method first reads only the image bounds. It
 * then picks a power-of-two sample size with calculateInSampleSize and decodes again with that
 * size, so full-size pixels are never allocated for large sources.
 */
package com.obnolio.libcore.cache.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import com.obnolio.libcore.util.MiscUtils;

import java.io.File;
import java.io.FileDescriptor;

/**
 * 图片缓存用的解码与文件工具
 */
public class BitmapUtils {

	public static boolean isExternalStorageMounted() {
		// Only the fully mounted state counts; read-only or absent storage returns false.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 缓存文件路径：目录下以url的摘要为名
	 */
	public static String getCacheFilePath(String dir, String url) {
		// The file name is the hex form of String.hashCode, so a hash of -1 gives "ffffffff";
		// distinct URLs with equal hashes map to the same file.
		return new File(dir, Integer.toHexString(url.hashCode())).getAbsolutePath();
	}

	/**
	 * drawable占用的内存字节数
	 */
	public static int sizeOf(Drawable drawable) {
		if (drawable instanceof BitmapDrawable) {
			Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
			// A recycled or missing bitmap counts as 0 bytes.
			return bitmap == null || bitmap.isRecycled() ? 0 : bitmap.getByteCount();
		}
		if (drawable instanceof AnimationDrawable) {
			AnimationDrawable animation = (AnimationDrawable) drawable;
			int size = 0;
			for (int i = 0; i < animation.getNumberOfFrames(); i++) {
				// Each frame is sized recursively and the results are summed; drawables of any
				// other type count as 0.
				size += sizeOf(animation.getFrame(i));
			}
			return size;
		}
		return 0;
	}

	public static Bitmap decodeSampledFile(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Bounds-only pass: fills outWidth and outHeight without allocating pixels, so the sample
		// size can be chosen before the real decode.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	public static Bitmap decodeSampledByteArray(byte[] data, int reqWidth, int reqHeight) {
		// Null data returns null instead of decoding.
		if (data == null) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}

	public static Bitmap decodeSampledFileDescriptor(FileDescriptor fd, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFileDescriptor(fd, null, options);
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFileDescriptor(fd, null, options);
	}

	/**
	 * 不小于请求宽高的最大2的幂缩小倍数；宽高不大于0时不缩小
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		// A zero or negative requested size turns downsampling off.
		if (reqWidth <= 0 || reqHeight <= 0) {
			return inSampleSize;
		}
		final int height = options.outHeight;
		final int width = options.outWidth;
		// An image already within the request in both dimensions keeps a sample size of 1.
		if (height > reqHeight || width > reqWidth) {
			final int halfHeight = height / 2;
			final int halfWidth = width / 2;
			// Doubles while the halved size, divided by the current factor, is still at least the
			// request on both sides, so the decoded size stays at or above the request. For
			// 4000x3000 asked for 500x500, the halves 2000 and 1500 pass and give 2, then 1000 and
			// 750 pass and give 4, then 500 and 375 fail. The result is 4, which decodes to
			// 1000x750.
			while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
				inSampleSize *= 2;
			}
		}
		return inSampleSize;
	}
}
