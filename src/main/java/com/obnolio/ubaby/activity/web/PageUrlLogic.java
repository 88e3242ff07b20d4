/*
 * Routes in-app page requests and checks web links against a fixed set of public domains, all
 * through one lazily created shared instance. Route names become page numbers through a table
 * built on first use, and query strings are split into key-value maps. A URL's host is accepted
 * when its last two labels match one of the listed domains. A share-implementation object set
 * beforehand supplies the URL for the share log request, which runs on its own thread. A helper
 * also opens PubWebActivity with a given link.
 */
package com.obnolio.ubaby.activity.web;

import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;

import com.obnolio.controller.api.PeriodAPI;
import com.obnolio.libcore.cache.exception.CacheException;
import com.obnolio.libcore.util.strings.StringsUtils;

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
 * 修整路由跳转逻辑
 *
 */
public class PageUrlLogic {
    //公共跳转域名
    public static final String[] pubhosts = { "dayima.us", "obnolio.com", "dayima.cn", "dayima.org", "dayima.com",
            "ubaby.us", "ubaby.com", "ubaby.cn", "ubaby.org" ,"haoyunma.com","haoyunma.cn","haoyunma.org","meiyue.com"};
    
    /**
     * 跳转tag
     */
    private HashMap<String, Integer> pageIndexMap;

    /**
     * 公共跳转域名
     */
    private SparseArray<String> domainMap;
    
    /**
     * 单例持久化对象，延时加载
     */
    private static class SingletonHolder {
        /**
         * Created when SingletonHolder is first touched, which happens only inside getInstance, so
         * nothing is built until first use. JVM class initialization runs once, so every caller
         * gets the same object.
         */
        private static final PageUrlLogic INSTANCE = new PageUrlLogic();
    }

    /**
     * 私有化实例
     */
    private PageUrlLogic() {}

    /**
     * 通过静态内部类延时加载实例
     * @return PageUrlLogic实例
     */
    public static final PageUrlLogic getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 前端重写的接口
     *
     */
    private IWebShare mIWebShare;
    
    /**
     * 设置webshare实现类
     * @param share 相应的实现类
     */
    public void setWebShareImpl(IWebShare share) {
        // Held by the shared instance, so the last implementation set is used for every later
        // shareStatistics call. Setting null stops those calls from sending anything.
        mIWebShare = share;
    }
    
    /**
     * 转换传过来的路由参数为索引值
     * @param orignPageUrl 路由参数
     * @return 索引值
     */
    public int getTargetPageIndex(String orignPageUrl) {
        // Looks up the exact, case-sensitive route name in the table from getPageIndexMap: "topic"
        // gives 1 and "messageCenterList" gives 101. For a name not in the table, get returns
        // null, and unboxing that to int throws NullPointerException.
        return getPageIndexMap().get(orignPageUrl);
    }

    /**
     * URI截取参数值
     * @param mUri 路由uri
     * @return key相应的value
     */
    public HashMap<String, String> getQueryMap(URI mUri) {
        HashMap<String, String> queryMap = new HashMap<String, String>();
        // Parses the URI's query with UTF-8 decoding. A URI with no query yields an empty list, so
        // the method returns an empty map.
        List<NameValuePair> pairs = URLEncodedUtils.parse(mUri, "UTF-8");
        NameValuePair pair;
        String key;
        String value;
        int pairSize = pairs.size();
        for (int i = 0; i < pairSize; i++) {
            pair = pairs.get(i);
            // Null entries are skipped. A later pair overwrites an earlier one with the same name,
            // so for ?id=1&id=2 the map holds id=2.
            if (pair != null) {
                key = pair.getName();
                value = pair.getValue();
                queryMap.put(key, value);
            }
        }
        return queryMap;
    }

    
    /**
     * 判断路由地址是否是公共域名
     * @param orgPageUrl 完整路由参数
     * @return true 是公共域名 false 非公共域名
     */
    public boolean hasDomainWhiteList(String orgPageUrl) {
        boolean hasShare = false;
        try {
            // A string that is not a well-formed URL throws MalformedURLException, which is
            // swallowed, so the method returns false.
            URL tmpUrl = new URL(orgPageUrl);
            String host = tmpUrl.getHost();
            // Uses suffix matching (useTmp false), so subdomains such as m.dayima.com pass.
            hasShare = hasDomainWhiteList(host, false);
        } catch (MalformedURLException e) {
        }
        return hasShare;
    }
    
