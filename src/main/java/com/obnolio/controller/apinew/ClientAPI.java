/*
 * Gives the base URL of each remote service for the Retrofit clients. Every getter passes a host
 * label to ApiConfig.getServiceUrl, so switching between test and production changes all of them
 * at once.
 */
package com.obnolio.controller.apinew;

/**
 * End points of the app's services for RetrofitUtils, on the hosts ApiConfig names.
 */
public class ClientAPI {

    private static final ClientAPI INSTANCE = new ClientAPI();

    public static ClientAPI getInstance() {
        return INSTANCE;
    }

    private String endPoint(String service) {
        return ApiConfig.getInstance().getServiceUrl(service);
    }

    public String getUserEndPoint() {
        return endPoint("user");
    }

    public String getTopicEndPoint() {
        return endPoint("topic");
    }

    /**
     * The host label is "live".
     */
    public String getDYMLiveEndPoint() {
        return endPoint("live");
    }

    public String getBusinessEndPoint() {
        return endPoint("business");
    }

    /**
     * The user centre; secure forces https even in the test environment.
     */
    public String getUICEndPoint(boolean secure) {
        String url = endPoint("uic");
        return secure ? url.replaceFirst("^http://", "https://") : url;
    }

    public String getBABYCALEndPoint() {
        return endPoint("babycal");
    }

    public String getSearchEndPoint() {
        return endPoint("search");
    }

    public String getOpenEndPoint() {
        return endPoint("open");
    }

    public String getMeiYuePayEndPoint() {
        // Uses the same "pay" host as ApiConfig.getPayBaseUrl.
        return endPoint("pay");
    }

    public String getKnowledgeEndPoint() {
        return endPoint("knowledge");
    }

    public String getDoctorTalkEndPoint() {
        return endPoint("doctor");
    }

    public String getADEndPoint() {
        return endPoint("ad");
    }
}
