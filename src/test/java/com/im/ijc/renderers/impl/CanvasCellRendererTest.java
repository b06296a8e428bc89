/*
 * Tests a canvas table cell renderer with no visualization licence present. The cell helper builds
 * a renderer as a saved form would: a settings object naming a handler class and a JSON config,
 * the factory, then the field. The first test shows the factory scores zero and the cell paints
 * only the no-licence label. The second runs the renderer's setters inside a lookup holding a
 * Messages recorder, so every message the user would see lands in a list. It then checks which
 * texts the setters keep, replace or refuse. Both tests scan painted pixels for pure red to prove
 * RedHandler never painted.
 */
package com.im.ijc.renderers.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.im.df.api.ddl.DFField;
import com.im.ijc.core.api.canvas.CanvasCellHandler;
import com.im.ijc.core.api.renderers.RendererFactory.RendererType;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import org.junit.jupiter.api.Test;
import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.util.Lookup;
import org.openide.util.NbBundle;
import org.openide.util.lookup.Lookups;
import org.openide.util.lookup.ProxyLookup;

/**
 * The host's jobs "show a canvas cell" and "edit its config and handler in the property sheet".
 * There is no visualization licence here.
 */
class CanvasCellRendererTest {

    /** Records the messages the user would see, in place of the host's dialogs. */
    private static final class Messages extends DialogDisplayer {
        /**
         * Messages in the order they were raised; notifyLater goes through notify, so deferred
         * messages are recorded at once and in the same order.
         */
        final List<String> shown = new ArrayList<>();

        @Override
        public Object notify(NotifyDescriptor descriptor) {
            shown.add(String.valueOf(descriptor.getMessage()));
            // Any caller that reads the answer gets OK, so no test blocks on a choice.
            return NotifyDescriptor.OK_OPTION;
        }

        @Override
        public void notifyLater(NotifyDescriptor descriptor) {
            notify(descriptor);
        }

        @Override
        public Dialog createDialog(DialogDescriptor descriptor) {
            // A renderer that tried to open a full dialog here would make the test fail instead of
            // showing one.
            throw new UnsupportedOperationException();
        }
    }

    /** Fills its cells red. */
    public static class RedHandler extends CanvasCellHandler {
        @Override
        public String getDefaultConfig() {
            // Becomes the renderer's config when this handler is set, as the second test checks.
            return "{\"colour\": \"red\"}";
        }

        @Override
        public void onPaintComponent(Graphics g, DefaultTableCellRenderer cell, Object value) {
            g.setColor(Color.RED);
            // Pure red over the whole cell, the colour the tests look for after masking off alpha.
            g.fillRect(0, 0, cell.getWidth(), cell.getHeight());
        }
    }

    private final DFField field = TestFields.field("canvas", Integer.class, null);

    /** A cell as the host makes it from a saved form: settings, factory, field. */
    private CanvasCellRenderer cell(String handler, String config) {
        com.chemaxon.ijc.form.api.renderers.CanvasCellRenderer settings = new com.chemaxon.ijc.form.api.renderers.CanvasCellRenderer();
        settings.setEventHandler(handler);
        settings.setConfig(config);
        // No classifier is passed; the field is set afterwards, as the host binds it after
        // creating the renderer.
        CanvasCellRenderer renderer = (CanvasCellRenderer) new CanvasCellRendererFactory().createTableCellRenderer(settings, TestFields.SCHEMA, null);
        renderer.setField(field);
        return renderer;
    }

    @Test
    void withoutVisualizationLicenceACellShowsTheNoLicenceTextAndNothingElse() {
        // With zero suitability, a host picking the factory with the highest score above zero
        // never picks this one.
        assertEquals(0, new CanvasCellRendererFactory().getSuitabilityFor(field, RendererType.TableCell));

        CanvasCellRenderer renderer = cell(RedHandler.class.getName(), "{}");
        JLabel shown = (JLabel) renderer.getTableCellRendererComponent(new JTable(), 7, false, false, 0, 0);
        assertEquals(NbBundle.getMessage(CanvasCellRenderer.class, "LBL_NoLicense"), shown.getText());
        BufferedImage image = TestFields.paint(shown, 300, 20);
        assertTrue(TestFields.inkedPixels(image) > 0, "the text is painted");
        int[] pixels = image.getRGB(0, 0, 300, 20, null, 0, 300);
        // Masking with 0xffffff drops alpha, so only opaque pure red (0xff0000) counts as the
        // handler's paint.
        assertTrue(Arrays.stream(pixels).noneMatch(p -> (p & 0xffffff) == 0xff0000), "the handler paints nothing");
    }

    @Test
    void thePropertySheetKeepsTheOldConfigOrHandlerForTextItCannotUse() {
        Messages messages = new Messages();
        // The recorder is placed ahead of the default lookup only while the lambda runs, so the
        // renderer's messages reach it.
        Lookups.executeWith(new ProxyLookup(Lookups.singleton(messages), Lookup.getDefault()), () -> {
            CanvasCellRenderer renderer = cell(null, "{\"a\": 1}");
            // A JSON list is refused like malformed text: only a map is accepted, each refusal
            // adds one message and the old config stays.
            renderer.setConfig("[1, 2]");
            renderer.setConfig("{oops");
            assertEquals("{\"a\": 1}", renderer.getConfig());
            renderer.setEventHandler("no.such.Handler");
            // An unknown class leaves the handler as it was, null here.
            assertEquals(null, renderer.getEventHandler());
            assertEquals(List.of("Invalid JSON map format: [1, 2]", "Invalid JSON map format: {oops",
                    "Cell event handler not found for class no.such.Handler"), messages.shown);

            renderer.setConfig("{\"b\": 2}");
            assertEquals("{\"b\": 2}", renderer.getConfig());
            // Surrounding spaces are trimmed; a found handler also replaces the config with its
            // default, and adds no message.
            renderer.setEventHandler(" " + RedHandler.class.getName() + " ");
            assertEquals(RedHandler.class.getName(), renderer.getEventHandler());
            assertEquals("{\"colour\": \"red\"}", renderer.getConfig());
            assertEquals(3, messages.shown.size());
            // An empty config is taken as an empty map, without a message.
            renderer.setConfig("");
            assertEquals("", renderer.getConfig());
            assertEquals(3, messages.shown.size(), "a cleared config is taken as an empty map");
            BufferedImage image = TestFields.paint(renderer.getTableCellRendererComponent(new JTable(), 7, false, false, 0, 0), 300, 20);
            int[] pixels = image.getRGB(0, 0, 300, 20, null, 0, 300);
            // Setting a handler does not get round the licence check; the cell still shows no red.
            assertTrue(Arrays.stream(pixels).noneMatch(p -> (p & 0xffffff) == 0xff0000), "a new handler paints nothing without a licence");
        });
    }
}
