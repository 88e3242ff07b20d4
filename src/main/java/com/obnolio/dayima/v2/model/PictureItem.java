/*
 * Serializable record for one picture, holding its URLs and ids, download counters, layout size
 * and position, and selection state. All fields are public and mutable.
 */
package com.obnolio.dayima.v2.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 图片对象
 * 
 */
public class PictureItem implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Starts at -1 rather than the int default of 0.
     */
    public int id = -1;
    public String picId;
    public String originalPic;
    public String thumbnail;
    public String linkUrl;
    /**
     * The download counters start at 100 and 0, and nothing here keeps currentSize within appSize.
     */
    public int appSize = 100;// 缓存资源大小
    public int currentSize = 0;// 已下载资源大小
    public int downloadState = 0;// 当前下载状态
    public int order_num;

    public String memo;// 文字描述
    public float width; // 宽
    public float height; // 高
    public int imageViewX;
    public int imageViewY;

    public boolean isGif = false; // 当前是否是动态图片
    public String localPath;// 本地剪切的地址

    public boolean isChecked = false;
    /**
     * ArrayList and String are both serializable, so these lists travel with the object.
     */
    public ArrayList<String> nameArray;// 名称数组
    public ArrayList<String> idArray;// ID数组
}
