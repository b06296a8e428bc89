/*
 * Supplies structure renderers for table cells and widgets. A field scores 90 when its MIME-type
 * extra property is one of the supported structure MIME types and the renderer type is handled;
 * otherwise the base factory decides. When scoring by capability, structure fields get 90 and text
 * fields get 80. The forms-model path copies every setting onto a new StructureRenderer. Along the
 * way it converts the background colour, looks the field up in the schema and maps the R-group
 * mode name to an enum.
 */
package com.im.ijc.renderers.impl;

import com.chemaxon.ijc.form.api.renderers.Renderer;
import com.google.common.base.Optional;
import com.im.commons.ui.Colors;
import com.im.df.api.capabilities.DFFieldDataTypeCapability;
import com.im.df.api.capabilities.DFFieldStructureCapability;
import com.im.df.api.capabilities.DFFieldTextCapability;
import com.im.df.api.ddl.DFField;
import com.im.df.api.ddl.DFSchema;
import com.im.df.api.friend.commons.DFFieldsUtils;
import com.im.df.api.util.ExtraDFItemProperties;
import com.im.ijc.cf.api.CFClassifier;
import com.im.ijc.core.api.actions.ShowRGroupAction;
import com.im.ijc.core.api.renderers.IJCWidgetRenderer;
import com.im.ijc.core.api.renderers.IJCWidgetTableCellRenderer;
import com.im.ijc.core.api.renderers.RendererFactory;
import com.im.ijc.df.api.friend.extraproperties.FieldMimeTypeProperty;

public class StructureRendererFactory extends DefaultRendererFactoryImpl {

    public StructureRendererFactory() {
    }

    @Override
    public int getSuitabilityFor(DFField field, RendererFactory.RendererType type) {
        // The conditional operator binds looser than &&, so 90 requires both the MIME match and a
        // supported type. Failing either one defers to super.
        String mimeType = ExtraDFItemProperties.getExtraProperty(field, FieldMimeTypeProperty.class);
        return (FieldMimeTypeProperty.getSupportedStructureMimeTypes().contains(mimeType))
                && isTypeSupported(type) ? 90 : super.getSuitabilityFor(field, type);
    }
    
    @Override
    protected boolean isTypeSupported(RendererFactory.RendererType type) {
        // Unlike the RTF factory, this handles Widget rather than WidgetText.
        return type == RendererFactory.RendererType.TableCell || type == RendererFactory.RendererType.Widget;
    }

    @Override
    protected int getSuitabilityFor(DFFieldDataTypeCapability cap, RendererFactory.RendererType type) {
        if (!isTypeSupported(type)) {
            return 0;
        }
        // Structure capability is checked first, so a capability that is both kinds scores 90, not
        // 80.
        if (cap instanceof DFFieldStructureCapability) {
            return 90;
        } else if (cap instanceof DFFieldTextCapability) {
            return 80;
        }
        return 0;
    }

    @Override
    public IJCWidgetRenderer createWidgetRenderer() {
        return new StructureRenderer();
    }

    @Override
    public IJCWidgetTableCellRenderer createTableCellRenderer(DFField field) {
        return new StructureRenderer();
    }

    @Override
    public IJCWidgetRenderer createWidgetRenderer(Renderer formsModelRenderer, DFSchema schema, CFClassifier classifier) {
        // The classifier is not passed on, so no conditional formatting is set on these renderers.
        return create(formsModelRenderer, schema);
    }

    @Override
    public IJCWidgetTableCellRenderer createTableCellRenderer(Renderer formsModelRenderer, DFSchema schema, CFClassifier classifier) {
        return create(formsModelRenderer, schema);
    }

    public String getRendererTypeId() {
        return "structureRenderer";
    }

    private static StructureRenderer create(Renderer formsModelRenderer, DFSchema schema) {
        // The forms-model renderer must be the forms-model StructureRenderer; any other Renderer
        // makes this cast throw.
        com.chemaxon.ijc.form.api.renderers.StructureRenderer fmRenderer =
                (com.chemaxon.ijc.form.api.renderers.StructureRenderer) formsModelRenderer;
        StructureRenderer result = new StructureRenderer();
        result.setAbsoluteLabelVisible(fmRenderer.isAbsoluteLabelVisible());
        result.setAtomMappingVisible(fmRenderer.isAtomMappingVisible());
        result.setAtomNumbersVisible(fmRenderer.isAtomNumbersVisible());
        result.setAtomSize(fmRenderer.getAtomSize());
        // The forms-model colour is converted to an AWT Color before it is set.
        result.setBackground(Colors.toAwtColor(fmRenderer.getBackground()));
        result.setBallRadius(fmRenderer.getBallRadius());
        result.setBondLengthVisible(fmRenderer.isBondLengthVisible());
        result.setBondSpacing(fmRenderer.getBondSpacing());
        result.setChiralitySupport(fmRenderer.getChiralitySupport());
        result.setColorScheme(fmRenderer.getColorScheme());
        result.setColumnsCount(fmRenderer.getColumnsCount());
        result.setDisplay2D(fmRenderer.isDisplay2D());
        result.setDisplayStandardizedStrucuture(fmRenderer.isDisplayStandardizedStrucuture());
        result.setDownWedge(fmRenderer.getDownWedge());
        result.setEzVisible(fmRenderer.isEzVisible());
        // The field is set only if the forms-model field resolves in the given schema; otherwise
        // the new renderer's field is left unset here.
        Optional<DFField> dfFieldOpt = DFFieldsUtils.getDFField(fmRenderer.getCfField(), schema);
        if (dfFieldOpt.isPresent()) {
            result.setField(dfFieldOpt.get());
        }
        result.setGrinvVisible(fmRenderer.isGrinvVisible());
        result.setSgroupDataFormatted(fmRenderer.isSgroupDataFormatted());
        result.setImplicitH(fmRenderer.getImplicitH());
        result.setLonePairsVisible(fmRenderer.isLonePairsVisible());
        result.setMouseMode(fmRenderer.getMouseMode());
        result.setPreferredHeight(fmRenderer.getPreferredHeight());
        result.setRendering2D(fmRenderer.getRendering2D());
        result.setRendering3D(fmRenderer.getRendering3D());
        result.setRowsCount(fmRenderer.getRowsCount());
        // Enum.valueOf needs an exact constant name. An unknown string throws
        // IllegalArgumentException and a null throws NullPointerException, failing the whole
        // creation.
        result.setShowRGroups(ShowRGroupAction.ShowRGroup.valueOf(fmRenderer.getShowWhichRGroups()));
        result.setStickThickness(fmRenderer.getStickThickness());
        result.setWireThickness(fmRenderer.getWireThickness());
        return result;
    }
}
