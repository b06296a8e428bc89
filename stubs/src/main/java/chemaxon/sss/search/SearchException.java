// Stand-in for the chemistry toolkit's structure search error.
package chemaxon.sss.search;

/**
 * Thrown when a structure search cannot be carried out.
 */
public class SearchException extends Exception {

    private static final long serialVersionUID = 1L;

    public SearchException(String message) {
        super(message);
    }
}
