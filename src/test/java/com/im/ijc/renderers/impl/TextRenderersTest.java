/*
 * Tests the text renderers of this package by building each through its factory and binding it to
 * a field and, when it accepts one, to a result set holding the last query. It then puts the
 * renderer in a one-column JTable inside a packed frame that is never shown. Each test paints the
 * table with TestFields.paint and reads back two things: the pixels, and the prepared cell
 * component, meaning the document text of its editor pane, its character attributes and its
 * tooltip. Every test runs on the Swing event thread through OnEventThread, and the frames that
 * table creates are disposed after each test.
 */
package com.im.ijc.renderers.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.chemaxon.ijc.form.api.renderers.MultiLineTextRenderer.TextRendererType;
import com.im.commons.ui.UIUtilities;
import com.im.df.api.capabilities.DFFieldTextArrayCapability;
import com.im.df.api.capabilities.DFFieldTextCapability;
import com.im.df.api.ddl.DFField;
import com.im.df.api.dml.DFOperator;
import com.im.df.api.dml.DFResultSet;
import com.im.df.api.dml.DFTermExpression;
import com.im.ijc.core.api.renderers.IJCWidgetRenderer;
import com.im.ijc.core.api.renderers.IJCWidgetRendererViewable;
import com.im.ijc.core.api.renderers.IJCWidgetStyledTextRenderer;
import com.im.ijc.core.api.renderers.IJCWidgetTextRenderer;
import com.im.ijc.core.api.renderers.RenderersBinding;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.IntStream;

import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.text.AttributeSet;
import javax.swing.text.Document;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.extension.ExtensionContext;
import org.junit.jupiter.api.extension.InvocationInterceptor;
import org.junit.jupiter.api.extension.ReflectiveInvocationContext;

/**
 * Issue 4: single-line, multi-line, RTF text and text arrays, each renderer made by its factory and
 * given its field and result set as the host does.
 */
@ExtendWith(TextRenderersTest.OnEventThread.class)
class TextRenderersTest {

    /** Runs each test on the event thread, which lays out the tables' text too. */
    static class OnEventThread implements InvocationInterceptor {
        /**
         * Runnable.run cannot throw the checked Throwable that proceed declares, so the lambda
         * catches any failure into a one-element array and it is rethrown here on the test thread,
         * keeping the assertion error itself as the reported cause.
         */
        @Override
        public void interceptTestMethod(Invocation<Void> i, ReflectiveInvocationContext<Method> c, ExtensionContext e) throws Throwable {
            Throwable[] failure = new Throwable[1];
            SwingUtilities.invokeAndWait(() -> {
                try {
                    i.proceed();
                } catch (Throwable t) {
                    failure[0] = t;
                }
            });
            if (failure[0] != null) {
                throw failure[0];
            }
        }
    }

    /**
     * Both fields hold String values and have a text capability, but only RTF carries the MIME
     * type text/rtf; the two must stay distinct fields, because
     * rtfHitsOnlyForTheQueriedFieldAndWidgetPane relies on a query naming TEXT not matching RTF.
     */
    private static final DFField TEXT = TestFields.field("text", String.class, null, new DFFieldTextCapability() { });
    private static final DFField RTF = TestFields.field("rtf", String.class, "text/rtf", new DFFieldTextCapability() { });
    /**
     * Longer than the 30 characters that job1 allows for the cut text, so the 120-pixel column
     * must shorten it.
     */
    private static final String LONG = "A rather long text value that will not fit the column";

    /**
     * Holds each frame that table creates, so that disposeFrames can release them after every
     * test.
     */
    private final List<JFrame> frames = new ArrayList<>();

    @AfterEach
    void disposeFrames() {
        frames.forEach(JFrame::dispose);
    }

    /**
     * Every renderer here must implement RenderersBinding.Field, or the cast throws. A renderer
     * that also takes a result set gets a new DFResultSet whose last executed query is lastQuery;
     * null means no query. The same object is returned, so a renderer can be created and bound in
     * one expression.
     */
    private static <T> T bind(T renderer, DFField field, DFTermExpression lastQuery) {
        ((RenderersBinding.Field) renderer).setField(field);
        if (renderer instanceof RenderersBinding.ResultSet) {
            DFResultSet rs = new DFResultSet();
            rs.setLastExecutedQuery(lastQuery);
            ((RenderersBinding.ResultSet) renderer).setResultSet(rs);
        }
        return renderer;
    }

