// Stand-in for the chemistry toolkit's hit display tool: a hit is a copy of the target, no alignment.
package chemaxon.util;

import chemaxon.sss.search.MolSearchOptions;
import chemaxon.sss.search.SearchException;
import chemaxon.standardizer.Standardizer;
import chemaxon.struc.Molecule;

/**
 * Prepares search hits for display. This stand-in does no alignment or colouring: a hit is a copy
 * of the target.
 */
public class HitDisplayTool {

    private final HitColoringAndAlignmentOptions displayOptions;
    private final MolSearchOptions searchOptions;
    private final Molecule query;
    private final Standardizer standardizer;
    private String licenseEnvironment;

    public HitDisplayTool(HitColoringAndAlignmentOptions displayOptions, MolSearchOptions searchOptions,
                          Molecule query, Standardizer standardizer) {
        // The display options, query and standardizer are kept but never read. The toolkit's tool
        // uses them to align and colour the hit.
        this.displayOptions = displayOptions;
        this.searchOptions = searchOptions;
        this.query = query;
        this.standardizer = standardizer;
    }

    public void setLicenseEnvironment(String licenseEnvironment) {
        this.licenseEnvironment = licenseEnvironment;
    }

    /** A copy of the target. */
    public Molecule getHit(Molecule target) throws SearchException {
        if (target == null) {
            throw new SearchException("no target");
        }
        return target.clone();
    }

    /**
     * The hits of the target, at most {@code max} of them (a negative {@code max} means no limit):
     * one copy of the target.
     */
    public Molecule[] getHits(Molecule target, Molecule markush, int max) throws SearchException {
        if (max == 0) {
            return new Molecule[0];
        }
        return new Molecule[] {getHit(target)};
    }
}
