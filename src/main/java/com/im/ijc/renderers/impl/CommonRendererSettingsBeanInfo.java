/*
 * Base bean info for renderer settings that looks up the bean's display name under the given key
 * in the bundle next to that class.
 */
package com.im.ijc.renderers.impl;

import com.im.commons.ui.beans.AbstractUIComponentBeanInfo;

import org.openide.util.NbBundle;

public abstract class CommonRendererSettingsBeanInfo extends AbstractUIComponentBeanInfo {

    protected CommonRendererSettingsBeanInfo(Class<?> clz, String beanDisplayNameBundleKey) {
        super((Class) clz, NbBundle.getMessage(clz, beanDisplayNameBundleKey));
    }
}
