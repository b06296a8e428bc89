/*
 * Static helpers for text widget renderers. One gives a component the look-and-feel text-field
 * colours, the default font and left/top alignment. Two others convert horizontal alignment
 * between StyleConstants and SwingConstants values. The private constructor keeps the class from
 * being instantiated.
 */
package com.im.ijc.renderers.impl;

import com.im.commons.ui.Fonts;

import java.awt.Color;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.text.StyleConstants;

final class WidgetRenderersUtils {

    private WidgetRenderersUtils() {
    }
    
    /**
     * Read from UIManager once when the class loads, so later look-and-feel changes are not picked
     * up, and the value is null if the key is absent.
     */
    static final Color DEFAULT_TEXT_WIDGET_BACKGROUND = UIManager.getColor("TextField.background");
    static final Color DEFAULT_TEXT_WIDGET_FOREGROUND = UIManager.getColor("TextField.foreground");

    private static final int DEFAULT_HORIZONTAL_ALIGNMENT = SwingConstants.LEFT;
    private static final int DEFAULT_VERTICAL_ALIGNMENT = SwingConstants.TOP;

    @SuppressWarnings("fallthrough")
    static void setTextWidgetDefaults(JComponent comp) {
        comp.setBackground(DEFAULT_TEXT_WIDGET_BACKGROUND);
        comp.setForeground(DEFAULT_TEXT_WIDGET_FOREGROUND);
        comp.setFont(Fonts.getDefaultFont());
        // Only JLabel and JCheckBox get the alignment; any other component receives only the
        // colours and font.
        if (comp instanceof JLabel) {
            ((JLabel) comp).setHorizontalAlignment(DEFAULT_HORIZONTAL_ALIGNMENT);
            ((JLabel) comp).setVerticalAlignment(DEFAULT_VERTICAL_ALIGNMENT);
        } else if (comp instanceof JCheckBox) {
            ((JCheckBox) comp).setHorizontalAlignment(DEFAULT_HORIZONTAL_ALIGNMENT);
            ((JCheckBox) comp).setVerticalAlignment(DEFAULT_VERTICAL_ALIGNMENT);
        }
    }
    
	/**
	 * Get the horizontal alignment property value for component
	 * from a style alignment int value.
	 *
	 * @param ijcAlignment int property value
	 * @return alignment spec in SwingConstants
	 */
	@SuppressWarnings(value = "fallthrough")
	public static int getHorizontalAlignmentSwingConstant(int ijcAlignment) {
		// ALIGN_JUSTIFIED comes back as LEFT, so converting back gives ALIGN_LEFT rather than
		// justified. Any other value throws AssertionError, whether or not assertions are enabled.
		switch (ijcAlignment) {
			case StyleConstants.ALIGN_LEFT:
				return SwingConstants.LEFT;
			case StyleConstants.ALIGN_CENTER:
				return SwingConstants.CENTER;
			case StyleConstants.ALIGN_RIGHT:
				return SwingConstants.RIGHT;
			case StyleConstants.ALIGN_JUSTIFIED:
				// rendered as left aligned
				return SwingConstants.LEFT;
			default:
				throw new AssertionError("Unknown hAlign property value " + ijcAlignment);
		}
	}

	/**
	 * Get the style alignment property value for component
	 * from SwingConstants.Alignment int value.
	 *
	 * @param alignment value in Swing Constants
	 * @return style alignment int value
	 */
	@SuppressWarnings(value = "fallthrough")
	public static int getHorizontalAlignmentStyleConstant(int alignment) {
		// LEADING and TRAILING map to left and right without regard to component orientation, so
		// LEADING gives ALIGN_LEFT, which converts back to LEFT. Vertical constants such as TOP
		// throw AssertionError.
		switch(alignment) {
			case SwingConstants.LEFT:
			case SwingConstants.LEADING:
				return StyleConstants.ALIGN_LEFT;
			case SwingConstants.CENTER:
				return StyleConstants.ALIGN_CENTER;
			case SwingConstants.RIGHT:
			case SwingConstants.TRAILING:
				return StyleConstants.ALIGN_RIGHT;
			default:
				throw new AssertionError("Unknown hAlign property value " + alignment);
		}
	}
}
