/*
 * Creates DateRenderer instances for fields whose data type capability is a date, either fresh or
 * rebuilt from a stored forms-model DateRenderer. Table cells use right and centre alignment,
 * while fresh widget text renderers use left and top. Both forms-model entry points share one
 * builder.
 */
package com.im.ijc.renderers.impl;

import com.im.df.api.capabilities.DFFieldDataTypeCapability;
import com.im.df.api.capabilities.DFFieldDateCapability;
import com.im.df.api.ddl.DFField;
import com.im.df.api.ddl.DFSchema;
import com.im.ijc.cf.api.CFClassifier;
import com.im.ijc.core.api.renderers.IJCWidgetTableCellRenderer;
import com.im.ijc.core.api.renderers.IJCWidgetTextRenderer;
import com.im.ijc.core.api.renderers.RendererFactory;

import javax.swing.SwingConstants;

public class DateRendererFactory extends DefaultMatrixTextTableRendererImpl {

    @Override
    protected int getSuitabilityFor(DFFieldDataTypeCapability cap, RendererFactory.RendererType type) {
        if (!isTypeSupported(type)) {
            return 0;
        }

        // Supported types with a date capability score 90; every other capability scores 0.
        return cap instanceof DFFieldDateCapability ? 90 : 0;
    }

    @Override
    public IJCWidgetTextRenderer createWidgetTextRenderer() {
        return new DateRenderer(SwingConstants.LEFT, SwingConstants.TOP);
    }

    @Override
    public IJCWidgetTableCellRenderer createTableCellRenderer(DFField field) {
        return new DateRenderer();
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public IJCWidgetTextRenderer createWidgetTextRenderer(com.chemaxon.ijc.form.api.renderers.Renderer formsModelRenderer, DFSchema schema, CFClassifier classifier) {
        return create(formsModelRenderer, schema, classifier);
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public IJCWidgetTableCellRenderer createTableCellRenderer(com.chemaxon.ijc.form.api.renderers.Renderer formsModelRenderer, DFSchema schema, CFClassifier classifier) {
        return create(formsModelRenderer, schema, classifier);
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public String getRendererTypeId() {
        return "dateRenderer";
    }

    private DateRenderer create(com.chemaxon.ijc.form.api.renderers.Renderer formsModelRenderer, DFSchema schema, CFClassifier classifier) {
        // Throws ClassCastException unless the stored renderer is a forms-model DateRenderer.
        com.chemaxon.ijc.form.api.renderers.DateRenderer fmRenderer =
                (com.chemaxon.ijc.form.api.renderers.DateRenderer) formsModelRenderer;
        // Uses the no-argument constructor, so a rebuilt widget text renderer starts with right
        // and centre alignment, unlike createWidgetTextRenderer().
        DateRenderer result = new DateRenderer();
        setConditionalFormattingFromFormsModel(result, fmRenderer, schema, classifier);
        setTextRendererFromFormsModel(result, fmRenderer);
        // The pattern is applied last; a default label in the stored model becomes null again only
        // if DateFormatProvider.isDefaultFormat accepts it.
        result.setDateFormatString(fmRenderer.getDateFormat());
        return result;
    }
}
