// Stand-in for the host application's data API: the capability naming a field's data type.
package com.im.df.api.capabilities;

/**
 * Names the data type of a field's values; the marker types extending it say which one.
 */
public interface DFFieldDataTypeCapability extends DFCapability {
}
