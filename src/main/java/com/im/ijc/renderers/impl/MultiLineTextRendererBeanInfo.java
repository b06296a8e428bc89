/*
 * Lists MultiLineTextRenderer's property-sheet properties: the renderer type with its localized
 * enum editor, font, colors, document alignment, vertical alignment and conditional formatting.
 * Vertical alignment defaults to top. Document alignment takes the place of plain horizontal
 * alignment. The conditional formatting descriptor comes from the shared helper in
 * IntegerRendererBeanInfo.
 */
package com.im.ijc.renderers.impl;

import com.im.commons.ui.beans.AbstractUIComponentBeanInfo;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.util.List;

import javax.swing.SwingConstants;

public class MultiLineTextRendererBeanInfo extends CommonRendererSettingsBeanInfo {

    public MultiLineTextRendererBeanInfo() {
        super(MultiLineTextRenderer.class, "TIT_MultiLineTextRenderer");
    }

    protected void addPropertyDescriptors(List<PropertyDescriptor> list) throws IntrospectionException {
        PropertyDescriptor d = createLocalizedProperty(MultiLineTextRenderer.PROP_TEXT_RENDERER_TYPE, MultiLineTextRenderer.class, false);
        // Without this editor the enum would not be shown by its localized display names.
        d.setPropertyEditorClass(MultiLineTextRenderer.TextRendererTypeValueEditor.class);
        list.add(d);
        
        list.add(createStandardProperty(AbstractUIComponentBeanInfo.StandardProps.FONT));
        list.add(createStandardProperty(AbstractUIComponentBeanInfo.StandardProps.FOREGROUND));
        list.add(createStandardProperty(AbstractUIComponentBeanInfo.StandardProps.BACKGROUND));
        // Document alignment is used instead of horizontal alignment, matching the renderer's
        // getter/setter pair that works on StyleConstants values.
        list.add(createStandardProperty(AbstractUIComponentBeanInfo.StandardProps.DOCUMENT_ALIGNMENT));
        PropertyDescriptor vAlignProperty = createStandardProperty(AbstractUIComponentBeanInfo.StandardProps.VERTICAL_ALIGNMENT);
        // The TOP default matches the vertical alignment the renderer's constructor sets.
        vAlignProperty.setValue("defaultValue", SwingConstants.TOP); //NOI18N
        list.add(vAlignProperty);
        list.add(IntegerRendererBeanInfo.createConditionalFormattingProperty(MultiLineTextRenderer.class));
    }
    
}
