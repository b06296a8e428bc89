package com.im.ijc.renderers.impl;

import com.im.ijc.core.api.views.IJCWidget;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import org.openide.awt.StatusDisplayer;
import org.openide.util.NbBundle;
import org.openide.util.WeakListeners;
import org.xhtmlrenderer.resource.CSSResource;
import org.xhtmlrenderer.resource.ImageResource;
import org.xhtmlrenderer.resource.XMLResource;
import org.xhtmlrenderer.swing.AWTFSImage;
import org.xhtmlrenderer.swing.NaiveUserAgent;

/**
 * User agent for the web browser renderer.
 * Loads XML, image and CSS resources through shared caches and notifies the callback widget.
 *
 */
public class FSWebBrowserUserAgent extends NaiveUserAgent implements IJCWidget.RendererCallback {

    /**
     * CSS loads still change the pending count: the CSS listener never checks this flag, unlike
     * the XML and image listeners.
     */
    private static final boolean USE_CSS_CACHE = false;
    private static final boolean USE_IMAGE_CACHE = true;
    private static final boolean USE_XML_CACHE = true;
    /** Names of the shared caches ( xml, image, css ). */
    final static String XML_CACHE = "xmlCache";
    final static String IMAGE_CACHE = "imageCache";
    final static String CSS_CACHE = "cssCache";

    final static String ERROR_NOT_FOUND = "error:FileNotFound";
    
    private IJCWidget.Updateable widget;
    /** The URLs this agent asked the shared caches for; the listeners act on these only. */
    private final Set<String> requested = ConcurrentHashMap.newKeySet();
    
