/*
 * Supplies rich-text renderers for table cells and widget text, claiming fields whose MIME type is
 * exactly "text/rtf" with a suitability of 95 and otherwise falling back to the base factory's
 * answer. Renderers come from two paths. The no-argument paths build a default RTFRenderer. The
 * forms-model paths go through create(), which copies conditional formatting, multi-line text
 * settings, horizontal alignment and text renderer type from a forms-model RtfRenderer.
 */
package com.im.ijc.renderers.impl;

import com.chemaxon.ijc.form.api.renderers.Renderer;
import com.chemaxon.ijc.form.api.renderers.RtfRenderer;
import com.chemaxon.ijc.form.api.util.TextAlignmentUtils;
import com.im.df.api.capabilities.DFFieldDataTypeCapability;
import com.im.df.api.capabilities.DFFieldMimeTypeCapability;
import com.im.df.api.ddl.DFField;
import com.im.df.api.ddl.DFSchema;
import com.im.df.api.util.DIFUtilities;
import com.im.ijc.cf.api.CFClassifier;
import com.im.ijc.core.api.renderers.IJCWidgetTableCellRenderer;
import com.im.ijc.core.api.renderers.IJCWidgetTextRenderer;
import com.im.ijc.core.api.renderers.RendererFactory;

public class RTFRendererFactory extends DefaultRendererFactoryImpl {

	private static final String RTF_MIME_TYPE = "text/rtf";

	@Override
	protected boolean isTypeSupported(RendererFactory.RendererType type) {
		// Only these two renderer types are handled; for any other type, such as Widget, both
		// suitability methods report no RTF match.
		return(type == RendererFactory.RendererType.TableCell || type == RendererFactory.RendererType.WidgetText);
	}

	@Override
	protected int getSuitabilityFor(DFFieldDataTypeCapability cap, RendererFactory.RendererType type) {
		// Short-circuit order matters: the cast in the last clause runs only after the instanceof
		// check has passed.
		boolean supported = isTypeSupported(type)
				&& (cap instanceof DFFieldMimeTypeCapability)
				&& RTF_MIME_TYPE.equals(((DFFieldMimeTypeCapability)cap).getMimeType());
		return(supported? 95 : 0);
	}

	@Override
	public int getSuitabilityFor(DFField field, RendererFactory.RendererType type) {
		// A field with no MIME type or a different one falls through to the base factory rather
		// than scoring 0.
		if(type.equals(RendererFactory.RendererType.TableCell) || RendererFactory.RendererType.WidgetText.equals(type)) {
			String mime = DIFUtilities.findMimeType(field);
			if(RTF_MIME_TYPE.equals(mime)) {
				return 95;
			}
		}
		return super.getSuitabilityFor(field, type);
	}

	@Override
	public IJCWidgetTextRenderer createWidgetTextRenderer() {
		return new RTFRenderer();
	}

	@Override
	public IJCWidgetTableCellRenderer createTableCellRenderer(DFField field) {
		return new RTFRenderer();
	}

	@Override
	public IJCWidgetTextRenderer createWidgetTextRenderer(Renderer formsModelRenderer, DFSchema schema, CFClassifier classifier) {
		return create(formsModelRenderer, schema, classifier);
	}

	@Override
	public IJCWidgetTableCellRenderer createTableCellRenderer(Renderer formsModelRenderer, DFSchema schema, CFClassifier classifier) {
		return create(formsModelRenderer, schema, classifier);
	}

	public String getRendererTypeId() {
		return "RTFRenderer";
	}

	private RTFRenderer create(Renderer formsModelRenderer, DFSchema schema, CFClassifier classifier) {
		// The forms-model renderer must be an RtfRenderer; any other Renderer makes this cast
		// throw ClassCastException.
		RtfRenderer fmRenderer = (RtfRenderer)formsModelRenderer;
		RTFRenderer result = new RTFRenderer();
		// The two inherited helpers copy the shared settings. Alignment is then converted from the
		// forms-model enum through TextAlignmentUtils before it is applied.
		setConditionalFormattingFromFormsModel(result, fmRenderer, schema, classifier);
		setMultiLineTextRendererFromFormsModel(result, fmRenderer);
		result.setHorizontalAlignment(TextAlignmentUtils.getHorizontalAlignment(fmRenderer.getHorizontalAlignmentEnumOfMultiLineTextRenderer()));
		result.setTextRendererType(fmRenderer.getTextRendererType());
		return result;
	}

}
