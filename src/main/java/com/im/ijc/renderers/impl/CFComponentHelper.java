/*
 * Paints a framed background for a component selected through the CF flag: the whole area is
 * filled with the CF colour, then all but a 4-pixel border is refilled with the component's own
 * background. paintComponent returns true when it painted and false when the component is not
 * selected this way or is not opaque, so the caller can fall back to its usual painting.
 */
package com.im.ijc.renderers.impl;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;

final class CFComponentHelper
{
    private final static int SELECTED_BACKGROUND_THICKNESS = 4;
    private final Component comp;
    private boolean selectedWithCF;
    private Color cfColor;

    CFComponentHelper(Component comp)
    {
        this.comp = comp;
    }

    void setSelectedWithCF(boolean selectedWithCF)
    {
        this.selectedWithCF = selectedWithCF;
    }

    void setCFColor(Color color)
    {
        this.cfColor = color;
    }

    boolean paintComponent(Graphics g)
    {
        if (this.selectedWithCF && this.comp.isOpaque())
        {
            final int width = this.comp.getWidth();
            final int height = this.comp.getHeight();
            Graphics2D g2d = (Graphics2D) g.create();
            // first we fill with the cf color
            g2d.setColor(this.cfColor);
            g2d.fillRect(0, 0, width, height);
            // then paint it over with the proper original color.
            g2d.setColor(this.comp.getBackground());
            // Clamping keeps small components valid: for width 10 and height 3 this gives x 4, y
            // -1, width 2 and height 0, so nothing is refilled and the whole area stays in the CF
            // colour.
            g2d.fillRect(Math.min(SELECTED_BACKGROUND_THICKNESS, width - SELECTED_BACKGROUND_THICKNESS),
                         Math.min(SELECTED_BACKGROUND_THICKNESS, height - SELECTED_BACKGROUND_THICKNESS),
                         Math.max(0, width - 2 * SELECTED_BACKGROUND_THICKNESS),
                         Math.max(0, height - 2 * SELECTED_BACKGROUND_THICKNESS));

            g2d.dispose();
            return true;
        }
        return false;
    }    
    
    
    
}
