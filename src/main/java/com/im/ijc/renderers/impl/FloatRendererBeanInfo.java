/*
 * Describes the properties FloatRenderer exposes for editing. These are the decimal format info
 * with its own editor, the grouping flag, a hidden fractionDigits property, the standard font,
 * color and alignment properties, and conditional formatting. The nested property editor shows a
 * one-line summary of the format info and ignores typed text, so changes come only through its
 * custom editor.
 */
package com.im.ijc.renderers.impl;

import com.im.commons.ui.beans.AbstractUIComponentBeanInfo;

import java.awt.Component;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.PropertyEditorSupport;
import java.util.List;

import org.openide.util.NbBundle;

public class FloatRendererBeanInfo extends CommonRendererSettingsBeanInfo {

    public FloatRendererBeanInfo() {
        super(FloatRenderer.class, "TIT_FloatRenderer");
    }

    @Override
    protected void addPropertyDescriptors(List<PropertyDescriptor> list) throws IntrospectionException {
        PropertyDescriptor pd;

        pd = createLocalizedProperty(FloatRenderer.PROP_DECIMAL_FORMAT_INFO, FloatRenderer.class, false);
        pd.setPropertyEditorClass(DecimalFormatPropertyEditor.class);
        list.add(pd);
        list.add(createLocalizedProperty(FloatRenderer.PROP_GROUPING_USED, FloatRenderer.class, false, false, true));

        // Hidden property that reads fractionDigits of decimalFormatInfo
        pd = new PropertyDescriptor("fractionDigits", FloatRenderer.class, "getFractionDigits", "setFractionDigits");
        // The default of 2 matches the fraction digits set by DecimalFormatInfo.getDefault.
        pd.setValue("defaultValue", FloatRenderer.DecimalFormatInfo.DEFAULT_FRACTION_DIGITS);
        pd.setHidden(true);
        list.add(pd);

        list.add(createStandardProperty(AbstractUIComponentBeanInfo.StandardProps.FONT));
        list.add(createStandardProperty(AbstractUIComponentBeanInfo.StandardProps.FOREGROUND));
        list.add(createStandardProperty(AbstractUIComponentBeanInfo.StandardProps.BACKGROUND));
        list.add(createStandardProperty(AbstractUIComponentBeanInfo.StandardProps.HORIZONTAL_ALIGNMENT));
        list.add(createStandardProperty(AbstractUIComponentBeanInfo.StandardProps.VERTICAL_ALIGNMENT));
        list.add(IntegerRendererBeanInfo.createConditionalFormattingProperty(FloatRenderer.class));
    }
    
    /**
     * Property editor for a FloatRenderer.DecimalFormatInfo
     * that supplies a DecimalFormatInfoCustomEditor.
     */
    @SuppressWarnings("WeakerAccess")
    public static class DecimalFormatPropertyEditor extends PropertyEditorSupport {
        
        private DecimalFormatInfoCustomEditor customEditor;
        
        /**
         * Typed text is ignored, so the format info can only be changed through the custom editor.
         */
        @Override
        public void setAsText(String text) throws IllegalArgumentException {
        }
        
        @Override
        public String getAsText() {
            // The checks run in order, so an info marked unformatted is described as such even if
            // other flags are set, and exponential notation wins over significant figures.
            FloatRenderer.DecimalFormatInfo info = (FloatRenderer.DecimalFormatInfo) getValue();
            if (info.isUnformatted()) {
                return NbBundle.getMessage(FloatRendererBeanInfo.class, "FloatRendererBeanInfo.Unformatted");
            }
            if (info.isUseExponentialNotation()) {
                return NbBundle.getMessage(FloatRendererBeanInfo.class, "FloatRendererBeanInfo.ExponentialNotation",
                        info.getSignificantFigures());
            }
            if (info.isUseStandardSignificantFigures()) {
                return NbBundle.getMessage(FloatRendererBeanInfo.class, "FloatRendererBeanInfo.SignificantFigures",
                        info.getSignificantFigures());
            }
            return NbBundle.getMessage(FloatRendererBeanInfo.class, "FloatRendererBeanInfo.DecimalPlaces",
                    info.getFractionDigits());
        }

        @Override
        public Component getCustomEditor() {
            // Created once on first request and reused for later calls on this editor.
            if (customEditor==null) {
                customEditor = new DecimalFormatInfoCustomEditor(this);
            }
            return customEditor;
        }
        
        @Override
        public boolean supportsCustomEditor() {
            return true;
        }
    }
    
}
