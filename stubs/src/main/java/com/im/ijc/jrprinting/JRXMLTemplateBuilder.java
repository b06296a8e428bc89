// Stand-in for the host application's report printing support: only what this module calls.
package com.im.ijc.jrprinting;

import com.im.ijc.cf.api.CFExpressionSet;
import com.im.ijc.cf.api.CFFormatter;
import com.im.ijc.cf.difbridge.api.CFExpressionSetFieldBinding;
import com.jamesmurty.utils.XMLBuilder;

import java.awt.Color;
import java.awt.Font;
import java.awt.geom.Rectangle2D;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Builds a report document (JRXML) that renderers fill in. The document starts as
 * <pre>
 * &lt;jasperReport xmlns="http://jasperreports.sourceforge.net/jasperreports" name=... page sizes...&gt;
 *   &lt;parameter name="JRPRINTCONTEXT" class="com.im.ijc.jrprinting.JRPrintContext"/&gt;
 *   &lt;columnHeader&gt;&lt;band height="0"/&gt;&lt;/columnHeader&gt;
 *   &lt;detail&gt;&lt;band height="0"/&gt;&lt;/detail&gt;
 * &lt;/jasperReport&gt;
 * </pre>
 * Renderers find the bands with XPath over {@link #getXMLBuilder()} (prefix "jr", see
 * {@link JRNamespaceContext}) and add their elements; a band grows to hold every report element
 * added to it. Objects that the report needs at fill time (renderers, style evaluators) are
 * registered in the {@link #getPrintContextBuilder() print context}.
 */
public class JRXMLTemplateBuilder {

    /** Name of the report parameter that carries the {@link JRPrintContext}. */
    public static final String PRINT_CONTEXT_PARAM = "JRPRINTCONTEXT";
    /** Prefix of the names made by {@link #createNewParamName()}. */
    public static final String PARAM_NAME_PREFIX = "JRPARAM_";

    private final XMLBuilder root;
    private final PrintContextBuilder printContextBuilder = new PrintContextBuilder();
    private int lastParamNumber;

    /**
     * @param reportName the report name
     * @param pageWidth page width in points
     * @param pageHeight page height in points
     * @param margin the margin on all four sides; the column is the page width less both margins
     */
    public JRXMLTemplateBuilder(String reportName, int pageWidth, int pageHeight, int margin) {
        Objects.requireNonNull(reportName, "report name is null");
        if (margin < 0 || pageWidth <= 2 * margin || pageHeight <= 2 * margin) {
            throw new IllegalArgumentException("Page " + pageWidth + "x" + pageHeight + " too small for margin " + margin);
        }
        try {
            root = XMLBuilder.create("jasperReport", JRNamespaceContext.JR_NAMESPACE);
        } catch (ParserConfigurationException ex) {
            throw new IllegalStateException(ex);
        }
        root.a("name", reportName)
                .a("pageWidth", Integer.toString(pageWidth))
                .a("pageHeight", Integer.toString(pageHeight))
                .a("columnWidth", Integer.toString(pageWidth - 2 * margin))
                .a("leftMargin", Integer.toString(margin))
                .a("rightMargin", Integer.toString(margin))
                .a("topMargin", Integer.toString(margin))
                .a("bottomMargin", Integer.toString(margin));
        root.e("parameter").a("name", PRINT_CONTEXT_PARAM).a("class", JRPrintContext.class.getName());
        root.e("columnHeader").e("band").a("height", "0");
        root.e("detail").e("band").a("height", "0");
    }

    /** The builder of the document's root element. */
    public XMLBuilder getXMLBuilder() {
        return root;
    }

    public org.w3c.dom.Document getDocument() {
        return root.getDocument();
    }

    /** The document as JRXML text. */
    public String toJRXML() {
        try {
            return root.asString();
        } catch (TransformerException ex) {
            throw new IllegalStateException(ex);
        }
    }

    public PrintContextBuilder getPrintContextBuilder() {
        return printContextBuilder;
    }

    /**
     * A name not yet given out by this builder and not registered in its print context,
     * e.g. "JRPARAM_1".
     */
    public String createNewParamName() {
        String name;
        do {
            lastParamNumber++;
            name = PARAM_NAME_PREFIX + lastParamNumber;
        } while (printContextBuilder.contains(name));
        return name;
    }

    /**
     * Adds a reportElement child at the rounded position to the element and returns the builder
     * of the new reportElement. The band holding the element grows to the element's bottom.
     */
    public XMLBuilder addReportElement(XMLBuilder element, Rectangle2D position) {
        int x = (int) Math.round(position.getX());
        int y = (int) Math.round(position.getY());
        int width = (int) Math.round(position.getWidth());
        int height = (int) Math.round(position.getHeight());
        XMLBuilder re = element.e("reportElement")
                .a("x", Integer.toString(x))
                .a("y", Integer.toString(y))
                .a("width", Integer.toString(width))
                .a("height", Integer.toString(height));
        growBand(element.getElement(), y + height);
        return re;
    }

    /**
     * Like {@link #addReportElement(XMLBuilder, Rectangle2D)}, writing the colours that are not
     * null; a background makes the element opaque.
     */
    public XMLBuilder addReportElement(XMLBuilder element, Rectangle2D position, Color foreground, Color background) {
        XMLBuilder re = addReportElement(element, position);
        if (foreground != null) {
            re.a("forecolor", toHex(foreground));
        }
        if (background != null) {
            re.a("mode", "Opaque").a("backcolor", toHex(background));
        }
        return re;
    }

    /**
     * Adds a font child (name, size, bold, italic) to the element, nothing for a null font.
     * @return the element given
     */
    public XMLBuilder addFont(XMLBuilder element, Font font) {
        if (font != null) {
            element.e("font")
                    .a("fontName", font.getName())
                    .a("size", Integer.toString(font.getSize()))
                    .a("isBold", Boolean.toString(font.isBold()))
                    .a("isItalic", Boolean.toString(font.isItalic()));
        }
        return element;
    }

    /**
     * Adds to the parent a box with a solid black top, left, bottom and right pen of the given
     * widths.
     * @return the parent given
     */
    public static XMLBuilder createBoxTemplate(XMLBuilder parent, double lineWidthTop, double lineWidthLeft,
            double lineWidthBottom, double lineWidthRight) {
        XMLBuilder box = parent.e("box");
        addPen(box, "topPen", lineWidthTop);
        addPen(box, "leftPen", lineWidthLeft);
        addPen(box, "bottomPen", lineWidthBottom);
        addPen(box, "rightPen", lineWidthRight);
        return parent;
    }

    private static void addPen(XMLBuilder box, String name, double width) {
        box.e(name)
                .a("lineWidth", Float.toString((float) width))
                .a("lineStyle", "Solid")
                .a("lineColor", "#000000");
    }

    /**
     * Adds a style named by the binding's display name, holding the formatter's colours and font,
     * and one conditional style per rule of the binding's expression set. The condition of rule i
     * asks the {@link CFStyleEvaluator} registered in the print context as
     * "FORMATTER_" + display name whether rule i is the first to accept the value of the binding's
     * field. A style of that name already defined is left as it is.
     */
    public void addStyleDefinition(CFExpressionSetFieldBinding binding, CFFormatter formatter) {
        String name = binding.getDisplayName();
        try {
            JRNamespaceContext ns = new JRNamespaceContext();
            Number count = (Number) root.xpathQuery("count(/jr:jasperReport/jr:style[@name="
                    + xpathLiteral(name) + "])", javax.xml.xpath.XPathConstants.NUMBER, ns);
            if (count.intValue() > 0) {
                return;
            }
            XMLBuilder next = root.xpathFind("/jr:jasperReport/*[not(self::jr:style)][1]", ns);
            XMLBuilder style = next.elementBefore("style").a("name", name);
            writeStyleAttributes(style, formatter);

            String evaluator = "((" + CFStyleEvaluator.class.getName() + ") $P{" + PRINT_CONTEXT_PARAM
                    + "}.getComponent(\"" + javaEscape("FORMATTER_" + name) + "\"))";
            String value = "$F{" + binding.getField().getId() + "}";
            CFExpressionSet set = binding.getExpressionSet();
            List<CFExpressionSet.Rule> rules = set.getRules();
            for (int i = 0; i < rules.size(); i++) {
                XMLBuilder cs = style.e("conditionalStyle");
                cs.e("conditionExpression").cdata("Boolean.valueOf(" + evaluator + ".isFormattedByRule(" + i + ", " + value + "))");
                writeStyleAttributes(cs.e("style"), rules.get(i).getFormatter());
            }
        } catch (XPathExpressionException ex) {
            throw new IllegalStateException(ex);
        }
    }

    private static void writeStyleAttributes(XMLBuilder style, CFFormatter formatter) {
        if (formatter.getForeground() != null) {
            style.a("forecolor", toHex(formatter.getForeground()));
        }
        if (formatter.getBackground() != null) {
            style.a("mode", "Opaque").a("backcolor", toHex(formatter.getBackground()));
        }
        Font font = formatter.getFont();
        if (font != null) {
            style.a("fontName", font.getName())
                    .a("fontSize", Integer.toString(font.getSize()))
                    .a("isBold", Boolean.toString(font.isBold()))
                    .a("isItalic", Boolean.toString(font.isItalic()));
        }
    }

    private static void growBand(Node node, int bottom) {
        for (Node n = node; n instanceof Element; n = n.getParentNode()) {
            Element e = (Element) n;
            if ("band".equals(e.getLocalName()) && JRNamespaceContext.JR_NAMESPACE.equals(e.getNamespaceURI())) {
                String h = e.getAttribute("height");
                int height = h.isEmpty() ? 0 : Integer.parseInt(h);
                if (bottom > height) {
                    e.setAttribute("height", Integer.toString(bottom));
                }
                return;
            }
        }
    }

    static String toHex(Color c) {
        return String.format(Locale.ROOT, "#%02X%02X%02X", c.getRed(), c.getGreen(), c.getBlue());
    }

    private static String javaEscape(String s) {
        return s.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    private static String xpathLiteral(String s) {
        if (!s.contains("'")) {
            return "'" + s + "'";
        }
        if (!s.contains("\"")) {
            return "\"" + s + "\"";
        }
        return "concat('" + s.replace("'", "', \"'\", '") + "')";
    }

    /**
     * Collects the named objects the report reaches at fill time through
     * {@link JRXMLTemplateBuilder#PRINT_CONTEXT_PARAM}.
     */
    public static final class PrintContextBuilder {

        private final Map<String, Object> components = new LinkedHashMap<String, Object>();

        /**
         * Registers the object under the name; an object registered earlier under the same name
         * is replaced (renderers sharing a formatting binding register equal evaluators under one
         * name).
         */
        public PrintContextBuilder addContextComponents(String name, Object component) {
            components.put(Objects.requireNonNull(name, "name is null"), component);
            return this;
        }

        public boolean contains(String name) {
            return components.containsKey(name);
        }

        public JRPrintContext build() {
            return new JRPrintContext(components);
        }
    }
}
