/*
 * Scores how well the plain text renderer fits a field and renderer type, and creates TextRenderer
 * instances, restoring their settings from a forms model when one is given. A field whose mime
 * type is a supported structure type is scored first, and any other field falls back to the
 * superclass scoring.
 */
package com.im.ijc.renderers.impl;

import com.chemaxon.ijc.form.api.renderers.Renderer;
import com.im.df.api.capabilities.DFFieldDataTypeCapability;
import com.im.df.api.capabilities.DFFieldStructureCapability;
import com.im.df.api.capabilities.DFFieldTextCapability;
import com.im.df.api.ddl.DFField;
import com.im.df.api.ddl.DFSchema;
import com.im.df.api.util.ExtraDFItemProperties;
import com.im.ijc.cf.api.CFClassifier;
import com.im.ijc.core.api.renderers.IJCWidgetTableCellRenderer;
import com.im.ijc.core.api.renderers.IJCWidgetTextRenderer;
import com.im.ijc.core.api.renderers.RendererFactory;
import com.im.ijc.df.api.friend.extraproperties.FieldMimeTypeProperty;

import java.util.EnumSet;

import javax.swing.SwingConstants;

public class TextRendererFactory extends DefaultMatrixTextTableRendererImpl {

	@Override
	public int getSuitabilityFor(DFField field, RendererFactory.RendererType type) {
		String mimeType = ExtraDFItemProperties.getExtraProperty(field, FieldMimeTypeProperty.class);
		if (FieldMimeTypeProperty.getSupportedStructureMimeTypes().contains(mimeType) && isTypeSupported(type)) {
			// Example: a field with a supported structure mime type scores 89 as a TableCell and
			// 90 for any other supported type.
			return type == RendererFactory.RendererType.TableCell ? 89 : 90;
		}
		return super.getSuitabilityFor(field, type);
	}

	@Override
	protected int getSuitabilityFor(DFFieldDataTypeCapability cap, RendererFactory.RendererType type) {
		if (!isTypeSupported(type)) {
			return 0;
		}
		// A structure capability scores 90 only for MolMatrix and WidgetText; for other supported
		// types it falls through, reaching 85 if it is also a text capability and 10 otherwise.
		if (cap instanceof DFFieldStructureCapability && EnumSet
				.of(RendererFactory.RendererType.MolMatrix, RendererFactory.RendererType.WidgetText).contains(type)) {
			return 90;
		}
		if (cap instanceof DFFieldTextCapability) {
			return 85;
		}
		return 10;
	}

	@Override
	public IJCWidgetTextRenderer createWidgetTextRenderer() {
		// Widget text is top-aligned, unlike the vertically centered default of the no-argument
		// constructors.
		return new TextRendererForWidget(SwingConstants.LEFT, SwingConstants.TOP);
	}

	@Override
	public IJCWidgetTableCellRenderer createTableCellRenderer(DFField field) {
		return new TextRenderer();
	}

	@Override
	public IJCWidgetTextRenderer createWidgetTextRenderer(Renderer formsModelRenderer, DFSchema schema,
			CFClassifier classifier) {
		return create(formsModelRenderer, schema, classifier);
	}

	@Override
	public IJCWidgetTableCellRenderer createTableCellRenderer(Renderer formsModelRenderer, DFSchema schema,
			CFClassifier classifier) {
		return create(formsModelRenderer, schema, classifier);
	}

	@Override
	public String getRendererTypeId() {
		return "textRenderer";
	}

	private TextRenderer create(Renderer formsModelRenderer, DFSchema schema, CFClassifier classifier) {
		// The cast throws ClassCastException if the forms model is not a TextRenderer; conditional
		// formatting is restored using the schema and classifier, then the text settings.
		com.chemaxon.ijc.form.api.renderers.TextRenderer fmRenderer = (com.chemaxon.ijc.form.api.renderers.TextRenderer) formsModelRenderer;
		TextRenderer result = new TextRenderer();
		setConditionalFormattingFromFormsModel(result, fmRenderer, schema, classifier);
		setTextRendererFromFormsModel(result, fmRenderer);
		return result;
	}

}
