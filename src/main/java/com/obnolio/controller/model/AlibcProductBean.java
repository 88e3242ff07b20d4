/*
 * Opens product detail pages, order lists and links through AlibcTrade from an Activity.
 * getInstance lazily creates one shared instance and, on every call, rebuilds the static display
 * parameters and extras map. Each open method passes those statics to AlibcTrade, together with
 * the taoke parameters the instance holds. The URL and product-id opens build fresh taoke
 * parameters from pid first. The native order-list open passes whatever taoke parameters are
 * currently held, which are null until one of those other opens has run.
 */
package com.obnolio.controller.model;

import android.app.Activity;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;

import com.alibaba.baichuan.android.trade.AlibcTrade;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.OpenType;
import com.alibaba.baichuan.android.trade.page.AlibcBasePage;
import com.alibaba.baichuan.android.trade.page.AlibcDetailPage;
import com.alibaba.baichuan.android.trade.page.AlibcMyOrdersPage;
import com.alibaba.baichuan.trade.biz.context.AlibcTradeResult;
import com.alibaba.baichuan.trade.biz.core.taoke.AlibcTaokeParams;
import com.obnolio.libcore.util.Misc;

import java.util.HashMap;
import java.util.Map;

/**
 *
 * 打开第三方外部链接
 */

public class AlibcProductBean {

    /**
     * Shared instance, created on the first getInstance call and returned by later ones.
     */
    public static AlibcProductBean alibcProductBean;


    // 淘客广告位id
    private String pid = "YOUR_ALIMAMA_PID";
    /**
     * Rebuilt from pid by the URL and product-id opens, and null until one of them runs.
     */
    private AlibcTaokeParams alibcTaokeParams = null;
    /**
     * Static, and replaced by each getInstance call, so every open uses the latest one.
     */
    public static AlibcShowParams showParams;
    public static Map<String, String> exParams;


    /**
     * Callers must go through this before any open method, because showParams and exParams are
     * only assigned here. Each call replaces both statics with new objects, even when the instance
     * already exists.
     */
    public static AlibcProductBean getInstance() {
        if (alibcProductBean == null) {
            alibcProductBean = new AlibcProductBean();
        }

        // 全局配置
        showParams = new AlibcShowParams(OpenType.Native);
        showParams.setBackUrl("haoyunma");

        // 埋点参数
        exParams = new HashMap<>();
        exParams.put("isv_code", "appisvcode");

        return alibcProductBean;
    }

    /**
     * Private, so instances come only from getInstance.
     */
    private AlibcProductBean() {
    }

    /**
     * 根据链接打开商详页
     *
     * @param activity
     * @param Url
     */
    public void openProductDetailByUrl(Activity activity, String Url) {

        // Fresh taoke parameters built from pid, with the two other fields left empty.
        alibcTaokeParams = new AlibcTaokeParams(pid, "", "");

        // The link opens with new default web clients, and the outcome reaches this code only
        // through the callback.
        AlibcTrade.openByUrl(activity, "", Url, null,
                new WebViewClient(), new WebChromeClient(), showParams, alibcTaokeParams, exParams,
                new AlibcTradeCallback() {
                    @Override
                    public void onTradeSuccess(AlibcTradeResult alibcTradeResult) {
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        // Only failure code -1 shows the message to the user; other codes are
                        // dropped without notice.
                        if (code == -1) {
                            Misc.alertCenter(msg);
                        }
                    }
                });
    }

    /**
     * 进入个人中心我的订单
     */
    public void openProductOrderList(Activity context) {
        // The order page is built from the arguments 0 and true, passed straight to
        // AlibcMyOrdersPage.
        AlibcBasePage myBasePage = new AlibcMyOrdersPage(0
                , true);

        // 使用taokeParams的方式
        AlibcTrade.openByBizCode(context, myBasePage, null, new WebViewClient(), new WebChromeClient(),
                "", showParams, alibcTaokeParams, exParams, new AlibcTradeCallback() {
                    @Override
                    public void onTradeSuccess(AlibcTradeResult alibcTradeResult) {
                    }

                    @Override
                    public void onFailure(int i, String s) {
                    }
                });
    }

    /**
     * 进入个人中心我的订单网页
     */
    public void openProductOrderList(Activity context, String Url) {

        // Replaces the held taoke parameters, so a later native order-list open also uses these.
        alibcTaokeParams = new AlibcTaokeParams(pid, "", "");

        // 使用taokeParams的方式
        AlibcTrade.openByUrl(context, "", Url, null,
                new WebViewClient(), new WebChromeClient(), showParams, alibcTaokeParams, exParams,
                new AlibcTradeCallback() {

                    @Override
                    public void onTradeSuccess(AlibcTradeResult alibcTradeResult) {
                    }

                    @Override
                    public void onFailure(int i, String s) {
                    }
                });
    }

    /**
     * 根据商品ID打开商详页
     *
     * @param activity
     * @param productID
     */
    public void openProductById(Activity activity, String productID) {
        // The detail page is keyed by the product id and opened under the "detail" biz code.
        AlibcBasePage alibcBasePage = new AlibcDetailPage(productID);

        alibcTaokeParams = new AlibcTaokeParams(pid, "", "");
        AlibcTrade.openByBizCode(activity, alibcBasePage, null, new WebViewClient(), new WebChromeClient(),
                "detail", showParams, alibcTaokeParams, exParams, new AlibcTradeCallback() {
                    @Override
                    public void onTradeSuccess(AlibcTradeResult alibcTradeResult) {
                    }

                    // Failures are ignored here, unlike in the URL detail open.
                    @Override
                    public void onFailure(int i, String s) {
                    }
                });
    }
}
