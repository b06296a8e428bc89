/*
 * Renders a value as a single-line table cell with conditional formatting, and writes a
 * JasperReports textField for printing it. For the table, the value is turned into text, passed to
 * one shared DefaultTableCellRenderer subclass, and then the label's border, tooltip, alignment
 * and formatters are set. The boolean from applyFormatter is stored on the nested renderer's
 * helper, which its paintComponent consults later. For printing, the three-argument getTemplate
 * picks a uniform line width and delegates to the six-argument one, which appends the element
 * under the report's detail band.
 */
package com.im.ijc.renderers.impl;

import com.im.commons.Pair;
import com.im.ijc.cf.api.CFFormatter;
import com.im.ijc.core.api.renderers.IJCWidgetTableCellRenderer;
import com.im.ijc.jrprinting.JRNamespaceContext;
import com.im.ijc.jrprinting.JRPrintable;
import com.im.ijc.jrprinting.JRXMLConstants;
import com.im.ijc.jrprinting.JRXMLTemplateBuilder;
import com.jamesmurty.utils.XMLBuilder;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.geom.Rectangle2D;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.xml.xpath.XPathExpressionException;

import net.sf.jasperreports.engine.JRException;

/**
 * IJC texts class needs to be defined as instantiable with TableCell Renderer
 * capabilities.
 *
 */
public abstract class AbstractSingleLineRenderer extends AbstractRenderer
        implements IJCWidgetTableCellRenderer, JRPrintable {

    /**
     * One label is reused for every cell, so anything set for one cell stays until the next call
     * overwrites it.
     */
    private CFTableCellRenderer swingRenderer = new CFTableCellRenderer();

    private static class CFTableCellRenderer extends DefaultTableCellRenderer {

        private final CFComponentHelper cfHelper = new CFComponentHelper(this);

        @Override
        protected void paintComponent(Graphics g) {
            // When the helper reports it painted, the label is made non-opaque so the superclass
            // skips its background fill and keeps what the helper drew. Opacity is then restored
            // for later cells.
            if (cfHelper.paintComponent(g)) {
                setOpaque(false);
                super.paintComponent(g);
                setOpaque(true);
            } else {
                super.paintComponent(g);
            }
        }

        @Override
        public Component getTableCellRendererComponent(JTable table,
                Object value, boolean isSelected, boolean hasFocus, int row,
                int column) {
            // The selection background goes to the helper before the superclass sets the label's
            // colours.
            if (isSelected) {
                cfHelper.setCFColor(table.getSelectionBackground());
            }
            return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        }

        /**
         * Called by the outer renderer after formatting, so the next paint knows whether the
         * selected cell carries conditional formatting.
         */
        private void setSelectedWithCF(boolean selectedWithCF) {
            cfHelper.setSelectedWithCF(selectedWithCF);
        }
    }

    public AbstractSingleLineRenderer() {
        this(SwingConstants.LEFT, SwingConstants.CENTER);
    }

    protected AbstractSingleLineRenderer(int hAlign, int vAlign) {
        super(hAlign, vAlign);
    }

    public int getLayoutHeight() {
        return this.getHeight();
    }

    public int getVerticalWeight() {
        return 0;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {
        // The label gets the formatted text, not the raw value, so the superclass shows exactly
        // this string.
        String valueAsText = getValueAsText(value);
        JLabel comp = (JLabel) swingRenderer.getTableCellRendererComponent(table,
                valueAsText, isSelected, hasFocus, row, column );
        comp.setBorder(BORDER);
        // A null value gets no tooltip; any other value uses the same text as the cell.
        comp.setToolTipText(value == null ? null : valueAsText);
        comp.setHorizontalAlignment(this.getHorizontalAlignment());
        comp.setVerticalAlignment(this.getVerticalAlignment());
        // Formatting runs after the superclass call because that call resets the label's colours,
        // which would otherwise override the formatter's.
        Pair<CFFormatter, CFFormatter> formatters = formatterForValue(value);
        boolean isSelectedWithCF = applyFormatter(formatters.first, formatters.second, comp, isSelected);
        swingRenderer.setSelectedWithCF(isSelectedWithCF);
        return comp;
    }

    @Override
    public boolean isMultiLine() {
        return false;
    }

    protected abstract String getPrintPattern();

    public void getTemplate(JRXMLTemplateBuilder builder, Rectangle2D printPosition,
            boolean isCell) throws JRException {
        // A table cell gets a 1-wide line on all four sides; anything else gets 0 on every side.
        int width = isCell ? 1 : 0;
        getTemplate(builder, printPosition, width, width, width, width);
    }

    public void getTemplate(JRXMLTemplateBuilder builder, Rectangle2D printPosition,
            double lineWidthTop, double lineWidthLeft, double lineWidthBottom,
            double lineWidthRight) throws JRException {
        try {
            // A null style name means the colours are written inline on the element instead of
            // through a style.
            String styleName = printStyles(builder);
            // <textField pattern="#,##0.00###" isBlankWhenNull="true">
            XMLBuilder b = builder.getXMLBuilder().xpathFind(
                    "/jr:jasperReport/jr:detail/jr:band", new JRNamespaceContext()).
                    e("textField").a("isBlankWhenNull", "true");
            String pattern = getPrintPattern();
            // With no pattern, no pattern attribute is written.
            if (pattern != null) {
                b = b.a("pattern", pattern);
            }
            if (styleName == null) {
                b = builder.addReportElement(b, printPosition, getForeground(), getBackground());
            } else {
                b = builder.addReportElement(b, printPosition);
                b = b.a("style", styleName);
            }
            b = b.up();

            // <box>
            b = JRXMLTemplateBuilder.createBoxTemplate(b, lineWidthTop, lineWidthLeft,
                    lineWidthBottom, lineWidthRight);
            // <textElement>
            b = b.e("textElement").
                    a("textAlignment", JRXMLConstants.getJRXMLHorizontalAlignmentFromSwingConstant(getHorizontalAlignment())).
                    a("verticalAlignment", JRXMLConstants.getJRXMLVerticalAlignmentFromSwingConstant(getVerticalAlignment()));
            b = builder.addFont(b, getFont());
            // Closes the textElement and adds the field's expression as CDATA with its class, then
            // climbs two levels back.
            b = b.up().e("textFieldExpression").
                    a("class", classNameForPrinting(getField())).cdata(exprForPrinting(getField())).up().up();
        } catch (XPathExpressionException ex) {
            // XPath failures are rethrown as JRException, the only checked exception the method
            // declares.
            throw new JRException(ex);
        }
    }
}
