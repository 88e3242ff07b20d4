/*
 * Checks both ImageLoader classes against PNG files written to temporary files and loaded by file
 * URI. `png` writes a bitmap `width` pixels wide and 2 high. `load` starts a load, idles the main
 * looper until the shared `loaded` list grows, and returns the new entry. This works because each
 * call waits for its own result before the next one starts.
 */
package com.obnolio.libcore.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;

import com.obnolio.libcore.cache.load.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {
	private final List<Drawable> loaded = new ArrayList<Drawable>();
	private final ImageLoader loader = new ImageLoader(RuntimeEnvironment.getApplication());

	private static String png(int width) throws Exception {
		File file = File.createTempFile("img", ".png");
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(width, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file.toURI().toString();
	}

	private Drawable load(String url) throws Exception {
		// `count` is the index that this call's result will occupy.
		int count = loaded.size();
		loader.loadImage(url, new ImageLoader.BitmapCallback() {
			public void onSuccessed(Drawable drawable) {
				loaded.add(drawable);
			}
		});
		// The wait is at most 300 × 10 ms. If nothing arrives, `loaded.get(count)` throws
		// IndexOutOfBoundsException.
		for (int i = 0; i < 300 && loaded.size() == count; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return loaded.get(count);
	}

	@Test
	public void loadsAnImageOnceAndThenFromMemory() throws Exception {
		String url = png(3);
		Drawable drawable = load(url);
		assertEquals(3, drawable.getIntrinsicWidth());
		// assertSame requires the second load of the same URL to return the very same Drawable
		// object, not an equal copy.
		assertSame(drawable, load(url));
		// A missing file still calls back, with null as the drawable.
		assertNull(load("file:///nowhere/missing.png"));
	}

	@Test
	public void showsAnImageInItsView() throws Exception {
		RecyclingImageView view = new RecyclingImageView(RuntimeEnvironment.getApplication());
		// This uses the ImageLoader in the `image` package, not the `load` one, with null as the
		// third argument.
		new com.obnolio.libcore.cache.image.ImageLoader(RuntimeEnvironment.getApplication()).displayImage(png(4), view, null);
		// The loop ends once the view holds a RecyclingBitmapDrawable, after at most 300 × 10 ms.
		for (int i = 0; i < 300 && !(view.getDrawable() instanceof RecyclingBitmapDrawable); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(4, view.getDrawable().getIntrinsicWidth());
	}

	@Test
	public void keepsEachImageInItsOwnDiskCacheFile() throws Exception {
		// External storage is set to mounted before the cache directory is counted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File cache = new File(BitmapCacheManager.CACHE_PATH);
		// The directory may not exist yet or may hold files from earlier tests, so only the
		// increase is checked.
		int before = cache.isDirectory() ? cache.list().length : 0;
		load(png(3));
		load(png(5));
		// Two images of different widths must leave exactly two new files.
		assertEquals(before + 2, cache.list().length);
	}
}
