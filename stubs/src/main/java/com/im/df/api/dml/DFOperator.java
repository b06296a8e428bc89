// Stand-in for the host application's data API: the operators of query terms.
package com.im.df.api.dml;

/**
 * The operator of a query term: text and value comparisons, and the structure searches.
 */
public enum DFOperator {
    EQUALS,
    CONTAINS,
    STRUCTURE_FULL,
    STRUCTURE_SUBSTRUCTURE,
    STRUCTURE_SIMILARITY,
    STRUCTURE_SUPERSTRUCTURE,
    STRUCTURE_FULL_FRAGMENT,
    STRUCTURE_DUPLICATE
}
