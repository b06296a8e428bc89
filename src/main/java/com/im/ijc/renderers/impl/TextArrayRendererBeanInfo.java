/*
 * Bean info for TextArrayRenderer under the TIT_TextArrayRenderer title key;
 * addPropertyDescriptors contributes no property descriptors.
 */
package com.im.ijc.renderers.impl;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.util.List;

public class TextArrayRendererBeanInfo extends CommonRendererSettingsBeanInfo {

    public TextArrayRendererBeanInfo() {
        super(TextArrayRenderer.class, "TIT_TextArrayRenderer");
    }

    @Override
    protected void addPropertyDescriptors(List<PropertyDescriptor> list) throws IntrospectionException {
    }
}
