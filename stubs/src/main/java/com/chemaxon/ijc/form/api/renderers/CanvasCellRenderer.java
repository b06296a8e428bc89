// Stand-in for the host application's forms model: only what this module calls.
package com.chemaxon.ijc.form.api.renderers;

/**
 * Forms-model canvas cell renderer: the class name of the cell handler and its configuration
 * text.
 */
public class CanvasCellRenderer extends Renderer {

    private String config;
    private String eventHandler;

    public String getConfig() {
        return config;
    }

    public void setConfig(String config) {
        this.config = config;
    }

    public String getEventHandler() {
        return eventHandler;
    }

    public void setEventHandler(String eventHandler) {
        this.eventHandler = eventHandler;
    }
}
