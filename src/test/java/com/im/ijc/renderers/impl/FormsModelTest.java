/*
 * Tests that renderers survive a trip through the forms model, and that they copy style from the
 * renderer they replace. create() builds a table cell renderer from a forms-model bean with a
 * factory and a classifier that holds SET. cell() draws one value through that renderer and
 * returns the label. settings() reads every bean property into a sorted map, so a bean can be
 * compared with the bean saved again after rebuilding. The last two tests call setRenderer between
 * live renderers and check which settings carry across.
 */
package com.im.ijc.renderers.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.chemaxon.ijc.commons.datarequest.api.FieldReference;
import com.chemaxon.ijc.form.api.renderers.MultiLineTextRenderer.MultiLineHorizontalAlignment;
import com.chemaxon.ijc.form.api.renderers.MultiLineTextRenderer.TextRendererType;
import com.chemaxon.ijc.form.api.renderers.Renderer;
import com.chemaxon.ijc.form.api.renderers.TextRenderer.HorizontalAlignment;
import com.chemaxon.ijc.form.api.renderers.TextRenderer.VerticalAlignment;
import com.im.commons.ui.Fonts;
import com.im.ijc.cf.api.CFClassifier;
import com.im.ijc.cf.api.CFExpressionSet;
import com.im.ijc.core.api.canvas.CanvasCellHandler;
import com.im.ijc.core.api.renderers.IJCWidgetRendererSettings;
import com.im.ijc.core.api.renderers.IJCWidgetTextRenderer.TextFormatInfo;
import com.im.ijc.core.api.renderers.RendererFactory;
import com.im.ijc.sketchreg.MoleculeViewEditOptions;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.text.DateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.text.StyleConstants;

import org.junit.jupiter.api.Test;
import org.openide.util.NbBundle;

/**
 * Saving renderers to the forms model and making them again from it, and copying the style of the
 * previous renderer when the user switches a column's renderer.
 */
class FormsModelTest {

    /**
     * The only expression set the classifier holds; text() stores its id, so create() must
     * register it for the conditional formatting to resolve.
     */
    private static final CFExpressionSet SET = new CFExpressionSet("fmSet", "Set");
    /**
     * Id of a Double field from TestFields; text() uses it as the conditional-formatting field.
     */
    private static final String PRICE = TestFields.field("fmPrice", Double.class, null).getId();
    /**
     * An italic serif font at size 17, so a font that comes back unchanged proves it was carried
     * over and not reset.
     */
    private static final Font SERIF = new Font(Font.SERIF, Font.ITALIC, 17);
    /**
     * The epoch; expected and actual texts both format it in the default zone, so no fixed text is
     * assumed.
     */
    private static final Date DAY = new Date(0);

    /** A canvas cell handler found by its class name. */
    public static class Handler extends CanvasCellHandler {
        /**
         * Paints nothing; the round trip only stores and restores this class's name as the canvas
         * event handler.
         */
        @Override
        public void onPaintComponent(Graphics g, DefaultTableCellRenderer cell, Object value) {
        }
    }

    /**
     * A new classifier is built for each call so the renderer sees exactly one expression set; the
     * factory gets the bean, the shared test schema and that classifier.
     */
    private static Object create(RendererFactory factory, Renderer fm) {
        CFClassifier classifier = new CFClassifier();
        classifier.addExpressionSet(SET);
        return factory.createTableCellRenderer(fm, TestFields.SCHEMA, classifier);
    }

    /**
     * Renders the value in row 0, column 0 of a new 1x1 table, not selected and not focused; the
     * cast means only label-based renderers can be passed.
     */
    private static JLabel cell(Object renderer, Object value) {
        return (JLabel) ((TableCellRenderer) renderer).getTableCellRendererComponent(new JTable(1, 1), value, false, false, 0, 0);
    }

    @Test
    void aFloatRendererSavedToTheFormsModelComesBackWithItsLookAndFormat() {
        // With 3 fraction digits and no grouping, 1234.5678 rounds to 1234.568; colour and
        // alignment must also survive toFormsModel and the factory.
        FloatRenderer saved = new FloatRenderer();
        saved.setFractionDigits(3);
        saved.setGroupingUsed(false);
        saved.setForeground(Color.BLUE);
        saved.setHorizontalAlignment(SwingConstants.LEFT);
        JLabel label = cell(create(new FloatRendererFactory(), saved.toFormsModel()), 1234.5678);
        assertEquals(List.of("1234.568", Color.BLUE, SwingConstants.LEFT), List.of(label.getText(), label.getForeground(), label.getHorizontalAlignment()));
    }

    /**
     * Reads every readable property declared below Object and keys it by name in a TreeMap, so two
     * maps are equal only when each property value is equal.
     */
    private static Map<String, Object> settings(Object bean) throws Exception {
        Map<String, Object> settings = new TreeMap<>();
        for (PropertyDescriptor p : Introspector.getBeanInfo(bean.getClass(), Object.class).getPropertyDescriptors()) {
            // Properties without a getter are skipped.
            if (p.getReadMethod() != null) {
                settings.put(p.getName(), p.getReadMethod().invoke(bean));
            }
        }
        return settings;
    }

