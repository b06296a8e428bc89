/*
 * Shows web content inside a Flying Saucer ScalableXHTMLPanel, wrapped in a scroll pane when
 * requested. setUrl loads a URL, and the choice of path depends on the mime type, the xmlCache
 * error record and HTTP redirects. setData instead cleans a raw string or byte array through
 * TagchowderSupport and shows the result. currentUrl is shared state: setUrl sets it, setData and
 * clearValue clear it, and init, updateValue, resetCache and link resolution read it. The callback
 * widget is kept inside the user agent, and clicked links are handed to that widget as absolute
 * URLs.
 */
package com.im.ijc.renderers.impl;

import com.im.df.api.support.WellKnownMimeTypeXAttributes;
import com.im.ijc.core.api.views.IJCWidget;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseListener;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JScrollPane;

import org.openide.util.NbBundle;
import org.w3c.dom.Element;
import org.xhtmlrenderer.extend.ReplacedElement;
import org.xhtmlrenderer.extend.ReplacedElementFactory;
import org.xhtmlrenderer.extend.UserAgentCallback;
import org.xhtmlrenderer.layout.LayoutContext;
import org.xhtmlrenderer.render.BlockBox;
import org.xhtmlrenderer.resource.ImageResource;
import org.xhtmlrenderer.simple.extend.FormSubmissionListener;
import org.xhtmlrenderer.simple.extend.XhtmlNamespaceHandler;
import org.xhtmlrenderer.swing.BasicPanel;
import org.xhtmlrenderer.swing.CursorListener;
import org.xhtmlrenderer.swing.HoverListener;
import org.xhtmlrenderer.swing.LinkListener;
import org.xhtmlrenderer.swing.ScalableXHTMLPanel;
import org.xhtmlrenderer.swing.SwingReplacedElementFactory;

public class BrowserPanelHTMLRenderer extends AbstractBrowserPanel {

    protected static final Logger LOG = Logger.getLogger(BrowserPanelHTMLRenderer.class.getName());
    /**
     * A null value means the type is unknown, and setUrl then loads the URL straight into the
     * panel.
     */
    private String mimeType = null;
    /**
     * Together with htmlImgEnd, wraps an image URL in a centred img tag. The ijc_fit attribute
     * marks the image for IjcReplacedElementFactory to scale.
     */
    private final String htmlImgStart = "<html><body><div align=\"center\"><img src=\"";
    private final String htmlImgEnd = "\" ijc_fit=\"1\" /></div></body></html>";
    private FSWebBrowserUserAgent fSWebBrowserUserAgent = null;
    private org.xhtmlrenderer.swing.ScalableXHTMLPanel scalableXHTMLPanel = null;
    private JScrollPane scrollPane;
    private final boolean scroll;

    BrowserPanelHTMLRenderer(boolean urlField, boolean scroll) {
        super(urlField);
        this.scroll = scroll;
        createXHTMLPanel();
    }

    private void createXHTMLPanel() {
        // This JVM-wide property stops the panel from installing its default mouse listeners. The
        // hover, cursor and link listeners are added explicitly below.
        System.setProperty("xr.use.listeners", "false");
        // The user agent's status messages are routed to this panel's message display.
        fSWebBrowserUserAgent = new FSWebBrowserUserAgent(false) {
            @Override
            public void displayStatusMessage(String message) {
                BrowserPanelHTMLRenderer.this.displayMessage(message);
            }
        };
        scalableXHTMLPanel = new ScalableXHTMLPanel(fSWebBrowserUserAgent) {
            private static final long serialVersionUID = 1L;

            @Override
            public void paintComponent(java.awt.Graphics g) {
                // Exceptions thrown while painting are logged at FINE instead of escaping the
                // Swing paint call.
                try {
                    super.paintComponent(g);
                } catch (Exception e) {
                    LOG.log(Level.FINE, null, e);
                }
            }
        };
        // set the scale to fit to autoscalable
        scalableXHTMLPanel.setScalePolicy(ScalableXHTMLPanel.SCALE_POLICY_FIT_WIDTH);
        // The order matters. IjcReplacedElementFactory always returns null after rescaling the
        // image resource, so SwingReplacedElementFactory then builds the element from the scaled
        // image.
        ChainedReplacedElementFactory cref = new ChainedReplacedElementFactory();
        cref.addFactory(new IjcReplacedElementFactory());
        cref.addFactory(new SwingReplacedElementFactory());
        scalableXHTMLPanel.getSharedContext().setReplacedElementFactory(cref);
        scalableXHTMLPanel.addMouseTrackingListener(new HoverListener());
        scalableXHTMLPanel.addMouseTrackingListener(new CursorListener());
        scalableXHTMLPanel.addMouseTrackingListener(new LinkListener() {
            @Override
            public void linkClicked(BasicPanel panel, String uri) {
                IJCWidget.Updateable widget = BrowserPanelHTMLRenderer.this.getCallbackWidget();
                if (widget instanceof IJCWidget.HyperlinkAble) {
                    try {
                        URL url = new URL(new URL(BrowserPanelHTMLRenderer.this.currentUrl), uri);
                        ((IJCWidget.HyperlinkAble) widget).followHyperlink(url.toExternalForm());
                    } catch (MalformedURLException ex) {
                        LOG.log(Level.FINE, "Something in Flying Saucer", ex);
                    }
                }
            }
        });

        if (this.scroll) {
            scrollPane = new JScrollPane();
            scrollPane.setViewportView(scalableXHTMLPanel);
            addBrowser(scrollPane);
        } else {
            addBrowser(scalableXHTMLPanel);
        }
    }

