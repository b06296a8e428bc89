// Stand-in for the host application's forms model: only what this module calls.
package com.chemaxon.ijc.form.api.renderers;

/**
 * Forms-model date renderer: the text renderer's settings and a date format pattern (null for
 * the default format).
 */
public class DateRenderer extends TextRenderer {

    private String dateFormat;

    public String getDateFormat() {
        return dateFormat;
    }

    public void setDateFormat(String dateFormat) {
        this.dateFormat = dateFormat;
    }
}
