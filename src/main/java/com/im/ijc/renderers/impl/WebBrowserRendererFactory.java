/*
 * Scores how well WebBrowserRenderer fits a field and creates its instances for table cells and
 * widgets. A field whose MIME type is in the fixed list scores 90 at once, and other fields fall
 * back to the superclass's scoring. The capability overload gives binary or URL fields 90. Any
 * renderer type other than table cell or widget scores 0. A renderer built from a forms model
 * takes only its autoScale setting.
 */
package com.im.ijc.renderers.impl;

import com.chemaxon.ijc.form.api.renderers.Renderer;
import com.im.df.api.capabilities.DFFieldBinaryCapability;
import com.im.df.api.capabilities.DFFieldDataTypeCapability;
import com.im.df.api.capabilities.DFFieldURLCapability;
import com.im.df.api.ddl.DFField;
import com.im.df.api.ddl.DFSchema;
import com.im.df.api.util.DIFUtilities;
import com.im.ijc.cf.api.CFClassifier;
import com.im.ijc.core.api.renderers.IJCWidgetRenderer;
import com.im.ijc.core.api.renderers.IJCWidgetTableCellRenderer;
import com.im.ijc.core.api.renderers.RendererFactory;

import java.util.Arrays;

/**
 * Renderer factory creating web browser widgets.
 *
 */
public class WebBrowserRendererFactory extends DefaultRendererFactoryImpl {

	/**
	 * Matched by exact, case-sensitive equality, so a type such as "image/jpg" or "IMAGE/PNG" is
	 * not in the list and falls through to the superclass.
	 */
	private static final String[] SUPPORTED_MIME_TYPES = new String[]{
		"text/html",
		"text/xhtml",
		"text/html.xhtml",
		"x-eps",
		"image/bmp",
		"image/tiff",
		"image/gif",
		"image/png",
		"image/jpeg",
		"image"
	};

	@Override
	protected boolean isTypeSupported(RendererFactory.RendererType type) {
		// Only table cells and widgets are served; every other type scores 0 in both suitability
		// methods.
		return (type == RendererFactory.RendererType.TableCell
				|| type == RendererFactory.RendererType.Widget);
	}

	@Override
	protected int getSuitabilityFor(DFFieldDataTypeCapability cap,
			RendererFactory.RendererType type) {
		// For example, a binary capability with Widget scores 90, while the same capability with
		// any unsupported type scores 0.
		boolean supported = isTypeSupported(type)
				&& ((cap instanceof DFFieldBinaryCapability)
				|| (cap instanceof DFFieldURLCapability));
		return (supported) ? 90 : 0;
	}

	@Override
	public int getSuitabilityFor(DFField field, RendererFactory.RendererType type) {
		if (!isTypeSupported(type)) {
			return 0;
		}

		String mime = DIFUtilities.findMimeType(field);
		// The list has no null entry, so a field without a MIME type falls through to the
		// superclass.
		if (Arrays.asList(SUPPORTED_MIME_TYPES).contains(mime)) {
			return 90;
		}
		return super.getSuitabilityFor(field, type);
	}

	@Override
	public IJCWidgetTableCellRenderer createTableCellRenderer(DFField field) {
		// The field argument is not used, so setField must be called before the renderer can draw
		// anything.
		return new WebBrowserRenderer();
	}

	@Override
	public IJCWidgetRenderer createWidgetRenderer() {
		return new WebBrowserRenderer();
	}

	@Override
	public IJCWidgetTableCellRenderer createTableCellRenderer(Renderer formsModelRenderer,
			DFSchema schema,
			CFClassifier classifier) {
		return create(formsModelRenderer);
	}

	@Override
	public IJCWidgetRenderer createWidgetRenderer(Renderer formsModelRenderer,
			DFSchema schema,
			CFClassifier classifier) {
		return create(formsModelRenderer);
	}
	
        @Override
	public String getRendererTypeId() {
		return "webBrowserRenderer";
	}
        
	private WebBrowserRenderer create(Renderer formsModelRenderer) {
		// The cast throws ClassCastException if any other forms-model renderer type is passed in.
		com.chemaxon.ijc.form.api.renderers.WebBrowserRenderer fmRenderer =
			(com.chemaxon.ijc.form.api.renderers.WebBrowserRenderer) formsModelRenderer;
		WebBrowserRenderer result = new WebBrowserRenderer();
		result.setAutoScale(fmRenderer.isAutoScale());
		return result;
	}
}
