/*
 * Describes the bean properties of StructureRenderer for property sheets. Each descriptor binds a
 * property name to explicitly named getter and setter methods. It also takes a localized display
 * name and hint from this class's resource bundle and, where given, a custom choice editor from
 * StructureRendererEditors. The base class is handed the renderer class and a title key, and
 * addPropertyDescriptors appends the descriptors in the order shown.
 */
package com.im.ijc.renderers.impl;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.PropertyEditor;
import java.util.List;

import org.openide.util.NbBundle;

public class StructureRendererBeanInfo extends CommonRendererSettingsBeanInfo {

    public StructureRendererBeanInfo() {
        super(StructureRenderer.class, "TIT_StructureRenderer");
    }
    
    /**
     * The PropertyDescriptor constructor throws IntrospectionException if the named getter or
     * setter does not exist on StructureRenderer with matching types. Renaming a renderer accessor
     * therefore breaks this bean info. A missing bundle key fails in NbBundle.getMessage. Passing
     * a null editor class leaves the default editor for the property type in place.
     */
    private static PropertyDescriptor newPD(String propertyName, String getter
            , String setter, String displayNameKey, String hintKey
            , Class<? extends PropertyEditor> propertyEditorClass) throws IntrospectionException {
        PropertyDescriptor pd = new PropertyDescriptor(propertyName
                , StructureRenderer.class, getter, setter);
        pd.setDisplayName(NbBundle.getMessage(StructureRendererBeanInfo.class, displayNameKey));
        pd.setShortDescription(NbBundle.getMessage(StructureRendererBeanInfo.class, hintKey));
        if(pd != null) {
            pd.setPropertyEditorClass(propertyEditorClass);
        }
        return pd;
    }

