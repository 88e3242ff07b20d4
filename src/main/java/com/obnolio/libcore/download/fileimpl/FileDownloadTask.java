package com.obnolio.libcore.download.fileimpl;

import com.obnolio.libcore.download.DownloadTask;
import com.obnolio.libcore.download.callback.NotifyCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileDownloadTask extends DownloadTask {

	public FileDownloadTask(String urlString, String pathString) {
		super(urlString, pathString);
	}
	
	public FileDownloadTask(String urlString, String pathString, NotifyCallback notifyCallback){
		super(urlString, pathString, notifyCallback);
	}

	/**
	 * 将文件下载到 getPathString() 指定的本地文件，已存在的非空文件视为已下载
	 * @param filePath 未使用
	 * @return 文件是否下载成功
	 */
	protected boolean downloadToFile(String filePath) {
		boolean result = false;
		String pathString = getPathString();
		File file = new File(pathString);
		FileOutputStream output = null;
		try {
			// Parent directories are created first, so a fresh path ends up as an empty new file.
			if (!file.exists()) {
				file.getParentFile().mkdirs();
				file.createNewFile();
			} else {
				if (file.isFile()) {
					// A zero-length file counts as a failed earlier attempt and is recreated. Any
					// non-empty file is taken as complete and not downloaded again.
					if (file.length() == 0) {
						file.delete();
						file.createNewFile();
					} else {
						return true;
					}
				} else {
					// A directory at the path is never replaced.
					return false;
				}
			}

			if (!file.canWrite()) {
				return false;
			}
			
			output = new FileOutputStream(file);
			result = downloadToStream(output);
			if (!result && Thread.currentThread().isInterrupted()) {
				// A cancelled download leaves no partial file to be taken as complete later.
				file.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (output != null) {
					output.close();
				}
			} catch (IOException e) {
			}
		}

		return result;
	}
	
	/**
	 * 将文件下载下来
	 * @return 下载成功时返回文件路径，否则返回null
	 */
	@Override
	protected Object executTaskContent() {
		return downloadToFile(getPathString()) ? getPathString() : null;
	}
	
}
