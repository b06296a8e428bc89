// Stand-in for the host application's renderer API: only what this module calls.
package com.im.ijc.core.api.renderers;

import com.im.df.api.dml.DFTermExpression;

import javax.swing.JEditorPane;

/**
 * Marks a text renderer whose text carries its own styles (such as RTF). The host's text widget
 * lets such a renderer fill its editor pane instead of building a plain styled document.
 */
public interface IJCWidgetStyledTextRenderer {

    /** Fills the pane with the styled text of the format, marking the hits of the term. */
    void updateTextComponent(JEditorPane comp, DFTermExpression term, IJCWidgetTextRenderer.TextFormatInfo tfi);
}
