// Stand-in for the image library's click-to-zoom controller: only what this module calls.
package it.tidalwave.image.render;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

/**
 * When enabled, a left click with the set click count zooms in at the clicked point; with Shift
 * held it zooms out. Starts disabled.
 */
public class MouseClickZoomingController {

    private final ScaleController scaleController;
    private int clickCountToZoom = 1;
    private boolean enabled;

    private final MouseAdapter listener = new MouseAdapter() {
        @Override
        public void mouseClicked(MouseEvent e) {
            if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == clickCountToZoom) {
                if (e.isShiftDown()) {
                    scaleController.zoomOut(e.getPoint());
                } else {
                    scaleController.zoomIn(e.getPoint());
                }
            }
        }
    };

    public MouseClickZoomingController(ScaleController scaleController) {
        this.scaleController = scaleController;
    }

    public void setClickCountToZoom(int clickCountToZoom) {
        if (clickCountToZoom < 1) {
            throw new IllegalArgumentException("Click count must be at least 1: " + clickCountToZoom);
        }
        this.clickCountToZoom = clickCountToZoom;
    }

    public int getClickCountToZoom() {
        return clickCountToZoom;
    }

    public void setEnabled(boolean enabled) {
        if (enabled == this.enabled) {
            return;
        }
        this.enabled = enabled;
        if (enabled) {
            scaleController.getRenderer().addMouseListener(listener);
        } else {
            scaleController.getRenderer().removeMouseListener(listener);
        }
    }

    public boolean isEnabled() {
        return enabled;
    }
}
