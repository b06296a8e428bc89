// Stand-in for the host application's view API: only what this module calls.
package com.im.ijc.core.api.views;

/**
 * Whether a view shows data or is being designed.
 */
public enum ViewMode {
    BROWSE, DESIGN
}
