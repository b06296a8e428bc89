// Stand-in for the host application's actions: only what this module calls.
package com.im.ijc.core.api.actions;

/**
 * Removes every sort of the rows.
 */
public class UnsortAllAction extends HostCookieAction {

    @Override
    public String getName() {
        return "Unsort All";
    }
}
