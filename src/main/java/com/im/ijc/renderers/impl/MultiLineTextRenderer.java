/*
 * Renders text values as multi-line content whose wrapping depends on one renderer-type setting.
 * Wrapping is on only for MULTILINE_WRAPPED. That flag goes into the TextFormatInfo given to
 * callers, together with the text, the conditional-formatting formatter and both alignments.
 * Horizontal alignment is stored as a StyleConstants value and shown to bean tools as the document
 * alignment. It is converted to a Swing constant before being mapped to a JRXML alignment for
 * printing. The nested editor shows the type enum as localized names and parses them back.
 * toFormsModel stores the type with conditional formatting and the multi-line text settings.
 */
package com.im.ijc.renderers.impl;

import com.im.ijc.cf.api.CFFormatter;
import com.im.ijc.core.api.renderers.IJCWidgetRendererSettings;
import com.im.ijc.core.api.renderers.IJCWidgetTextRenderer;
import com.im.ijc.core.api.renderers.RenderersBinding;
import com.im.ijc.jrprinting.JRXMLConstants;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyEditorSupport;

import javax.swing.SwingConstants;
import javax.swing.text.StyleConstants;

import org.openide.util.NbBundle;

/**
 * MultiLineTextRenderer is the default renderer for text data.
 */
public class MultiLineTextRenderer extends AbstractTextRenderer implements RenderersBinding.Field, RenderersBinding.Classifier, IJCWidgetRendererSettings<com.chemaxon.ijc.form.api.renderers.MultiLineTextRenderer>
{
    public static final String PROP_TEXT_RENDERER_TYPE = "textRendererType";

    /**
     * The default is wrapped, so a new renderer wraps unless its type is changed.
     */
    private com.chemaxon.ijc.form.api.renderers.MultiLineTextRenderer.TextRendererType textRendererType = com.chemaxon.ijc.form.api.renderers.MultiLineTextRenderer.TextRendererType.MULTILINE_WRAPPED;

    public MultiLineTextRenderer() {
        // horizontal alignment is a StyleConstants value, vertical a SwingConstants value
        super(StyleConstants.ALIGN_LEFT, SwingConstants.TOP, true);
    }

    public void setTextRendererType(com.chemaxon.ijc.form.api.renderers.MultiLineTextRenderer.TextRendererType newVal)
    {
        com.chemaxon.ijc.form.api.renderers.MultiLineTextRenderer.TextRendererType oldVal = this.textRendererType;
        // Setting the current value again fires nothing; reference comparison is enough for enum
        // constants.
        if (oldVal != newVal)
        {
            PropertyChangeEvent evt = new PropertyChangeEvent(this, PROP_TEXT_RENDERER_TYPE, oldVal, newVal);
            // The field is assigned before the event fires, so listeners that call the getter see
            // the new type.
            this.textRendererType = newVal;
            firePropertyChange(evt);
        }
    }

    public com.chemaxon.ijc.form.api.renderers.MultiLineTextRenderer.TextRendererType getTextRendererType()
    {
        return textRendererType;
    }

    /**
     * Document alignment and horizontal alignment are the same stored value, a StyleConstants
     * alignment as passed by the constructor.
     */
    public void setDocumentAlignment(int horizontalAlignment)
    {
        setHorizontalAlignment(horizontalAlignment);
    }

    public int getDocumentAlignment()
    {
        return getHorizontalAlignment();
    }

    @Override
    public IJCWidgetTextRenderer.TextFormatInfo getTextFormatInfo(Object value) {
        // formatterForValue returns a pair, and only its first element, the formatter, is used
        // here.
        CFFormatter formatter = formatterForValue(value).first;
        // The nested TextFormatInfoImpl returns the StyleConstants alignment given here unchanged
        // from getHorizontalAlignment.
        return new TextFormatInfoImpl(getValueAsText(value), formatter, getHorizontalAlignment(), getVerticalAlignment(), getLineWrap());
    }

    @Override
    public boolean getLineWrap() {
        // Any type other than MULTILINE_WRAPPED turns wrapping off.
        return (this.textRendererType == com.chemaxon.ijc.form.api.renderers.MultiLineTextRenderer.TextRendererType.MULTILINE_WRAPPED);
    }

    @Override
    public boolean isMultiLine() {
        return true;
    }
    
