// Stand-in for the chemistry toolkit's descriptor (fingerprint) generation error.
package chemaxon.descriptors;

/**
 * Thrown when a molecular descriptor cannot be generated.
 */
public class MDGeneratorException extends Exception {

    private static final long serialVersionUID = 1L;

    public MDGeneratorException(String message) {
        super(message);
    }

    public MDGeneratorException(String message, Throwable cause) {
        super(message, cause);
    }
}
