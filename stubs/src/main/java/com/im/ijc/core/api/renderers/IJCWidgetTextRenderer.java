// Stand-in for the host application's renderer API: only what this module calls.
package com.im.ijc.core.api.renderers;

import java.awt.Color;
import java.awt.Font;

/**
 * A renderer that gives a value as formatted text.
 */
public interface IJCWidgetTextRenderer {

    /** The text of one value and how to show it. */
    interface TextFormatInfo {

        String getValueAsText();

        Font getFont();

        Color getForeground();

        Color getBackground();

        /** Paragraph alignment as a {@link javax.swing.text.StyleConstants} alignment. */
        int getHorizontalAlignment();

        /** Vertical alignment as a {@link javax.swing.SwingConstants} value. */
        int getVerticalAlignment();

        boolean getLineWrap();
    }

    TextFormatInfo getTextFormatInfo(Object value);

    boolean isMultiLine();

    int getLayoutHeight();

    /** A number or date pattern for exporting values, or null to export the rendered text. */
    String getExportNumberFormatPattern();
}
