// Stand-in for the host application's data API: resolving a field reference in a schema.
package com.im.df.api.friend.commons;

import com.chemaxon.ijc.commons.datarequest.api.FieldReference;
import com.google.common.base.Optional;
import com.im.df.api.ddl.DFEntity;
import com.im.df.api.ddl.DFField;
import com.im.df.api.ddl.DFSchema;

/**
 * Field utilities.
 */
public final class DFFieldsUtils {

    private DFFieldsUtils() {
    }

    /**
     * The field of the schema that the reference names (entity id, then field id); absent when the
     * reference or schema is null or nothing matches.
     */
    public static Optional<DFField> getDFField(FieldReference reference, DFSchema schema) {
        if (reference == null || schema == null) {
            return Optional.absent();
        }
        for (DFEntity entity : schema.getEntities()) {
            if (!equal(entity.getId(), reference.getEntityId())) {
                continue;
            }
            for (DFField field : entity.getFields()) {
                if (equal(field.getId(), reference.getFieldId())) {
                    return Optional.of(field);
                }
            }
        }
        return Optional.absent();
    }

    private static boolean equal(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
