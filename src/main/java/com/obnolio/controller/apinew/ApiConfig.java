package com.obnolio.controller.apinew;

import com.obnolio.controller.api.ApiClient;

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
}
