// Stand-in for the host application's data API: an entity (a table) of a schema, holding fields.
package com.im.df.api.ddl;

import com.im.df.api.capabilities.DFCapability;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * An entity with an id, a name, its schema, its fields and capabilities. It may carry a
 * {@link com.im.df.api.capabilities.StructureEntityCapability}, either in its capability list or by
 * a subclass implementing it. Property changes (e.g. {@code "standardizerConfig"}) go to the
 * registered listeners.
 */
public class DFEntity {

    private final String id;
    private final String name;
    private final DFSchema schema;
    private final List<DFCapability> capabilities;
    private final List<DFField> fields = new ArrayList<>();
    private final PropertyChangeSupport pcs = new PropertyChangeSupport(this);

    /** Creates the entity and adds it to the schema, if one is given. */
    public DFEntity(String id, String name, DFSchema schema, DFCapability... capabilities) {
        this.id = id;
        this.name = name;
        this.schema = schema;
        this.capabilities = Collections.unmodifiableList(new ArrayList<>(Arrays.asList(capabilities)));
        if (schema != null) {
            schema.addEntity(this);
        }
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public DFSchema getSchema() {
        return schema;
    }

    public List<DFCapability> getCapabilities() {
        return capabilities;
    }

    /** The fields of this entity, in the order they were created. */
    public List<DFField> getFields() {
        synchronized (fields) {
            return Collections.unmodifiableList(new ArrayList<>(fields));
        }
    }

    void addField(DFField field) {
        synchronized (fields) {
            fields.add(field);
        }
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        pcs.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        pcs.removePropertyChangeListener(listener);
    }

    /** Tells the listeners that a property of this entity changed, as the host does. */
    public void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
        pcs.firePropertyChange(propertyName, oldValue, newValue);
    }

    @Override
    public String toString() {
        return name;
    }
}