    @Override
    protected void addPopupListener(MouseListener listener) {
        super.addPopupListener(listener);
        // Mouse events on the inner panel do not reach the parent, so the popup listener is
        // registered there too.
        scalableXHTMLPanel.addMouseListener(listener);
    }

    @Override
    public void handleAutoScale() {
        if (scalableXHTMLPanel != null) {
            scalableXHTMLPanel.setScalePolicy(autoScale ? ScalableXHTMLPanel.SCALE_POLICY_FIT_WIDTH : ScalableXHTMLPanel.SCALE_POLICY_NONE);
        }
    }

    @Override
    public void resetCache(boolean all) {
        if (all) {
            URLResourceCache.clearAll();
        } else {
            // A partial reset drops only the current URL from the named xmlCache, if that cache
            // exists, so the next load fetches it again.
            final URLResourceCache xmlCache = URLResourceCache.getNamedInstance("xmlCache");
            if (xmlCache != null) {
                xmlCache.removeResource(currentUrl);
            }
        }
    }

    @Override
    public void setCallbackWidget(IJCWidget.Updateable widget, Object oldValue) {
        if (fSWebBrowserUserAgent != null) {
            fSWebBrowserUserAgent.setCallbackWidget(widget, oldValue);
        }
    }

    @Override
    public IJCWidget.Updateable getCallbackWidget() {
        if (fSWebBrowserUserAgent != null) {
            return fSWebBrowserUserAgent.getCallbackWidget();
        }
        return null;
    }

    @Override
    public void releaseCallbackWidget() {
        if (fSWebBrowserUserAgent != null) {
            fSWebBrowserUserAgent.releaseCallbackWidget();
        }
    }

    @Override
    public void init() {
        // Rebuilds the panel if it is missing, then reloads the last URL.
        if (scalableXHTMLPanel == null) {
            createXHTMLPanel();
        }
        if (currentUrl != null) {
            showBrowser();
            scalableXHTMLPanel.setDocument(currentUrl);
        }
    }

    @Override
    public void clearValue() {
        super.clearValue();
        currentUrl = null;
    }

    @Override
    public void updateValue() {
        if (currentUrl != null) {
            setUrl(currentUrl);
        }
    }

    @Override
    public void printAll(Graphics g) {
        // Lays the document out again against the given Graphics before painting, so printing uses
        // that context's metrics.
        scalableXHTMLPanel.doDocumentLayout(g);
        scalableXHTMLPanel.paintComponent(g);
    }

