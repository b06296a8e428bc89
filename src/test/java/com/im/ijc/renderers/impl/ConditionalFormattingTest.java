/*
 * Tests conditional formatting on renderers. The create helper builds a renderer through a factory
 * from a forms model naming the HIGH expression set and a CF field, binds PRICE and switches CF
 * on. A matching cell shows red on yellow in the BIG font, and formatted checks all three at once.
 * The tests cover the rule on cell values and selection, a tested value taken from another field
 * of the row, switching CF off, and refusing or dropping sets outside the renderer's classifier.
 * They also cover the property editor, which finds the renderer in three kinds of bean and sets
 * the binding chosen in its dialog.
 */
package com.im.ijc.renderers.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.chemaxon.ijc.commons.datarequest.api.FieldReference;
import com.chemaxon.ijc.form.api.renderers.Renderer;
import com.im.commons.ui.beans.MultiBeanNode;
import com.im.df.api.ddl.DFField;
import com.im.ijc.cf.api.CFClassifier;
import com.im.ijc.cf.api.CFExpressionSet;
import com.im.ijc.cf.api.CFFormatter;
import com.im.ijc.cf.difbridge.api.CFExpressionSetFieldBinding;
import com.im.ijc.core.api.cookie.RendererCookie;
import com.im.ijc.core.api.renderers.IJCWidgetTextRenderer.TextFormatInfo;
import com.im.ijc.core.api.renderers.RendererFactory;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Font;
import java.beans.FeatureDescriptor;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JTable;

import org.junit.jupiter.api.Test;
import org.openide.explorer.propertysheet.PropertyEnv;
import org.openide.nodes.AbstractNode;
import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.util.NbBundle;

/**
 * Conditional formatting: renderers made from a forms model naming an expression set, the look of
 * their cells, and the property editor binding a set to a renderer.
 */
class ConditionalFormattingTest {

    /**
     * Every renderer shows PRICE; OTHER serves as the CF field in one test, so the tested value
     * can differ from the cell's.
     */
    private static final DFField PRICE = TestFields.field("cfPrice", Integer.class, null);
    private static final DFField OTHER = TestFields.field("cfOther", Integer.class, null);
    private static final Font BIG = new Font(Font.SERIF, Font.BOLD, 20);
    /**
     * The only rule matches numbers whose int value exceeds 10: 42 and 99 are formatted, 0, 1 and
     * 5 are not; non-numbers never match.
     */
    private static final CFExpressionSet HIGH = new CFExpressionSet("high", "High")
            .addRule(v -> v instanceof Number && ((Number) v).intValue() > 10, CFFormatter.create(Color.RED, Color.YELLOW, BIG));

    /**
     * A new classifier for each call, so removing HIGH from one in a test leaves the others
     * untouched.
     */
    private static CFClassifier classifier() {
        CFClassifier classifier = new CFClassifier();
        classifier.addExpressionSet(HIGH);
        return classifier;
    }

    /** The factory's table cell renderer for a forms model using HIGH on the CF field, shown for PRICE, CF on. */
    private static AbstractRenderer create(RendererFactory factory, Renderer fm, String cfFieldId, CFClassifier classifier) {
        // The forms model names the set by id and the CF field by entity id and field id; the
        // factory resolves them against SCHEMA and the classifier.
        fm.setExpressionSetId(HIGH.getId());
        fm.setCfField(new FieldReference(TestFields.ENTITY.getId(), cfFieldId));
        AbstractRenderer r = (AbstractRenderer) factory.createTableCellRenderer(fm, TestFields.SCHEMA, classifier);
        r.setField(PRICE);
        // Without this the rule is not applied, as the second test shows after switching CF off.
        r.useCF(true);
        return r;
    }

    private static boolean formatted(TextFormatInfo tfi) {
        // All three attributes must match; a partly formatted look counts as unformatted.
        return Color.RED.equals(tfi.getForeground()) && Color.YELLOW.equals(tfi.getBackground()) && BIG.equals(tfi.getFont());
    }

    @Test
    void aCellOfARendererFromTheFormsModelFollowsTheExpressionSetRule() {
        AbstractRenderer r = create(new IntegerRendererFactory(), new com.chemaxon.ijc.form.api.renderers.IntegerRenderer(),
                PRICE.getId(), classifier());
        JTable table = new JTable(1, 1);
        JComponent high = (JComponent) r.getTableCellRendererComponent(table, 42, false, false, 0, 0);
        assertEquals(List.of(Color.RED, Color.YELLOW, BIG), List.of(high.getForeground(), high.getBackground(), high.getFont()));
        JComponent low = (JComponent) r.getTableCellRendererComponent(table, 5, false, false, 0, 0);
        // 5 is not above 10, so neither the rule's colour nor its font appears.
        assertFalse(Color.RED.equals(low.getForeground()) || BIG.equals(low.getFont()));
        // selected: the rule's background stays, an unformatted cell shows the selection
        assertEquals(Color.YELLOW, r.getTableCellRendererComponent(table, 42, true, false, 0, 0).getBackground());
        // A selected cell without a matching rule takes the table's selection background, while a
        // matching one keeps yellow.
        assertEquals(table.getSelectionBackground(), r.getTableCellRendererComponent(table, 5, true, false, 0, 0).getBackground());
    }

