// Stand-in for the image library's conversion to a standard BufferedImage: only what this module needs.
package it.tidalwave.image.op;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

/**
 * Gives images of a non-standard layout (for example 16-bit or custom colour models, which
 * Java2D draws slowly) as an 8-bit RGB image, with alpha when the source has it; images of a
 * standard type are returned as they are.
 */
public class ConvertToBufferedImageOp {

    public BufferedImage convert(BufferedImage image) {
        if (image.getType() != BufferedImage.TYPE_CUSTOM) {
            return image;
        }
        final int type = image.getColorModel().hasAlpha() ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB;
        final BufferedImage result = new BufferedImage(image.getWidth(), image.getHeight(), type);
        return drawInto(image, result);
    }

    /** Draws the image into the target and returns the target. */
    static BufferedImage drawInto(BufferedImage image, BufferedImage result) {
        final Graphics2D g = result.createGraphics();
        try {
            g.drawImage(image, 0, 0, null);
        } finally {
            g.dispose();
        }
        return result;
    }
}
