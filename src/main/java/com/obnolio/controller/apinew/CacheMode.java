/*
 * Lists the cache strategies a request can choose; the commented ones order network requests and a
 * local cache in different ways.
 */
package com.obnolio.controller.apinew;

public enum CacheMode {
    DEFAULT,
    REQUEST_FAILED_READ_CACHE,   //先请求接口，如果接口请求失败，取本地缓存
    IF_NONE_CACHE_REQUEST,       //如果本地没有缓存，才从接口获取
    FIRST_CACHE_THEN_REQUEST     //先使用缓存，不管是否存在，仍然请求接口
}
