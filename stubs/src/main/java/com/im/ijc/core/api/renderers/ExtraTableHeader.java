// Stand-in for the host application's renderer API: only what this module calls.
package com.im.ijc.core.api.renderers;

import com.im.ijc.core.api.views.ViewMode;

import java.awt.Component;

/**
 * A cell renderer that adds a component under the table column header.
 */
public interface ExtraTableHeader {

    /** The extra header for the view mode, or null for none. */
    Component getExtraHeaderComponent(ViewMode viewMode);
}
