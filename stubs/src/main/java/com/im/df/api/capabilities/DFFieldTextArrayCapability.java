// Stand-in for the host application's data API: marks a field holding text list values.
package com.im.df.api.capabilities;

/**
 * Marks a field whose values are of the text list type.
 */
public interface DFFieldTextArrayCapability extends DFFieldDataTypeCapability {
}
