/*
 * Shows an image, loaded from a URL or from a byte array, in a renderer the user can zoom and pan,
 * and fetches URL images through a cache looked up by name. The static block sets up the imaging
 * library's implementation registry once, when the class loads. setUrl records currentUrl and, for
 * an image MIME type, calls setImage, which asks the cache for the decoded image. The cache
 * listener shows a loading message for the current URL, and once that URL is cached it calls
 * setImage again and tells the callback widget to update. cleanUp detaches the renderer and the
 * listener; init rebuilds and reattaches them, which is why setUrl and setData call init when the
 * renderer is null.
 */
package com.im.ijc.renderers.impl;

import com.im.df.api.support.WellKnownMimeTypeXAttributes;
import com.im.ijc.core.api.views.IJCWidget;

import it.tidalwave.image.EditableImage;
import it.tidalwave.image.jai.ImplementationFactoryJAI;
import it.tidalwave.image.java2d.ImplementationFactoryJ2D;
import it.tidalwave.image.op.ConvertToBufferedImageOp;
import it.tidalwave.image.op.ImplementationFactoryRegistry;
import it.tidalwave.image.op.OptimizeOp;
import it.tidalwave.image.op.ReadOp;
import it.tidalwave.image.render.AnimatedScaleController;
import it.tidalwave.image.render.DragPanningController;
import it.tidalwave.image.render.EditableImageRenderer;
import it.tidalwave.image.render.MouseClickZoomingController;
import it.tidalwave.image.render.MouseWheelZoomingController;
import it.tidalwave.image.render.ScaleController;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;

import org.openide.util.NbBundle;

public class BrowserPanelScaleableImageRenderer extends AbstractBrowserPanel
{
    private static final Logger LOG
                                    = Logger.getLogger(BrowserPanelScaleableImageRenderer.class.getName());
    private static final String MISTRAL = "mistral";
    /**
     * The cache is looked up by name first and created only when the lookup returns null, so
     * panels of this class that find the named instance reuse it instead of building their own.
     */
    private final URLResourceCache imageCache = (URLResourceCache.getNamedInstance(MISTRAL) == null) ? 
                    URLResourceCache.createNamedInstance(300, MISTRAL) : URLResourceCache.getNamedInstance(MISTRAL);
    /**
     * Null until setMimeType is called; setUrl, setData and isImage pass it to
     * WellKnownMimeTypeXAttributes to decide whether the content is treated as an image.
     */
    private String mimeType = null;
    /**
     * Null after cleanUp; handleAutoScale, setImage and addPopupListener dereference it without a
     * check, so init must run before them once the panel has been cleaned up.
     */
    private EditableImageRenderer imageRenderer = null;
    private URLResourceCache.ResourceCreator resourceCreator = null;
    /**
     * Told to updateValue when the current URL's image is cached; handleAutoScale takes a size
     * from it and setAutoScale saves settings through it.
     */
    private IJCWidget.Updateable widget;
    private URLResourceCache.ResourceListener resourceListener = null;
    /** The popup listener, kept so that an image renderer made again by init gets it too. */
    private MouseListener popupListener = null;

    //
    // Static initializer
    //

