// Stand-in for the host application's data API: the capability of an entity that stores chemical structures.
package com.im.df.api.capabilities;

import chemaxon.standardizer.Standardizer;

/**
 * Carried by an entity (table) that stores chemical structures. An entity class may implement it,
 * or an entity may list it among its capabilities.
 */
public interface StructureEntityCapability extends DFCapability {

    /** The standardizer of the entity's structures, null when none is configured. */
    Standardizer getStandardizer();

    /**
     * The kind of structure table, as a number: 0 molecules, 1 reactions, 2 any structures,
     * 3 query structures, 4 Markush structures.
     */
    int getJchemTableType();
}
