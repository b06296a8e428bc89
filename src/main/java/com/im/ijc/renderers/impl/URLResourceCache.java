package com.im.ijc.renderers.impl;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.jcip.annotations.GuardedBy;

import org.openide.util.NbBundle;

/**
 * Named, bounded cache of resources loaded from URLs (parsed documents, images, style sheets).
 * <p>
 * Caches are shared by name: {@link #getNamedInstance(String)} finds one, {@link #createNamedInstance(int, String)}
 * makes one. A cache keeps at most its capacity of resources; past that the least recently used
 * one is dropped. A resource that is not cached yet is loaded either in a background thread, in
 * which case {@link #getResource(String, ResourceCreator)} returns null at once and the listeners
 * hear of the result later, or synchronously inside getResource (see {@link #useThreads(boolean)}).
 * <p>
 * A failed load is remembered with its message ({@link #getError(String)}) and the URL is not
 * loaded again until {@link #removeResource(String)} or {@link #clearAll()}.
 * <p>
 * Listeners are called on the thread that loads the resource, without any lock of the cache held.
 */
public final class URLResourceCache {

    private static final Logger LOG = Logger.getLogger(URLResourceCache.class.getName());

    /**
     * Guarded by the class lock, which the static synchronized methods hold.
     */
    @GuardedBy("URLResourceCache.class")
    private static final Map<String, URLResourceCache> INSTANCES = new HashMap<String, URLResourceCache>();

    /** Loader threads shared by all caches; daemons, so they never keep the application alive. */
    private static final ExecutorService LOADER = Executors.newFixedThreadPool(4, r -> {
        Thread t = new Thread(r, "URLResourceCache loader");
        t.setDaemon(true);
        return t;
    });

    private final String name;
    private final int capacity;

    /**
     * The maps' LRU order is by access, so a get counts as a use.
     */
    @GuardedBy("this")
    private final Map<String, Object> resources;
    /** Messages of failed loads, bounded like the resources. */
    @GuardedBy("this")
    private final Map<String, String> errors;
    /** URLs whose load has started and not finished yet. */
    @GuardedBy("this")
    private final Set<String> loading = new HashSet<String>();

    private final List<ResourceListener> listeners = new CopyOnWriteArrayList<ResourceListener>();
    private volatile boolean useThreads = true;

    private URLResourceCache(int capacity, String name) {
        this.capacity = capacity;
        this.name = name;
        // Resources and errors are bounded separately. An error dropped past capacity lets its URL
        // be loaded again.
        this.resources = createLruMap(capacity);
        this.errors = createLruMap(capacity);
    }

    /**
     * Returns the cache registered under the name, or null if there is none.
     */
    public static synchronized URLResourceCache getNamedInstance(String name) {
        return INSTANCES.get(name);
    }

    /**
     * Creates a cache holding at most <code>capacity</code> resources and registers it under the
     * name. If a cache of that name exists already (another caller was quicker), that one is
     * returned and the capacity is ignored.
     *
     * @throws IllegalArgumentException if capacity is less than 1
     */
    public static synchronized URLResourceCache createNamedInstance(int capacity, String name) {
        // Capacity is checked before the lookup, so a capacity below 1 throws even if the name is
        // taken.
        if (capacity < 1) {
            throw new IllegalArgumentException("Capacity must be at least 1: " + capacity);
        }
        URLResourceCache cache = INSTANCES.get(name);
        if (cache == null) {
            cache = new URLResourceCache(capacity, name);
            INSTANCES.put(name, cache);
        }
        return cache;
    }

    /**
     * Empties every named cache: cached resources and remembered errors. The caches themselves
     * and their listeners stay. Loads still running finish and store their result.
     */
    public static void clearAll() {
        final List<URLResourceCache> caches;
        // The instances are copied under the class lock and each cache is cleared outside it, so
        // the class lock is never held while a cache's lock is taken.
        synchronized (URLResourceCache.class) {
            caches = new ArrayList<URLResourceCache>(INSTANCES.values());
        }
        for (URLResourceCache cache : caches) {
            cache.clear();
        }
    }

    /**
     * Chooses how resources are loaded: true (the default) in a background thread, false
     * synchronously inside {@link #getResource(String, ResourceCreator)}.
     */
    public void useThreads(boolean useThreads) {
        this.useThreads = useThreads;
    }

