// Stand-in for the chemistry toolkit's parse error of structure text.
package chemaxon.formats;

import java.io.IOException;

/**
 * Thrown when structure text cannot be read.
 */
public class MolFormatException extends IOException {

    private static final long serialVersionUID = 1L;

    public MolFormatException(String message) {
        super(message);
    }
}
