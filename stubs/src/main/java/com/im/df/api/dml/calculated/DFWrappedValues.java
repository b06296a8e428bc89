// Stand-in for the host application's data API: unwrapping the values of calculated fields.
package com.im.df.api.dml.calculated;

/**
 * Values of some fields come wrapped (see
 * {@link com.im.df.api.capabilities.DFFieldValueWrapperCapability}); this gives the value inside.
 */
public final class DFWrappedValues {

    /** A value standing for another one. */
    public interface Wrapper {
        Object getWrappedValue();
    }

    private DFWrappedValues() {
    }

    /**
     * The value inside a wrapper: one level unwrapped, or, when {@code deep}, unwrapped until it is
     * no wrapper any more. Other values (null included) come back as they are.
     */
    public static Object getValue(boolean deep, Object value) {
        Object current = value;
        while (current instanceof Wrapper) {
            Object inner = ((Wrapper) current).getWrappedValue();
            if (inner == current) {
                break;
            }
            current = inner;
            if (!deep) {
                break;
            }
        }
        return current;
    }
}
