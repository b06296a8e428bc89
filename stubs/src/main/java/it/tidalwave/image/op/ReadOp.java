// Stand-in for the image library's read operation: only what this module calls.
package it.tidalwave.image.op;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/**
 * Reads the first image of an InputStream or a byte array with ImageIO. The stream is read but
 * not closed: it belongs to the caller.
 */
public class ReadOp {

    /**
     * Class names of ImageIO readers this operation skips. The set is mutable so that a caller can
     * enable one of them again by removing its name.
     */
    private static final Set<String> unwantedPlugins = ConcurrentHashMap.newKeySet();

    static {
        unwantedPlugins.add("com.sun.imageio.plugins.tiff.TIFFImageReader");
    }

    private final Object input;

    /**
     * @param input an InputStream or a byte[]
     * @throws IllegalArgumentException for any other input
     */
    public ReadOp(Object input) {
        if (!(input instanceof InputStream) && !(input instanceof byte[])) {
            throw new IllegalArgumentException("Cannot read an image from "
                    + (input == null ? "null" : input.getClass().getName()));
        }
        this.input = input;
    }

    /**
     * Decodes the image with the first ImageIO reader that accepts the data and is not unwanted.
     *
     * @throws IOException when the data cannot be opened, no reader accepts it, or decoding fails
     */
    public BufferedImage read() throws IOException {
        final InputStream is = (input instanceof byte[]) ? new ByteArrayInputStream((byte[]) input) : (InputStream) input;
        try (ImageInputStream iis = ImageIO.createImageInputStream(is)) {
            if (iis == null) {
                throw new IOException("Cannot open the image data");
            }
            final Iterator<ImageReader> readers = ImageIO.getImageReaders(iis);
            while (readers.hasNext()) {
                final ImageReader reader = readers.next();
                if (unwantedPlugins.contains(reader.getClass().getName())) {
                    continue;
                }
                try {
                    reader.setInput(iis, true, true);
                    final BufferedImage image = reader.read(0);
                    if (image == null) {
                        throw new IOException("The image reader gave no image");
                    }
                    return image;
                } catch (RuntimeException e) {
                    // Some readers fail on damaged data with unchecked exceptions.
                    throw new IOException("Cannot decode the image: " + e, e);
                } finally {
                    reader.dispose();
                }
            }
            throw new IOException("Unsupported or unrecognized image format");
        }
    }
}
