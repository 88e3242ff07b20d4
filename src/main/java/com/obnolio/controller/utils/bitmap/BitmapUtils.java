/*
 * Static helpers that decode, shrink, rotate and save images. decodeResource and decodeSampledFile
 * turn resources or files into bitmaps; the second one subsamples to a requested size and
 * recompresses as JPEG to approach a kilobyte limit. rotateFile uses getExifRotation and
 * rotateBitmap to rewrite a photo upright in place. saveViewToFile renders a view into a PNG file.
 * Errors are mostly printed or swallowed, and the result is a null bitmap or an unchanged file
 * rather than an exception.
 */
package com.obnolio.controller.utils.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import com.obnolio.controller.utils.glide.FileUriUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * BitmapUtils
 * 
 */

public class BitmapUtils {

	public static Bitmap decodeResource(Context context, int resource_id) {
		Bitmap bitmap = null;
		BitmapFactory.Options BitmapFactoryOpt = new BitmapFactory.Options();
		BitmapFactoryOpt.inPreferredConfig = Bitmap.Config.ARGB_8888;
		BitmapFactoryOpt.inPurgeable = true;
		BitmapFactoryOpt.inInputShareable = true;
		try {
			InputStream is = context.getResources().openRawResource(resource_id);
			bitmap = BitmapFactory.decodeStream(is, null, BitmapFactoryOpt);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (bitmap == null) {
			return bitmap;
		}
		return bitmap;
	}

	/**
	 * 获取指定大小的图片文件，并且在限定大小的情况下进行高质量的压缩。
	 */
	public static Bitmap decodeSampledFile(String file_path, int[] maxSize, int maxKb) {
		File f = new File(file_path);
		long size = f.length();
		int quality = 100;
		// Tiers use the file size in bytes; with maxKb 200, files from 200 to 600 KB get quality
		// 90, files from 600 KB to 1 MB get 70, and larger files get 30, while files of 200 KB or
		// less stay at 100 and are not recompressed.
		if (maxKb * 1024 < size && size < maxKb * 1024 * 3) {
			quality = 90;
		} else if (maxKb * 1024 * 3 < size && size <= 1024 * 1024) {
			quality = 70;
		} else if (1024 * 1024 < size) {
			quality = 30;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// With this flag the first decode only fills outWidth and outHeight and loads no pixels.
		opts.inJustDecodeBounds = true;
		opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
		opts.inDither = false;
		BitmapFactory.decodeFile(file_path, opts);
		int sampleSize = 1;

		int height = opts.outHeight;
		int width = opts.outWidth;
		// maxSize is {width, height}; the sample size is the larger integer ratio. A 4000x2000
		// image with {800, 800} gives height ratio 2 and width ratio 5, so 5 is picked.
		if (height / maxSize[1] > width / maxSize[0]) {
			sampleSize = height / maxSize[1];
		} else {
			sampleSize = width / maxSize[0];
		}
		// When the width ratio is the larger one, the sample size is cut to two thirds with
		// integer division: 5 becomes 3 in the example above.
		if (height / maxSize[1] < width / maxSize[0]) {
			sampleSize = sampleSize * 2 / 3;
		}
		// A ratio of 0 or 1 leaves the default, so images smaller than maxSize decode at full
		// size.
		if (sampleSize > 1) {
			opts.inSampleSize = sampleSize;
		}
		opts.inJustDecodeBounds = false;
		FileInputStream fis;
		Bitmap sampledSrcBitmap = null;
		try {
			fis = new FileInputStream(f);
		} catch (FileNotFoundException e) {
			return sampledSrcBitmap;
		}

		try {
			sampledSrcBitmap = BitmapFactory.decodeStream(fis, null, opts);
		} catch (OutOfMemoryError E) {
			System.gc();
			sampledSrcBitmap = null;
		}

		// Only files that fell into a lower quality tier get here, and the bitmap returned is
		// decoded from the final JPEG bytes, so it carries that compression loss.
		if (quality != 100 && sampledSrcBitmap != null) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			sampledSrcBitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
			// Each pass compresses at the current quality and then lowers it by 10, until the
			// output is at most maxKb or quality 0 has been tried.
			while (baos.toByteArray().length / 1024 > maxKb && quality >= 0) { // 循环判断如果压缩后图片是否大于maxKb,大于继续压缩
				baos.reset(); // 重置baos即清空baos
				sampledSrcBitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);// 这里压缩quality%，把压缩后的数据存放到baos中
				quality -= 10;
			}
			ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
			Log.e("tag_img", "img size = " + baos.toByteArray().length);
			sampledSrcBitmap = BitmapFactory.decodeStream(isBm, null, null);
		}
		return sampledSrcBitmap;
	}

	/**
	 * 根据照片本身的参数进行旋转
	 */
	public static void rotateFile(Context context, Uri uri) {
		// Overwrites the original file at JPEG quality 100, and only when EXIF reports a rotation.
		String path = FileUriUtils.getPathFromUri(context, uri);
		int rotation = getExifRotation(path);
		if (rotation != 0) {
			Bitmap b = BitmapFactory.decodeFile(path);
			if(null != b){
				b = rotateBitmap(b, rotation);
				if(null != b){
					try {
						b.compress(Bitmap.CompressFormat.JPEG, 100, new FileOutputStream(new File(path)));
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Get Rotation value
	 */
	public static int getExifRotation(String imagePath) {
		int rotation = 0;
		try {
			ExifInterface exif = new ExifInterface(imagePath);
			// Flipped, transposed, unknown or missing orientations all map to 0, so such files are
			// left as they are.
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_NORMAL:
				rotation = 0;
				break;
			case ExifInterface.ORIENTATION_ROTATE_90:
				rotation = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				rotation = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				rotation = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return rotation;
	}

	/**
	 * On success the input bitmap is recycled, so callers must use only the returned bitmap
	 * afterwards.
	 */
	public static Bitmap rotateBitmap(Bitmap bitmap, int rotation) {
		Matrix matrix = new Matrix();
		matrix.postRotate(rotation);
		Bitmap rotatedBitmap = null;
		try{
			rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		}catch(OutOfMemoryError error){
			
		}
		//判断图片是否旋转成功
		if(null == rotatedBitmap){
			// If the rotation ran out of memory, the unrotated input is returned and is not
			// recycled.
			rotatedBitmap = bitmap;
		}
		// If a new instance was created during the rotation, recycle the
		// original bitmap
		if (bitmap != rotatedBitmap) {
			bitmap.recycle();
		}
		return rotatedBitmap;
	}

	public static void saveViewToFile(View view, File file) {
		if (view != null) {
			view.setDrawingCacheEnabled(true);
			view.setDrawingCacheQuality(1024 * 1024);
			view.setDrawingCacheBackgroundColor(Color.TRANSPARENT);

			int width = view.getWidth();
			int height = view.getHeight();

			// The view must already have a non-zero width and height, since createBitmap rejects
			// zero sizes.
			Bitmap bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas bigCanvas = new Canvas(bm);
			bigCanvas.drawColor(Color.TRANSPARENT);

			// Layout the view at the top-left corner.
			view.layout(0, 0, width, height);

			view.draw(bigCanvas);
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(file);
				if (fos != null) {
					// PNG is lossless, so the quality value of 90 has no effect on the output.
					bm.compress(Bitmap.CompressFormat.PNG, 90, fos);
					fos.flush();
					fos.close();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (fos != null) {
					try {
						fos.flush();
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			view.destroyDrawingCache();
		}

	}
}
