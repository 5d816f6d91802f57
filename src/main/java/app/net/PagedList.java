/*
 * Keeps a scrolling window over a grid of rows and columns and hands each visible cell to a
 * CellRenderer. Column widths are percentages of the list width, and the selected row can be drawn
 * taller. The selection methods change selectedRow first and then move firstRow so the selection
 * stays inside the visibleRows window.
 */
package app.net;

import app.ui.Draw;

public final class PagedList {
    private int highlight = 0xffffffff;
    private int cols = 0;
    /**
     * Per-column widths as percentages of width; paint converts each one with colWidths[j] * width
     * / 100.
     */
    private int [] colWidths = null;
    private int [] cellValues = null;
    private CellRenderer renderer = null;
    private int originX;
    private int originY;
    private int width;
    public int firstRow = 0;
    public int visibleRows = 1;
    private int selectedRow = 0;
    private int rowCount = 0;
    /**
     * Height of the selected row in tenths of baseRowHeight: 10 keeps it equal, and 15 gives 26 *
     * 15 / 10 = 39.
     */
    private int rowHeightScale = 10;
    public static int baseRowHeight = 26;

    public PagedList(int posX, int posY, int width, CellRenderer renderer) {
        this.renderer = renderer;
        this.setBounds(posX, posY, width, 0);
        this.setGrid(1, 1);
        this.setHighlight(0);
    }

    public final void setHighlight(int index) {
        this.highlight = index;
        this.selectedRow = this.firstRow = 0;
    }

    /**
     * Splits the width evenly with integer division, so 3 columns get 33 each and use 99 percent
     * of the width. It also resets the row scale and scroll, but not selectedRow.
     */
    public final void setGrid(int rows, int cols) {
        this.cols = cols;
        this.cellValues = new int[rows * cols];
        this.colWidths = new int[cols];
        this.firstRow = 0;
        for (int i = 0; i < this.cols; i++) {
            this.colWidths[i] = 100 / this.cols;
        }
        this.rowCount = rows;
        this.rowHeightScale = 10;
    }

    public final void setRowHeightScale(int scale) {
        this.rowHeightScale = scale;
    }

    public final void setBounds(int x, int y, int w, int l) {
        this.originX = x;
        this.originY = y;
        this.width = w;
    }

    public final void setColumnWidth(int i, int width) {
        if (width <= 0 || width > 100) {
            return;
        }
        this.colWidths[i] = width;
    }

    public final void setRowCount(int i) {
        this.rowCount = i;
    }

    public final int getRowCount() {
        return this.rowCount;
    }

    public final void setVisibleRows(int i) {
        this.visibleRows = i;
    }

    /**
     * Draws from firstRow until visibleRows rows are drawn or rowCount is reached. Each y advance
     * uses the same height given to the renderer, so a taller selected row pushes the later rows
     * down.
     */
    public final void paint() {
        int rowHeight = baseRowHeight;
        int selectedRowHeight = baseRowHeight * this.rowHeightScale / 10;
        int y = this.originY;
        for (int i = this.firstRow; i < this.rowCount && i < this.visibleRows + this.firstRow; i++) {
            int x = this.originX;
            for (int j = 0; j < this.cols; j++) {
                renderer.drawCell(x, y, this.colWidths[j] * this.width / 100, i == this.selectedRow ? selectedRowHeight : rowHeight, i, j, this.selectedRow == i, highlight, cellValues[i * this.cols + j]);
                x += this.colWidths[j] * this.width / 100;
            }
            y += i == this.selectedRow ? selectedRowHeight : rowHeight;
        }
    }

    public final void selectPrevious(boolean move) {
        this.selectedRow = Draw.wrapDecrement(this.selectedRow, this.rowCount, false);
        this.ensureSelectedVisible();
    }

    public final void selectNext(boolean move) {
        this.selectedRow = Draw.wrapIncrement(this.selectedRow, this.rowCount, false);
        this.ensureSelectedVisible();
    }

    public final int getSelectedRow() {
        return this.selectedRow;
    }

    /**
     * Clamps the row into 0..rowCount-1, which yields -1 when rowCount is 0. It then steps
     * firstRow back until the selection is at least visibleRows/2 below the top and the window
     * does not run past the end. With 20 rows and 5 visible, row 10 gives firstRow 8 and row 19
     * gives 15.
     */
    public final void selectRow(int row) {
        this.selectedRow = row;
        if (this.selectedRow < 0) {
            this.selectedRow = 0;
        }
        if (this.selectedRow >= this.rowCount) {
            this.selectedRow = this.rowCount - 1;
        }
        this.firstRow = this.selectedRow;
        while (this.firstRow > 0 && (this.selectedRow - this.firstRow < this.visibleRows / 2 || this.firstRow + this.visibleRows > this.rowCount)) {
            --this.firstRow;
        }
    }

    /**
     * Scrolls by the least amount: with 5 visible rows and firstRow 0, selecting row 5 sets
     * firstRow to 1.
     */
    private void ensureSelectedVisible() {
        if (this.selectedRow >= this.firstRow + this.visibleRows) {
            this.firstRow = this.selectedRow - this.visibleRows + 1;
        }
        if (this.selectedRow < this.firstRow) {
            this.firstRow = this.selectedRow;
        }
    }
}
