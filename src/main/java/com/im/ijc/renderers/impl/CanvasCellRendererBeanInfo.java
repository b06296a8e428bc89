/*
 * Describes CanvasCellRenderer for bean introspection: the base class gets the renderer class and
 * its title key, and this class adds localized config and eventHandler properties.
 */
package com.im.ijc.renderers.impl;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.util.List;

public class CanvasCellRendererBeanInfo extends CommonRendererSettingsBeanInfo
{

   public CanvasCellRendererBeanInfo()
   {
      super(CanvasCellRenderer.class, "TIT_CanvasCellRenderer");
   }   
   
   @Override
   protected void addPropertyDescriptors(List<PropertyDescriptor> list) throws IntrospectionException
   {
      list.add(createLocalizedProperty("config", CanvasCellRenderer.class, false));
      list.add(createLocalizedProperty("eventHandler", CanvasCellRenderer.class, false));
   }
   
}
