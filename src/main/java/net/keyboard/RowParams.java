/*
 * Immutable description of one keyboard row: its id, its height and whether separator lines are
 * drawn between its keys; all three are fixed in the constructor.
 */
package net.keyboard;

/** A row of a keyboard layout. */
public final class RowParams {
    private final int rowId, height;
    private final boolean separator;

    public RowParams(int rowId, int height, boolean separator) {
        this.rowId = rowId;
        this.height = height;
        this.separator = separator;
    }

    public int getRowId() {
        return rowId;
    }

    public int getHeight() {
        return height;
    }

    /** Lines are drawn between the keys of the row. */
    public boolean hasSeparator() {
        return separator;
    }
}
