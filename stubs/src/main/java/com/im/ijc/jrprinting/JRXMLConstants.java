// Stand-in for the host application's report printing support: only what this module calls.
package com.im.ijc.jrprinting;

import javax.swing.SwingConstants;

/**
 * Converts Swing alignment constants to the alignment values of report documents.
 */
public final class JRXMLConstants {

    private JRXMLConstants() {
    }

    /**
     * LEFT and LEADING give "Left", CENTER gives "Center", RIGHT and TRAILING give "Right".
     * @throws IllegalArgumentException for any other value
     */
    public static String getJRXMLHorizontalAlignmentFromSwingConstant(int swingConstant) {
        switch (swingConstant) {
            case SwingConstants.LEFT:
            case SwingConstants.LEADING:
                return "Left";
            case SwingConstants.CENTER:
                return "Center";
            case SwingConstants.RIGHT:
            case SwingConstants.TRAILING:
                return "Right";
            default:
                throw new IllegalArgumentException("Not a horizontal Swing alignment: " + swingConstant);
        }
    }

    /**
     * TOP gives "Top", CENTER gives "Middle", BOTTOM gives "Bottom".
     * @throws IllegalArgumentException for any other value
     */
    public static String getJRXMLVerticalAlignmentFromSwingConstant(int swingConstant) {
        switch (swingConstant) {
            case SwingConstants.TOP:
                return "Top";
            case SwingConstants.CENTER:
                return "Middle";
            case SwingConstants.BOTTOM:
                return "Bottom";
            default:
                throw new IllegalArgumentException("Not a vertical Swing alignment: " + swingConstant);
        }
    }
}
