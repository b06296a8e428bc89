/*
 * Writes JasperReports header cells for a structure column that has R-group names. There is one
 * boxed static-text cell per R-group, plus a leading "S" cell unless the R-group decomposition
 * action is set to hide the core. Each cell is placed in the columnHeader band or the detail band,
 * depending on inColumnSection. All cells split the print rectangle's width equally. When the
 * renderer reports no R-group names, nothing is written.
 */
package com.im.ijc.renderers.impl;

import com.im.ijc.core.api.actions.RGroupDecompositionAction;
import com.im.ijc.jrprinting.JRNamespaceContext;
import com.im.ijc.jrprinting.JRPrintableTableHeader;
import com.im.ijc.jrprinting.JRXMLTemplateBuilder;
import com.jamesmurty.utils.XMLBuilder;

import java.awt.Font;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.List;

import javax.xml.xpath.XPathExpressionException;

import net.sf.jasperreports.engine.JRException;

import org.openide.util.actions.SystemAction;

class StructurePrintableHeader implements JRPrintableTableHeader {
    private final StructureRenderer structureRenderer;
    
    StructurePrintableHeader(StructureRenderer structureRenderer) {
        this.structureRenderer = structureRenderer;
    }
    
    public void createHeaderTemplate(JRXMLTemplateBuilder builder, Font font,
            Rectangle2D printPosition, boolean inColumnSection) throws JRException {
        List<String> rGroupsNames = structureRenderer.getRGroupsNames();
        if (rGroupsNames.size() > 0) {
            int rc = rGroupsNames.size();
            try {
                RGroupDecompositionAction action = SystemAction.get(RGroupDecompositionAction.class);
                // The core filter is read from the shared system action, not from the renderer's
                // own settings.
                boolean filterCore = action.getShowRGroups() == RGroupDecompositionAction.ShowRGroup.HIDE_CORE;
                // When the core cell is shown it takes column 0, so every R-group cell shifts
                // right by one. For example, 3 names with the core shown give 4 columns, with the
                // names at columns 1 to 3.
                int offset = filterCore ? 0 : 1; // extra table header column increment
                if (!filterCore) {
                    createColumn(builder, "S", font, printPosition, 0, rc+offset, inColumnSection);
                }
                for (int i = 0; i<rc; i++) {
                    createColumn(builder, rGroupsNames.get(i), font, printPosition, i+offset, rc+offset, inColumnSection);
                }
            } catch (XPathExpressionException ex) {
                // XPath lookup failures are rethrown as JRException, the only checked exception
                // this method declares.
                throw new JRException(ex);
            }
        }
    }
    
    private void createColumn(JRXMLTemplateBuilder builder, String text, 
            Font font, Rectangle2D position, int col, int columns, 
            boolean inColumnSection) throws XPathExpressionException {
        
        XMLBuilder b = builder.getXMLBuilder().xpathFind(
                "/jr:jasperReport/jr:"+(inColumnSection ? "columnHeader" : "detail")+"/jr:band",
                new JRNamespaceContext());
        // Each cell fills only the lower half of the print rectangle, ending at its bottom edge.
        final int height = (int)(position.getHeight()/2);
        // The start and end x are truncated separately, so neighbouring cells share edges with no
        // gaps. With x=0, width 100 and 3 columns, the cells span 0–33, 33–66 and 66–100, giving
        // widths 33, 33 and 34.
        position = new Rectangle(
                (int)(position.getX()+(col*position.getWidth()/columns)), 
                (int)position.getY()+(int)position.getHeight()-height, 
                (int)(position.getX()+(col+1)*position.getWidth()/columns) - (int)(position.getX()+(col*position.getWidth()/columns)), 
                height);
        b = b.e("staticText");
        // Each cell gets a black 1-pixel solid border, 1-pixel side padding and a light fill
        // behind black text.
        b = builder.addReportElement(b, position)
            .a("forecolor", "#000000")
            .a("backcolor", "#F1EBE7")
            .up()
            .e("box")
                .a("leftPadding", "1")
                .a("rightPadding", "1")
                .e("pen")
                    .a("lineStyle", "Solid")
                    .a("lineColor", "#000000")
                    .a("lineWidth", "1")
                .up()
            .up();
        // Text is centred and bottom-aligned, so labels sit against the lower edge of the
        // half-height cell.
        b = b.e("textElement")
            .a("textAlignment", "Center")
            .a("verticalAlignment", "Bottom");
        b = builder.addFont(b, font);
        b.up()
            .e("text").text(text);
    }     
    
}
