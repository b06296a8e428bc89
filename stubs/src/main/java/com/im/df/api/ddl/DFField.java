// Stand-in for the host application's data API: a field (a column) of an entity.
package com.im.df.api.ddl;

import com.im.df.api.capabilities.DFCapability;
import com.im.df.api.util.ExtraDFItemProperties;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A field with an id, a name, its entity, the class of its values, its capabilities (data type,
 * MIME type, ...) and extra properties such as
 * {@link com.im.ijc.df.api.friend.extraproperties.FieldMimeTypeProperty}.
 */
public class DFField {

    private final String id;
    private final String name;
    private final DFEntity entity;
    private final Class<?> fieldClass;
    private final List<DFCapability> capabilities;
    private final Map<Class<?>, Object> extraProperties = new HashMap<>();

    /** Creates the field and adds it to the entity, if one is given. */
    public DFField(String id, String name, DFEntity entity, Class<?> fieldClass, DFCapability... capabilities) {
        this.id = id;
        this.name = name;
        this.entity = entity;
        this.fieldClass = fieldClass;
        this.capabilities = Collections.unmodifiableList(new ArrayList<>(Arrays.asList(capabilities)));
        if (entity != null) {
            entity.addField(this);
        }
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public DFEntity getEntity() {
        return entity;
    }

    /** The class of the field's values, e.g. {@code String.class}. */
    public Class<?> getFieldClass() {
        return fieldClass;
    }

    public List<DFCapability> getCapabilities() {
        return capabilities;
    }

    /** Sets (or, with null, removes) the value of an extra property of this field. */
    public <T> void setExtraProperty(Class<? extends ExtraDFItemProperties.Property<T>> kind, T value) {
        synchronized (extraProperties) {
            if (value == null) {
                extraProperties.remove(kind);
            } else {
                extraProperties.put(kind, value);
            }
        }
    }

    /** The extra properties set on this field, by kind. */
    public Map<Class<?>, Object> getExtraProperties() {
        synchronized (extraProperties) {
            return Collections.unmodifiableMap(new HashMap<>(extraProperties));
        }
    }

    @Override
    public String toString() {
        return name;
    }
}
