/*
 * Describes the bean properties of a text renderer: font, foreground, background, both alignments
 * and conditional formatting.
 */
package com.im.ijc.renderers.impl;

import com.im.commons.ui.beans.AbstractUIComponentBeanInfo;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.util.List;

public class TextRendererBeanInfo extends CommonRendererSettingsBeanInfo {

    public TextRendererBeanInfo() {
        super(TextRenderer.class, "TIT_TextRenderer");
    }

    /**
     * Used by subclass bean infos to give the same properties and title key to another renderer
     * class.
     */
    public TextRendererBeanInfo(Class<?> rendererClass) {
        super(rendererClass, "TIT_TextRenderer");
    }

    @Override
    protected void addPropertyDescriptors(List<PropertyDescriptor> list) throws IntrospectionException {
        list.add(createStandardProperty(AbstractUIComponentBeanInfo.StandardProps.FONT));
        list.add(createStandardProperty(AbstractUIComponentBeanInfo.StandardProps.FOREGROUND));
        list.add(createStandardProperty(AbstractUIComponentBeanInfo.StandardProps.BACKGROUND));
        list.add(createStandardProperty(AbstractUIComponentBeanInfo.StandardProps.HORIZONTAL_ALIGNMENT));
        list.add(createStandardProperty(AbstractUIComponentBeanInfo.StandardProps.VERTICAL_ALIGNMENT));
        // The conditional formatting descriptor is built for TextRenderer.class whatever class the
        // constructor received.
        list.add(IntegerRendererBeanInfo.createConditionalFormattingProperty(TextRenderer.class));
    }
}
