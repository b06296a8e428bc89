/*
 * Checks that renderers chosen through the registered factories write print templates that
 * JasperReports can load back. Each test has a renderer's JRPrintable or JRPrintableTableHeader
 * write into a JRXMLTemplateBuilder. It then serializes the builder to JRXML, parses that with
 * JRXmlLoader, and compares the resulting elements as compact strings built by bounds, describe
 * and columns. The builder field is shared state: print replaces it, and later assertions read its
 * print context, so each such check must come after the print it refers to. The header test
 * instead reuses one builder across three createHeaderTemplate calls and reloads the design after
 * each.
 */
package com.im.ijc.renderers.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.im.df.api.capabilities.*;
import com.im.df.api.ddl.DFEntity;
import com.im.df.api.ddl.DFField;
import com.im.df.api.dml.DFOperator;
import com.im.df.api.dml.DFResultSet;
import com.im.df.api.dml.DFTermExpression;
import com.im.ijc.cf.api.CFExpressionSet;
import com.im.ijc.cf.api.CFFormatter;
import com.im.ijc.cf.difbridge.api.CFExpressionSetFieldBinding;
import com.im.ijc.core.api.actions.RGroupDecompositionAction;
import com.im.ijc.core.api.renderers.IJCWidgetPrintRenderer;
import com.im.ijc.core.api.renderers.IJCWidgetTableCellRenderer;
import com.im.ijc.core.api.renderers.RendererFactory;
import com.im.ijc.core.api.renderers.RendererFactory.RendererType;
import com.im.ijc.core.api.renderers.RenderersBinding;
import com.im.ijc.jrprinting.JRPrintable;
import com.im.ijc.jrprinting.JRPrintableTableHeader;
import com.im.ijc.jrprinting.JRXMLTemplateBuilder;

import java.awt.Color;
import java.awt.Font;
import java.awt.geom.Rectangle2D;
import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Map;
import java.util.stream.Collectors;

import net.sf.jasperreports.engine.JRBoxContainer;
import net.sf.jasperreports.engine.JRElement;
import net.sf.jasperreports.engine.JRImage;
import net.sf.jasperreports.engine.JRLineBox;
import net.sf.jasperreports.engine.JRStaticText;
import net.sf.jasperreports.engine.JRTextField;
import net.sf.jasperreports.engine.design.JasperDesign;
import net.sf.jasperreports.engine.xml.JRXmlLoader;

import org.junit.jupiter.api.Test;
import org.openide.util.Lookup;

/**
 * The host's job "print a table or form": each renderer writes its elements into the report, and
 * the report document loads with JasperReports.
 */
class PrintTemplatesTest {

    /**
     * Expected describe() text for a 100x40 element at 10,5 whose top, left, bottom and right pens
     * are each 1.0 wide. The widths are concatenated with no separator, giving "1.01.01.01.0".
     * Text fields append their alignment, pattern, value class and expression after this prefix.
     */
    private static final String CELL = "10,5 100x40 pens 1.01.01.01.0";
    /**
     * The same bounds with all four pens at 0.0, for elements printed without cell borders.
     */
    private static final String NO_BOX = "10,5 100x40 pens 0.00.00.00.0";

    /**
     * Replaced by every call to print. Assertions about JRPARAM_1 or formatters read this
     * builder's print context, so they see only what the most recent print registered.
     */
    private JRXMLTemplateBuilder builder = new JRXMLTemplateBuilder("report", 595, 842, 20);

    /** The renderer the host picks for the field, from its factory, with the field set. */
    private static IJCWidgetTableCellRenderer renderer(DFField field, RendererType type) {
        // Picks the factory with the highest getSuitabilityFor score for this field and renderer
        // type. get() throws if no factory is registered.
        RendererFactory factory = Lookup.getDefault().lookupAll(RendererFactory.class).stream()
                .max(Comparator.comparingInt(f -> f.getSuitabilityFor(field, type))).get();
        IJCWidgetTableCellRenderer r = factory.createTableCellRenderer(field);
        ((RenderersBinding.Field) r).setField(field);
        return r;
    }

