package com.obnolio.controller.photochoser.model;

import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Crops several photos one after another: uris[i] is cropped into outUris[i].
 */
public class MultipleCrop {
    private final ArrayList<Uri> uris;
    private final ArrayList<Uri> outUris;
    private final ArrayList<ImageInfo> tImages;
    public boolean hasFailed;

    public MultipleCrop(ArrayList<Uri> uris, ArrayList<Uri> outUris, ArrayList<ImageInfo> images) {
        this.uris = uris;
        this.outUris = outUris;
        this.tImages = images;
    }

    public ArrayList<Uri> getUris() {
        return uris;
    }

    public ArrayList<Uri> getOutUris() {
        return outUris;
    }

    public ArrayList<ImageInfo> gettImages() {
        return tImages;
    }

    /**
     * Records the crop of the photo whose output is outUri; returns its "index" and whether it
     * was the last one ("isLast").
     */
    public Map<String, Object> setCropWithUri(Uri outUri, boolean cropped) {
        if (!cropped) {
            hasFailed = true;
        }
        int index = outUris.indexOf(outUri);
        if (index >= 0 && index < tImages.size() && tImages.get(index) != null) {
            tImages.get(index).setCropped(cropped);
        }
        Map<String, Object> result = new HashMap<>();
        result.put("index", index);
        result.put("isLast", index == outUris.size() - 1);
        return result;
    }
}
