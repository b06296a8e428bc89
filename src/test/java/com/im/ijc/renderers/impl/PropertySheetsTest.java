/*
 * Checks renderer property sheets through java.beans.Introspector. Each renderer's bean descriptor
 * must carry the TIT_ title from its bundle, and each visible property must have a display name
 * and a hint of its own. The second test builds StructureRenderer's property editors and checks
 * their fixed tag lists, the round trip of a valid tag, and the refusal of other text.
 */
package com.im.ijc.renderers.impl;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.beans.PropertyEditor;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.openide.util.NbBundle;

/**
 * The host's job "show a renderer's property sheet": the Introspector finds each renderer's
 * BeanInfo, and the sheet shows the title, the property names and hints, and the editors' choices.
 */
class PropertySheetsTest {

    @Test
    void everyRendererSheetShowsItsTitleAndPropertiesInWords() throws Exception {
        // Twelve renderer classes whose BeanInfo must resolve through the Introspector.
        Class<?>[] renderers = {TextRenderer.class, TextRendererForWidget.class, MultiLineTextRenderer.class, RTFRenderer.class,
            IntegerRenderer.class, FloatRenderer.class, DateRenderer.class, BooleanRenderer.class, TextArrayRenderer.class,
            CanvasCellRenderer.class, WebBrowserRenderer.class, StructureRenderer.class};
        for (Class<?> renderer : renderers) {
            BeanInfo info = Introspector.getBeanInfo(renderer);
            // TextRendererForWidget shares TextRenderer's title key; every other class uses TIT_
            // plus its simple name. A missing key makes NbBundle.getMessage throw.
            String key = "TIT_" + (renderer == TextRendererForWidget.class ? "TextRenderer" : renderer.getSimpleName());
            assertEquals(NbBundle.getMessage(renderer, key), info.getBeanDescriptor().getDisplayName());
            for (PropertyDescriptor pd : info.getPropertyDescriptors()) {
                // Hidden properties are skipped, so only the ones a sheet displays need a display
                // name and a hint.
                if (!pd.isHidden()) {
                    // Unnamed properties show their programmatic name, and their hint repeats the name.
                    assertNotEquals(pd.getName(), pd.getDisplayName(), renderer.getSimpleName());
                    assertNotEquals(pd.getDisplayName(), pd.getShortDescription(), renderer.getSimpleName() + "." + pd.getName());
                }
            }
        }
    }

    @Test
    void structureEditorsOfferTheirChoicesAndRefuseOtherText() throws Exception {
        Map<String, PropertyEditor> editors = new HashMap<>();
        // Editors are instantiated only for properties that declare an editor class, through its
        // no-argument constructor, and are keyed by property name.
        for (PropertyDescriptor pd : Introspector.getBeanInfo(StructureRenderer.class).getPropertyDescriptors()) {
            if (pd.getPropertyEditorClass() != null) {
                editors.put(pd.getName(), (PropertyEditor) pd.getPropertyEditorClass().getDeclaredConstructor().newInstance());
            }
        }
        // Tag lists are compared exactly, order included.
        assertArrayEquals(new String[]{"mono", "cpk", "shapely", "group"}, editors.get("colorScheme").getTags());
        assertArrayEquals(new String[]{"wireframe", "sticks", "ballstick", "spacefill"}, editors.get("rendering2D").getTags());
        assertArrayEquals(new String[]{"off", "hetero", "heteroterm", "all"}, editors.get("implicitH").getTags());
        assertArrayEquals(new String[]{"mdl", "daylight"}, editors.get("downWedge").getTags());
        assertArrayEquals(new String[]{"none", "rotZ", "rot3d", "zoom", "translate"}, editors.get("mouseMode").getTags());
        assertArrayEquals(new String[]{"None", "All"}, editors.get("chiralitySupport").getTags());

        for (PropertyEditor editor : editors.values()) {
            // Uses each editor's last tag, for example "spacefill" for rendering2D or "All" for
            // chiralitySupport.
            String last = editor.getTags()[editor.getTags().length - 1];
            editor.setAsText(last);
            assertEquals(last, editor.getAsText());
            // "CPK" is refused even though "cpk" is a colorScheme tag, so matching is
            // case-sensitive. The refusal must leave the value set just before unchanged.
            IllegalArgumentException refused = assertThrows(IllegalArgumentException.class, () -> editor.setAsText("CPK"));
            assertEquals("Invalid value: CPK", refused.getMessage());
            assertEquals(last, editor.getAsText());
        }
        // The loop left chiralitySupport on "All", and its value is the integer 2. "All" here is
        // only the failure message.
        assertEquals(2, editors.get("chiralitySupport").getValue(), "All");
    }
}
