// Stand-in for the host application's data API: the type of structure field values.
package com.im.df.api.chem;

/**
 * A chemical structure value. Structure fields give this type as their field class.
 */
public interface Structure {
}