    /** Prints the renderer at 10,5 100x40 into a new report and loads the report's design. */
    private JasperDesign print(Lookup renderer, boolean cell) throws Exception {
        // A fresh builder per print keeps earlier elements and print-context entries out of this
        // report, so JRPARAM_1 is looked up among this renderer's entries only.
        builder = new JRXMLTemplateBuilder("report", 595, 842, 20);
        // The cell flag is passed straight to getTemplate. In these tests, true goes with bordered
        // cells (CELL) and false with borderless output (NO_BOX). If the lookup holds no
        // JRPrintable, this call throws NullPointerException.
        renderer.lookup(JRPrintable.class).getTemplate(builder, new Rectangle2D.Double(10, 5, 100, 40), cell);
        return load();
    }

    private JasperDesign load() throws Exception {
        // Round-trips through JRXML text, encoded as UTF-8, so the assertions check what
        // JasperReports actually parses.
        return JRXmlLoader.load(new ByteArrayInputStream(builder.toJRXML().getBytes("UTF-8")));
    }

    private static JRElement[] detail(JasperDesign design) {
        // Reads only the first band of the detail section; every element a renderer prints is
        // expected there.
        return design.getDetailSection().getBands()[0].getElements();
    }

    private static String bounds(JRElement e) {
        return e.getX() + "," + e.getY() + " " + e.getWidth() + "x" + e.getHeight();
    }

    private static String describe(JRElement e) {
        // Text fields and images are both box containers; any other element type fails this cast.
        JRLineBox box = ((JRBoxContainer) e).getLineBox();
        // For example, four pens of 1.0 produce "1.01.01.01.0".
        String s = bounds(e) + " pens " + box.getTopPen().getLineWidth() + box.getLeftPen().getLineWidth()
                + box.getBottomPen().getLineWidth() + box.getRightPen().getLineWidth();
        if (e instanceof JRTextField) {
            JRTextField t = (JRTextField) e;
            // The float case, for example, adds " Right #,##0.00 java.lang.Double $F{float}". A
            // pattern that is not set prints as "null".
            s += " " + t.getHorizontalTextAlign().getName() + " " + t.getPattern() + " " + t.getExpression().getValueClassName()
                    + " " + t.getExpression().getText();
        }
        return s;
    }

    @Test
    void everyPrintableRendererWritesItsCellIntoTheDetailBand() throws Exception {
        // Each case pairs a field with the describe() text expected for its single detail element.
        // The boolean, URL and Object-typed structure cases expect only bounds and pens, because
        // their element is not a text field.
        Object[][] cases = {
            {TestFields.field("text", String.class, null, new DFFieldTextCapability() { }), CELL + " Left null java.lang.String $F{text}"},
            {TestFields.field("float", Double.class, null, new DFFieldFloatCapability() { }),
                CELL + " Right #,##0.00 java.lang.Double $F{float}"},
            {TestFields.field("date", Date.class, null, new DFFieldDateCapability() { }),
                CELL + " Right null java.lang.String DateFormat.getDateInstance(DateFormat.MEDIUM).format($F{date})"},
            {TestFields.field("mol", com.im.df.api.chem.Structure.class, null, new DFFieldStructureCapability() { }),
                NO_BOX + " Left null java.lang.String String.valueOf($F{mol})"},
            {TestFields.field("array", String[].class, null, new DFFieldTextArrayCapability() { }),
                CELL + " Left null [Ljava.lang.String; $F{array}"},
            {TestFields.field("bool", Boolean.class, null, new DFFieldBooleanCapability() { }), CELL},
            {TestFields.field("url", String.class, null, new DFFieldURLCapability() { }), CELL},
            {TestFields.field("structure", Object.class, null, new DFFieldStructureCapability() { }), CELL},
        };
        for (Object[] c : cases) {
            DFField field = (DFField) c[0];
            // Structure values go into a molecule matrix as text, without cell borders.
            boolean asText = field.getId().equals("mol");
            // The "mol" field is printed as a MolMatrix with the cell flag false. Every other
            // field is printed as a TableCell with the cell flag true.
            JRElement[] elements = detail(print(renderer(field, asText ? RendererType.MolMatrix : RendererType.TableCell).getLookup(), !asText));
            // Exactly one element per field; the field id labels any failure.
            assertEquals(1, elements.length, field.getId());
            assertEquals(c[1], describe(elements[0]), field.getId());
            // Image elements must at least reference their own field in the image expression.
            if (elements[0] instanceof JRImage) {
                String expression = ((JRImage) elements[0]).getExpression().getText();
                assertTrue(expression.contains("$F{" + field.getId() + "}"), expression);
                // Only the "bool" image is excluded from the print-context check below, so for it
                // only the field reference is asserted.
                if (!field.getId().equals("bool")) {
                    // Painted at fill time by the renderer that the expression fetches from the print context.
                    assertTrue(expression.contains("getComponent(\"JRPARAM_1\")"), expression);
                    // Building the print context of the latest print must resolve JRPARAM_1 to a
                    // print renderer.
                    assertInstanceOf(IJCWidgetPrintRenderer.class, builder.getPrintContextBuilder().build().getComponent("JRPARAM_1"));
                }
            }
        }
    }