    /**
     * Number of cache loads started but not yet reported back. preparing() raises it and
     * resourceCached() lowers it. A failed creator also lowers it once before its listener does,
     * so the count can drop below zero; the listeners test "<= 0" for that reason.
     */
    private final AtomicInteger pending = new AtomicInteger();
    /**
     * Optional delay, in milliseconds, before each listener reacts to a finished load. With 0
     * there is no delay.
     */
    private long waitTime = 0;
    private URLResourceCache xmlCache;
    private URLResourceCache imageCache;
    private URLResourceCache cssCache;
    /**
     * The shared caches outlive this agent, so they hold its listeners weakly and drop them once
     * the agent is gone; these fields keep the listeners while it lives.
     */
    private URLResourceCache.ResourceListener xmlListener;
    private URLResourceCache.ResourceListener imageListener;
    private URLResourceCache.ResourceListener cssListener;
    /**
     * Turns the fetched markup into well-formed XML with TagchowderSupport and then parses it.
     * Any exception is handed on to the cache, which keeps its message to show the user.
     */
    private URLResourceCache.ResourceCreator xmlResourceCreator = new URLResourceCache.ResourceCreator() {

        @Override
        public synchronized Object createCachedResource(String url, InputStream is) {
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                TagchowderSupport.process(is, baos);
                // toString() and getBytes() use the platform default charset, so the bytes handed
                // to the parser keep the same encoding as the text.
                return XMLResource.load(new ByteArrayInputStream(baos.toString().getBytes()));
            } catch (Exception ex) {
                // Counts the failed load as finished because no object is produced for it.
                pending.decrementAndGet();
                throw new RuntimeException(ex);
            }
        }
    };
    private URLResourceCache.ResourceCreator cssResourceCreator = new URLResourceCache.ResourceCreator() {

        @Override
        public synchronized Object createCachedResource(String url, InputStream is) {
            try {
                return new CSSResource(is);
            } catch (Exception ex) {
                pending.decrementAndGet();
                return null;
            }
        }
    };

    /**
     * Only IOException is caught here. Any other failure in reading or converting the image leaves
     * the pending count unchanged.
     */
    private URLResourceCache.ResourceCreator imageResourceCreator = new URLResourceCache.ResourceCreator() {

        @Override
        public synchronized Object createCachedResource(String url, InputStream is) {
            try {
                return new ImageResource(url, AWTFSImage.createImage(ImageIO.read(is)));
            } catch (IOException ex) {
                pending.decrementAndGet();
                return null;
            }
        }
    };

    /**
     * Every instance shares the named caches, created on first use with capacities 100 (XML), 300
     * (images) and 100 (CSS). Each instance still adds its own weak listener to those caches.
     */
    FSWebBrowserUserAgent(boolean useThreading) {
        // getNamedInstance is called twice. The cache is created only if the first lookup returns
        // null.
        xmlCache = URLResourceCache.getNamedInstance(XML_CACHE) != null
                ? URLResourceCache.getNamedInstance(XML_CACHE) : URLResourceCache.createNamedInstance(100, XML_CACHE);
        imageCache = URLResourceCache.getNamedInstance(IMAGE_CACHE) != null
                ? URLResourceCache.getNamedInstance(IMAGE_CACHE) : URLResourceCache.createNamedInstance(300, IMAGE_CACHE);
        cssCache = URLResourceCache.getNamedInstance(CSS_CACHE) != null
                ? URLResourceCache.getNamedInstance(CSS_CACHE) : URLResourceCache.createNamedInstance(100, CSS_CACHE);

        xmlCache.useThreads(useThreading);
        xmlCache.addResourceListener(WeakListeners.create(URLResourceCache.ResourceListener.class, xmlListener = new URLResourceCache.ResourceListener() {

            @Override
            public synchronized void preparing(String url) {
                if (USE_XML_CACHE && requested.contains(url)) {
                    pending.incrementAndGet();
                }
            }

            @Override
            public synchronized void resourceCached(boolean failed,String strUrl) {
                // Holds the failure marker that handleUpdateable turns into a localized message.
                String error=null;
                if ( failed )
                	error=ERROR_NOT_FOUND;
                if (waitTime > 0) {
                    try {
                        Thread.sleep(waitTime);
                    } catch (InterruptedException ie) {
                        Thread.currentThread().interrupt();
                    }
                }
                if (USE_XML_CACHE && requested.contains(strUrl)) {
                    pending.decrementAndGet();
                    // A failed XML load is reported at once, even while other loads are still
                    // pending. A successful one is reported only once nothing remains pending.
                    if (getPending() <= 0 || failed) {
                        handleUpdateable(error, strUrl, failed);
                    }
                }
            }
        }, xmlCache));

        imageCache.useThreads(useThreading);
        imageCache.addResourceListener(WeakListeners.create(URLResourceCache.ResourceListener.class, imageListener = new URLResourceCache.ResourceListener() {

            @Override
            public synchronized void preparing(String url) {
                if (USE_IMAGE_CACHE && requested.contains(url)) {
                    pending.incrementAndGet();
                }
            }

            @Override
            public synchronized void resourceCached(boolean failed,String strUrl) {
                if (waitTime > 0) {
                    try {
                        Thread.sleep(waitTime);
                    } catch (InterruptedException ie) {
                        Thread.currentThread().interrupt();
                    }
                }
                if (USE_IMAGE_CACHE && requested.contains(strUrl)) {
                    pending.decrementAndGet();
                    // Image and CSS failures are never reported. The widget refreshes only after
                    // the last successful load.
                    if (getPending() <= 0 && !failed) {
                        handleUpdateable(null, strUrl, false);
                    }
                }
            }
        }, imageCache));
        cssCache.useThreads(useThreading);
        cssCache.addResourceListener(WeakListeners.create(URLResourceCache.ResourceListener.class, cssListener = new URLResourceCache.ResourceListener() {

            @Override
            public synchronized void preparing(String url) {
                pending.incrementAndGet();
            }

            @Override
            public synchronized void resourceCached(boolean failed,String strUrl) {
                if (waitTime > 0) {
                    try {
                        Thread.sleep(waitTime);
                    } catch (InterruptedException ie) {
                        Thread.currentThread().interrupt();
                    }
                }
                pending.decrementAndGet();
                if (getPending() <= 0 && !failed) {
                    handleUpdateable(null, strUrl, false);
                }
            }
        }, cssCache));

    }

    /**
     * Displays status message in the status bar.
     */
    public void displayStatusMessage(String message) {
        StatusDisplayer.getDefault().setStatusText(message);
    }

    /**
     * Goes to the default loader and does not use cssCache.
     */
    public CSSResource getCSSResource(String uri) {
    	return super.getCSSResource(uri);
    }

    /** Retrieves images through the image cache. */
    @Override
    public ImageResource getImageResource(String uri) {
        // A null or uncached image yields an ImageResource with no image, never null, so layout
        // can go on while the cache loads it.
        ImageResource ir = null;
        if (uri != null) {
            requested.add(resolveURI(uri));
            ir = (ImageResource) imageCache.getResource(resolveURI(uri), imageResourceCreator);
        }
        if (ir == null) {
            return new ImageResource(resolveURI(uri), null);
        }
        return ir;
    }

    /** Retrieves XML resources through the XML cache. */
    @Override
    public XMLResource getXMLResource(String uri) {
        XMLResource xr = null;
        // Empty and null URIs skip the cache, so null is returned.
        if (uri != null && uri.length() > 0) {
           	String resolvedUri=resolveURI(uri);
            requested.add(resolvedUri);
            xr = (XMLResource) xmlCache.getResource(resolvedUri, xmlResourceCreator);
        }
        // Null means the cache either recorded an error or is still loading. Error text is looked
        // up under the resolved uri, as the cache stores it.
        if (xr == null) {
            String error = xmlCache.getError(resolveURI(uri));
            if (error != null) {
                displayStatusMessage(NbBundle.getMessage(FSWebBrowserUserAgent.class,"MSG_htmlStyle",error));
            } else {
                displayStatusMessage(NbBundle.getMessage(FSWebBrowserUserAgent.class,"LBL_UrlLoading"));
            }
        }
     
        return xr;
    }

    /**
     * The listeners and creators lock on their own anonymous instances, so pending is an atomic
     * counter that they all update alike.
     */
    int getPending() {
        return pending.get();
    }

    @Override
    public void setCallbackWidget(IJCWidget.Updateable widget,Object value) {
        this.widget=widget;
    }
    
    @Override
    public IJCWidget.Updateable getCallbackWidget() {
        return widget;
    } 

    @Override
    public void releaseCallbackWidget() {
    	widget=null;    	
    }

    /**
     * Reports failures in the status bar. With a widget present, it also refreshes the widget on
     * every call. With no widget, it always shows a status message; when error is null that message
     * is null.
     */
    private void handleUpdateable(String error, String url,boolean failed) {
        if (widget != null) {
            if ( failed )
            	displayStatusMessage(ERROR_NOT_FOUND.equals(error)?NbBundle.getMessage(WebBrowserRenderer.class, "LBL_UrlNotFound"):error);
            widget.updateValue();
        }else
        	displayStatusMessage(ERROR_NOT_FOUND.equals(error)?NbBundle.getMessage(WebBrowserRenderer.class, "LBL_UrlNotFound"):error);
    }
}
