// Stand-in for the host application's actions: only what this module calls.
package com.im.ijc.core.api.actions;

/**
 * Deletes the widget's field.
 */
public class DeleteDFFieldAction extends HostCookieAction {

    @Override
    public String getName() {
        return "Delete Field";
    }
}
