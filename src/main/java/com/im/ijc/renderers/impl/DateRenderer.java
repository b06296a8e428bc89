/*
 * Displays date field values as text through a DateFormat that DateFormatProvider builds from the
 * chosen pattern and the current field. The format is rebuilt whenever the field or the pattern
 * changes, and a null pattern stands for the default format. The pattern is exposed for editing
 * through the lookup and copied from a previous DateRenderer. It is also written to the forms
 * model and turned into a print class and expression for reports.
 */
package com.im.ijc.renderers.impl;

import com.im.df.api.ddl.DFField;
import com.im.df.util.ui.DateFormatProvider;
import com.im.ijc.core.api.renderers.IJCWidgetRendererSettings;

import java.text.DateFormat;

import javax.swing.SwingConstants;

import org.openide.util.Lookup;
import org.openide.util.NbBundle;
import org.openide.util.lookup.Lookups;
import org.openide.util.lookup.ProxyLookup;

/**
 * Renders a <code>DFField</code> as a String using a <code>DateFormat</code> object.
 */
public class DateRenderer extends AbstractSingleLineRenderer implements IJCWidgetRendererSettings<com.chemaxon.ijc.form.api.renderers.DateRenderer> {

    private static final String DEFAULT_STRING_FORMAT = NbBundle.getMessage(DateRenderer.class, "LBL_DefaultStringFormat");

    /**
     * Must be rebuilt after any change to field or dateFormatString, since DateFormatProvider
     * takes both.
     */
    private DateFormat dfm;
    private String dateFormatString;

    public DateRenderer() {
        this(SwingConstants.RIGHT, SwingConstants.CENTER);
    }

    protected DateRenderer(int hAlign, int vAlign) {
        super(hAlign, vAlign);

        // dateFormatString is still null here, so this builds the default format.
        dfm = DateFormatProvider.getDateFormat(dateFormatString, field);
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public void setField(DFField field) {
        super.setField(field);
        dfm = DateFormatProvider.getDateFormat(dateFormatString, field);
    }

    public void setDateFormatString(String newFormat) {
        // A default format is stored as null. getPrintPattern then returns null, and printing
        // falls back to the medium date instance.
        // The format is made first, so a pattern it refuses leaves the renderer as it was.
        String formatString = DateFormatProvider.isDefaultFormat(newFormat) ? null : newFormat;
        dfm = DateFormatProvider.getDateFormat(formatString, field);
        dateFormatString = formatString;
    }

    public String getDateFormatString() {
        // Null, the default, is reported as the localized default label, so toFormsModel writes
        // that label rather than null.
        return dateFormatString == null ? DEFAULT_STRING_FORMAT : dateFormatString;
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public Lookup getLookup() {
        return new ProxyLookup(
                Lookups.singleton(new DateFormatProvider.DateFormatProperties() {
            @Override
            public String getDateFormat() {
                return getDateFormatString();
            }

            @Override
            public void setDateFormat(String dateFormat) {
                setDateFormatString(dateFormat);
            }
        }),
                super.getLookup());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getValueAsText(Object value) {
        if (value == null) {
            return "";
        }
        try {
            return dfm.format(value);
        } catch (IllegalArgumentException iae) {
            return value.toString();
        }
    }

    @Override
    protected String getPrintPattern() {
        return dateFormatString;
    }

    @Override
    protected String classNameForPrinting(DFField f) {
        if (getPrintPattern() == null) {
            // With the default format the print expression already yields text, so the printed
            // field is typed as String.
            return String.class.getName();
        }
        return super.classNameForPrinting(f);
    }

    @Override
    protected String exprForPrinting(DFField f) {
        if (f == null) {
            return "";
        }
        if (getPrintPattern() == null) {
            // For a field with id abc this gives
            // DateFormat.getDateInstance(DateFormat.MEDIUM).format($F{abc}).
            return "DateFormat.getDateInstance(DateFormat.MEDIUM).format($F{" + f.getId() + "})";
        }
        return super.exprForPrinting(f);
    }

    @Override
    public void setRenderer(Object oldRenderer) {
        super.setRenderer(oldRenderer);
        if (oldRenderer instanceof DateRenderer) {
            DateRenderer dateRenderer = (DateRenderer) oldRenderer;
            // Runs after the superclass copy, so the old renderer's pattern replaces the current
            // one.
            setDateFormatString(dateRenderer.getDateFormatString());
        }
    }

    @Override
    public com.chemaxon.ijc.form.api.renderers.DateRenderer toFormsModel() {
        com.chemaxon.ijc.form.api.renderers.DateRenderer faRenderer =
                new com.chemaxon.ijc.form.api.renderers.DateRenderer();
        setFormsModelConditionalFormatting(faRenderer);
        setFormsModelTextRenderer(faRenderer);
        faRenderer.setDateFormat(getDateFormatString());
        return faRenderer;
    }
}
