// Stand-in for the host application's actions: only what this module calls.
package com.im.ijc.core.api.actions;

import com.im.ijc.core.api.cookie.RendererCookie;

import org.openide.nodes.Node;
import org.openide.util.HelpCtx;
import org.openide.util.actions.CookieAction;

/**
 * Common base of the host's widget actions. They are enabled for nodes holding a widget renderer;
 * the host carries them out, so performing one here does nothing.
 */
abstract class HostCookieAction extends CookieAction {

    @Override
    protected int mode() {
        return MODE_ANY;
    }

    @Override
    protected Class<?>[] cookieClasses() {
        return new Class<?>[] {RendererCookie.class};
    }

    @Override
    protected void performAction(Node[] activatedNodes) {
        // carried out by the host
    }

    @Override
    protected boolean asynchronous() {
        return false;
    }

    @Override
    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }
}