    @Override
    public void setUrl(String url) {
        // currentUrl is recorded even when loading later fails, so updateValue and resetCache
        // still refer to it.
        currentUrl = url;
        // Content whose mime type counts as an image is not loaded by this method.
        if (!WellKnownMimeTypeXAttributes.of(mimeType).isImage()) {
            try {
                if (mimeType != null) {
                    if (WellKnownMimeTypeXAttributes.of(mimeType).isImage()) {
                        String html = htmlImgStart + url + htmlImgEnd;
                        scalableXHTMLPanel.setDocumentFromString(html, url, new XhtmlNamespaceHandler());
                    } else {
                        final URLResourceCache xmlCache = URLResourceCache.getNamedInstance("xmlCache");
                        final String error = xmlCache != null ? xmlCache.getError(url) : null;
                        // A recorded cache error is shown without retrying the load.
                        if (error != null) {    // tried to cache before and it crashed
                            displayMessage(error);
                        } else {
                            // The browser is shown only when the panel actually ended up on the
                            // requested URL. A redirect shows it from tryToRedirect instead.
                            if (setDocument(url)) {
                                showBrowser();
                            }
                        }
                    }
                } else {
                    scalableXHTMLPanel.setDocument(url);
                    showBrowser();
                }
            } catch (Exception ex) {
                // Any exception while loading becomes a localized message naming the URL, logged
                // at INFO.
                displayMessage(NbBundle.getMessage(BrowserPanelHTMLRenderer.class, "MSG_ProblemReadingURL", url));
                LOG.log(Level.INFO, "Problem reading URL", ex);
            }
        }
    }

    @Override
    void setData(Object value) {
        // Raw content has no URL, so the cleared value keeps links, reloads and cache resets from
        // using a stale one.
        currentUrl = null;
        try {
            final ByteArrayOutputStream baos = new ByteArrayOutputStream();
            if (value instanceof String) {
            // convert the input to utf-8 and then tell tagchowder that we are using utf-8
                // putOption is needed to set the global option
                TagchowderSupport.putOption("--encoding=", "UTF-8");
                // The encoding option is set only around this call and removed afterwards, so
                // byte-array input is processed without it.
                TagchowderSupport.process(new ByteArrayInputStream(((String) value).getBytes("UTF-8")), baos);
                TagchowderSupport.removeOption("--encoding=");
            } else if (value instanceof byte[]) {
                TagchowderSupport.process(new ByteArrayInputStream((byte[]) value), baos);
            } else {
                clearValue();
                return;
            }
            // The cleaned output is loaded with an empty base URL.
            scalableXHTMLPanel.setDocument(new ByteArrayInputStream(baos.toByteArray()), "");
            showBrowser();
        } catch (Exception ex) {
            LOG.log(Level.INFO, null, ex);
            displayMessage(ex.getLocalizedMessage());
        }
    }

    @Override
    public boolean getAutoScale() {
        return autoScale;
    }

    @Override
    public void setAutoScale(boolean autoScale) {
        this.autoScale = autoScale;
    }

    /**
     * Loads the URL and reports whether the panel now shows exactly that URL. An IOException
     * triggers one attempt to follow an HTTP redirect.
     */
    private boolean setDocument(final String url) {
        LOG.log(Level.FINE, "Loading {0} into XHTML renderer", url);
        if (scalableXHTMLPanel != null && url != null) {
            try {
                try {
                    scalableXHTMLPanel.setDocument(url);
                } catch (Exception ex) {
                    LOG.log(Level.FINE, null, ex);
                    if (ex instanceof java.io.IOException) {
                        tryToRedirect(url);
                    }
                }
                // The load only counts as a success if the panel ended up on the requested URL; a
                // redirect target is different from the request and returns false, so the redirect
                // shows the browser itself.
                final String s = scalableXHTMLPanel.getURL().toExternalForm();
                if (s == null) {
                    return false;
                }
                try {
                    if (s.equals(new URL(url).toExternalForm())) {
                        return true;
                    }
                } catch (MalformedURLException e) {
                    // A requested URL that cannot be parsed cannot match, so the method falls
                    // through to false.
                    LOG.log(Level.FINER, null, e);
                }
            } catch (NullPointerException e) {
                // the panel may have no URL when loading failed
            }
        }
        return false;
    }

    private void tryToRedirect(final String url) {
        try {
            URL page = new URL(url);
            URLConnection conn = page.openConnection();
            if (conn instanceof HttpURLConnection) {
                HttpURLConnection hconn = (HttpURLConnection) conn;
                // Automatic redirects are turned off so that a 3xx code and its Location header
                // can be read here.
                hconn.setInstanceFollowRedirects(false);
                int response = hconn.getResponseCode();
                boolean redirect = (response >= 300 && response <= 399);
                if (redirect) {
                    String loc = conn.getHeaderField("Location");
                    if (loc.startsWith("http", 0)) {
                        page = new URL(loc);
                    } else {
                        page = new URL(page, loc);
                    }
                    LOG.log(Level.FINE, "Redirecting {0} to {1}", new Object[]{url, page});
                    // This calls setDocument again, which may redirect again, so each hop in a
                    // chain costs one more request.
                    if (setDocument(page.toExternalForm())) {
                        showBrowser();
                    }
                }
            }
        } catch (java.io.IOException ex) {
            LOG.log(Level.FINE, null, ex);
        }
    }

