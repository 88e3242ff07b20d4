/*
 * Contract for objects that supply the link used when sharing.
 */
package com.obnolio.ubaby.activity.web;

/**
 * 提供分享链接的接口
 */

public interface TitleProvider {
    
    public String getShareUrl();
    
}
