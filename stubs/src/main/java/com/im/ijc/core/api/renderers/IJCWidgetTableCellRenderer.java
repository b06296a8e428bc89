// Stand-in for the host application's renderer API: only what this module calls.
package com.im.ijc.core.api.renderers;

import javax.swing.table.TableCellRenderer;

import org.openide.util.Lookup;

/**
 * A renderer of table cells, with the layout weight and the lookup the host reads from it.
 */
public interface IJCWidgetTableCellRenderer extends TableCellRenderer {

    /** Share of spare vertical room this renderer takes in a layout. */
    int getVerticalWeight();

    /** The renderer's settings and helpers, for property sheets and printing. */
    Lookup getLookup();
}