    /**
     * 判断是否是公共域名
     * 
     * @param orgHost 域名
     *            ，完整域名，如www.dayima.us
     * @param useTmp 是否与公共域名表直接匹配
     * @return true是公用域名 false 非公用域名
     */
    public boolean hasDomainWhiteList(String orgHost, boolean useTmp) {
        // Starts true, and each branch clears it only when a check fails.
        boolean hasDomian = true;
        if (useTmp) {
            hasDomian = false;
            SparseArray<String> map = getDomainMap();
            for (int i = 0; i < map.size(); i++) {
                if (map.valueAt(i).equals(orgHost)) {
                    hasDomian = true;
                }
            }
        } else {
            if (StringsUtils.isEmpty(orgHost)) {
                hasDomian = false;
            } else {
                // The dot is escaped because split takes a regular expression, where a bare dot
                // would match any character.
                String[] arr = orgHost.split("\\.");
                int length = arr.length;
                String endhost;
                // A single-label host such as localhost has fewer than two parts and is rejected.
                if (length < 2) {
                    hasDomian = false;
                } else {
                    // Keeps only the last two labels, so m.bbs.ubaby.cn gives ubaby.cn.
                    endhost = arr[length - 2] + "." + arr[length - 1];
                    // 前后加分隔符，只匹配完整的域名
                    int count = StringsUtils.countOccurrencesOf("|dayima.us|obnolio.com|dayima.cn|dayima.org|dayima.com|ubaby.us|ubaby.com|ubaby.cn|ubaby.org|haoyunma.com|haoyunma.cn|haoyunma.org|meiyue.com|",
                            "|" + endhost + "|");
                    // For the host a.xdayima.com, endhost is xdayima.com and the pipe-wrapped
                    // search finds it 0 times, so the host is rejected. The inline list holds the
                    // same 13 domains as pubhosts, which exact mode reads, so an edit to one needs
                    // the same edit to the other.
                    if (count <= 0) {
                        hasDomian = false;
                    }
                }
            }
        }
        return hasDomian;
    }

    /**
     * hash key value转换 
     * @return 公共域名对应的hash表
     */
    private SparseArray<String> getDomainMap() {
        // Built on the first call, or rebuilt if found empty. Keys run from 1 to pubhosts.length
        // (1 to 13) in array order. The exact-mode lookup reads only the values, so the keys are
        // not used anywhere else in this class.
        if (domainMap == null || domainMap.size() == 0) {
            domainMap = new SparseArray<String>();
            int length = pubhosts.length;
            for (int i = 0; i < length; i++) {
                domainMap.put(i + 1, pubhosts[i]);
            }

        }
        return domainMap;
    }
    
