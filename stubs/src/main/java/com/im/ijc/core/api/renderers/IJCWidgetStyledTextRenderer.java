// Stand-in for the host application's renderer API: only what this module calls.
package com.im.ijc.core.api.renderers;

/**
 * Marks a text renderer whose text carries its own styles (such as RTF).
 */
public interface IJCWidgetStyledTextRenderer {
}
