/*
 * Supplies FloatRenderer instances for float fields, for both table cells and widgets. Renderers
 * are either built with default settings or rebuilt from a stored forms-model renderer. Both
 * forms-model entry points share one private builder, which copies conditional formatting, text
 * settings, the format info and grouping.
 */
package com.im.ijc.renderers.impl;

import com.chemaxon.ijc.form.api.renderers.Renderer;
import com.im.df.api.capabilities.DFFieldDataTypeCapability;
import com.im.df.api.capabilities.DFFieldFloatCapability;
import com.im.df.api.ddl.DFField;
import com.im.df.api.ddl.DFSchema;
import com.im.ijc.cf.api.CFClassifier;
import com.im.ijc.core.api.renderers.IJCWidgetTableCellRenderer;
import com.im.ijc.core.api.renderers.IJCWidgetTextRenderer;
import com.im.ijc.core.api.renderers.RendererFactory;

import javax.swing.SwingConstants;

public class FloatRendererFactory extends DefaultMatrixTextTableRendererImpl {

    public FloatRendererFactory() {
    }
    
    @Override
    protected int getSuitabilityFor(DFFieldDataTypeCapability cap, RendererFactory.RendererType type) {
        // Returns a suitability of 90 for a supported renderer type on a float field, and 0
        // otherwise.
        return (isTypeSupported(type) && cap instanceof DFFieldFloatCapability) ? 90 : 0;
    }
    
    @Override
    public IJCWidgetTextRenderer createWidgetTextRenderer() {
        // Widgets are aligned to the top, while table cells keep the default.
        return new FloatRenderer(SwingConstants.RIGHT, SwingConstants.TOP);
    }
    
    @Override
    public IJCWidgetTableCellRenderer createTableCellRenderer(DFField field) {
        return new FloatRenderer();
    }

    
    @Override
    public IJCWidgetTextRenderer createWidgetTextRenderer(Renderer formsModelRenderer, DFSchema schema, CFClassifier classifier) {
        return create(formsModelRenderer, schema, classifier);
    }

    @Override
    public IJCWidgetTableCellRenderer createTableCellRenderer(Renderer formsModelRenderer,
            DFSchema schema, CFClassifier classifier) {
        return create(formsModelRenderer, schema, classifier);
    }

    public String getRendererTypeId() {
        return "floatRenderer";
    }
    
    /**
     * The forms-model renderer must be a forms-model FloatRenderer, or the cast throws
     * ClassCastException. Its DecimalFormatInfo is wrapped rather than copied, so later edits to
     * the renderer's format info change the forms-model object too.
     */
    private FloatRenderer create(Renderer formsModelRenderer, DFSchema schema, CFClassifier classifier) {
        com.chemaxon.ijc.form.api.renderers.FloatRenderer fmRenderer =
                (com.chemaxon.ijc.form.api.renderers.FloatRenderer) formsModelRenderer;
        FloatRenderer result = new FloatRenderer();
        setConditionalFormattingFromFormsModel(result, fmRenderer, schema, classifier);
        setTextRendererFromFormsModel(result, fmRenderer);
        result.setDecimalFormatInfo(new FloatRenderer.DecimalFormatInfo(fmRenderer.getDecimalFormatInfo()));
        result.setGroupingUsed(fmRenderer.isGroupingUsed());
        return result;
    }
    
}
