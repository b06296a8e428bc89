package com.im.ijc.renderers.impl;

import com.im.commons.ui.beans.AbstractUIComponentBeanInfo;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.util.List;

import org.openide.util.NbBundle;

public class BooleanRendererBeanInfo extends AbstractUIComponentBeanInfo {

    public BooleanRendererBeanInfo() {
        // The second argument is the title of this bean, looked up in the bundle by its key.
        super(BooleanRenderer.class, NbBundle.getMessage(BooleanRenderer.class, "TIT_BooleanRenderer"));
    }

    @Override
    protected void addPropertyDescriptors(List<PropertyDescriptor> list) throws IntrospectionException {
    }
}
