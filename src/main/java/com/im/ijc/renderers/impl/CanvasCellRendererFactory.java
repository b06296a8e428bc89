/*
 * Offers a canvas-based table cell renderer for fields that a CanvasCellHandler can draw, chosen
 * by the field's class or by its MIME type. getSuitabilityFor scores a field only for table cells,
 * and only when the visualization license is present. createTableCellRenderer then builds the
 * renderer, either from stored forms-model settings or around the handler found by the same
 * class-then-MIME lookup. Widget and widget text renderers are not provided, and their factory
 * methods throw UnsupportedOperationException.
 */
package com.im.ijc.renderers.impl;

import com.im.df.api.ddl.DFField;
import com.im.df.api.ddl.DFSchema;
import com.im.df.api.friend.commons.IJCLicenses;
import com.im.df.api.util.DIFUtilities;
import com.im.ijc.cf.api.CFClassifier;
import com.im.ijc.core.api.canvas.CanvasCellHandler;
import com.im.ijc.core.api.renderers.IJCWidgetRenderer;
import com.im.ijc.core.api.renderers.IJCWidgetTableCellRenderer;
import com.im.ijc.core.api.renderers.IJCWidgetTextRenderer;
import com.im.ijc.core.api.renderers.RendererFactory;

public class CanvasCellRendererFactory implements RendererFactory {

    /**
     * Read once when the class loads, so a license change later in the session does not alter the
     * scores.
     */
    private static final boolean HAS_VISUALIZATION_LICENSE = IJCLicenses.hasVisualizationLicense();

    @Override
    public String getRendererTypeId() {
        return "canvasCellRenderer";
    }

    @Override
    public int getSuitabilityFor(DFField field, RendererFactory.RendererType type) {
        if (!type.equals(RendererFactory.RendererType.TableCell)) {
            return 0;
        }

        if (!HAS_VISUALIZATION_LICENSE) {
            // We don't have the visualization license
            return 0;
        }

        // check if a handler is responsible for this class
        CanvasCellHandler handler = CanvasCellRenderer.findHandlerByFieldClass(field.getFieldClass());
        if (handler != null) {
            return 80;
        }

        // check if a handler is responsible for this mime type
        String mimeType = DIFUtilities.findMimeType(field);
        handler = CanvasCellRenderer.findHandlerByMimeType(mimeType);
        if (handler != null) {
            return 100;
        }
        // A licensed table cell with no handler still scores 5 rather than 0, and the renderer
        // made for it then uses the no-argument constructor.
        return 5;
    }

    @Override
    public IJCWidgetTableCellRenderer createTableCellRenderer(com.chemaxon.ijc.form.api.renderers.Renderer formsModelRenderer, DFSchema schema, CFClassifier classifier) {
        // Throws ClassCastException unless formsModelRenderer is the forms-model CanvasCellRenderer.
        com.chemaxon.ijc.form.api.renderers.CanvasCellRenderer settings = (com.chemaxon.ijc.form.api.renderers.CanvasCellRenderer) formsModelRenderer;
        return new CanvasCellRenderer(settings.getConfig(), settings.getEventHandler());
    }

    @Override
    public IJCWidgetTableCellRenderer createTableCellRenderer(DFField field) {
        // Uses the same class-then-MIME order as getSuitabilityFor, so the handler chosen here is
        // the one that earned the score.
        CanvasCellHandler handler = findHandler(field);
        return handler != null ? new CanvasCellRenderer(handler) : new CanvasCellRenderer();
    }

    private static CanvasCellHandler findHandler(DFField field) {
        CanvasCellHandler handler = CanvasCellRenderer.findHandlerByFieldClass(field.getFieldClass());
        if (handler != null) {
            return handler;
        }

        // check if a handler is responsible for this mime type
        String mimeType = DIFUtilities.findMimeType(field);
        handler = CanvasCellRenderer.findHandlerByMimeType(mimeType);
        if (handler != null) {
            return handler;
        }

        return null;
    }
    
    @Override
    public IJCWidgetRenderer createWidgetRenderer(com.chemaxon.ijc.form.api.renderers.Renderer formsModelRenderer, DFSchema schema, CFClassifier classifier) {
        // Delegates to the no-argument overload, which always throws.
        return createWidgetRenderer();
    }

    @Override
    public IJCWidgetRenderer createWidgetRenderer() {
        throw new UnsupportedOperationException("Not supported");
    }

    @Override
    public IJCWidgetTextRenderer createWidgetTextRenderer(com.chemaxon.ijc.form.api.renderers.Renderer formsModelRenderer, DFSchema schema, CFClassifier classifier) {
        return createWidgetTextRenderer();
    }

    @Override
    public IJCWidgetTextRenderer createWidgetTextRenderer() {
        throw new UnsupportedOperationException("Not supported");
    }

}
