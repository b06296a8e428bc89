// Stand-in for the host application's renderer API: only what this module calls.
package com.im.ijc.core.api.renderers;

/**
 * A renderer whose settings can be saved as a forms-model renderer bean.
 *
 * @param <T> the forms-model renderer type
 */
public interface IJCWidgetRendererSettings<T> {

    T toFormsModel();
}
