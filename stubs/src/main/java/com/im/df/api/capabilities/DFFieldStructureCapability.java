// Stand-in for the host application's data API: marks a field holding chemical structure values.
package com.im.df.api.capabilities;

/**
 * Marks a field whose values are of the chemical structure type.
 */
public interface DFFieldStructureCapability extends DFFieldDataTypeCapability {
}
