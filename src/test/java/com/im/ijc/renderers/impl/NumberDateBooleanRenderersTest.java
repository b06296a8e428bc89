/*
 * Tests how integer, decimal, date and boolean renderers show values in a JTable, and the custom
 * editor for the decimal format. The default locale is set to US for the whole class and restored
 * afterwards, so the expected texts are fixed. renderer() builds a renderer from a factory and
 * binds it to its field; table() puts values one per row in a single column with that renderer.
 * cell() and texts() ask the table to prepare each cell, so selection and colours apply as they do
 * when the table paints. Screen drives the editor's components the way a person would.
 */
package com.im.ijc.renderers.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.im.df.api.capabilities.DFFieldBooleanCapability;
import com.im.df.api.capabilities.DFFieldDateCapability;
import com.im.df.api.capabilities.DFFieldFloatCapability;
import com.im.df.api.capabilities.DFFieldIntegerCapability;
import com.im.df.api.ddl.DFField;
import com.im.df.util.ui.DateFormatProvider;
import com.im.ijc.core.api.renderers.IJCWidgetTableCellRenderer;
import com.im.ijc.core.api.renderers.IJCWidgetTextRenderer;
import com.im.ijc.core.api.renderers.RendererFactory;
import com.im.ijc.core.api.renderers.RenderersBinding;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Jobs: show integers, decimal numbers, dates and booleans in a table; choose a decimal format.
 */
class NumberDateBooleanRenderersTest {

    /**
     * GregorianCalendar months start at 0, so this is 14 March 2021, 09:30 local time.
     */
    private static final Date DATE = new GregorianCalendar(2021, 2, 14, 9, 30).getTime();
    /**
     * The default locale found before the tests run, kept for restore().
     */
    private static Locale locale;

    @BeforeAll
    static void english() {
        locale = Locale.getDefault();
        // US gives comma grouping, point decimals and "Mar 14, 2021" as the medium date.
        Locale.setDefault(Locale.US);
    }

    @AfterAll
    static void restore() {
        Locale.setDefault(locale);
    }

    /** A table cell renderer as the host makes it: from the factory, bound to its field. */
    @SuppressWarnings("unchecked")
    private static <T> T renderer(RendererFactory factory, DFField field) {
        // The field goes to the factory and is then set on the binding; the cast requires the
        // renderer to implement RenderersBinding.Field.
        IJCWidgetTableCellRenderer r = factory.createTableCellRenderer(field);
        ((RenderersBinding.Field) r).setField(field);
        // Unchecked: the type is whatever the caller assigns, and a mismatch fails at the call
        // site with a ClassCastException.
        return (T) r;
    }

    private static JTable table(IJCWidgetTableCellRenderer renderer, Object... values) {
        // One row per value in a single column; a null value stays a null cell.
        Object[][] rows = new Object[values.length][];
        for (int i = 0; i < values.length; i++) {
            rows[i] = new Object[]{values[i]};
        }
        JTable table = new JTable(new DefaultTableModel(rows, new Object[]{"value"}));
        table.getColumnModel().getColumn(0).setCellRenderer(renderer);
        return table;
    }

    private static JComponent cell(JTable table, int row) {
        // prepareRenderer works out the selected and focused state from the table, unlike calling
        // the renderer directly.
        return (JComponent) table.prepareRenderer(table.getCellRenderer(row, 0), row, 0);
    }

    private static List<String> texts(JTable table) {
        List<String> texts = new ArrayList<>();
        for (int row = 0; row < table.getRowCount(); row++) {
            // The cast requires a label-based renderer.
            texts.add(((JLabel) cell(table, row)).getText());
        }
        return texts;
    }

    /**
     * Integer.MAX_VALUE decimal places selects the unformatted mode, so the minimum is 0 there;
     * otherwise the minimum equals the decimal places, so 0 with 2 places shows as 0.00.
     */
    private static FloatRenderer.DecimalFormatInfo format(int fractionDigits, boolean significant, boolean exponential, int figures) {
        FloatRenderer.DecimalFormatInfo info = new FloatRenderer.DecimalFormatInfo();
        info.setFractionDigits(fractionDigits);
        info.setMinimumFractionDigits(fractionDigits == Integer.MAX_VALUE ? 0 : fractionDigits);
        info.setUseStandardSignificantFigures(significant);
        info.setUseExponentialNotation(exponential);
        info.setSignificantFigures(figures);
        return info;
    }

