/*
 * Checks how renderer factories are chosen for fields. Fields are built by TestFields from a value
 * class, an optional MIME type and capabilities, then scored by every factory registered in the
 * default Lookup. pick asserts that exactly one factory wins with a positive score and returns its
 * class. The second test calls single factories directly to show zero scores for unsupported
 * combinations, and that a calculated field is scored by the type its DFFieldCalculatedCapability
 * supplies.
 */
package com.im.ijc.renderers.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.im.df.api.capabilities.DFFieldBinaryCapability;
import com.im.df.api.capabilities.DFFieldBooleanCapability;
import com.im.df.api.capabilities.DFFieldCalculatedCapability;
import com.im.df.api.capabilities.DFFieldDataTypeCapability;
import com.im.df.api.capabilities.DFFieldDateCapability;
import com.im.df.api.capabilities.DFFieldFloatCapability;
import com.im.df.api.capabilities.DFFieldIntegerCapability;
import com.im.df.api.capabilities.DFFieldMimeTypeCapability;
import com.im.df.api.capabilities.DFFieldStructureCapability;
import com.im.df.api.capabilities.DFFieldTextArrayCapability;
import com.im.df.api.capabilities.DFFieldTextCapability;
import com.im.df.api.capabilities.DFFieldURLCapability;
import com.im.df.api.capabilities.DFFieldValueWrapperCapability;
import com.im.df.api.ddl.DFField;
import com.im.ijc.core.api.renderers.RendererFactory;
import com.im.ijc.core.api.renderers.RendererFactory.RendererType;
import com.im.ijc.df.api.friend.extraproperties.FieldMimeTypeProperty;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.openide.util.Lookup;

/**
 * The host's job "pick a renderer for a field": every registered factory scores the field, and the
 * highest score wins.
 */
class RendererFactorySelectionTest {

    /**
     * Takes the first supported structure MIME type the iterator yields; any supported type is
     * enough for the smiles case.
     */
    private static final String STRUCTURE_MIME = FieldMimeTypeProperty.getSupportedStructureMimeTypes().iterator().next();

    private static Collection<? extends RendererFactory> factories() {
        return Lookup.getDefault().lookupAll(RendererFactory.class);
    }

    /** The class of the single best-scoring factory, or null when every factory scores 0. */
    private static Class<?> pick(DFField field, RendererType type) {
        // Holds every factory tied at the highest positive score seen so far.
        List<RendererFactory> best = new ArrayList<>();
        int bestScore = 0;
        for (RendererFactory factory : factories()) {
            int score = factory.getSuitabilityFor(field, type);
            // A higher score discards the earlier leaders before this factory is added below.
            if (score > bestScore) {
                best.clear();
                bestScore = score;
            }
            // The score > 0 guard keeps zero scorers out, so a field nobody supports ends with an
            // empty list and null. With scores 0, 50, 50, for example, two factories land here and
            // the assertion below fails.
            if (score == bestScore && score > 0) {
                best.add(factory);
            }
        }
        // Requires exactly one winner when any factory scores above 0, and none otherwise, so a
        // tie fails the test.
        assertEquals(bestScore == 0 ? 0 : 1, best.size(), "one winner for " + field + " as " + type + ": " + best);
        return best.isEmpty() ? null : best.get(0).getClass();
    }

    /**
     * Joins both capabilities in one type so that the lambda in binary can implement them. The
     * lambda supplies the single abstract method left, which returns the given MIME type.
     */
    private interface BinaryWithMime extends DFFieldBinaryCapability, DFFieldMimeTypeCapability {
    }

    private static DFField binary(String mime) {
        // The id carries the MIME type, for example "binary image/png", so failures name the case.
        return TestFields.field("binary " + mime, byte[].class, null, (BinaryWithMime) () -> mime);
    }

