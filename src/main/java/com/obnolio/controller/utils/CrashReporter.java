/*
 * Records crashes and reported errors as files holding a JSON array, and later uploads them.
 * handleCrash prunes the folder and writes one ten-field array named after the current second. For
 * level 0 it passes the exception on to the handler that was the default when this reporter was
 * built. uploadCrashes reads each file back by the same positions, so the write order and the read
 * indexes must stay in step. It sends each distinct non-empty trace to the crashupload API and
 * deletes the file after errno 0, or at once when the file is a duplicate, empty or unparseable.
 */
package com.obnolio.controller.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.obnolio.controller.R;
import com.obnolio.controller.api.ApiClient;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.util.MiscUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class CrashReporter implements Thread.UncaughtExceptionHandler{
	
    static CrashReporter instance = null;
    
    protected String crashDir;
    /**
     * Taken at construction, so it is the handler that was installed before this reporter, and
     * level 0 crashes are handed on to it.
     */
    protected Thread.UncaughtExceptionHandler defaultHandler;

    /**
     * Built from crashDir on first use by getCacheDir and kept afterwards.
     */
    File cacheDir = null;

    public CrashReporter(String cacheDir, String uploadUrl) {
    	this.crashDir = cacheDir;
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }
    
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        this.handleCrash(thread, ex, 0, null, ApplicationManager.getInstance());
    }
    
    public void handleCrash(Thread thread, Throwable ex, int level, String msg, Context ctx) {
    	try {
        	File files[] = getCacheDir().listFiles();
	    	// Prunes only past 100 files, deleting the oldest by lastModified until 50 remain;
	    	// e.g. 120 files give n = 70, so indexes 0 to 69 are removed.
	    	if (files.length > 100) {
		        // oldest files first
		        Arrays.sort(files, new Comparator<Object>() {
		            public int compare(Object o1, Object o2) {
		                return Long.valueOf(((File) o1).lastModified()).compareTo(Long.valueOf(((File) o2).lastModified()));
		            }
		        });
		        for (int i = 0, n = files.length - 50; i < n; i++) {
		            files[i].delete();
		        }
	    	}
        } catch (Exception e) {
           e.printStackTrace();
        }

        try {
            // Epoch seconds name the file, so a second report in the same second overwrites the
            // first through FileWriter.
            String report = "" + (System.currentTimeMillis()/1000);
            
            StringWriter result = new StringWriter();
            PrintWriter printWriter = new PrintWriter(result);

            ex.printStackTrace(printWriter);
            String stacktrace = result.toString();
            int maxLength = 4000;
            if (stacktrace.length() > 0) {
                // The trace is cut to 4000 characters before msg is prefixed, so a stored trace
                // can exceed 4000 by the message length.
                stacktrace = stacktrace.substring(0, Math.min(maxLength, stacktrace.length()));
                if(msg!=null&&msg.length()>0){
                	stacktrace = MiscUtils.concatValues(msg, "\n", stacktrace);
                }
            } else {
            	stacktrace = "";
            }
            // Name of the context's class, stored at index 2 and uploaded later as activityname.
            String classz = MiscUtils.concatValues(ctx.getClass().getName());
            String type = "";
            // The cause's class wins when present, e.g. a RuntimeException wrapping an IOException
            // gives the type IOException.
            if(ex.getCause() == null){
            	type = MiscUtils.concatValues(ex.getClass().getSimpleName());
            }else{
            	type = MiscUtils.concatValues(ex.getCause().getClass().getSimpleName());
            }
            long time = System.currentTimeMillis()/1000;
            
            int versionCode = 0;
            String versionName = "";
		    try {
		        // The version is read from the context's own package; on lookup failure the code
		        // stays 0 and the name stays empty.
		        ComponentName cmpName = new ComponentName(ctx, ctx.getClass().getName());
		        PackageInfo pi = ctx.getPackageManager().getPackageInfo(cmpName.getPackageName(), 0);
		        versionCode = pi.versionCode;
		        versionName = pi.versionName;
		    } catch (PackageManager.NameNotFoundException ne) {
		        ne.printStackTrace();
		    }
		    String model = "";
		    String sdkver = "";
		    String releasever = "";
		    try{
		    	model = Build.MODEL;
		    	sdkver = Build.VERSION.SDK;
		    	releasever = Build.VERSION.RELEASE;
		    }catch(Exception e){
		    	e.printStackTrace();
		    }
		    // Field order: 0 trace, 1 type, 2 class, 3 time, 4 version code, 5 version name, 6
		    // model, 7 SDK, 8 release, 9 level; uploadCrashes reads these same indexes.
		    JSONArray array = new JSONArray();
		    array.put(stacktrace);
		    array.put(type);
		    array.put(classz);
		    array.put(time);
		    array.put(versionCode);
		    array.put(versionName);
		    array.put(model);
		    array.put(sdkver);
		    array.put(releasever);
		    array.put(level);
		    String content = array.toString();
            printWriter.close();
            
            String filename = report + ".stacktrace";
            // A file is written only when a folder is set and the trace, type and class are all
            // non-empty.
            if ((crashDir != null) && (!stacktrace.equals("") && !type.equals("") && !classz.equals(""))) {
                writeFile(content, filename);
            }
            // Level 0 comes from uncaughtException and is forwarded to the previous handler. Any
            // other level, such as 20 from CrashReportUtil.reportError, just returns.
            if(level == 0){
            	defaultHandler.uncaughtException(thread, ex);
            }else{
            	return;
            }
        } catch (Exception e) {
           e.printStackTrace();
        }
	}

    
    protected File getCacheDir() {
        try {
        	if(cacheDir == null){
        		cacheDir = new File(this.crashDir);
        	}
        } catch (Exception e) {
        	e.printStackTrace();
        }
        return cacheDir;
    }

    public boolean hasPendingReports() {
    	boolean bHasReports = false;
        try {	
        	File files[] = getCacheDir().listFiles();
        	// If listFiles returns null the exception is caught, and the method reports false.
        	bHasReports = files.length > 0;
        } catch (Exception e) {
        	e.printStackTrace();
        }
        return bHasReports;
    }

    public void uploadPending() throws UnsupportedEncodingException {
    	uploadCrashes(ApplicationManager.getInstance());
    }
        
    public void uploadCrashes(Context ctx) throws UnsupportedEncodingException {
        try {
        	List<String> reported = new ArrayList<String>();
        	File files[] = getCacheDir().listFiles();
        	// listFiles returns null when the folder is missing or unreadable, and then nothing is
        	// uploaded.
        	if(files == null){
        		return;
        	}
            for (File file: files) {
            try {
            	JSONArray array = null;
            	String content = MiscUtils.readStream(new FileInputStream(file));
            	String stacktrace = "";
            	String type = "";
            	String activityname = null;
            	long time = 0;
            	String versionname = "";
            	int versioncode = 0;
            	String model = "";
            	String sdkver = "";
            	String releasever = "";
            	int level = 0;
            	try{
            		// Installed version code, compared with the stored one so reports from an
            		// older build are marked.
            		int versionCode = 0;
            		try{
            		        ComponentName cmpName = new ComponentName(ctx, ctx.getClass().getName());
            		        PackageInfo pi = ctx.getPackageManager().getPackageInfo(cmpName.getPackageName(), 0);
            		        versionCode = pi.versionCode;
            		}catch (PackageManager.NameNotFoundException ne) {
            		        ne.printStackTrace();
            		}
            		array = new JSONArray(content);
                    stacktrace = array.getString(0);
                    type = array.getString(1);
                    activityname = array.getString(2);
                    try{
                    	// Time is optional and stays 0 when index 3 is missing or not a number.
                    	time = array.getLong(3);
                    }catch(Exception e){}
            	    int verCode = array.getInt(4);
            	    versioncode = verCode;
            	    if(versioncode != versionCode){
            	    	// E.g. installed 12 and stored 10 give the prefix
            	    	// newVersion:12oldVersion:10 before the trace.
            	    	stacktrace = "newVersion:" + versionCode + "oldVersion:" + verCode + "\n" + stacktrace;
            	    }
            	    versionname = array.getString(5);
            	    model = array.getString(6);
            	    sdkver = array.getString(7);
            	    releasever = array.getString(8);
            	    try{
            	    	// Level is optional and defaults to 0, so files written without index 9
            	    	// still upload.
            	    	level = array.getInt(9);
            	    }catch(Exception e){}
            	}catch(Exception e){
            		
            		// Any required field that cannot be parsed drops the file for good instead of
            		// retrying it.
            		file.delete();
            		e.printStackTrace();
            		continue;
            	}
                // Duplicates are detected by the final trace text within this pass only, including
                // any version prefix.
                if (!reported.contains(stacktrace) && !stacktrace.equals("")) {
                    reported.add(stacktrace);                    
                    List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
                    params.add(new BasicNameValuePair("content", stacktrace));
                    params.add(new BasicNameValuePair("chanel", MiscUtils.getStringResource(R.string.channel)));
                    params.add(new BasicNameValuePair("dateline", time+""));
                    params.add(new BasicNameValuePair("activityname", activityname));
                    params.add(new BasicNameValuePair("versionname", versionname));
                    params.add(new BasicNameValuePair("versioncode", MiscUtils.toStringSafe(versioncode)));
                    params.add(new BasicNameValuePair("model", model));
                    params.add(new BasicNameValuePair("sdkver", sdkver));
                    params.add(new BasicNameValuePair("releasever", releasever));
                    params.add(new BasicNameValuePair("crashtype", type));
                    params.add(new BasicNameValuePair("level", MiscUtils.toStringSafe(level)));
                    JSONObject jsRet = ApiClient.getInstance().requestSync("app", "crashupload", params);
                    // The file is kept when the reply is null or errno is non-zero, so the next
                    // upload retries it.
                    if(jsRet != null && jsRet.getInt("errno") == 0){
                    	file.delete();
                    }
                } else {
                    // Just delete
                    file.delete();
                }
            }catch(FileNotFoundException e){
            	// A file that vanished or cannot be opened is deleted and skipped.
            	file.delete();
            	e.printStackTrace();
            }
           }
       } catch (Exception e) {
      	e.printStackTrace();
       }
    }
    
    private void writeFile(String json, String filename) {
	try {
	    // Writes to crashDir plus the file name, replacing any file with that name.
	    BufferedWriter out = new BufferedWriter(new FileWriter(crashDir + "/" + filename));
	    out.write(json);
	    out.flush();
	    out.close();
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }


}
