package com.obnolio.controller.photochoser.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Which pictures the picker lists: at least minWidth by minHeight px and minSize bytes, of one of
 * the mime types (all when null). Passed to the picker as the "image_config" extra.
 */
public class ImageConfig implements Parcelable {
    public int minWidth;
    public int minHeight;
    public long minSize;
    public String[] mimeType;

    public ImageConfig() {
    }

    protected ImageConfig(Parcel in) {
        minWidth = in.readInt();
        minHeight = in.readInt();
        minSize = in.readLong();
        mimeType = in.createStringArray();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(minWidth);
        dest.writeInt(minHeight);
        dest.writeLong(minSize);
        dest.writeStringArray(mimeType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ImageConfig> CREATOR = new Creator<ImageConfig>() {
        @Override
        public ImageConfig createFromParcel(Parcel in) {
            return new ImageConfig(in);
        }

        @Override
        public ImageConfig[] newArray(int size) {
            return new ImageConfig[size];
        }
    };
}
