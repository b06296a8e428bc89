// Stand-in for the chemistry toolkit's rendering styles.
package chemaxon.marvin.paint.constants;

/**
 * How a structure is drawn. The text form ({@link #toString()}) is the value stored in settings.
 */
public enum RenderingStyle {
    WIREFRAME("wireframe"),
    STICKS("sticks"),
    BALLSTICK("ballstick"),
    SPACEFILL("spacefill");

    private final String text;

    RenderingStyle(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
