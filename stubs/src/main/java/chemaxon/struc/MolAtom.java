// Stand-in for the chemistry toolkit's atom: only what this module and the other stand-ins read.
package chemaxon.struc;

/**
 * An atom: an element symbol, or an R-group atom (symbol "R" with a number above 0).
 */
public class MolAtom {

    private final String symbol;
    private final int rgroup;

    /** An element atom. */
    public MolAtom(String symbol) {
        this(symbol, 0);
    }

    /** An atom with the given symbol and R-group number (0 for none). */
    public MolAtom(String symbol, int rgroup) {
        if (symbol == null || symbol.isEmpty()) {
            throw new IllegalArgumentException("empty atom symbol");
        }
        this.symbol = symbol;
        this.rgroup = rgroup;
    }

    public String getSymbol() {
        return symbol;
    }

    /** The R-group number, 0 when this is not an R-group atom. */
    public int getRgroup() {
        return rgroup;
    }

    /** The atom as it is written in text: the symbol, or R followed by the R-group number. */
    @Override
    public String toString() {
        return rgroup > 0 ? "R" + rgroup : symbol;
    }
}
