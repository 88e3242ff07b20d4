package com.obnolio.controller.utils.glide;

import com.obnolio.controller.R;
import com.obnolio.libcore.util.MiscUtils;

/**
 * Divider line settings. thickness and spacing are converted from dp to px when the object is
 * created, while margin is a plain 15.
 */
public class DividerConfig {
    /**
     * Horizontal margin for each decoration line. Default is 15.
     */
    public int margin = 15;
    /**
     * Decoration line color resource ID.
     */
    public int color = R.color.normal_separate_line_color_6;
    /**
     * Decoration line thickness in px. Default is 1 dp.
     */
    public int thickness = MiscUtils.dpToPx(1.0F);
    /**
     * Spacing between the decoration and the cell's border.
     */
    public int spacing = MiscUtils.dpToPx(10.0F);
    /**
     * Vertical offset of the decoration line.
     */
    public int offset = 0;

    public DividerConfig() {
    }

    /**
     * color keeps its default resource.
     */
    public DividerConfig(int margin, int thickness, int spacing) {
        this.margin = margin;
        this.thickness = thickness;
        this.spacing = spacing;
    }

    /**
     * The parameter order is margin, thickness, color, spacing, which differs from the field
     * order.
     */
    public DividerConfig(int margin, int thickness, int color, int spacing) {
        this.margin = margin;
        this.thickness = thickness;
        this.spacing = spacing;
        this.color = color;
    }
}