    @Test
    void integersShowGroupedOrPlainAndOtherValuesAsText() {
        // The field carries an empty integer capability.
        IntegerRenderer r = renderer(new IntegerRendererFactory(), TestFields.field("int", Integer.class, null, new DFFieldIntegerCapability() { }));
        JTable table = table(r, 1234567, "n/a", null);
        // A string that is not a number is shown as it is, and null as empty text with no tooltip.
        assertEquals(List.of("1,234,567", "n/a", ""), texts(table));
        assertEquals("1,234,567", cell(table, 0).getToolTipText());
        assertNull(cell(table, 2).getToolTipText());
        // The export pattern follows grouping: with grouping "#,##0", without it "0".
        assertEquals("#,##0", r.getExportNumberFormatPattern());
        r.setGroupingUsed(false);
        assertEquals(List.of("1234567", "n/a", ""), texts(table));
        assertEquals("0", r.getExportNumberFormatPattern());
    }

    @Test
    void floatsShowEachModeRoundedHalfUpAndNaNOrNullAsEmpty() {
        FloatRenderer r = renderer(new FloatRendererFactory(), TestFields.field("float", Double.class, null, new DFFieldFloatCapability() { }));
        // 2.125 is exact in binary, so showing 2.13 proves half-up rounding; half-even would give
        // 2.12. Both NaN types and null show as empty.
        JTable table = table(r, 2.125, 1234.5, 0.012345, 0, Double.NaN, Float.NaN, null);
        assertEquals(List.of("2.13", "1,234.50", "0.01", "0.00", "", "", ""), texts(table));
        r.setDecimalFormatInfo(format(2, true, false, 3));
        // Three significant figures: 1234.5 becomes 1,230 and 0.012345 becomes 0.0123, while 0
        // still shows 2 decimal places.
        assertEquals(List.of("2.13", "1,230", "0.0123", "0.00", "", "", ""), texts(table));
        r.setDecimalFormatInfo(format(2, false, true, 3));
        // Exponential with 3 figures: 1234.5 becomes 1.23E03, and the exponent always has two
        // digits.
        assertEquals(List.of("2.13E00", "1.23E03", "1.23E-02", "0.00E00", "", "", ""), texts(table));
        r.setDecimalFormatInfo(format(2, false, true, 1));
        // With 1 figure the decimal point is dropped: 2.125 becomes 2E00.
        assertEquals(List.of("2E00", "1E03", "1E-02", "0E00", "", "", ""), texts(table));
        r.setDecimalFormatInfo(format(Integer.MAX_VALUE, false, false, 4));
        // Unformatted shows every digit, with grouping, and 0 as a plain 0.
        assertEquals(List.of("2.125", "1,234.5", "0.012345", "0", "", "", ""), texts(table));
    }

    @Test
    void significantFiguresAreCountedAfterRoundingReachesTheNextPowerOfTen() {
        FloatRenderer r = renderer(new FloatRendererFactory(), TestFields.field("float", Double.class, null, new DFFieldFloatCapability() { }));
        r.setDecimalFormatInfo(format(2, true, false, 3));
        // Three figures are counted after rounding: 9.9999 rounds to 10, shown as 10.0 and not
        // 10.00; 0.09996 gives 0.100 and 999.96 gives 1,000.
        assertEquals(List.of("10.0", "0.100", "1,000"), texts(table(r, 9.9999, 0.09996, 999.96)));
    }

