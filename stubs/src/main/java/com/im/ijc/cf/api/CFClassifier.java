// Stand-in for the host application's conditional formatting API: only what this module calls.
package com.im.ijc.cf.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the expression sets available for conditional formatting, in the order they were added.
 */
public final class CFClassifier {

    private final List<CFExpressionSet> expressionSets = new CopyOnWriteArrayList<CFExpressionSet>();

    public CFClassifier() {
    }

    /**
     * Adds a set; a set with the id of one already held replaces it.
     */
    public void addExpressionSet(CFExpressionSet set) {
        CFExpressionSet old = findExpressionSetById(set.getId());
        if (old != null) {
            expressionSets.set(expressionSets.indexOf(old), set);
        } else {
            expressionSets.add(set);
        }
    }

    public void removeExpressionSet(CFExpressionSet set) {
        expressionSets.remove(set);
    }

    public List<CFExpressionSet> getExpressionsSets() {
        return Collections.unmodifiableList(new ArrayList<CFExpressionSet>(expressionSets));
    }

    /**
     * @return the set with that id, or null if this classifier holds none
     */
    public CFExpressionSet findExpressionSetById(String id) {
        for (CFExpressionSet set : expressionSets) {
            if (set.getId().equals(id)) {
                return set;
            }
        }
        return null;
    }
}
