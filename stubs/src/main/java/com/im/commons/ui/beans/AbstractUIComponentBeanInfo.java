// Stand-in for the host application's bean-info base class: only what this module calls.
package com.im.commons.ui.beans;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.PropertyEditorSupport;
import java.beans.SimpleBeanInfo;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingConstants;
import javax.swing.text.StyleConstants;

import org.openide.util.NbBundle;

/**
 * Bean info of a UI component: a bean descriptor with the display name given, and the property
 * descriptors that subclasses add in {@link #addPropertyDescriptors}.
 */
public abstract class AbstractUIComponentBeanInfo extends SimpleBeanInfo {

    private static final Logger LOG = Logger.getLogger(AbstractUIComponentBeanInfo.class.getName());

    /** Properties that every UI component bean may offer, with their bean property names. */
    public enum StandardProps {
        FONT("font", null),
        FOREGROUND("foreground", null),
        BACKGROUND("background", null),
        HORIZONTAL_ALIGNMENT("horizontalAlignment", HorizontalAlignmentEditor.class),
        VERTICAL_ALIGNMENT("verticalAlignment", VerticalAlignmentEditor.class),
        /** Paragraph alignment of a styled document, as a StyleConstants.ALIGN_* value. */
        DOCUMENT_ALIGNMENT("documentAlignment", DocumentAlignmentEditor.class);

        private final String propertyName;
        private final Class<?> editorClass;

        StandardProps(String propertyName, Class<?> editorClass) {
            this.propertyName = propertyName;
            this.editorClass = editorClass;
        }
    }

    private final Class<?> beanClass;
    private final String displayName;

    protected AbstractUIComponentBeanInfo(Class<?> beanClass, String displayName) {
        this.beanClass = beanClass;
        this.displayName = displayName;
    }

    /** Adds the descriptors of the bean's properties to the list, in display order. */
    protected abstract void addPropertyDescriptors(List<PropertyDescriptor> list) throws IntrospectionException;

    @Override
    public BeanDescriptor getBeanDescriptor() {
        BeanDescriptor descriptor = new BeanDescriptor(beanClass);
        descriptor.setDisplayName(displayName);
        return descriptor;
    }

    /**
     * The descriptors added by the subclass. When one of them cannot be built the failure is
     * logged and null is returned, which tells the Introspector to find the properties itself.
     */
    @Override
    public PropertyDescriptor[] getPropertyDescriptors() {
        List<PropertyDescriptor> list = new ArrayList<PropertyDescriptor>();
        try {
            addPropertyDescriptors(list);
        } catch (IntrospectionException ex) {
            LOG.log(Level.WARNING, "Cannot describe the properties of " + beanClass.getName(), ex);
            return null;
        }
        return list.toArray(new PropertyDescriptor[list.size()]);
    }

    /**
     * A descriptor of one of the standard properties of the bean class, named from this package's
     * bundle (keys LBL_&lt;constant&gt; and HINT_&lt;constant&gt;); alignments get an editor that
     * offers their named values.
     */
    protected PropertyDescriptor createStandardProperty(StandardProps prop) throws IntrospectionException {
        PropertyDescriptor pd = new PropertyDescriptor(prop.propertyName, beanClass);
        pd.setDisplayName(NbBundle.getMessage(AbstractUIComponentBeanInfo.class, "LBL_" + prop.name()));
        pd.setShortDescription(NbBundle.getMessage(AbstractUIComponentBeanInfo.class, "HINT_" + prop.name()));
        if (prop.editorClass != null) {
            pd.setPropertyEditorClass(prop.editorClass);
        }
        return pd;
    }

    /** Same as {@code createLocalizedProperty(name, beanClass, expert, false, false)}. */
    protected static PropertyDescriptor createLocalizedProperty(String name, Class<?> beanClass, boolean expert)
            throws IntrospectionException {
        return createLocalizedProperty(name, beanClass, expert, false, false);
    }

    /**
     * A descriptor of the property {@code name} of {@code beanClass} (found through its getter and
     * setter), whose display name and hint are read with
     * {@code NbBundle.getMessage(beanClass, "LBL_" + name)} and {@code "HINT_" + name}.
     */
    protected static PropertyDescriptor createLocalizedProperty(String name, Class<?> beanClass,
            boolean expert, boolean hidden, boolean preferred) throws IntrospectionException {
        PropertyDescriptor pd = new PropertyDescriptor(name, beanClass);
        pd.setDisplayName(NbBundle.getMessage(beanClass, "LBL_" + name));
        pd.setShortDescription(NbBundle.getMessage(beanClass, "HINT_" + name));
        pd.setExpert(expert);
        pd.setHidden(hidden);
        pd.setPreferred(preferred);
        return pd;
    }

    /** An editor of an int property that offers a fixed set of named values. */
    abstract static class NamedIntEditor extends PropertyEditorSupport {

        private final int[] values;
        private final String[] names;

        NamedIntEditor(int[] values, String[] names) {
            this.values = values;
            this.names = names;
        }

        @Override
        public String[] getTags() {
            return names.clone();
        }

        @Override
        public String getAsText() {
            Object value = getValue();
            if (!(value instanceof Integer)) {
                return String.valueOf(value);
            }
            for (int i = 0; i < values.length; i++) {
                if (values[i] == (Integer) value) {
                    return names[i];
                }
            }
            return value.toString();
        }

        @Override
        public void setAsText(String text) {
            for (int i = 0; i < names.length; i++) {
                if (names[i].equals(text)) {
                    setValue(values[i]);
                    return;
                }
            }
            try {
                setValue(Integer.valueOf(text.trim()));
            } catch (NumberFormatException ex) {
                throw new IllegalArgumentException("Unknown value: " + text, ex);
            }
        }

        @Override
        public String getJavaInitializationString() {
            return String.valueOf(getValue());
        }
    }

    /** SwingConstants LEFT, CENTER, RIGHT. */
    public static class HorizontalAlignmentEditor extends NamedIntEditor {
        public HorizontalAlignmentEditor() {
            super(new int[] {SwingConstants.LEFT, SwingConstants.CENTER, SwingConstants.RIGHT},
                    new String[] {"Left", "Center", "Right"});
        }
    }

    /** SwingConstants TOP, CENTER, BOTTOM. */
    public static class VerticalAlignmentEditor extends NamedIntEditor {
        public VerticalAlignmentEditor() {
            super(new int[] {SwingConstants.TOP, SwingConstants.CENTER, SwingConstants.BOTTOM},
                    new String[] {"Top", "Center", "Bottom"});
        }
    }

    /** StyleConstants ALIGN_LEFT, ALIGN_CENTER, ALIGN_RIGHT, ALIGN_JUSTIFIED. */
    public static class DocumentAlignmentEditor extends NamedIntEditor {
        public DocumentAlignmentEditor() {
            super(new int[] {StyleConstants.ALIGN_LEFT, StyleConstants.ALIGN_CENTER,
                    StyleConstants.ALIGN_RIGHT, StyleConstants.ALIGN_JUSTIFIED},
                    new String[] {"Left", "Center", "Right", "Justified"});
        }
    }
}
