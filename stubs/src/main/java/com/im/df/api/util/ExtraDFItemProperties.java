// Stand-in for the host application's data API: reading the extra properties of a field.
package com.im.df.api.util;

import com.im.df.api.ddl.DFField;

/**
 * Extra properties are values stored on a field under a kind: a class implementing
 * {@link Property} whose type argument is the type of the value.
 */
public final class ExtraDFItemProperties {

    /** A kind of extra property holding values of type {@code T}. */
    public interface Property<T> {
    }

    private ExtraDFItemProperties() {
    }

    /** The value of the field's extra property of that kind, null if it is not set (or the field is null). */
    @SuppressWarnings("unchecked")
    public static <T> T getExtraProperty(DFField field, Class<? extends Property<T>> kind) {
        if (field == null) {
            return null;
        }
        return (T) field.getExtraProperties().get(kind);
    }
}
