// Stand-in for the host application's data API: the default value of a field for new rows.
package com.im.df.api.support;

/**
 * A default value, already converted to the type of the field's values.
 */
public class DefaultValue {

    private final Object convertedValue;

    public DefaultValue(Object convertedValue) {
        this.convertedValue = convertedValue;
    }

    public Object getConvertedValue() {
        return convertedValue;
    }

    @Override
    public String toString() {
        return String.valueOf(convertedValue);
    }
}
