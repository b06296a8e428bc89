// Stand-in for the host application's forms model: only what this module calls.
package com.chemaxon.ijc.form.api.renderers;

/**
 * Forms-model renderer of rich text; it has the multi-line text renderer's settings.
 */
public class RtfRenderer extends MultiLineTextRenderer {
}