    static
    {
        // Set before the JAI factory below is created.
        System.setProperty("com.sun.media.jai.disableMediaLib",
                    "true");

        // Registers the JAI implementation factory with the shared registry.
        final ImplementationFactoryRegistry reg = ImplementationFactoryRegistry.getInstance();
        reg.registerFactory(new ImplementationFactoryJAI());

        // Removes the Java2D implementations of buffered-image conversion, optimisation and
        // reading, so the Java2D factory no longer serves those three operations.
        ImplementationFactoryJ2D.getInstance().
                    unregisterImplementation(ConvertToBufferedImageOp.class);
        ImplementationFactoryJ2D.getInstance().
                    unregisterImplementation(OptimizeOp.class);
        ImplementationFactoryJ2D.getInstance().
                    unregisterImplementation(ReadOp.class);

        // Re-enable the TIFF reader by removing it from Mistral's unwanted plugins via reflection.
        try
        {
            // The field is read with f.get(null), which only works because it is static.
            final Field f = ReadOp.class.getDeclaredField("unwantedPlugins");
            f.setAccessible(true);
            Object o = f.get(null);
            // This exception and the one below are not among the caught types, so they escape the
            // static initializer and class initialisation fails.
            if (!(o instanceof Set))
            {
                throw new IllegalStateException("Cannot find list of unwanted plugins in Mistral library");
            }
            final Set unwantedPlugins = (Set) o;
            if (!unwantedPlugins.remove("com.sun.imageio.plugins.tiff.TIFFImageReader"))
            {
                throw new IllegalStateException("Cannot remove TIFF from a list of unwanted plugins in Mistral library");
            }
            // Makes ImageIO rescan the plugins available to it after the set has changed.
            ImageIO.scanForPlugins();
            LOG.fine("Enabled TIFF image reader: removed from blacklist and updated ImageIO registry");
        }
        catch (final IllegalArgumentException ex)
        {
            // The four reflection failures are only logged, so the class still loads, with the
            // TIFF reader left in the set.
            LOG.log(Level.INFO,
                        null,
                        ex);
        }
        catch (final IllegalAccessException ex)
        {
            LOG.log(Level.INFO,
                        null,
                        ex);
        }
        catch (final NoSuchFieldException ex)
        {
            LOG.log(Level.INFO,
                        null,
                        ex);
        }
        catch (final SecurityException ex)
        {
            LOG.log(Level.INFO,
                        null,
                        ex);
        }
    }

    BrowserPanelScaleableImageRenderer(boolean urlField)
    {
        super(urlField);

        // Decodes the stream the cache supplies into an EditableImage; on IOException it logs at
        // FINE and returns null, and setImage then shows the cache's error text. The method is
        // synchronized on this anonymous creator, so decodes through it run one at a time.
        resourceCreator = new URLResourceCache.ResourceCreator()
        {
            @Override
            public synchronized Object createCachedResource(String url, InputStream is)
            {
                try
                {
                    return EditableImage.create(new ReadOp(is));
                }
                catch (IOException e)
                {
                    LOG.log(Level.FINE,
                            "Cannot create resource for " + url,
                            e);
                    return null;
                }
            }
        };

        // Both callbacks act only when the URL equals currentUrl, so events for other URLs in the
        // named cache are ignored.
        resourceListener = new URLResourceCache.ResourceListener()
        {
            @Override
            public void preparing(String url)
            {
                if (currentUrl != null && currentUrl.equals(url))
                {
                    // The loading text comes from the bundle of WebBrowserRenderer, not of this
                    // class.
                    displayMessage(
                                   NbBundle.getMessage(WebBrowserRenderer.class,
                                                       "LBL_UrlLoading"));
                }
            }

            @Override
            public void resourceCached(boolean failed, String url)
            {
                if (currentUrl != null && currentUrl.equals(url))
                {
                    // Once cached, the image is fetched again through the cache and displayed,
                    // and the callback widget (a table, for example) is told to show it.
                    setImage(url);
                    if (widget != null)
                    {
                        widget.updateValue();
                    }
                }
            }
        };
        // These three steps are undone by cleanUp and repeated by init when imageRenderer is null.
        imageRenderer = createImageRenderer();
        addBrowser(imageRenderer);
        imageCache.addResourceListener(resourceListener);
    }

    /**
     * Detaches this panel from the shared cache so the cache no longer holds a reference to it,
     * and drops its image renderer; later calls that use imageRenderer need init first.
     */
    public void cleanUp()
    {
        // The listener is removed only while a renderer exists, so a second cleanUp call does not
        // remove it again.
        if (this.imageCache != null && this.imageRenderer != null)
        {
            imageCache.removeResourceListener(resourceListener);
            remove(this.imageRenderer);
        }
        this.imageRenderer = null;
        this.widget = null;
    }

    @Override
    public void handleAutoScale()
    {
        // A renderer not laid out yet has width 0; in the designer it takes the browse-mode
        // component's size so that fitting to the display has real dimensions.
        if (imageRenderer.getWidth() == 0 && widget instanceof IJCWidget.DesignerHandle)
        {
            IJCWidget.DesignerHandle w = (IJCWidget.DesignerHandle) widget;
            imageRenderer.setSize(w.getBrowseModeComponent().getSize());
        }
        imageRenderer.setFitToDisplaySize(autoScale);
        if (!autoScale)
        {
            // With auto scaling off the image returns to 100 % and is centred, rather than keeping
            // the last fitted scale.
            imageRenderer.setScale(1.0);
            imageRenderer.centerImage();
        }
    }

