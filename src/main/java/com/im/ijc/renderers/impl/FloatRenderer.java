/*
 * Formats numeric values as text for table cells and widgets. It uses a DecimalFormat that is
 * rebuilt from the current DecimalFormatInfo and grouping flag whenever either changes.
 * getValueAsText goes through the static format helper, which returns empty text for null or NaN
 * and passes non-numbers through via toString. Other numbers are either rounded to significant
 * figures or run through the cached format. The same settings produce the print and export
 * patterns and are copied to and from the forms model, whose DecimalFormatInfo object the nested
 * wrapper holds and edits directly.
 */
package com.im.ijc.renderers.impl;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Strings;
import com.im.ijc.core.api.renderers.IJCWidgetRendererSettings;

import java.beans.PropertyChangeEvent;
import java.math.RoundingMode;
import java.text.DecimalFormat;

import javax.swing.SwingConstants;

/**
 * IJC Float renderer. Supports alignment and conditional formatting.
 * Uses number formatter for text output.
 *
 */
public class FloatRenderer extends AbstractSingleLineRenderer implements IJCWidgetRendererSettings<com.chemaxon.ijc.form.api.renderers.FloatRenderer> {

    /**
     * These names are used both in the property change events fired below and by
     * FloatRendererBeanInfo to build its property descriptors.
     */
    static final String PROP_DECIMAL_FORMAT_INFO = "decimalFormatInfo";
    static final String PROP_GROUPING_USED = "groupingUsed";
    
    private DecimalFormatInfo formatInfo;
    private boolean groupingUsed;
    /**
     * Derived from formatInfo and groupingUsed, so recreateFormat must run after either changes or
     * getValueAsText keeps using the old settings.
     */
    private DecimalFormat format;

    public FloatRenderer() {
        // The factory's widget renderer is aligned to the top instead.
        this(SwingConstants.RIGHT, SwingConstants.CENTER);
    }
    
    protected FloatRenderer(int hAlign, int vAlign) {
        super(hAlign, vAlign);     
        // Defaults are 4 significant figures, 2 fraction digits and grouping on, and the format is
        // built from them before first use.
        formatInfo = DecimalFormatInfo.getDefault();
        groupingUsed = true;
        recreateFormat();
    }
    
    private void recreateFormat() {
        format = getDecimalFormatInfo().createDecimalFormat(groupingUsed);
    }
    
    public DecimalFormatInfo getDecimalFormatInfo() {
        return formatInfo;
    }
    
    /**
     * Null is ignored. The event is built before the assignment so it carries the old value, and
     * it is fired after recreateFormat so listeners already see the new format. The object is
     * stored as given, so later in-place edits reach whoever else holds it.
     */
    public void setDecimalFormatInfo(DecimalFormatInfo formatInfo) {
        if (formatInfo == null) {
            return;
        }
        PropertyChangeEvent evt = new PropertyChangeEvent(this, PROP_DECIMAL_FORMAT_INFO, this.formatInfo, formatInfo);
        this.formatInfo = formatInfo;
        recreateFormat();
        firePropertyChange(evt);
    }
    
    public boolean isGroupingUsed() {
        return groupingUsed;
    }
    
    public void setGroupingUsed(boolean groupingUsed) {
        PropertyChangeEvent evt = new PropertyChangeEvent(this, PROP_GROUPING_USED, 
                this.groupingUsed, groupingUsed);
        this.groupingUsed = groupingUsed;
        recreateFormat();
        firePropertyChange(evt);
    }
    
    public int getFractionDigits() {
        return getDecimalFormatInfo().getFractionDigits();
    }

    /**
     * Edits the current info object in place and fires no property change event. Any other
     * renderer holding the same object sees the new digit count too.
     */
    public void setFractionDigits(int digits) {
        getDecimalFormatInfo().setFractionDigits(digits);
        recreateFormat();
    }

    @Override
    protected String getValueAsText(Object value) {
        return format(formatInfo, format, value, groupingUsed);
    }
    
    /**
     * Package-level overload that always formats with grouping on.
     */
    static String format(DecimalFormatInfo formatInfo, DecimalFormat format, Object value) {
        return format(formatInfo, format, value, true);
    }

    /**
     * The checks run in order: null gives "", a non-Number gives its toString, and a NaN Double or
     * Float gives "".
     */
    private static String format(DecimalFormatInfo formatInfo, DecimalFormat format, Object value, boolean groupingUsed) {
        if (value == null) {
            return "";
        }
        if (!(value instanceof Number)) {
            return value.toString();
        }
        
        Double d;
        if ((value instanceof Double) && Double.isNaN((Double)value)) {
            return "";
        }
        if (value instanceof Float && Float.isNaN((Float)value)) {
            return "";
        }
        // Parsing the text form keeps what a Float prints: 0.1f becomes 0.1 here, whereas widening
        // it would give 0.10000000149011612.
        d = Double.parseDouble(value.toString());
        return formatInfo.isUseStandardSignificantFigures() ?
            standardWithSignificantFigures(d, formatInfo.getSignificantFigures(), groupingUsed) :
            format.format(d);
    }
    
