// Stand-in for the host application's UI helpers: only what this module calls.
package com.im.commons.ui;

import java.util.Locale;

import javax.swing.JComponent;

/**
 * Look-and-feel adjustments needed on macOS only.
 */
public final class MacUtil {

    private MacUtil() {
    }

    public static boolean isMac() {
        return System.getProperty("os.name", "").toLowerCase(Locale.ROOT).startsWith("mac");
    }

    /**
     * On macOS, where the native look and feel leaves labels and panels transparent, makes the
     * component opaque so it paints its own background; elsewhere leaves it as it is.
     */
    public static void setOpaque(JComponent component) {
        if (isMac()) {
            component.setOpaque(true);
        }
    }
}
