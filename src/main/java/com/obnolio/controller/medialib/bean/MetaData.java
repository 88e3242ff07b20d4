package com.obnolio.controller.medialib.bean;

/**
 * 广告数据
 */
public interface MetaData {

}
