// Stand-in for the host application's structure view options: only what this module calls.
package com.im.ijc.sketchreg;

/**
 * How search hits are shown in structures: whether the hit atoms are coloured and whether the
 * structure is aligned to the query. Alignment modes: 0 draws the structure as it is, 1 rotates
 * it so the hit lies like the query.
 */
public enum HitAlignmentHighlightingType {

    NONE("none", 0, false),
    COLORING("coloring", 0, true),
    ALIGNMENT("alignment", 1, false),
    ALIGNMENT_AND_COLORING("alignmentAndColoring", 1, true);

    private final String code;
    private final int alignMode;
    private final boolean coloring;

    HitAlignmentHighlightingType(String code, int alignMode, boolean coloring) {
        this.code = code;
        this.alignMode = alignMode;
        this.coloring = coloring;
    }

    /** The name stored in saved settings. */
    public String getCode() {
        return code;
    }

    public int getAlignMode() {
        return alignMode;
    }

    public boolean getColoring() {
        return coloring;
    }
}