    @Test
    void theValueMayComeFromAnotherFieldOfTheRowAndCFCanBeSwitchedOff() {
        AbstractRenderer r = create(new MultiLineTextRendererFactory(), new com.chemaxon.ijc.form.api.renderers.MultiLineTextRenderer(),
                OTHER.getId(), classifier());
        // The renderer reports OTHER as the field it needs, so the host can supply that field's
        // value for each row.
        assertEquals(List.of(OTHER), r.getFieldsRequiredForCF());
        // the cell's own value is 1; the rule tests the row's value of the other field
        r.setCFFieldsValues(Map.of(OTHER.getId(), 99));
        // 99 exceeds 10, so the cell is formatted although its own value is 1.
        assertTrue(formatted(r.getTextFormatInfo(1)));
        r.setCFFieldsValues(Map.of(OTHER.getId(), 0));
        assertFalse(formatted(r.getTextFormatInfo(1)));
        r.setCFFieldsValues(Map.of(OTHER.getId(), 99));
        r.useCF(false);
        // With CF off the rule is ignored even for 99, and no field is reported as needed.
        assertFalse(formatted(r.getTextFormatInfo(1)));
        assertEquals(List.of(), r.getFieldsRequiredForCF());
    }

    @Test
    void foreignSetsAreRefusedAndAMissingCFFieldLeavesTheRendererWithoutCF() {
        CFClassifier classifier = classifier();
        TextRenderer r = new TextRenderer();
        r.setField(PRICE);
        r.setClassifier(classifier);
        r.useCF(true);
        // HIGH is the classifier's only set, so a binding to any other set throws and none is
        // kept.
        assertThrows(IllegalArgumentException.class,
                () -> r.setConditionalFormatting(CFExpressionSetFieldBinding.create(new CFExpressionSet("foreign", "Foreign"), PRICE)));
        assertNull(r.getConditionalFormatting());
        // a binding whose set leaves the classifier is dropped, and the cell is plain again
        r.setConditionalFormatting(CFExpressionSetFieldBinding.create(HIGH, PRICE));
        assertTrue(formatted(r.getTextFormatInfo(42)));
        classifier.removeExpressionSet(HIGH);
        // Removing the set from the classifier drops the binding, so the next cell is unformatted
        // again.
        assertNull(r.getConditionalFormatting());
        assertFalse(formatted(r.getTextFormatInfo(42)));

        // the factory logs the missing field and builds the renderer anyway
        AbstractRenderer built = create(new TextRendererFactory(), new com.chemaxon.ijc.form.api.renderers.TextRenderer(), "cfGone", classifier());
        // cfGone is not a field of the entity, so the renderer is built without a binding.
        assertNull(built.getConditionalFormatting());
        assertFalse(formatted(built.getTextFormatInfo(42)));
    }

    /**
     * Depth-first search for the first JList in the component tree; null if none is found.
     */
    private static JList<?> findList(Component c) {
        if (c instanceof JList) {
            return (JList<?>) c;
        }
        // A non-container yields an empty array, so the recursion ends at leaves.
        for (Component child : c instanceof Container ? ((Container) c).getComponents() : new Component[0]) {
            JList<?> list = findList(child);
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    @Test
    void thePropertyEditorFindsTheRendererInItsEnvAndItsDialogSetsTheChosenBinding() {
        TextRenderer r = new TextRenderer();
        r.setField(PRICE);
        r.setClassifier(classifier());
        Node withCookie = new AbstractNode(Children.LEAF) {
            @Override
            public <T extends Node.Cookie> T getCookie(Class<T> type) {
                // The cookie hands back the renderer; any other cookie type gets null.
                return type == RendererCookie.class ? type.cast((RendererCookie) () -> r) : null;
            }
        };
        String notUsed = NbBundle.getMessage(ConditionalFormattingPropertyEditor.class, "MSG_CF_NotUsed");
        // The renderer itself, a node giving it through a cookie, and a multi-node whose first
        // item is a plain string, so the renderer comes only from the second item's cookie.
        for (Object bean : new Object[]{r, withCookie, new MultiBeanNode<Object>(List.of("not a renderer", withCookie))}) {
            ConditionalFormattingPropertyEditor editor = new ConditionalFormattingPropertyEditor();
            // Before an env is attached, the editor shows the not-used text.
            assertEquals(notUsed, editor.getAsText());
            editor.attachEnv(PropertyEnv.create(new FeatureDescriptor(), bean));
            // built, never shown
            Dialog dialog = (Dialog) editor.getCustomEditor();
            try {
                assertTrue(dialog.getTitle().contains(PRICE.getName()));
                JList<?> choices = findList(dialog);
                assertEquals(2, choices.getModel().getSize(), "none and the classifier's set");
                choices.setSelectedIndex(1);
                // Choosing HIGH sets the binding of HIGH to the renderer's field, shown as the
                // set's name with the field name in brackets.
                assertEquals(CFExpressionSetFieldBinding.create(HIGH, PRICE), editor.getValue());
                assertEquals("High [" + PRICE.getName() + "]", editor.getAsText());
                choices.setSelectedIndex(0);
                // The first entry, none, clears the binding and restores the not-used text.
                assertNull(editor.getValue());
                assertEquals(notUsed, editor.getAsText());
            } finally {
                dialog.dispose();
            }
        }
    }
}
