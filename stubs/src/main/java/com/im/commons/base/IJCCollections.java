// Stand-in for the host application's commons library: only what this module calls.
package com.im.commons.base;

import java.util.Collections;
import java.util.List;

public final class IJCCollections {

    private IJCCollections() {
    }

    /**
     * An empty list for null, otherwise an unmodifiable list holding just the item.
     */
    public static <T> List<T> listFromNullable(T item) {
        return item == null ? Collections.<T>emptyList() : Collections.singletonList(item);
    }
}
