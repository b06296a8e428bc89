// Stand-in for the host application's actions: only what this module calls.
package com.im.ijc.core.api.actions;

/**
 * Adds the selected value to the current query.
 */
public class SearchByValueAddAction extends HostCookieAction {

    @Override
    public String getName() {
        return "Add to Search";
    }
}
