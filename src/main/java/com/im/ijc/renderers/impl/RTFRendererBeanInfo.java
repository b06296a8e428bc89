/*
 * Gives RTFRenderer the same property list as MultiLineTextRendererBeanInfo: the type editor,
 * font, colors, document alignment, vertical alignment and conditional formatting. Vertical
 * alignment defaults to top. The type and conditional formatting descriptors are created against
 * MultiLineTextRenderer, whose getters and setters RTFRenderer inherits.
 */
package com.im.ijc.renderers.impl;

import com.im.commons.ui.beans.AbstractUIComponentBeanInfo;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.util.List;

import javax.swing.SwingConstants;

public class RTFRendererBeanInfo extends CommonRendererSettingsBeanInfo {

    public RTFRendererBeanInfo() {
        super(RTFRenderer.class, "TIT_RTFRenderer");
    }

    protected void addPropertyDescriptors(List<PropertyDescriptor> list) throws IntrospectionException {
        PropertyDescriptor d = createLocalizedProperty(MultiLineTextRenderer.PROP_TEXT_RENDERER_TYPE, MultiLineTextRenderer.class, false);
        // This editor shows the inherited type enum by its localized names.
        d.setPropertyEditorClass(MultiLineTextRenderer.TextRendererTypeValueEditor.class);
        list.add(d);
        
        list.add(createStandardProperty(AbstractUIComponentBeanInfo.StandardProps.FONT));
        list.add(createStandardProperty(AbstractUIComponentBeanInfo.StandardProps.FOREGROUND));
        list.add(createStandardProperty(AbstractUIComponentBeanInfo.StandardProps.BACKGROUND));
        // Document alignment works on the StyleConstants value that RTFRenderer inherits from the
        // multi-line renderer.
        list.add(createStandardProperty(AbstractUIComponentBeanInfo.StandardProps.DOCUMENT_ALIGNMENT));
        PropertyDescriptor vAlignProperty = createStandardProperty(AbstractUIComponentBeanInfo.StandardProps.VERTICAL_ALIGNMENT);
        // The TOP default matches the vertical alignment set by the inherited constructor.
        vAlignProperty.setValue("defaultValue", SwingConstants.TOP); //NOI18N
        list.add(vAlignProperty);
        list.add(IntegerRendererBeanInfo.createConditionalFormattingProperty(MultiLineTextRenderer.class));
    }
    
}
