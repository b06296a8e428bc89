// Stand-in for the host application's forms model: only what this module calls.
package com.chemaxon.ijc.form.api.renderers;

import java.util.Objects;

/**
 * Immutable font description of the forms model: name, style (java.awt.Font style bits) and
 * point size.
 */
public final class FormsFont {

    private final String name;
    private final int style;
    private final int size;

    public FormsFont(String name, int style, int size) {
        this.name = name;
        this.style = style;
        this.size = size;
    }

    public String getName() {
        return name;
    }

    public int getStyle() {
        return style;
    }

    public int getSize() {
        return size;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof FormsFont)) {
            return false;
        }
        FormsFont other = (FormsFont) obj;
        return style == other.style && size == other.size && Objects.equals(name, other.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, style, size);
    }

    @Override
    public String toString() {
        return "FormsFont[" + name + ", style=" + style + ", size=" + size + "]";
    }
}
