package com.obnolio.ubaby.widget.calendar;

/**
 * A calendar grid cell address: column x (0..6) and row y (0..5) of a month page.
 * Two fields are equal when they name the same cell.
 */
public class SimpleFiled {
    private int x;
    private int y;

    public SimpleFiled(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public void set(int x, int y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof SimpleFiled)) return false;
        SimpleFiled o = (SimpleFiled) other;
        return o.x == x && o.y == y;
    }

    @Override
    public int hashCode() {
        return x * 31 + y;
    }

    @Override
    public String toString() {
        return "(" + x + "," + y + ")";
    }
}
