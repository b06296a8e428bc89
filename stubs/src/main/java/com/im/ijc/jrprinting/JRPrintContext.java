// Stand-in for the host application's report printing support: only what this module calls.
package com.im.ijc.jrprinting;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * The named objects a report reaches at fill time through the parameter
 * {@value JRXMLTemplateBuilder#PRINT_CONTEXT_PARAM}, e.g.
 * {@code $P{JRPRINTCONTEXT}.getComponent("JRPARAM_1")}. Built by
 * {@link JRXMLTemplateBuilder.PrintContextBuilder}.
 */
public final class JRPrintContext {

    private final Map<String, Object> components;

    JRPrintContext(Map<String, Object> components) {
        this.components = Collections.unmodifiableMap(new LinkedHashMap<String, Object>(components));
    }

    /** The object registered under that name, or null. */
    public Object getComponent(String name) {
        return components.get(name);
    }

    public Set<String> getComponentNames() {
        return components.keySet();
    }
}
