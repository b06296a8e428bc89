/*
 * Property editors that restrict structure renderer settings to fixed choice lists. Two bases do
 * the work. In the string editor, the stored value is the chosen tag itself. The integer editor
 * maps stored integer keys to localized labels. Each subclass only installs its tag set in its
 * constructors. Any text not among the tags is rejected by setAsText with a localized
 * IllegalArgumentException.
 */
package com.im.ijc.renderers.impl;

import chemaxon.marvin.paint.DispOptConsts;
import chemaxon.marvin.paint.constants.RenderingStyle;

import com.im.ijc.core.api.renderers.extra.StructureRendererCapability;

import java.beans.PropertyEditorSupport;
import java.util.LinkedHashMap;
import java.util.Map;

import org.openide.util.NbBundle;

public class StructureRendererEditors {

    /**
     * Array order is the order the choices appear in, since getTags hands these arrays out as they
     * are.
     */
    private static final String[] RENDERING_TAGS = {
        RenderingStyle.WIREFRAME.toString(),
        RenderingStyle.STICKS.toString(),
        RenderingStyle.BALLSTICK.toString(),
        RenderingStyle.SPACEFILL.toString(),
    };
    
    private static final String[] IMPL_H_TAGS = {
        "off", "hetero", "heteroterm", "all",
    };

    private static final String[] DOWN_WEDGE_TAGS = {
        "mdl", "daylight",
    };

    /**
     * Private constructor: the class only groups the nested editors and shared tag arrays.
     */
    private StructureRendererEditors() {
    }

    private static String getMessage(String key) {
        return NbBundle.getMessage(StructureRendererEditors.class, key);
    }

    public static class TaggedStringValueEditor extends PropertyEditorSupport {

        /**
         * Subclasses must assign this before getTags or setAsText is used. getTags returns this
         * array itself, not a copy.
         */
        protected String[] tags;

        public TaggedStringValueEditor() {
            super();
        }

        public TaggedStringValueEditor(Object source) {
            super(source);
        }

        @Override
        public String[] getTags() {
            return (tags);
        }

        @Override
        public void setAsText(String text) {
            // The match is exact and case-sensitive, and on success the text string itself becomes
            // the value.
            for (int i = 0; i < tags.length; i++) {
                if (tags[i].equals(text)) {
                    setValue(text);
                    return;
                }
            }
            String msg = NbBundle.getMessage(StructureRendererEditors.class,
                    "EXC_invalidPropertyValue", text);
            throw new IllegalArgumentException(msg);
        }
    }

    public static class TaggedIntValueEditor extends PropertyEditorSupport {

        /**
         * Insertion order is kept, so the choice list shows labels in the order the subclass put
         * them.
         */
        protected LinkedHashMap<Integer, String> tags;

        public TaggedIntValueEditor() {
            super();
        }

        public TaggedIntValueEditor(Object source) {
            super(source);
        }

        @Override
        public String[] getTags() {
            return (tags.values().toArray(new String[0]));
        }

        @Override
        public void setAsText(String text) {
            // This is a reverse lookup from label to key. If two keys share a label, the first
            // inserted wins.
            for (Map.Entry<Integer, String> e : tags.entrySet()) {
                if (e.getValue().equals(text)) {
                    setValue(e.getKey());
                    return;
                }
            }
            String msg = NbBundle.getMessage(StructureRendererEditors.class,
                    "EXC_invalidPropertyValue", text);
            throw new IllegalArgumentException(msg);
        }

        @Override
        public String getAsText() {
            // A null value or a key with no label yields an empty string. For example, value 1 in
            // the chirality editor, which has only keys 0 and 2, shows as blank.
            Integer i = (Integer) getValue();
            String t = tags.get(i);
            if (t == null) {
                return ("");
            } else {
                return (t);
            }
        }
    }

    public static class ColorSchemeEditor extends TaggedStringValueEditor {

        public ColorSchemeEditor() {
            // The implicit no-argument super() runs first, so only the tag array is set here.
            tags = StructureRendererCapability.COLOR_SCHEME_TAGS;
        }

        public ColorSchemeEditor(Object source) {
            super(source);
            tags = StructureRendererCapability.COLOR_SCHEME_TAGS;
        }
    }

    public static class RenderingEditor extends TaggedStringValueEditor {

        public RenderingEditor() {
            tags = RENDERING_TAGS;
        }

        public RenderingEditor(Object source) {
            super(source);
            tags = RENDERING_TAGS;
        }
    }

    public static class ChiralitySupportEditor extends TaggedIntValueEditor {

        public ChiralitySupportEditor() {
            super();
            init();
        }

        public ChiralitySupportEditor(Object source) {
            super(source);
            init();
        }

        /**
         * Only keys 0 and 2 are offered. Choosing the "all" label stores 2 through setAsText.
         */
        private void init() {
            tags = new LinkedHashMap<>();
            tags.put(0, getMessage("LBL_ChiralitySupport_none"));
            tags.put(2, getMessage("LBL_ChiralitySupport_all"));
        }
    }

    public static class ImplHEditor extends TaggedStringValueEditor {

        public ImplHEditor() {
            tags = IMPL_H_TAGS;
        }

        public ImplHEditor(Object source) {
            super(source);
            tags = IMPL_H_TAGS;
        }
    }

    public static class MModes extends TaggedStringValueEditor {

        public MModes() {
            tags = createTags();
        }

        public MModes(Object source) {
            super(source);
            tags = createTags();
        }

        /**
         * Copies the library's mouse modes shifted one slot right so "none" can take index 0. With
         * n library modes the result has n+1 tags.
         */
        private String[] createTags() {
            String[] values = new String[DispOptConsts.MM_MODES.length + 1];
            System.arraycopy(DispOptConsts.MM_MODES, 0, values, 1, DispOptConsts.MM_MODES.length);
            values[0] = "none";
            return (values);
        }
    }

    public static class DownWedgeBondsEditor extends TaggedStringValueEditor {

        public DownWedgeBondsEditor() {
            tags = DOWN_WEDGE_TAGS;
        }

        public DownWedgeBondsEditor(Object source) {
            super(source);
            tags = DOWN_WEDGE_TAGS;
        }
    }
}
