package com.obnolio.controller.apinew;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.webkit.WebSettings;

import com.obnolio.controller.api.ApiClient;
import com.obnolio.libcore.context.ApplicationManager;

/**
 * Base URLs of the app's services for the Retrofit end points: each service lives on its own host
 * under the app's domain, in the test or the production environment (ApiClient.isTestEnv).
 */
public class ApiConfig {

    private static final ApiConfig INSTANCE = new ApiConfig();

    public static ApiConfig getInstance() {
        return INSTANCE;
    }

    /**
     * "https://<service>.apphost.example/", or the plain-http test host.
     */
    public String getServiceUrl(String service) {
        return ApiClient.isTestEnv() ? "http://" + service + ".test.apphost.example/" : "https://" + service + ".apphost.example/";
    }

    public String getApiHost() {
        return ApiClient.getInstance().getBaseUrl();
    }

    public String getBaseUrl() {
        return ApiClient.getInstance().getBaseUrl();
    }

    public String getTopicBaseUrl() {
        return getServiceUrl("topic");
    }

    public String getChatroomBaseUrl() {
        return getServiceUrl("chatroom");
    }

    public String getOrderBaseUrl() {
        return getServiceUrl("order");
    }

    public String getBabyBaseUrl() {
        return getServiceUrl("baby");
    }

    /**
     * @param secure false gives the plain-http address of the avatar host
     */
    public String getAvatarBaseUrl(boolean secure) {
        String url = getServiceUrl("avatar");
        return secure ? url : url.replaceFirst("^https:", "http:");
    }

    public String getPhotoBaseUrl() {
        return getServiceUrl("photo");
    }

    public String getPolicyBaseUrl() {
        return getServiceUrl("policy");
    }

    public String getPayBaseUrl() {
        return getServiceUrl("pay");
    }

    public String getKnowledgeBaseUrl() {
        return getServiceUrl("knowledge");
    }

    public String getCommentBaseUrl() {
        return getServiceUrl("comment");
    }

    public String getAdBaseUrl() {
        return getServiceUrl("ad");
    }

    /**
     * The User-Agent the app sends: the system's, followed by the app name and version.
     *
     * forWebView: the agent for the app's web pages (the WebView's default agent as base);
     * otherwise the agent for API requests (the HTTP stack's default agent as base).
     */
    public static String getUserAgent(boolean forWebView) {
        String base = null;
        if (forWebView && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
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
