/*
 * Base for field renderers that hold a font, colours, two alignments, a classifier and an optional
 * conditional-formatting binding, and that fire property change events when the style or the
 * binding changes. formatterForValue builds a plain formatter from the renderer's style, with the
 * shared defaults filling any gaps. When CF is enabled and a valid binding exists, it layers the
 * expression set's formatting on top. When the CF source field differs from the rendered field,
 * setCFFieldsValues must first store that field's value for the current row. getTextFormatInfo,
 * getWidgetRendererComponent and applyFormatter use these formatters, while printStyles and the
 * setFormsModel methods export the same style to report templates and the forms model.
 */
package com.im.ijc.renderers.impl;

import com.chemaxon.ijc.commons.datarequest.api.FieldReference;
import com.chemaxon.ijc.form.api.renderers.Renderer;
import com.chemaxon.ijc.form.api.util.TextAlignmentUtils;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.im.commons.Pair;
import com.im.commons.base.IJCCollections;
import com.im.commons.ui.Colors;
import com.im.commons.ui.Fonts;
import com.im.df.api.chem.Structure;
import com.im.df.api.ddl.DFField;
import com.im.df.api.dml.calculated.DFWrappedValues;
import com.im.ijc.cf.api.CFClassifier;
import com.im.ijc.cf.api.CFExpressionSet;
import com.im.ijc.cf.api.CFFormatter;
import com.im.ijc.cf.difbridge.api.CFExpressionSetFieldBinding;
import com.im.ijc.core.api.renderers.IJCWidgetRenderer;
import com.im.ijc.core.api.renderers.IJCWidgetTextRenderer;
import com.im.ijc.core.api.renderers.RenderersBinding;
import com.im.ijc.core.api.renderers.TextRendererHelper;
import com.im.ijc.jrprinting.CFStyleEvaluator;
import com.im.ijc.jrprinting.JRPrintUtilities;
import com.im.ijc.jrprinting.JRXMLTemplateBuilder;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.table.TableCellRenderer;

import org.openide.util.Lookup;
import org.openide.util.lookup.Lookups;

