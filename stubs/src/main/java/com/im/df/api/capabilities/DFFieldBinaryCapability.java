// Stand-in for the host application's data API: marks a field holding binary (document or image) values.
package com.im.df.api.capabilities;

/**
 * Marks a field whose values are of the binary (document or image) type.
 */
public interface DFFieldBinaryCapability extends DFFieldDataTypeCapability {
}