    @Override
    protected String getPrintPattern() {
        // Null means the print output gets no pattern, either because no format exists or because
        // the info is marked unformatted.
        if (format == null || formatInfo.isUnformatted()) {
            return null;
        }
        if (formatInfo.isUseStandardSignificantFigures()) {
            return getPrintPatternForSignificantFigures();
        }
        return format.toPattern();
    }
    
    
    /**
     * Builds '#' followed by '.' and one zero per significant figure, so 4 figures give "#.0000".
     */
    private String getPrintPatternForSignificantFigures() {
        StringBuilder sb = new StringBuilder();
        sb.append('#');
        int n = formatInfo.getSignificantFigures();
        if (n > 0) {
            sb.append('.');
            sb.append(Strings.repeat("0", n));
        }
        return sb.toString();
    }
    
    @VisibleForTesting
    static String standardWithSignificantFigures(Double val, int significantFigures) {
        return standardWithSignificantFigures(val, significantFigures, true);
    }
    
    /*
     * Rounds the value to the given number of significant figures.
     */
    private static String standardWithSignificantFigures(Double val, int significantFigures, boolean groupingUsed) {
        // This is the decimal exponent of the leading digit. For 1234.5 it is 3, for 0.012345 it
        // is -2, and zero is forced to 0 since log10(0) is negative infinity.
        double point = val == 0 ? 0 : Math.floor(Math.log10(Math.abs(val)));
        // This is the number of decimal places to keep. With 3 figures it is 3-1-3 = -1 for 1234.5
        // and 3-1+2 = 4 for 0.012345.
        int shift = (int) (significantFigures - 1 - point);
        
        DecimalFormat f = new DecimalFormat();
        f.setGroupingUsed(groupingUsed);
        double shift10 = Math.pow(10, shift);
        // For 1234.5 with 3 figures, 1234.5 * 0.1 rounds to 123, which divided by 0.1 gives 1230.
        // For 0.012345 the result is 0.0123, printed with 4 fraction digits as "0.0123". Zero with
        // 3 figures prints "0.00".
        double rounded = Math.round(val * shift10) / shift10;
        // Fraction digits are counted from the rounded value: 9.9999 with 3 figures rounds to 10.0.
        double roundedPoint = rounded == 0 ? 0 : Math.floor(Math.log10(Math.abs(rounded)));
        // A negative count sets the minimum to 0 fraction digits.
        f.setMinimumFractionDigits((int) (significantFigures - 1 - roundedPoint));
        return f.format(rounded);
    }
    
    /**
     * Formats with the given renderer's current info, format and grouping flag.
     */
    public static String formatValue(Object value, FloatRenderer floatRenderer) {
        return floatRenderer.getValueAsText(value);
    }

    @Override
    public void setRenderer(Object oldRenderer) {
        super.setRenderer(oldRenderer);
        // The old renderer's settings are copied in this order: info, then fraction digits, then
        // grouping. Each setter rebuilds the format. The info object itself is taken over, not
        // copied.
        if (oldRenderer instanceof FloatRenderer) {
            FloatRenderer floatRenderer = (FloatRenderer) oldRenderer;
            setDecimalFormatInfo(floatRenderer.getDecimalFormatInfo());
            setFractionDigits(floatRenderer.getFractionDigits());
            setGroupingUsed(floatRenderer.isGroupingUsed());
        }
    }

    /**
     * Returns the pattern used when exporting numbers.
     */
    @Override
    public String getExportNumberFormatPattern() {
        if (format != null && !formatInfo.isUnformatted()) {
            // In exponential mode a '+' is inserted right after the 'E', so "E00" becomes "E+00".
            // If no 'E' is found past the first character, or nothing follows it, the checks below
            // still apply.
            if (formatInfo.isUseExponentialNotation()) {
                String origPattern = format.toPattern();
                int indexOfE = origPattern.indexOf('E');
                if (indexOfE > 0 && origPattern.length() > indexOfE+1) {
                    return origPattern.substring(0, indexOfE+1) + "+" + origPattern.substring(indexOfE+1);
                }
            }
            // With 3 significant figures this gives "#,##0.000" when grouping is on and "0.000"
            // when it is off.
            if (formatInfo.isUseStandardSignificantFigures()) {
                StringBuilder sb = new StringBuilder();
                if (isGroupingUsed()) {
                    sb.append("#,##0");
                }
                else {
                    sb.append('0');
                }
                int n = formatInfo.getSignificantFigures();
                if (n > 0) {
                    sb.append('.');
                    sb.append(Strings.repeat("0", n));
                }
                return sb.toString();
            }
            return format.toPattern();
        }
        // When unformatted or without a format, grouping still gets a pattern with 16 optional
        // fraction digits, and otherwise null is returned.
        if (isGroupingUsed()) {
            return "#,##0.################";
        }
        return null;
    }

