// Stand-in for the host application's forms model: only what this module calls.
package com.chemaxon.ijc.form.api.renderers;

/**
 * Forms-model multi-line text renderer. Besides the text renderer's settings it has its own
 * horizontal alignment, which can also justify (default left), and a text renderer type
 * (default {@link TextRendererType#MULTILINE_WRAPPED}).
 */
public class MultiLineTextRenderer extends TextRenderer {

    /** How the text is laid out. */
    public enum TextRendererType {
        /** Several lines, long lines wrapped at the width. */
        MULTILINE_WRAPPED,
        /** Several lines, long lines not wrapped. */
        MULTILINE_NOT_WRAPPED
    }

    /** Horizontal alignment of paragraphs. */
    public enum MultiLineHorizontalAlignment {
        LEFT, CENTER, RIGHT, JUSTIFIED
    }

    private TextRendererType textRendererType = TextRendererType.MULTILINE_WRAPPED;
    private MultiLineHorizontalAlignment multiLineHorizontalAlignment = MultiLineHorizontalAlignment.LEFT;

    public TextRendererType getTextRendererType() {
        return textRendererType;
    }

    public void setTextRendererType(TextRendererType textRendererType) {
        this.textRendererType = textRendererType;
    }

    public MultiLineHorizontalAlignment getHorizontalAlignmentEnumOfMultiLineTextRenderer() {
        return multiLineHorizontalAlignment;
    }

    public void setHorizontalAlignment(MultiLineHorizontalAlignment horizontalAlignment) {
        this.multiLineHorizontalAlignment = horizontalAlignment;
    }
}
