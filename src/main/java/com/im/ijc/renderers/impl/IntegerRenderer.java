/*
 * Turns cell values into text for integer fields. Number values go through one integer
 * NumberFormat, and its grouping flag is the only adjustable setting. Any other value falls back
 * to toString, and null becomes an empty string. The grouping flag is copied from a replaced
 * IntegerRenderer in setRenderer, turned into a spreadsheet-style export pattern, and written into
 * the forms-model IntegerRenderer by toFormsModel.
 */
package com.im.ijc.renderers.impl;

import com.im.ijc.core.api.renderers.IJCWidgetRendererSettings;

import java.beans.PropertyChangeEvent;
import java.text.NumberFormat;

import javax.swing.SwingConstants;

public class IntegerRenderer extends AbstractSingleLineRenderer implements IJCWidgetRendererSettings<com.chemaxon.ijc.form.api.renderers.IntegerRenderer>
{
    public static final String PROP_GROUPING_USED = "groupingUsed";

    /**
     * The grouping state lives only in this format object, so isGroupingUsed reads it directly; an
     * integer instance rounds fractions half-even, so 2.5 prints "2" and 3.5 prints "4".
     */
    private NumberFormat fmt = NumberFormat.getIntegerInstance();

    public IntegerRenderer() {
        this(SwingConstants.RIGHT, SwingConstants.CENTER);
    }

    protected IntegerRenderer(int hAlign, int vAlign) {
        super(hAlign, vAlign);
    }

    @Override
    protected String getValueAsText(Object value) {
        // Non-numeric values such as strings are shown unchanged rather than rejected.
        if (value instanceof Number)
        {
            return fmt.format(value);
        }
        return (value == null) ? "" : value.toString();
    }

    public boolean isGroupingUsed()
    {
        return fmt.isGroupingUsed();
    }

    public void setGroupingUsed(boolean groupingUsed)
    {
        // The event is built before the format is changed so that its old value is the previous
        // grouping flag.
        PropertyChangeEvent evt = new PropertyChangeEvent(this, PROP_GROUPING_USED, fmt.isGroupingUsed(), groupingUsed);
        fmt.setGroupingUsed(groupingUsed);
        firePropertyChange(evt);
    }

    @Override
    protected String getPrintPattern()
    {
        return null;
    }

    @Override
    public void setRenderer(Object oldRenderer) {
        super.setRenderer(oldRenderer);
        // Only the grouping flag is copied, and only from another IntegerRenderer; every other
        // setting comes from super.setRenderer.
        if (oldRenderer instanceof IntegerRenderer) {
            IntegerRenderer integerRenderer = (IntegerRenderer) oldRenderer;
            setGroupingUsed(integerRenderer.isGroupingUsed());
        }
    }

    @Override
    public String getExportNumberFormatPattern() {
        // For example, 1234567 exports under "#,##0" as 1,234,567 with grouping and under "0" as
        // 1234567 without it.
        if (isGroupingUsed()) {
            return "#,##0";
        } else {
            return "0";
        }
    }

    @Override
    public com.chemaxon.ijc.form.api.renderers.IntegerRenderer toFormsModel() {
        com.chemaxon.ijc.form.api.renderers.IntegerRenderer faRenderer = new com.chemaxon.ijc.form.api.renderers.IntegerRenderer();
        setFormsModelConditionalFormatting(faRenderer);
        setFormsModelTextRenderer(faRenderer);
        faRenderer.setGroupingUsed(isGroupingUsed());
        return faRenderer;
    }

}
