/*
 * Holds one grid cell's spans and position, set only by the constructors, plus public display
 * fields set afterwards, and travels through a Parcel. writeToParcel and the Parcel constructor
 * must keep the same field order, or restored items get shifted values.
 */
package com.obnolio.ubaby.activity.shoppingguide.asymmetricgridview;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One cell of a category section: the section header (isHeader, two rows high), a category, or an
 * empty filler (no title) that completes a row.
 */
public class ShoppingCategoryItem implements AsymmetricItem {
    private int columnSpan;
    private int rowSpan;
    private int position;

    public String id;
    public String title;
    public String type;
    public boolean isHeader;

    public ShoppingCategoryItem(int columnSpan, int rowSpan, int position) {
        this.columnSpan = columnSpan;
        this.rowSpan = rowSpan;
        this.position = position;
    }

    protected ShoppingCategoryItem(Parcel in) {
        columnSpan = in.readInt();
        rowSpan = in.readInt();
        position = in.readInt();
        id = in.readString();
        title = in.readString();
        type = in.readString();
        // isHeader travels as a byte, 1 for true and 0 for false.
        isHeader = in.readByte() != 0;
    }

    @Override
    public int getColumnSpan() {
        return columnSpan;
    }

    @Override
    public int getRowSpan() {
        return rowSpan;
    }

    /**
     * Separate from the grid adapter, which tracks each item by its own adapter index.
     */
    public int getPosition() {
        return position;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(columnSpan);
        dest.writeInt(rowSpan);
        dest.writeInt(position);
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(type);
        dest.writeByte((byte) (isHeader ? 1 : 0));
    }

    /**
     * Rebuilds items through the protected Parcel constructor; Parcelable types need this static
     * field to be read back.
     */
    public static final Parcelable.Creator<ShoppingCategoryItem> CREATOR = new Parcelable.Creator<ShoppingCategoryItem>() {
        @Override
        public ShoppingCategoryItem createFromParcel(Parcel in) {
            return new ShoppingCategoryItem(in);
        }

        @Override
        public ShoppingCategoryItem[] newArray(int size) {
            return new ShoppingCategoryItem[size];
        }
    };
}