    /** A one-column table of the values, laid out in a (hidden) frame as a shown table is. */
    private JTable table(TableCellRenderer renderer, int width, int rowHeight, Object... values) {
        // Each value becomes a one-cell row, whether it is a string, an array, a list or null. A
        // lone array argument would be taken as the varargs array itself, so each caller passes
        // either several values or a single non-array one.
        Object[][] rows = Arrays.stream(values).map(v -> new Object[]{v}).toArray(Object[][]::new);
        JTable table = new JTable(new DefaultTableModel(rows, new Object[]{"value"}));
        table.getColumnModel().getColumn(0).setCellRenderer(renderer);
        table.setRowHeight(rowHeight);
        table.setShowGrid(false);
        // Fixes the table at width by rowHeight times the number of rows, for example 120 by 100
        // for job1's five 20-pixel rows; pack then gives the table this size, which paint reads
        // back.
        table.setPreferredSize(new Dimension(width, rowHeight * values.length));
        JFrame frame = new JFrame();
        frame.add(table);
        // Packing makes the frame displayable and lays it out without showing it, so the table has
        // a real size before it is painted.
        frame.pack();
        frames.add(frame);
        return table;
    }

    private static BufferedImage paint(JTable table) {
        return TestFields.paint(table, table.getWidth(), table.getHeight());
    }

    /** Ink of one row of the painted table, from y pixels below the row's top. */
    private static int ink(BufferedImage image, JTable table, int row, int y) {
        // Takes the strip from y pixels below the row's top to the row's end. For example, row 1
        // with 50-pixel rows and y 20 covers image rows 70 to 99; y must be smaller than the row
        // height, or getSubimage throws.
        int h = table.getRowHeight();
        return TestFields.inkedPixels(image.getSubimage(0, row * h + y, image.getWidth(), h - y));
    }

    private static Component cell(JTable table, int row) {
        // prepareRenderer returns the component the renderer has configured for this cell, so its
        // text and tooltip are read exactly as they would be for painting.
        return table.prepareRenderer(table.getCellRenderer(row, 0), row, 0);
    }

    private static JEditorPane pane(Component c) {
        // A renderer may return the editor pane itself or a scroll pane around it; any other
        // component fails the cast.
        return (JEditorPane) (c instanceof JScrollPane ? ((JScrollPane) c).getViewport().getView() : c);
    }

    private static String text(Component c) throws Exception {
        Document d = pane(c).getDocument();
        return d.getText(0, d.getLength());
    }

    /** The attributes of the first character of the first occurrence of the text. */
    private static AttributeSet at(Component c, String of) throws Exception {
        // The offset comes from indexOf over the whole document text, so the string looked for
        // must occur there, and only its first occurrence is examined.
        return ((StyledDocument) pane(c).getDocument()).getCharacterElement(text(c).indexOf(of)).getAttributes();
    }

    private static String tip(Component c) {
        return ((JComponent) c).getToolTipText();
    }

    /** The tooltip without its HTML, wrapped lines joined with spaces. */
    private static String plainTooltip(Component c) {
        // For example, "<html><p>one</p><p>two</p></html>" first becomes "<html><p>one
        // two</p></html>", and then the tags are stripped, leaving "one two".
        return tip(c).replace("</p><p>", " ").replaceAll("<[^>]+>", "");
    }

    @Test
    void job1_singleLineCellsCutToTheColumnWithTheFullTooltip() throws Exception {
        // Single-line renderer in a 120-pixel column. The expected results are: a string array and
        // a list are joined by commas without spaces, and a null value shows empty text and has no
        // tooltip.
        TableCellRenderer r = bind(new TextRendererFactory().createTableCellRenderer(TEXT), TEXT, null);
        JTable t = table(r, 120, 20, "short", LONG, new String[]{"a", "b"}, Arrays.asList(1, 2), null);
        BufferedImage image = paint(t);

        assertEquals("short", text(cell(t, 0)));
        String cut = text(cell(t, 1));
        // The part before "..." must be a prefix of LONG, so the cell shows the start of the value
        // and not some other text.
        assertTrue(cut.endsWith("...") && LONG.startsWith(cut.substring(0, cut.length() - 3)) && cut.length() < 30, cut);
        assertEquals(LONG, plainTooltip(cell(t, 1)));
        assertEquals("a,b", text(cell(t, 2)));
        assertEquals("1,2", text(cell(t, 3)));
        assertEquals("", text(cell(t, 4)));
        assertNull(tip(cell(t, 4)));
        // Ink in row 1 shows that the cut text is actually painted, not merely set on the
        // component.
        assertTrue(ink(image, t, 1, 0) > 0);
    }

