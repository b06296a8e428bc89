// Stand-in for the host application's UI helpers: only what this module calls.
package com.chemaxon.df.ui.util;

import com.im.commons.ui.MacUtil;

import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

public final class MouseClickHandler {

    private MouseClickHandler() {
    }

    /**
     * True for a click of the right mouse button, and on macOS also for a control-click of the
     * left button, which stands for it on one-button mice.
     */
    public static boolean isRightClick(MouseEvent e) {
        if (SwingUtilities.isRightMouseButton(e)) {
            return true;
        }
        return MacUtil.isMac() && SwingUtilities.isLeftMouseButton(e) && e.isControlDown();
    }
}
