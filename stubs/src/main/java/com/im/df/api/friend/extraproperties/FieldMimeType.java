// Stand-in for the host application's data API: well-known MIME types of text fields.
package com.im.df.api.friend.extraproperties;

/**
 * MIME types of formatted text; {@link #toString()} gives the MIME type.
 */
public enum FieldMimeType {
    HTML("text/html"),
    RTF("text/rtf");

    private final String mimeType;

    FieldMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    @Override
    public String toString() {
        return mimeType;
    }
}
