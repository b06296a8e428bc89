// Stand-in for the host application's data API: the extra property holding a field's MIME type.
package com.im.ijc.df.api.friend.extraproperties;

import com.im.df.api.util.ExtraDFItemProperties;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The kind of extra property giving the MIME type of a text field's content, e.g. a structure
 * format. Read it with {@code ExtraDFItemProperties.getExtraProperty(field, FieldMimeTypeProperty.class)}.
 */
public final class FieldMimeTypeProperty implements ExtraDFItemProperties.Property<String> {

    private static final Set<String> STRUCTURE_MIME_TYPES = Collections.unmodifiableSet(new LinkedHashSet<>(
            Arrays.asList(
                    "chemical/x-mdl-molfile",
                    "chemical/x-mdl-sdfile",
                    "chemical/x-mdl-rxnfile",
                    "chemical/x-smiles",
                    "chemical/x-cml")));

    private FieldMimeTypeProperty() {
    }

    /** The MIME types that mark text as a chemical structure. */
    public static Set<String> getSupportedStructureMimeTypes() {
        return STRUCTURE_MIME_TYPES;
    }
}
