/*
 * Displays RTF values in an editor pane. Each new value is parsed with Swing's RTFEditorKit into
 * the pane's document. The hits of the result set's last executed query are then highlighted in
 * that document, using the background from the format info. Type and alignment settings are
 * inherited from the multi-line renderer. It saves itself as a forms-model RtfRenderer.
 */
package com.im.ijc.renderers.impl;

import com.im.df.api.dml.DFTermExpression;
import com.im.ijc.core.api.renderers.IJCWidgetStyledTextRenderer;
import com.im.ijc.core.api.renderers.IJCWidgetTextRenderer;
import com.im.ijc.core.api.renderers.QueryRendererHelper;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JEditorPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.StyledDocument;
import javax.swing.text.rtf.RTFEditorKit;

/**
 * Renders RTF text in an editor pane and highlights the hits of the last executed query.
 */
public class RTFRenderer extends MultiLineTextRenderer implements IJCWidgetStyledTextRenderer
{
    private static final Logger LOG = Logger.getLogger(RTFRenderer.class.getName());

    @Override
    protected void setValue(Object value)
    {
        // The text and background come from getTextFormatInfo, so conditional formatting applies
        // before the RTF is parsed.
        updateTextComponent(getTextComponent(),
                            getResultSet().getLastExecutedQuery(),
                            getTextFormatInfo(value));
    }
    
    public void updateTextComponent(JEditorPane comp, final DFTermExpression term, IJCWidgetTextRenderer.TextFormatInfo tfi) {
        String text = tfi.getValueAsText();
        RTFEditorKit rtfKit = new RTFEditorKit();
        // Installing a new kit makes JEditorPane replace its document with the kit's default one,
        // so the previous content is gone before reading at offset 0.
        comp.setEditorKit(rtfKit);
        try {
            // The text is turned into bytes with the platform default charset.
            rtfKit.read(new ByteArrayInputStream(text.getBytes()), comp.getDocument(), 0);
        } catch (IOException | BadLocationException ex) {
            // A parse failure is only logged at INFO; highlighting still runs on whatever part of
            // the document was read.
            LOG.log(Level.INFO, "Failed to render RTF", ex);
        }
        // The cast holds because RTFEditorKit's default document is a styled document.
        QueryRendererHelper.highlightHits(term, getField(), tfi.getBackground(), (StyledDocument)comp.getDocument());
    }

    @Override
    public com.chemaxon.ijc.form.api.renderers.RtfRenderer toFormsModel()
    {
        // Saved as the forms-model RtfRenderer, the type RTFRendererFactory reads back.
        com.chemaxon.ijc.form.api.renderers.RtfRenderer faRenderer = new com.chemaxon.ijc.form.api.renderers.RtfRenderer();
        setFormsModelConditionalFormatting(faRenderer);
        setFormsModelMultiLineTextRenderer(faRenderer);
        faRenderer.setTextRendererType(getTextRendererType());
        return faRenderer;
    }
}