    @Test
    void stylesCanvasCellsAndFormWidgetsShapeTheTemplate() throws Exception {
        // Bound conditional formatting: a named style with one conditional style per rule replaces the inline colours.
        DFField count = TestFields.field("count", Integer.class, null, new DFFieldIntegerCapability() { });
        // The factory picked for an Integer field is expected to produce an IntegerRenderer; the
        // cast fails otherwise.
        IntegerRenderer counted = (IntegerRenderer) renderer(count, RendererType.TableCell);
        counted.setFont(new Font("Serif", Font.ITALIC, 9));
        // The first rule always matches and the second never does. Each rule still yields a
        // conditional style, which is why two are expected below.
        CFExpressionSet set = new CFExpressionSet("set", "High").addRule(v -> true, CFFormatter.create(Color.RED, null, null))
                .addRule(v -> false, CFFormatter.create(null, Color.YELLOW, null));
        counted.setConditionalFormatting(CFExpressionSetFieldBinding.create(set, count));
        JasperDesign design = print(counted.getLookup(), true);
        JRTextField text = (JRTextField) detail(design)[0];
        // The style name is the set name plus the field id in brackets, "High [count]". Own
        // forecolor is null because colours move into the style. Font name and size from setFont,
        // Serif 9, stay on the element itself.
        assertEquals("High [count] null Serif 9.0", text.getStyle().getName() + " " + text.getOwnForecolor() + " "
                + text.getOwnFontName() + " " + text.getOwnFontsize());
        // Two conditional styles, one for each rule added to the set.
        assertEquals(2, design.getStylesMap().get("High [count]").getConditionalStyles().length);
        // The formatter is registered in the print context under "FORMATTER_" followed by the
        // style name.
        assertTrue(builder.getPrintContextBuilder().contains("FORMATTER_High [count]"));

        // A canvas cell (from a saved form: no factory offers one without a licence) prints as an image it paints.
        IJCWidgetTableCellRenderer canvas = new CanvasCellRendererFactory().createTableCellRenderer(
                new com.chemaxon.ijc.form.api.renderers.CanvasCellRenderer(), TestFields.SCHEMA, null);
        ((RenderersBinding.Field) canvas).setField(TestFields.field("canvas", Object.class, null));
        // Printed with the cell flag false, so the expected element has no borders.
        JRImage image = (JRImage) detail(print(canvas.getLookup(), false))[0];
        assertEquals(NO_BOX, describe(image));
        // The image expression ends by passing the JRPARAM_1 component and the canvas field value
        // to the same call.
        assertTrue(image.getExpression().getText().endsWith("getComponent(\"JRPARAM_1\"), $F{canvas})"));
        // The print context must hand back the very renderer that was printed.
        assertEquals(canvas, builder.getPrintContextBuilder().build().getComponent("JRPARAM_1"));

        // A boolean form widget prints the value it shows as text beside a 16-point icon.
        BooleanRenderer widget = (BooleanRenderer) new BooleanRendererFactory().createWidgetTextRenderer();
        widget.setField(TestFields.field("flag", Boolean.class, null, new DFFieldBooleanCapability() { }));
        // The return value is ignored. The call is made before printing, and the printed static
        // text is then "true".
        widget.getTextFormatInfo(Boolean.TRUE);
        JRElement[] elements = detail(print(widget.getLookup(), false));
        // The text keeps the full 40 height from y 5 and spans 76 wide from x 32, inside the
        // printed area's 10 to 110 range.
        assertEquals("true 32,5 76x40", ((JRStaticText) elements[0]).getText() + " " + bounds(elements[0]));
        // The icon has no borders. Its y of 17 equals 5 + (40 - 16) / 2, which centres the
        // 16-point icon in the 40-high area.
        assertEquals("12,17 16x16 pens 0.00.00.00.0", describe(elements[1]));
    }

