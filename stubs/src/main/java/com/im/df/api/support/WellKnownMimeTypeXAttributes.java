// Stand-in for the host application's data API: attributes of a MIME type.
package com.im.df.api.support;

import java.util.Locale;

/**
 * What a MIME type says about content, decided from the MIME type itself.
 */
public final class WellKnownMimeTypeXAttributes {

    private final String mediaType;

    private WellKnownMimeTypeXAttributes(String mediaType) {
        this.mediaType = mediaType;
    }

    /** The attributes of the MIME type; parameters such as {@code ;charset=...} are ignored, null is allowed. */
    public static WellKnownMimeTypeXAttributes of(String mimeType) {
        if (mimeType == null) {
            return new WellKnownMimeTypeXAttributes("");
        }
        int semicolon = mimeType.indexOf(';');
        String type = semicolon >= 0 ? mimeType.substring(0, semicolon) : mimeType;
        return new WellKnownMimeTypeXAttributes(type.trim().toLowerCase(Locale.ROOT));
    }

    /** Whether the content is an image: the media type is {@code image/<subtype>}. */
    public boolean isImage() {
        return mediaType.startsWith("image/") && mediaType.length() > "image/".length();
    }
}
