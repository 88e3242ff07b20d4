/*
 * Holds one picture cell's image, count label and root layout for reuse.
 */
package com.obnolio.dayima.v2.adapter;

import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnolio.libcore.cache.RecyclingImageView;

class TopicPicHolder {
    RecyclingImageView pic;
    TextView picNum;
    RelativeLayout relate_root;
}
