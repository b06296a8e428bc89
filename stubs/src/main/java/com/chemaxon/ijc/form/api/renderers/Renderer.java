// Stand-in for the host application's forms model: only what this module calls.
package com.chemaxon.ijc.form.api.renderers;

import com.chemaxon.ijc.commons.datarequest.api.FieldReference;

/**
 * Base of the forms-model renderer beans: the field whose values drive conditional formatting
 * (the displayed field, for structure renderers) and the id of the expression set used, null
 * when there is no conditional formatting.
 */
public abstract class Renderer {

    private FieldReference cfField;
    private String expressionSetId;

    public FieldReference getCfField() {
        return cfField;
    }

    public void setCfField(FieldReference cfField) {
        this.cfField = cfField;
    }

    public String getExpressionSetId() {
        return expressionSetId;
    }

    public void setExpressionSetId(String expressionSetId) {
        this.expressionSetId = expressionSetId;
    }
}
