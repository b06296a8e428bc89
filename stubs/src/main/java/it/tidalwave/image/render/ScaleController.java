// Stand-in for the image library's zoom controller: only what this module and the other controllers need.
package it.tidalwave.image.render;

import java.awt.Point;

/**
 * Changes a renderer's scale around a pivot point, within fixed bounds; zooming in or out
 * multiplies or divides the scale by the zoom factor.
 */
public class ScaleController {

    public static final double MIN_SCALE = 1.0 / 64;
    public static final double MAX_SCALE = 64.0;
    public static final double ZOOM_FACTOR = 1.5;

    private final EditableImageRenderer renderer;

    public ScaleController(EditableImageRenderer renderer) {
        if (renderer == null) {
            throw new NullPointerException("renderer");
        }
        this.renderer = renderer;
    }

    public EditableImageRenderer getRenderer() {
        return renderer;
    }

    /** The scale the renderer has, or is being brought to. */
    public double getScale() {
        return renderer.getScale();
    }

    /**
     * Sets the scale (kept within the bounds), keeping the image point under the pivot still.
     *
     * @param pivot a point of the renderer; null means its centre
     */
    public void setScale(double scale, Point pivot) {
        renderer.setScale(clamp(scale), pivot);
    }

    public void zoomIn(Point pivot) {
        zoom(ZOOM_FACTOR, pivot);
    }

    public void zoomOut(Point pivot) {
        zoom(1 / ZOOM_FACTOR, pivot);
    }

    /** Multiplies the scale by the factor. */
    public void zoom(double factor, Point pivot) {
        setScale(getScale() * factor, pivot);
    }

    protected static double clamp(double scale) {
        return Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale));
    }
}
