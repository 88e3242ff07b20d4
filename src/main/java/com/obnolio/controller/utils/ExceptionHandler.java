/*
 * Saves exceptions as JSON array files in a crash directory and later uploads them to the server.
 * Uncaught exceptions and the static warning methods both go through doException. It prunes old
 * files, builds a ten-element array, writes it as "<seconds>.stacktrace" and, for uncaught ones,
 * passes the exception on to the previous default handler. sendToServer reads each file back by
 * index, skips duplicate contents, posts the fields and deletes the file once the server answers
 * errno 0. A single shared instance comes from getCrashHandler, and setDefaultUncaught installs it
 * as the thread default.
 */
package com.obnolio.controller.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.obnolio.controller.R;
import com.obnolio.controller.api.PeriodAPI;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.util.Misc;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ExceptionHandler implements Thread.UncaughtExceptionHandler {
	/**
	 * Crash directory path; reports are written as localPath/<seconds>.stacktrace, and none are
	 * written when it is null.
	 */
	protected String localPath;
	/**
	 * The handler that was the default when this object was built; uncaught exceptions are handed
	 * to it after being saved.
	 */
	protected Thread.UncaughtExceptionHandler defaultUEH;
	/**
	 * Shared instance, created lazily by getCrashHandler.
	 */
	static ExceptionHandler crashHandler = null;
	/**
	 * Cached File for localPath, built on first use by getCrashDir.
	 */
	File crashDir = null;

	/**
	 * Level values are stored as the last array element and sent as the "level" parameter; only 0
	 * makes doException call defaultUEH.
	 */
	public static class Level{
		/**
		 * 未捕获的异常
		 */
		public static final int UnCaughtException = 0;
		/**
		 * 捕获到的异常
		 */
		public static final int CaughtException = 10;
		/**
		 * 警告异常
		 */
		public static final int Warning = 20;
	}
	
	
	/**
	 * A value passed as the warning argument appears in the report as "TYPE: " followed by the
	 * value.
	 */
	public class WARNING {
		public static final String NORMAL = "NORMAL";
		public static final String CONTEXT_NULL = "CONTEXT_NULL";
		public static final String EXIT_ERROR = "EXIT_ERROR";
		public static final String DB_LOCK = "DB_LOCK";
		public static final String CONCURRENT_ERROR = "CONCURRENT_ERROR";
		public static final String DB_CURSOR_EXCEPTION = "DB_CURSOR_EXCEPTION";
		public static final String DB_CLOSE_EXCEPTION = "DB_CLOSE_EXCEPTION";
		public static final String NOTIFY = "NOTIFY";
		public static final String UNABLE_REGEIST_TO_ALARM = "UNABLE_REGEIST_TO_ALARM";
		public static final String BAD_RESUME_PAUSE_COUNT = "BAD_RESUME_PAUSE_COUNT";
		public static final String PROCESS_DIALOG_DISMISS = "PROCESS_DIALOG_DISMISS";
		public static final String DIALOG_TOKEN = "DIALOG_TOKEN";
		public static final String LINE1 = "LINE1";
		public static final String LINE2 = "LINE2";
		public static final String LINE3 = "LINE3";
		public static final String LINE4 = "LINE4";
		public static final String LINE5 = "LINE5";
	}

	/**
	 * Reads the current default handler here, so building the object before installing it, as
	 * setDefaultUncaught does, keeps the earlier handler in defaultUEH.
	 */
	public ExceptionHandler(String localPath, String url) {
		this.localPath = localPath;
		this.defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Thread.UncaughtExceptionHandler#uncaughtException(java.lang
	 * .Thread, java.lang.Throwable)
	 */
	@Override
	public void uncaughtException(Thread t, Throwable e) {
		// Uses the application context; its class name is recorded as the activity name.
		Context context = ApplicationManager.getInstance();
		doException(t, e, Level.UnCaughtException,null,context);

	}
	
	public void doException(Thread t, Throwable e, int level,String preStr,Context context) {
		try {
		    // With more than 100 files, they are sorted oldest first by modification time and all
		    // but the newest 50 are deleted; e.g. 130 files lose the first 80. A null listing
		    // throws here, is caught, and the report is still written.
		    File[] files = getCrashDir().listFiles();
            if(files.length > 100){
                 // 只保留最新的50个文件
                 Arrays.sort(files, new Comparator<File>() {
                     @Override
                     public int compare(File file1, File file2) {
                         return Long.valueOf(file1.lastModified()).compareTo(Long.valueOf(file2.lastModified()));
                     }
                 });
                 int filesLength =  files.length;
                 for (int i = 0; i < filesLength - 50; i++) {
                     files[i].delete();
                 }
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
		try {
			// Seconds since epoch; two reports in the same second get the same file name, and the
			// later one overwrites the earlier.
			String timestamp =  "" + System.currentTimeMillis()/1000;
			final Writer result = new StringWriter();
			final PrintWriter printWriter = new PrintWriter(result);
			e.printStackTrace(printWriter);
			String stackContent = "";
			String tempStr = result.toString();
			if (tempStr.length() > 0) {
				// The stack text is cut to 4000 characters, then preStr is put in front with a
				// newline; the prefix is not counted in that limit.
				tempStr = tempStr.substring(0, Math.min(4000, tempStr.length()));
				if (preStr != null && preStr.length() > 0) {
					stackContent = Misc.concat(preStr,"\n",tempStr);
				} else {
					stackContent = tempStr;
				}
			}

			String activityName = Misc.concat(context.getClass().getName());
			String stackType = "";
			// The crash type is the simple class name of the direct cause when there is one,
			// otherwise of the exception itself.
			if (e.getCause() == null) {
				stackType = Misc.concat(e.getClass().getSimpleName());
			} else {
				stackType = Misc.concat(e.getCause().getClass().getSimpleName());
			}

			long ly_time = System.currentTimeMillis() / 1000;

			int versionCode = 0;
			String versionName = "";
			try {
				// Version code and name come from the package of the context's class; if the
				// lookup fails they stay 0 and empty.
				ComponentName comp = new ComponentName(context, context.getClass().getName());
				PackageInfo pinfo = context.getPackageManager().getPackageInfo(comp.getPackageName(), 0);
				versionCode = pinfo.versionCode;
				versionName = pinfo.versionName;
			} catch (PackageManager.NameNotFoundException e1) {
				e1.printStackTrace();
			}
			String model = "";
			String sdkver = "";
			String releasever = "";
			try {
				model = Build.MODEL;
				sdkver = Build.VERSION.SDK;
				releasever = Build.VERSION.RELEASE;
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			// This order is the format sendToServer reads by index: 0 stack, 1 type, 2 activity, 3
			// time, 4 version code, 5 version name, 6 model, 7 SDK, 8 release, 9 level.
			JSONArray jsonArray = new JSONArray();
			jsonArray.put(stackContent);
			jsonArray.put(stackType);
			jsonArray.put(activityName);
			jsonArray.put(ly_time);
			jsonArray.put(versionCode);
			jsonArray.put(versionName);
			jsonArray.put(model);
			jsonArray.put(sdkver);
			jsonArray.put(releasever);
			jsonArray.put(level);
			String content = jsonArray.toString();
			printWriter.close();
			String filename = timestamp + ".stacktrace";
			// A report is saved only when there is a path and the stack text, type and activity
			// name are all non-empty.
			if (localPath != null && !stackContent.equals("") && !stackType.equals("") && !activityName.equals(""))
				writeToFile(content, filename);
			// Only level 0 goes on to the previous handler, after the file is written; caught and
			// warning levels return here and the thread keeps running.
			if(level == 0){
				defaultUEH.uncaughtException(t, e);
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}

	}

	/**
	 * 得到我们存储未发送的日志信息的文件夹
	 * 
	 * @return
	 */
	protected File getCrashDir() {
		try {
			// The File is built from localPath once and then reused.
			if (crashDir == null) {
				crashDir = new File(localPath);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return crashDir;
	}

	public boolean isDirty() {
		boolean resutl=false;
		try {
			// If listFiles returns null, the exception is caught and the result stays false.
			File[] list = getCrashDir().listFiles();
			if(list.length > 0){
				resutl=true;
			}else{
				resutl=false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resutl;
	}

	@SuppressWarnings("deprecation")
    public void sendToServer() throws UnsupportedEncodingException{
		Context context = ApplicationManager.getInstance();
		sendToServer(context);
	}
	/**
	 * 把错误报告发送给服务器,包含新产生的和以前没发送的.
	 * 
	 * @throws UnsupportedEncodingException
	 */
	@SuppressWarnings("deprecation")
    public void sendToServer(Context context) throws UnsupportedEncodingException{
		try {
			// Contents already sent in this call; a file whose content is already in this list is
			// deleted without a second upload.
			List<String> contentSet = new ArrayList<String>();
			File[] list = getCrashDir().listFiles();
			if (list != null) {
				for (File f : list) {
					try {
						FileInputStream is = new FileInputStream(f);

						String content = Misc.toString(is);
						int oldVersion = 0;
						long dateline = 0;
						String model = "";
						String sdkver = "";
						String versionName = "";
						String activityName = "";
						String stackType = "";
						String releasever = "";
						int level = 0;
						JSONArray jsonArray;
						try {
							int newVersion = 0;
							try {
								// The current version code is compared with the one saved in each
								// file; when they differ, the content is prefixed with both, e.g.
								// "newVersion:12oldVersion:11" and a newline.
								ComponentName comp = new ComponentName(context, context.getClass().getName());
								PackageInfo pinfo = context.getPackageManager().getPackageInfo(comp.getPackageName(), 0);
								newVersion = pinfo.versionCode;
							} catch (PackageManager.NameNotFoundException e1) {
								e1.printStackTrace();
							}
							jsonArray = new JSONArray(content);
							content = jsonArray.getString(0);
							stackType = jsonArray.getString(1);
							activityName = jsonArray.getString(2);
							// A time that cannot be read leaves dateline at 0, and the file is
							// still sent.
							try {
								dateline = jsonArray.getLong(3);
							}catch (Exception e) {
							}
							oldVersion = jsonArray.getInt(4);
							if (oldVersion != newVersion) {
								content = "newVersion:" + newVersion+ "oldVersion:" + oldVersion + "\n" + content;
							}
							versionName = jsonArray.getString(5);
							model = jsonArray.getString(6);
							sdkver = jsonArray.getString(7);
							releasever = jsonArray.getString(8);

						} catch (Exception e) {
							// Any other read failure in fields 0 to 8 deletes the file as
							// unreadable and moves on to the next one.
							f.delete();
							e.printStackTrace();
							continue;
						}
						try {
							// Files with no tenth element are sent with level 0.
							level = jsonArray.getInt(9);
						}catch (Exception e) {
						}
						if (!contentSet.contains(content) && !content.equals("")) {
							contentSet.add(content);
							List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
							params.add(new BasicNameValuePair("content", content));
							params.add(new BasicNameValuePair("chanel", Misc.getStrValue(R.string.channel)));
							params.add(new BasicNameValuePair("dateline", dateline+""));
							params.add(new BasicNameValuePair("activityname", activityName));
							params.add(new BasicNameValuePair("versionname", versionName));
							params.add(new BasicNameValuePair("versioncode", Misc.toString(oldVersion)));
							params.add(new BasicNameValuePair("model", model));
							params.add(new BasicNameValuePair("sdkver", sdkver));
							params.add(new BasicNameValuePair("releasever", releasever));
							params.add(new BasicNameValuePair("crashtype", stackType));
							params.add(new BasicNameValuePair("level", Misc.toString(level)));
							// Synchronous request; the file is kept for a later call unless the
							// reply has errno 0.
							JSONObject uploadCrashJson = PeriodAPI.getInstance().api("app", "crashupload", params);
							if (uploadCrashJson!=null && uploadCrashJson.getInt("errno") == 0) {
								f.delete();
							}
						} else {
							// Duplicate or empty contents are deleted without being sent.
							f.delete();
						}
					} catch (FileNotFoundException e) {
						// A file that cannot be opened is deleted.
						f.delete();
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void writeToFile(String stacktrace, String filename) {
		BufferedWriter bos = null;
		try {
			// FileWriter needs the directory to exist; any write failure is only printed and the
			// report is lost.
			bos = new BufferedWriter(new FileWriter(localPath + "/" + filename));
			bos.write(stacktrace);
			bos.flush();
			bos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void setDefaultUncaught() {
		// getCrashHandler runs before the default is replaced, so a newly built instance records
		// the earlier default handler.
		Thread.setDefaultUncaughtExceptionHandler(getCrashHandler());
	}
	

	public static void warning(String warning, Exception e, String advice) {
		// Builds the prefix "TYPE: <warning>", with "INFO: <advice>" and a newline in front when
		// advice is given, and saves it at Warning level without stopping the thread.
		String pre = Misc.concat("TYPE: ", warning);

		if (advice != null && advice.length() > 0) {
			pre = Misc.concat("INFO: ", advice, "\n", pre);
		}
		Context context = ApplicationManager.getInstance();
		ExceptionHandler.getCrashHandler().doException(Thread.currentThread(), e,Level.Warning,pre,context);
		
	}

	public static ExceptionHandler getCrashHandler() {
		// Built on first use with the directory from ExceptionUtil.getCrashReportDir().
		if (crashHandler == null) {
			crashHandler = new ExceptionHandler(ExceptionUtil.getCrashReportDir(), null);
		}
		return crashHandler;
	}

	public static void warning(String warning, String advice) {
		// A new Exception supplies the caller's current stack as the report content.
		warning(warning, new Exception(), advice);
	}

	public static void warning(String warning, Exception e) {
		warning(warning, e, null);
	}
	
}
