// Stand-in for the image library's drag-to-pan controller: only what this module calls.
package it.tidalwave.image.render;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

/**
 * When enabled, dragging with the left button moves the image with the mouse (the renderer's
 * origin follows the drag). Starts disabled.
 */
public class DragPanningController {

    private final EditableImageRenderer renderer;
    private boolean enabled;
    private Point dragStart;
    private Point originAtStart;
    private Cursor cursorBefore;

    private final MouseAdapter listener = new MouseAdapter() {
        @Override
        public void mousePressed(MouseEvent e) {
            if (SwingUtilities.isLeftMouseButton(e)) {
                dragStart = e.getPoint();
                originAtStart = renderer.getOrigin();
            }
        }

        @Override
        public void mouseDragged(MouseEvent e) {
            if (dragStart == null) {
                return;
            }
            if (cursorBefore == null) {
                cursorBefore = renderer.getCursor();
                renderer.setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
            }
            renderer.setOrigin(new Point(originAtStart.x + e.getX() - dragStart.x,
                                         originAtStart.y + e.getY() - dragStart.y));
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            if (SwingUtilities.isLeftMouseButton(e)) {
                endDrag();
            }
        }
    };

    public DragPanningController(EditableImageRenderer renderer) {
        if (renderer == null) {
            throw new NullPointerException("renderer");
        }
        this.renderer = renderer;
    }

    public void setEnabled(boolean enabled) {
        if (enabled == this.enabled) {
            return;
        }
        this.enabled = enabled;
        if (enabled) {
            renderer.addMouseListener(listener);
            renderer.addMouseMotionListener(listener);
        } else {
            renderer.removeMouseListener(listener);
            renderer.removeMouseMotionListener(listener);
            endDrag();
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    private void endDrag() {
        dragStart = null;
        originAtStart = null;
        if (cursorBefore != null) {
            renderer.setCursor(cursorBefore);
            cursorBefore = null;
        }
    }
}
