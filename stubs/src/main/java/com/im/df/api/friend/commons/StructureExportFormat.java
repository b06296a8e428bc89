// Stand-in for the host application's data API: the structure export setting.
package com.im.df.api.friend.commons;

/**
 * The host's structure export setting: whether structures may only be exported as mol files.
 */
public final class StructureExportFormat {

    private static volatile boolean exportMolOnly;

    private StructureExportFormat() {
    }

    public static boolean isExportMolOnly() {
        return exportMolOnly;
    }

    /** Sets the host's setting (false until set). */
    public static void setExportMolOnly(boolean molOnly) {
        exportMolOnly = molOnly;
    }
}
