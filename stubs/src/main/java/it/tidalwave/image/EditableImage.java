// Stand-in for the image library's image holder: only what this module calls.
package it.tidalwave.image;

import it.tidalwave.image.op.ConvertToBufferedImageOp;
import it.tidalwave.image.op.ImplementationFactoryRegistry;
import it.tidalwave.image.op.OptimizeOp;
import it.tidalwave.image.op.ReadOp;

import java.awt.image.BufferedImage;
import java.io.IOException;

/**
 * An image held in memory. Each operation needs a registered factory that serves it
 * (see ImplementationFactoryRegistry); without one it throws UnsupportedOperationException.
 */
public final class EditableImage {

    private final BufferedImage image;

    private EditableImage(BufferedImage image) {
        this.image = image;
    }

    /**
     * Reads the image the operation points at and converts it to a standard layout.
     *
     * @throws IOException when the data cannot be read as an image
     */
    public static EditableImage create(ReadOp read) throws IOException {
        final ImplementationFactoryRegistry registry = ImplementationFactoryRegistry.getInstance();
        registry.findFactory(ReadOp.class);
        final BufferedImage decoded = read.read();
        registry.findFactory(ConvertToBufferedImageOp.class);
        return new EditableImage(new ConvertToBufferedImageOp().convert(decoded));
    }

    /** A copy laid out for fast drawing (or this image when it already is). */
    public EditableImage optimize(OptimizeOp op) {
        ImplementationFactoryRegistry.getInstance().findFactory(OptimizeOp.class);
        final BufferedImage optimized = op.optimize(image);
        return (optimized == image) ? this : new EditableImage(optimized);
    }

    public int getWidth() {
        return image.getWidth();
    }

    public int getHeight() {
        return image.getHeight();
    }

    public BufferedImage getBufferedImage() {
        return image;
    }

    @Override
    public String toString() {
        return "EditableImage[" + image.getWidth() + "x" + image.getHeight() + "]";
    }
}
