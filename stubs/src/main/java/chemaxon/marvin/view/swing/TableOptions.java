// Stand-in for the chemistry toolkit's table options of a multi-cell structure view.
package chemaxon.marvin.view.swing;

/**
 * How many rows and columns of a structure grid are visible at once. The view that owns these
 * options is told of each change.
 */
public class TableOptions {

    private final Runnable onChange;
    private int maxRows = 1;
    private int maxCols = 1;

    /** @param onChange called after each change, may be null */
    public TableOptions(Runnable onChange) {
        this.onChange = onChange;
    }

    public int getMaxRows() {
        return maxRows;
    }

    public void setMaxRows(int maxRows) {
        this.maxRows = Math.max(1, maxRows);
        changed();
    }

    public int getMaxCols() {
        return maxCols;
    }

    public void setMaxCols(int maxCols) {
        this.maxCols = Math.max(1, maxCols);
        changed();
    }

    private void changed() {
        if (onChange != null) {
            onChange.run();
        }
    }
}
