/*
 * Singleton that checks web addresses against a fixed list of domains, parses query strings, maps
 * page keys to numeric topic ids, logs share results and opens pages in PubWebActivity. The domain
 * list feeds two checks. isAllowedUrl reduces a host to its last two labels and compares them
 * ignoring case. isAllowedHost with its flag set looks for the exact host in a lazily built index.
 * The domain index and the topic-id map are built on first use and cached in instance fields.
 * logShareResult does nothing until setWebPage has supplied a page.
 */
package com.obnolio.ubaby.activity.web;

import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;

import com.obnolio.controller.api.ApiClient;
import com.obnolio.libcore.cache.exception.CacheException;
import com.obnolio.libcore.util.text.StringUtils;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

/**
 * 实现与PubWebActivity与网页联动的逻辑
 */
public class WebUrlChecker {
    /**
     * Source of the share URL for logShareResult; it stays null until setWebPage is called, and
     * while null no share is logged.
     */
    private TitleProvider webPage;
    /**
     * Lazily filled from allowedDomains with keys 1 to n; read only through getDomainIndex.
     */
    private SparseArray<String> domainIndex;
    /**
     * Lazily filled key-to-id table; read only through getTopicIdMap.
     */
    private HashMap<String, Integer> topicIds;

    /**
     * Domains accepted by both host checks. The two-label check compares against whole entries, so
     * an entry with more than two labels could never match on that path.
     */
    public static final String[] allowedDomains = {
            "alpha.example", "bravo.example",
            "charlie.example", "delta.example", "echo.example",
            "foxtrot.example", "golf.example",
            "hotel.example", "india.example",
            "juliet.example", "kilo.example", "lima.example",
            "mike.example",
    };

    private WebUrlChecker() {
    }

    /**
     * The holder class defers creating the instance until getInstance first touches it, and JVM
     * class initialisation runs that creation once.
     */
    private static class InstanceHolder {
        private static final WebUrlChecker instance = new WebUrlChecker();
    }

    public static final WebUrlChecker getInstance() {
        return InstanceHolder.instance;
    }

    public void setWebPage(TitleProvider wp) {
        webPage = wp;
    }

    public int getTopicId(String key) {
        // The lookup result is unboxed, so a key absent from the table, such as "foo", throws
        // NullPointerException instead of returning a default.
        return getTopicIdMap().get(key);
    }

    /**
     * 解析URL的查询参数
     */
    public HashMap<String, String> parseQuery(URI uri) {
        // Duplicate parameter names keep the last value, because each put overwrites the earlier
        // one; null pairs are skipped.
        HashMap<String, String> result = new HashMap<String, String>();
        // Decodes the URI's query as form-encoded name/value pairs using UTF-8.
        List<NameValuePair> ls = URLEncodedUtils.parse(uri, "UTF-8");
        final int size = ls.size();
        for (int i = 0; i < size; i++) {
            NameValuePair nvp = ls.get(i);
            if (nvp != null) {
                result.put(nvp.getName(), nvp.getValue());
            }
        }
        return result;
    }

    public boolean isAllowedUrl(String url) {
        boolean result = false;
        try {
            // Only the host is checked, using the two-label comparison; a string that URL cannot
            // parse, such as one with no scheme, gives false.
            URL u = new URL(url);
            result = isAllowedHost(u.getHost(), false);
        } catch (MalformedURLException e) {
            result = false;
        }
        return result;
    }


    /**
     * 检查是否是指定域名
     *
     * @param key              域名
     * @param isValidateOnline 是否在域名列表中直接查找
     * @return 是否为白名单内的域名
     */
    public boolean isAllowedHost(String key, boolean isValidateOnline) {
        boolean result = true;
        if (isValidateOnline) {
            result = false;
            SparseArray<String> index = getDomainIndex();
            for (int i = 0; i < index.size(); i++) {
                if (index.valueAt(i).equals(key)) {
                    result = true;
                }
            }
        } else {
            if (StringUtils.isEmpty(key)) {
                result = false;
            } else {
                // Keeps the last two dot-separated labels, so "m.ALPHA.example" becomes
                // "ALPHA.example" and matches ignoring case. A single-label host like "localhost"
                // gives size 1 and is rejected.
                String[] hostSections = key.split("\\.");
                final int size = hostSections.length;
                if (size < 2) {
                    result = false;
                } else {
                    String h = hostSections[size - 2] + '.' + hostSections[size - 1];
                    result = isListedDomain(h);
                }
            }
        }
        return result;
    }

    private boolean isListedDomain(String domain) {
        for (String allowed : allowedDomains) {
            if (allowed.equalsIgnoreCase(domain)) {
                return true;
            }
        }
        return false;
    }

