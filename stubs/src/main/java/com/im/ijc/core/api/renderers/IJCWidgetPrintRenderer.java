// Stand-in for the host application's renderer API: only what this module calls.
package com.im.ijc.core.api.renderers;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

/**
 * A renderer that draws one value into a rectangle of a printed report.
 */
public interface IJCWidgetPrintRenderer {

    void render(Graphics2D g2d, Rectangle2D rect, Object value);
}
