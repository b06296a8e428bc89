// Stand-in for the chemistry toolkit's licence error: thrown by every licensed tool of this stand-in.
package chemaxon.license;

/**
 * Thrown when a licensed tool is used without a licence. Unchecked, as callers use licensed tools
 * without declaring it.
 */
public class LicenseException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public LicenseException(String message) {
        super(message);
    }
}
