// Stand-in for the host application's conditional formatting API: only what this module calls.
package com.im.ijc.cf.api;

import java.awt.Color;
import java.awt.Font;
import java.util.Objects;

/**
 * Immutable look of a formatted value: foreground, background and font. Any of them may be null,
 * meaning "not set by this formatter".
 */
public final class CFFormatter {

    private final Color foreground;
    private final Color background;
    private final Font font;

    private CFFormatter(Color foreground, Color background, Font font) {
        this.foreground = foreground;
        this.background = background;
        this.font = font;
    }

    public static CFFormatter create(Color foreground, Color background, Font font) {
        return new CFFormatter(foreground, background, font);
    }

    public Color getForeground() {
        return foreground;
    }

    public Color getBackground() {
        return background;
    }

    public Font getFont() {
        return font;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CFFormatter)) {
            return false;
        }
        CFFormatter other = (CFFormatter) obj;
        return Objects.equals(foreground, other.foreground)
                && Objects.equals(background, other.background)
                && Objects.equals(font, other.font);
    }

    @Override
    public int hashCode() {
        return Objects.hash(foreground, background, font);
    }

    @Override
    public String toString() {
        return "CFFormatter[fg=" + foreground + ", bg=" + background + ", font=" + font + "]";
    }
}