    @Test
    void floatPrintAndExportPatternsFollowModeAndGrouping() {
        FloatRenderer r = new FloatRenderer();
        String[][] expected = {
            // print, export with grouping, export without grouping
            {"#,##0.00", "#,##0.00", "###0.00"},
            {"#.000", "#,##0.000", "0.000"},
            {"0.00E00", "0.00E+00", "0.00E+00"},
            {null, "#,##0.################", null},
        };
        // In order: 2 decimal places, 3 significant figures, exponential with 3 figures,
        // unformatted; the expected rows follow the same order.
        FloatRenderer.DecimalFormatInfo[] modes = {format(2, false, false, 4), format(2, true, false, 3),
            format(2, false, true, 3), format(Integer.MAX_VALUE, false, false, 4)};
        for (int i = 0; i < modes.length; i++) {
            // Grouping is turned back on for each mode because the previous pass left it off.
            r.setGroupingUsed(true);
            r.setDecimalFormatInfo(modes[i]);
            assertEquals(expected[i][0], r.getPrintPattern(), "mode " + i);
            assertEquals(expected[i][1], r.getExportNumberFormatPattern(), "mode " + i);
            r.setGroupingUsed(false);
            assertEquals(expected[i][2], r.getExportNumberFormatPattern(), "mode " + i);
        }
    }

    @Test
    void datesUseTheDefaultOrACustomPatternAndShowRefusedValuesAsText() {
        DateRenderer r = renderer(new DateRendererFactory(), TestFields.field("date", Date.class, null, new DFFieldDateCapability() { }));
        // A value that is not a date is shown as text, and null as empty.
        JTable table = table(r, DATE, "not a date", null);
        assertEquals(List.of("Mar 14, 2021", "not a date", ""), texts(table));
        // HH is the 24-hour clock, so 09:30 is shown as it is.
        r.setDateFormatString("yyyy-MM-dd HH:mm");
        assertEquals(List.of("2021-03-14 09:30", "not a date", ""), texts(table));
    }

    @Test
    void theDefaultDateFormatIsStoredAsNullReadAsItsLabelAndPrintedAsAMediumDate() {
        DFField field = TestFields.field("d", Date.class, null, new DFFieldDateCapability() { });
        DateRenderer r = renderer(new DateRendererFactory(), field);
        // The date format property sheet comes from the renderer's lookup, not from the renderer's
        // own setters.
        DateFormatProvider.DateFormatProperties sheet = r.getLookup().lookup(DateFormatProvider.DateFormatProperties.class);
        sheet.setDateFormat("dd.MM.yyyy");
        assertEquals("14.03.2021", r.getTextFormatInfo(DATE).getValueAsText());
        // With a custom pattern, the print expression is just the field reference.
        assertEquals("$F{d}", r.exprForPrinting(field));
        // "Default", a blank and null all mean the default format: each reads back as "Default"
        // and leaves no print pattern.
        for (String defaultFormat : new String[]{"Default", " ", null}) {
            sheet.setDateFormat(defaultFormat);
            assertEquals("Default", sheet.getDateFormat());
            assertNull(r.getPrintPattern());
        }
        assertEquals("Mar 14, 2021", r.getTextFormatInfo(DATE).getValueAsText());
        // For the default format, printing formats the field as a medium date.
        assertEquals("DateFormat.getDateInstance(DateFormat.MEDIUM).format($F{d})", r.exprForPrinting(field));
    }

    @Test
    void aRefusedDatePatternLeavesTheRendererAndItsSavedFormAsTheyWere() {
        DateRenderer r = renderer(new DateRendererFactory(), TestFields.field("d", Date.class, null, new DFFieldDateCapability() { }));
        r.setDateFormatString("dd.MM.yyyy");
        // The pattern is refused with IllegalArgumentException; the earlier pattern must stay in
        // the renderer and in its saved and reopened form.
        assertThrows(IllegalArgumentException.class, () -> r.setDateFormatString("yyyy-qq"));
        assertEquals("dd.MM.yyyy", r.getDateFormatString());
        assertEquals("14.03.2021", r.getTextFormatInfo(DATE).getValueAsText());
        // The classifier is null here, which the factory accepts for a date renderer.
        IJCWidgetTextRenderer reopened = new DateRendererFactory().createWidgetTextRenderer(r.toFormsModel(), TestFields.SCHEMA, null);
        assertEquals("14.03.2021", reopened.getTextFormatInfo(DATE).getValueAsText());
    }

