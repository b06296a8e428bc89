// Stand-in for the host application's actions: only what this module calls.
package com.im.ijc.core.api.actions;

/**
 * Starts editing the selected value.
 */
public class StartEditSelectedDataAction extends HostCookieAction {

    @Override
    public String getName() {
        return "Edit";
    }
}
