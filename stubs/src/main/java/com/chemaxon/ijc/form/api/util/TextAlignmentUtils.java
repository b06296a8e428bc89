// Stand-in for the host application's forms model: only what this module calls.
package com.chemaxon.ijc.form.api.util;

import com.chemaxon.ijc.form.api.renderers.MultiLineTextRenderer.MultiLineHorizontalAlignment;
import com.chemaxon.ijc.form.api.renderers.TextRenderer.HorizontalAlignment;
import com.chemaxon.ijc.form.api.renderers.TextRenderer.VerticalAlignment;

import javax.swing.SwingConstants;
import javax.swing.text.StyleConstants;

/**
 * Converts between the forms-model alignment enums and the int constants renderers use: Swing
 * constants for text renderers and for vertical alignment, StyleConstants paragraph alignments
 * for the horizontal alignment of multi-line renderers. A null enum gives the default (left,
 * top); an int that is not an alignment of the expected kind throws IllegalArgumentException.
 */
public final class TextAlignmentUtils {

    private TextAlignmentUtils() {
    }

    /** Swing LEFT/LEADING, CENTER, RIGHT/TRAILING to the text renderer's enum. */
    public static HorizontalAlignment getHorizontalAlignmentForTextRenderer(int swingConstant) {
        switch (swingConstant) {
            case SwingConstants.LEFT:
            case SwingConstants.LEADING:
                return HorizontalAlignment.LEFT;
            case SwingConstants.CENTER:
                return HorizontalAlignment.CENTER;
            case SwingConstants.RIGHT:
            case SwingConstants.TRAILING:
                return HorizontalAlignment.RIGHT;
            default:
                throw new IllegalArgumentException("Not a horizontal Swing alignment: " + swingConstant);
        }
    }

    /** StyleConstants ALIGN_LEFT, ALIGN_CENTER, ALIGN_RIGHT, ALIGN_JUSTIFIED to the multi-line enum. */
    public static MultiLineHorizontalAlignment getHorizontalAlignmentForMultiLineTextRenderer(int styleConstant) {
        switch (styleConstant) {
            case StyleConstants.ALIGN_LEFT:
                return MultiLineHorizontalAlignment.LEFT;
            case StyleConstants.ALIGN_CENTER:
                return MultiLineHorizontalAlignment.CENTER;
            case StyleConstants.ALIGN_RIGHT:
                return MultiLineHorizontalAlignment.RIGHT;
            case StyleConstants.ALIGN_JUSTIFIED:
                return MultiLineHorizontalAlignment.JUSTIFIED;
            default:
                throw new IllegalArgumentException("Not a paragraph alignment: " + styleConstant);
        }
    }

    /** Swing TOP, CENTER, BOTTOM to the text renderer's vertical enum. */
    public static VerticalAlignment getVerticalAlignmentForTextRenderer(int swingConstant) {
        switch (swingConstant) {
            case SwingConstants.TOP:
                return VerticalAlignment.TOP;
            case SwingConstants.CENTER:
                return VerticalAlignment.CENTER;
            case SwingConstants.BOTTOM:
                return VerticalAlignment.BOTTOM;
            default:
                throw new IllegalArgumentException("Not a vertical Swing alignment: " + swingConstant);
        }
    }

    /** The text renderer's enum to Swing LEFT, CENTER or RIGHT. */
    public static int getHorizontalAlignment(HorizontalAlignment alignment) {
        if (alignment == null) {
            return SwingConstants.LEFT;
        }
        switch (alignment) {
            case CENTER:
                return SwingConstants.CENTER;
            case RIGHT:
                return SwingConstants.RIGHT;
            default:
                return SwingConstants.LEFT;
        }
    }

    /** The multi-line enum to a StyleConstants paragraph alignment. */
    public static int getHorizontalAlignment(MultiLineHorizontalAlignment alignment) {
        if (alignment == null) {
            return StyleConstants.ALIGN_LEFT;
        }
        switch (alignment) {
            case CENTER:
                return StyleConstants.ALIGN_CENTER;
            case RIGHT:
                return StyleConstants.ALIGN_RIGHT;
            case JUSTIFIED:
                return StyleConstants.ALIGN_JUSTIFIED;
            default:
                return StyleConstants.ALIGN_LEFT;
        }
    }

    /** The vertical enum to Swing TOP, CENTER or BOTTOM. */
    public static int getVerticalAlignment(VerticalAlignment alignment) {
        if (alignment == null) {
            return SwingConstants.TOP;
        }
        switch (alignment) {
            case CENTER:
                return SwingConstants.CENTER;
            case BOTTOM:
                return SwingConstants.BOTTOM;
            default:
                return SwingConstants.TOP;
        }
    }
}