    public void addResourceListener(ResourceListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void removeResourceListener(ResourceListener listener) {
        listeners.remove(listener);
    }

    /**
     * Returns the resource cached for the URL. If there is none and the URL has not failed
     * before, its load starts: the listeners hear {@link ResourceListener#preparing(String)}, the
     * URL is opened, the creator turns the stream into the resource, the resource is stored and
     * the listeners hear {@link ResourceListener#resourceCached(boolean, String)}.
     *
     * @return the cached resource; null while it is loading (always so right after a background
     * load starts), after a failed load, or for a null URL
     */
    public Object getResource(String url, ResourceCreator creator) {
        if (url == null) {
            return null;
        }
        synchronized (this) {
            Object resource = resources.get(url);
            // The check and the marking in loading happen under one lock, so two callers never
            // start the same URL twice. A caller arriving during a load gets null.
            if (resource != null || errors.containsKey(url) || loading.contains(url)) {
                return resource;
            }
            loading.add(url);
        }
        // useThreads is read once here, so a change affects only later calls.
        if (useThreads) {
            LOADER.execute(() -> load(url, creator));
            return null;
        }
        // Without threads the load runs on the caller's thread, outside the lock, so other callers
        // are not blocked by the I/O.
        return load(url, creator);
    }

    /**
     * Returns the message of the failed load of the URL, or null if it did not fail (or was
     * never loaded).
     */
    public synchronized String getError(String url) {
        return errors.get(url);
    }

    /**
     * Forgets the resource and any error of the URL, so the next request loads it again.
     */
    public synchronized void removeResource(String url) {
        // Loading is not touched here, so a load already running still stores its result
        // afterwards.
        resources.remove(url);
        errors.remove(url);
    }

    private synchronized void clear() {
        resources.clear();
        errors.clear();
    }

    /**
     * Loads one resource, stores the result (or the error) and tells the listeners.
     *
     * @return the resource, or null if the load failed
     */
    private Object load(String url, ResourceCreator creator) {
        for (ResourceListener l : listeners) {
            // A listener's exception is logged and skipped, so it stops neither the load nor the
            // other listeners.
            try {
                l.preparing(url);
            } catch (RuntimeException ex) {
                LOG.log(Level.INFO, "Resource listener failed", ex);
            }
        }
        Object resource = null;
        String error = null;
        try (InputStream is = new URL(url).openStream()) {
            resource = creator.createCachedResource(url, is);
            // A creator returning null counts as a failure, just like an exception.
            if (resource == null) {
                error = NbBundle.getMessage(URLResourceCache.class, "MSG_CannotReadResource", url);
            }
        } catch (IOException | RuntimeException ex) {
            LOG.log(Level.FINE, "Cannot load " + url + " into cache " + name, ex);
            resource = null;
            // A missing page or file says only its URL, so it gets the bundle's not-found text.
            String reason = ex instanceof FileNotFoundException ? NbBundle.getMessage(URLResourceCache.class, "LBL_UrlNotFound")
                    : ex.getLocalizedMessage() != null ? ex.getLocalizedMessage() : ex.getClass().getSimpleName();
            error = NbBundle.getMessage(URLResourceCache.class, "MSG_CannotLoadResource", url, reason);
        }
        // The result is stored before resourceCached is sent, so a listener calling getResource or
        // getError already sees it.
        synchronized (this) {
            loading.remove(url);
            if (resource != null) {
                resources.put(url, resource);
            } else {
                errors.put(url, error);
            }
        }
        for (ResourceListener l : listeners) {
            try {
                l.resourceCached(resource == null, url);
            } catch (RuntimeException ex) {
                LOG.log(Level.INFO, "Resource listener failed", ex);
            }
        }
        return resource;
    }

    private static <V> Map<String, V> createLruMap(final int capacity) {
        return new LinkedHashMap<String, V>(16, 0.75f, true) {
            private static final long serialVersionUID = 1L;

            @Override
            protected boolean removeEldestEntry(Map.Entry<String, V> eldest) {
                // This is called after each put. Once the map holds more than capacity entries,
                // the least recently accessed one is removed, so at capacity 2 a third URL drops
                // the oldest.
                return size() > capacity;
            }
        };
    }

    @Override
    public String toString() {
        return "URLResourceCache[" + name + ", capacity " + capacity + "]";
    }

    /**
     * Hears of the loads of a cache. Both methods are called for every URL the cache loads, on
     * the loading thread.
     */
    public interface ResourceListener extends EventListener {

        /** A load of the URL is starting. */
        void preparing(String url);

        /**
         * The load of the URL has finished.
         *
         * @param failed true if no resource could be made; {@link URLResourceCache#getError(String)}
         * then tells why
         */
        void resourceCached(boolean failed, String url);
    }

    /**
     * Turns the content read from a URL into the object the cache keeps.
     */
    public interface ResourceCreator {

        /**
         * Reads the resource from the stream. The cache closes the stream afterwards.
         *
         * @return the resource, or null if it cannot be made (the load then counts as failed)
         */
        Object createCachedResource(String url, InputStream is);
    }
}
