// Stand-in for the host application's renderer API: only what this module calls.
package com.im.ijc.core.api.renderers;

import com.im.df.api.ddl.DFField;
import com.im.df.api.dml.DFResultSet;

/**
 * The things the host binds to a renderer after creating it.
 */
public final class RenderersBinding {

    private RenderersBinding() {
    }

    /** A renderer bound to the field it shows. */
    public interface Field {

        void setField(DFField field);

        DFField getField();
    }

    /** A renderer bound to the result set its values come from. */
    public interface ResultSet {

        void setResultSet(DFResultSet rs);

        DFResultSet getResultSet();
    }

    /** Marks a renderer that is given the conditional formatting classifier. */
    public interface Classifier {
    }

    /** Marks a renderer that can take over the settings of the renderer it replaces. */
    public interface Renderer {
    }
}
