package com.obnolio.ubaby.activity.web;

/**
 * 提供标题的接口
 */

public interface TitleProvider {
    
    public String getTitle();
    
}
