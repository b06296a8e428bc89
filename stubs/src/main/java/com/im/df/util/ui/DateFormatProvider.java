// Stand-in for the host application's date format provider.
package com.im.df.util.ui;

import com.im.df.api.ddl.DFField;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

import org.openide.util.NbBundle;

/**
 * Date formats of date fields. The default format is the medium date format of the locale; its
 * name as shown to the user is the bundle's {@code LBL_DefaultStringFormat}.
 */
public final class DateFormatProvider {

    /** The date format setting of a renderer, as a property sheet edits it. */
    public interface DateFormatProperties {

        String getDateFormat();

        void setDateFormat(String dateFormat);
    }

    private DateFormatProvider() {
    }

    /**
     * The format for the pattern ({@link SimpleDateFormat} syntax). A null or default pattern (see
     * {@link #isDefaultFormat}) gives the medium date format. The field carries no format of its
     * own here.
     *
     * @throws IllegalArgumentException if the pattern is not a valid date pattern
     */
    public static DateFormat getDateFormat(String pattern, DFField field) {
        if (isDefaultFormat(pattern)) {
            return DateFormat.getDateInstance(DateFormat.MEDIUM);
        }
        return new SimpleDateFormat(pattern);
    }

    /** Whether the text names the default format: null, blank, or the default format's name. */
    public static boolean isDefaultFormat(String format) {
        if (format == null || format.trim().isEmpty()) {
            return true;
        }
        return format.trim().equals(NbBundle.getMessage(DateFormatProvider.class, "LBL_DefaultStringFormat"));
    }
}
