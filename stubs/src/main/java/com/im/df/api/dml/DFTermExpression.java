// Stand-in for the host application's data API: one term of a query (field, operator, value).
package com.im.df.api.dml;

import com.im.df.api.ddl.DFField;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * A query term: a field, an operator, a value and the term's options (for a structure search, the
 * search options under {@code "jchemSearchOptions"}, and optionally a map under
 * {@code "jchemSearchExtraOptions"}). Immutable.
 */
public class DFTermExpression {

    private final DFField field;
    private final DFOperator operator;
    private final Object value;
    private final Map<String, Object> options;

    public DFTermExpression(DFField field, DFOperator operator, Object value) {
        this(field, operator, value, Collections.<String, Object>emptyMap());
    }

    public DFTermExpression(DFField field, DFOperator operator, Object value, Map<String, Object> options) {
        this.field = field;
        this.operator = operator;
        this.value = value;
        this.options = options == null
                ? Collections.<String, Object>emptyMap()
                : Collections.unmodifiableMap(new HashMap<>(options));
    }

    public DFField getField() {
        return field;
    }

    public DFOperator getOperator() {
        return operator;
    }

    public Object getValue() {
        return value;
    }

    public Map<String, Object> getOptions() {
        return options;
    }

    @Override
    public String toString() {
        return (field != null ? field.getName() : "?") + " " + operator + " " + value;
    }
}
