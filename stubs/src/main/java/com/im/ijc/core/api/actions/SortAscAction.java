// Stand-in for the host application's actions: only what this module calls.
package com.im.ijc.core.api.actions;

/**
 * Sorts the rows by the widget's field, ascending.
 */
public class SortAscAction extends HostCookieAction {

    @Override
    public String getName() {
        return "Sort Ascending";
    }
}
