// Stand-in for the host application's data API: the capability of a calculated field.
package com.im.df.api.capabilities;

/**
 * Marks a calculated field and gives the data type of the values it calculates.
 */
public interface DFFieldCalculatedCapability extends DFCapability {

    /** The data type of the calculated values, null when unknown. */
    DFFieldDataTypeCapability getTypeCapability();
}
