/*
 * Describes IntegerRenderer's properties for a bean property sheet: the grouping flag, the
 * standard font, color and alignment properties, and conditional formatting. The static helper
 * that builds the conditional formatting descriptor takes the renderer class as a parameter. The
 * multi-line and RTF bean infos in this package call it for their own renderers.
 */
package com.im.ijc.renderers.impl;

import com.im.commons.ui.beans.AbstractUIComponentBeanInfo;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.util.List;

import org.openide.util.NbBundle;

public class IntegerRendererBeanInfo extends CommonRendererSettingsBeanInfo
{
    public IntegerRendererBeanInfo() {
        super(IntegerRenderer.class, "TIT_IntegerRenderer"); // NOI18N
    }

    protected void addPropertyDescriptors ( List<PropertyDescriptor> list ) throws IntrospectionException {
        list.add (createLocalizedProperty(IntegerRenderer.PROP_GROUPING_USED, IntegerRenderer.class, false, false, true));
        
        list.add (createStandardProperty(AbstractUIComponentBeanInfo.StandardProps.FONT));
        list.add(createStandardProperty(AbstractUIComponentBeanInfo.StandardProps.FOREGROUND));
        list.add(createStandardProperty(AbstractUIComponentBeanInfo.StandardProps.BACKGROUND));
        list.add(createStandardProperty(AbstractUIComponentBeanInfo.StandardProps.HORIZONTAL_ALIGNMENT));
        list.add(createStandardProperty(AbstractUIComponentBeanInfo.StandardProps.VERTICAL_ALIGNMENT));
        list.add(createConditionalFormattingProperty(IntegerRenderer.class));
    }    

    /**
     * Creates conditional formatting propertyDescriptor. 
     * 
     * @return conditional formatting propertyDescriptor.
     */
    static PropertyDescriptor createConditionalFormattingProperty(Class<?> rendererClass) throws IntrospectionException {
        // The getter and setter are named explicitly, and PropertyDescriptor throws
        // IntrospectionException if rendererClass lacks getConditionalFormatting or
        // setConditionalFormatting.
        PropertyDescriptor pd = new PropertyDescriptor("conditionalFormatting", rendererClass, "getConditionalFormatting", "setConditionalFormatting"); // NOI18N

        // The display name and hint are looked up relative to IntegerRendererBeanInfo even when
        // rendererClass differs, so every renderer that uses this helper shows the same texts.
        pd.setDisplayName(NbBundle.getMessage(IntegerRendererBeanInfo.class, "NAME_ConditionalFormatting"));//NOI18N
        pd.setShortDescription(NbBundle.getMessage(IntegerRendererBeanInfo.class, "HINT_ConditionalFormatting"));//NOI18N
        
        // Editing goes through ConditionalFormattingPropertyEditor rather than a default editor
        // for the property type.
        pd.setPropertyEditorClass(ConditionalFormattingPropertyEditor.class); 
        
        return pd;
    }
}
