// Stand-in for the host application's data API: marks a field holding URL values.
package com.im.df.api.capabilities;

/**
 * Marks a field whose values are of the URL type.
 */
public interface DFFieldURLCapability extends DFFieldDataTypeCapability {
}
