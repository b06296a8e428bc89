// Stand-in for the host application's report printing support: only what this module calls.
package com.im.ijc.jrprinting;

import java.awt.geom.Rectangle2D;

import net.sf.jasperreports.engine.JRException;

/**
 * Something that writes its part of a report document into a template builder.
 */
public interface JRPrintable {

    /**
     * Writes the element at the position; a cell gets a border of width 1 on every side, anything
     * else none.
     */
    void getTemplate(JRXMLTemplateBuilder builder, Rectangle2D printPosition, boolean isCell) throws JRException;

    /**
     * Writes the element at the position with the given border line widths.
     */
    void getTemplate(JRXMLTemplateBuilder builder, Rectangle2D printPosition, double lineWidthTop,
            double lineWidthLeft, double lineWidthBottom, double lineWidthRight) throws JRException;
}
