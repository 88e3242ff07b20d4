/*
 * Loads a resource's bytes into memory. It first reads the file at the task's path, and only when
 * that gives null does it fall back to loadFromNetwork. The byte array, or null, becomes the
 * task's result. Progress is reported through the task's callback while the file is read.
 */
package com.obnolio.libcore.download.memimpl;

import android.text.TextUtils;

import com.obnolio.libcore.download.DownloadTask;
import com.obnolio.libcore.download.callback.NotifyCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;

public class MemoryDownloadTask extends DownloadTask {

	public MemoryDownloadTask(String urlString, String pathString) {
		super(urlString, pathString);
	}
	
	public MemoryDownloadTask(String urlString, String pathString, NotifyCallback notifyCallback){
		super(urlString, pathString, notifyCallback);
	}

	@Override
	protected Object executTaskContent() {
		byte[] content = loadFromStorage();
		if(null == content){
			content = loadFromNetwork();
		}
		return content;
	}
	
	/**
	 * 从网络拉取（暂未实现，返回null）
	 */
	private byte[] loadFromNetwork(){
		byte[] result = null;
		
		
		return result;
	}
	
	/**
	 * 从磁盘拉取
	 * @return 文件内容，文件不存在或为空时返回null
	 */
	private byte[] loadFromStorage(){
		byte[] result = null;
		try {
			if (!TextUtils.isEmpty(getPathString())) {
				File file = new File(getPathString());
				if (file.exists()) {
					FileInputStream fis = new FileInputStream(file);
					ByteArrayOutputStream baos = new ByteArrayOutputStream(fis.available());
					try {
						// available() on the freshly opened stream serves as the progress total.
						// Zero means an empty file, which yields null rather than an empty array.
						int inputSize = fis.available();
						if (inputSize > 0) {
							NotifyCallback notifyCallback = getNotifyCallback();
							int completeSize = 0;
							byte[] bytes = new byte[1024];
							int len = 0;
							// Reads in 1024-byte chunks; for a 2500-byte file, progress goes
							// 1024/2500, then 2048/2500, then 2500/2500.
							while ((len = fis.read(bytes)) > 0) {
								baos.write(bytes, 0, len);
								if (notifyCallback != null) {
									completeSize += len;
									notifyCallback.notifyProgress(completeSize, inputSize);
								}
							}
							result = baos.toByteArray();
						}

					} finally {
						if (fis != null) {
							fis.close();
						}
						if (baos != null) {
							baos.close();
						}
					}
				}
			}

		} catch (Exception e) {
			// Any I/O failure is printed and yields null, so executTaskContent then tries
			// loadFromNetwork.
			e.printStackTrace();
		}
		return result;
	}
}
