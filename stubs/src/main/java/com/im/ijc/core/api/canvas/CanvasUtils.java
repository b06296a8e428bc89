// Stand-in for the host application's canvas cell API: only what this module calls.
package com.im.ijc.core.api.canvas;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.openide.util.Lookup;

/**
 * Finds canvas cell handlers by class name.
 */
public final class CanvasUtils {

    private static final Logger LOG = Logger.getLogger(CanvasUtils.class.getName());

    private CanvasUtils() {
    }

    /**
     * A handler registered in the default lookup whose class has the given name; otherwise a new
     * instance of the named class, loaded with the lookup's class loader. Null for a blank name, a
     * class that cannot be loaded or made, or a class that is not a handler.
     */
    public static CanvasCellHandler findHandlerByClassName(String className) {
        if (className == null || className.trim().isEmpty()) {
            return null;
        }
        String name = className.trim();
        for (CanvasCellHandler handler : Lookup.getDefault().lookupAll(CanvasCellHandler.class)) {
            if (handler.getClass().getName().equals(name)) {
                return handler;
            }
        }
        try {
            Class<?> c = Class.forName(name, true, classLoader());
            if (!CanvasCellHandler.class.isAssignableFrom(c)) {
                LOG.log(Level.INFO, "{0} is not a canvas cell handler", name);
                return null;
            }
            return (CanvasCellHandler) c.getDeclaredConstructor().newInstance();
        } catch (ClassNotFoundException ex) {
            LOG.log(Level.INFO, "Canvas cell handler class not found: {0}", name);
            return null;
        } catch (ReflectiveOperationException | LinkageError | RuntimeException ex) {
            LOG.log(Level.INFO, "Cannot create canvas cell handler " + name, ex);
            return null;
        }
    }

    private static ClassLoader classLoader() {
        ClassLoader cl = Lookup.getDefault().lookup(ClassLoader.class);
        if (cl == null) {
            cl = Thread.currentThread().getContextClassLoader();
        }
        return cl != null ? cl : CanvasUtils.class.getClassLoader();
    }
}
