// Stand-in for the host application's data API: a result set, as far as renderers read it.
package com.im.df.api.dml;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * Holds the last executed query; setting it fires {@code "lastExecutedQuery"} to the listeners.
 */
public class DFResultSet {

    private static final String PROP_LAST_EXECUTED_QUERY = "lastExecutedQuery";

    private final PropertyChangeSupport pcs = new PropertyChangeSupport(this);
    private volatile DFTermExpression lastExecutedQuery;

    public DFResultSet() {
    }

    /** The last executed query, null if none was run. */
    public DFTermExpression getLastExecutedQuery() {
        return lastExecutedQuery;
    }

    /** Records the query the host just ran and tells the listeners. */
    public void setLastExecutedQuery(DFTermExpression query) {
        DFTermExpression old = this.lastExecutedQuery;
        this.lastExecutedQuery = query;
        pcs.firePropertyChange(PROP_LAST_EXECUTED_QUERY, old, query);
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        pcs.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        pcs.removePropertyChangeListener(listener);
    }
}
