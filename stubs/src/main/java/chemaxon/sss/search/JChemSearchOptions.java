// Stand-in for the chemistry toolkit's database search options.
package chemaxon.sss.search;

/**
 * Search options of a database structure search; the search type is read by the callers (3 is a
 * similarity search).
 */
public class JChemSearchOptions extends MolSearchOptions {

    public JChemSearchOptions(int searchType) {
        super(searchType);
    }
}
