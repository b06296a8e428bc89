// Stand-in for the host application's actions: only what this module calls.
package com.im.ijc.core.api.actions;

/**
 * Saves the selected value to a file.
 */
public class DownloadSelectedDataAction extends HostCookieAction {

    @Override
    public String getName() {
        return "Download";
    }
}
