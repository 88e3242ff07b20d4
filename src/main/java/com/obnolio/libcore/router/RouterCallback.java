package com.obnolio.libcore.router;

import android.content.Context;
import android.net.Uri;

/**
 * 需要回调的事件.
 *
 */
public interface RouterCallback {

    /**
     * 404.
     */
    void notFound(Context context, Uri sourceUrl);

    /**
     * 错误.
     */
    void error(Context context, Uri sourceUrl, Throwable error);

    /**
     * 打开页面之前.
     */
    void beforeOpen(Context context, Uri sourceUrl);

    /**
     * 打开之后的回调.
     */
    void afterOpen(Context context, Uri sourceUrl);

}
