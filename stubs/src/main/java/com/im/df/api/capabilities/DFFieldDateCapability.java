// Stand-in for the host application's data API: marks a field holding date values.
package com.im.df.api.capabilities;

/**
 * Marks a field whose values are of the date type.
 */
public interface DFFieldDateCapability extends DFFieldDataTypeCapability {
}
