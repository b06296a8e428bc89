// Stand-in for the host application's actions: only what this module calls.
package com.im.ijc.core.api.actions;

/**
 * Chooses which R-group definitions a structure renderer shows.
 */
public class ShowRGroupAction extends HostCookieAction {

    /** Which R-group definitions are shown. */
    public enum ShowRGroup {
        ALL, NO, RELEVANT, MARKUSH_REDUCTION
    }

    @Override
    public String getName() {
        return "Show R-groups";
    }
}
