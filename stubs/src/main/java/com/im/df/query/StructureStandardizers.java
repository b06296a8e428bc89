// Stand-in for the host application's structure standardizers of queries.
package com.im.df.query;

import chemaxon.standardizer.Standardizer;

import com.im.df.api.ddl.DFSchema;
import com.im.df.api.dml.DFOperator;

/**
 * Standardizers applied to structure queries.
 */
public final class StructureStandardizers {

    private StructureStandardizers() {
    }

    /**
     * The standardizer for query structures of a search with the operator in the schema: one made
     * from the schema's query standardizer configuration; null when the schema has none, or there
     * is no schema or operator.
     */
    public static Standardizer getQueryStructureStandardizer(DFSchema schema, DFOperator operator) {
        if (schema == null || operator == null || schema.getQueryStandardizerConfig() == null) {
            return null;
        }
        return new Standardizer(schema.getQueryStandardizerConfig());
    }
}
