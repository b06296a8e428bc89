// Stand-in for the host application's data API: marks a field holding decimal number values.
package com.im.df.api.capabilities;

/**
 * Marks a field whose values are of the decimal number type.
 */
public interface DFFieldFloatCapability extends DFFieldDataTypeCapability {
}
