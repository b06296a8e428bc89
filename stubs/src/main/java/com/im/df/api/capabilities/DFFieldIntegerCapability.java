// Stand-in for the host application's data API: marks a field holding whole number values.
package com.im.df.api.capabilities;

/**
 * Marks a field whose values are of the whole number type.
 */
public interface DFFieldIntegerCapability extends DFFieldDataTypeCapability {
}
