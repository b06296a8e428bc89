// Stand-in for the host application's licence checks: no licence exists here, so every check refuses.
package com.im.df.api.friend.commons;

/**
 * Licence checks of the host. This stand-in holds no licence: every check answers false, and there
 * is no way to change that.
 */
public final class IJCLicenses {

    private IJCLicenses() {
    }

    /** Whether the visualization feature is licensed: never, here. */
    public static boolean hasVisualizationLicense() {
        return false;
    }
}
