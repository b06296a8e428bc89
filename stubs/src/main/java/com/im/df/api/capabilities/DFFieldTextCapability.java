// Stand-in for the host application's data API: marks a field holding text values.
package com.im.df.api.capabilities;

/**
 * Marks a field whose values are of the text type.
 */
public interface DFFieldTextCapability extends DFFieldDataTypeCapability {
}