public abstract class AbstractRenderer implements IJCWidgetTextRenderer, IJCWidgetRenderer, TableCellRenderer,
        RenderersBinding.Field, RenderersBinding.Classifier, RenderersBinding.Renderer {
       
    /**
     * Every new renderer starts with CF disabled until useCF(true) is called.
     */
    private static final boolean DEFAULT_CF_ENABLED = false;

    /**
     * One cached default formatter is shared by all renderers and is rebuilt by
     * getDefaultJLabelFormatter when the default font changes.
     */
    private static final AtomicReference<CFFormatter> DEFAULT_JLABEL_FORMATTER = new AtomicReference<CFFormatter>();

    public static final String PROP_CONDITIONAL_FORMATTING = "conditionalFormatting";
    public static final String PROP_FONT = "font";
    public static final String PROP_BACKGROUND = "background";
    public static final String PROP_FOREGROUND = "foreground";
    public static final String PROP_HORIZONTAL_ALIGNMENT = "horizontalAlignment";
    public static final String PROP_VERTICAL_ALIGNMENT = "verticalAlignment";

    private final PropertyChangeSupport pcs = new PropertyChangeSupport(this);
    private CFClassifier classifier;
    private CFExpressionSetFieldBinding exprSetFieldBinding;
    /**
     * Package-private. formatterForValue compares it by reference with the CF binding's field.
     */
    DFField field;
    
    private Font font;
    private Color fgColor;
    private Color bgColor;
    private int hAlign;
    private int vAlign;
    /**
     * Holds the CF source field value of the last row passed to setCFFieldsValues. It is not
     * reset, so a stale value stays until the next row overwrites it.
     */
    private volatile Object valueForCF;
    
    private boolean useCF;

    /**
     * Font and colours start from the current shared default formatter. The alignment values are
     * stored as given, as style constants for MultiLineTextRenderer and as Swing constants for
     * other subclasses, as setRenderer shows.
     */
    public AbstractRenderer(int hAlign, int vAlign) {
        CFFormatter defaultJLabelFormatter = getDefaultJLabelFormatter();
        this.font = defaultJLabelFormatter.getFont();
        this.fgColor = defaultJLabelFormatter.getForeground();
        this.bgColor = defaultJLabelFormatter.getBackground();
        this.hAlign = hAlign;
        this.vAlign = vAlign;
        this.useCF = DEFAULT_CF_ENABLED;
    }
    
    public void setFont(Font font) {
        // Only the font is null-checked. Null colours are accepted and are later filled from the
        // defaults by formatterWithDefaults.
        Preconditions.checkNotNull(font, "font cannot be null");
        // The event is built before the assignment so that it carries the old value.
        // PropertyChangeSupport sends nothing when the old and new values are equal and non-null.
        PropertyChangeEvent evt = new PropertyChangeEvent(this, PROP_FONT, this.font, font);
        this.font = font;
        firePropertyChange(evt);
    }

    public Font getFont() {
        return font;
    }

    public void setBackground(Color bgColor) {
        PropertyChangeEvent evt = new PropertyChangeEvent(this, PROP_BACKGROUND, this.bgColor, bgColor);
        this.bgColor = bgColor;
        firePropertyChange(evt);
    }

    public Color getBackground() {
        return bgColor;
    }

    public void setForeground(Color fgColor) {
        PropertyChangeEvent evt = new PropertyChangeEvent(this, PROP_FOREGROUND, this.fgColor, fgColor);
        this.fgColor = fgColor;
        firePropertyChange(evt);
    }

    public Color getForeground() {
        return fgColor;
    }
    
    /**
     * Subclasses override this to report wrapping, and getTextFormatInfo passes it into
     * TextFormatInfo.
     */
    protected boolean getLineWrap() {
        return false;
    }

    public void setHorizontalAlignment(int hAlign) {
        PropertyChangeEvent evt = new PropertyChangeEvent(this, PROP_HORIZONTAL_ALIGNMENT, this.hAlign, hAlign);
        this.hAlign = hAlign;
        firePropertyChange(evt);
    }

    public int getHorizontalAlignment() {
        return hAlign;
    }

    public void setVerticalAlignment(int vAlign) {
        PropertyChangeEvent evt = new PropertyChangeEvent(this, PROP_VERTICAL_ALIGNMENT, this.vAlign, vAlign);
        this.vAlign = vAlign;
        firePropertyChange(evt);
    }

    public int getVerticalAlignment() {
        return vAlign;
    }

    public void setClassifier(CFClassifier classifier) {
        this.classifier = classifier;
    }

    public CFClassifier getClassifier() {
        return classifier;
    }

    public void setField(DFField field) {
        this.field = field;
    }

    public DFField getField() {
        return field;
    }

    public CFExpressionSet getExpressionSet() {
        CFExpressionSetFieldBinding binding = getConditionalFormatting();
        return (binding != null) ? binding.getExpressionSet() : null;
    }

    public DFField getConditionalFormattingDataField() {
        CFExpressionSetFieldBinding binding = getConditionalFormatting();
        return (binding != null) ? binding.getField() : null;
    }

    /**
     * Copies colours, font and alignments only from another AbstractRenderer and ignores any other
     * object. The classifier, field and CF binding are not copied. Horizontal alignment is
     * converted when exactly one of the two renderers is a MultiLineTextRenderer, because that
     * class stores style constants instead of Swing ones.
     */
    public void setRenderer(Object oldRenderer) {
        if (oldRenderer instanceof AbstractRenderer) {
            AbstractRenderer abstractRenderer = (AbstractRenderer) oldRenderer;
            setBackground(abstractRenderer.getBackground());
            setForeground(abstractRenderer.getForeground());
            setFont(abstractRenderer.getFont());
            setVerticalAlignment(abstractRenderer.getVerticalAlignment());
            if (this instanceof MultiLineTextRenderer) {
                // this renderer uses style alignment constants
                if (oldRenderer instanceof MultiLineTextRenderer) {
                    setHorizontalAlignment(abstractRenderer.getHorizontalAlignment());
                } else {
                    setHorizontalAlignment(WidgetRenderersUtils.getHorizontalAlignmentStyleConstant(abstractRenderer.getHorizontalAlignment()));
                }
            } else {
                // this renderer uses Swing alignment constants
                if (oldRenderer instanceof MultiLineTextRenderer) {
                    setHorizontalAlignment(WidgetRenderersUtils.getHorizontalAlignmentSwingConstant(abstractRenderer.getHorizontalAlignment()));
                } else {
                    setHorizontalAlignment(abstractRenderer.getHorizontalAlignment());
                }
            }
        }
    }

    /**
     * Validates lazily. If the classifier no longer contains the bound expression set, the binding
     * is dropped without firing an event, and this call and later calls return null.
     */
    public CFExpressionSetFieldBinding getConditionalFormatting() {
        if (exprSetFieldBinding != null) {
            if (validateExprSetInClassifier(classifier, exprSetFieldBinding.getExpressionSet())) {
                return exprSetFieldBinding;
            }
            exprSetFieldBinding = null;
        }
        return null;
    }

    public void setConditionalFormatting(CFExpressionSetFieldBinding exprSetFieldBinding) {
        // An equal binding is ignored, so no event is fired. A non-null binding whose set is
        // absent from the current classifier throws IllegalArgumentException, while null clears
        // the binding.
        if (!Objects.equal(this.exprSetFieldBinding, exprSetFieldBinding)) {
            if (exprSetFieldBinding != null) {
                boolean ok = validateExprSetInClassifier(classifier, exprSetFieldBinding.getExpressionSet());
                Preconditions.checkArgument(ok, "Expression set not found");
            }
            PropertyChangeEvent evt = new PropertyChangeEvent(this, PROP_CONDITIONAL_FORMATTING, this.exprSetFieldBinding, exprSetFieldBinding);
            this.exprSetFieldBinding = exprSetFieldBinding;
            firePropertyChange(evt);
        }
    }

    /**
     * Validation fails only when both arguments are set and the classifier's list does not contain
     * the set. With no classifier, any set passes.
     */
    private boolean validateExprSetInClassifier(CFClassifier classifier, CFExpressionSet exprSet) {
        //classifier can be not set
        if (exprSet != null && classifier != null) {
            return classifier.getExpressionsSets().contains(exprSet);
        }
        return true;
    }

    /**
     * Renderer has classifier that can have list of fields data to used for 
     * conditional formatting.
     * This flag specifies that current renderer have to use CF.
     */
    public void useCF(boolean useCF) {
        this.useCF = useCF;
    }

    /**
     * Meant to be called for each row before that row is rendered, with the row map keyed by field
     * id. Nothing happens when CF is off or no valid binding exists.
     */
    public void setCFFieldsValues(Map<String, Object> row) {
        if (useCF) {
            DFField f = getConditionalFormattingDataField();
            if (f != null) {
                valueForCF = DFWrappedValues.getValue(true, row.get(f.getId()));
            }
        }
    }

    /**
     * Yields the CF source field as a list of zero or one element so that callers can include it
     * when loading row data. The list is empty when CF is off.
     */
    public List<? extends DFField> getFieldsRequiredForCF() {
        return useCF ? IJCCollections.listFromNullable(getConditionalFormattingDataField()) : Collections.<DFField>emptyList();
    }

    /**
     * Each null property of formatter is replaced by the matching property of defaultFormatter.
     * For example, a formatter with only a red background becomes red with the default foreground
     * and font.
     */
    private static CFFormatter formatterWithDefaults(CFFormatter formatter, CFFormatter defaultFormatter) {
        return CFFormatter.create(MoreObjects.firstNonNull(formatter.getForeground(), defaultFormatter.getForeground()),
                MoreObjects.firstNonNull(formatter.getBackground(), defaultFormatter.getBackground()),
                MoreObjects.firstNonNull(formatter.getFont(), defaultFormatter.getFont()));
    }

    protected Pair<CFFormatter, CFFormatter> formatterForValue(Object value) {        
        // this function returns Pair of Formatters
        // first - conditional formatter if 'realValue' is available and fields are 'bound'
        //         already filled with default values from this renderer
        //         or nonCFformatter if extra field is not available
        // second - nonCFformatter
        CFFormatter nonCFformatter = formatterWithDefaults(CFFormatter.create(getForeground(), getBackground(), getFont()), getDefaultJLabelFormatter());
        // Special widget values bypass CF and get the plain formatter for both halves of the pair.
        if (useCF && !isSpecialValue(value)) {
            CFExpressionSetFieldBinding cfp = getConditionalFormatting();
            if (cfp != null) {
                //if conditional formatting is bound to the same field as renderer, 'realValue' is not required
                if (cfp.getField() != field) {
                    //renderer works with field. there is possibility that other(not the same) field is chosen 
                    //as source value for conditional formatting. 
                    //In this case we have to lookup already known parameter (setCFFieldsValues).                    
                    value = valueForCF;
                }
                // Properties the CF rule leaves unset fall back to the renderer's own style, and
                // through it to the defaults.
                return Pair.of(formatterWithDefaults(cfp.getExpressionSet().getFormattingForValue(value), nonCFformatter), nonCFformatter);
            }              
        }
        return Pair.<CFFormatter, CFFormatter>of(nonCFformatter, nonCFformatter);
    }
    
    //workaround: formatterForValue(value) expects value to be required for cf raw value. not universal and doesn't check runtime types.
    //SpecialWidgetValue is not known at compile time. 
    private static boolean isSpecialValue(Object value) {
        // The class is matched by its fully qualified name, so this module needs no compile-time
        // dependency on it.
        return value != null && value.getClass().getName().equals("com.im.ijc.widgets.common.SpecialWidgetValue");
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        pcs.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        pcs.removePropertyChangeListener(listener);
    }

    protected void firePropertyChange(PropertyChangeEvent evt) {
        pcs.firePropertyChange(evt);
    }

    /**
     * Uses the first formatter of the pair, which is the CF result when it applies. The text comes
     * from the subclass.
     */
    public TextFormatInfo getTextFormatInfo(Object value) {
        CFFormatter formatter = formatterForValue(value).first;
        return new TextFormatInfoImpl(getValueAsText(value), formatter, getHorizontalAlignment(), getVerticalAlignment(), getLineWrap());
    }

    protected abstract String getValueAsText(Object value);

    public Lookup getLookup() {
        return Lookups.fixed(this);
    }

    static class TextFormatInfoImpl implements TextFormatInfo {

        private final String text;
        private final Font font;
        private final Color fgColor;
        private final Color bgColor;
        private final int hAlign;
        private final int vAlign;
        private final boolean lineWrap;

        TextFormatInfoImpl(String text, CFFormatter formatter, int hAlign, int vAlign, boolean lineWrap) {
            Preconditions.checkArgument(TextRendererHelper.checkTextLength(text), "Text too long: %s", text.length());
            this.text = text;
            // Null formatter properties fall back to the default font and the default text widget
            // colours.
            this.font = formatter.getFont() != null ? formatter.getFont() : com.im.commons.ui.Fonts.getDefaultFont();
            this.bgColor = formatter.getBackground() != null ? formatter.getBackground() : WidgetRenderersUtils.DEFAULT_TEXT_WIDGET_BACKGROUND;
            this.fgColor = formatter.getForeground() != null ? formatter.getForeground() : WidgetRenderersUtils.DEFAULT_TEXT_WIDGET_FOREGROUND;
            this.hAlign = hAlign;
            this.vAlign = vAlign;
            this.lineWrap = lineWrap;
        }

        @Override
        public String getValueAsText() {
            return text;
        }

        @Override
        public Font getFont() {
            return font;
        }

        @Override
        public int getHorizontalAlignment() {
            // hAlign is stored as received and converted to a style constant on each read.
            return WidgetRenderersUtils.getHorizontalAlignmentStyleConstant(hAlign);
        }

        @Override
        public int getVerticalAlignment() {
            return vAlign;
        }

        @Override
        public Color getBackground() {
            return bgColor;
        }

        @Override
        public Color getForeground() {
            return fgColor;
        }

        public boolean getLineWrap() {
            return lineWrap;
        }

        @Override
        public String toString() {
            return MoreObjects.toStringHelper(this)
                    .add("text", getValueAsText())
                    .add("font", getFont())
                    .add("fg", getForeground())
                    .add("bg", getBackground())
                    .add("hAlign", getHorizontalAlignment())
                    .add("vAlign", getVerticalAlignment())
                    .add("wrap", getLineWrap())
                    .toString();
        }
    }

    /**
     * Returns null when no valid CF binding exists. Otherwise it registers a style that uses the
     * renderer's own style as its base, plus an evaluator under the key "FORMATTER_" followed by
     * the display name, and returns that display name as the style key. A binding without a
     * display name throws NullPointerException.
     */
    protected String printStyles(JRXMLTemplateBuilder builder) {
        CFExpressionSetFieldBinding cfBinding = getConditionalFormatting();
        if (cfBinding == null) {
            return null;
        }
        if (cfBinding.getDisplayName() == null) {
            throw new NullPointerException("Missing name of conditional formater binding " + cfBinding);
        }
        CFFormatter formatter = CFFormatter.create(getForeground(), getBackground(), getFont());
        builder.addStyleDefinition(cfBinding, formatter);
        builder.getPrintContextBuilder().addContextComponents("FORMATTER_" + cfBinding.getDisplayName(), new CFStyleEvaluator(cfBinding.getExpressionSet()));
        return cfBinding.getDisplayName();
    }

    /**
     * Used by concrete renderers in getTableCellRendererComponent
     * This method setup comp for rendering
     * @param formatter formatter for current value
     * @param nonCFFormatter formatter when CF is not used
     * @param comp
     * @param isSelected
     * @return true if background is not default(not row selected)
     */
    protected boolean applyFormatter(CFFormatter formatter, CFFormatter nonCFFormatter, JComponent comp, boolean isSelected) {
        Color bgOrig = comp.getBackground();
        comp.setForeground(formatter.getForeground());
        comp.setBackground(formatter.getBackground());
        comp.setFont(formatter.getFont());
        // For a selected row, a CF background that differs from the plain one is kept, and true
        // tells the caller the cell has its own colour. Otherwise the component's background from
        // before this call is restored.
        if (isSelected) {
            if (!nonCFFormatter.getBackground().equals(formatter.getBackground())) {
                //"row is selected and we have special background color - don't set row selection color"
                return true;
            } else {
                comp.setBackground(bgOrig);
            }
        }
        return false;
    }

    protected String classNameForPrinting(DFField f) {
        // Structure fields are declared as String because exprForPrinting wraps them in
        // String.valueOf. The two methods must stay consistent.
        if (Structure.class.equals(f.getFieldClass())) {
            return String.class.getName();
        }
        return JRPrintUtilities.getFieldClassName(f);
    }

    protected String exprForPrinting(DFField f) {
        // A null field yields an empty expression instead of a field reference.
        if (f == null) {
            return "";
        }

        if (Structure.class.equals(f.getFieldClass())) {
            return "String.valueOf($F{" + f.getId() + "})";
        }
        return "$F{" + f.getId() + "}";
    }

    protected boolean isUseCF() {
        return useCF;
    }

    /**
     * The returned string (if not null) should have a pattern, that can be formatted
     * with java.text.DecimalFormat or java.text.SimpleDateFormat or some other class,
     * for exporting in a format close to the original format.
     * @return
     */
    public String getExportNumberFormatPattern() {
        return null;//by default returns null, meaning that renderer output will be used for exporting in its original format
    }

    @Override
    public JComponent getWidgetPrintRendererComponent(Object value, boolean createNewInstance) {
        return getWidgetRendererComponent(value, createNewInstance);
    }

    /**
     * A new JLabel is created on every call, whatever createNewInstance says. The label is
     * transparent, so the background set on it is not painted. The style-constant alignment from
     * TextFormatInfo is mapped back to a Swing constant for the label.
     */
    public JComponent getWidgetRendererComponent(Object value, boolean createNewInstance) {
        TextFormatInfo tFormat = getTextFormatInfo(value);
        JLabel comp = new JLabel(getValueAsText(value));
        comp.setFont(tFormat.getFont());
        comp.setForeground(tFormat.getForeground());
        comp.setBackground(tFormat.getBackground());
        comp.setHorizontalAlignment(WidgetRenderersUtils.getHorizontalAlignmentSwingConstant(tFormat.getHorizontalAlignment()));
        comp.setVerticalAlignment(tFormat.getVerticalAlignment());
        comp.setOpaque(false);
        comp.setBorder(BORDER);

        return comp;
    }

    /**
     * The shared font, colour and vertical settings are applied first, then the horizontal
     * alignment is mapped for the specific forms-model renderer type.
     */
    protected void setFormsModelTextRenderer(com.chemaxon.ijc.form.api.renderers.TextRenderer fmRenderer) {
        setFormsModelTextRendererInternal(fmRenderer);
        fmRenderer.setHorizontalAlignment(TextAlignmentUtils.getHorizontalAlignmentForTextRenderer(getHorizontalAlignment()));
    }

    protected void setFormsModelMultiLineTextRenderer(com.chemaxon.ijc.form.api.renderers.MultiLineTextRenderer fmRenderer) {
        setFormsModelTextRendererInternal(fmRenderer);
        fmRenderer.setHorizontalAlignment(TextAlignmentUtils.getHorizontalAlignmentForMultiLineTextRenderer(getHorizontalAlignment()));
    }

    private void setFormsModelTextRendererInternal(com.chemaxon.ijc.form.api.renderers.TextRenderer fmRenderer) {
        fmRenderer.setBackgroundColor(Colors.toHexString(getBackground()));
        fmRenderer.setFont(Fonts.toFormsModelFont(getFont()));
        fmRenderer.setForegroundColor(Colors.toHexString(getForeground()));
        fmRenderer.setVerticalAlignment(TextAlignmentUtils.getVerticalAlignmentForTextRenderer(getVerticalAlignment()));
    }

    /**
     * Exports only a valid binding, as an entity id and field id reference plus the expression set
     * id. Without a binding, fmRenderer is left untouched.
     */
    protected void setFormsModelConditionalFormatting(Renderer fmRenderer) {
        CFExpressionSetFieldBinding conditionalFormatting = this.getConditionalFormatting();
        if (conditionalFormatting != null) {
            DFField cfField = conditionalFormatting.getField();
            String expressionSetId = conditionalFormatting.getExpressionSet().getId();
            fmRenderer.setCfField(new FieldReference(cfField.getEntity().getId(), cfField.getId()));
            fmRenderer.setExpressionSetId(expressionSetId);
        }
    }

    private static CFFormatter getDefaultJLabelFormatter() {
        CFFormatter formatter = DEFAULT_JLABEL_FORMATTER.get();
        // The cache is refreshed when it is empty or when its font no longer equals the current
        // default font, so a change to the default font reaches new renderers.
        if (formatter == null || !com.im.commons.ui.Fonts.getDefaultFont().equals(formatter.getFont())) {
            formatter = CFFormatter.create(WidgetRenderersUtils.DEFAULT_TEXT_WIDGET_FOREGROUND, WidgetRenderersUtils.DEFAULT_TEXT_WIDGET_BACKGROUND, com.im.commons.ui.Fonts.getDefaultFont());
            DEFAULT_JLABEL_FORMATTER.set(formatter);
        }
        return formatter;
    }

    /**
     * The height comes from this renderer's font metrics, and the label text does not affect it.
     * Two pixels are added for the widget border.
     */
    protected final int getHeight() {
        JLabel l = new JLabel("Lorem ipsum");
        l.setFont(font);
        FontMetrics fm = l.getFontMetrics(font);
        return fm.getHeight() + 2; // 2 for widget border
    }
}
