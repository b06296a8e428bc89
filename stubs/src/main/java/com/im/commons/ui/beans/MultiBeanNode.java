// Stand-in for the host application's UI helpers: only what this module calls.
package com.im.commons.ui.beans;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.openide.nodes.AbstractNode;
import org.openide.nodes.Children;

/**
 * A leaf node standing for several beans edited together (e.g. in one property sheet).
 */
public class MultiBeanNode<T> extends AbstractNode {

    private final List<T> beans;

    public MultiBeanNode(List<? extends T> beans) {
        super(Children.LEAF);
        this.beans = Collections.unmodifiableList(new ArrayList<T>(beans));
        setDisplayName(beans.size() + " beans");
    }

    /** The beans of this node, in the order given. */
    public List<T> getBeans() {
        return beans;
    }
}