    /**
     * 页面index转换
     * @return 页面index转换
     */
    private HashMap<String, Integer> getPageIndexMap() {
        // Filled once on the first call, or again if found empty. Most route names map to 1
        // through 51, but messageCenterList maps to 101 and xmPointsRankPage to 3800. A new entry
        // needs a number none of these already uses, and a repeated key would replace the earlier
        // number.
        if (pageIndexMap == null || pageIndexMap.size() == 0) {
            pageIndexMap = new HashMap<String, Integer>();
            /**
             * 话题详情
             */
            pageIndexMap.put("topic", 1);
            /**
             * 百科文章详情
             */
            pageIndexMap.put("knowledge_id", 2);
            /**
             * 个人账户头像
             */
            pageIndexMap.put("accounthead", 3);
            /**
             * 个人账户设置
             */
            pageIndexMap.put("accountsetting", 4);
            /**
             * 个人账户地址
             */
            pageIndexMap.put("useraddress", 5);
            /**
             * 设置绑定新手机号
             */
            pageIndexMap.put("bindphone", 6);
            /**
             * 商城入口
             */
            pageIndexMap.put("shoppingMall", 7);
            /**
             * 系统设置
             */
            pageIndexMap.put("systemsetting", 8);
            /**
             * Web工具
             */
            pageIndexMap.put("webTools", 9);
            /**
             * 百科分类
             */
            pageIndexMap.put("knowledgeCategory", 10);
            /**
             * 百科提升年级
             */
            pageIndexMap.put("knowledgeGrade", 11);
            /**
             * 发表分享经验帖
             */
            pageIndexMap.put("shareExperrienceTopic", 12);

            /**
             * 发表分享回答帖
             */
            pageIndexMap.put("shareAnswerTopic", 13);

            /**
             * 发表回复百科文章帖
             */
            pageIndexMap.put("replyKnowledgeTopic", 14);

            /**
             * 个人中心
             */
            pageIndexMap.put("userSelfZone", 15);

            /**
             * 买买买入口
             */
            pageIndexMap.put("buyEntrance", 16);

            /**
             * 课程详情页
             */
            pageIndexMap.put("subjectDetails", 17);

            /**
             * 商品详情页
             */
            pageIndexMap.put("productDetails", 18);

            /**
             * 主题列表页
             */
            pageIndexMap.put("subjectListPage", 19);

            /**
             * 支付
             */
            pageIndexMap.put("pay", 20);

            /**
             * 看视频
             */
            pageIndexMap.put("expertVideo", 21);

            /**
             * 在线直播
             */
            pageIndexMap.put("expertOnlineLive", 22);

            /**
             * 专家页列表
             */
            pageIndexMap.put("expertPageList", 23);

            /**
             * 专家页分科
             */
            pageIndexMap.put("doctorDepartment", 24);

            /**
             * 消息中心
             */
            pageIndexMap.put("messageCenterList", 101);

            /**
             * 精选专家
             */
            pageIndexMap.put("selectedDoctorList", 25);
            /**
             * 话题相关商品列表
             */
            pageIndexMap.put("topicRelevantProductList", 26);
            /**
             * 商品专题页
             */
            pageIndexMap.put("productSpecialList", 27);
            /**
             * 特价商品列表
             */
            pageIndexMap.put("cheapProductList", 28);
            /**
             * 免费专区首页
             */
            pageIndexMap.put("freeProductPage", 29);

            /**
             * 我来定方案首页
             */
            pageIndexMap.put("selfFreeProductPage", 30);

            /**
             * 经验报告
             */
            pageIndexMap.put("experienceReportList", 31);

            /**
             * 写经验报告
             */
            pageIndexMap.put("writeExperienceReport", 32);

            /**
             * loginIntercept
             */
            pageIndexMap.put("loginIntercept", 33);

            /**
             * addNormalTopic
             */
            pageIndexMap.put("addNormalTopic", 34);

            /**
             * VoiceBring
             */
            pageIndexMap.put("VoiceBring", 35);
            /**
             * VoiceList
             */
            pageIndexMap.put("VoiceList", 36);
            /**
             * 专家主页
             */
            pageIndexMap.put("doctorInfoDetail", 37);

            /**
             * Uapp积分排行页面 3800
             **/
            pageIndexMap.put("xmPointsRankPage", 3800);

            /**
             * 健康档案 39
             **/
            pageIndexMap.put("healthRecordPage", 39);
            /**
             * vip商品详情页 40
             **/
            pageIndexMap.put("vipProductDetailPage", 40);
            /**
             * vip商城主页 41
             **/
            pageIndexMap.put("vipMallMainPage", 41);
            /**
             * 百科视频列表
             **/
            pageIndexMap.put("KnowledgeVideoList", 42);
            /**
             * 创建言行
             **/
            pageIndexMap.put("createExpression", 43);
            
            
            /**
             * 添加成员页面
             **/
            pageIndexMap.put("addMemberPage", 44);
            
            /**
             * 课程分科页面连接
             **/
            pageIndexMap.put("subjectCategoryPage", 45);
            
            /**
             *  孩子相册首页日记接口
             **/
            pageIndexMap.put("BabyAlbumIndexPage", 46);
            
            
            /**
             *  品牌名对应详情页面
             **/
            pageIndexMap.put("BrandProductDetail", 47);
            
            /**
             * 用户订单列表页
             **/
            pageIndexMap.put("MallOrderListPage", 48);
            /**
             * 用户订单详情
             **/
            pageIndexMap.put("MallOrderDetail", 49);
            
            /**
             * 商品评论页面
             **/
            pageIndexMap.put("ProductReviewPage", 50);
            /**
             * 公众号认证页面
             **/
            pageIndexMap.put("WeiXinGHPage", 51);
            
            
        }
        return pageIndexMap;
    }


    /**
     * 分享统计
     * @param result 结果
     * @param mSharePlatform 分享平台
     */
    public void shareStatistics(final String result, final String mSharePlatform) {
        // Without a share implementation, nothing is logged.
        if (mIWebShare != null) {
            final ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
            // The URL is read here on the caller's thread. The record therefore uses the
            // implementation set at call time, even if it is replaced before the background
            // request runs.
            params.add(new BasicNameValuePair("url", mIWebShare.getShareUrl()));
            params.add(new BasicNameValuePair("share_to_platform", mSharePlatform));
            params.add(new BasicNameValuePair("share_success", result));

            // Runs on a new thread so the caller does not wait. A CacheException is only printed
            // and never reaches the caller.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        PeriodAPI.getInstance().api("app", "share_url_log", params);
                    } catch (CacheException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    /**
     * 跳转到某个web页面
     *
     * @param mContext 当前activity
     * @param linkurl  接口链接
     */
    public void turnToPubWebActivity(Context mContext, String linkurl) {
        Intent mIntent = new Intent(mContext, PubWebActivity.class);
        // The link is passed unchanged in the extra named tag_url, with no domain check here.
        mIntent.putExtra("tag_url", linkurl);
        // NEW_TASK lets the start succeed when mContext is not an Activity, such as an application
        // context. Without it, Android rejects starting an activity from a non-activity context.
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(mIntent);
    }
}
