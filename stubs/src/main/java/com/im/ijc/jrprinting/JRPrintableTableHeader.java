// Stand-in for the host application's report printing support: only what this module calls.
package com.im.ijc.jrprinting;

import java.awt.Font;
import java.awt.geom.Rectangle2D;

import net.sf.jasperreports.engine.JRException;

/**
 * Writes extra table header cells into a report document: into the column header band when
 * inColumnSection is true, into the detail band otherwise.
 */
public interface JRPrintableTableHeader {

    void createHeaderTemplate(JRXMLTemplateBuilder builder, Font font, Rectangle2D printPosition,
            boolean inColumnSection) throws JRException;
}