    @Override
    public void setMimeType(String mimeType)
    {
        LOG.log(Level.FINE,
                "setting MIME type to {0}",
                mimeType);
        this.mimeType = mimeType;
    }

    @Override
    protected void paintComponent(Graphics g)
    {
        try
        {
            // Exceptions from painting are logged at FINE and swallowed, so they do not propagate
            // out of the Swing paint call.
            super.paintComponent(g);
        }
        catch (Exception e)
        {
            LOG.log(Level.FINE,
                    null,
                    e);
        }
    }

    @Override
    public void resetCache(boolean all)
    {
        if (all)
        {
            // The all flag clears every cache through the static clearAll; otherwise only the
            // entry for currentUrl is dropped, and the next setImage fetches it again.
            URLResourceCache.clearAll();
        }
        else
        {
            imageCache.removeResource(currentUrl);
        }
    }

    @Override
    public void setCallbackWidget(IJCWidget.Updateable widget,
            Object value)
    {
        // The value argument is not used; only the widget is kept.
        this.widget = widget;
    }

    @Override
    public IJCWidget.Updateable getCallbackWidget()
    {
        return widget;
    }

    @Override
    public void releaseCallbackWidget()
    {
        // Releasing the callback widget also detaches the renderer and the cache listener, so init
        // is needed before this panel shows an image again.
        cleanUp();
    }

    private void setImage(final String imgUrl)
    {
        // A non-null result is the EditableImage made by resourceCreator; null means the cache has
        // no image for this URL, and the error text is consulted below.
        final Object o = imageCache.getResource(imgUrl,
                resourceCreator);
        try
        {
            // Flushing before each image change drops the renderer's cached scaled images; an NPE
            // from this flush is logged and ignored, and the new image is still set.
            imageRenderer.flushAllCaches();
        }
        catch (NullPointerException npe)
        {
            LOG.log(Level.INFO,
                    "ignoring NPE when flushing caches",
                    npe);
        }

        if (o != null)
        {
            imageRenderer.setImage((EditableImage) o);
            handleAutoScale();
            showBrowser();
        }
        else
        {
            // With no image, the cache's error for this URL is shown, or an empty message when it
            // has none.
            final String error = imageCache.getError(imgUrl);
            if (error != null)
            {
                displayMessage(error);
            }
            else
            {
                displayMessage("");
            }
        }
    }

    @Override
    public void init()
    {
        // Recreates the renderer after cleanUp and attaches it to the panel, the popup listener
        // and the cache again.
        if (imageRenderer == null)
        {
            // The popup listener saved by addPopupListener is added to the new renderer, so the
            // popup menu still works after cleanUp and init.
            imageRenderer = createImageRenderer();
            addBrowser(imageRenderer);
            if (popupListener != null)
            {
                imageRenderer.addMouseListener(popupListener);
            }
            imageCache.addResourceListener(resourceListener);
        }
        // After rebuilding, the current URL is shown again, even when the renderer already
        // existed.
        if (currentUrl != null)
        {
            setImage(currentUrl);
        }
    }

    private EditableImageRenderer createImageRenderer()
    {
        // The overrides catch every exception: getFitScale then returns 1.0, centerImage falls
        // back to scale 1.0 at origin (0, 0), and paint just logs.
        final EditableImageRenderer iRenderer = new EditableImageRenderer()
        {
            @Override
            public double getFitScale()
            {
                double fitScale = 1.0;

                try
                {
                    fitScale = super.getFitScale();
                }
                catch (Exception e)
                {
                    LOG.log(Level.FINE, null, e);
                }

                return fitScale;
            }

            @Override
            public void centerImage()
            {
                try
                {
                    super.centerImage();
                }
                catch (Exception e)
                {
                    LOG.log(Level.FINE, null, e);
                    setScale(1.0);
                    setOrigin(new Point(0, 0));
                }
            }

            @Override
            public void paint(Graphics g)
            {
                try
                {
                    super.paint(g);
                }
                catch (Exception e)
                {
                    LOG.log(Level.FINE, null, e);
                }
            }
        };

        iRenderer.setFitToDisplaySize(autoScale);
        iRenderer.setOptimizedImageEnabled(true);
        iRenderer.setScaledImageCachingEnabled(true);
        // Alpha 0 makes the renderer's background fully transparent.
        iRenderer.setBackground(new Color(255,
                255,
                255,
                0));

        // Double-click zooming and mouse-wheel zooming go through one animated scale controller,
        // and drag panning works on the renderer directly.
        final ScaleController scaleController
                                      = new AnimatedScaleController(iRenderer);
        final MouseClickZoomingController mouseClickZoomingController
                                                  = new MouseClickZoomingController(scaleController);
        mouseClickZoomingController.setClickCountToZoom(2);
        mouseClickZoomingController.setEnabled(true);
        final MouseWheelZoomingController mouseWheelZoomingController
                                                  = new MouseWheelZoomingController(scaleController);
        mouseWheelZoomingController.setEnabled(true);
        final DragPanningController panningController
                                            = new DragPanningController(iRenderer);
        panningController.setEnabled(true);

        return iRenderer;
    }

