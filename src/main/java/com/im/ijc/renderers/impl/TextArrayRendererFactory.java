/*
 * Offers TextArrayRenderer for table cells and widgets of text-array fields. Suitability is 90
 * when the type is TableCell or Widget and the capability is a DFFieldTextArrayCapability,
 * otherwise 0. Every create method returns a new TextArrayRenderer and ignores the forms model,
 * schema and classifier it is given.
 */
package com.im.ijc.renderers.impl;

import com.chemaxon.ijc.form.api.renderers.Renderer;
import com.im.df.api.capabilities.DFFieldDataTypeCapability;
import com.im.df.api.capabilities.DFFieldTextArrayCapability;
import com.im.df.api.ddl.DFField;
import com.im.df.api.ddl.DFSchema;
import com.im.ijc.cf.api.CFClassifier;
import com.im.ijc.core.api.renderers.IJCWidgetRenderer;
import com.im.ijc.core.api.renderers.IJCWidgetTableCellRenderer;
import com.im.ijc.core.api.renderers.RendererFactory;

public class TextArrayRendererFactory extends DefaultRendererFactoryImpl {

	@Override
	protected boolean isTypeSupported(RendererFactory.RendererType type) {
		return type == RendererFactory.RendererType.TableCell || type == RendererFactory.RendererType.Widget;
	}

	@Override
	protected int getSuitabilityFor(DFFieldDataTypeCapability cap, RendererFactory.RendererType type) {
		// Example: a text-array field as a TableCell scores 90, while the same field as any type
		// other than TableCell or Widget scores 0.
		return isTypeSupported(type) && cap instanceof DFFieldTextArrayCapability ? 90 : 0;
	}

	@Override
	public IJCWidgetRenderer createWidgetRenderer() {
		return new TextArrayRenderer();
	}

	@Override
	public IJCWidgetTableCellRenderer createTableCellRenderer(DFField field) {
		return new TextArrayRenderer();
	}

	@Override
	public IJCWidgetRenderer createWidgetRenderer(Renderer formsModelRenderer, DFSchema schema,
			CFClassifier classifier) {
		return new TextArrayRenderer();
	}

	@Override
	public IJCWidgetTableCellRenderer createTableCellRenderer(Renderer formsModelRenderer, DFSchema schema,
			CFClassifier classifier) {
		return new TextArrayRenderer();
	}
	
	@Override
	public String getRendererTypeId() {
		return "textArrayRenderer";
	}
}
