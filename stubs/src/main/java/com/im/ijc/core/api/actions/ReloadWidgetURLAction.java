// Stand-in for the host application's actions: only what this module calls.
package com.im.ijc.core.api.actions;

/**
 * Loads the widget's URL again.
 */
public class ReloadWidgetURLAction extends HostCookieAction {

    @Override
    public String getName() {
        return "Reload";
    }
}
