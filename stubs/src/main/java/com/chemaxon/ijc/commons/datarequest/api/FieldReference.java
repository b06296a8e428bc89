// Stand-in for the host application's data request API: a reference to a field by entity and field id.
package com.chemaxon.ijc.commons.datarequest.api;

import java.util.Objects;

/**
 * Names a field by the id of its entity and its own id. Immutable, compared by both ids.
 */
public final class FieldReference {

    private final String entityId;
    private final String fieldId;

    public FieldReference(String entityId, String fieldId) {
        this.entityId = entityId;
        this.fieldId = fieldId;
    }

    public String getEntityId() {
        return entityId;
    }

    public String getFieldId() {
        return fieldId;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof FieldReference)) {
            return false;
        }
        FieldReference other = (FieldReference) obj;
        return Objects.equals(entityId, other.entityId) && Objects.equals(fieldId, other.fieldId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(entityId, fieldId);
    }

    @Override
    public String toString() {
        return entityId + "." + fieldId;
    }
}
