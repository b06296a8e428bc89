// Stand-in for the host application's structure search constants.
package com.im.df.query;

/**
 * Constants of structure searches.
 */
public final class JChemSearchConstants {

    /** The standardizer configuration used when an entity has none: aromatize. */
    public static final String DEFAULT_STANDARDIZER_CONFIG_XML =
            "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<standardizer>\n"
            + "  <action name=\"aromatize\"/>\n"
            + "</standardizer>\n";

    private JChemSearchConstants() {
    }
}
