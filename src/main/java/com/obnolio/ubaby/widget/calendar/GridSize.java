/*
 * Holds a column and row count for a grid; the constructor clamps columns to 0 through 6 and rows
 * to 0 through 5, while setSize stores values as given. Two sizes are equal when both counts
 * match.
 */
package com.obnolio.ubaby.widget.calendar;

public class GridSize {
    int columns;
    int rows;
    
    public GridSize(int columns, int rows) {
      this.columns = Math.max(0, Math.min(columns, 6));
      this.rows = Math.max(0, Math.min(rows, 5));
    }
    
    public int getColumns() {
      return this.columns;
    }
    
    public int getRows() {
      return this.rows;
    }
    
    public void setSize(int columns, int rows) {
      this.columns = columns;
      this.rows = rows;
    }
    
    @Override
    public boolean equals(Object other) {
      return ((GridSize)other).columns == this.columns && ((GridSize)other).rows == this.rows;
    }
}