    @Test
    void theRegisteredFactoriesPickTheIntendedRendererForEachDataType() {
        // Eleven factories must be registered; adding or removing one changes this count.
        assertEquals(11, factories().size());

        DFField text = TestFields.field("text", String.class, null, new DFFieldTextCapability() { });
        assertEquals(MultiLineTextRendererFactory.class, pick(text, RendererType.TableCell));
        assertEquals(MultiLineTextRendererFactory.class, pick(text, RendererType.WidgetText));
        // For a plain text field, the Widget type is won by the structure factory.
        assertEquals(StructureRendererFactory.class, pick(text, RendererType.Widget));

        DFField rtf = TestFields.field("rtf", String.class, "text/rtf", new DFFieldTextCapability() { });
        assertEquals(RTFRendererFactory.class, pick(rtf, RendererType.TableCell));
        assertEquals(RTFRendererFactory.class, pick(rtf, RendererType.WidgetText));

        // A text field with a structure MIME type gets the structure renderer for cells and
        // widgets, and the text renderer for widget text and the molecule matrix.
        DFField smiles = TestFields.field("smiles", String.class, STRUCTURE_MIME, new DFFieldTextCapability() { });
        assertEquals(StructureRendererFactory.class, pick(smiles, RendererType.TableCell));
        assertEquals(StructureRendererFactory.class, pick(smiles, RendererType.Widget));
        assertEquals(TextRendererFactory.class, pick(smiles, RendererType.WidgetText));
        assertEquals(TextRendererFactory.class, pick(smiles, RendererType.MolMatrix));

        // Parallel arrays: own[i] is the capability that owners[i] must win.
        DFFieldDataTypeCapability[] own = {new DFFieldIntegerCapability() { }, new DFFieldFloatCapability() { },
            new DFFieldDateCapability() { }, new DFFieldBooleanCapability() { }};
        Class<?>[] owners = {IntegerRendererFactory.class, FloatRendererFactory.class, DateRendererFactory.class,
            BooleanRendererFactory.class};
        for (int i = 0; i < own.length; i++) {
            // The value class is Object, so only the capability decides the pick.
            DFField f = TestFields.field("f" + i, Object.class, null, own[i]);
            for (RendererType type : new RendererType[]{RendererType.TableCell, RendererType.WidgetText, RendererType.MolMatrix}) {
                assertEquals(owners[i], pick(f, type));
            }
            // No factory scores above 0 for a Widget of these types, so pick returns null.
            assertNull(pick(f, RendererType.Widget), "no factory makes a widget of " + f);
        }

        DFField array = TestFields.field("array", String[].class, null, new DFFieldTextArrayCapability() { });
        assertEquals(TextArrayRendererFactory.class, pick(array, RendererType.TableCell));
        assertEquals(TextArrayRendererFactory.class, pick(array, RendererType.Widget));

        DFField structure = TestFields.field("structure", Object.class, null, new DFFieldStructureCapability() { });
        assertEquals(StructureRendererFactory.class, pick(structure, RendererType.TableCell));
        assertEquals(StructureRendererFactory.class, pick(structure, RendererType.Widget));
        assertEquals(TextRendererFactory.class, pick(structure, RendererType.MolMatrix));

        DFField url = TestFields.field("url", String.class, null, new DFFieldURLCapability() { });
        // A URL field and binary fields with HTML or PNG MIME types all go to the web browser
        // renderer, for cells and widgets.
        for (DFField f : new DFField[]{url, binary("text/html"), binary("image/png")}) {
            assertEquals(WebBrowserRendererFactory.class, pick(f, RendererType.TableCell));
            assertEquals(WebBrowserRendererFactory.class, pick(f, RendererType.Widget));
        }
    }

    @Test
    void unsupportedTypesScoreZeroAndCalculatedFieldsAreScoredByTheirCalculatedType() {
        DFField integer = TestFields.field("int", Integer.class, null, new DFFieldIntegerCapability() { });
        // Direct calls skip pick, so a zero is checked on the factory itself.
        assertEquals(0, new IntegerRendererFactory().getSuitabilityFor(integer, RendererType.Widget));
        assertEquals(0, new RTFRendererFactory().getSuitabilityFor(integer, RendererType.MolMatrix));
        assertEquals(0, new StructureRendererFactory().getSuitabilityFor(integer, RendererType.WidgetText));
        assertEquals(0, new CanvasCellRendererFactory().getSuitabilityFor(integer, RendererType.TableCell));

        // The lambda returns the capability whose type the field's values are calculated as.
        DFFieldCalculatedCapability calculated = () -> new DFFieldIntegerCapability() { };
        DFField wrapped = TestFields.field("calc", Object.class, null, new DFFieldValueWrapperCapability() { }, calculated);
        assertEquals(IntegerRendererFactory.class, pick(wrapped, RendererType.TableCell));
        // The integer factory scores the wrapped field 90 through its calculated integer type.
        assertEquals(90, new IntegerRendererFactory().getSuitabilityFor(wrapped, RendererType.TableCell));

        DFField onlyWrapper = TestFields.field("wrapper", Object.class, null, new DFFieldValueWrapperCapability() { });
        // A wrapper without a calculated type scores 0 for the integer factory, while the text
        // factory still scores above 0.
        assertEquals(0, new IntegerRendererFactory().getSuitabilityFor(onlyWrapper, RendererType.TableCell));
        assertNotEquals(0, new TextRendererFactory().getSuitabilityFor(onlyWrapper, RendererType.TableCell));
        // With no capability at all, even the text factory scores 0.
        DFField noType = TestFields.field("none", Object.class, null);
        assertEquals(0, new TextRendererFactory().getSuitabilityFor(noType, RendererType.TableCell));
    }
}
