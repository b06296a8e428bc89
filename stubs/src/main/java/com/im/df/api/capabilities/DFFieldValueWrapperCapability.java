// Stand-in for the host application's data API: marks a field whose values wrap other values.
package com.im.df.api.capabilities;

/**
 * Marks a field whose values are wrappers (see {@link com.im.df.api.dml.calculated.DFWrappedValues}),
 * so the type says nothing about the values inside.
 */
public interface DFFieldValueWrapperCapability extends DFFieldDataTypeCapability {
}
