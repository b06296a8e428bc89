package com.im.ijc.renderers.impl;

import com.im.commons.ui.beans.AbstractUIComponentBeanInfo;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.util.List;

public class BooleanRendererBeanInfo extends AbstractUIComponentBeanInfo {

    public BooleanRendererBeanInfo() {
        // The second argument is the title key of this bean.
        super(BooleanRenderer.class, "TIT_BooleanRenderer");
    }

    @Override
    protected void addPropertyDescriptors(List<PropertyDescriptor> list) throws IntrospectionException {
    }
}
