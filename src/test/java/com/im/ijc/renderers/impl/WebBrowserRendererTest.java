/*
 * Tests WebBrowserRenderer, built by WebBrowserRendererFactory for a field whose MIME type and
 * capability select HTML or image content, given either as a URL or as binary data. A JDK
 * HttpServer on a loopback port serves one page, two PNG images and a 404 for every other path,
 * and HITS counts the requests per path. Results are read from painted pixels, from the text of
 * the visible message text area and from HITS; the URL caches and HITS are emptied before each
 * test, and background loads are awaited by polling for at most five seconds.
 */
package com.im.ijc.renderers.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.im.df.api.capabilities.DFCapability;
import com.im.df.api.capabilities.DFFieldBinaryCapability;
import com.im.df.api.capabilities.DFFieldURLCapability;
import com.im.df.api.ddl.DFField;
import com.im.ijc.core.api.renderers.RendererFactory.RendererType;
import com.im.ijc.core.api.views.IJCWidget;

import com.sun.net.httpserver.HttpServer;

import it.tidalwave.image.render.EditableImageRenderer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.openide.util.NbBundle;
import org.xhtmlrenderer.swing.BasicPanel;

/** The host's job "show an HTML, URL or image field in a web browser widget". */
class WebBrowserRendererTest {

    private static final DFCapability URL = new DFFieldURLCapability() { };
    private static final DFCapability BINARY = new DFFieldBinaryCapability() { };
    /**
     * The localized not-found text that messages for missing pages and images are expected to
     * contain.
     */
    private static final String NOT_FOUND = NbBundle.getMessage(WebBrowserRenderer.class, "LBL_UrlNotFound");
    /**
     * A concurrent map, because the server's handler thread updates it while the test thread reads
     * it.
     */
    private static final Map<String, Integer> HITS = new ConcurrentHashMap<>();
    private static HttpServer server;
    private static String base;

    @BeforeAll
    static void serve() throws Exception {
        byte[] red = png(Color.RED), green = png(Color.GREEN);
        byte[] page = "<html><body><h1>Served page<p>text <img src='red.png'></body></html>".getBytes("UTF-8");
        // Port 0 lets the system pick a free port, and base is then built from the port actually
        // bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            HITS.merge(path, 1, Integer::sum);
            // Only the three known paths have bodies; any other path gets a 404, and a length of
            // -1 tells HttpExchange that no body follows.
            byte[] body = Map.of("/page.html", page, "/red.png", red, "/green.png", green).get(path);
            ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                ex.getResponseBody().write(body);
            }
            ex.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @AfterAll
    static void stop() {
        server.stop(0);
    }

    @BeforeEach
    void emptyCaches() {
        // Emptying every named cache makes each test load over HTTP again, so that HITS counts
        // only this test's requests.
        URLResourceCache.clearAll();
        HITS.clear();
    }

    private static WebBrowserRenderer renderer(String mime, DFCapability cap) {
        // URL fields hold String values and binary fields hold byte[]; the MIME type also serves
        // as the field name. The factory must rate each of these fields at 90 for a widget.
        DFField field = TestFields.field(mime, cap == URL ? String.class : byte[].class, mime, cap);
        WebBrowserRendererFactory factory = new WebBrowserRendererFactory();
        assertEquals(90, factory.getSuitabilityFor(field, RendererType.Widget));
        WebBrowserRenderer r = (WebBrowserRenderer) factory.createWidgetRenderer();
        r.setField(field);
        return r;
    }

