// Stand-in for the host application's conditional formatting bridge: only what this module calls.
package com.im.ijc.cf.difbridge.api;

import com.im.df.api.ddl.DFField;
import com.im.ijc.cf.api.CFExpressionSet;

import java.util.Objects;

/**
 * Binds an expression set to the field whose values it tests. Immutable; equal when set and field
 * are equal.
 */
public final class CFExpressionSetFieldBinding {

    private final CFExpressionSet expressionSet;
    private final DFField field;

    private CFExpressionSetFieldBinding(CFExpressionSet expressionSet, DFField field) {
        this.expressionSet = expressionSet;
        this.field = field;
    }

    /**
     * @throws NullPointerException if the set or the field is null
     */
    public static CFExpressionSetFieldBinding create(CFExpressionSet expressionSet, DFField field) {
        Objects.requireNonNull(expressionSet, "expression set is null");
        Objects.requireNonNull(field, "field is null");
        return new CFExpressionSetFieldBinding(expressionSet, field);
    }

    public CFExpressionSet getExpressionSet() {
        return expressionSet;
    }

    public DFField getField() {
        return field;
    }

    /**
     * The set's name followed by the field's name in brackets, e.g. "High values [Price]"; the
     * set id stands in for a missing set name.
     */
    public String getDisplayName() {
        String setName = expressionSet.getName() != null ? expressionSet.getName() : expressionSet.getId();
        return setName + " [" + field.getName() + "]";
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CFExpressionSetFieldBinding)) {
            return false;
        }
        CFExpressionSetFieldBinding other = (CFExpressionSetFieldBinding) obj;
        return expressionSet.equals(other.expressionSet) && field.equals(other.field);
    }

    @Override
    public int hashCode() {
        return Objects.hash(expressionSet, field);
    }

    @Override
    public String toString() {
        return "CFExpressionSetFieldBinding[" + getDisplayName() + "]";
    }
}
