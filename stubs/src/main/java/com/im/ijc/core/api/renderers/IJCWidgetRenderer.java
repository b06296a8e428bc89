// Stand-in for the host application's renderer API: only what this module calls.
package com.im.ijc.core.api.renderers;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.border.Border;

/**
 * A renderer that gives a component showing one value in a form widget.
 */
public interface IJCWidgetRenderer {

    /** The empty border every renderer component gets: one pixel above and below, two at the sides. */
    Border BORDER = BorderFactory.createEmptyBorder(1, 2, 1, 2);

    JComponent getWidgetRendererComponent(Object value, boolean createNewInstance);

    JComponent getWidgetPrintRendererComponent(Object value, boolean createNewInstance);
}
