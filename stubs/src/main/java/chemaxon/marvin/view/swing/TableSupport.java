// Stand-in for the chemistry toolkit's table support of a multi-cell structure view.
package chemaxon.marvin.view.swing;

/**
 * Gives access to the table options of a structure grid.
 */
public class TableSupport {

    private final TableOptions tableOptions;

    public TableSupport(TableOptions tableOptions) {
        this.tableOptions = tableOptions;
    }

    public TableOptions getTableOptions() {
        return tableOptions;
    }
}
