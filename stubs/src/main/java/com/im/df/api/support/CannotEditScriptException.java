// Stand-in for the host application's data API: the refusal to create or edit a script.
package com.im.df.api.support;

/**
 * Thrown (or its message shown) when the user may not create or edit scripts.
 */
public class CannotEditScriptException extends Exception {

    private static final long serialVersionUID = 1L;

    public CannotEditScriptException() {
        super("You are not allowed to create or edit scripts.");
    }
}