    /** Font, colours, alignments and conditional formatting, none of them the default. */
    private static <T extends com.chemaxon.ijc.form.api.renderers.TextRenderer> T text(T fm) {
        // Every value here differs from the default, so a setting the factory drops would show up
        // as a difference.
        fm.setFont(Fonts.toFormsModelFont(SERIF));
        fm.setForegroundColor("#0000ff");
        fm.setBackgroundColor("#ffafaf");
        fm.setVerticalAlignment(VerticalAlignment.BOTTOM);
        // Conditional formatting needs both the expression set id and a field reference made of
        // the entity id and PRICE.
        fm.setExpressionSetId(SET.getId());
        fm.setCfField(new FieldReference(TestFields.ENTITY.getId(), PRICE));
        // The multi-line bean has its own horizontal alignment enum and a wrapping type, so it is
        // set there; every other text bean gets CENTER.
        if (fm instanceof com.chemaxon.ijc.form.api.renderers.MultiLineTextRenderer multi) {
            multi.setHorizontalAlignment(MultiLineHorizontalAlignment.JUSTIFIED);
            multi.setTextRendererType(TextRendererType.MULTILINE_NOT_WRAPPED);
        } else {
            fm.setHorizontalAlignment(HorizontalAlignment.CENTER);
        }
        return fm;
    }

    @Test
    void everyRendererTypeMadeFromTheFormsModelSavesTheSameSettingsAgain() throws Exception {
        // Number and date beans get format settings on top of text(), so their own fields are
        // covered by the comparison as well.
        var integer = text(new com.chemaxon.ijc.form.api.renderers.IntegerRenderer());
        integer.setGroupingUsed(true);
        var decimal = text(new com.chemaxon.ijc.form.api.renderers.FloatRenderer());
        decimal.setGroupingUsed(true);
        decimal.getDecimalFormatInfo().setFractionDigits(5);
        decimal.getDecimalFormatInfo().setUseExponentialNotation(true);
        var date = text(new com.chemaxon.ijc.form.api.renderers.DateRenderer());
        date.setDateFormat("yyyy/MM/dd");
        var browser = new com.chemaxon.ijc.form.api.renderers.WebBrowserRenderer();
        browser.setAutoScale(false);
        var canvas = new com.chemaxon.ijc.form.api.renderers.CanvasCellRenderer();
        canvas.setConfig("{\"k\": 1}");
        canvas.setEventHandler(Handler.class.getName());
        var structure = new com.chemaxon.ijc.form.api.renderers.StructureRenderer();
        // Changes each property of the structure bean declared below Renderer: a Boolean is
        // flipped, an Integer gets 1 added (3 becomes 4) and a Double gets 0.25 added; other
        // values are written back unchanged. Each such property must have both a getter and a
        // setter.
        for (PropertyDescriptor p : Introspector.getBeanInfo(structure.getClass(), Renderer.class).getPropertyDescriptors()) {
            Object v = p.getReadMethod().invoke(structure);
            p.getWriteMethod().invoke(structure, v instanceof Boolean ? (Object) !(Boolean) v
                    : v instanceof Integer ? (Object) ((Integer) v + 1) : v instanceof Double ? (Object) ((Double) v + 0.25) : v);
        }
        // The loop leaves String properties as they were, so each one is given an explicit value
        // here.
        structure.setBackground("#00ffff");
        structure.setColorScheme("group");
        structure.setDownWedge("daylight");
        structure.setImplicitH("all");
        structure.setMouseMode("zoom");
        structure.setRendering2D("ballstick");
        structure.setRendering3D("spacefill");
        structure.setShowWhichRGroups("NO");
        // hit highlighting follows the application's option, whatever the form says
        structure.setHighlightAlign(MoleculeViewEditOptions.getDefault().getHitAlignmentHighlighting().getCode());

        // Each row pairs a factory with the bean it reads.
        Object[][] cases = {
            {new TextRendererFactory(), text(new com.chemaxon.ijc.form.api.renderers.TextRenderer())},
            {new IntegerRendererFactory(), integer},
            {new FloatRendererFactory(), decimal},
            {new DateRendererFactory(), date},
            {new MultiLineTextRendererFactory(), text(new com.chemaxon.ijc.form.api.renderers.MultiLineTextRenderer())},
            {new RTFRendererFactory(), text(new com.chemaxon.ijc.form.api.renderers.RtfRenderer())},
            {new BooleanRendererFactory(), new com.chemaxon.ijc.form.api.renderers.BooleanRenderer()},
            {new TextArrayRendererFactory(), new com.chemaxon.ijc.form.api.renderers.TextArrayRenderer()},
            {new WebBrowserRendererFactory(), browser},
            {new CanvasCellRendererFactory(), canvas},
            {new StructureRendererFactory(), structure},
        };
        // Rebuilds the renderer from the bean and saves it again; the saved copy must be the same
        // class with an equal property map, and the message names the class.
        for (Object[] c : cases) {
            Object saved = ((IJCWidgetRendererSettings<?>) create((RendererFactory) c[0], (Renderer) c[1])).toFormsModel();
            assertEquals(c[1].getClass(), saved.getClass(), "the type its factory reads");
            assertEquals(settings(c[1]), settings(saved), c[1].getClass().getSimpleName());
        }

        // the default date format is saved as the bundle's word and read back as the default
        var defaultDate = new DateRenderer().toFormsModel();
        // The default date renderer saves the bundle's label as its date format, not a pattern,
        // and reading it back renders the epoch as a medium-length date.
        assertEquals(NbBundle.getMessage(DateRenderer.class, "LBL_DefaultStringFormat"), defaultDate.getDateFormat());
        assertEquals(DateFormat.getDateInstance(DateFormat.MEDIUM).format(DAY), cell(create(new DateRendererFactory(), defaultDate), DAY).getText());
    }

