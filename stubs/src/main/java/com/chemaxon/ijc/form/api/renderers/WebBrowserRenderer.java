// Stand-in for the host application's forms model: only what this module calls.
package com.chemaxon.ijc.form.api.renderers;

/**
 * Forms-model web browser renderer: whether content is scaled to fit (default off).
 */
public class WebBrowserRenderer extends Renderer {

    private boolean autoScale;

    public boolean isAutoScale() {
        return autoScale;
    }

    public void setAutoScale(boolean autoScale) {
        this.autoScale = autoScale;
    }
}
