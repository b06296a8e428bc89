// Stand-in for the host application's data API: the capability giving the MIME type of a field's content.
package com.im.df.api.capabilities;

/**
 * Gives the MIME type of a field's content, e.g. {@code text/rtf}. A data type capability may
 * implement it as well.
 */
public interface DFFieldMimeTypeCapability extends DFCapability {

    String getMimeType();
}
