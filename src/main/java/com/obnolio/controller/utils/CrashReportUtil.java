/*
 * Wraps one lazily created CrashReporter in static calls. reportError builds a TYPE and optional
 * INFO message and records it at level 20, so the app keeps running afterwards.
 * installDefaultHandler makes that reporter the process-wide uncaught exception handler. The
 * directory helpers create the crash folder under the storage root when it is absent.
 */
package com.obnolio.controller.utils;

import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.util.MiscUtils;

import java.io.File;

public class CrashReportUtil {
	static CrashReporter reporter = null;
	
	public static void reportError(String type, Exception exception, String msgInfo){
		String msgResult = MiscUtils.concatValues("TYPE: ", type);
		if(msgInfo != null && msgInfo.length() > 0){
			msgResult = MiscUtils.concatValues("INFO: ", msgInfo, "\n", msgResult);
		}
		getReporter().handleCrash(Thread.currentThread(), exception, 20, msgResult, ApplicationManager.getInstance());
	}
	
	public static void reportError(String type, Exception exception){
		reportError(type, exception, null);
	}
	
	public static CrashReporter getReporter(){
		if(reporter == null){
			// The reporter takes the current default handler in its constructor, so it must exist
			// before installDefaultHandler replaces that handler; passing getReporter() as the
			// argument ensures this.
			reporter = new CrashReporter(getCrashDirPath(), null);
		}
		return reporter;
	}
	
	public static void installDefaultHandler(){
		Thread.setDefaultUncaughtExceptionHandler(getReporter());
	}
	
	public static String getCrashDirPath(){
		File f = new File(MiscUtils.concatValues(AppResources.getStorageRoot(), "/", ".cache/ubaby/concept/crash/"));
		if(!f.exists()){
			f.mkdirs();
		}
		return f.getAbsolutePath();
	}
	
	public static File getCrashDir(){
		File f = new File(MiscUtils.concatValues(AppResources.getStorageRoot(), "/", ".cache/ubaby/concept/crash/"));
		if(!f.exists()){
			f.mkdirs();
		}
		return f;
	}

}
