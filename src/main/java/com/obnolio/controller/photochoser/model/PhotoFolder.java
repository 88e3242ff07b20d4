/*
 * Serializable entry for one directory of images, with its cover image, path, name and image list.
 */
package com.obnolio.controller.photochoser.model;

import java.io.Serializable;
import java.util.List;

public class PhotoFolder implements Serializable {
    public ImageInfo cover;//封面
    public String path;//文件夹的路径
    public String name;//当前文件夹名字
    public List<ImageInfo> images;//当前文件夹下所有图片

    @Override
    public boolean equals(Object o) {
        // Folders match by path, ignoring case. Any other kind of argument prints the cast error
        // and falls back to identity equality.
        try {
            PhotoFolder other = (PhotoFolder) o;
            return this.path.equalsIgnoreCase(other.path);
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        return super.equals(o);
    }
}
