// Stand-in for the host application's renderer API: only what this module calls.
package com.im.ijc.core.api.renderers;

import java.util.Properties;

import javax.swing.event.ChangeListener;

/**
 * Settings a table reads from a cell renderer: row height, the renderer's user settings, and a
 * change event when the table must lay out again.
 */
public interface TableRendererSettingsHelper {

    void setPreferredHeight(int preferredHeight);

    /** Copies the renderer's user settings into the given properties. */
    void addUserSettingsTo(Properties props);

    void addChangeListener(ChangeListener listener);

    void removeChangeListener(ChangeListener listener);
}
