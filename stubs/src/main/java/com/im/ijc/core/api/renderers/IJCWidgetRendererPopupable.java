// Stand-in for the host application's renderer API: only what this module calls.
package com.im.ijc.core.api.renderers;

import javax.swing.JPopupMenu;

/**
 * A renderer that offers its own context menu.
 */
public interface IJCWidgetRendererPopupable {

    JPopupMenu getPopup();
}
