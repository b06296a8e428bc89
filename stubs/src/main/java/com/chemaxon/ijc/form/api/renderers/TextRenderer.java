// Stand-in for the host application's forms model: only what this module calls.
package com.chemaxon.ijc.form.api.renderers;

/**
 * Forms-model text renderer: font, colours ("#rrggbb") and alignment. Alignment defaults to left
 * and top; font and colours default to null (not set).
 */
public class TextRenderer extends Renderer {

    /** Horizontal alignment of single-line text. */
    public enum HorizontalAlignment {
        LEFT, CENTER, RIGHT
    }

    /** Vertical alignment of text. */
    public enum VerticalAlignment {
        TOP, CENTER, BOTTOM
    }

    private FormsFont font;
    private String backgroundColor;
    private String foregroundColor;
    private HorizontalAlignment horizontalAlignment = HorizontalAlignment.LEFT;
    private VerticalAlignment verticalAlignment = VerticalAlignment.TOP;

    public FormsFont getFont() {
        return font;
    }

    public void setFont(FormsFont font) {
        this.font = font;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public String getForegroundColor() {
        return foregroundColor;
    }

    public void setForegroundColor(String foregroundColor) {
        this.foregroundColor = foregroundColor;
    }

    public HorizontalAlignment getHorizontalAlignmentEnum() {
        return horizontalAlignment;
    }

    public void setHorizontalAlignment(HorizontalAlignment horizontalAlignment) {
        this.horizontalAlignment = horizontalAlignment;
    }

    public VerticalAlignment getVerticalAlignmentEnum() {
        return verticalAlignment;
    }

    public void setVerticalAlignment(VerticalAlignment verticalAlignment) {
        this.verticalAlignment = verticalAlignment;
    }
}
