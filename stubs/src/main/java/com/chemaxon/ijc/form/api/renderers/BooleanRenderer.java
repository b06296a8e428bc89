// Stand-in for the host application's forms model: only what this module calls.
package com.chemaxon.ijc.form.api.renderers;

/**
 * Forms-model boolean renderer; it has no settings of its own.
 */
public class BooleanRenderer extends Renderer {
}
