package com.im.ijc.renderers.impl;

import com.im.df.api.capabilities.DFCapability;
import com.im.df.api.ddl.DFEntity;
import com.im.df.api.ddl.DFField;
import com.im.df.api.ddl.DFSchema;
import com.im.ijc.df.api.friend.extraproperties.FieldMimeTypeProperty;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

/**
 * Shared test data: fields as the host's schema holds them, and a look at what a component paints.
 */
final class TestFields {

    /**
     * One schema and one entity for every test, so fields made by different tests all belong to
     * the same entity.
     */
    static final DFSchema SCHEMA = new DFSchema("schema");
    static final DFEntity ENTITY = new DFEntity("entity", "Entity", SCHEMA);

    private TestFields() {
    }

    /** A field of the shared entity, with its value class, an optional MIME type and its capabilities. */
    static DFField field(String name, Class<?> valueClass, String mime, DFCapability... caps) {
        DFField field = new DFField(name, name, ENTITY, valueClass, caps);
        if (mime != null) {
            field.setExtraProperty(FieldMimeTypeProperty.class, mime);
        }
        return field;
    }

    /** Paints the component at the given size on white and returns the image. */
    static BufferedImage paint(Component c, int width, int height) {
        c.setSize(width, height);
        // Setting the size does not lay out children, so each nested container is laid out here;
        // without it printAll draws children that still have no size.
        layout(c);
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        // A new TYPE_INT_RGB image is all black, so it is filled white first; otherwise
        // inkedPixels would count every pixel.
        g.fillRect(0, 0, width, height);
        // printAll paints the component and its children without the component being shown on
        // screen.
        c.printAll(g);
        g.dispose();
        return image;
    }

    private static void layout(Component c) {
        c.doLayout();
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                layout(child);
            }
        }
    }

    /** Counts the pixels of the image that are not white. */
    static int inkedPixels(BufferedImage image) {
        int n = 0;
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                // The mask drops the alpha byte that getRGB always sets, so only the colour is
                // compared with white.
                if ((image.getRGB(x, y) & 0xffffff) != 0xffffff) {
                    n++;
                }
            }
        }
        return n;
    }
}
