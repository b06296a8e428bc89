// Stand-in for the host application's actions: only what this module calls.
package com.im.ijc.core.api.actions;

/**
 * Searches for rows holding the selected value.
 */
public class SearchByValueAction extends HostCookieAction {

    @Override
    public String getName() {
        return "Search by Value";
    }
}
