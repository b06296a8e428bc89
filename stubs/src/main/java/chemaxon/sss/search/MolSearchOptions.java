// Stand-in for the chemistry toolkit's structure search options.
package chemaxon.sss.search;

/**
 * Options of a structure search: the search type and whether Markush targets are searched.
 */
public class MolSearchOptions {

    private int searchType;
    private boolean markushEnabled;

    public MolSearchOptions(int searchType) {
        this.searchType = searchType;
    }

    public int getSearchType() {
        return searchType;
    }

    public void setMarkushEnabled(boolean markushEnabled) {
        this.markushEnabled = markushEnabled;
    }

    /** Copies these options into {@code other}. */
    public void clonecopy(MolSearchOptions other) {
        other.searchType = searchType;
        other.markushEnabled = markushEnabled;
    }
}