    @Test
    void structureHeadersPrintTheCoreAndRGroupColumnsOfTheLastRGroupQuery() throws Exception {
        // A structure entity with a null standardizer and table type 0, enough for the renderer to
        // treat the field as a structure column.
        DFEntity entity = new DFEntity("rg", "RG", TestFields.SCHEMA, new StructureEntityCapability() {
            public chemaxon.standardizer.Standardizer getStandardizer() { return null; }
            public int getJchemTableType() { return 0; }
        });
        DFField field = new DFField("mol", "mol", entity, Object.class, new DFFieldStructureCapability() { });
        // The result set is what the header reads its last executed query from.
        StructureRenderer renderer = (StructureRenderer) renderer(field, RendererType.TableCell);
        DFResultSet rs = new DFResultSet();
        renderer.setResultSet(rs);
        JRPrintableTableHeader header = renderer.getLookup().lookup(JRPrintableTableHeader.class);
        Rectangle2D area = new Rectangle2D.Double(0, 0, 100, 40);
        // With the cell flag true and no font given, and no R-group query yet, the column header
        // must stay empty.
        header.createHeaderTemplate(builder, null, area, true);
        assertEquals("[]", columns(load().getColumnHeader().getElements()), "no R-group query, no header");

        // The core names R2 before R1, yet the header below lists R1 before R2.
        rs.setLastExecutedQuery(new DFTermExpression(field, DFOperator.STRUCTURE_SUBSTRUCTURE, "CR2CR1",
                Map.of("jchemSearchOptions", new chemaxon.sss.search.JChemSearchOptions(1))));
        header.createHeaderTemplate(builder, new Font("Serif", Font.PLAIN, 8), area, true);
        // The 100-wide area splits into three 20-high columns at y 20. The core and R1 each get
        // 33, and R2 gets 34, the remainder of 100 - 2 * 33.
        assertEquals("[S 0,20 33x20, R1 33,20 33x20, R2 66,20 34x20]", columns(load().getColumnHeader().getElements()));
        // The show-R-groups setting is global, so finally restores SHOW for the other tests.
        try {
            RGroupDecompositionAction.setShowRGroups(RGroupDecompositionAction.ShowRGroup.HIDE_CORE);
            // With the cell flag false, the header is written into the detail band, which is why
            // detail() is read below. Hiding the core leaves two 50-wide columns.
            header.createHeaderTemplate(builder, null, area, false);
            assertEquals("[R1 0,20 50x20, R2 50,20 50x20]", columns(detail(load())));
        } finally {
            RGroupDecompositionAction.setShowRGroups(RGroupDecompositionAction.ShowRGroup.SHOW);
        }
    }

    private static String columns(JRElement[] elements) {
        // Every header element must be static text; anything else fails the cast.
        return Arrays.stream(elements).map(e -> ((JRStaticText) e).getText() + " " + bounds(e)).collect(Collectors.toList()).toString();
    }
}
