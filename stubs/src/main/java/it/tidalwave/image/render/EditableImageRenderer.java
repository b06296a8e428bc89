// Stand-in for the image library's image viewer component: only what this module calls.
package it.tidalwave.image.render;

import it.tidalwave.image.EditableImage;
import it.tidalwave.image.op.OptimizeOp;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.image.BufferedImage;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;

/**
 * Paints an image at a scale, with its top-left corner at the origin (a point of this component).
 * In fit-to-display-size mode the image is scaled to fit the component and centred whenever
 * the image or the component size changes. Optionally paints from a copy optimized for the
 * screen, and caches the scaled-down copy for the current scale.
 */
public class EditableImageRenderer extends JComponent {

    private static final Logger LOG = Logger.getLogger(EditableImageRenderer.class.getName());

    private EditableImage image;
    private EditableImage optimizedImage;
    private BufferedImage scaledImage;
    private double scaledImageScale;
    private double scale = 1.0;
    private double originX;
    private double originY;
    private boolean fitToDisplaySize;
    /** The size of the last fit, so a size reached without a resize event is fitted when painted. */
    private Dimension fittedSize;
    private boolean optimizedImageEnabled;
    private boolean scaledImageCachingEnabled;

    public EditableImageRenderer() {
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                if (fitToDisplaySize) {
                    fit();
                }
            }
        });
    }

    /** Shows the image (null shows nothing); in fit mode it is fitted and centred. */
    public void setImage(EditableImage image) {
        this.image = image;
        flushAllCaches();
        if (fitToDisplaySize) {
            fit();
        }
        repaint();
    }

    public EditableImage getImage() {
        return image;
    }

    /** Turning the mode on fits and centres the image at once. */
    public void setFitToDisplaySize(boolean fitToDisplaySize) {
        this.fitToDisplaySize = fitToDisplaySize;
        if (fitToDisplaySize) {
            fit();
        }
    }

    public boolean isFitToDisplaySize() {
        return fitToDisplaySize;
    }

    /**
     * The largest scale at which the whole image fits in the component.
     *
     * @throws IllegalStateException without an image or when the component has no size
     */
    public double getFitScale() {
        final EditableImage img = checkImage();
        if (getWidth() <= 0 || getHeight() <= 0) {
            throw new IllegalStateException("The renderer has no size: " + getWidth() + "x" + getHeight());
        }
        return Math.min((double) getWidth() / img.getWidth(), (double) getHeight() / img.getHeight());
    }

    /**
     * Moves the origin so that the image, at the current scale, is centred in the component.
     *
     * @throws IllegalStateException without an image
     */
    public void centerImage() {
        final EditableImage img = checkImage();
        originX = (getWidth() - img.getWidth() * scale) / 2;
        originY = (getHeight() - img.getHeight() * scale) / 2;
        repaint();
    }

    /** Sets the scale keeping the origin (the image's top-left corner stays where it is). */
    public void setScale(double scale) {
        checkScale(scale);
        this.scale = scale;
        repaint();
    }

    /**
     * Sets the scale keeping the image point under the pivot where it is.
     *
     * @param pivot a point of this component; null means its centre
     */
    public void setScale(double scale, Point pivot) {
        checkScale(scale);
        final double px = (pivot != null) ? pivot.x : getWidth() / 2.0;
        final double py = (pivot != null) ? pivot.y : getHeight() / 2.0;
        originX = px - (px - originX) * scale / this.scale;
        originY = py - (py - originY) * scale / this.scale;
        this.scale = scale;
        repaint();
    }

    public double getScale() {
        return scale;
    }

    /** Sets where the image's top-left corner is painted, in component coordinates. */
    public void setOrigin(Point origin) {
        originX = origin.x;
        originY = origin.y;
        repaint();
    }

    public Point getOrigin() {
        return new Point((int) Math.round(originX), (int) Math.round(originY));
    }

    public void setOptimizedImageEnabled(boolean enabled) {
        if (enabled != optimizedImageEnabled) {
            optimizedImageEnabled = enabled;
            flushAllCaches();
            repaint();
        }
    }

    public boolean isOptimizedImageEnabled() {
        return optimizedImageEnabled;
    }

    public void setScaledImageCachingEnabled(boolean enabled) {
        if (enabled != scaledImageCachingEnabled) {
            scaledImageCachingEnabled = enabled;
            scaledImage = null;
            repaint();
        }
    }

    public boolean isScaledImageCachingEnabled() {
        return scaledImageCachingEnabled;
    }

    /** Drops the optimized and the scaled copies; they are made again when next painted. */
    public void flushAllCaches() {
        optimizedImage = null;
        scaledImage = null;
    }

    @Override
    protected void paintComponent(Graphics g) {
        if (fitToDisplaySize && !getSize().equals(fittedSize)) {
            fit();
        }
        if (isOpaque()) {
            g.setColor(getBackground());
            g.fillRect(0, 0, getWidth(), getHeight());
        }
        final EditableImage img = image;
        if (img == null) {
            return;
        }
        final BufferedImage source = paintSource(img);
        final int x = (int) Math.round(originX);
        final int y = (int) Math.round(originY);
        final int w = (int) Math.round(img.getWidth() * scale);
        final int h = (int) Math.round(img.getHeight() * scale);
        if (w <= 0 || h <= 0) {
            return;
        }
        final Graphics2D g2 = (Graphics2D) g.create();
        try {
            if (scaledImageCachingEnabled && scale < 1.0) {
                // A reduced copy is cheap to keep and spares scaling the full image on every repaint.
                if (scaledImage == null || scaledImageScale != scale) {
                    scaledImage = scaledCopy(source, w, h);
                    scaledImageScale = scale;
                }
                g2.drawImage(scaledImage, x, y, null);
            } else {
                if (scale != 1.0) {
                    g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
                }
                g2.drawImage(source, x, y, w, h, null);
            }
        } finally {
            g2.dispose();
        }
    }

    private BufferedImage paintSource(EditableImage img) {
        if (!optimizedImageEnabled) {
            return img.getBufferedImage();
        }
        if (optimizedImage == null) {
            try {
                optimizedImage = img.optimize(new OptimizeOp(getGraphicsConfiguration()));
            } catch (UnsupportedOperationException e) {
                // Optimizing is optional: without a factory serving it the image is painted as read.
                LOG.log(Level.FINE, "Painting the image unoptimized", e);
                optimizedImage = img;
            }
        }
        return optimizedImage.getBufferedImage();
    }

    private static BufferedImage scaledCopy(BufferedImage source, int w, int h) {
        final int type = source.getColorModel().hasAlpha() ? BufferedImage.TYPE_INT_ARGB_PRE : BufferedImage.TYPE_INT_RGB;
        final BufferedImage copy = new BufferedImage(w, h, type);
        final Graphics2D g = copy.createGraphics();
        try {
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
            g.drawImage(source, 0, 0, w, h, null);
        } finally {
            g.dispose();
        }
        return copy;
    }

    /** Scales and centres when there is an image and a size to fit it to. */
    private void fit() {
        fittedSize = getSize();
        if (image == null || getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        setScale(getFitScale());
        centerImage();
    }

    private EditableImage checkImage() {
        if (image == null) {
            throw new IllegalStateException("No image");
        }
        return image;
    }

    private static void checkScale(double scale) {
        if (!(scale > 0) || Double.isInfinite(scale)) {
            throw new IllegalArgumentException("Invalid scale: " + scale);
        }
    }
}
