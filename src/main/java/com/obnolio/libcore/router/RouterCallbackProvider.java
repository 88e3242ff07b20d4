package com.obnolio.libcore.router;

/**
 * 方便获取回调的Provider接口.
 *
 */
public interface RouterCallbackProvider {

    /**
     * 提供一个回调的接口.
     *
     * @return 返回一个RouterCallback.
     */
    RouterCallback provideRouterCallback();

}
