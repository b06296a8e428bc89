// Stand-in for the host application's actions: only what this module calls.
package com.im.ijc.core.api.actions;

/**
 * Deletes the selected value.
 */
public class DeleteSelectedDataAction extends HostCookieAction {

    @Override
    public String getName() {
        return "Delete Value";
    }
}
