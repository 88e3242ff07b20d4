/*
 * Caches one picture cell's image, count text and root container, and is stored as the cell view's
 * tag.
 */
package com.obnolio.dayima.v2.adapter;

import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnolio.libcore.cache.RecyclingImageView;

class PictureHolder {
    RecyclingImageView image;
    TextView countText;

    RelativeLayout container;

}
