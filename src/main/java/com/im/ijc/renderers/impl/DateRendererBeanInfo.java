/*
 * Describes the properties a DateRenderer shows for editing: its date format pattern, the standard
 * font, color and alignment properties, and the conditional formatting property shared with
 * IntegerRendererBeanInfo.
 */
package com.im.ijc.renderers.impl;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.util.List;

public class DateRendererBeanInfo extends CommonRendererSettingsBeanInfo {

    public DateRendererBeanInfo() {
        super(DateRenderer.class, "TIT_DateRenderer");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void addPropertyDescriptors(List<PropertyDescriptor> list) throws IntrospectionException {
        // dateFormatString is read through getDateFormatString, so a default pattern shows as its
        // localized label.
        list.add(createLocalizedProperty("dateFormatString", DateRenderer.class, false));
        list.add(createStandardProperty(StandardProps.FONT));
        list.add(createStandardProperty(StandardProps.FOREGROUND));
        list.add(createStandardProperty(StandardProps.BACKGROUND));
        list.add(createStandardProperty(StandardProps.HORIZONTAL_ALIGNMENT));
        list.add(createStandardProperty(StandardProps.VERTICAL_ALIGNMENT));
        list.add(IntegerRendererBeanInfo.createConditionalFormattingProperty(DateRenderer.class));
    }
}