    @Override
    public boolean isImage() {
        return false;
    }

    @Override
    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    /**
     * replaced element to render images autofit to width.
     */
    private static final class IjcReplacedElementFactory implements ReplacedElementFactory {

        @Override
        public ReplacedElement createReplacedElement(LayoutContext layoutContext, BlockBox box, UserAgentCallback uac, int cssWidth, int cssHeight) {
            final Element elem = box.getElement();
            if (elem == null) {
                return null;
            }
            // Only img tags that carry a non-empty ijc_fit attribute are scaled, as produced by
            // the image wrapper fields.
            if ("img".equals(elem.getTagName()) && elem.getAttribute("ijc_fit").length() > 0) {
                final Rectangle r = layoutContext.getFixedRectangle();
                int w = box.getWidth();
                int h = box.getHeight();
                // The fit box is the CSS width, or the box width when none is set, and its height
                // is reduced by the same gap. For example, r=400x300, cssWidth=-1 and w=380 give
                // gap 20 and a 380x280 box.
                final int gap = r.width - (cssWidth == -1 ? w : cssWidth);
                final int boxWidth = r.width - gap;
                final int boxHeight = r.height - gap;
                box.getContainingBlock();
                final ImageResource ir = uac.getImageResource(elem.getAttribute("src"));
                if (ir != null && ir.getImage() != null) {
                    final int iw = ir.getImage().getWidth();
                    final int ih = ir.getImage().getHeight();
                    final double ratio = (double) iw / ih;
                    w = boxWidth;
                    // Fits the image to the width first, then to the height if too tall. A 760x380
                    // image (ratio 2) gives 380x190. A 300x600 image (ratio 0.5) gives 760 high,
                    // above 280, so it becomes 140x280.
                    h = (int) Math.floor(boxWidth / ratio);
                    if (h > boxHeight) {
                        w = (int) Math.floor(boxHeight * ratio);
                        h = boxHeight;
                    }
                    // The image is rescaled only when its width differs from the target.
                    if (w != ir.getImage().getWidth()) {
                        ir.getImage().scale(w, h);
                    }
                }

            }
            return null;    // let the next SwingReplacedElementFactory handle it
        }

        @Override
        public void reset() {
        }

        @Override
        public void remove(Element element) {
        }

        public void setFormSubmissionListener(FormSubmissionListener fsl) {
        }
    }

    /**
     * <code>ChainedReplacedElementFactory</code> passes
     * <code>createReplacedElement</code> request to the contained factory
     * objects until one of them handles it ie. their return value is not
     * <code>null</code>.
     * <p/>
     * First matching factory will be used, so the more specific ones must be
     * first on the list.
     */
    private static final class ChainedReplacedElementFactory implements ReplacedElementFactory {

        private final List<ReplacedElementFactory> factoryList = new ArrayList<ReplacedElementFactory>();

        /**
         * Asks each factory in the order added and returns the first non-null result, or null when
         * none handles the element.
         */
        public ReplacedElement createReplacedElement(LayoutContext c,
                BlockBox box, UserAgentCallback uac, int cssWidth, int cssHeight) {
            ReplacedElement re = null;
            for (final ReplacedElementFactory ref : factoryList) {
                re = ref.createReplacedElement(c, box, uac, cssWidth, cssHeight);

                if (re != null) {
                    break;
                }
            }
            return re;
        }

        /**
         * Add a factory to the factory list.
         *
         * @param ref factory to add
         */
        public void addFactory(ReplacedElementFactory ref) {
            factoryList.add(ref);
        }

        @Override
        public void reset() {
            // Reset and remove go to every factory, not only the one that created the element.
            for (final ReplacedElementFactory factory : factoryList) {
                factory.reset();
            }
        }

        @Override
        public void remove(Element e) {
            for (final ReplacedElementFactory factory : factoryList) {
                factory.remove(e);
            }
        }

        public void setFormSubmissionListener(FormSubmissionListener fsl) {
        }
    }
}
