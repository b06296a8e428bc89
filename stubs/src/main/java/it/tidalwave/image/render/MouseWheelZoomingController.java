// Stand-in for the image library's wheel zoom controller: only what this module calls.
package it.tidalwave.image.render;

import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

/**
 * When enabled, turning the wheel away from the user zooms in at the mouse point, towards the
 * user zooms out; each notch changes the scale by the zoom factor. Starts disabled.
 */
public class MouseWheelZoomingController {

    private final ScaleController scaleController;
    private boolean enabled;

    private final MouseWheelListener listener = this::wheelMoved;

    public MouseWheelZoomingController(ScaleController scaleController) {
        this.scaleController = scaleController;
    }

    public void setEnabled(boolean enabled) {
        if (enabled == this.enabled) {
            return;
        }
        this.enabled = enabled;
        if (enabled) {
            scaleController.getRenderer().addMouseWheelListener(listener);
        } else {
            scaleController.getRenderer().removeMouseWheelListener(listener);
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    private void wheelMoved(MouseWheelEvent e) {
        final double rotation = e.getPreciseWheelRotation();
        if (rotation != 0) {
            scaleController.zoom(Math.pow(ScaleController.ZOOM_FACTOR, -rotation), e.getPoint());
        }
    }
}
