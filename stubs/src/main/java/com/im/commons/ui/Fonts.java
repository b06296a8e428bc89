// Stand-in for the host application's UI helpers: only what this module calls.
package com.im.commons.ui;

import com.chemaxon.ijc.form.api.renderers.FormsFont;

import java.awt.Font;

import javax.swing.UIManager;

/**
 * The default widget font and the conversions between AWT fonts and forms-model fonts.
 */
public final class Fonts {

    private static final Font FALLBACK = new Font(Font.DIALOG, Font.PLAIN, 12);

    private Fonts() {
    }

    /**
     * The label font of the current look and feel as a plain AWT font, or Dialog 12 when the look
     * and feel has none. Equal fonts are returned while the look and feel stays the same.
     */
    public static Font getDefaultFont() {
        Font lafFont = UIManager.getFont("Label.font");
        if (lafFont == null) {
            return FALLBACK;
        }
        return new Font(lafFont.getName(), lafFont.getStyle(), lafFont.getSize());
    }

    /** The AWT font of the same name, style and size; null for null. */
    public static Font toAwtFont(FormsFont font) {
        if (font == null) {
            return null;
        }
        return new Font(font.getName(), font.getStyle(), font.getSize());
    }

    /** The forms-model font of the same name, style and size; null for null. */
    public static FormsFont toFormsModelFont(Font font) {
        if (font == null) {
            return null;
        }
        return new FormsFont(font.getName(), font.getStyle(), font.getSize());
    }
}
