/*
 * Tests URLResourceCache through named instances with a given capacity, loading file URLs written
 * into a JUnit temporary directory. A ResourceCreator decodes the loaded bytes as UTF-8 text. Two
 * lists record what happens: created gets the file name each time the creator runs, and events
 * gets a "start" line from preparing and a "done" or "fail" line from resourceCached. Comparing
 * these lists shows which lookups the cache answered and which ones loaded again.
 */
package com.im.ijc.renderers.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.openide.util.NbBundle;

/** The rules of the named URL caches the web browser renderer loads pages and images through. */
class URLResourceCacheTest {

    @TempDir
    Path dir;

    /**
     * Copy-on-write lists, because in the threaded test the listener and the creator add to them
     * on the loading thread while the test thread reads them.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private final List<String> created = new CopyOnWriteArrayList<>();

    /**
     * The last path segment, so a URL ending in "/a" gives "a".
     */
    private static String name(String url) {
        return url.substring(url.lastIndexOf('/') + 1);
    }

    /** Reads the content as text, noting each URL it is asked to make. */
    private final URLResourceCache.ResourceCreator text = (url, is) -> {
        created.add(name(url));
        try {
            return new String(is.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // The creator returns null when reading fails, and the failures test shows that the
            // cache treats a null result as a failed load.
            return null;
        }
    };

    private URLResourceCache cache(String name, int capacity, boolean threads) {
        // Each test uses its own name, so a cache of the same name from another test does not
        // share entries with it.
        URLResourceCache c = URLResourceCache.createNamedInstance(capacity, name);
        c.useThreads(threads);
        c.addResourceListener(new URLResourceCache.ResourceListener() {
            @Override
            public void preparing(String url) {
                events.add("start " + name(url));
            }

            @Override
            public void resourceCached(boolean failed, String url) {
                events.add((failed ? "fail " : "done ") + name(url));
            }
        });
        return c;
    }

    /**
     * When content is null, nothing is written, so the URL names a file that does not exist yet
     * but can be created later under the same URL.
     */
    private String file(String name, String content) throws IOException {
        Path p = dir.resolve(name);
        if (content != null) {
            Files.writeString(p, content);
        }
        return p.toUri().toString();
    }

    @Test
    void keepsTheMostRecentlyUsedUpToItsCapacity() throws Exception {
        // Trace with capacity 2: a and b load; a is then a hit, which leaves b least recently
        // used; d loads and evicts b; a is a hit again; b loads again and evicts d. Hits fire no
        // listener events, which is why events lists only the four loads.
        URLResourceCache c = cache("lru", 2, false);
        String a = file("a", "A"), b = file("b", "B"), d = file("d", "D");
        assertEquals("A", c.getResource(a, text));
        assertEquals("B", c.getResource(b, text));
        assertEquals("A", c.getResource(a, text));
        assertEquals("D", c.getResource(d, text));
        assertEquals("A", c.getResource(a, text));
        assertEquals("B", c.getResource(b, text));
        assertEquals(List.of("a", "b", "d", "b"), created, "b was the least recently used when d came");
        assertEquals(List.of("start a", "done a", "start b", "done b", "start d", "done d", "start b", "done b"), events);

        // Both removeResource and clearAll drop a, so each following lookup runs the creator again
        // and created gains "a" twice.
        c.removeResource(a);
        c.getResource(a, text);
        URLResourceCache.clearAll();
        c.getResource(a, text);
        assertEquals(List.of("a", "b", "d", "b", "a", "a"), created);
    }

    @Test
    void aFailedLoadIsRememberedAndNotRetriedUntilRemoved() throws Exception {
        // A missing file returns null, and its error text contains the localized not-found label.
        URLResourceCache c = cache("failures", 10, false);
        String missing = file("missing", null);
        assertNull(c.getResource(missing, text));
        String notFound = NbBundle.getMessage(URLResourceCache.class, "LBL_UrlNotFound");
        assertTrue(c.getError(missing).contains(notFound), c.getError(missing));

        // Writing the file afterwards does not help: the remembered failure still returns null,
        // with no new start or fail event, until removeResource forgets it.
        file("missing", "here now");
        assertNull(c.getResource(missing, text));
        assertEquals(List.of("start missing", "fail missing"), events, "not tried again");
        c.removeResource(missing);
        assertEquals("here now", c.getResource(missing, text));
        assertNull(c.getError(missing));

        // A creator that returns null leaves an error naming the URL, and a creator that throws
        // leaves an error containing the exception's message.
        String empty = file("unreadable", "x");
        assertNull(c.getResource(empty, (url, is) -> null));
        assertTrue(c.getError(empty).contains(empty), c.getError(empty));
        String bad = file("bad", "x");
        assertNull(c.getResource(bad, (url, is) -> {
            throw new IllegalArgumentException("cannot parse");
        }));
        assertTrue(c.getError(bad).contains("cannot parse"), c.getError(bad));
    }

    @Test
    void withThreadsItAnswersAtOnceAndTellsTheListenersLater() throws Exception {
        // With threads on, getResource returns null at once. The test polls the events every 20 ms
        // for up to five seconds until "done later" appears, and then the cached value comes back
        // without the creator running a second time.
        URLResourceCache c = cache("threads", 10, true);
        String later = file("later", "L");
        assertNull(c.getResource(later, text), "answers at once");
        long end = System.currentTimeMillis() + 5000;
        while (!events.contains("done later")) {
            assertTrue(System.currentTimeMillis() < end, "timed out");
            Thread.sleep(20);
        }
        assertEquals("L", c.getResource(later, text));
        assertEquals(List.of("later"), created, "loaded once");
    }
}
