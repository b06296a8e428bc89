// Stand-in for the host application's renderer API: only what this module calls.
package com.im.ijc.core.api.renderers;

import java.awt.Font;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.text.AbstractDocument;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Element;
import javax.swing.text.ParagraphView;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.StyledEditorKit;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;

/**
 * Builds a styled document holding the text of a {@link IJCWidgetTextRenderer.TextFormatInfo}
 * in its font and colours, with its paragraph alignment, and an editor kit that wraps lines only
 * when the format asks for it.
 */
public class TextRendererHelper {

    private static final Logger LOG = Logger.getLogger(TextRendererHelper.class.getName());

    private static final int MAX_TEXT_LENGTH = 60000;

    private final boolean lineWrap;
    private final StyledDocument document;

    public TextRendererHelper(IJCWidgetTextRenderer.TextFormatInfo tfi) {
        this(tfi, tfi.getLineWrap());
    }

    TextRendererHelper(IJCWidgetTextRenderer.TextFormatInfo tfi, boolean lineWrap) {
        Objects.requireNonNull(tfi, "tfi");
        this.lineWrap = lineWrap;
        this.document = createDocument(tfi);
    }

    /** Whether the text fits the length limit of a rendered text: at most 60000 characters; null fits. */
    public static boolean checkTextLength(String text) {
        return text == null || text.length() <= MAX_TEXT_LENGTH;
    }

    /** A new kit for a text pane showing {@link #getDocument()}: wrapping, or keeping each line whole. */
    public StyledEditorKit getEditorKit() {
        return lineWrap ? new StyledEditorKit() : new NoWrapEditorKit();
    }

    public StyledDocument getDocument() {
        return document;
    }

    private static StyledDocument createDocument(IJCWidgetTextRenderer.TextFormatInfo tfi) {
        DefaultStyledDocument doc = new DefaultStyledDocument();
        SimpleAttributeSet chars = new SimpleAttributeSet();
        Font font = tfi.getFont();
        if (font != null) {
            StyleConstants.setFontFamily(chars, font.getFamily());
            StyleConstants.setFontSize(chars, font.getSize());
            StyleConstants.setBold(chars, font.isBold());
            StyleConstants.setItalic(chars, font.isItalic());
        }
        if (tfi.getForeground() != null) {
            StyleConstants.setForeground(chars, tfi.getForeground());
        }
        SimpleAttributeSet paragraph = new SimpleAttributeSet();
        StyleConstants.setAlignment(paragraph, tfi.getHorizontalAlignment());
        // Kept with the paragraph as the text's background; the text pane paints its own.
        if (tfi.getBackground() != null) {
            StyleConstants.setBackground(paragraph, tfi.getBackground());
        }
        String text = tfi.getValueAsText() != null ? tfi.getValueAsText() : "";
        try {
            doc.insertString(0, text, chars);
        } catch (BadLocationException ex) {
            LOG.log(Level.WARNING, "Cannot build the text document", ex);
        }
        doc.setParagraphAttributes(0, doc.getLength(), paragraph, false);
        return doc;
    }

    /** A styled kit whose paragraphs never break a line to fit the width. */
    private static final class NoWrapEditorKit extends StyledEditorKit {

        private final ViewFactory factory = new NoWrapViewFactory(super.getViewFactory());

        @Override
        public ViewFactory getViewFactory() {
            return factory;
        }
    }

    private static final class NoWrapViewFactory implements ViewFactory {

        private final ViewFactory base;

        NoWrapViewFactory(ViewFactory base) {
            this.base = base;
        }

        @Override
        public View create(Element elem) {
            if (AbstractDocument.ParagraphElementName.equals(elem.getName())) {
                return new NoWrapParagraphView(elem);
            }
            return base.create(elem);
        }
    }

    /** Rows are flowed into unlimited width, then aligned within the real width. */
    private static final class NoWrapParagraphView extends ParagraphView {

        NoWrapParagraphView(Element elem) {
            super(elem);
        }

        @Override
        public int getFlowSpan(int index) {
            return Integer.MAX_VALUE / 2;
        }

        @Override
        public float getMinimumSpan(int axis) {
            return axis == View.X_AXIS ? getPreferredSpan(axis) : super.getMinimumSpan(axis);
        }
    }
}
