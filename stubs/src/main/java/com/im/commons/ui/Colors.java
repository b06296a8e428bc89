// Stand-in for the host application's UI helpers: only what this module calls.
package com.im.commons.ui;

import java.awt.Color;

/**
 * Converts between AWT colours and the "#rrggbb" strings of the forms model.
 */
public final class Colors {

    private Colors() {
    }

    /** "#rrggbb" for the colour (alpha is dropped), null for null. */
    public static String toHexString(Color color) {
        if (color == null) {
            return null;
        }
        return String.format("#%02x%02x%02x", color.getRed(), color.getGreen(), color.getBlue());
    }

    /**
     * The colour of a "#rrggbb" string (the '#' may be left out); null for null or a blank string.
     *
     * @throws IllegalArgumentException when the text is not six hex digits
     */
    public static Color toAwtColor(String hex) {
        if (hex == null || hex.trim().isEmpty()) {
            return null;
        }
        String digits = hex.trim();
        if (digits.startsWith("#")) {
            digits = digits.substring(1);
        }
        if (digits.length() != 6) {
            throw new IllegalArgumentException("Not a #rrggbb colour: " + hex);
        }
        try {
            return new Color(Integer.parseInt(digits, 16));
        } catch (NumberFormatException ex) {
            throw new IllegalArgumentException("Not a #rrggbb colour: " + hex, ex);
        }
    }
}
