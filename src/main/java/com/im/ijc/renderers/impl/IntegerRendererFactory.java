/*
 * Connects IntegerRenderer to renderer selection. It scores fields by capability, creates fresh
 * renderers for widgets and table cells, and rebuilds renderers from a saved forms-model
 * IntegerRenderer. Both forms-model creation methods go through the private create method. It
 * copies conditional formatting, text settings and the grouping flag, the same three things
 * IntegerRenderer.toFormsModel writes.
 */
package com.im.ijc.renderers.impl;

import com.chemaxon.ijc.form.api.renderers.Renderer;
import com.im.df.api.capabilities.DFFieldDataTypeCapability;
import com.im.df.api.capabilities.DFFieldIntegerCapability;
import com.im.df.api.ddl.DFField;
import com.im.df.api.ddl.DFSchema;
import com.im.ijc.cf.api.CFClassifier;
import com.im.ijc.core.api.renderers.IJCWidgetTableCellRenderer;
import com.im.ijc.core.api.renderers.IJCWidgetTextRenderer;
import com.im.ijc.core.api.renderers.RendererFactory;

import javax.swing.SwingConstants;

public class IntegerRendererFactory extends DefaultMatrixTextTableRendererImpl
{
    @Override
    protected int getSuitabilityFor(DFFieldDataTypeCapability cap, RendererFactory.RendererType type)
    {
        // Only an integer capability with a supported renderer type scores, giving 90; a text
        // field, for example, scores 0 here.
        return (isTypeSupported(type) && (cap instanceof DFFieldIntegerCapability)) ? 90 : 0;
    }

    @Override
    public IJCWidgetTextRenderer createWidgetTextRenderer()
    {
        // Widget renderers are anchored to the top, while the no-argument constructor used for
        // table cells centers vertically; both align right.
        return new IntegerRenderer(SwingConstants.RIGHT, SwingConstants.TOP);
    }

    @Override
    public IJCWidgetTableCellRenderer createTableCellRenderer(DFField field)
    {
        return new IntegerRenderer();
    }

    @Override
    public IJCWidgetTextRenderer createWidgetTextRenderer (Renderer formsModelRenderer, DFSchema schema, CFClassifier classifier) {
        return create(formsModelRenderer, schema, classifier);
    }

    @Override
    public IJCWidgetTableCellRenderer createTableCellRenderer (Renderer formsModelRenderer, DFSchema schema, CFClassifier classifier) {
        return create(formsModelRenderer, schema, classifier);
    }
    
    public String getRendererTypeId() {
        return "integerRenderer";
    }    
    
    private IntegerRenderer create (Renderer formsModelRenderer, DFSchema schema, CFClassifier classifier) {
        // The cast throws ClassCastException unless the caller passes a forms-model
        // IntegerRenderer.
        com.chemaxon.ijc.form.api.renderers.IntegerRenderer fmRenderer = (com.chemaxon.ijc.form.api.renderers.IntegerRenderer) formsModelRenderer;
        IntegerRenderer result = new IntegerRenderer();
        setConditionalFormattingFromFormsModel(result, fmRenderer, schema, classifier);
        setTextRendererFromFormsModel(result, fmRenderer);
        // Grouping is applied through the setter, so listeners get a property change when the
        // value differs.
        result.setGroupingUsed(fmRenderer.isGroupingUsed());
        return result;
    }
}
