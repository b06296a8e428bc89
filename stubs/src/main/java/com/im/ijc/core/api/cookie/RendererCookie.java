// Stand-in for the host application's node cookie API: only what this module calls.
package com.im.ijc.core.api.cookie;

import org.openide.nodes.Node;

/**
 * Found in the node of a widget; gives the renderer the widget uses.
 */
public interface RendererCookie extends Node.Cookie {

    Object getRenderer();
}
