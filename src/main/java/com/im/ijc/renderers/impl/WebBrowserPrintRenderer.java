/*
 * Prints a value by asking a wrapped widget renderer for a fresh component and painting it into a
 * rectangle of a Graphics2D.
 */
package com.im.ijc.renderers.impl;

import com.im.ijc.core.api.renderers.IJCWidgetPrintRenderer;
import com.im.ijc.core.api.renderers.IJCWidgetRenderer;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;

import javax.swing.JComponent;

public class WebBrowserPrintRenderer implements IJCWidgetPrintRenderer {

	private static final long serialVersionUID = -3374029112543544287L;
	private IJCWidgetRenderer renderer;

	/**
	 * An argument that is not an IJCWidgetRenderer leaves renderer null.
	 */
	public WebBrowserPrintRenderer(Object renderer) {
		if (renderer instanceof IJCWidgetRenderer) {
			this.renderer = (IJCWidgetRenderer) renderer;
		}
	}

	public void render(Graphics2D g2d, Rectangle2D rect2d, Object value) {
		JComponent c = renderer.getWidgetPrintRendererComponent(value, true);
		// Translated to the rectangle's origin and clipped to its size, with coordinates truncated
		// to int.
		Graphics2D g2 = (Graphics2D) g2d.create((int) rect2d.getX(), (int) rect2d.getY(), (int) rect2d.getWidth(),
				(int) rect2d.getHeight());
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		c.setBounds(rect2d.getBounds());
		// Makes the component displayable so doLayout and printAll can lay out and paint it.
		c.addNotify();
		c.doLayout();
		c.printAll(g2);
		g2.dispose();
	}
}
