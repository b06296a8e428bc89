// Stand-in for the host application's renderer API: only what this module calls.
package com.im.ijc.core.api.renderers;

import com.im.df.api.ddl.DFField;
import com.im.df.api.dml.DFTermExpression;

import java.awt.Color;
import java.util.Objects;

import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

/**
 * A {@link TextRendererHelper} that also marks the hits of a query: each occurrence of the
 * query's text value for the rendered field. A single-line renderer's text never wraps.
 */
public class QueryRendererHelper extends TextRendererHelper {

    public QueryRendererHelper(IJCWidgetTextRenderer.TextFormatInfo tfi, DFTermExpression query, DFField field, boolean multiLine) {
        super(tfi, multiLine && tfi.getLineWrap());
        highlightHits(query, field, tfi.getBackground(), getDocument());
    }

    /**
     * Marks in the document, ignoring case, each occurrence of the text value that the term
     * searches for in the field. The marks are bold on a highlight blended from the given
     * background and yellow. Nothing is marked when the term is for another field or has no text
     * value.
     */
    public static void highlightHits(DFTermExpression term, DFField field, Color background, StyledDocument doc) {
        if (term == null || field == null || doc == null || !sameField(term.getField(), field)) {
            return;
        }
        Object value = term.getValue();
        if (!(value instanceof CharSequence) || value.toString().isEmpty()) {
            return;
        }
        String hit = value.toString();
        String text;
        try {
            text = doc.getText(0, doc.getLength());
        } catch (BadLocationException ex) {
            return;
        }
        SimpleAttributeSet mark = new SimpleAttributeSet();
        StyleConstants.setBackground(mark, highlight(background));
        StyleConstants.setBold(mark, true);
        int from = 0;
        while (from + hit.length() <= text.length()) {
            if (text.regionMatches(true, from, hit, 0, hit.length())) {
                doc.setCharacterAttributes(from, hit.length(), mark, false);
                from += hit.length();
            } else {
                from++;
            }
        }
    }

    private static boolean sameField(DFField a, DFField b) {
        return a == b || (a != null && b != null && Objects.equals(a.getId(), b.getId()));
    }

    private static Color highlight(Color background) {
        Color base = background != null ? background : Color.WHITE;
        return new Color((base.getRed() + 255) / 2, (base.getGreen() + 255) / 2, base.getBlue() / 2);
    }
}
