// Stand-in for the host application's data API: questions about entities.
package com.im.df.api.ddl;

import com.im.df.api.capabilities.StructureEntityCapability;
import com.im.df.api.util.DIFUtilities;

/**
 * Entity utilities.
 */
public final class DFEntities {

    /** The structure table type of Markush structure tables (see StructureEntityCapability). */
    private static final int MARKUSH_TABLE_TYPE = 4;

    private DFEntities() {
    }

    /** Whether the entity is a structure entity whose table holds Markush structures. */
    public static boolean isMarkushJChemEntity(DFEntity entity) {
        StructureEntityCapability cap = DIFUtilities.findCapability(entity, StructureEntityCapability.class);
        return cap != null && cap.getJchemTableType() == MARKUSH_TABLE_TYPE;
    }
}
