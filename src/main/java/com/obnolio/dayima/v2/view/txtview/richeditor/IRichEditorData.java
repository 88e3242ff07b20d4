package com.obnolio.dayima.v2.view.txtview.richeditor;

import java.util.List;

/**
 * Editor content access. Images can be added from a list, an array or a single path, and
 * buildEditData turns the content into RichEditorData items.
 */
public interface IRichEditorData {

    /**
     * 是否编辑器的内容为空
     *
     * @return
     */
    public boolean isContentEmpty();

    /**
     * 添加图片到内容中
     *
     * @param imagePaths
     */
    public void addImageList(List<String> imagePaths);

    /**
     * 添加图片到内容中
     *
     * @param imagePaths
     */
    public void addImageArray(String[] imagePaths);

    /**
     * 添加图片到内容中
     *
     * @param imagePath
     */
    public void addImage(String imagePath);

    /**
     * 获取图片数量
     *
     * @return
     */
    public int getImageCount();

    /**
     * 获取标题的数据
     *
     * @return
     */
    public String getTitleData();

    /**
     * 把编辑器中的数据转换为集合
     *
     * @return
     */
    public List<RichEditorData> buildEditData();
}
