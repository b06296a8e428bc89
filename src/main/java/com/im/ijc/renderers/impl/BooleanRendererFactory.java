/*
 * Factory that gives boolean fields the BooleanRenderer for both table cells and text widgets,
 * registered under the type id "booleanRenderer".
 */
package com.im.ijc.renderers.impl;

import com.chemaxon.ijc.form.api.renderers.Renderer;
import com.im.df.api.capabilities.DFFieldBooleanCapability;
import com.im.df.api.capabilities.DFFieldDataTypeCapability;
import com.im.df.api.ddl.DFField;
import com.im.df.api.ddl.DFSchema;
import com.im.ijc.cf.api.CFClassifier;
import com.im.ijc.core.api.renderers.IJCWidgetTableCellRenderer;
import com.im.ijc.core.api.renderers.IJCWidgetTextRenderer;
import com.im.ijc.core.api.renderers.RendererFactory;

public class BooleanRendererFactory extends DefaultMatrixTextTableRendererImpl {

    public BooleanRendererFactory() {
    }

    @Override
    protected int getSuitabilityFor(DFFieldDataTypeCapability cap, RendererFactory.RendererType type) {
        // Scores 90 only when the renderer type is supported and the field has the boolean
        // capability, otherwise 0, so other factories can outrank it on other fields.
        return isTypeSupported(type) && cap instanceof DFFieldBooleanCapability ? 90 : 0;
    }

    @Override
    public IJCWidgetTextRenderer createWidgetTextRenderer() {
        final BooleanRenderer r = new BooleanRenderer();
        // Only this creation path applies the shared text-widget defaults. The other create
        // methods return a bare renderer.
        WidgetRenderersUtils.setTextWidgetDefaults(r);
        return r;
    }

    @Override
    public IJCWidgetTableCellRenderer createTableCellRenderer(DFField field) {
        return new BooleanRenderer();
    }

    @Override
    public IJCWidgetTextRenderer createWidgetTextRenderer(Renderer formsModelRenderer, DFSchema schema, CFClassifier classifier) {
        return new BooleanRenderer();
    }

    @Override
    public IJCWidgetTableCellRenderer createTableCellRenderer(Renderer formsModelRenderer, DFSchema schema, CFClassifier classifier) {
        return new BooleanRenderer();
    }

    @Override
    public String getRendererTypeId() {
        return "booleanRenderer";
    }
}