    @Test
    void job2_multiLineCellsWrapByLayoutAndCutToHeight() throws Exception {
        // The layout is chosen through the property editor's display text: wrapped on the first
        // pass, not wrapped on the second.
        MultiLineTextRenderer.TextRendererTypeValueEditor editor = new MultiLineTextRenderer.TextRendererTypeValueEditor();
        String longLine = "The quick brown fox jumps over the lazy dog and far away";
        int[] inkBelowFirstLine = new int[2];
        for (int i = 0; i < 2; i++) {
            MultiLineTextRenderer r = bind((MultiLineTextRenderer) new MultiLineTextRendererFactory().createTableCellRenderer(TEXT), TEXT, null);
            editor.setAsText(i == 0 ? "Multi-line, wrapped" : "Multi-line, not wrapped");
            r.setTextRendererType((TextRendererType) editor.getValue());
            // Rows are 50 pixels high. Row 0 has five elements, one per line, which is more than
            // the row can hold, so the shown text keeps "one" and "two", ends with "..." and drops
            // "five", while the tooltip joins all five with spaces.
            JTable t = table(r, 150, 50, new String[]{"one", "two", "three", "four", "five"}, longLine);
            BufferedImage image = paint(t);

            String shown = text(cell(t, 0));
            assertTrue(shown.startsWith("one\ntwo\n") && shown.endsWith("...") && !shown.contains("five"), shown);
            assertEquals("one two three four five", plainTooltip(cell(t, 0)));
            // longLine is wider than the 150-pixel column. When wrapped, it goes on to a second
            // line and leaves ink below y 20; when not wrapped, it stays on the first line and
            // that strip stays white.
            inkBelowFirstLine[i] = ink(image, t, 1, 20);
        }
        assertTrue(inkBelowFirstLine[0] > 0, "the wrapped layout goes on below the first line");
        assertEquals(0, inkBelowFirstLine[1], "the unwrapped layout keeps one line");
    }

    @Test
    void job3_rtfCellsShowStyledTextWithQueryHits() throws Exception {
        // The query is a CONTAINS "aspirin" term on the RTF field itself, while the text reads
        // "Aspirin". The bold and background assertions on that word therefore show that the hit
        // is matched without regard to case.
        TableCellRenderer r = bind(new RTFRendererFactory().createTableCellRenderer(RTF), RTF,
                new DFTermExpression(RTF, DFOperator.CONTAINS, "aspirin"));
        // RTF with a bold group, an italic group and three paragraph breaks; a 40-pixel row cannot
        // hold all the lines, so the shown text ends with "..." and leaves out "lines".
        String value = "{\\rtf1\\ansi {\\b Bold} and {\\i italic} about Aspirin\\par more\\par and more\\par lines}";
        JTable t = table(r, 180, 40, value);
        BufferedImage image = paint(t);

        Component c = cell(t, 0);
        String shown = text(c);
        assertTrue(shown.startsWith("Bold and italic about Aspirin") && shown.endsWith("...") && !shown.contains("lines"), shown);
        // at(c, "and") finds the first "and", the plain one between the bold and italic groups,
        // which must not be bold.
        assertTrue(StyleConstants.isBold(at(c, "Bold")) && StyleConstants.isItalic(at(c, "italic")) && !StyleConstants.isBold(at(c, "and")));
        assertTrue(StyleConstants.isBold(at(c, "Aspirin")));
        // The hit is marked with a background colour that differs from the pane's own background.
        assertNotEquals(pane(c).getBackground(), StyleConstants.getBackground(at(c, "Aspirin")));
        assertTrue(ink(image, t, 0, 0) > 0);
    }