    @Test
    void integerGroupingIsReadBackFromTheFormsModel() {
        com.chemaxon.ijc.form.api.renderers.IntegerRenderer saved = new com.chemaxon.ijc.form.api.renderers.IntegerRenderer();
        // Both grouping values are read back, so a factory that ignored the setting would fail for
        // one of them.
        for (boolean grouping : new boolean[]{false, true}) {
            saved.setGroupingUsed(grouping);
            IJCWidgetTextRenderer r = new IntegerRendererFactory().createWidgetTextRenderer(saved, TestFields.SCHEMA, null);
            assertEquals(grouping ? "1,234,567" : "1234567", r.getTextFormatInfo(1234567).getValueAsText());
        }
    }

    @Test
    void booleansShowTickedEmptyOrGreyBoxesWithTooltipsAndTakeTheSelectionColour() {
        // "yes" is a value that is not a boolean.
        BooleanRenderer r = renderer(new BooleanRendererFactory(), TestFields.field("bool", Boolean.class, null, new DFFieldBooleanCapability() { }));
        JTable table = table(r, true, false, null, "yes");
        table.setSelectionBackground(Color.ORANGE);
        // Null and the non-boolean value both give the tooltip "null".
        String[] tips = {"true", "false", "null", "null"};
        // Number of inked pixels after painting each cell at 24x24.
        int[] ink = new int[4];
        for (int row = 0; row < 4; row++) {
            JComponent c = cell(table, row);
            assertEquals(tips[row], c.getToolTipText());
            // An unselected cell takes the table's background.
            assertEquals(table.getBackground(), c.getBackground());
            ink[row] = TestFields.inkedPixels(TestFields.paint(c, 24, 24));
        }
        // an empty box's frame; a tick added inside it; a box filled grey
        assertTrue(0 < ink[1] && ink[1] < ink[0] && ink[0] < ink[2], Arrays.toString(ink));
        // The non-boolean value is drawn as the same grey box as null.
        assertEquals(ink[2], ink[3]);
        // Selecting the row switches the cell to the selection background.
        table.setRowSelectionInterval(1, 1);
        assertEquals(Color.ORANGE, cell(table, 1).getBackground());
    }

    @Test
    void theBooleanWidgetIsAsHighAsTheGreyIconWhateverItWasShownAt() {
        BooleanRenderer r = (BooleanRenderer) new BooleanRendererFactory().createWidgetTextRenderer();
        // 16 before any painting, and still 16 after the widget has been used in a table and
        // resized to 40x24.
        assertEquals(16, r.getLayoutHeight());
        r.getTableCellRendererComponent(new JTable(), true, false, false, 0, 0);
        r.setSize(40, 24);
        assertEquals(16, r.getLayoutHeight());
    }

    /** The custom editor as a person sees it. */
    private static final class Screen {
        /**
         * Holds only the editor's direct children; text fields inside nested containers would not
         * be found.
         */
        final List<Component> all;
        final List<JTextField> fields = new ArrayList<>();

        Screen(Container editor) {
            // The editor is sized and laid out first so the Y positions used for sorting are real.
            editor.setSize(editor.getPreferredSize());
            editor.doLayout();
            all = List.of(editor.getComponents());
            all.stream().filter(c -> c instanceof JTextField).forEach(c -> fields.add((JTextField) c));
            // decimal places, significant figures, exponential figures, sample
            fields.sort(Comparator.comparingInt(Component::getY));
        }

        AbstractButton button(String text) {
            // The first button whose text matches exactly; get() throws NoSuchElementException if
            // there is none.
            return (AbstractButton) all.stream().filter(c -> c instanceof AbstractButton && ((AbstractButton) c).getText().equals(text)).findFirst().get();
        }

        String sample() {
            // The sample label is the one whose text starts with "-->".
            return all.stream().filter(c -> c instanceof JLabel).map(c -> ((JLabel) c).getText()).filter(t -> t.startsWith("-->")).findFirst().get();
        }

