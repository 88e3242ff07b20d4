package com.obnolio.controller.utils.glide;

/**
 * Rounded corners with an optional border line. position is a mask of the corners to round:
 * 1 top left, 2 top right, 4 bottom left, 8 bottom right (15 rounds all four).
 */
public class BorderRound {
    public static final int TOP_LEFT = 1;
    public static final int TOP_RIGHT = 2;
    public static final int BOTTOM_LEFT = 4;
    public static final int BOTTOM_RIGHT = 8;

    public int position = 15;
    /**
     * Border line width in px; 0 draws no border.
     */
    public int borderWidth;
    /**
     * Border line color (ARGB).
     */
    public int borderColor;
    /**
     * Corner radius in px.
     */
    public int radius;

    public BorderRound() {
    }

    public BorderRound(int position, int borderWidth, int radius) {
        this.position = position;
        this.borderWidth = borderWidth;
        this.radius = radius;
    }

    public BorderRound(int position, int borderWidth, int color, int radius) {
        this(position, borderWidth, radius);
        this.borderColor = color;
    }
}
