/*
 * Single-line text renderer that defaults to left and vertically centered alignment. Its report
 * alignment is derived from the Swing horizontal alignment, and toFormsModel copies conditional
 * formatting and then text settings into a new forms-model TextRenderer.
 */
package com.im.ijc.renderers.impl;

import com.im.ijc.core.api.renderers.IJCWidgetRendererSettings;
import com.im.ijc.core.api.renderers.IJCWidgetRendererViewable;
import com.im.ijc.jrprinting.JRXMLConstants;

import javax.swing.SwingConstants;

public class TextRenderer extends AbstractTextRenderer implements IJCWidgetRendererViewable, IJCWidgetRendererSettings<com.chemaxon.ijc.form.api.renderers.TextRenderer> {

    public TextRenderer() {
        this(SwingConstants.LEFT, SwingConstants.CENTER);
    }

    /**
     * Lets subclasses pick other alignments; the widget factory path uses it for left and top.
     */
    protected TextRenderer(int hAlign, int vAlign) {
        super(hAlign, vAlign, false);
    }

    @Override
    public boolean isMultiLine() {
        return false;
    }

    @Override
    String getJRXMLHorizontalAlignment() {
        return JRXMLConstants.getJRXMLHorizontalAlignmentFromSwingConstant(getHorizontalAlignment());
    }

    @Override
    public com.chemaxon.ijc.form.api.renderers.TextRenderer toFormsModel() {
        com.chemaxon.ijc.form.api.renderers.TextRenderer faRenderer = new com.chemaxon.ijc.form.api.renderers.TextRenderer();
        setFormsModelConditionalFormatting(faRenderer);
        setFormsModelTextRenderer(faRenderer);
        return faRenderer;
    }
}
