// Stand-in for the host application's UI helpers: only what this module calls.
package com.im.commons.ui;

import java.awt.Color;

import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

public final class UIUtilities {

    /** Colour of an active hyperlink. */
    public static final Color HYPERLINK_COLOR = new Color(0x00, 0x33, 0xcc);

    private UIUtilities() {
    }

    /**
     * Shows the text of the pane as a hyperlink. An active link is underlined and drawn in the
     * hyperlink colour; an inactive one is not underlined and is drawn in {@code inactiveColor},
     * or in the pane's current foreground when that is null.
     *
     * @return the foreground colour the pane had before, which this call replaced
     */
    public static Color decorateTextPaneAsHyperlink(JTextPane pane, Color inactiveColor, boolean active) {
        Color previous = pane.getForeground();
        Color colour = active ? HYPERLINK_COLOR : (inactiveColor != null ? inactiveColor : previous);
        pane.setForeground(colour);
        StyledDocument doc = pane.getStyledDocument();
        SimpleAttributeSet attrs = new SimpleAttributeSet();
        StyleConstants.setUnderline(attrs, active);
        if (colour != null) {
            StyleConstants.setForeground(attrs, colour);
        }
        doc.setCharacterAttributes(0, doc.getLength(), attrs, false);
        return previous;
    }

    /** Runs the task now when on the event dispatch thread, otherwise queues it there. */
    public static void invokeInAwtOrLater(Runnable task) {
        if (SwingUtilities.isEventDispatchThread()) {
            task.run();
        } else {
            SwingUtilities.invokeLater(task);
        }
    }
}
