// Stand-in for the host application's data API: the common type of the capabilities a field or entity carries.
package com.im.df.api.capabilities;

/**
 * A capability of a field or an entity. Capabilities are found with
 * {@link com.im.df.api.util.DIFUtilities#findCapability}.
 */
public interface DFCapability {
}