    private SparseArray<String> getDomainIndex() {
        // Rebuilt when missing or empty; keys start at 1, so allowedDomains[0] is stored under 1
        // and the last entry under the array length.
        if (null == domainIndex || domainIndex.size() == 0) {
            domainIndex = new SparseArray<String>();
            final int size = allowedDomains.length;
            for (int i = 0; i < size; i++) {
                domainIndex.put(i + 1, allowedDomains[i]);
            }
        }
        return domainIndex;
    }


    private HashMap<String, Integer> getTopicIdMap() {
        // Built on the first call and cached in topicIds; for example, getTopicId("pay") returns
        // 20 from this table.
        if (topicIds == null || topicIds.size() == 0) {
            topicIds = new HashMap<String, Integer>();
            topicIds.put("topic", 1);
            topicIds.put("knowledge_id", 2);
            topicIds.put("accounthead", 3);
            topicIds.put("accountsetting", 4);
            topicIds.put("useraddress", 5);
            topicIds.put("bindphone", 6);
            topicIds.put("shoppingMall", 7);
            topicIds.put("systemsetting", 8);
            topicIds.put("webTools", 9);
            topicIds.put("knowledgeCategory", 10);
            topicIds.put("knowledgeGrade", 11);
            topicIds.put("shareExperrienceTopic", 12);
            topicIds.put("shareAnswerTopic", 13);
            topicIds.put("replyKnowledgeTopic", 14);
            topicIds.put("userSelfZone", 15);
            topicIds.put("buyEntrance", 16);
            topicIds.put("subjectDetails", 17);
            topicIds.put("productDetails", 18);
            topicIds.put("subjectListPage", 19);
            topicIds.put("pay", 20);
            topicIds.put("expertVideo", 21);
            topicIds.put("expertOnlineLive", 22);
            topicIds.put("expertPageList", 23);
            topicIds.put("doctorDepartment", 24);
            topicIds.put("messageCenterList", 101);
            topicIds.put("selectedDoctorList", 25);
            topicIds.put("topicRelevantProductList", 26);
            topicIds.put("productSpecialList", 27);
            topicIds.put("cheapProductList", 28);
            topicIds.put("freeProductPage", 29);
            topicIds.put("selfFreeProductPage", 30);
            topicIds.put("experienceReportList", 31);
            topicIds.put("writeExperienceReport", 32);
            topicIds.put("loginIntercept", 33);
            topicIds.put("addNormalTopic", 34);

            // 发起语音话题
            topicIds.put("VoiceBring", 35);
            // 语音话题列表
            topicIds.put("VoiceList", 36);
            // 医生信息详情，包括一问一答医生与抢答医生
            topicIds.put("doctorInfoDetail", 37);

            // 积分排行榜
            topicIds.put("xmPointsRankPage", 3800);

            // 我的健康档案
            topicIds.put("healthRecordPage", 39);

            // 会员商品详情
            topicIds.put("vipProductDetailPage", 40);

            // 会员商城列表
            topicIds.put("vipMallMainPage", 41);

            //优质视频列表页
            topicIds.put("KnowledgeVideoList", 42);

            //创建心情表情
            topicIds.put("createExpression", 43);

            //添加家庭成员
            topicIds.put("addMemberPage", 44);

            //题目类目汇总页
            topicIds.put("subjectCategoryPage", 45);

            //宝宝萌照相册列表
            topicIds.put("BabyAlbumIndexPage", 46);

            //会员商城专区商品详情页 -> 品牌商品详情页
            topicIds.put("BrandProductDetail", 47);

            //会员商城订单列表页
            topicIds.put("MallOrderListPage", 48);

            //会员订单详情页
            topicIds.put("MallOrderDetail", 49);

            //会员商品详情评论页
            topicIds.put("ProductReviewPage", 50);

            // 我的微信公众号
            topicIds.put("WeiXinGHPage", 51);
        }
        return topicIds;
    }

    /**
     * 如果分享是从PubWebActivity开启的
     */
    public void logShareResult(final String shareSuccess, final String shareToPlatform) {
        if (null != webPage) {
            // Log it.
            final List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
            // Parameters are collected on the caller's thread, so the share URL is read at call
            // time, not when the request runs.
            params.add(new BasicNameValuePair("url", webPage.getShareUrl()));
            params.add(new BasicNameValuePair("share_to_platform", shareToPlatform));
            params.add(new BasicNameValuePair("share_success", shareSuccess));
            // requestSync blocks until it finishes, so the request runs on a new thread to keep
            // the caller from waiting; a CacheException is only printed.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        ApiClient.getInstance().requestSync("app", "share_url_log", params);
                    } catch (CacheException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    /**
     * 用此方法在新的PubWebActivity中打开网页
     */
    public void openPubWeb(Context ctx, String newUrl) {
        Intent intent = new Intent(ctx, PubWebActivity.class);
        // The address travels under the extra key "tag_url".
        intent.putExtra("tag_url", newUrl);
        // Android requires this flag when an activity is started from a context that is not an
        // Activity, which ctx may be.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
    }
}
