/*
 * Holds the images returned by a selector, as the full list plus the first entry. Both factories
 * go through the private constructor, which derives image from the list. The setters change each
 * field on its own, so they can later disagree.
 */
package com.obnolio.controller.photochoser.model;

import java.io.Serializable;
import java.util.ArrayList;

public class ImgSelectorResult implements Serializable {
    private ArrayList<ImageInfo> images;
    private ImageInfo image;


    public static ImgSelectorResult of(ImageInfo image) {
        // The capacity is 1 because exactly one element is added.
        ArrayList<ImageInfo> images = new ArrayList<>(1);
        images.add(image);
        return new ImgSelectorResult(images);
    }

    public static ImgSelectorResult of(ArrayList<ImageInfo> images) {
        return new ImgSelectorResult(images);
    }

    private ImgSelectorResult(ArrayList<ImageInfo> images) {
        this.images = images;
        // A null or empty list leaves image null. For example, of(list of A, B) sets image to A.
        if (images != null && !images.isEmpty()) {
            image = images.get(0);
        }
    }

    public ArrayList<ImageInfo> getImages() {
        return images;
    }

    public void setImages(ArrayList<ImageInfo> images) {
        this.images = images;
    }

    public ImageInfo getImage() {
        return image;
    }

    public void setImage(ImageInfo image) {
        this.image = image;
    }
}
