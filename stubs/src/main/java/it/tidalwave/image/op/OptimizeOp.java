// Stand-in for the image library's optimize operation: only what this module needs.
package it.tidalwave.image.op;

import java.awt.GraphicsConfiguration;
import java.awt.Transparency;
import java.awt.image.BufferedImage;

/**
 * Copies an image into the layout that draws fastest on a device: the device's compatible
 * image, or premultiplied ARGB (RGB for opaque images) when no device is known.
 */
public class OptimizeOp {

    private final GraphicsConfiguration configuration;

    /** @param configuration the target device, or null when unknown */
    public OptimizeOp(GraphicsConfiguration configuration) {
        this.configuration = configuration;
    }

    public BufferedImage optimize(BufferedImage image) {
        final int transparency = image.getColorModel().getTransparency();
        final BufferedImage result;
        if (configuration != null) {
            final BufferedImage probe = configuration.createCompatibleImage(1, 1, transparency);
            if (probe.getColorModel().equals(image.getColorModel())
                    && probe.getSampleModel().getClass() == image.getSampleModel().getClass()) {
                return image;
            }
            result = configuration.createCompatibleImage(image.getWidth(), image.getHeight(), transparency);
        } else {
            final int type = (transparency == Transparency.OPAQUE) ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB_PRE;
            if (image.getType() == type) {
                return image;
            }
            result = new BufferedImage(image.getWidth(), image.getHeight(), type);
        }
        return ConvertToBufferedImageOp.drawInto(image, result);
    }
}
