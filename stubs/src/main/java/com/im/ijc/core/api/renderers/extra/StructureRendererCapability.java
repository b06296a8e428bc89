// Stand-in for the host application's renderer API: only what this module calls.
package com.im.ijc.core.api.renderers.extra;

import com.im.ijc.core.api.actions.ShowRGroupAction;

import java.awt.Color;
import java.beans.PropertyChangeListener;

/**
 * The display settings of a structure renderer that the host edits and keeps.
 */
public interface StructureRendererCapability {

    /** The colour schemes a structure renderer accepts. */
    String[] COLOR_SCHEME_TAGS = {"mono", "cpk", "shapely", "group"};

    String getColorScheme();

    void setColorScheme(String colorScheme);

    String getRendering2D();

    void setRendering2D(String rendering);

    String getRendering3D();

    void setRendering3D(String rendering);

    String getImplicitH();

    void setImplicitH(String implicitH);

    Color getBackground();

    void setBackground(Color background);

    boolean isEzVisible();

    void setEzVisible(boolean visible);

    boolean isLonePairsVisible();

    void setLonePairsVisible(boolean visible);

    boolean isBondLengthVisible();

    void setBondLengthVisible(boolean visible);

    boolean isAtomMappingVisible();

    void setAtomMappingVisible(boolean visible);

    boolean isAtomNumbersVisible();

    void setAtomNumbersVisible(boolean visible);

    boolean isGrinvVisible();

    void setGrinvVisible(boolean visible);

    boolean isSgroupDataFormatted();

    void setSgroupDataFormatted(boolean formatted);

    boolean isDisplay2D();

    boolean isDisplayStandardizedStrucuture();

    double getAtomSize();

    void setAtomSize(double size);

    double getBallRadius();

    void setBallRadius(double radius);

    double getStickThickness();

    void setStickThickness(double thickness);

    double getWireThickness();

    void setWireThickness(double thickness);

    double getBondSpacing();

    void setBondSpacing(double spacing);

    ShowRGroupAction.ShowRGroup getShowRGroups();

    void setShowRGroups(ShowRGroupAction.ShowRGroup which);

    String getMouseMode();

    void setMouseMode(String mouseMode);

    boolean isPopupMenusEnabled();

    void setPopupMenusEnabled(boolean enable);

    void addPropertyChangeListener(PropertyChangeListener listener);

    void removePropertyChangeListener(PropertyChangeListener listener);
}
