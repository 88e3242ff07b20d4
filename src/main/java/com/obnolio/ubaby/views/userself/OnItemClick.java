package com.obnolio.ubaby.views.userself;

/**
 * 内容列表子item点击事件接口
 *
 */
public interface OnItemClick {

    /**
     * 模块中子条目点击事件处理
     *
     * @param postion      条目在集合中的游标
     */
    public void OnItemClickListen(int postion);

}
