// Stand-in for the host application's forms model: only what this module calls.
package com.chemaxon.ijc.form.api.renderers;

/**
 * Forms-model integer renderer: the text renderer's settings and digit grouping (default off).
 */
public class IntegerRenderer extends TextRenderer {

    private boolean groupingUsed;

    public boolean isGroupingUsed() {
        return groupingUsed;
    }

    public void setGroupingUsed(boolean groupingUsed) {
        this.groupingUsed = groupingUsed;
    }
}
