// Stand-in for the chemistry toolkit's hit display options: a plain holder of the settings.
package chemaxon.util;

import java.awt.Color;

/**
 * How hits are coloured and aligned when they are displayed.
 */
public class HitColoringAndAlignmentOptions {

    /**
     * Holds the hit colouring, alignment and Markush display settings given to its setters; no
     * code in this class reads them back.
     */
    private int alignmentMode;
    private boolean coloringEnabled;
    private Color hitColor;
    private Color nonHitColor;
    private Color hitHomologyColor;
    private int markushDisplayMode;
    private boolean removeUnusedDefinitions;

    public HitColoringAndAlignmentOptions() {
    }

    public void setAlignmentMode(int alignmentMode) {
        this.alignmentMode = alignmentMode;
    }

    public void setColoringEnabled(boolean coloringEnabled) {
        this.coloringEnabled = coloringEnabled;
    }

    public void setHitColor(Color hitColor) {
        this.hitColor = hitColor;
    }

    public void setNonHitColor(Color nonHitColor) {
        this.nonHitColor = nonHitColor;
    }

    public void setHitHomologyColor(Color hitHomologyColor) {
        this.hitHomologyColor = hitHomologyColor;
    }

    public void setMarkushDisplayMode(int markushDisplayMode) {
        this.markushDisplayMode = markushDisplayMode;
    }

    public void setRemoveUnusedDefinitions(boolean removeUnusedDefinitions) {
        this.removeUnusedDefinitions = removeUnusedDefinitions;
    }
}
