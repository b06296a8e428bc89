// Stand-in for the host application's data API: finding capabilities and MIME types of fields and entities.
package com.im.df.api.util;

import com.im.df.api.capabilities.DFCapability;
import com.im.df.api.capabilities.DFFieldMimeTypeCapability;
import com.im.df.api.ddl.DFEntity;
import com.im.df.api.ddl.DFField;
import com.im.ijc.df.api.friend.extraproperties.FieldMimeTypeProperty;

import java.util.List;

/**
 * Capability look-up.
 */
public final class DIFUtilities {

    private DIFUtilities() {
    }

    /**
     * The field's capability of the given type: the field itself if it is of that type, else the
     * first of its capabilities that is; null if none (or if the field is null).
     */
    public static <T> T findCapability(DFField field, Class<T> type) {
        if (field == null) {
            return null;
        }
        return find(field, field.getCapabilities(), type);
    }

    /**
     * The entity's capability of the given type: the entity itself if it is of that type (a
     * subclass implementing it), else the first of its capabilities that is; null if none.
     */
    public static <T> T findCapability(DFEntity entity, Class<T> type) {
        if (entity == null) {
            return null;
        }
        return find(entity, entity.getCapabilities(), type);
    }

    private static <T> T find(Object item, List<DFCapability> capabilities, Class<T> type) {
        if (type.isInstance(item)) {
            return type.cast(item);
        }
        for (DFCapability cap : capabilities) {
            if (type.isInstance(cap)) {
                return type.cast(cap);
            }
        }
        return null;
    }

    /**
     * The MIME type of the field's content: from its MIME type capability, else from its
     * {@link FieldMimeTypeProperty} extra property; null when it has neither.
     */
    public static String findMimeType(DFField field) {
        DFFieldMimeTypeCapability cap = findCapability(field, DFFieldMimeTypeCapability.class);
        if (cap != null && cap.getMimeType() != null) {
            return cap.getMimeType();
        }
        return ExtraDFItemProperties.getExtraProperty(field, FieldMimeTypeProperty.class);
    }
}
