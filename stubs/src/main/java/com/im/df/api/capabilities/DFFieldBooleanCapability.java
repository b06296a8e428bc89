// Stand-in for the host application's data API: marks a field holding boolean values.
package com.im.df.api.capabilities;

/**
 * Marks a field whose values are of the boolean type.
 */
public interface DFFieldBooleanCapability extends DFFieldDataTypeCapability {
}