    @Override
    public com.chemaxon.ijc.form.api.renderers.FloatRenderer toFormsModel() {   
        com.chemaxon.ijc.form.api.renderers.FloatRenderer faRenderer =
                new com.chemaxon.ijc.form.api.renderers.FloatRenderer();
        setFormsModelConditionalFormatting(faRenderer);
        setFormsModelTextRenderer(faRenderer);
        // Passes the wrapped forms-model info object itself, so the forms model and this renderer
        // share it.
        faRenderer.setDecimalFormatInfo(getDecimalFormatInfo().toFormsModel());
        faRenderer.setGroupingUsed(isGroupingUsed());
        return faRenderer;
    }
    
    /**
     * Wraps the forms-model DecimalFormatInfo and delegates every property to it. Equality and
     * hash code come from the wrapped object.
     */
    public static class DecimalFormatInfo {

        static final int DEFAULT_FRACTION_DIGITS = 2;
        
        private com.chemaxon.ijc.form.api.renderers.FloatRenderer.DecimalFormatInfo fmInfo;
        
        static DecimalFormatInfo getDefault() {
            DecimalFormatInfo info = new DecimalFormatInfo();
            info.setSignificantFigures(4);
            info.setFractionDigits(DEFAULT_FRACTION_DIGITS);
            info.setMinimumFractionDigits(DEFAULT_FRACTION_DIGITS);
            return info;
        }
        
        public DecimalFormatInfo() {
            fmInfo = new com.chemaxon.ijc.form.api.renderers.FloatRenderer.DecimalFormatInfo();
        }
        
        public DecimalFormatInfo(com.chemaxon.ijc.form.api.renderers.FloatRenderer.DecimalFormatInfo fmInfo) {
            this.fmInfo = fmInfo;
        }
        
        public int getSignificantFigures() {
            return fmInfo.getSignificantFigures();
        }
        
        public void setSignificantFigures(int significantFigures) {
            fmInfo.setSignificantFigures(significantFigures);
        }
        
        public int getFractionDigits() {
            return fmInfo.getFractionDigits();
        }
        
        public void setFractionDigits(int fractionDigits) {
            fmInfo.setFractionDigits(fractionDigits);
        }
        
        public int getMinimumFractionDigits() {
            return fmInfo.getMinimumFractionDigits();
        }
        
        public void setMinimumFractionDigits(int minimumFractionDigits) {
            fmInfo.setMinimumFractionDigits(minimumFractionDigits);
        }
        
        public boolean isUseExponentialNotation() {
            return fmInfo.isUseExponentialNotation();
        }
        
        public void setUseExponentialNotation(boolean useExponentialNotation) {
            fmInfo.setUseExponentialNotation(useExponentialNotation);          
        }
        
        public boolean isUseStandardSignificantFigures() {
            return fmInfo.isUseStandardSignificantFigures();
        }

        public void setUseStandardSignificantFigures(boolean useStandardSignificantFigures) {
            fmInfo.setUseStandardSignificantFigures(useStandardSignificantFigures);
        }

        /**
         * The exponential branch uses "#.E00" for more than one figure and "0E00" otherwise. It
         * keeps one integer digit and at least significantFigures-1 fraction digits. HALF_UP
         * rounds 0.125 to "0.13" with 2 digits, where the DecimalFormat default would give "0.12".
         */
        DecimalFormat createDecimalFormat(boolean groupingUsed) {
            DecimalFormat format;
            
            if (isUseExponentialNotation()) {             
                String pattern = getSignificantFigures() > 1 ? "#.E00" : "0E00";
                format = new DecimalFormat(pattern);
                format.setMaximumIntegerDigits(1);
                format.setMinimumFractionDigits(getSignificantFigures() - 1);
            } else {
                format = new DecimalFormat();
                format.setMinimumFractionDigits(getMinimumFractionDigits());
                format.setMaximumFractionDigits(getFractionDigits());
            }
            format.setRoundingMode(RoundingMode.HALF_UP);
            format.setGroupingUsed(groupingUsed);
            return format;
        }
        
        boolean isUnformatted() {
            // Integer.MAX_VALUE as the fraction digit count is the marker for unformatted output.
            // Print and export patterns check it before anything else.
            return getFractionDigits() == Integer.MAX_VALUE;
        }

        public com.chemaxon.ijc.form.api.renderers.FloatRenderer.DecimalFormatInfo toFormsModel() {
            return fmInfo;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == null) { return false; }
            // Instances of subclasses never equal a plain DecimalFormatInfo, because the runtime
            // classes must match.
            if (getClass() != obj.getClass()) { return false; }
            DecimalFormatInfo other = (DecimalFormatInfo) obj;
            return fmInfo.equals(other.toFormsModel());
        }

        @Override
        public int hashCode() {
            return fmInfo.hashCode();
        }

        @Override
        public String toString() {
            return fmInfo.toString();
        }
    }
}
