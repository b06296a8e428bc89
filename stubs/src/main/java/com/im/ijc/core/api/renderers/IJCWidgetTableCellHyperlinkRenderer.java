// Stand-in for the host application's renderer API: only what this module calls.
package com.im.ijc.core.api.renderers;

/**
 * Marks a table cell renderer that can show cells as hyperlinks.
 */
public interface IJCWidgetTableCellHyperlinkRenderer extends IJCWidgetTableCellRenderer {
}
