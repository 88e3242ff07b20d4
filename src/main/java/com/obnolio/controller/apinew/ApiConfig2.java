package com.obnolio.controller.apinew;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.webkit.WebSettings;

import com.obnolio.libcore.context.ApplicationManager;

/**
 * The User-Agent the app sends: the system's, followed by the app name and version.
 */
public class ApiConfig2 {

    /**
     * forWebView: the agent for the app's web pages (the WebView's default agent as base);
     * otherwise the agent for API requests (the HTTP stack's default agent as base).
     */
    public static String getUserAgent(boolean forWebView) {
        String base = null;
        if (forWebView && Build.VERSION.SDK_INT >= 17) {
            try {
                base = WebSettings.getDefaultUserAgent(ApplicationManager.getContext());
            } catch (RuntimeException e) {
                base = null;
            }
        }
        if (base == null) {
            base = System.getProperty("http.agent", "");
        }
        String version = "";
        try {
            Context context = ApplicationManager.getContext();
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return base + " ubaby/" + version;
    }
}
