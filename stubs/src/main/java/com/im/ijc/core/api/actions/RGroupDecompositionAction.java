// Stand-in for the host application's actions: only what this module calls.
package com.im.ijc.core.api.actions;

import java.util.Objects;

/**
 * Switches the R-group decomposition display of structure renderers. The choice is the host's
 * state, shared by all renderers; it is SHOW until {@link #setShowRGroups} changes it.
 */
public class RGroupDecompositionAction extends HostCookieAction {

    /** Whether the decomposition is hidden, shown, or shown without the core. */
    public enum ShowRGroup {
        HIDE, SHOW, HIDE_CORE
    }

    private static volatile ShowRGroup showRGroups = ShowRGroup.SHOW;

    /** Sets the host's choice, as the user's menu selection would. */
    public static void setShowRGroups(ShowRGroup which) {
        showRGroups = Objects.requireNonNull(which, "which");
    }

    public ShowRGroup getShowRGroups() {
        return showRGroups;
    }

    @Override
    public String getName() {
        return "R-group Decomposition";
    }
}
