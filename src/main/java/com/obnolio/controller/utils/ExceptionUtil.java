/*
 * Sends warnings to a shared ExceptionHandler, which getCrashHandler creates on first use with the
 * crash report directory. setDefaultUncaught can install that same handler for uncaught
 * exceptions. Each warning overload ends in the three-argument form. That form passes a labeled
 * text to doException, with the current thread, the exception, the Warning level and the
 * ApplicationManager instance. The report directory lies under the storage root and is created
 * whenever it is missing.
 */
package com.obnolio.controller.utils;

import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.util.Misc;

import java.io.File;

public class ExceptionUtil {

    static ExceptionHandler crashHandler = null;

    /**
     *
     * @desc:处理警告,不影响应用的继续执行
     */
    public static void warning(String warning, Exception e, String info) {
        String exceptionInfo = Misc.concat("TYPE: ", warning);
        // Null or empty info leaves only the TYPE text; otherwise the INFO part is placed ahead of
        // it.
        if (info != null && info.length() > 0) {
            exceptionInfo = Misc.concat("INFO: ", info, "\n", exceptionInfo);
        }
        getCrashHandler().doException(Thread.currentThread(), e, ExceptionHandler.Level.Warning, exceptionInfo, ApplicationManager.getInstance());
    }
    public static void warning(String warning, String info) {
        // The new Exception records its stack trace at this call, so the handler gets a trace even
        // with no caught error.
        warning(warning,new Exception(),info);
    }
    public static void warning(String warning, Exception e) {
        warning(warning,e,null);
    }
    /**
     *
     * @return ：CrashHandler
     * @desc:获取CrashHandler，首次调用时创建唯一实例
     */
    public static ExceptionHandler getCrashHandler() {
        if (crashHandler == null) {
            crashHandler = new ExceptionHandler(getCrashReportDir(), null);
        }
        return crashHandler;
    }

    /**
     *
     * @desc:将CrashHandler设置为默认的未捕获异常处理器
     */
    public static void setDefaultUncaught() {
        Thread.setDefaultUncaughtExceptionHandler(getCrashHandler());
    }

    /**
     *
     * @return ：String
     * @desc:获取crash里面报告的路径  :"<SD卡根目录>/.cache/ubaby/concept/crash/"
     */
    public static String getCrashReportDir() {
        File dir=new File(Misc.concat(AppResources.getStorageRoot(),"/",".cache/ubaby/concept/crash/"));
        if (false==dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
    public static File getCrashReportDirFile() {
        File dir=new File(Misc.concat(AppResources.getStorageRoot(),"/",".cache/ubaby/concept/crash/"));
        if (false==dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

}
