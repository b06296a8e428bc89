// Stand-in for the host application's actions: only what this module calls.
package com.im.ijc.core.api.actions;

/**
 * Opens the selected value in a viewer.
 */
public class DetailViewSelectedDataAction extends HostCookieAction {

    @Override
    public String getName() {
        return "Detail View";
    }
}
