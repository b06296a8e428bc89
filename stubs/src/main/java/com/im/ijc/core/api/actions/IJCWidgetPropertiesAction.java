// Stand-in for the host application's actions: only what this module calls.
package com.im.ijc.core.api.actions;

/**
 * Opens the properties of the widget.
 */
public class IJCWidgetPropertiesAction extends HostCookieAction {

    @Override
    public String getName() {
        return "Properties";
    }
}