    @Test
    void switchingToTheMultiLineRendererKeepsTheLookOfTheTextRenderer() {
        // Swing RIGHT must come back as StyleConstants.ALIGN_RIGHT because the multi-line renderer
        // uses style constants; vertical alignment stays a Swing constant.
        TextRenderer old = new TextRenderer();
        old.setFont(SERIF);
        old.setForeground(Color.BLUE);
        old.setBackground(Color.PINK);
        old.setHorizontalAlignment(SwingConstants.RIGHT);
        old.setVerticalAlignment(SwingConstants.BOTTOM);
        MultiLineTextRenderer now = new MultiLineTextRenderer();
        now.setRenderer(old);
        TextFormatInfo tfi = now.getTextFormatInfo("x");
        assertEquals(List.of(SERIF, Color.BLUE, Color.PINK, StyleConstants.ALIGN_RIGHT, SwingConstants.BOTTOM),
                List.of(tfi.getFont(), tfi.getForeground(), tfi.getBackground(), tfi.getHorizontalAlignment(), tfi.getVerticalAlignment()));
    }

    @Test
    void alignmentsAreConvertedAndOwnSettingsCopiedOnlyFromTheSameType() {
        MultiLineTextRenderer multi = new MultiLineTextRenderer();
        IntegerRenderer integer = new IntegerRenderer();
        // Each pair gives a StyleConstants alignment and the Swing value expected after copying:
        // centre stays centre, and justified has no Swing match, so it becomes LEFT.
        for (int[] styleToSwing : new int[][]{{StyleConstants.ALIGN_CENTER, SwingConstants.CENTER}, {StyleConstants.ALIGN_JUSTIFIED, SwingConstants.LEFT}}) {
            multi.setHorizontalAlignment(styleToSwing[0]);
            integer.setRenderer(multi);
            assertEquals(styleToSwing[1], cell(integer, 1).getHorizontalAlignment());
        }
        // The loop leaves multi JUSTIFIED; between two multi-line renderers it is kept
        // unconverted.
        MultiLineTextRenderer otherMulti = new MultiLineTextRenderer();
        otherMulti.setRenderer(multi);
        assertEquals(StyleConstants.ALIGN_JUSTIFIED, otherMulti.getTextFormatInfo("x").getHorizontalAlignment());

        integer.setHorizontalAlignment(SwingConstants.RIGHT);
        integer.setGroupingUsed(false);
        IntegerRenderer otherInteger = new IntegerRenderer();
        otherInteger.setHorizontalAlignment(SwingConstants.LEFT);
        // otherInteger starts LEFT, then takes RIGHT and no grouping from integer, so 1234567
        // prints plain.
        otherInteger.setRenderer(integer);
        assertEquals(List.of("1234567", SwingConstants.RIGHT), List.of(cell(otherInteger, 1234567).getText(), otherInteger.getHorizontalAlignment()));

        FloatRenderer decimal = new FloatRenderer();
        decimal.setFractionDigits(4);
        decimal.setGroupingUsed(false);
        FloatRenderer otherDecimal = new FloatRenderer();
        otherDecimal.setRenderer(decimal);
        assertEquals("1234.5679", cell(otherDecimal, 1234.56789).getText());
        // integer's grouping setting is not copied into a FloatRenderer because own settings only
        // pass between renderers of the same type; the default 2 digits with grouping give
        // 1,234.57.
        FloatRenderer fromInteger = new FloatRenderer();
        fromInteger.setRenderer(integer);
        assertEquals("1,234.57", cell(fromInteger, 1234.56789).getText());

        DateRenderer date = new DateRenderer();
        date.setDateFormatString("yyyy");
        DateRenderer otherDate = new DateRenderer();
        otherDate.setRenderer(date);
        assertEquals(new java.text.SimpleDateFormat("yyyy").format(DAY), cell(otherDate, DAY).getText());

        // Copying from a StructureRenderer leaves the text renderer at LEFT.
        TextRenderer untouched = new TextRenderer();
        untouched.setRenderer(new StructureRenderer());
        assertEquals(SwingConstants.LEFT, untouched.getHorizontalAlignment());
    }
}
