// Stand-in for the chemistry toolkit's display option constants: only the mouse modes.
package chemaxon.marvin.paint;

/**
 * Display option constants.
 */
public final class DispOptConsts {

    /** The mouse (navigation) modes of a structure view. */
    public static final String[] MM_MODES = {"rotZ", "rot3d", "zoom", "translate"};

    private DispOptConsts() {
    }
}