        /** Types over the field's text, key by key, through the field's own typing action. */
        void type(int field, String text) {
            JTextField f = fields.get(field);
            // Selecting all first makes the first typed character replace the old text.
            f.selectAll();
            for (char ch : text.toCharArray()) {
                // The keymap's default action inserts the event's command string, as a typed key
                // would, so the field's document listeners fire.
                f.getKeymap().getDefaultAction().actionPerformed(new ActionEvent(f, ActionEvent.ACTION_PERFORMED, String.valueOf(ch)));
            }
        }
    }

    @Test
    void theCustomEditorSetsTheChosenFormatAndShowsTheFormattedSample() throws Exception {
        // A new renderer starts with 2 decimal places, which the editor reports as its text.
        FloatRenderer renderer = (FloatRenderer) new FloatRendererFactory().createTableCellRenderer(TestFields.field("float", Double.class, null));
        FloatRendererBeanInfo.DecimalFormatPropertyEditor editor = new FloatRendererBeanInfo.DecimalFormatPropertyEditor();
        editor.setValue(renderer.getDecimalFormatInfo());
        assertEquals("2 decimal places", editor.getAsText());
        // The editor's components are built and used on the event thread.
        SwingUtilities.invokeAndWait(() -> {
            Screen s = new Screen((Container) editor.getCustomEditor());
            assertEquals("--> 1,234.57", s.sample());

            // Field 1 holds significant figures and field 3 the sample value; 0.012345 with 3
            // figures gives 0.0123.
            s.button("Significant figures:").doClick();
            s.type(1, "3");
            s.type(3, "0.012345");
            assertEquals("--> 0.0123", s.sample());
            assertEquals("3 significant figures", editor.getAsText());

            s.button("Exponential notation").doClick();
            // Field 2 holds the exponential figures: 0.012345 with 2 figures gives 1.2E-02.
            s.type(2, "2");
            assertEquals("--> 1.2E-02", s.sample());
            assertEquals("Exponential notation, 2 significant figures", editor.getAsText());

            // Unformatted shows the raw sample, then 1234.5 grouped as 1,234.5.
            s.button("Unformatted").doClick();
            assertEquals("--> 0.012345", s.sample());
            s.type(3, "1234.5");
            assertEquals("--> 1,234.5", s.sample());
            assertEquals("Unformatted", editor.getAsText());

            s.button("Decimal places:").doClick();
            // Four decimal places pad 1,234.5 to 1,234.5000.
            s.type(0, "4");
            assertEquals("--> 1,234.5000", s.sample());
            assertEquals("4 decimal places", editor.getAsText());
        });
        // The editor's final value is applied to the renderer: 2.125 with 4 places gives 2.1250.
        renderer.setDecimalFormatInfo((FloatRenderer.DecimalFormatInfo) editor.getValue());
        assertEquals("2.1250", renderer.getTextFormatInfo(2.125).getValueAsText());
    }

    @Test
    void theCustomEditorOpensOnTheCurrentModeEnablesOnlyItsFieldAndReadsBadInputAsZero() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            FloatRendererBeanInfo.DecimalFormatPropertyEditor editor = new FloatRendererBeanInfo.DecimalFormatPropertyEditor();
            // Opening on exponential notation selects its button and enables only its field.
            editor.setValue(format(2, false, true, 3));
            Screen s = new Screen((Container) editor.getCustomEditor());
            assertTrue(s.button("Exponential notation").isSelected());
            assertTrue(s.fields.get(2).isEnabled());
            assertFalse(s.fields.get(0).isEnabled());
            // Text that is not a number is read as 0: the sample 0 gives 0.00E00, and "x" gives 0
            // figures.
            s.type(3, "abc");
            assertEquals("--> 0.00E00", s.sample());
            s.type(2, "x");
            assertEquals("Exponential notation, 0 significant figures", editor.getAsText());

            editor = new FloatRendererBeanInfo.DecimalFormatPropertyEditor();
            // Unformatted stores Integer.MAX_VALUE decimal places, but the field still offers 2.
            editor.setValue(format(Integer.MAX_VALUE, false, false, 4));
            s = new Screen((Container) editor.getCustomEditor());
            assertTrue(s.button("Unformatted").isSelected());
            assertEquals("2", s.fields.get(0).getText(), "unformatted offers 2 decimal places");
        });
    }
}
