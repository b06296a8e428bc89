// Stand-in for the host application's renderer API: only what this module calls.
package com.im.ijc.core.api.renderers;

import com.chemaxon.ijc.form.api.renderers.Renderer;
import com.im.df.api.ddl.DFField;
import com.im.df.api.ddl.DFSchema;
import com.im.ijc.cf.api.CFClassifier;

/**
 * A factory of renderers for one kind of data. The host finds all factories in the default lookup,
 * asks each for its suitability for a field and a renderer type, and uses the best one.
 */
public interface RendererFactory {

    /** The places a renderer can be used in. */
    enum RendererType {
        TableCell, Widget, WidgetText, MolMatrix
    }

    /** A stable id of the renderer kind this factory makes. */
    String getRendererTypeId();

    /** How well this factory suits the field for the given renderer type; 0 means not at all. */
    int getSuitabilityFor(DFField field, RendererType type);

    IJCWidgetTableCellRenderer createTableCellRenderer(DFField field);

    IJCWidgetTableCellRenderer createTableCellRenderer(Renderer formsModelRenderer, DFSchema schema, CFClassifier classifier);

    IJCWidgetRenderer createWidgetRenderer();

    IJCWidgetRenderer createWidgetRenderer(Renderer formsModelRenderer, DFSchema schema, CFClassifier classifier);

    IJCWidgetTextRenderer createWidgetTextRenderer();

    IJCWidgetTextRenderer createWidgetTextRenderer(Renderer formsModelRenderer, DFSchema schema, CFClassifier classifier);
}
