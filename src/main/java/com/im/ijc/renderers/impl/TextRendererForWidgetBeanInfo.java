/*
 * Reuses the text renderer's property list for TextRendererForWidget.
 */
package com.im.ijc.renderers.impl;

public class TextRendererForWidgetBeanInfo extends TextRendererBeanInfo {
    public TextRendererForWidgetBeanInfo() {
        super(TextRendererForWidget.class);
    }
}