    @Override
    public com.chemaxon.ijc.form.api.renderers.MultiLineTextRenderer toFormsModel() {
        com.chemaxon.ijc.form.api.renderers.MultiLineTextRenderer faRenderer = new com.chemaxon.ijc.form.api.renderers.MultiLineTextRenderer();
        setFormsModelConditionalFormatting(faRenderer);
        setFormsModelMultiLineTextRenderer(faRenderer);
        faRenderer.setTextRendererType(getTextRendererType());
        return faRenderer;
    }
    
    
    private static String getTextRendererTypeDisplayName(
            com.chemaxon.ijc.form.api.renderers.MultiLineTextRenderer.TextRendererType type)
    {
        // The bundle key is "NAME_" plus the constant name, so MULTILINE_WRAPPED looks up
        // NAME_MULTILINE_WRAPPED; a null type throws NullPointerException.
        return NbBundle.getMessage(MultiLineTextRenderer.class, "NAME_" + type.name());
    }
    
    /**
     * Property-sheet editor that converts between TextRendererType values and their localized
     * names; tags[i] is the name of values()[i].
     */
    public static class TextRendererTypeValueEditor extends PropertyEditorSupport
    {

        /**
         * Display names of the text renderer types, in enum order.
         */
        protected String[] tags;

        /**
         * Constructs a new instance of the <code>TextRendererTypeValueEditor</code> class.
         */
        public TextRendererTypeValueEditor() {
            createTags();
        }

        /**
         * Constructs a property editor for the specified property source bean value.
         *
         * @param value The property source bean
         */
        public TextRendererTypeValueEditor(Object value) {
            super(value);
            createTags();
        }

        private void createTags()
        {
            // The array is sized and filled in enum declaration order, which is what lets
            // setAsText map a tag index back to a constant.
            tags = new String[com.chemaxon.ijc.form.api.renderers.MultiLineTextRenderer.TextRendererType.values().length];
            for (int i = 0; i < tags.length; i++)
            {
                tags[i] = getTextRendererTypeDisplayName(com.chemaxon.ijc.form.api.renderers.MultiLineTextRenderer.TextRendererType.values()[i]);
            }
        }

        /**
         * Gets the display names of the text renderer types.
         *
         * @return The display names, in enum order.
         */
        @Override
        public String[] getTags() {
            return tags;
        }

        /**
         * Sets the property value by parsing a given String.
         *
         * @param text The string to be parsed.
         */
        @Override
        public void setAsText(String text)
                throws IllegalArgumentException
        {
            // Exact, case-sensitive match against the display names; if two names coincide, the
            // earlier constant wins.
            for (int i = 0; i < tags.length; i++)
            {
                if (tags[i].equals(text))
                {
                    setValue(com.chemaxon.ijc.form.api.renderers.MultiLineTextRenderer.TextRendererType.values()[i]);
                    return;
                }
            }
            // Text that matches no display name is rejected with the EXC_invalidPropertyValue
            // message, which includes the rejected text.
            String msg = NbBundle.getMessage(StructureRenderer.class, "EXC_invalidPropertyValue", text);
            throw new IllegalArgumentException(msg);
        }

        @Override
        public String getAsText()
        {
            // The current value must be a TextRendererType; a null value fails in the display-name
            // lookup.
            return getTextRendererTypeDisplayName((com.chemaxon.ijc.form.api.renderers.MultiLineTextRenderer.
                                                   TextRendererType) getValue());
        }

    } 

    /**
     * Keeps its own copy of the horizontal alignment and returns it from the getter, instead of
     * whatever the base class's getter would return.
     */
    private static final class TextFormatInfoImpl extends AbstractRenderer.TextFormatInfoImpl {
        private final int hAlign;

        private TextFormatInfoImpl(String text, CFFormatter formatter, int hAlign, int vAlign, boolean lineWrap) {
            super(text, formatter, hAlign, vAlign, lineWrap);
            this.hAlign = hAlign;
        }

        @Override
        public int getHorizontalAlignment() {
            return hAlign;
        }
    }

    @Override
    String getJRXMLHorizontalAlignment() {
        // The stored value is a StyleConstants alignment, so it is first translated to a
        // SwingConstants value, which is what the JRXML mapping expects.
        int styleConstant = getHorizontalAlignment();
        int swingConstant = WidgetRenderersUtils.getHorizontalAlignmentSwingConstant(styleConstant);
        return JRXMLConstants.getJRXMLHorizontalAlignmentFromSwingConstant(swingConstant);
    }
    
}