    @Override
    protected void addPopupListener(MouseListener ml)
    {
        super.addPopupListener(ml);
        // The listener goes to the panel and to the current renderer, and is kept so that init can
        // add it to a rebuilt renderer.
        imageRenderer.addMouseListener(ml);
        popupListener = ml;
    }

    @Override
    protected void clearValue()
    {
        super.clearValue();
        // With currentUrl cleared, later updateValue and init calls do not reload the previous
        // image.
        currentUrl = null;
    }

    @Override
    public void updateValue()
    {
        if (currentUrl != null)
        {
            setImage(currentUrl);
        }
    }

    @Override
    public void setUrl(final String imgUrl)
    {
        LOG.log(Level.INFO,
                "Load image {0}",
                imgUrl);
        // currentUrl is recorded even for a null URL or a non-image MIME type, so the cache
        // listener compares events against the new URL and nothing is shown for the old one.
        currentUrl = imgUrl;

        if (WellKnownMimeTypeXAttributes.of(mimeType).
            isImage() && (imgUrl != null))
        {
            if (this.imageRenderer == null)
            {
                init();
            }
            setImage(imgUrl);
        }
    }

    /**
     * Shows the given value: clears on null, loads an image from a byte
     * array, otherwise displays the value's text.
     */
    @Override
    void setData(final Object data)
    {
        if (data == null)
        {
            clearValue();
        }
        else if (data instanceof byte[])
        {
            // Bytes are decoded directly and do not pass through the URL cache; a decode failure
            // shows the exception's message in place of the image.
            if (WellKnownMimeTypeXAttributes.of(mimeType).
                    isImage())
            {
                LOG.log(Level.FINE,
                       "Load image from byte array");
                if (imageRenderer == null)
                {
                    init();
                }
                try
                {
                    imageRenderer.setImage(EditableImage.create(new ReadOp(data)));                    
                    handleAutoScale();
                    showBrowser();
                }
                catch (IOException e)
                {
                    LOG.log(Level.INFO,
                            null,
                            e);
                    displayMessage(e.getMessage());
                }
            }
            else
            {
                displayMessage("MIME type " + mimeType + " isn't an image");
            }
        }
        else
        {
            // Values that are neither null nor bytes are shown as their toString text.
            displayMessage(data.toString());
        }
    }

    @Override
    public boolean getAutoScale()
    {
        return autoScale;
    }

    @Override
    public void setAutoScale(boolean aAutoScale)
    {
        // Settings are saved only when the value changes and the widget is both Configurable and a
        // DesignerHandle whose browse-mode component is showing; the renderer itself is not
        // rescaled here.
        if (autoScale != aAutoScale)
        {
            this.autoScale = aAutoScale;
            if (widget instanceof IJCWidget.Configurable)
            {
                IJCWidget.Configurable w = (IJCWidget.Configurable) widget;
                // if not in browse mode then settings won't be saved.
                if (widget instanceof IJCWidget.DesignerHandle)
                {
                    IJCWidget.DesignerHandle dh = (IJCWidget.DesignerHandle) widget;
                    if (dh.getBrowseModeComponent().isShowing())
                    {
                        w.saveCustomizableSettings();
                    }
                }
            }
        }
    }

    @Override
    public boolean isImage()
    {
        // False after cleanUp even for an image MIME type, because the renderer is null until
        // init.
        return imageRenderer != null && WellKnownMimeTypeXAttributes.of(mimeType).isImage();
    }

}
