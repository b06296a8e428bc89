// Stand-in for the host application's data API: questions about schemas.
package com.im.df.api.ddl;

/**
 * Schema utilities.
 */
public final class DFSchemas {

    private DFSchemas() {
    }

    /**
     * Whether the schema is the host's bundled sample project. No sample project exists here, so
     * no schema is one.
     */
    public static boolean isSampleProject(DFSchema schema) {
        return false;
    }
}
