// Stand-in for the host application's renderer API: only what this module calls.
package com.im.ijc.core.api.renderers;

import java.awt.Dimension;

import javax.swing.JComponent;

/**
 * A renderer that can open a separate viewer for one value.
 */
public interface IJCWidgetRendererViewable {

    JComponent createViewer(Object value);

    /** Size wanted for the viewer, or null for the default size. */
    Dimension getPreferredViewerSize(Object value);
}
