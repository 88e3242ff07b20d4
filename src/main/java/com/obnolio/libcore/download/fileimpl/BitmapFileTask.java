/*
 * Extends the file download task so that its result is a decoded Bitmap rather than a file path.
 * The parent step produces the local path. This class reads the file at that path, decodes it,
 * stores the bitmap in the shared memory cache under the task's URL, and returns it.
 */
package com.obnolio.libcore.download.fileimpl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.obnolio.libcore.cache.MemoryCache;
import com.obnolio.libcore.download.callback.NotifyCallback;

import java.io.File;
import java.io.FileInputStream;

public class BitmapFileTask extends FileDownloadTask {

	public BitmapFileTask(String urlString, String pathString) {
		super(urlString, pathString);
	}
	
	public BitmapFileTask(String urlString, String pathString, NotifyCallback notifyCallback){
		super(urlString, pathString, notifyCallback);
	}

	@Override
	protected Object executTaskContent() {
		// The parent's result is cast to a String path; a null result from the parent ends this
		// task with null as well.
		String pathString = (String) super.executTaskContent();
		if (pathString == null) {
			return null;
		}
		File file = new File(pathString);
		
		Bitmap bitmap = null;
		if (file.exists()) {
			FileInputStream fis = null;
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			options.inPurgeable = true;
			options.inInputShareable = true;
			try {
				fis = new FileInputStream(file);
				bitmap = BitmapFactory.decodeStream(fis);
				if(null != bitmap){
					// Stored under the download URL, not under the local file path.
					MemoryCache.getInstance().addBitmapToCache(getUrlString(), bitmap);
				}
			} catch (Exception e) {
				// Any open or decode failure leaves bitmap null, so the task returns null.
				e.printStackTrace();
			} finally {
				try {
					if (fis != null) {
						fis.close();
					}
				} catch (Exception e2) {
				}
			}
		}

		return bitmap;
	}

}
