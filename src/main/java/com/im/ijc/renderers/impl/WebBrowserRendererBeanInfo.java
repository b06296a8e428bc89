/*
 * Describes WebBrowserRenderer's settings for a bean property sheet: the superclass is given the
 * renderer class and a title key, and this class adds the single autoScale property.
 */
package com.im.ijc.renderers.impl;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.util.List;

import org.openide.util.NbBundle;

@SuppressWarnings({"rawtypes", "unchecked"})
public class WebBrowserRendererBeanInfo extends CommonRendererSettingsBeanInfo {

	public WebBrowserRendererBeanInfo() {
		super(WebBrowserRenderer.class, "TIT_WebBrowserRenderer");
	}

	@Override
	protected void addPropertyDescriptors(List<PropertyDescriptor> list) throws IntrospectionException {
		// The accessor names are passed explicitly, so they must match getAutoScale and
		// setAutoScale on WebBrowserRenderer.
		PropertyDescriptor pd = new PropertyDescriptor("autoScale", WebBrowserRenderer.class, "getAutoScale", "setAutoScale");
		pd.setDisplayName(NbBundle.getMessage(WebBrowserRendererBeanInfo.class, "NAME_AutoScale"));
		pd.setShortDescription(NbBundle.getMessage(WebBrowserRendererBeanInfo.class, "HINT_AutoScale"));
		list.add(pd);
	}
}
