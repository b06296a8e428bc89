// Stand-in for the host application's structure view options: only what this module calls.
package com.im.ijc.sketchreg;

import java.awt.Color;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * The user's options for showing structures: how hits are highlighted and in which colours.
 * Changes are announced to property change listeners under the property names below.
 */
public class MoleculeViewEditOptions {

    public static final String PROP_HIT_ALIGNMENT_HIGHLIGHTING = "hitAlignmentHighlighting";
    public static final String PROP_HIT_COLOR = "hitColor";
    public static final String PROP_NON_HIT_COLOR = "nonHitColor";

    private static final MoleculeViewEditOptions DEFAULT = new MoleculeViewEditOptions();

    private final PropertyChangeSupport support = new PropertyChangeSupport(this);
    private HitAlignmentHighlightingType hitAlignmentHighlighting = HitAlignmentHighlightingType.COLORING;
    private Color hitColor = Color.RED;
    private Color nonHitColor = Color.BLACK;

    public MoleculeViewEditOptions() {
    }

    /** The options shared by the whole application. */
    public static MoleculeViewEditOptions getDefault() {
        return DEFAULT;
    }

    /** A new options object with the same values and no listeners. */
    public MoleculeViewEditOptions deepCopy() {
        MoleculeViewEditOptions copy = new MoleculeViewEditOptions();
        copy.hitAlignmentHighlighting = hitAlignmentHighlighting;
        copy.hitColor = hitColor;
        copy.nonHitColor = nonHitColor;
        return copy;
    }

    public HitAlignmentHighlightingType getHitAlignmentHighlighting() {
        return hitAlignmentHighlighting;
    }

    public void setHitAlignmentHighlighting(HitAlignmentHighlightingType type) {
        HitAlignmentHighlightingType old = this.hitAlignmentHighlighting;
        this.hitAlignmentHighlighting = type;
        support.firePropertyChange(PROP_HIT_ALIGNMENT_HIGHLIGHTING, old, type);
    }

    public Color getHitColor() {
        return hitColor;
    }

    public void setHitColor(Color color) {
        Color old = this.hitColor;
        this.hitColor = color;
        support.firePropertyChange(PROP_HIT_COLOR, old, color);
    }

    public Color getNonHitColor() {
        return nonHitColor;
    }

    public void setNonHitColor(Color color) {
        Color old = this.nonHitColor;
        this.nonHitColor = color;
        support.firePropertyChange(PROP_NON_HIT_COLOR, old, color);
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        support.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        support.removePropertyChangeListener(listener);
    }
}
