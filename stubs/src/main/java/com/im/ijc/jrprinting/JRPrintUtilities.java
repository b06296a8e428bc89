// Stand-in for the host application's report printing support: only what this module calls.
package com.im.ijc.jrprinting;

import com.im.df.api.ddl.DFField;

/**
 * Helpers for writing report documents.
 */
public final class JRPrintUtilities {

    private JRPrintUtilities() {
    }

    /**
     * The class name a report uses for the field's values: the field class, boxed when it is a
     * primitive, and java.lang.Object when the field has no class.
     */
    public static String getFieldClassName(DFField field) {
        Class<?> c = field.getFieldClass();
        if (c == null) {
            return Object.class.getName();
        }
        if (c.isPrimitive()) {
            return box(c).getName();
        }
        return c.getName();
    }

    private static Class<?> box(Class<?> primitive) {
        if (primitive == int.class) {
            return Integer.class;
        } else if (primitive == long.class) {
            return Long.class;
        } else if (primitive == double.class) {
            return Double.class;
        } else if (primitive == float.class) {
            return Float.class;
        } else if (primitive == boolean.class) {
            return Boolean.class;
        } else if (primitive == short.class) {
            return Short.class;
        } else if (primitive == byte.class) {
            return Byte.class;
        } else if (primitive == char.class) {
            return Character.class;
        }
        return Object.class;
    }
}
