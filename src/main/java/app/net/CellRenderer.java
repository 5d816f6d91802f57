/*
 * Draws one grid cell at a given rectangle, row, column and value.
 */
package app.net;

public interface CellRenderer {
    void drawCell(int x, int y, int width, int height, int row, int col, boolean selected, int highlight, int value);
}
