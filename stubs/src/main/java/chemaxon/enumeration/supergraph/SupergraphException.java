// Stand-in for the chemistry toolkit's Markush processing error.
package chemaxon.enumeration.supergraph;

/**
 * Thrown when a Markush structure cannot be processed.
 */
public class SupergraphException extends Exception {

    private static final long serialVersionUID = 1L;

    public SupergraphException(String message) {
        super(message);
    }
}