    private static byte[] png(Color color) throws Exception {
        // A solid 80 by 40 image, so at 100% scale it covers exactly 3200 pixels of its colour.
        BufferedImage img = new BufferedImage(80, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, 80, 40);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** Paints the component at that size once it has reacted to being sized. */
    private static BufferedImage show(Component c, int w, int h) throws Exception {
        // The first paint sizes the component, which may queue work on the event thread; the empty
        // invokeAndWait returns only after that queued work has run, and the second paint then
        // shows the result.
        TestFields.paint(c, w, h);
        SwingUtilities.invokeAndWait(() -> { });
        return TestFields.paint(c, w, h);
    }

    private static long pixels(BufferedImage img, Color color) {
        int w = img.getWidth();
        return Arrays.stream(img.getRGB(0, 0, w, img.getHeight(), null, 0, w)).filter(p -> p == color.getRGB()).count();
    }

    /** The text of the message card, if that card is the one showing. */
    private static String message(Component c) {
        // The search is depth-first and returns the first JTextArea text found. Each level returns
        // null when its own component is hidden, so a message inside a hidden card reads as null.
        String m = c instanceof JTextArea ? ((JTextArea) c).getText() : null;
        for (Component k : c instanceof Container ? ((Container) c).getComponents() : new Component[0]) {
            m = m != null ? m : message(k);
        }
        return c.isVisible() ? m : null;
    }

    private static void waitFor(BooleanSupplier done) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < end, "timed out");
            Thread.sleep(20);
        }
    }

    @Test
    void showsHtmlUrlPagesAndImagesAndPrintsThem() throws Exception {
        WebBrowserRenderer html = renderer("text/html", BINARY);
        // Unclosed tags still render more than 300 non-white pixels at 300 by 150, both as a
        // widget and as a table cell given bytes.
        assertTrue(TestFields.inkedPixels(show(html.getWidgetRendererComponent("<h1>Hello<p>unclosed <b>bold", false), 300, 150)) > 300);
        byte[] bytes = "<table><tr><td>cell<td>x".getBytes("UTF-8");
        assertTrue(TestFields.inkedPixels(show(html.getTableCellRendererComponent(new JTable(), bytes, false, false, 0, 0), 300, 100)) > 100);

        Component page = renderer("text/html", URL).createViewer(base + "page.html");
        // More than 2000 of the image's 3200 red pixels show that the page's relative img source
        // was resolved and loaded.
        assertTrue(pixels(show(page, 400, 200), Color.RED) > 2000, "the page and its image");

        BufferedImage image = show(renderer("image/png", BINARY).getWidgetRendererComponent(png(Color.RED), false), 300, 200);
        // The 80-pixel-wide image is scaled up to the 300-pixel width, so x 290 is red; at 100%
        // the image would end at x 80.
        assertEquals(Color.RED.getRGB(), image.getRGB(290, 100), "fitted to the width");

        BufferedImage sheet = new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = sheet.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 300, 200);
        // The print renderer draws only inside the lower 100-pixel rectangle, so the upper half of
        // the sheet stays entirely white.
        new WebBrowserPrintRenderer(html).render(g, new Rectangle2D.Double(0, 100, 300, 100), "<h1>Printed</h1>");
        g.dispose();
        assertTrue(TestFields.inkedPixels(sheet.getSubimage(0, 100, 300, 100)) > 300);
        assertEquals(0, TestFields.inkedPixels(sheet.getSubimage(0, 0, 300, 100)), "nothing outside the rectangle");
    }

    @Test
    void urlPagesAreCachedUntilResetAndMissingOnesSayNotFound() throws Exception {
        WebBrowserRenderer r = renderer("text/html", URL);
        // Two views of the same URL reach the server once. resetCache(false) drops the page, so it
        // is fetched a second time, but the red image is still served from its own cache.
        show(r.getWidgetRendererComponent(base + "page.html", false), 400, 200);
        show(r.getWidgetRendererComponent(base + "page.html", false), 400, 200);
        assertEquals(1, HITS.get("/page.html"));
        r.resetCache(false);
        assertTrue(pixels(show(r.getWidgetRendererComponent(base + "page.html", false), 400, 200), Color.RED) > 2000);
        assertEquals(2, HITS.get("/page.html"));
        assertEquals(1, HITS.get("/red.png"), "the image stays in the image cache");

        Component c = r.getWidgetRendererComponent(base + "missing.html", false);
        assertTrue(message(c).contains(NOT_FOUND), message(c));
        // a relative address resolves against the page shown before
        c = r.getWidgetRendererComponent("gone.html", false);
        // The relative name was requested from the server base, which shows that it was resolved
        // against the page shown before.
        assertEquals(1, HITS.get("/gone.html"));
        assertTrue(message(c).contains(NOT_FOUND), message(c));
    }

    @Test
    void imageUrlsLoadInTheBackgroundAndBadImagesShowAMessage() throws Exception {
        WebBrowserRenderer r = renderer("image/png", URL);
        Component c = r.getWidgetRendererComponent(base + "red.png", false);
        // While an image URL loads in the background, a message card shows; once that message is
        // gone, the image is painted in the centre.
        waitFor(() -> message(c) == null);
        assertEquals(Color.RED.getRGB(), show(c, 300, 200).getRGB(150, 100));

        r.getWidgetRendererComponent(base + "missing.png", false);
        waitFor(() -> String.valueOf(message(c)).contains(NOT_FOUND));

        Component b = renderer("image/png", BINARY).getWidgetRendererComponent("no image".getBytes(), false);
        // Bytes that are not an image give a non-empty message instead of an image.
        assertTrue(!message(b).isEmpty());
    }

    @Test
    void theAutoScaleItemIsOfferedForImagesOnlyAndTurnsFittingOff() throws Exception {
        WebBrowserRenderer html = renderer("text/html", BINARY);
        html.getWidgetRendererComponent("<p>x", false);
        // HTML content offers no check-box item, while an image content offers one.
        assertEquals(0, autoScaleItems(html).length);
        WebBrowserRenderer r = renderer("image/png", BINARY);
        Component c = r.getWidgetRendererComponent(png(Color.RED), false);
        show(c, 300, 200);

        SwingUtilities.invokeAndWait(((JCheckBoxMenuItem) autoScaleItems(r)[0])::doClick);
        BufferedImage unscaled = show(c, 300, 200);
        // Fitting off shows the image at 100%, exactly 3200 red pixels, with the centre pixel red,
        // so the image is centred.
        assertEquals(80 * 40L, pixels(unscaled, Color.RED), "100%");
        assertEquals(Color.RED.getRGB(), unscaled.getRGB(150, 100), "centred");
    }

    private static Object[] autoScaleItems(WebBrowserRenderer r) {
        return Arrays.stream(r.getPopup().getComponents()).filter(JCheckBoxMenuItem.class::isInstance).toArray();
    }

    @Test
    void anImageWidgetShowsNewValuesAfterTheHostReleasesIt() throws Exception {
        WebBrowserRenderer r = renderer("image/png", URL);
        r.getWidgetRendererComponent(base + "red.png", false);
        // setCallbackWidget followed by two releaseCallbackWidget calls; after this, the renderer
        // must show the next value, green, and keep the popup mouse listener on the image
        // component.
        r.setCallbackWidget(() -> { }, base + "red.png");
        r.releaseCallbackWidget();
        r.releaseCallbackWidget();
        Container c = r.getWidgetRendererComponent(base + "green.png", false);
        waitFor(() -> message(c) == null);
        assertEquals(Color.GREEN.getRGB(), show(c, 300, 200).getRGB(150, 100));
        Component image = Arrays.stream(c.getComponents()).filter(EditableImageRenderer.class::isInstance).findFirst().get();
        assertTrue(Arrays.stream(image.getMouseListeners()).anyMatch(l -> l.getClass().getEnclosingClass() == WebBrowserRenderer.class),
                "the popup menu still opens on the image");
    }

    @Test
    void aDroppedHtmlWidgetIsNotKeptByTheSharedCaches() throws Exception {
        // Only a weak reference is kept. If any shared static cache held the panel, garbage
        // collection could never clear it, and waitFor would time out.
        WeakReference<Component> panel = new WeakReference<>(renderer("text/html", URL).getWidgetRendererComponent(base + "page.html", false));
        waitFor(() -> {
            System.gc();
            return panel.get() == null;
        });
    }

    @Test
    void htmlShowsWhenAStringOptionIsTurnedOnBySystemProperty() throws Exception {
        TagchowderSupport.putOption("--encoding=", Boolean.FALSE); // as before any text value was shown
        for (String option : new String[] {"--encoding=", "--method="}) {
            // Each option name is set as a system property with the value "true", and the HTML
            // must still show, with no message card visible.
            System.setProperty(option, "true");
            try {
                assertNull(message(renderer("text/html", BINARY).getWidgetRendererComponent("<p>shown".getBytes("UTF-8"), false)), option);
            } finally {
                System.clearProperty(option);
            }
        }
    }

    @Test
    void imageCellsTellTheirTableWhenTheImageHasLoaded() throws Exception {
        AtomicInteger updates = new AtomicInteger();
        // The renderer is expected to call updateValue on a table that implements
        // IJCWidget.Updateable once the image arrives.
        class Table extends JTable implements IJCWidget.Updateable {
            @Override
            public void updateValue() {
                updates.incrementAndGet();
            }
        }
        WebBrowserRenderer r = renderer("image/png", URL);
        Table table = new Table();
        r.getTableCellRendererComponent(table, null, false, false, 0, 0); // the table is known before the load
        r.getTableCellRendererComponent(table, base + "red.png", false, false, 0, 0);
        waitFor(() -> updates.get() > 0);
    }

    @Test
    void aMissingPageLeavesOtherHtmlPanelsOnTheirOwnPage() throws Exception {
        Component text = renderer("text/html", BINARY).getWidgetRendererComponent("<p>own page", false);
        // a page of its own, so that its 404 is loaded here and not taken from the cache
        renderer("text/html", URL).getWidgetRendererComponent(base + "absent.html", false);
        // The 404 really came from the server, and the separate text panel still shows no
        // not-found message.
        assertEquals(1, HITS.get("/absent.html"));
        assertNull(message(text));
    }

    /**
     * The non-ASCII characters are written as escapes, so the expected string does not depend on
     * the encoding of the source file.
     */
    private static final String NON_ASCII = "Caf\u00e9 5 \u00b5g \u2192 ok";

    @Test
    void htmlTextKeepsNonAsciiCharactersWhereThePlatformCharsetIsNotUtf8() throws Exception {
        // Runs main in a child JVM with the same classpath and windows-1252 as the platform
        // charset; inheritIO passes its output through, and exit code 0 means the text was kept.
        Process child = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Dfile.encoding=windows-1252",
                "-cp", System.getProperty("java.class.path"), WebBrowserRendererTest.class.getName()).inheritIO().start();
        assertEquals(0, child.waitFor());
    }

    /** The child JVM of the test above: exits 0 if the HTML text widget holds the text unchanged. */
    public static void main(String[] args) {
        Container c = renderer("text/html", BINARY).getWidgetRendererComponent(NON_ASCII, false);
        // Assumes that the widget's second child is a scroll pane whose view is the BasicPanel
        // holding the parsed document.
        BasicPanel page = (BasicPanel) ((JScrollPane) c.getComponent(1)).getViewport().getView();
        System.exit(page.getDocument().getDocumentElement().getTextContent().equals(NON_ASCII) ? 0 : 1);
    }

    @Test
    void anAutoScaledImagePrintsFittedToItsRectangle() throws Exception {
        BufferedImage sheet = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = sheet.createGraphics();
        new WebBrowserPrintRenderer(renderer("image/png", BINARY)).render(g, new Rectangle2D.Double(0, 0, 400, 300), png(Color.RED));
        g.dispose();
        // The 80 by 40 image has a 2:1 aspect ratio, so fitted to 400 by 300 it becomes 400 by
        // 200, which is 80000 red pixels.
        assertEquals(400 * 200L, pixels(sheet, Color.RED));
    }
}