    @Test
    void job4_textArrayCellsShowOneRowPerElement() throws Exception {
        // A String[] field with a text-array capability and no MIME type.
        DFField field = TestFields.field("array", String[].class, null, new DFFieldTextArrayCapability() { });
        TableCellRenderer r = bind(new TextArrayRendererFactory().createTableCellRenderer(field), field, null);
        // The values are three elements, one element, null, and a Date, which is not an array at
        // all; rows are 55 pixels high.
        JTable t = table(r, 150, 55, new String[]{"first", "second", "third"}, new String[]{"only"}, null, new Date(0));
        BufferedImage image = paint(t);

        // Each element takes its own line, so three elements ink below y 20 while a single one
        // leaves that strip white. Null draws nothing and has no tooltip, and the Date draws
        // something and gets the "Invalid data" tooltip.
        assertTrue(ink(image, t, 0, 20) > 0, "three rows reach below the first");
        assertEquals(0, ink(image, t, 1, 20), "one element, one row");
        assertEquals(0, ink(image, t, 2, 0), "nothing for null");
        assertTrue(ink(image, t, 3, 0) > 0);
        // Several elements give an HTML tooltip with one paragraph each, while a single element
        // gives its plain text.
        assertEquals("<html><p>first</p><p>second</p><p>third</p></html>", tip(cell(t, 0)));
        assertEquals("only", tip(cell(t, 1)));
        assertNull(tip(cell(t, 2)));
        assertEquals("Invalid data", tip(cell(t, 3)));
    }

    @Test
    void singleLineWidgetViewerAndValueText() throws Exception {
        // The widget label joins an int array with commas. The viewer is a scroll pane around an
        // editor pane that shows the list joined the same way and paints ink at 100 by 30.
        IJCWidgetTextRenderer w = bind(new TextRendererFactory().createWidgetTextRenderer(), TEXT, null);
        assertEquals("4,5", ((JLabel) ((IJCWidgetRenderer) w).getWidgetRendererComponent(new int[]{4, 5}, true)).getText());
        JScrollPane viewer = (JScrollPane) ((IJCWidgetRendererViewable) w).createViewer(Arrays.asList("x", "y"));
        assertEquals("x,y", text(viewer));
        assertTrue(TestFields.inkedPixels(TestFields.paint(pane(viewer), 100, 30)) > 0);
        // Nested arrays are bracketed and comma-joined. A null element adds nothing but keeps its
        // separator, so {[1,2], null} gives "[1,2],".
        assertEquals("[1,2],[3]", w.getTextFormatInfo(new int[][]{{1, 2}, {3}}).getValueAsText());
        assertEquals("[1,2],", w.getTextFormatInfo(new Object[]{new int[]{1, 2}, null}).getValueAsText());
        // A 70000-character value is cut to exactly 60000 characters, ending with the "... (text
        // cut)" marker.
        String cut = w.getTextFormatInfo("x".repeat(70000)).getValueAsText();
        assertTrue(cut.length() == 60000 && cut.endsWith("... (text cut)"));
    }

    @Test
    void onlyTheActiveHyperlinkCellIsALink() throws Exception {
        // setHyperlinkCell marks one row and column as the link, and only that cell is painted in
        // UIUtilities.HYPERLINK_COLOR; (-1, -1, null) clears the mark.
        AbstractTextRenderer r = bind((AbstractTextRenderer) new TextRendererFactory().createTableCellRenderer(TEXT), TEXT, null);
        JTable t = table(r, 120, 20, "first", "second");
        try {
            r.setHyperlinkCell(0, 0, true);
            BufferedImage image = paint(t);
            // After moving the link from row 0 to row 1, only the new row holds link-coloured
            // pixels, and after clearing, row 1 has none.
            assertTrue(linkInk(image, 0) > 0 && linkInk(image, 1) == 0);
            r.setHyperlinkCell(1, 0, true);
            image = paint(t);
            assertTrue(linkInk(image, 0) == 0 && linkInk(image, 1) > 0);
            r.setHyperlinkCell(-1, -1, null);
            assertEquals(0, linkInk(paint(t), 1));
        } finally {
            // Clears the link state even when an assertion above fails, so that later tests do not
            // start with a link already set.
            r.setHyperlinkCell(-1, -1, null);
            r.setHyperlinkCell(-1, -1, null);
        }
    }

