/*
 * Parcelable grid item that states how many columns and rows it spans.
 */
package com.obnolio.ubaby.activity.shoppingguide.asymmetricgridview;

import android.os.Parcelable;

public interface AsymmetricItem extends Parcelable {

    int getColumnSpan();

    int getRowSpan();
}
