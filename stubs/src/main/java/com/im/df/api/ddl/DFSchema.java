// Stand-in for the host application's data API: a schema (a data source) holding entities.
package com.im.df.api.ddl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A named schema. Entities add themselves when they are created with this schema.
 */
public class DFSchema {

    private final String name;
    private final List<DFEntity> entities = new ArrayList<>();
    private String queryStandardizerConfig;

    public DFSchema(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** The entities of this schema, in the order they were created. */
    public List<DFEntity> getEntities() {
        synchronized (entities) {
            return Collections.unmodifiableList(new ArrayList<>(entities));
        }
    }

    void addEntity(DFEntity entity) {
        synchronized (entities) {
            entities.add(entity);
        }
    }

    /** The standardizer configuration applied to structure queries, null when none is set. */
    public String getQueryStandardizerConfig() {
        return queryStandardizerConfig;
    }

    public void setQueryStandardizerConfig(String queryStandardizerConfig) {
        this.queryStandardizerConfig = queryStandardizerConfig;
    }

    @Override
    public String toString() {
        return name;
    }
}