    protected void addPropertyDescriptors(List<PropertyDescriptor> list) throws IntrospectionException {
        // Entries are added in a fixed order, and list order is the order in which descriptors are
        // handed back.
        list.add(newPD("atomMappingVisible", 
                "isAtomMappingVisible", "setAtomMappingVisible", "DISPLAY_NAME_atomMapping", "SHORT_DESCRIPTION_atomMapping", null));
        list.add(newPD("atomNumbersVisible", 
                "isAtomNumbersVisible", "setAtomNumbersVisible", "DISPLAY_NAME_atomNumbers", "SHORT_DESCRIPTION_atomNumbers", null));
        list.add(newPD("atomSize", 
                "getAtomSize", "setAtomSize", "DISPLAY_NAME_atomSize", "SHORT_DESCRIPTION_atomSize", null));
        list.add(newPD("background", 
                "getBackground", "setBackground", "DISPLAY_NAME_background", "SHORT_DESCRIPTION_background", null));
        list.add(newPD("ballRadius", 
                "getBallRadius", "setBallRadius", "DISPLAY_NAME_ballRadius", "SHORT_DESCRIPTION_ballRadius", null));
        list.add(newPD("bondLengthVisible", 
                "isBondLengthVisible", "setBondLengthVisible", "DISPLAY_NAME_bondLengthVisible", "SHORT_DESCRIPTION_bondLengthVisible", null));
        list.add(newPD("bondSpacing", 
                "getBondSpacing", "setBondSpacing", "DISPLAY_NAME_bondSpacing", "SHORT_DESCRIPTION_bondSpacing", null));
        // Chirality support is an int property, so it uses the integer-keyed editor that shows
        // labels for stored values.
        list.add(newPD("chiralitySupport", 
                "getChiralitySupport", "setChiralitySupport", "DISPLAY_NAME_ChiralitySupport", "SHORT_DESCRIPTION_ChiralitySupport", StructureRendererEditors.ChiralitySupportEditor.class));
        list.add(newPD("absoluteLabelVisible", 
                "isAbsoluteLabelVisible", "setAbsoluteLabelVisible", "DISPLAY_NAME_absoluteLabelVisible", "SHORT_DESCRIPTION_absoluteLabelVisible", null));
        list.add(newPD("colorScheme", 
                "getColorScheme", "setColorScheme", "DISPLAY_NAME_ColorScheme", "SHORT_DESCRIPTION_ColorScheme", StructureRendererEditors.ColorSchemeEditor.class));
        // Only columnsCount is tagged with commonWidgetProperty=false; rowsCount below is added
        // without that attribute.
        PropertyDescriptor pd = newPD("columnsCount", "getColumnsCount", "setColumnsCount", "DISPLAY_NAME_COL_COUNT", "SHORT_DESC_COL_COUNT", null);
        pd.setValue("commonWidgetProperty", Boolean.FALSE);
        list.add(pd);
        list.add(newPD("display2D", 
                "isDisplay2D", "setDisplay2D", "DISPLAY_NAME_display2D", "SHORT_DESCRIPTION_display2D", null));
        // The property and accessor names are matched literally against StructureRenderer's
        // methods. The bundle keys are separate strings and are looked up only in the bundle.
        list.add(newPD("displayStandardizedStrucuture", 
                "isDisplayStandardizedStrucuture", "setDisplayStandardizedStrucuture", "DISPLAY_NAME_displayStandardizedStructure", "SHORT_DESCRIPTION_displayStandardizedStructure", null));
        list.add(newPD("downWedge", 
                "getDownWedge", "setDownWedge", "DISPLAY_NAME_downWedge", "SHORT_DESCRIPTION_downWedge", StructureRendererEditors.DownWedgeBondsEditor.class));        
        list.add(newPD("ezVisible", 
                "isEzVisible", "setEzVisible", "DISPLAY_NAME_ezLabels", "SHORT_DESCRIPTION_ezLabels", null));        
        list.add(newPD("grinvVisible", 
                "isGrinvVisible", "setGrinvVisible", "DISPLAY_NAME_grinvVisible", "SHORT_DESCRIPTION_grinvVisible", null));
        list.add(newPD("sgroupDataFormatted", 
                "isSgroupDataFormatted", "setSgroupDataFormatted", "DISPLAY_NAME_sgroupDataFormatted", "SHORT_DESCRIPTION_sgroupDataFormatted", null));
        list.add(newPD("implicitH", 
                "getImplicitH", "setImplicitH", "DISPLAY_NAME_implH", "SHORT_DESCRIPTION_implH", StructureRendererEditors.ImplHEditor.class));        
        list.add(newPD("lonePairsVisible", 
                "isLonePairsVisible", "setLonePairsVisible", "DISPLAY_NAME_loanPairs", "SHORT_DESCRIPTION_loanPairs", null));        
        list.add(newPD("preferredHeight", 
                "getPreferredHeight", "setPreferredHeight", "DISPLAY_NAME_preferredHeight", "SHORT_DESCRIPTION_preferredHeight", null));
        // Both rendering styles share one editor, so 2D and 3D offer the same four style tags.
        list.add(newPD("rendering2D", 
                "getRendering2D", "setRendering2D", "DISPLAY_NAME_Rendering_2D", "SHORT_DESCRIPTION_Rendering_2D", StructureRendererEditors.RenderingEditor.class));
        list.add(newPD("rendering3D", 
                "getRendering3D", "setRendering3D", "DISPLAY_NAME_Rendering_3D", "SHORT_DESCRIPTION_Rendering_3D", StructureRendererEditors.RenderingEditor.class));
        list.add(newPD("rowsCount", 
                "getRowsCount", "setRowsCount", "DISPLAY_NAME_ROW_COUNT", "SHORT_DESC_ROW_COUNT", null));
        list.add(newPD("stickThickness", 
                "getStickThickness", "setStickThickness", "DISPLAY_NAME_stickThickness", "SHORT_DESCRIPTION_stickThickness", null));
        list.add(newPD("wireThickness", 
                "getWireThickness", "setWireThickness", "DISPLAY_NAME_wireThickness", "SHORT_DESCRIPTION_wireThickness", null));
        // The mouse-mode editor lists "none" ahead of the library's mouse modes.
        list.add(newPD("mouseMode", 
                "getMouseMode", "setMouseMode", "DISPLAY_NAME_mouseMode", "SHORT_DESCRIPTION_mouseMode", StructureRendererEditors.MModes.class));
        // The property name differs from the accessor stem (getShowRGroups). This works because
        // the accessor names are given explicitly instead of being derived from the property name.
        PropertyDescriptor showRGroups = newPD("showWhichRGroups", 
                "getShowRGroups", "setShowRGroups", "DISPLAY_NAME_showRGroups", "SHORT_DESCRIPTION_showRGroups", null);
        // The descriptor stays in the list but is flagged hidden, so property sheets that honour
        // the flag leave it out.
        showRGroups.setHidden(true);
        list.add(showRGroups);
    }
}
