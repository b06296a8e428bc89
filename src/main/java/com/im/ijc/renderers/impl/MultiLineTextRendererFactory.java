/*
 * Decides how well MultiLineTextRenderer fits a field and builds instances of it. The field-level
 * check looks first at the field's MIME type extra property. Supported structure, HTML and RTF
 * MIME types score 89; any other field is scored by the base class. The capability-level score is
 * 90 for text, 10 for any other capability, and 0 when the renderer type is unsupported. Renderers
 * rebuilt from the forms model go through create, which copies conditional formatting, the
 * multi-line settings, the horizontal alignment and the renderer type.
 */
package com.im.ijc.renderers.impl;

import com.chemaxon.ijc.form.api.renderers.Renderer;
import com.chemaxon.ijc.form.api.util.TextAlignmentUtils;
import com.im.df.api.capabilities.DFFieldDataTypeCapability;
import com.im.df.api.capabilities.DFFieldTextCapability;
import com.im.df.api.ddl.DFField;
import com.im.df.api.ddl.DFSchema;
import com.im.df.api.friend.extraproperties.FieldMimeType;
import com.im.df.api.util.ExtraDFItemProperties;
import com.im.ijc.cf.api.CFClassifier;
import com.im.ijc.core.api.renderers.IJCWidgetTableCellRenderer;
import com.im.ijc.core.api.renderers.IJCWidgetTextRenderer;
import com.im.ijc.core.api.renderers.RendererFactory;
import com.im.ijc.df.api.friend.extraproperties.FieldMimeTypeProperty;

public class MultiLineTextRendererFactory extends DefaultMatrixTextTableRendererImpl
{
    @Override
    public int getSuitabilityFor(DFField field, RendererFactory.RendererType type)
    {
        // The property may be absent, giving null; the equals checks below compare from the
        // constant side, so a null MIME type simply fails them.
        String mimeType = ExtraDFItemProperties.getExtraProperty(field, FieldMimeTypeProperty.class);
        if (isTypeSupported(type) && 
           (FieldMimeTypeProperty.getSupportedStructureMimeTypes().contains(mimeType) ||
            FieldMimeType.HTML.toString().equals(mimeType) ||
            FieldMimeType.RTF.toString().equals(mimeType))) 
        {
            // For example, an HTML field of a supported renderer type scores 89 here whatever its
            // data type capability.
            return 89;
        } 
        else
        {
            return super.getSuitabilityFor(field, type);
        }
    }    
    
    @Override
    protected int getSuitabilityFor(DFFieldDataTypeCapability cap, RendererFactory.RendererType type)
    {
        if (isTypeSupported(type))
        {
            if (cap instanceof DFFieldTextCapability)
            {
                return 90;
            }
            else
            {
                // For a supported type, a non-text capability still scores 10; an integer field,
                // for example, gets 10 here against 90 from IntegerRendererFactory.
                return 10;
            }
        }
        else
        {
            return 0;
        }
    }

    @Override
    public IJCWidgetTextRenderer createWidgetTextRenderer()
    {
        MultiLineTextRenderer r = new MultiLineTextRenderer();
        // Sets the same wrapped type as the constructor default; the table cell renderer below
        // relies on that default.
        r.setTextRendererType(com.chemaxon.ijc.form.api.renderers.MultiLineTextRenderer.TextRendererType.MULTILINE_WRAPPED);
        return r;
    }

    @Override
    public IJCWidgetTableCellRenderer createTableCellRenderer(DFField field)
    {
        return new MultiLineTextRenderer();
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
        return "multiLineTextRenderer";
    }
    
    private MultiLineTextRenderer create (Renderer formsModelRenderer, DFSchema schema, CFClassifier classifier) {
        // The cast throws ClassCastException unless a forms-model MultiLineTextRenderer or a
        // subtype of it is passed.
        com.chemaxon.ijc.form.api.renderers.MultiLineTextRenderer fmRenderer = (com.chemaxon.ijc.form.api.renderers.MultiLineTextRenderer) formsModelRenderer;
        MultiLineTextRenderer result = new MultiLineTextRenderer();
        setConditionalFormattingFromFormsModel(result, fmRenderer, schema, classifier);
        setMultiLineTextRendererFromFormsModel(result, fmRenderer);
        // The forms-model alignment enum is converted to an int alignment here. This call comes
        // after setMultiLineTextRendererFromFormsModel, so its value is the one kept if that
        // helper also sets alignment.
        result.setHorizontalAlignment(TextAlignmentUtils.getHorizontalAlignment(fmRenderer.getHorizontalAlignmentEnumOfMultiLineTextRenderer()));
        result.setTextRendererType(fmRenderer.getTextRendererType());
        return result;
    }            
}