    /** Pixels of one 20-pixel row drawn in the hyperlink colour. */
    private static long linkInk(BufferedImage image, int row) {
        // Assumes the 20-pixel rows this test's table was given, and counts the pixels in rows
        // row*20 to row*20+19 that exactly equal the hyperlink colour.
        int w = image.getWidth();
        return IntStream.of(image.getRGB(0, row * 20, w, 20, null, 0, w)).filter(p -> p == UIUtilities.HYPERLINK_COLOR.getRGB()).count();
    }

    @Test
    void multiLineLayoutEditorAndWidgetText() throws Exception {
        // The tags come in a fixed order, and unknown text is rejected with the message "Invalid
        // value: bogus"; setValue followed by getAsText round-trips to the display text.
        MultiLineTextRenderer.TextRendererTypeValueEditor editor = new MultiLineTextRenderer.TextRendererTypeValueEditor();
        assertEquals(Arrays.asList("Multi-line, wrapped", "Multi-line, not wrapped"), Arrays.asList(editor.getTags()));
        assertEquals("Invalid value: bogus", assertThrows(IllegalArgumentException.class, () -> editor.setAsText("bogus")).getMessage());

        editor.setValue(TextRendererType.MULTILINE_NOT_WRAPPED);
        assertEquals("Multi-line, not wrapped", editor.getAsText());

        IJCWidgetTextRenderer w = bind(new MultiLineTextRendererFactory().createWidgetTextRenderer(), TEXT, null);
        IJCWidgetTextRenderer.TextFormatInfo tfi = w.getTextFormatInfo(Arrays.asList("a", "b"));
        // The multi-line widget text joins list elements with newlines, with line wrap on and left
        // alignment.
        assertTrue(tfi.getValueAsText().equals("a\nb") && tfi.getLineWrap() && tfi.getHorizontalAlignment() == StyleConstants.ALIGN_LEFT);
    }

    @Test
    void rtfHitsOnlyForTheQueriedFieldAndWidgetPane() throws Exception {
        String value = "{\\rtf1\\ansi view {\\b bold} aspirin}";
        // The query names TEXT, not the RTF field being shown, so "aspirin" gets no hit styling in
        // the cell.
        TableCellRenderer r = bind(new RTFRendererFactory().createTableCellRenderer(RTF), RTF,
                new DFTermExpression(TEXT, DFOperator.CONTAINS, "aspirin"));
        assertFalse(StyleConstants.isBold(at(cell(table(r, 180, 40, value), 0), "aspirin")));

        IJCWidgetTextRenderer w = bind(new RTFRendererFactory().createWidgetTextRenderer(), RTF, null);
        JEditorPane pane = new JEditorPane();
        ((IJCWidgetStyledTextRenderer) w).updateTextComponent(pane, new DFTermExpression(RTF, DFOperator.CONTAINS, "aspirin"),
                w.getTextFormatInfo(value));
        // The widget pane keeps the RTF's own bold on "bold", bolds the query hit "aspirin" and
        // leaves "view" plain.
        assertTrue(StyleConstants.isBold(at(pane, "bold")) && StyleConstants.isBold(at(pane, "aspirin")) && !StyleConstants.isBold(at(pane, "view")));
    }

    @Test
    void textArrayOtherValuesAndLongTooltips() throws Exception {
        // In the widget, each list element becomes a paragraph, and a null element shows as "null"
        // instead of being dropped. A non-array value's tooltip is simply its string.
        IJCWidgetRenderer w = new TextArrayRendererFactory().createWidgetRenderer();
        JComponent c = w.getWidgetRendererComponent(Arrays.asList("x", 2), true);
        assertEquals("<html><p>x</p><p>2</p></html>", c.getToolTipText());
        assertEquals("<html><p>x</p><p>null</p></html>", w.getWidgetRendererComponent(Arrays.asList("x", null), true).getToolTipText());
        assertTrue(TestFields.inkedPixels(TestFields.paint(c, 100, 40)) > 0);
        assertEquals("42", w.getWidgetRendererComponent(42, true).getToolTipText());
        assertEquals("single", w.getWidgetRendererComponent("single", true).getToolTipText());
        // An element made of "word " repeated 60 times is split over several paragraphs, giving
        // more than four pieces when split on "<p>", while the short last element stays a
        // paragraph of its own.
        String tip = w.getWidgetRendererComponent(new String[]{"word ".repeat(60), "b"}, true).getToolTipText();
        assertTrue(tip.split("<p>").length > 4 && tip.endsWith("<p>b</p></html>"), tip);
    }
}
