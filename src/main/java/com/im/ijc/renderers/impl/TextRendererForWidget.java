/*
 * A TextRenderer subtype for widgets, centered by default; the factory builds it top-aligned
 * through the protected constructor.
 */
package com.im.ijc.renderers.impl;

import javax.swing.SwingConstants;

public class TextRendererForWidget extends TextRenderer {
    public TextRendererForWidget() {
        this(SwingConstants.LEFT, SwingConstants.CENTER);
    }

    protected TextRendererForWidget(int hAlign, int vAlign) {
        super(hAlign, vAlign);
    }
}
