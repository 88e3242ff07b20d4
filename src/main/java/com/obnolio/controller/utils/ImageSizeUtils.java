package com.obnolio.controller.utils;

/**
 * Picture sizes for display.
 */
public class ImageSizeUtils {

    /**
     * The largest {width, height} with the picture's aspect ratio that fits in maxWidth x
     * maxHeight; a picture already inside the box keeps its size.
     */
    public static int[] fitSize(float width, float height, float maxWidth, float maxHeight) {
        float scale = Math.min(1f, Math.min(maxWidth / width, maxHeight / height));
        return new int[]{Math.round(width * scale), Math.round(height * scale)};
    }
}
