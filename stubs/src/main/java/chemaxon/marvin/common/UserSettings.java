// Stand-in for the chemistry toolkit's user settings: a map of named text values.
package chemaxon.marvin.common;

import chemaxon.marvin.paint.constants.RenderingStyle;

import java.awt.Color;
import java.util.Map;
import java.util.TreeMap;

/**
 * User settings of a structure view, kept as text under their names. Colours are stored as
 * "#rrggbb"; setting a null value removes the entry.
 */
public class UserSettings {

    private final Map<String, String> properties = new TreeMap<>();

    public UserSettings() {
    }

    /** A copy of all settings, sorted by name. */
    public Map<String, String> getPropertyMap() {
        return new TreeMap<>(properties);
    }

    /** The setting of that name, null when unset. */
    public String getProperty(String key) {
        return properties.get(key);
    }

    public void setProperty(String key, String value) {
        if (value == null) {
            properties.remove(key);
        } else {
            properties.put(key, value);
        }
    }

    public void setClean2dOpts(String opts) {
        setProperty("clean2dOpts", opts);
    }

    public void setViewNavmode2d(String mode) {
        setProperty("viewNavmode2d", mode);
    }

    public void setViewNavmode3d(String mode) {
        setProperty("viewNavmode3d", mode);
    }

    public void setViewMolbg2d(Color color) {
        setProperty("viewMolbg2d", toText(color));
    }

    public void setViewMolbg3d(Color color) {
        setProperty("viewMolbg3d", toText(color));
    }

    /** The 2D rendering style; wireframe when none is set. */
    public String getViewRendering2d() {
        return properties.getOrDefault("viewRendering2d", RenderingStyle.WIREFRAME.toString());
    }

    public void setViewRendering2d(String rendering) {
        setProperty("viewRendering2d", rendering);
    }

    /** The 3D rendering style; ball and stick when none is set. */
    public String getViewRendering3d() {
        return properties.getOrDefault("viewRendering3d", RenderingStyle.BALLSTICK.toString());
    }

    public void setViewRendering3d(String rendering) {
        setProperty("viewRendering3d", rendering);
    }

    /** Whether the absolute stereo label is shown, as text ("true", "on", "false"...); null when unset. */
    public String getAbsoluteLabelVisible() {
        return properties.get("absoluteLabelVisible");
    }

    public void setAbsoluteLabelVisible(String visible) {
        setProperty("absoluteLabelVisible", visible);
    }

    private static String toText(Color color) {
        return color == null ? null : String.format("#%02x%02x%02x", color.getRed(), color.getGreen(), color.getBlue());
    }
}
